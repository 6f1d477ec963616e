/*
 * Assembles ints, shorts, floats and doubles from the first 4, 2, 4 or 8 bytes of an array. Float
 * and double reinterpret the assembled integer bits unchanged.
 */
package com.garrobex.utils;

/**
 * 字节数组与数值互转，小端字节序（低字节在前，与网格文件一致）
 */
public class BytesUtil {

    public static int ByteToInt(byte[] bytes) {
        // Masking each byte with 0xFF stops negative bytes from sign-extending into the higher
        // bits.
        return (bytes[0] & 0xFF)
                | ((bytes[1] & 0xFF) << 8)
                | ((bytes[2] & 0xFF) << 16)
                | ((bytes[3] & 0xFF) << 24);
    }

    public static short ByteToShort(byte[] bytes) {
        return (short) ((bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8));
    }

    public static float ByteToFloat(byte[] bytes) {
        return Float.intBitsToFloat(ByteToInt(bytes));
    }

    public static double ByteToDouble(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) (bytes[i] & 0xFF)) << (i * 8);
        }
        return Double.longBitsToDouble(value);
    }
}
