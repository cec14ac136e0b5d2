/*
 * Static helpers that read and set single bits and bit ranges. They turn ranges into '0'/'1'
 * strings, which BitToInteger parses as binary. The decoders combine CheckBit and BitToInteger to
 * read little-endian fields.
 */
package com.fenvinia.ulity;

/**
 * Bit helpers for the band's packed records. Bit 0 is the least significant bit, and a byte
 * array is read as one little-endian bit field: bit k is bit k%8 of byte k/8.
 */
public class BitOperation {

    /** Returns "1" if the given bit of b is set, else "0". */
    public static String CheckBit(byte b, int bit) {
        return ((b >> bit) & 1) == 1 ? "1" : "0";
    }

    /** Returns bits high down to low of data as a '0'/'1' string, bit high first. */
    public static String CheckBit(byte[] data, int high, int low) {
        StringBuilder bits = new StringBuilder();
        for (int k = high; k >= low; k--)
            bits.append((data[k / 8] >> (k % 8)) & 1);
        return bits.toString();
    }

    public static int BitToInteger(String bits) {
        // Parses base 2, and throws NumberFormatException on an empty string or a value beyond int
        // range.
        return Integer.parseInt(bits, 2);
    }

    /** Returns base with bit i set when bi is not 0 and cleared when it is 0. */
    public static byte SetBit(byte base, int b0, int b1, int b2, int b3, int b4, int b5, int b6, int b7) {
        int[] bits = { b0, b1, b2, b3, b4, b5, b6, b7 };
        int value = base;
        for (int i = 0; i < 8; i++)
            value = bits[i] != 0 ? value | (1 << i) : value & ~(1 << i);
        return (byte) value;
    }
}
