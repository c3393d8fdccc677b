/*
 * Keeps the printer from the latest open call for getPrinter and close, and reports each step
 * through the caller's Handler, so the outcome is handled on that handler's thread.
 */
package com.pelmeria.sprt;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.printer.sdk.PrinterInstance;

/**
 * Opens a network printer on ip:9100 and reports to the handler: 101 connected, 102 connect
 * failed, 103 closed.
 */
public class WifiOperation implements IPrinterOpertion {
	private static final String TAG = "WifiOperation";
	private final Handler mHandler;
	private PrinterInstance mPrinter;

	public WifiOperation(Context context, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void open(String ip) {
		// Each open makes a new instance and replaces the reference to any earlier one.
		mPrinter = PrinterInstance.getPrinterInstance(ip, 9100, null);
		boolean ok = mPrinter.openConnection();
		Log.i(TAG, "open " + ip + ":" + ok);
		mHandler.obtainMessage(ok ? 101 : 102).sendToTarget();
	}

	@Override
	public PrinterInstance getPrinter() {
		return mPrinter;
	}

	@Override
	public void close() {
		if (mPrinter != null) {
			mPrinter.closeConnection();
		}
		// Sent even when open was never called and there is no printer to close.
		mHandler.obtainMessage(103).sendToTarget();
	}
}
