/*
 * Assembles frames arriving over a USB serial link, verifies and decrypts a master key carried in
 * them, hands it to the registered TMK load callback and reports each step in the floating window.
 * Bytes collect in received, starting from a 0x02 byte, until at least 28 are held; the frame is
 * then split into head, key index, 16-byte key cipher, 8-byte check value, tail and LRC. Connect
 * and disconnect update the window on new threads, and the other listener callbacks only log.
 */
package com.alrilor.cup.admin;

import android.os.RemoteException;

import com.alrilor.cup.lib.utils.EncryptUtils;
import com.alrilor.cup.lib.utils.HexUtils;
import com.alrilor.cup.lib.utils.LogUtils;
import com.alrilor.lib.usbserial.UsbSerialHelper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

class UsbChangeHandler implements UsbSerialHelper.OnUsbChangeListener {

    final AdminRemoteService service;
    /**
     * Buffers partial frames across onDataReceive calls; it is emptied as soon as a full frame has
     * been taken out.
     */
    final ByteArrayOutputStream received = new ByteArrayOutputStream();

    UsbChangeHandler(AdminRemoteService service) {
        this.service = service;
    }

    @Override
    public void onUsbConnect() {
        LogUtils.logger.trace("onUsbConnect");
        new Thread(() -> {
            FloatWindow.getInstance().show();
            FloatWindow.getInstance().addContent("检测到USB转串口设备！");
            FloatWindow.getInstance().addContent("等待母POS下发数据...");
        }).start();
    }

    @Override
    public void onUsbDisconnect() {
        LogUtils.logger.trace("onUsbDisconnect");
        new Thread(() -> {
            FloatWindow.getInstance().addContent("USB转串口设备已经移除！");
            FloatWindow.getInstance().dismissDelay(3000);
        }).start();

    }

    @Override
    public void onDataReceive(byte[] bytes) {
        LogUtils.logger.trace("onDataReceive : {}", HexUtils.toHexString(bytes));

        // A frame must begin with 0x02, so while nothing is buffered, a chunk starting with any
        // other byte is discarded whole.
        if (received.size() == 0 && bytes[0] != 0x02) {
            return;
        }
        received.write(bytes, 0, bytes.length);
        // 1 + 1 + 16 + 8 + 1 + 1 = 28 bytes; for example a 20-byte chunk waits here and a
        // following 8-byte chunk completes the frame.
        if (received.size() < 28) {
            return;
        }
        bytes = received.toByteArray();
        // Only the first 28 bytes are parsed; any further bytes in the last chunk are discarded by
        // this reset.
        received.reset();

        FloatWindow.getInstance().addContent("正在接收...");
        // 读取并解析协议
        // 校验主密钥
        LogUtils.logger.trace("=========== 解密主密钥（开始）=========");
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        byte[] head, keyIndex, keyCipher, checkValue, tail, lrc;
        head = new byte[1];
        buffer.get(head);
        LogUtils.logger.trace(">>>> Head : {}", HexUtils.toHexString(head));

        keyIndex = new byte[1];
        buffer.get(keyIndex);
        LogUtils.logger.trace(">>>> KeyIndex : {}", HexUtils.toHexString(keyIndex));

        keyCipher = new byte[16];
        buffer.get(keyCipher);
        LogUtils.logger.trace(">>>> KeyCipher : {}", HexUtils.toHexString(keyCipher));

        checkValue = new byte[8];
        buffer.get(checkValue);
        LogUtils.logger.trace(">>>> CheckValue : {}", HexUtils.toHexString(checkValue));

        tail = new byte[1];
        buffer.get(tail);
        LogUtils.logger.trace(">>>> 03 : {}", HexUtils.toHexString(tail));

        lrc = new byte[1];
        buffer.get(lrc);
        LogUtils.logger.trace(">>>> lrc : {}", HexUtils.toHexString(lrc));

        byte[] checkMsg = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
        // The check value decrypted with the key cipher must equal checkMsg exactly; head, key
        // index, tail and LRC are only logged and never checked.
        byte[] res = EncryptUtils.tripleDesDecrypt(checkValue, keyCipher);
        if (Arrays.equals(checkMsg, res)) {
            FloatWindow.getInstance().addContent("主密钥，校验成功");
            LogUtils.logger.trace(">>>> 校验成功");

            // 解密主密钥所用的密钥
            byte[] desKey = "CHANGEME".getBytes();

            // 解密得到主密钥
            byte[] masterKey = EncryptUtils.desDecrypt(keyCipher, desKey);

            LogUtils.logger.trace(">>>> 解密成功");

            // Without a registered callback the key is not delivered and no reply is written to
            // the serial link.
            if (service.getTmkLoadCallback() != null) {
                boolean isSucceed = false;
                try {
                    // The key is passed as a hex string; a RemoteException leaves isSucceed false
                    // and is treated as a failed load.
                    isSucceed = service.getTmkLoadCallback().onloadTMK(HexUtils.toHexString(masterKey));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (isSucceed) {
                    // 需要回复主POS,主密钥解密成功
                    if (service.getUsbSerialHelper() != null) {
                        // 回复报文 : 正确应答 0200000301
                        byte[] response = {0x02, 0x00, 0x00, 0x03, 0x01};
                        // The acknowledgement is sent only after the callback reports success,
                        // with 5000 as the write timeout.
                        service.getUsbSerialHelper().writeData(response, 5000);
                        LogUtils.logger.trace("UsbSerialHelper writeData ：{}", HexUtils.toHexString(response));
                    }
                    FloatWindow.getInstance().addContent("应用更新主密钥成功！");
                    FloatWindow.getInstance().addContent("应用重启后生效！");

                    // Relaunches the client app with the package and activity last stored by
                    // super_GetVersion.
                    AdminRemoteService.startProjectActivity(service, service.g_projectPackageName, service.g_startActivityName);
                } else {
                    FloatWindow.getInstance().addContent("应用更新主密钥失败！");
                }

            } else {
                FloatWindow.getInstance().addContent("应用未绑定管理！");
                FloatWindow.getInstance().addContent("应用更新主密钥失败！");
            }

        } else {
            // On a check failure nothing is sent back, and the next frame must again start with
            // 0x02.
            FloatWindow.getInstance().addContent("主密钥，校验失败");
            LogUtils.logger.trace(">>>> 校验失败 KEY ：{} , CHECKVALUE ： {}", HexUtils.toHexString(keyCipher), HexUtils.toHexString(checkValue));
        }
        LogUtils.logger.trace("=========== 解密主密钥（结束）=========");
    }

    @Override
    public void onUsbConnectFailed() {
        LogUtils.logger.trace("onUsbConnectFailed");
    }

    @Override
    public void onPermissionGranted() {
        LogUtils.logger.trace("onPermissionGranted");
    }

    @Override
    public void onPermissionRefused() {
        LogUtils.logger.trace("onPermissionRefused");
    }

    @Override
    public void onDriverNotSupport() {
        LogUtils.logger.trace("onDriverNotSupport");
    }

    @Override
    public void onWriteDataFailed(String message) {
        LogUtils.logger.trace(message);
    }

    @Override
    public void onWriteSuccess(int length) {
        LogUtils.logger.trace("onWriteSuccess len : {}", length);
    }
}
