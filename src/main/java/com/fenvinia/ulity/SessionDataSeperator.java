/*
 * Builds the session-records request with the same 5-byte layout as the daily one but command 3;
 * for example, Start 5 gives [3, 5, 0, 0, 0].
 */
package com.fenvinia.ulity;

/**
 * Builds the one request for Start session records: [0x03, Start low byte, Start high byte, 0, 0].
 * The band answers with all of them in one response (see decode.Decode_Session).
 */
public class SessionDataSeperator {

    private int Start;

    public SessionDataSeperator(int start) {
        Start = start;
    }

    public int getStart() {
        return Start;
    }

    public byte[] GetPacket() {
        byte[] data = new byte[5];
        data[0] = (byte) 3;
        data[1] = (byte) (Start % 256);
        data[2] = (byte) (Start / 256);
        data[3] = 0;
        data[4] = 0;
        return data;
    }
}
