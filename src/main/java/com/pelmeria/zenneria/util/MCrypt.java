package com.pelmeria.zenneria.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-CBC as PHP mcrypt rijndael-128 does it: UTF-8 text padded with zero bytes to a
 * multiple of 16, no other padding. The backend decrypts with the same key and IV.
 */
public class MCrypt {

    private static final byte[] KEY = "zenneriaPosKey16".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "zenneriaPosIv016".getBytes(StandardCharsets.US_ASCII);

    public byte[] encrypt(String text) throws Exception {
        if (text == null || text.length() == 0) {
            throw new Exception("Empty string");
        }
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(padded);
    }

    /** Lower-case hex, two digits per byte. */
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
