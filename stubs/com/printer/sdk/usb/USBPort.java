// Stand-in for the thermal printer SDK's com.printer.sdk.usb.USBPort: bulk transfers through Android's UsbManager.
package com.printer.sdk.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.printer.sdk.BasePrinterPort;

public class USBPort extends BasePrinterPort {
    private final Context context;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint out;
    private UsbEndpoint in;

    public USBPort(Context context, UsbDevice device, Handler handler) {
        super(handler);
        this.context = context;
        this.device = device;
    }

    private static UsbInterface printerInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) return device.getInterface(i);
        }
        return null;
    }

    public static boolean isUsbPrinter(UsbDevice device) {
        return device != null && printerInterface(device) != null;
    }

    @Override
    public synchronized boolean open() {
        if (connection != null) return true;
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        usbInterface = printerInterface(device);
        if (manager != null && usbInterface != null) connection = manager.openDevice(device);
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            if (connection != null) connection.close();
            connection = null;
            report(CONNECT_FAILED);
            return false;
        }
        out = null;
        in = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_OUT) out = ep;
            else in = ep;
        }
        report(CONNECTED);
        return true;
    }

    @Override
    public synchronized void close() {
        if (connection == null) return;
        connection.releaseInterface(usbInterface);
        connection.close();
        connection = null;
        report(CLOSED);
    }

    @Override
    public synchronized int write(byte[] data) {
        if (connection == null || out == null) return -1;
        return connection.bulkTransfer(out, data, data.length, 3000);
    }

    @Override
    public synchronized int read(byte[] buffer) {
        if (connection == null || in == null) return -1;
        return Math.max(connection.bulkTransfer(in, buffer, buffer.length, 100), 0);
    }
}
