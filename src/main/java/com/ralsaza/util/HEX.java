/*
 * Decodes text made of hex digits into bytes; toDigit rejects any character that is not a hex
 * digit.
 */
package com.ralsaza.util;

public class HEX {

    /**
     * Two hex digits per byte, e.g. "AA5533" gives AA 55 33.
     */
    public static byte[] decodeHex(char[] data) {
        if ((data.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of hex digits");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            // The first digit fills the upper four bits: 'A','5' gives 10<<4 | 5 = 0xA5, which is
            // stored as the signed byte -91.
            out[i] = (byte) ((toDigit(data[2 * i]) << 4) | toDigit(data[2 * i + 1]));
        }
        return out;
    }

    private static int toDigit(char c) {
        int digit = Character.digit(c, 16);
        if (digit == -1) {
            throw new IllegalArgumentException("Illegal hex digit " + c);
        }
        return digit;
    }
}
