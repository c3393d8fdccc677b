// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.printer.PrinterStatusInfo.
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    private final int online;
    private final int errorStatus;

    PrinterStatusInfo(int online, int errorStatus) {
        this.online = online;
        this.errorStatus = errorStatus;
    }

    /** 1 when connected, 0 otherwise. */
    public int getOnline() {
        return online;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
