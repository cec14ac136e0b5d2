/*
 * Exercises BitOperation's bit reads and writes and the request packets of the separator classes.
 * It then feeds a reset history recorded in SummaryDataSeperator to Decode_Fourbyte.decodeReset
 * and checks the minute timestamps that come out.
 */
package com.fenvinia.ulity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvinia.data.Data_Fourbyte;
import com.fenvinia.decode.Decode_Fourbyte;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;

public class SeperatorTest {

    @Test
    public void bitFieldsReadLittleEndianAcrossBytes() {
        // Bits count upward from the lowest bit of byte 0, so 0x80 is bit 7 and 0x01 in byte 1 is
        // bit 8. CheckBit(data, 8, 7) reads bits 7 to 8 inclusive, highest first, giving "11",
        // which is 3. Bits 16 down to 7 give eight zeros then "11".
        byte[] data = { (byte) 0x80, 0x01, 0x00 };
        assertEquals("11", BitOperation.CheckBit(data, 8, 7));
        assertEquals(3, BitOperation.BitToInteger(BitOperation.CheckBit(data, 8, 7)));
        assertEquals("0000000011", BitOperation.CheckBit(data, 16, 7));
        assertEquals("1", BitOperation.CheckBit((byte) 0x80, 7));
        assertEquals("0", BitOperation.CheckBit((byte) 0x80, 0));
        // SetBit takes bit 0 first, so bits 0 and 2 give 5. Starting from 0x03, the result is 4,
        // not 7, because the given bits replace the old value rather than being OR-ed in.
        assertEquals(5, BitOperation.SetBit((byte) 0, 1, 0, 1, 0, 0, 0, 0, 0));
        assertEquals(4, BitOperation.SetBit((byte) 0x03, 0, 0, 1, 0, 0, 0, 0, 0));
    }

    @Test
    public void dailyAndSessionRequestTheirCountLittleEndian() {
        // After the leading byte, the count follows low byte first and is padded with zeros to
        // five bytes: 300 becomes 0x2C, 1.
        assertArrayEquals(new byte[] { 2, 0x2C, 1, 0, 0 }, new DailyDataSeperator(300).GetPacket());
        assertArrayEquals(new byte[] { 3, 100, 0, 0, 0 }, new SessionDataSeperator(100).GetPacket());
    }

    @Test
    public void resetHistoryIsRequestedOldestFirstAndStampsMinutes() throws Exception {
        // With two resets, the selection counts down from 2 to 1 as times are saved, and AllSent
        // turns true only after the third save.
        SummaryDataSeperator packet = new SummaryDataSeperator(2, 0);
        packet.SaveDateTime("14-01-01", "00:00:00", 0);
        assertEquals(2, packet.GetSelectSummary());
        packet.SaveDateTime("24-05-01", "10:00:00", 2);
        assertFalse(packet.AllSent());
        assertEquals(1, packet.GetSelectSummary());
        packet.SaveDateTime("24-05-01", "11:00:00", 3);
        assertTrue(packet.AllSent());
        packet.SaveDateTime("24-05-01", "12:00:00", 5);

        ArrayList<byte[]> raw = new ArrayList<byte[]>();
        raw.add(new byte[20]);
        Calendar now = Calendar.getInstance();
        // Twenty zero bytes are five four-byte words. Each saved time stamps the word with its
        // 1-based index, and an unstamped word counts back one minute from the next stamp: word 1
        // gets 09:59 from word 2's 10:00, and word 4 gets 11:59 from word 5's 12:00.
        ArrayList<Data_Fourbyte> minutes = new Decode_Fourbyte(raw).decodeReset(packet.getDataTime(), now);
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
        long[] expected = { sdf.parse("24-05-01 09:59").getTime(), sdf.parse("24-05-01 10:00").getTime(),
                sdf.parse("24-05-01 11:00").getTime(), sdf.parse("24-05-01 11:59").getTime(),
                sdf.parse("24-05-01 12:00").getTime() };
        for (int i = 0; i < 5; i++)
            assertEquals(expected[i], minutes.get(i).getStartTime());
    }
}
