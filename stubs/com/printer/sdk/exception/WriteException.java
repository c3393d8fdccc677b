// Stand-in for the thermal printer SDK's com.printer.sdk.exception.WriteException.
package com.printer.sdk.exception;

public class WriteException extends Exception {
    public WriteException(String message) {
        super(message);
    }
}
