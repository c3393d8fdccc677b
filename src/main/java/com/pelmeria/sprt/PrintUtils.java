/*
 * Sends a fixed test line to an already opened SDK printer: it resets the printer, prints, applies
 * a setting, then cuts the paper.
 */
package com.pelmeria.sprt;

import android.content.res.Resources;

import com.printer.sdk.PrinterInstance;

public class PrintUtils {
	
	public static void printText(Resources res, PrinterInstance mPrinter) {

			mPrinter.initPrinter();
			mPrinter.printText("HELLO SPRT 1");
			mPrinter.setPrinter(1, 2);
			mPrinter.cutPaper(0x42,0x56);
		
		
	}
	
}
