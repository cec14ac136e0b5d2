/*
 * Splits one reply buffer into 18-byte records and turns each into a Data_Session, in the band's
 * newest-first order. Value reads a little-endian field through BitOperation, as in Decode_Daily.
 */
package com.fenvinia.decode;

import com.fenvinia.data.Data_Session;
import com.fenvinia.ulity.BitOperation;

import java.util.ArrayList;

/**
 * Decodes the reply to [0x03, nLo, nHi, 0, 0]: n session records of 18 bytes, newest first.
 * Integers are little-endian:
 *   0-2 date yy-2000, MM, dd, 3-4 start minute of the day, 5 start second,
 *   6-7 end minute of the day, 8 end second, 9-11 distance, 12-14 steps, 15-17 calories (24-bit).
 */
public class Decode_Session {

    private static final int RECORD_SIZE = 18;
    private byte[] Rawdata;

    public Decode_Session(byte[] data) {
        Rawdata = data;
    }

    /**
     * A 3-byte field reads as 24 bits; for example, 0x10, 0x27, 0x00 give 0x002710 = 10000.
     */
    private int Value(int index, int size) {
        return BitOperation.BitToInteger(BitOperation.CheckBit(Rawdata, (index + size) * 8 - 1, index * 8));
    }

    public ArrayList<Data_Session> decode() throws Exception {
        // A buffer that is not a multiple of 18 bytes throws before any record is made; an empty
        // buffer gives an empty list.
        if (Rawdata.length % RECORD_SIZE != 0)
            throw new Exception("Session data is " + Rawdata.length + " bytes, not whole records");
        ArrayList<Data_Session> TransData = new ArrayList<Data_Session>();
        for (int j = 0; j < Rawdata.length; j += RECORD_SIZE) {
            String date = String.format("%02d-%02d-%02d", Value(j, 1), Value(j + 1, 1), Value(j + 2, 1));
            // Start and end each come as a 16-bit minute of the day and an 8-bit second; the
            // totals follow in their stored order.
            TransData.add(new Data_Session(date, Value(j + 3, 2), Value(j + 5, 1), Value(j + 6, 2),
                    Value(j + 8, 1), Value(j + 9, 3), Value(j + 12, 3), Value(j + 15, 3)));
        }
        return TransData;
    }
}
