// Stand-in for the thermal printer SDK's com.printer.sdk.exception.PrinterPortNullException.
package com.printer.sdk.exception;

public class PrinterPortNullException extends Exception {
    public PrinterPortNullException(String message) {
        super(message);
    }
}
