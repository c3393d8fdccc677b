// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.printer.Printer: add* calls become ESC/POS bytes sent to port 9100.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.epson.epos2.Epos2Exception;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** -2 stands for "default" in every int parameter, as the callers use it. Targets are "TCP:host". */
public class Printer {
    private static final String TAG = "EpsonPrinter";
    private static final Charset GBK = Charset.forName("GBK");
    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();
    private ReceiveListener listener;
    private Socket socket;
    private int errorStatus;

    /**
     * series, lang and context are ignored here; the ePOS2 SDK's constructor uses series and lang
     * to select the printer model and language.
     */
    public Printer(int series, int lang, Context context) throws Epos2Exception {
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || !target.startsWith("TCP:")) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(target.substring(4), 9100), timeout > 0 ? timeout : 5000);
            errorStatus = 0;
        } catch (IOException e) {
            Log.e(TAG, "connect " + target + ": " + e.getMessage());
            socket = null;
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
    }

    public synchronized void disconnect() throws Epos2Exception {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "disconnect: " + e.getMessage());
        }
        socket = null;
    }

    public synchronized PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(socket != null ? 1 : 0, errorStatus);
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here; in the ePOS2 SDK it starts a transaction on the connected printer.
     */
    public void beginTransaction() throws Epos2Exception {
    }

    public void endTransaction() throws Epos2Exception {
    }

    /** Sends the buffered commands, then reports through the listener on another thread. */
    public synchronized void sendData(int timeout) throws Epos2Exception {
        if (socket == null) throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        int code = 0;
        try {
            socket.getOutputStream().write(commands.toByteArray());
            socket.getOutputStream().flush();
        } catch (IOException e) {
            Log.e(TAG, "sendData: " + e.getMessage());
            code = errorStatus = Epos2Exception.ERR_CONNECT;
            disconnect();
        }
        final int result = code;
        final PrinterStatusInfo status = getStatus();
        if (listener != null) new Thread(() -> listener.onPtrReceive(this, result, status, null)).start();
    }

    public void requestPrintJobStatus(String printJobId) throws Epos2Exception {
    }

    public synchronized void clearCommandBuffer() {
        commands.reset();
    }

    private synchronized void add(int... bytes) {
        for (int b : bytes) commands.write(b);
    }

    public synchronized void addText(String text) throws Epos2Exception {
        byte[] b = text.getBytes(GBK);
        commands.write(b, 0, b.length);
    }

    /** 0 left, 1 center, 2 right. */
    public void addTextAlign(int align) throws Epos2Exception {
        add(0x1b, 0x61, Math.max(align, 0));
    }

    /** Magnification 1..8 in each direction. */
    public void addTextSize(int width, int height) throws Epos2Exception {
        int w = width > 0 ? width - 1 : 0;
        int h = height > 0 ? height - 1 : 0;
        add(0x1d, 0x21, (w << 4) | h);
    }

    /** Text is always sent as GBK, so any language turns double-byte character mode on. */
    public void addTextLang(int lang) throws Epos2Exception {
        add(0x1c, 0x26);
    }

    public void addFeedLine(int lines) throws Epos2Exception {
        add(0x1b, 0x64, lines);
    }

    /** Feeds to the cutter and cuts. */
    public void addCut(int type) throws Epos2Exception {
        // type is ignored and a feed-and-cut is always sent, unlike the SDK, which picks the cut
        // style from type.
        add(0x1d, 0x56, 0x42, 0x00);
    }

    /** Pulse on drawer pin 2. */
    public void addPulse(int drawer, int time) throws Epos2Exception {
        // drawer and time are ignored and one fixed pulse is sent, while the SDK picks the pin and
        // pulse length from them.
        add(0x1b, 0x70, 0x00, 0x19, 0xfa);
    }

    /** type 6 CODE39, 9 CODE93, anything else CODE128; hri 0..3 none/above/below/both. */
    public synchronized void addBarcode(String data, int type, int hri, int font, int width, int height) throws Epos2Exception {
        int m = type == 6 ? 69 : type == 9 ? 72 : 73;
        byte[] d = ((m == 73 ? "{B" : "") + data).getBytes(StandardCharsets.US_ASCII);
        add(0x1d, 0x48, Math.max(hri, 0), 0x1d, 0x66, Math.max(font, 0), 0x1d, 0x77, width > 0 ? width : 3,
                0x1d, 0x68, height > 0 ? height : 162, 0x1d, 0x6b, m, d.length);
        commands.write(d, 0, d.length);
    }

    /** Prints the whole bitmap as a raster image; the area and rendering options are not used. */
    public synchronized void addImage(Bitmap bitmap, int x, int y, int width, int height, int color, int mode,
            int halftone, double brightness, int compress) throws Epos2Exception {
        byte[] b = Utils.bitmap2PrinterBytes(bitmap, PrinterConstants.PAlign.START, 0);
        if (b == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        commands.write(b, 0, b.length);
    }
}
