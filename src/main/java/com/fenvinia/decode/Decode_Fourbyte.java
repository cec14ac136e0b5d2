package com.fenvinia.decode;

import com.fenvinia.data.Data_Fourbyte;
import com.fenvinia.ulity.BitOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Decode_Fourbyte {

	private ArrayList<Data_Fourbyte> TransData;
	private ArrayList<byte[]> Rawdata;
	
	public Decode_Fourbyte(ArrayList<byte[]> data){
		Rawdata = data;
	}
	
	public ArrayList<Data_Fourbyte> decodeReset(ArrayList<HashMap<String, Object>> DateTimeSet, Calendar SummaryTime){
		
		//get Date Time
		// ReceivedTime is the caller's SummaryTime object, not a copy, so the caller's calendar
		// loses its seconds and is stepped back one minute per entry.
		Calendar ReceivedTime = SummaryTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		ReceivedTime.set(Calendar.SECOND, 0);
		ReceivedTime.set(Calendar.MILLISECOND, 0);
		
		//decode every hex packet
			// decode every data packet that is come with 4 bytes;
		TransData = new ArrayList<Data_Fourbyte>();
		for(int i=0;i<Rawdata.size();i++){
			// Every raw array must have a length that is a multiple of 4. Otherwise the last k+j
			// index reads past its end.
			for(int j=0;j<Rawdata.get(i).length;j=j+4){
				byte[] fourbyte= new byte[4];
				for(int k=0;k<4;k++){
					fourbyte[k]=Rawdata.get(i)[k+j];
				}
				// A repeat packet expands to several entries, so TransData can grow by more than
				// one per four bytes.
				ArrayList<Data_Fourbyte> OneSet = DataProcess(fourbyte);
				for(int m=0;m<OneSet.size();m++){
					TransData.add(OneSet.get(m));
				}
			}
		}
		// assign start times backwards from the newest reset entry
		int RawSize=TransData.size()-1;
		// This loop stops at index 1. Entry 0 only provides the Old_Time for entry 1 and never
		// stamps data itself.
		for(int i=DateTimeSet.size()-1;i>=1 ;i--){
			int New_Time = (Integer) DateTimeSet.get(i).get("Data_Reset_Minute_Pointer");
			int Old_Time = (Integer) DateTimeSet.get(i-1).get("Data_Reset_Minute_Pointer");
			int SepData;
			// Pointers wrap every 60*24*7 = 10080 minutes. For example, Old 10070 and New 5 give
			// 10080 - 10070 + 5 = 15 minutes.
			if(DateTimeSet.size() <= 3)
				// only get the last data 
				SepData = TransData.size();
			else if (New_Time >= Old_Time) {
				SepData =(New_Time - Old_Time)   ;
			}
			else{
				//crossed
				SepData =(60  * 24 * 7 - Old_Time + New_Time) ;
			}
			
			//get receive Time by reflect the Date and Time Stamp
			try {
				// If parsing fails, ReceivedTime keeps running backwards from one minute before
				// the last entry stamped by the newer reset.
				ReceivedTime.setTime(sdf.parse((String)DateTimeSet.get(i).get("Data_Reset_Date")+" "+(String)DateTimeSet.get(i).get("Data_Reset_Time")));
			} catch (Exception e) { 
				// keep the previous time when the stamp cannot be parsed
			}
			for(int j=0;j<SepData;j++){
				
				// A gap can be longer than the entries left. Positions below zero are skipped.
				if(RawSize-j>=0){
					TransData.get(RawSize-j).setStartTime(ReceivedTime.getTimeInMillis());
					ReceivedTime.add(Calendar.MINUTE, -1);
					}
			}
			// RawSize may go negative. Later, older resets then stamp nothing.
			RawSize=RawSize-SepData;
		}
		return TransData;
	}
	
	/**
	 * The newest entry gets SummaryTime truncated to the minute, and each earlier entry gets one
	 * minute less. For example, three entries at 10:05:42 get 10:03, 10:04 and 10:05.
	 */
	public ArrayList<Data_Fourbyte> decode(Calendar SummaryTime) throws Exception{

		//get Date Time
		Calendar ReceivedTime = SummaryTime;
		ReceivedTime.set(Calendar.SECOND, 0);
		ReceivedTime.set(Calendar.MILLISECOND, 0);
		
		//decode every hex packet
			// decode every data packet that is come with 4 bytes;
		TransData = new ArrayList<Data_Fourbyte>();
		for(int i=0;i<Rawdata.size();i++){
			for(int j=0;j<Rawdata.get(i).length;j=j+4){
				byte[] fourbyte= new byte[4];
				for(int k=0;k<4;k++){
					fourbyte[k]=Rawdata.get(i)[k+j];
				}
				ArrayList<Data_Fourbyte> OneSet = DataProcess(fourbyte);
				for(int m=0;m<OneSet.size();m++){
					TransData.add(OneSet.get(m));
				}
			}
		}
		// assign start times backwards, one minute per entry
		
		int RawSize=TransData.size()-1;
			for(int j=RawSize;j>=0;j--){
				TransData.get(j).setStartTime(ReceivedTime.getTimeInMillis());
				ReceivedTime.add(Calendar.MINUTE, -1);
				}	
		return TransData;
	}
	
	private ArrayList<Data_Fourbyte> DataProcess(byte[] Raw) {
		boolean Repeat = BitOperation.CheckBit(Raw[0], 0).equals("1") ? true : false;
		
		if (Repeat) {
			// A repeat packet copies the last entry already decoded, so at least one entry must
			// precede it in TransData. The copies carry no start time until it is assigned later.
			Data_Fourbyte fourbyte = TransData.get(TransData.size() - 1);
			int RepeatTimes = BitOperation.BitToInteger(BitOperation
					.CheckBit(Raw, 23, 8));
			ArrayList<Data_Fourbyte> OneSet = new ArrayList<Data_Fourbyte>();
			for (int i = 0; i < RepeatTimes; i++) {
				Data_Fourbyte fourByte2 = new Data_Fourbyte(
						TransData.get(TransData.size() - 1).getType(),
						TransData.get(TransData.size() - 1).getDistance(),
						TransData.get(TransData.size() - 1).getStep_or_Move(),
						TransData.get(TransData.size() - 1).getCalories(),
						TransData.get(TransData.size() - 1).getSleepStatus(),
						TransData.get(TransData.size() - 1).getActiveStatus());
				OneSet.add(fourByte2);
			}
			return OneSet;
		}		
		
		// 0 is Fit data while processing.
		// 1 is sleep data.
		boolean Sleep = BitOperation.CheckBit(Raw[2], 0).equals("1") ? true
				: false;
		boolean Active = BitOperation.CheckBit(Raw[1], 7).equals("1") ? true
				: false;
		ArrayList<Data_Fourbyte> OneSet;
		// Sleep entries store Move in the step field, with type and distance set to 0.
		if (Sleep) {
			int Calories = BitOperation.BitToInteger(BitOperation.CheckBit(Raw,
					14, 3));
			int Move = BitOperation.BitToInteger(BitOperation.CheckBit(Raw, 31,
					23));
			Data_Fourbyte fourByte = new Data_Fourbyte(0, 0, Move, Calories,
					Sleep, Active);
			OneSet = new ArrayList<Data_Fourbyte>();
			OneSet.add(fourByte);

		} else {
			int Type = BitOperation.BitToInteger(BitOperation.CheckBit(Raw, 2,
					1));
			// Type 1 has no step field. Its calories are read from a different bit range and
			// stored unscaled.
			if (Type == 1) {
				int Distance = BitOperation.BitToInteger(BitOperation.CheckBit(
						Raw, 14, 3));
				int Calories = BitOperation.BitToInteger(BitOperation.CheckBit(
						Raw, 31, 17));
				Data_Fourbyte fourByte = new Data_Fourbyte(Type, Distance, 0,
						Calories, Sleep, Active);
				OneSet = new ArrayList<Data_Fourbyte>();
				OneSet.add(fourByte);
			} else {
				int Distance = BitOperation.BitToInteger(BitOperation.CheckBit(
						Raw, 14, 3));
				int Calories = BitOperation.BitToInteger(BitOperation.CheckBit(
						Raw, 22, 17));
				int Step = BitOperation.BitToInteger(BitOperation.CheckBit(Raw,
						31, 23));
				// Only type-0 calories are scaled, so a field value of 12 is stored as 1200.
				Data_Fourbyte fourByte = new Data_Fourbyte(Type, Distance, Step,
						Calories * 100, Sleep, Active);
				OneSet = new ArrayList<Data_Fourbyte>();
				OneSet.add(fourByte);
			}

		}
		return OneSet;
	}
	

	
}
