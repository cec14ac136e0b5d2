/*
 * Steps a minute pointer down from Start toward End in windows of 80 minutes, building one 5-byte
 * packet per GetPacket call; AllSent turns true once the pointer drops below End, and setDelay
 * restarts from a Start one higher, capped at 10080.
 */
package com.fenvinia.ulity;

public class MinuteDataSeperator {
	
	private int Start;
	private int End;
	private int Pointer;
	
	public MinuteDataSeperator(int start, int end){
		Start = start;
		End = end;
		Pointer = Start;
	}
	
	public void setDelay(){
		if(Start < 60 * 24 * 7){
			Start++;
			Pointer = Start;
		}
	}
	
	public int getStart(){
		return Start;
	}
	
	public int getEnd(){
 		return End;
	}
	
	public boolean AllSent(){
		return Pointer < End;
	}
	
	public byte[] GetPacket(){
		byte[] data = new byte[5];
		data[0] = (byte)1;
		// With Start 200 and End 0, the packets cover 200 to 121, then 120 to 41, and the last one
		// carries only the remainder, 40.
		if(Pointer - 80 < End){
			data[1] = (byte) ((Pointer - End) % 256);
			data[2] = (byte) ((Pointer - End) / 256);
			data[3] = 0;
			data[4] = 0;			
		}else{
			int temppointer = Pointer - 79;			
			data[1] = (byte) (Pointer % 256);
			data[2] = (byte) (Pointer / 256);
			data[3] = (byte) (temppointer % 256);
			data[4] = (byte) (temppointer / 256);
		}
		Pointer = Pointer - 80;
		return data;
	}
}
