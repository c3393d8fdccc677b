// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.printer.ReceiveListener.
package com.epson.epos2.printer;

public interface ReceiveListener {
    /** code 0 means the job was sent. */
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
