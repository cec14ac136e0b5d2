/*
 * Checks the com.fenvinia.decode decoders against hand-built byte arrays: the summary record,
 * daily and session records, truncated input, and four-byte minute words. Helper methods build the
 * bytes. bytes narrows ints to bytes, summary lays out a 32-byte summary with a chosen month and
 * minute total, and le32 splits a word into little-endian bytes. Each test's expected values are
 * traced from the bytes it wrote.
 */
package com.fenvinia.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvinia.data.Data_Daily;
import com.fenvinia.data.Data_Fourbyte;
import com.fenvinia.data.Data_Session;
import com.fenvinia.data.Data_Summary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;

public class DecodeTest {

    /**
     * The cast keeps the low eight bits, so 0xE8 or 0xA0 become negative bytes with the same bit
     * pattern.
     */
    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            data[i] = (byte) values[i];
        return data;
    }

    /**
     * Only the first 20 bytes are filled and the other 12 stay zero. totalMinute is written low
     * byte first, so 300 becomes 44 then 1. The pair 0x10, 0x27 reads back as the asserted 10000.
     */
    private static byte[] summary(int month, int totalMinute) {
        byte[] data = new byte[32];
        byte[] head = bytes(1, 0, 3, 0, 4, 0, totalMinute & 0xFF, totalMinute >> 8, 3, 0, 4, 0,
                0x10, 0x27, 24, month, 1, 9, 8, 7);
        System.arraycopy(head, 0, data, 0, head.length);
        return data;
    }

    @Test
    public void summaryDecodesLittleEndianFieldsAndChecksThem() {
        Decode_Summary decoder = new Decode_Summary(summary(5, 300));
        Data_Summary s = decoder.decode();
        assertEquals(1, s.getResetTimes());
        assertEquals(3, s.getTotalDaily());
        assertEquals(4, s.getTotalSession());
        assertEquals(300, s.getTotalMinute());
        assertEquals(10000, s.getPointerMinute());
        assertEquals("24-05-01", s.getLatestDate());
        assertEquals("09:08:07", s.getLatestTime());
        assertTrue(decoder.isValidate());
        assertTrue(decoder.notRollover());

        // Month 13 is out of range, and the test expects isValidate to fail on it; with a total of
        // 10080 minutes it expects notRollover to be false.
        decoder = new Decode_Summary(summary(13, 10080));
        decoder.decode();
        assertFalse(decoder.isValidate());
        assertFalse(decoder.notRollover());
    }

    @Test
    public void dailyAndSessionRecordsDecodeInWireOrder() throws Exception {
        // Two 20-byte daily records, newest first, all fields little-endian. In the first record,
        // distance 0x10,0x27,0 is 10000, calories 0xE8,3,0 is 232+768=1000, and steps 0xA0,0x86,1
        // is 160+34304+65536=100000. Light sleep 120,1 is 120+256=376.
        byte[] daily = bytes(24, 5, 2, 0x10, 0x27, 0, 0xE8, 3, 0, 0xA0, 0x86, 1, 60, 0, 120, 1, 5, 0, 30, 0,
                24, 5, 1, 1, 0, 0, 2, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        ArrayList<Data_Daily> days = new Decode_Daily(daily).decode();
        assertEquals(2, days.size());
        Data_Daily d = days.get(0);
        assertEquals("24-05-02", d.getDate());
        assertEquals(10000, d.getDistance());
        assertEquals(1000, d.getCalories());
        assertEquals(100000, d.getStep());
        assertEquals(60, d.getDeepSleepTime());
        assertEquals(376, d.getLightSleepTime());
        assertEquals(5, d.getWakeUpTime());
        assertEquals(30, d.getActiveTime());
        assertEquals("24-05-01", days.get(1).getDate());
        assertEquals(3, days.get(1).getStep());

        // One 18-byte session. The start minute 0x9F,5 is 159+1280=1439, followed by second 59,
        // and the end minute 0xA0,5 is 1440, followed by second 1. Distance 0x20,3,0 is 800, steps
        // 0x40,1,0 is 320 and calories 50,0,0 is 50.
        byte[] session = bytes(24, 12, 31, 0x9F, 5, 59, 0xA0, 5, 1, 0x20, 3, 0, 0x40, 1, 0, 50, 0, 0);
        Data_Session s = new Decode_Session(session).decode().get(0);
        assertEquals("24-12-31", s.getDate());
        assertEquals(1439, s.getStart_Minute());
        assertEquals(59, s.getStart_Second());
        assertEquals(1440, s.getEnd_Minute());
        assertEquals(1, s.getEnd_Second());
        assertEquals(800, s.getDistance());
        assertEquals(320, s.getStep());
        assertEquals(50, s.getCalories());
    }

    @Test(expected = Exception.class)
    public void dailyWithPartialRecordThrows() throws Exception {
        // 21 bytes is one full 20-byte daily record plus one stray byte, which the decoder is
        // expected to reject by throwing.
        new Decode_Daily(new byte[21]).decode();
    }

    @Test(expected = Exception.class)
    public void sessionWithPartialRecordThrows() throws Exception {
        // 17 bytes is one short of the 18-byte session record decoded above.
        new Decode_Session(new byte[17]).decode();
    }

    private static byte[] le32(int word) {
        return bytes(word, word >> 8, word >> 16, word >>> 24);
    }

    @Test
    public void minuteWordsDecodeThroughBitFields() throws Exception {
        ArrayList<byte[]> raw = new ArrayList<byte[]>();
        byte[] packet = new byte[12];
        // type 0, distance 5, active, calories 12, steps 100; then 2 repeats; then a sleep word
        System.arraycopy(le32((5 << 3) | (1 << 15) | (12 << 17) | (100 << 23)), 0, packet, 0, 4);
        // The low byte 1 marks a repeat word, and the count 2 sits from bit 8 up. With the fit and
        // sleep words this gives the four asserted entries.
        System.arraycopy(le32(1 | (2 << 8)), 0, packet, 4, 4);
        // Bit 16 set marks sleep. The 7 at bit 3 is read back as calories and the 9 at bit 23 as
        // movement.
        System.arraycopy(le32((7 << 3) | (1 << 16) | (9 << 23)), 0, packet, 8, 4);
        raw.add(packet);
        Calendar now = Calendar.getInstance();
        // The seconds of now are dropped: the last entry starts at 10:05 exactly and each earlier
        // entry one minute before it, so entry 0 is three minutes back.
        now.setTime(new SimpleDateFormat("yy-MM-dd HH:mm:ss").parse("24-05-01 10:05:42"));
        long newest = new SimpleDateFormat("yy-MM-dd HH:mm").parse("24-05-01 10:05").getTime();

        ArrayList<Data_Fourbyte> minutes = new Decode_Fourbyte(raw).decode(now);
        assertEquals(4, minutes.size());
        Data_Fourbyte fit = minutes.get(2);
        assertEquals(0, fit.getType());
        assertEquals(5, fit.getDistance());
        assertEquals(100, fit.getStep_or_Move());
        assertEquals(1200, fit.getCalories());
        assertTrue(fit.getActiveStatus());
        assertFalse(fit.getSleepStatus());
        Data_Fourbyte sleep = minutes.get(3);
        assertTrue(sleep.getSleepStatus());
        assertEquals(9, sleep.getStep_or_Move());
        assertEquals(7, sleep.getCalories());
        assertEquals(newest, sleep.getStartTime());
        assertEquals(newest - 3 * 60000, minutes.get(0).getStartTime());
    }
}
