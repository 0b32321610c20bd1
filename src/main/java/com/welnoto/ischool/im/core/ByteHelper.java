package com.welnoto.ischool.im.core;

/**
 * Byte helpers for the IM frames, big-endian.
 */
public class ByteHelper {
    /**
     * The low len bytes of value, high byte first: (0x0102, 2) gives 01 02.
     */
    public static byte[] toByteArray(int value, int len) {
        byte[] bytes = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    /**
     * One char per byte (its low eight bits), the form SXIMEncoder casts back byte by byte.
     */
    public static String toChars(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        for (byte b : bytes) {
            buffer.append((char) (b & 0xFF));
        }
        return buffer.toString();
    }
}
