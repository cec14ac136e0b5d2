/*
 * Reads one fixed 32-byte summary into a Data_Summary and formats its clock bytes as text.
 * decode() must run before isValidate or notRollover, because both read the decoded object;
 * isValidate also rereads the raw clock bytes.
 */
package com.fenvinia.decode;

import com.fenvinia.data.Data_Summary;

/**
 * Decodes the band's 32-byte summary (reply to [0x00], and to [0x05, k] for the summary saved
 * at the k-th most recent reset). Integers are little-endian:
 *   0-1 ResetTimes, 2-3 TotalDaily, 4-5 TotalSession, 6-7 TotalMinute,
 *   8-9 PointerDaily, 10-11 PointerSession, 12-13 PointerMinute (1..10080, wraps),
 *   14-16 date yy-2000, MM, dd, 17-19 time HH, mm, ss, 20-31 reserved.
 * An unset band clock reads 13-01-01 00:00:00.
 */
public class Decode_Summary {

    private byte[] Rawdata;
    private Data_Summary TransData;

    public Decode_Summary(byte[] data) {
        Rawdata = data;
    }

    private int Word(int index) {
        // Little-endian 16-bit value: bytes 0xA0 and 0x27 give 0x27A0 = 10144.
        return (Rawdata[index] & 0xFF) | ((Rawdata[index + 1] & 0xFF) << 8);
    }

    private int Byte(int index) {
        // Masking keeps bytes 128..255 positive, so 0xFF gives 255 rather than -1.
        return Rawdata[index] & 0xFF;
    }

    public Data_Summary decode() {
        String date = String.format("%02d-%02d-%02d", Byte(14), Byte(15), Byte(16));
        // Each byte prints as two digits, so bytes 9, 5 and 7 give "09:05:07".
        String time = String.format("%02d:%02d:%02d", Byte(17), Byte(18), Byte(19));
        TransData = new Data_Summary(Word(0), Word(2), Word(4), Word(6), Word(8), Word(10), Word(12),
                time, date);
        return TransData;
    }

    /** False when the clock fields or the minute pointer cannot be real. Call after decode(). */
    public boolean isValidate() {
        // Checks month 1..12, day 1..31, hour up to 23, minute and second up to 59, and a minute
        // pointer up to 10080; the year byte can hold any value.
        return Byte(15) >= 1 && Byte(15) <= 12 && Byte(16) >= 1 && Byte(16) <= 31
                && Byte(17) <= 23 && Byte(18) <= 59 && Byte(19) <= 59
                && TransData.getPointerMinute() <= 60 * 24 * 7;
    }

    /** True while the minute ring (one week, 10080 minutes) has not been filled and wrapped. */
    public boolean notRollover() {
        // Turns false once TotalMinute reaches 10080.
        return TransData.getTotalMinute() < 60 * 24 * 7;
    }
}
