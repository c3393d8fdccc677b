/*
 * Hashes text with MD5 for callers that need the digest as a hex string.
 */
package com.pelmeria.util;

import com.pelmeria.zenneria.util.MCrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** Lower-case hex MD5 of the UTF-8 bytes of str. */
    public static String getMD5String(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return MCrypt.bytesToHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must support MD5, so this checked exception is rethrown unchecked
            // rather than handled.
            throw new IllegalStateException(e);
        }
    }
}
