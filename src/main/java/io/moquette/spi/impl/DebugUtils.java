/*
 * Turns a ByteBuffer's remaining bytes into a String with the default charset; mark and reset
 * restore the buffer's position afterwards.
 */
package io.moquette.spi.impl;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class DebugUtils {
    static String payload2Str(ByteBuffer content) {
        ByteBuffer bb = content;
        byte[] b = new byte[bb.remaining()];
        ((Buffer) bb).mark();
        bb.get(b);
        ((Buffer) bb).reset();
        return new String(b);
    }
}
