/*
 * Splits one reply buffer into 20-byte records and turns each into a Data_Daily, keeping the
 * band's newest-first order. Value reads a little-endian field by taking its bits through
 * BitOperation and parsing them as binary.
 */
package com.fenvinia.decode;

import com.fenvinia.data.Data_Daily;
import com.fenvinia.ulity.BitOperation;

import java.util.ArrayList;

/**
 * Decodes the reply to [0x02, nLo, nHi, 0, 0]: n daily records of 20 bytes, newest first.
 * Integers are little-endian:
 *   0-2 date yy-2000, MM, dd, 3-5 distance, 6-8 calories, 9-11 steps (24-bit each),
 *   12-13 deep sleep, 14-15 light sleep, 16-17 wake-up, 18-19 active (minutes).
 */
public class Decode_Daily {

    private static final int RECORD_SIZE = 20;
    private byte[] Rawdata;

    public Decode_Daily(byte[] data) {
        Rawdata = data;
    }

    /**
     * Reads bits (index+size)*8-1 down to index*8, high bit first; for example, bytes 0x34 and
     * 0x12 at index 0 with size 2 give 0x1234 = 4660.
     */
    private int Value(int index, int size) {
        return BitOperation.BitToInteger(BitOperation.CheckBit(Rawdata, (index + size) * 8 - 1, index * 8));
    }

    public ArrayList<Data_Daily> decode() throws Exception {
        // A partial record throws before any record is decoded; an empty buffer gives an empty
        // list.
        if (Rawdata.length % RECORD_SIZE != 0)
            throw new Exception("Daily data is " + Rawdata.length + " bytes, not whole records");
        ArrayList<Data_Daily> TransData = new ArrayList<Data_Daily>();
        for (int j = 0; j < Rawdata.length; j += RECORD_SIZE) {
            // %02d pads single digits, so byte values 5 and 7 print as "05" and "07".
            String date = String.format("%02d-%02d-%02d", Value(j, 1), Value(j + 1, 1), Value(j + 2, 1));
            // Arguments go distance, steps, calories, then the four minute counts, so steps are
            // read before calories even though they are stored after them.
            TransData.add(new Data_Daily(date, Value(j + 3, 3), Value(j + 9, 3), Value(j + 6, 3),
                    Value(j + 12, 2), Value(j + 14, 2), Value(j + 16, 2), Value(j + 18, 2)));
        }
        return TransData;
    }
}
