/*
 * Decrypts with DES or two-key triple DES in ECB mode without padding. Any crypto error gives
 * null, including data whose length is not a multiple of 8 bytes.
 */
package com.alrilor.cup.lib.utils;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    public static byte[] tripleDesDecrypt(byte[] data, byte[] key) {
        // Builds K1K2K1 by keeping bytes 0–15 and copying bytes 0–7 to positions 16–23, so a
        // 16-byte key k0…k15 becomes k0…k15 k0…k7.
        byte[] tripleKey = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, tripleKey, 16, 8);
        return decrypt("DESede", data, tripleKey);
    }

    public static byte[] desDecrypt(byte[] data, byte[] key) {
        return decrypt("DES", data, key);
    }

    private static byte[] decrypt(String algorithm, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
