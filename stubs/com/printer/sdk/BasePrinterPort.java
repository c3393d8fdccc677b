// Stand-in for the thermal printer SDK's com.printer.sdk.BasePrinterPort (port base class).
package com.printer.sdk;

import android.os.Handler;

public abstract class BasePrinterPort {
    // Codes posted to the caller's handler: connected, connect failed, closed.
    protected static final int CONNECTED = 101;
    protected static final int CONNECT_FAILED = 102;
    protected static final int CLOSED = 103;

    private final Handler handler;

    protected BasePrinterPort(Handler handler) {
        this.handler = handler;
    }

    protected void report(int what) {
        if (handler != null) handler.obtainMessage(what).sendToTarget();
    }

    public abstract boolean open();

    public abstract void close();

    /** Returns the number of bytes written, or -1 on failure. */
    public abstract int write(byte[] data);

    /** Returns the number of bytes the printer answered, 0 when nothing came, -1 on failure. */
    public abstract int read(byte[] buffer);
}
