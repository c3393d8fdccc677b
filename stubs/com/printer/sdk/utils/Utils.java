// Stand-in for the thermal printer SDK's com.printer.sdk.utils.Utils: raster image bytes and hex dumps.
package com.printer.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.printer.sdk.PrinterConstants;

public class Utils {
    /**
     * ESC/POS raster image (GS v 0), left aligned at the bitmap's own width. A pixel prints when it is
     * mostly opaque and darker than mid grey. Returns null for a null bitmap.
     */
    public static byte[] bitmap2PrinterBytes(Bitmap bitmap, PrinterConstants.PAlign align, int paperWidth) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rowBytes = (w + 7) / 8;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] out = new byte[8 + rowBytes * h];
        byte[] head = { 0x1d, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) h, (byte) (h >> 8) };
        System.arraycopy(head, 0, out, 0, 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int grey = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                if (Color.alpha(c) >= 128 && grey < 128) out[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return out;
    }

    public static String bytesToHexString(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < length && i < bytes.length; i++) {
            sb.append(String.format("%02x ", bytes[i]));
        }
        return sb.toString().trim();
    }
}
