// Stand-in for the thermal printer SDK's com.printer.sdk.exception.ParameterErrorException.
package com.printer.sdk.exception;

public class ParameterErrorException extends Exception {
    public ParameterErrorException(String message) {
        super(message);
    }
}
