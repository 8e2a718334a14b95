/*
 * Big-endian conversion between a short and two bytes; for example 500 and {0x01, 0xF4}.
 */
package com.velvemex.grilltempsense.util;

/**
 * Two-byte values on the wire, high byte first.
 */
public class ByteUtil {

    public static byte[] shortToByteArr(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static short byteArrToShort(byte[] data, int offset) {
        // Masks with 0xFF so negative bytes don't sign-extend.
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }
}
