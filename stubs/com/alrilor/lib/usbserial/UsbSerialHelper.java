/* Stand-in for the USB-serial library and its adapter, a device: the device side calls `listener` and reads `written`. */
package com.alrilor.lib.usbserial;

import android.content.Context;

import java.io.ByteArrayOutputStream;

public class UsbSerialHelper {

    public interface OnUsbChangeListener {
        void onUsbConnect();
        void onUsbDisconnect();
        void onDataReceive(byte[] bytes);
        void onUsbConnectFailed();
        void onPermissionGranted();
        void onPermissionRefused();
        void onDriverNotSupport();
        void onWriteDataFailed(String message);
        void onWriteSuccess(int length);
    }

    public final OnUsbChangeListener listener;
    public final ByteArrayOutputStream written = new ByteArrayOutputStream();

    public UsbSerialHelper(Context context, OnUsbChangeListener listener) {
        this.listener = listener;
    }

    public void writeData(byte[] data, int timeoutMs) {
        written.write(data, 0, data.length);
    }
}
