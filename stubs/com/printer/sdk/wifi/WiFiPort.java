// Stand-in for the thermal printer SDK's com.printer.sdk.wifi.WiFiPort: a TCP socket to ip:port.
package com.printer.sdk.wifi;

import android.os.Handler;
import android.util.Log;

import com.printer.sdk.BasePrinterPort;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class WiFiPort extends BasePrinterPort {
    private static final String TAG = "WiFiPort";
    private final String ip;
    private final int port;
    private Socket socket;

    public WiFiPort(String ip, int port, Handler handler) {
        super(handler);
        this.ip = ip;
        this.port = port;
    }

    @Override
    public synchronized boolean open() {
        if (socket != null) return true;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), 3000);
            socket.setSoTimeout(100);
        } catch (IOException e) {
            Log.e(TAG, "open " + ip + ":" + port + " failed: " + e.getMessage());
            socket = null;
            report(CONNECT_FAILED);
            return false;
        }
        report(CONNECTED);
        return true;
    }

    @Override
    public synchronized void close() {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close: " + e.getMessage());
        }
        socket = null;
        report(CLOSED);
    }

    @Override
    public synchronized int write(byte[] data) {
        if (socket == null) return -1;
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            return data.length;
        } catch (IOException e) {
            Log.e(TAG, "write: " + e.getMessage());
            return -1;
        }
    }

    @Override
    public synchronized int read(byte[] buffer) {
        if (socket == null) return -1;
        try {
            return Math.max(socket.getInputStream().read(buffer), 0);
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "read: " + e.getMessage());
            return -1;
        }
    }
}
