// Stand-in for the thermal printer SDK's com.printer.sdk.Barcode: an ESC/POS 1-D barcode (GS k).
package com.printer.sdk;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Barcode {
    private final byte type;
    private final int width;
    private final int height;
    private final int hriPosition;
    private final String data;

    /** type is the GS k barcode system m (73 = CODE128); p1 module width, p2 height, p3 HRI position. */
    public Barcode(byte type, int p1, int p2, int p3, String data) {
        this.type = type;
        this.width = p1;
        this.height = p2;
        this.hriPosition = p3;
        this.data = data;
    }

    public byte[] getBarcodeData() {
        String text = (type == 73 && !data.startsWith("{")) ? "{B" + data : data;
        byte[] d = text.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 0x1d, 0x68, (byte) height, 0x1d, 0x77, (byte) width, 0x1d, 0x48, (byte) hriPosition,
                0x1d, 0x6b, type }, 0, 12);
        if (type >= 65) out.write(d.length);
        out.write(d, 0, d.length);
        if (type < 65) out.write(0);
        return out.toByteArray();
    }
}
