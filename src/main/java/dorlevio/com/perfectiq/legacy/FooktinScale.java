/*
 * Turns a scale's control bytes into eight-character bit strings and back, so bits can be
 * rearranged or tested by their position in the string. updateControlByte and lastRecord both go
 * through byteToBitString, and updateControlByte converts its result back with binaryStringToInt.
 */
package dorlevio.com.perfectiq.legacy;

import android.util.Log;

public class FooktinScale {
	public final String TAG = "FooktinScale";
	boolean LOG = false;
	public static class ProcessState {
		public final static int KILL = -1;
		public final static int HANDSHAKE = 1;
		public final static int CONFIG = 2;
		public final static int RECORDS = 3;
		public final static int PROFILE = 4;
	}
	int processState;
	byte controlByte;
	boolean differentProfiles;

	public FooktinScale () {
		processState = ProcessState.HANDSHAKE;
		controlByte = 0x08;
		differentProfiles = false;
	}
	
	/**
	 * Keeps bits 7 and 3 and copies bits 2..0 into bits 6..4: 0x0B (00001011) gives rn 011 and
	 * then 00111011, which is 59.
	 */
	public byte updateControlByte(byte iControlByte) {
		String bits = byteToBitString(iControlByte);
		Log.d(TAG, "bits within update Control Byte at start = " + bits);
		String rn = bits.substring(5, 8);
		bits = bits.substring(0, 1) + rn + bits.substring(4, 5) + rn;
		byte oByte = (byte) binaryStringToInt(bits);
		Log.d(TAG, "bytes being returned by the method = " + oByte);
		return oByte;
	}
	
	/**
	 * True when bit 3, the bit with value 8, is set.
	 */
	public boolean lastRecord(byte iControlByte) {
		return byteToBitString(iControlByte).substring(4, 5).equals("1");
	}

	/**
	 * Null or non-binary input returns 0 instead of throwing.
	 */
	public int binaryStringToInt(String iBits) {
		int i = 0;
		try {
			i = Integer.parseInt(iBits, 2);
		} catch (NumberFormatException nfe) {
		} catch (NullPointerException npe) {
		}
		return i;
	}

	public String byteToBitString(byte iByte) {
		int uInt;
		// Masking keeps a negative byte from giving 32 digits: -1 becomes 255, which is 11111111.
		if (iByte < 0)
			uInt = iByte & 0xFF;
		else
			uInt = iByte;
		String bitString = Integer.toBinaryString(uInt);

		while (bitString.length() < 8)
			bitString = "0" + bitString;
		return bitString;
	}

	/**
	 * Converts an integer to a String containing the bits that comprise it.
	 */
	public String intToBinaryString(int iInt, int expectedBits) {
		long num = iInt, curPOW;
		// The loop starts one place above the top bit, so 5 becomes 0101 before any padding is
		// added.
		int pow = (int) (Math.log(num) / Math.log(2) + 1);
		String binary = "";

		if (iInt == 0)
			binary = "0";
		else {
			for (int i = pow; i >= 0; i--) {
				curPOW = (long) Math.pow(2, i);
				if (curPOW <= num) {
					binary += "1";
					num -= curPOW;
				} else
					binary += "0";
			}
		}
		while (binary.length() < expectedBits)
			binary = "0" + binary;
		return binary;
	}
}
