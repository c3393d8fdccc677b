// Stand-in for the thermal printer SDK's com.printer.sdk.PrinterInstance: ESC/POS commands over a WiFiPort.
package com.printer.sdk;

import android.graphics.Bitmap;
import android.os.Handler;

import com.pelmeria.util.PrinterSDK;
import com.printer.sdk.wifi.WiFiPort;

/** The ESC/POS commands are those of the app's PrinterSDK. */
public class PrinterInstance extends PrinterSDK {
    private final BasePrinterPort port;

    private PrinterInstance(BasePrinterPort port) {
        super(port);
        this.port = port;
    }

    /** The handler gets 101 on connect, 102 when connecting fails and 103 on close. */
    public static PrinterInstance getPrinterInstance(String ip, int port, Handler handler) {
        return new PrinterInstance(new WiFiPort(ip, port, handler));
    }

    public boolean openConnection() {
        return port.open();
    }

    public void closeConnection() {
        port.close();
    }

    public void initPrinter() {
        sendBytesData(new byte[] { 0x1b, 0x40 });
    }

    public void setLeftMargin(int dots) {
        sendBytesData(new byte[] { 0x1d, 0x4c, (byte) dots, (byte) (dots >> 8) });
    }

    public void printImage(Bitmap bitmap, PrinterConstants.PAlign align, int paperWidth, boolean ignored) {
        printImage(bitmap, align, paperWidth);
    }
}
