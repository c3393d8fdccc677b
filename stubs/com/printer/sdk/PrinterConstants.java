// Stand-in for the thermal printer SDK's com.printer.sdk.PrinterConstants (the two enums the app uses).
package com.printer.sdk;

public class PrinterConstants {
    public enum PAlign { START }

    public enum PRotate { Rotate_0 }
}
