/*
 * Writes each byte as two uppercase hex digits, with negative bytes taken as their unsigned value,
 * so {10, -1} gives 0AFF.
 */
package com.alrilor.cup.lib.utils;

public class HexUtils {

    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
