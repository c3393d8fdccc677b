// Stand-in for the thermal printer SDK's com.printer.sdk.LabelPrint: TSPL label commands as text.
package com.printer.sdk;

/**
 * Returns TSPL commands as strings ending in CRLF; text rotation is the PRotate ordinal times 90
 * degrees.
 */
public class LabelPrint {
    public static String label_set_pageTSPL(int width, int height) {
        return "SIZE " + width + " dot," + height + " dot\r\n";
    }

    public static String label_put_textTSPL(int x, int y, boolean isSimplifiedChinese, int xMultiplication,
            int yMultiplication, PrinterConstants.PRotate rotate, String content) {
        String font = isSimplifiedChinese ? "TSS24.BF2" : "3";
        return "TEXT " + x + "," + y + ",\"" + font + "\"," + rotate.ordinal() * 90 + "," + xMultiplication + ","
                + yMultiplication + ",\"" + content.replace("\"", "\\[\"]") + "\"\r\n";
    }

    public static String label_put_linesTSPL(int x, int y, int width, int height) {
        return "BAR " + x + "," + y + "," + width + "," + height + "\r\n";
    }

    public static String label_printTSPL(int sets, int copies) {
        return "PRINT " + sets + "," + copies + "\r\n";
    }
}
