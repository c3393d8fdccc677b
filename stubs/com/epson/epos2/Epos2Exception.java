// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.Epos2Exception.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    // Status values of this stand-in.
    public static final int ERR_PARAM = 1;
    public static final int ERR_CONNECT = 2;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2 error " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
