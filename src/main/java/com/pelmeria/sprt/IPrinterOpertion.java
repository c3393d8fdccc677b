/*
 * Contract for opening a printer on a port, returning its instance, and closing it.
 */
package com.pelmeria.sprt;

import com.printer.sdk.PrinterInstance;

public interface IPrinterOpertion {
	void open(String port);
	PrinterInstance getPrinter();
	void close();
}
