/*
 * Runs as a bound Android service that finds a BLE wristband by its advertisement, binds
 * BluetoothLEService_WristBand to connect, and then drives a request and reply protocol with the
 * band. Every reply comes back as a broadcast to mGattUpdateReceiver, which uses Connection_Status
 * and the ImageA/ImageB flags to pick the handler: pairing, then summary, minute, daily and
 * session reads, which are decoded, stored through DatabaseHandler under TargetDevice, and
 * repeated on a per-minute timer. A firmware path backs up band data, streams image blocks on
 * request, and keeps its resume state in SharedPreferences across reconnects. Results reach the
 * host app as the broadcast actions declared at the top. Callers must bind, call SetupWristband,
 * and then scan.
 */
package com.fenvinia.smartband_sdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.fenvinia.bluetooth.BluetoothLEService_WristBand;
import com.fenvinia.bluetooth.SampleGattAttributes;
import com.fenvinia.data.Data_Daily;
import com.fenvinia.data.Data_Fourbyte;
import com.fenvinia.data.Data_Session;
import com.fenvinia.data.Data_Summary;
import com.fenvinia.data.DatabaseHandler;
import com.fenvinia.decode.Decode_Daily;
import com.fenvinia.decode.Decode_Fourbyte;
import com.fenvinia.decode.Decode_Session;
import com.fenvinia.decode.Decode_Summary;
import com.fenvinia.ulity.BitOperation;
import com.fenvinia.ulity.DailyDataSeperator;
import com.fenvinia.ulity.MinuteDataSeperator;
import com.fenvinia.ulity.SessionDataSeperator;
import com.fenvinia.ulity.SummaryDataSeperator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/*
 * Function List:
 * SetupWristband
 * StartScanForWristband
 * StopScanning 
 * DisconnectDevice
 * StartDataRetrivial
 * UpdateDisplay
 * UpdateTimeDateAndWeight
 */
public class WristBand extends Service {
	/**
	 * Actions of the intents this service broadcasts to the host app; the extras are attached by
	 * the Send_Status_* helpers further down, for example UPDATE carries the live counts and
	 * UPGRADE_PROGRESS a percentage.
	 */
	public final static String WRISTBAND_STATUS_NEW_DATA_READY = "com.wristband.status.data.ready";
	public final static String WRISTBAND_STATUS_UPDATE = "com.wristband.status.update";
	public final static String WRISTBAND_STATUS_READING_DATA = "com.wristband.reading.data";
	public final static String WRISTBAND_STATUS_CONNTECTED = "com.wristband.status.connected";
	public final static String WRISTBAND_STATUS_DISCONNTECTED = "com.wristband.status.disconnected";
	public final static String WRISTBAND_STATUS_INFO_RETRIEVE = "com.wristband.status.info.retrieve";
	public final static String WRISTBAND_STATUS_UPGRADE_PROGRESS = "com.wristband.status.progress";
	/**
	 * Per-device store for minute, daily, session and summary records; every write is keyed by
	 * TargetDevice.
	 */
	private DatabaseHandler db;
	
	/**
	 * Reported unchanged by GetWristBand_SDK_Version.
	 */
	private String Version = "v1.8";

	

	@Override
	public void onCreate() {
		// The receiver is registered before Prefs and db are assigned; this is safe because
		// broadcasts are delivered on the main thread, which cannot run onReceive until onCreate
		// returns.
		InitBLE();
		Prefs = getSharedPreferences("WristBand_SDK", MODE_PRIVATE);
		db = new DatabaseHandler(this);
		super.onCreate();
	}

	private void InitBLE() {
		final BluetoothManager bluetoothManager = (BluetoothManager) this
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Register Receiver. From Android 13 RECEIVER_NOT_EXPORTED, and before it the host app's
		// signature permission, keeps other apps from delivering these actions;
		// BluetoothLEService_WristBand's broadcasts come from this app and still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			this.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	@Override
	public void onDestroy() {
		// Only undoes the registration from InitBLE; the bound BLE service and the timers are left
		// as they are.
		unregisterReceiver(mGattUpdateReceiver);
		super.onDestroy();
	}

	/*
	 * Get Software version number
	 */
	public String GetWristBand_SDK_Version() {
		return Version;
	}

	/**
	 * Must run before scanning or reading, because ReadPerMinute is created only here and in
	 * SaveAllReceivedData, and StartFirmwareUpdate calls cancel on it directly. Clearing
	 * DeviceLocate lets the next matching advertisement bind again, and status 0 routes the first
	 * replies to PairingDevice.
	 */
	public void SetupWristband() {
		DeviceLocate = false;
		Connection_Status = 0;
		ReadPerMinute = new Timer();
	}

	// Connection related information
	private int Connection_Status = 0;
	/**
	 * When true, MinuteData decodes with decodeReset and the saved reset date and time list rather
	 * than plain decode. Set by the summary handlers when the band reports resets.
	 */
	private boolean WatchReset = false;
	/**
	 * Becomes true only when pairing ends with status 0, and a new bind clears it, so
	 * StartDataRetrivial refuses until the band has been certified on the current link.
	 */
	private boolean StandBy = false;
	/**
	 * While true, the per-minute read, the live count updates and the info broadcasts are
	 * suppressed, and StartFirmwareUpdate refuses to start again.
	 */
	private boolean FirmwareUpdating = false;
	/**
	 * True from the first minute packet request until SaveAllReceivedData finishes;
	 * StartFirmwareUpdate refuses while it is set.
	 */
	private boolean DataRetirving = false;
	/**
	 * Drives reconnect scans after a disconnect during an update. It is replaced rather than
	 * reused, because a cancelled java.util.Timer throws if it is scheduled again.
	 */
	private Timer AutoConnect = new Timer();
	

	/**
	 * Latches the first accepted advertisement so later scan results for the same or other bands
	 * do not bind the service again; cleared on disconnect and in SetupWristband.
	 */
	private boolean DeviceLocate = false;
	/**
	 * Address the caller asked for, or null to accept any band. When null, pairing fills it in
	 * from the address the band reports.
	 */
	private String TargetDevice = null;
	/**
	 * Address passed to connect once onServiceConnected runs; set by whichever scan branch
	 * accepted the device.
	 */
	private String ConnectID = null;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Scanning is not stopped when a band is accepted; DeviceLocate alone keeps later results from
	 * binding again. Both branches reset the same pairing state, and Checkversion set to null
	 * makes the first full reply go through the version branch of PairingDevice.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Only advertisements whose byte 13 is 0x00 and byte 14 is 0xFB are considered.
			if (scanRecord.length > 0
					&& (scanRecord[14] & 0xFF) == 0xFB
					&& (scanRecord[13] & 0xFF) == 0x00) {
				// With no target, the first matching band is taken.
				if (TargetDevice == null) {
					if (!DeviceLocate) {
						ConnectID = device.getAddress();
						DeviceLocate = true;
						Checkversion = null;
						Intent gattServiceIntent = new Intent(WristBand.this,
								BluetoothLEService_WristBand.class);
						bindService(gattServiceIntent, mServiceConnection,
								BIND_AUTO_CREATE);
						Connection_Status = 0;
						WatchReset = false;
						StandBy = false;
					}
				} else if (!DeviceLocate) {
					// With a target, only an exact address match is accepted, for example
					// "AA:BB:CC:DD:EE:FF" as returned by getAddress.
					if (TargetDevice.equals(device.getAddress())) {
						Log.d("DebugMessage", "Device Find: "
								+ device.getAddress());
						ConnectID = device.getAddress();
						DeviceLocate = true;
						Checkversion = null;
						Intent gattServiceIntent = new Intent(WristBand.this,
								BluetoothLEService_WristBand.class);
						bindService(gattServiceIntent, mServiceConnection,
								BIND_AUTO_CREATE);
						Connection_Status = 0;
						WatchReset = false;
						StandBy = false;
					}
				}
			}
		}
	};

	public void StartScanForWristband(String ID) {
		// Passing null scans for any band. StopScanning must be given this same callback object
		// for the scan to stop.
		TargetDevice = ID;
		mBluetoothAdapter.startLeScan(mLeScanCallback);
		
	}

	public void StopScanning() {
		try{
			// Any exception is swallowed, so a call without a running scan or adapter has no
			// effect.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		catch(Exception e){}
	}

	public void DisconnectDevice() {
		try{
			// The disconnect broadcast that follows runs the cleanup in the receiver, which
			// unbinds and cancels the per-minute timer. An exception, such as the static service
			// reference still being null before any bind, is swallowed.
			mBluetoothLeService.disconnect();
		}
		catch(Exception e){}
	}

	public boolean StartDataRetrivial() {
		// Needs a thread with a Looper, such as the main thread, because it creates a Handler
		// there. The returned true only means the request was scheduled; the finished read is
		// announced by WRISTBAND_STATUS_NEW_DATA_READY.
		if (StandBy) {
			// Start the Data retrivial
			Handler ReadData = new Handler();
			ReadData.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Status 1 sends the reply to this summary request to SummaryData; the fresh
					// lists drop records left over from an earlier read.
					Connection_Status = 1;
					MinuteSaveData = new ArrayList<Data_Fourbyte>();
					DailySaveData = new ArrayList<Data_Daily>();
					SessionSaveData = new ArrayList<Data_Session>();
					SendRequestWristBand(mBluetoothLeService
							.getSupportGattServices(), getRequest1());
				}

			}, 2000);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Like every Update* method, this needs a bound BLE service, because mBluetoothLeService is
	 * used directly; the write is fire and forget and changes no state here.
	 */
	public void UpdateDisplay(byte Data_1, byte Data_2, byte Data_3) {
		SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),
				getProfile3(Data_1, Data_2, Data_3));
	}

	public void UpdateTimeDateAndWeight(double weight, boolean isImperial) {
		// getProfile1 packs the phone's clock at the moment of the call together with the weight.
		SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),
				getProfile1(weight, isImperial));
	}

	// AutoStride - True or False
	public void UpdateStrides(int walkstride, int runstride, boolean isAutoStride) {
		// Stride values are scaled by 100 in getProfile2, so 70 becomes 7000 before packing into
		// 16 bits.
		SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),
				getProfile2(walkstride, runstride, isAutoStride));
	}

	public void UpdateDailyGoal(int step, double distance, int calories) {
		// Distance is multiplied by 1000 in getProfile4; 5.5 becomes 5500.
		SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),
				getProfile4(step, distance, calories));
	}

	public void UpdateWorkoutGoal(int step, double distance, int calories) {
		// Same layout as the daily goal, under command byte 0x05.
		SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),
				getProfile5(step, distance, calories));
	}

	public void UpdateOthers(boolean isLeft, boolean tiltEnable,
			boolean isKeytone) {
		SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),
				getProfile8(isLeft, tiltEnable, isKeytone));
	}

	public void UpdateUsername(String Username) {
		// Names are split over two writes: the first carries up to 19 bytes of the name plus its
		// NUL terminator, the second the rest. A 25-character name becomes 26 with the NUL, giving
		// 19 and 7 bytes.
		SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),
				getProfile10(Username));
		// Sent straight after the first write without waiting; for short names it carries only the
		// command byte.
		SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),
				getProfile11(Username));
	}

	public void UpdateAlarm(boolean turnOn, int Alarm_hour, int Alarm_minute, int Alarm_no) {
		// getProfile12 writes the alarm number first, then minute before hour.
		SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),
				getProfile12(turnOn, Alarm_hour, Alarm_minute, Alarm_no));
	}

	public void UpdateHeightGenderAge(boolean isMale, int Height, int age) {
		// Height is multiplied by 100 in getProfile13 and must stay within 16 bits after that.
		SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),
				getProfile13(isMale, Height, age));
	}

	public void UpdateAutoSleep(boolean isAutoSleep, int Start_hour,
			int Start_minute, int End_hour, int End_minute) {
		SendInfoWristBand(mBluetoothLeService.getSupportGattServices(),
				getProfile14(isAutoSleep, Start_hour, Start_minute, End_hour,
						End_minute));
	}

	public void DeleteTempDatabase() {
		// Does nothing before a band address is known. The stored summary is kept, so the next
		// read still counts new minutes from its saved pointer instead of starting over.
		if (TargetDevice != null) {
			db.DailyDeleteAllData(TargetDevice);
			db.SessionDeleteAllData(TargetDevice);
			db.MinuteDeleteAllData(TargetDevice);
		}
	}

	public boolean StartFirmwareUpdate(File FwFile) {
		try {
			// The timer is cancelled and the 0x0D request sent before the busy check below, so
			// both happen even when the method then returns false. The 500 ms sleep blocks the
			// calling thread.
			ReadPerMinute.cancel();
			SendRequestWristBand(mBluetoothLeService.getSupportGattServices(),
					getRequest10(8, 0, 10));
			
			Thread.sleep(500);
		} catch (Exception e) {
		}
		if (DataRetirving || FirmwareUpdating) {
			return false;
		} else {
			FirmwareFile = FwFile;
			// commit writes synchronously, so the path is stored before the band drops the link;
			// the connect handler reloads it when resuming at stage 1.
			Prefs.edit()
					.putString("Firmware_File_Location",
							FwFile.getAbsolutePath()).commit();
			// Status -1 with ImageA false sends the reply to request 0x24 to BackUpInfo, which
			// saves the band's backup and then starts image A.
			Connection_Status = -1;
			SendRequestWristBand(mBluetoothLeService.getSupportGattServices(),
					getRequest14());
			ImageA = false;
			FirmwareUpdating = true;
			return true;
		}
	}

	public ArrayList<Data_Fourbyte> GetMinuteDataInTempDB() {
		// Returns whatever the store holds; this call passes no device address.
		return db.MinuteReadAllData();
	}

	public ArrayList<Data_Daily> GetDailyDataInTempDB() {
		return db.DailyReadAllData();
	}

	public ArrayList<Data_Session> GetWorkoutDataInTempDB() {
		return db.SessionReadAllData();
	}

	/*
	 * Broadcast Service Effect related function Request for what function
	 * should be called Connected - Start Disconnected - Disconnect Data Ready -
	 * Get Minute, Daily And session Data Update Data - Get Stride, distance and
	 * calories (Info from Steps)
	 */
	private void Send_Status_Connected(String ID) {
		// Each status helper builds one intent with the action and extras shown and sends it with
		// sendBroadcast; none of them change state.
		Intent BroadData = new Intent(WRISTBAND_STATUS_CONNTECTED);
		BroadData.putExtra("Device_ID", ID);
		sendBroadcast(BroadData);
	}

	private void Send_Status_Disconnected(String ID) {
		Intent BroadData = new Intent(WRISTBAND_STATUS_DISCONNTECTED);
		BroadData.putExtra("Device_ID", ID);
		sendBroadcast(BroadData);
	}

	private void Send_Status_Info_retrieve() {
		// The three strings come from the firmware, model and battery read chain, so they are only
		// all current after the battery read has arrived.
		Intent BroadData = new Intent(WRISTBAND_STATUS_INFO_RETRIEVE);
		BroadData.putExtra("Device_Battery", SendBack_Battery);
		BroadData.putExtra("Device_Model", SendBack_Model);
		BroadData.putExtra("Device_Version", SendBack_Version);
		sendBroadcast(BroadData);
	}

	private void Send_Status_Data_Reading() {
		Intent BroadData = new Intent(WRISTBAND_STATUS_READING_DATA);
		sendBroadcast(BroadData);
	}

	private void Send_Status_Data_Ready() {
		Intent BroadData = new Intent(WRISTBAND_STATUS_NEW_DATA_READY);
		sendBroadcast(BroadData);
	}

	private void Send_Status_Update_Data(int step, double distance,
			int calories, int active, int move) {
		// The caller passes active time before move time, matching the parameter order here.
		Intent BroadData = new Intent(WRISTBAND_STATUS_UPDATE);
		BroadData.putExtra("Current_Step", step);
		BroadData.putExtra("Current_Distance", distance);
		BroadData.putExtra("Current_Calories", calories);
		BroadData.putExtra("Current_Active", active);
		BroadData.putExtra("Current_Move", move);
		sendBroadcast(BroadData);
	}

	private void Send_Status_Upgrade_Progress(int Percentage) {
		Intent BroadData = new Intent(WRISTBAND_STATUS_UPGRADE_PROGRESS);
		BroadData.putExtra("Update_Percentage", Percentage);
		sendBroadcast(BroadData);
	}

	/*
	 * Service connection and update information BLE related
	 */
	private static BluetoothLEService_WristBand mBluetoothLeService = null;

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The reference is static, so it is shared by every instance of this class and stays
			// null until the first bind completes; every send helper dereferences it.
			mBluetoothLeService = ((BluetoothLEService_WristBand.LocalBinder) service)
					.getService();
			// Connect to the device only when Bluetooth could be initialized
			if (mBluetoothLeService.initialize()) {
				// If initialize fails, no connect is attempted and no further broadcast arrives
				// for this bind.
				mBluetoothLeService.connect(ConnectID);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// The system calls this only when the bound service dies unexpectedly, not after
			// unbindService.
			mBluetoothLeService.close();
			mBluetoothLeService = null;
		}

	};

	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics;
	// Get Receiving and Sending UUID wristband
	private void GetCurrentWristBand(List<BluetoothGattService> gattServices) {
		// A null service list is treated as a broken link and the band is disconnected. The loop
		// keeps the last STATUS_CURRENT characteristic found in the advert service and turns on
		// notifications, whose values arrive as CURRENT_DATA and feed CurrentData.
		if (gattServices == null){
			mBluetoothLeService.disconnect();
			return;
		}
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		BluetoothGattCharacteristic receivedcharacteristic = null;
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WRISTBAND_ADVERT_SERVICE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_CURRENT)) {
						receivedcharacteristic = gattCharacteristic;
					}
				}
			}
		}
		if (receivedcharacteristic != null) {
			// Receiving Information - Enable notification
			final int charaProp = receivedcharacteristic.getProperties();
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				mBluetoothLeService.setCharacteristicNotification(
						receivedcharacteristic, true);
			}
		}
	}

	private void SendServiceWristBand(List<BluetoothGattService> gattServices,
			byte[] data) {
		// Used for the first request after service discovery: it writes to the request
		// characteristic and only then enables notifications on the receive characteristic.
		// Nothing is sent unless both characteristics exist.
		if (gattServices == null){
			mBluetoothLeService.disconnect();
			return;
		}
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		BluetoothGattCharacteristic writecharacteristic = null, receivedcharacteristic = null;
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WRISTBAND_ADVERT_SERVICE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_REQUEST))
						writecharacteristic = gattCharacteristic;
					else if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE)) {
						receivedcharacteristic = gattCharacteristic;
					}
				}
			}
		}
		if (writecharacteristic != null && receivedcharacteristic != null) {
			// Reply fragments are collected from an empty list, so index 0 is always the first
			// fragment of the reply to this request.
			ReceivedData = new ArrayList<String>();
			// Requesting Information
			mBluetoothLeService.writeCharacteristic(writecharacteristic, data);
			// Receiving Information
			final int charaProp = receivedcharacteristic.getProperties();
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				mBluetoothLeService.setCharacteristicNotification(
						receivedcharacteristic, true);
			}
		}
	}

	private void SendRequestWristBand(List<BluetoothGattService> gattServices,
			byte[] data) {
		// Same lookup and write as SendServiceWristBand but does not enable notifications, so it
		// relies on an earlier call to SendServiceWristBand on this link.
		if (gattServices == null){
			mBluetoothLeService.disconnect();
			return;
		}
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		BluetoothGattCharacteristic writecharacteristic = null, receivedcharacteristic = null;
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WRISTBAND_ADVERT_SERVICE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_REQUEST))
						writecharacteristic = gattCharacteristic;
					else if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE)) {
						receivedcharacteristic = gattCharacteristic;
					}
				}
			}
		}
		if (writecharacteristic != null && receivedcharacteristic != null) {
			// Clearing here is what lets every reply handler read the header from
			// ReceivedData.get(0).
			ReceivedData = new ArrayList<String>();
			// Requesting Information
			mBluetoothLeService.writeCharacteristic(writecharacteristic, data);
			
		}
	}

	private void SendInfoWristBand(List<BluetoothGattService> gattServices,
			byte[] data) {
		// Writes to the user-info characteristic and, unlike the request helpers, leaves
		// ReceivedData alone, so a profile write in the middle of a reply does not drop fragments.
		// The receive characteristic must still exist for the write to happen.
		if (gattServices == null){
			mBluetoothLeService.disconnect();
			return;
		}
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		BluetoothGattCharacteristic writecharacteristic = null, receivedcharacteristic = null;
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WRISTBAND_ADVERT_SERVICE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WRISTBAND_USER_INFO)) {
						writecharacteristic = gattCharacteristic;
					} else if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE)) {
						receivedcharacteristic = gattCharacteristic;
					}
				}
			}
		}
		if (writecharacteristic != null && receivedcharacteristic != null) {
			// Requesting Information
			mBluetoothLeService.writeCharacteristic(writecharacteristic, data);
		}
	}

	private void GetModelWristBand(List<BluetoothGattService> gattServices) {
		// Reads the model characteristic of the device service; its value arrives as
		// ACTION_MODEL_AVAILABLE, whose handler then starts the battery read.
		if (gattServices == null){
			mBluetoothLeService.disconnect();
			return;
		}
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		BluetoothGattCharacteristic receivedcharacteristic = null;
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WRISTBAND_ADVERT_DEVICE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WRISTBAND_MODEL_CHECK)) {
						receivedcharacteristic = gattCharacteristic;
					}
				}
			}
		}
		if (receivedcharacteristic != null) {
			mBluetoothLeService.readCharacteristic(receivedcharacteristic);
		}
	}

	private void GetFirmwareWristBand(List<BluetoothGattService> gattServices) {
		// First step of the info chain: firmware, then model, then battery, then one INFO_RETRIEVE
		// broadcast.
		if (gattServices == null){
			mBluetoothLeService.disconnect();
			return;
		}
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		BluetoothGattCharacteristic receivedcharacteristic = null;
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WRISTBAND_ADVERT_DEVICE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WRISTBAND_FIRMWARE_CHECK)) {
						receivedcharacteristic = gattCharacteristic;
					}
				}
			}
		}
		if (receivedcharacteristic != null) {
			mBluetoothLeService.readCharacteristic(receivedcharacteristic);
		}
	}

	private void GetBatteryWristBand(List<BluetoothGattService> gattServices) {
		// Last step of the info chain; its result triggers the INFO_RETRIEVE broadcast unless an
		// update is running.
		if (gattServices == null){
			mBluetoothLeService.disconnect();
			return;
		}
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		BluetoothGattCharacteristic receivedcharacteristic = null;
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WRISTBAND_ADVERT_BATTERY)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WRISTBAND_BATTERY_CHECK)) {
						receivedcharacteristic = gattCharacteristic;
					}
				}
			}
		}
		if (receivedcharacteristic != null) {
			mBluetoothLeService.readCharacteristic(receivedcharacteristic);

		}
	}

	private void SetFWNotificationWristBand(
			List<BluetoothGattService> gattServices) {
		// Enables notifications on both firmware characteristics, whose values arrive as
		// EXTRA_DATA.Identify and EXTRA_DATA.Block. Unlike the other helpers it returns quietly on
		// a null list, and both characteristics must be present because they are dereferenced
		// without checks.
		if (gattServices == null)
			return;
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		BluetoothGattCharacteristic writecharacteristic = null, receivedcharacteristic = null;
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WRISTBAND_FIRMWARE_SERVICE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_IDENTIFY)) {
						writecharacteristic = gattCharacteristic;
					} else if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_BLOCK)) {
						receivedcharacteristic = gattCharacteristic;
					}
				}
			}
		}
		final int charaProp_1 = writecharacteristic.getProperties();
		if ((charaProp_1 & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			mBluetoothLeService.setCharacteristicNotification(
					writecharacteristic, true);
		}
		final int charaProp_2 = receivedcharacteristic.getProperties();
		if ((charaProp_2 & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			mBluetoothLeService.setCharacteristicNotification(
					receivedcharacteristic, true);
		}
	}

	private void SendIdentifyWristBand(List<BluetoothGattService> gattServices,
			byte[] data) {
		if (gattServices == null)
			return;
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		BluetoothGattCharacteristic writecharacteristic = null;
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WRISTBAND_FIRMWARE_SERVICE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_IDENTIFY)) {
						writecharacteristic = gattCharacteristic;
					}
				}
			}
		}
		if (writecharacteristic != null) {
			ReceivedData = new ArrayList<String>();
			mBluetoothLeService.writeCharacteristic(writecharacteristic, data);
		}
	}

	private void SendBlockWristBand(List<BluetoothGattService> gattServices,
			byte[] data) {
		if (gattServices == null)
			return;
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		BluetoothGattCharacteristic writecharacteristic = null;
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WRISTBAND_FIRMWARE_SERVICE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_BLOCK)) {
						writecharacteristic = gattCharacteristic;
					}
				}
			}
		}
		if (writecharacteristic != null) {
			mBluetoothLeService.writeCharacteristic(writecharacteristic, data);
		}
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		// These strings must match the actions BluetoothLEService_WristBand broadcasts.
		// ACTION_DATA_AVAILABLE is registered but its branch in the receiver is empty.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.example.bluetooth.le.WristBand.ACTION_DATA_AVAILABLE");
		intentFilter
				.addAction("com.example.bluetooth.le.WristBand.ACTION_GATT_CONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.WristBand.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.WristBand.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.WristBand.EXTRA_DATA");
		intentFilter.addAction("com.example.bluetooth.le.WristBand.CURRENT_DATA");
		intentFilter
				.addAction("com.example.bluetooth.le.WristBand.ACTION_BATTERY_AVAILABLE");
		intentFilter
				.addAction("com.example.bluetooth.le.WristBand.ACTION_MODEL_AVAILABLE");
		intentFilter
				.addAction("com.example.bluetooth.le.WristBand.ACTION_FIRMWARE_AVAILABLE");
		intentFilter
				.addAction("com.example.bluetooth.le.WristBand.EXTRA_DATA.Block");
		intentFilter
				.addAction("com.example.bluetooth.le.WristBand.EXTRA_DATA.Identify");
		return intentFilter;
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.WristBand.ACTION_GATT_CONNECTED"
					.equals(action)) {
				// Stage 1 in Prefs means image A was finished on an earlier link. The file is
				// reopened from the stored path because the field may not survive a restart, and
				// ImageB true makes service discovery send the firmware file.
				if (Prefs.getInt("Firmware_Update_Status", 0) == 1) {
					FirmwareFile = new File(Prefs.getString(
							"Firmware_File_Location", ""));
					Log.d("DebugMessage", "Resume Firmware Part One");
					ImageA = false;
					ImageB = true;
					FirmwareUpdating = true;
				} else if (Prefs.getInt("Firmware_Update_Status", 0) == 2) {
					Log.d("DebugMessage", "Resume Firmware Part Two");
					ImageA = true;
					ImageB = true;
					Connection_Status = 0;
					FirmwareUpdating = true;
				}
			} else if ("com.example.bluetooth.le.WristBand.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				// Disconnection - unbind, stop the minute reading and
				// reconnect while a firmware update is pending
				
				if(TargetDevice != null && FirmwareUpdating == false)
					Send_Status_Disconnected(TargetDevice);
				// Clearing DeviceLocate lets a later scan bind again. The unbind happens on every
				// disconnect, including ones during an update.
				DeviceLocate = false;
				unbindService(mServiceConnection);
				try{
					ReadPerMinute.cancel();
				}
				catch(Exception e){}
				// DataSend counts blocks: image A reports block+1, image B block+6017. Reaching
				// 6000 on image A, or passing 15000 on image B, moves to the next stage and stores
				// it, so a band that disconnects to apply an image resumes at the right step.
				if (ImageA && !ImageB && DataSend >= 6000) {
					ImageA = false;
					ImageB = true;
					Prefs.edit().putInt("Firmware_Update_Status", 1).commit();
				}
				else if(!ImageA && ImageB && DataSend > 15000){
					ImageA = true;
					ImageB = true;
					Prefs.edit().putInt("Firmware_Update_Status", 2).commit();
				}
				else if(ImageA && ImageB){
					// Both images done: the next link starts again with pairing.
					Connection_Status = 0;
				}
				// Only while image B is pending or both images are done, a timer scans for the
				// band 5 s after the drop and then every 15 s, each scan lasting 10 s.
				// AutoConnected stops further scans, but the timer itself runs until the next
				// disconnect replaces it.
				if((!ImageA && ImageB) || (ImageA && ImageB)){
					AutoConnected = false;
					AutoConnect.cancel();
					AutoConnect = new Timer();
					AutoConnect.scheduleAtFixedRate(new TimerTask(){

						@Override
						public void run() {
							if(!AutoConnected)
								DeviceScan();
						}
						
					}, 5000, 15000);
				}
			} else if ("com.example.bluetooth.le.WristBand.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				
				// In the image B stage the firmware file is sent at once; in every other case
				// request 0x21 starts the normal reply flow and enables notifications.
				if (!ImageA && ImageB) {
					SendIdentify(1);
				} else {
					SendServiceWristBand(
							mBluetoothLeService.getSupportGattServices(),
							getRequest12());
				}
				
			} else if ("com.example.bluetooth.le.WristBand.ACTION_BATTERY_AVAILABLE"
					.equals(action)) {
				final String data = intent
						.getStringExtra("DATA_RECEIVED");
				SendBack_Battery = data;
				// The battery value is always stored; the broadcast is held back during an update.
				if (!FirmwareUpdating)
					Send_Status_Info_retrieve();
			} else if ("com.example.bluetooth.le.WristBand.ACTION_MODEL_AVAILABLE"
					.equals(action)) {
				final String data = intent
						.getStringExtra("DATA_RECEIVED");
				SendBack_Model = data;
				GetBatteryWristBand(mBluetoothLeService
						.getSupportGattServices());
			} else if ("com.example.bluetooth.le.WristBand.ACTION_FIRMWARE_AVAILABLE"
					.equals(action)) {
				final String data = intent
						.getStringExtra("DATA_RECEIVED");
				SendBack_Version = data;
				GetModelWristBand(mBluetoothLeService.getSupportGattServices());
			} else if ("com.example.bluetooth.le.WristBand.ACTION_DATA_AVAILABLE"
					.equals(action)) {

			} else if ("com.example.bluetooth.le.WristBand.EXTRA_DATA".equals(action)) {
				final String data = intent
						.getStringExtra("DATA_RECEIVED");
				// Connection_Status picks the handler: 0 pairing, 1 summary, 2 one saved reset
				// summary, 3 the summary after resets, 4 minute, 5 daily, 6 session, and -1 the
				// firmware backup steps. Any exception in pairing, such as a malformed hex pair or
				// a string too short for the indexes read, disconnects the band.
				if (Connection_Status == 0) {
					try {
						PairingDevice(data);
											
					} catch (Exception e) {
						mBluetoothLeService.disconnect();
					}

				} else if (Connection_Status == 1) {
					SummaryData(data);
				} else if (Connection_Status == 2) {
					ResetSummary(data);
				} else if (Connection_Status == 3) {
					ResetGetSummary(data);
				} else if (Connection_Status == 4) {
					MinuteData(data);
				} else if (Connection_Status == 5) {
					DailyData(data);
				} else if (Connection_Status == 6) {
					SessionData(data);
				} else if (Connection_Status == -1) {
					// After both images, the first reply only triggers the backup write, which
					// sets SendBackup; replies on later links go to CheckBackUp to compare what
					// the band holds.
					if (ImageA && ImageB) {
						if (!SendBackup)
							SendBackUpInfo();
						else
							CheckBackUp(data);
					} else {
						// Before the images, the reply to request 0x24 is the band's backup, which
						// is saved first.
						BackUpInfo(data);
					}
				}
			} else if ("com.example.bluetooth.le.WristBand.CURRENT_DATA".equals(action)) {
				final String data = intent
						.getStringExtra("DATA_RECEIVED");
				// Live counts are ignored during an update.
				if (!FirmwareUpdating)
					CurrentData(data);
			} else if ("com.example.bluetooth.le.WristBand.EXTRA_DATA.Identify"
					.equals(action)) {
				final String data = intent
						.getStringExtra("DATA_IDENTIFY");
				Log.d("DebugMessage", "Identify Data   " + data);
				// Each accepted header moves to its phase and sends block 0 at once; "00 00"
				// parses to block number 0.
				if (data.startsWith("06 00 00 5E 41 41 41 41")) {
					ImageA = true;
					ImageB = false;
					ImageA_Block("00 00");
				} else if (data.startsWith("07 00 00 9A 42 42 42 42")) {
					ImageA = false;
					ImageB = true;
					ImageB_Block("00 00");
				}
			} else if ("com.example.bluetooth.le.WristBand.EXTRA_DATA.Block"
					.equals(action)) {
				final String data = intent
						.getStringExtra("DATA_BLOCK");
				// The band names the block it wants next; the phase flags pick which image it is
				// taken from.
				if (ImageA && !ImageB) {
					ImageA_Block(data);
				} else if (!ImageA && ImageB) {
					ImageB_Block(data);
				}
			}
		}
	};

	/*
	 * Basic information variables
	 */
	private SharedPreferences Prefs;
	/**
	 * Fragments of the current reply as hex text, three characters per byte as in "0A 1B 2C". A
	 * reply is complete when a fragment starting with "FF FF" arrives.
	 */
	private ArrayList<String> ReceivedData;
	private String SendBack_Battery;
	private String SendBack_Model;
	private String SendBack_Version;

	/*
	 * Update information function
	 */
	private int PairingStatus;
	/**
	 * One trimmed byte array per minute packet reply; all of them are decoded together once
	 * MinutePacket reports every packet sent.
	 */
	private ArrayList<byte[]> MinuteRawData;
	/**
	 * Decoded records of the current read, saved together by SaveAllReceivedData.
	 */
	private ArrayList<Data_Fourbyte> MinuteSaveData;
	private ArrayList<Data_Daily> DailySaveData;
	private ArrayList<Data_Session> SessionSaveData;
	private Data_Summary SummarySaveData;
	/**
	 * Request builders for the current read; SaveAllReceivedData compares the decoded minute count
	 * against MinutePacket.getStart, and the daily and session builders are only used when their
	 * getStart is above zero.
	 */
	private MinuteDataSeperator MinutePacket;
	private DailyDataSeperator DailyPacket;
	private SessionDataSeperator SessionPacket;
	private SummaryDataSeperator SummaryPacket;
	/**
	 * One-shot timer for the next summary request; replaced after each save because a cancelled
	 * Timer cannot be scheduled again.
	 */
	private Timer ReadPerMinute;
	/**
	 * Null means the first complete pairing reply has not arrived on this link; PairingDevice then
	 * fills it with the text decoded from that reply.
	 */
	private String Checkversion;

	private void SaveAllReceivedData() {
		// If fewer or more minute records were decoded than requested, nothing is stored and the
		// link is dropped, so the next connection reads again from the old summary.
		if (MinuteSaveData.size() != MinutePacket.getStart()) {
			Log.d("DebugMessage", "Data Size Not Match, Disconnect and re try");
			mBluetoothLeService.disconnect();
		} else {
			if (MinuteSaveData.size() > 0)
				db.MinuteCreateData(TargetDevice, MinuteSaveData);
			// Each day present in the new data is deleted before insert, so a day read again
			// replaces its earlier record instead of duplicating it.
			if (DailySaveData.size() > 0) {
				for (Data_Daily One : DailySaveData)
					db.DailyDeleteDayData(TargetDevice, One.getDate());
				db.DailyCreateData(TargetDevice, DailySaveData);
			}
			if (SessionSaveData.size() > 0) {
				// Sessions are replaced by date and start time in the same way; request 0x26 is
				// sent only when sessions were stored.
				for (Data_Session One : SessionSaveData)
					db.SessionDeleteSameDayData(TargetDevice, One.getDate(),
							One.getStart_Minute(), One.getStart_Second());
				db.SessionCreateData(TargetDevice, SessionSaveData);
				SendRequestWristBand(mBluetoothLeService
						.getSupportGattServices(), getRequest16());
			}
			// The stored summary becomes the baseline for counting new minutes on the next read.
			db.SummaryDeleteData(TargetDevice);
			db.SummaryCreateData(SummarySaveData);
			Send_Status_Data_Ready();
			DataRetirving = false;
			// Starts the firmware, model and battery chain after every completed read.
			GetFirmwareWristBand(mBluetoothLeService.getSupportGattServices());

			// Next read starts 10 seconds after the coming full minute
			Calendar Current = Calendar.getInstance();
			// Aims at second 10 of the next minute: at 12:34:25.300 the remainder is 25300 ms, 25
			// s, so the wait is 70 - 25 = 45 s and the read runs at 12:35:10.
			long calTime = Current.getTimeInMillis() % 60000;
			calTime = calTime / 1000;
			calTime = 70 - calTime;
			MinuteSaveData = new ArrayList<Data_Fourbyte>();
			DailySaveData = new ArrayList<Data_Daily>();
			SessionSaveData = new ArrayList<Data_Session>();
			MinuteRawData = new ArrayList<byte[]>();
			ReadPerMinute = new Timer();
			ReadPerMinute.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer thread; skipped entirely while an update is running, and
					// no new timer is scheduled in that case.
					if (!FirmwareUpdating) {
						Connection_Status = 1;
						SendRequestWristBand(mBluetoothLeService
								.getSupportGattServices(), getRequest1());
					}
				}

			}, calTime * 1000);
		}
	}

	private void CurrentData(String data) {
		// The hex pairs are read every three characters into an 11-byte buffer; "0A 1B" gives 10
		// then 27.
		int counter = 0;
		String Convertor;
		byte[] Rawdata = new byte[11];
		
		for (int i = 0; i < data.length() - 1; i += 3) {
			Convertor = "" + data.charAt(i) + data.charAt(i + 1);
			int intValue = Integer.parseInt(Convertor, 16);
			Rawdata[counter++] = (byte) intValue;
		}
		// Each count comes from BitOperation.CheckBit with the upper and lower bound shown,
		// converted by BitToInteger; step, distance and calories use adjoining bounds 16/0, 33/17
		// and 50/34, while move and active time use 71/56 and 87/72.
		int Step = BitOperation.BitToInteger(BitOperation.CheckBit(Rawdata, 16,
				0));
		int Distance = BitOperation.BitToInteger(BitOperation.CheckBit(Rawdata,
				33, 17));
		int Calories = BitOperation.BitToInteger(BitOperation.CheckBit(Rawdata,
				50, 34));
		int MoveTime = BitOperation.BitToInteger(BitOperation.CheckBit(Rawdata,
				71, 56));
		int ActivteTime = BitOperation.BitToInteger(BitOperation.CheckBit(
				Rawdata, 87, 72));
		Send_Status_Update_Data(Step, Distance, Calories, ActivteTime, MoveTime);
	}

	private void PairingDevice(String data) throws Exception{
		// Only the first fragment of each reply is parsed; later ones just wait for the "FF FF"
		// terminator.
		ReceivedData.add(data);
		if (data.startsWith("FF FF")) {
			if (Checkversion == null) {
				Checkversion = "";
				int ReceivedNumber = 0;
				int counter = 0;
				// The payload length is bytes 2 and 3 of the first fragment, high byte first in
				// the parsed string: "05 00" at those positions gives "00"+"05", so 5 payload
				// bytes are read from byte 4 on.
				ReceivedNumber = Integer
						.parseInt(
								("" + ReceivedData.get(0).charAt(9) + ReceivedData
										.get(0).charAt(10))
										+ ("" + ReceivedData.get(0).charAt(6) + ReceivedData
												.get(0).charAt(7)), 16);
				for (int i = 0; i < ReceivedNumber; i++) {
					counter = 3 * i;
					int intValue = Integer
							.parseInt(
									("" + ReceivedData.get(0)
											.charAt(counter + 12) + ReceivedData
											.get(0).charAt(counter + 13)), 16);
					Checkversion += (char) intValue;
				}
				Handler Delay = new Handler();
				// After the version text is decoded, request 0x22 starts the certification loop
				// that the else branch below handles.
				Delay.postDelayed(new Runnable() {

					@Override
					public void run() {
						SendRequestWristBand(
								mBluetoothLeService.getSupportGattServices(),
								getRequest0());
						
						PairingStatus = 5;
					}

				}, 150);
			} else {
				// A reply made only of the terminator ends the link.
				if (ReceivedData.get(0).startsWith("FF FF")) {
					mBluetoothLeService.disconnect();
				} else {
					int ReceivedNumber = 0;
	
					ReceivedNumber = Integer
							.parseInt(
									("" + ReceivedData.get(0).charAt(9) + ReceivedData
											.get(0).charAt(10))
											+ ("" + ReceivedData.get(0).charAt(6) + ReceivedData
													.get(0).charAt(7)), 16);
	
	
					// A length byte of 6 while no target is known means the reply carries the
					// band's address in bytes 4 to 9.
					if (Integer
							.parseInt(
									("" + ReceivedData.get(0).charAt(6) + ReceivedData
											.get(0).charAt(7)), 16) == 6
							&& TargetDevice == null) {
						
						// The six bytes are joined in reverse order, last byte first, into
						// "XX:XX:XX:XX:XX:XX".
						String CheckedAddress = "" + ReceivedData.get(0).charAt(27)
								+ ReceivedData.get(0).charAt(28) + ":"
								+ ReceivedData.get(0).charAt(24)
								+ ReceivedData.get(0).charAt(25) + ":"
								+ ReceivedData.get(0).charAt(21)
								+ ReceivedData.get(0).charAt(22) + ":"
								+ ReceivedData.get(0).charAt(18)
								+ ReceivedData.get(0).charAt(19) + ":"
								+ ReceivedData.get(0).charAt(15)
								+ ReceivedData.get(0).charAt(16) + ":"
								+ ReceivedData.get(0).charAt(12)
								+ ReceivedData.get(0).charAt(13);
						// sdata holds the bytes in their original order behind command 0x10, the
						// same layout getProfile16 builds from an address string.
						byte[] sdata = new byte[7];
						sdata[0] = 0x10;
						sdata[6] = (byte) Integer.parseInt(
								CheckedAddress.subSequence(0, 2).toString(), 16);
						sdata[5] = (byte) Integer.parseInt(
								CheckedAddress.subSequence(3, 5).toString(), 16);
						sdata[4] = (byte) Integer.parseInt(
								CheckedAddress.subSequence(6, 8).toString(), 16);
						sdata[3] = (byte) Integer
								.parseInt(CheckedAddress.subSequence(9, 11)
										.toString(), 16);
						sdata[2] = (byte) Integer
								.parseInt(CheckedAddress.subSequence(12, 14)
										.toString(), 16);
						sdata[1] = (byte) Integer
								.parseInt(CheckedAddress.subSequence(15, 17)
										.toString(), 16);
						TargetDevice = CheckedAddress;
						SendInfoWristBand(
								mBluetoothLeService.getSupportGattServices(),
								sdata);
						
						Handler Delay = new Handler();
						Delay.postDelayed(new Runnable() {
							@Override
							public void run() {
								SendRequestWristBand(
										mBluetoothLeService.getSupportGattServices(),
										getRequest10(20, 0, 10));
							}
						}, 1500);
						
					} else {
						// A one-byte payload is a certification status. It is parsed as decimal,
						// so "00", "01" and "02" map to 0, 1 and 2, and a value with a hex letter
						// throws and disconnects.
						if (ReceivedNumber == 1) {
							PairingStatus = Integer.valueOf("" + ReceivedData.get(0).charAt(12)
									+ ReceivedData.get(0).charAt(13));
	
							if (PairingStatus == 0) {
								Log.d("DebugMessage", "Finish Certification");
								SendRequestWristBand(
										mBluetoothLeService
												.getSupportGattServices(),
										getRequest10(20, 0, 10)); // Change
																	// connection
																	// interval
								StandBy = true;
								// During an update no CONNECTED broadcast is sent; request 0x24
								// follows 300 ms later so the backup steps at status -1 can
								// continue.
								if (FirmwareUpdating) {
									
									Connection_Status = -1;
									Handler FW_Delay = new Handler();
									FW_Delay.postDelayed(new Runnable() {
										@Override
										public void run() {
											SendRequestWristBand(
													mBluetoothLeService
															.getSupportGattServices(),
													getRequest14());
										}
									}, 300);
									return;
								}
								// Normal link: announce the band, enable live counts, then start
								// the info chain 150 ms later; the return ends the certification
								// loop.
								Send_Status_Connected(TargetDevice);
								GetCurrentWristBand(mBluetoothLeService
										.getSupportGattServices());
								Handler Delay = new Handler();
								Delay.postDelayed(new Runnable() {
									@Override
									public void run() {
										GetFirmwareWristBand(mBluetoothLeService
												.getSupportGattServices());
									}
								}, 150);
								return;
							} else if (PairingStatus == 1) {
								// Request 0x25 is queued first; execution then falls through to
								// queue the shared 0x22 request below with the same delay.
								Handler Delay = new Handler();
								Delay.postDelayed(new Runnable() {
									@Override
									public void run() {
										SendRequestWristBand(
												mBluetoothLeService
														.getSupportGattServices(),
												getRequest15());
									}
								}, 150);
							} else if (PairingStatus == 2) {
								mBluetoothLeService.disconnect();
								return;
							} else {
								// Any other status writes the known address back to the band
								// before asking again; with no address the link is dropped.
								if(TargetDevice == null) {
									mBluetoothLeService.disconnect();
									return;
								}
								SendInfoWristBand(
										mBluetoothLeService.getSupportGattServices(),
										getProfile16(TargetDevice));
								try{
									// Blocks the main thread for 150 ms between the address write
									// and the next request.
									Thread.sleep(150);
								}
								catch(Exception e){}
							}
						}
						// Every path that has not returned repeats request 0x22 until the band
						// answers with status 0 or 2.
						Handler Delay = new Handler();
						Delay.postDelayed(new Runnable() {
		
							@Override
							public void run() {
								SendRequestWristBand(
										mBluetoothLeService.getSupportGattServices(),
										getRequest0());
							}
						}, 150);
					}
				}
			}
		}
	}

	private void MinuteData(String data) {
		ReceivedData.add(data);
		if (data.startsWith("FF FF")) {
			String Convertor;
			// A minute reply must start with "01", or be only the terminator; anything else drops
			// the link.
			if (ReceivedData.get(0).startsWith("01")
					|| ReceivedData.get(0).startsWith("FF")) {
				byte[] Rawdata = new byte[320];
				int counter = 0;
				// The first fragment is read from character 12, skipping its 4 header bytes, into
				// a 320-byte buffer.
				for (int i = 0; i + 12 < ReceivedData.get(0).length(); i += 3) {
					Convertor = ReceivedData.get(0).charAt(i + 12) + ""
							+ ReceivedData.get(0).charAt(i + 13);
					int intValue = Integer.parseInt(Convertor, 16);
					Rawdata[counter++] = (byte) intValue;
				}

				// Later fragments, including the "FF FF" terminator, are read from character 6,
				// skipping their first two bytes, and the loop bound stops two characters before
				// the end of each.
				for (int j = 1; j < ReceivedData.size(); j++) {
					for (int i = 0; i + 6 < ReceivedData.get(j).length() - 2; i += 3) {
						int intValue = Integer.parseInt(ReceivedData.get(j)
								.charAt(i + 6)
								+ "" + ReceivedData.get(j).charAt(i + 7), 16);
						Rawdata[counter++] = (byte) intValue;
					}
				}
				byte[] Fixsize = new byte[counter];
				for (int i = 0; i < counter; i++) {
					Fixsize[i] = Rawdata[i];
				}
				MinuteRawData.add(Fixsize);

				if (MinutePacket.AllSent() == true) {
					// All minute packets received, decode them
					Decode_Fourbyte DecodeFunc = new Decode_Fourbyte(
							MinuteRawData);
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yy-MM-dd HH:mm:ss");
						Calendar CurrentT = Calendar.getInstance();
						// Decoding needs the summary's latest date and time as the anchor; a parse
						// or decode failure drops the link without saving.
						CurrentT.setTime(sdf.parse(SummarySaveData
								.getLatestDate()
								+ " "
								+ SummarySaveData.getLatestTime()));
						if (WatchReset == true)
							MinuteSaveData = DecodeFunc.decodeReset(
									SummaryPacket.getDataTime(), CurrentT);
						else
							MinuteSaveData = DecodeFunc.decode(CurrentT);
					} catch (Exception e) {
						// Error, disconnect
						mBluetoothLeService.disconnect();
						return;
					}
					// After the minutes, the order is daily, then session, then save, skipping any
					// type with nothing to read. The new status is set only after the request has
					// been written.
					if (DailyPacket.getStart() > 0) {
						Handler Delay = new Handler();
						Delay.postDelayed(new Runnable() {

							@Override
							public void run() {

								SendRequestWristBand(mBluetoothLeService
										.getSupportGattServices(), DailyPacket
										.GetPacket());
								Connection_Status = 5;
							}

						}, 150);
					} else if (SessionPacket.getStart() > 0) {
						Handler Delay = new Handler();
						Delay.postDelayed(new Runnable() {

							@Override
							public void run() {

								SendRequestWristBand(mBluetoothLeService
										.getSupportGattServices(), SessionPacket
										.GetPacket());
								Connection_Status = 6;
							}

						}, 150);
					} else {
						SaveAllReceivedData();
					}
				} else {
					// More minute packets remain: ask for the next one 150 ms later.
					Handler Delay = new Handler();
					Delay.postDelayed(new Runnable() {

						@Override
						public void run() {

							SendRequestWristBand(mBluetoothLeService
									.getSupportGattServices(), MinutePacket
									.GetPacket());
						}

					}, 150);

				}
			} else {
				mBluetoothLeService.disconnect();
			}
		}
	}

	private void DailyData(String data) {
		ReceivedData.add(data);
		String Convertor;
		if (data.startsWith("FF FF")) {
			// Daily replies are gathered the same way as minute replies, into a 1400-byte buffer,
			// and decoded in one piece.
			byte[] Rawdata = new byte[1400];
			int counter = 0;
			for (int i = 0; i + 12 < ReceivedData.get(0).length(); i += 3) {
				Convertor = "" + ReceivedData.get(0).charAt(i + 12)
						+ ReceivedData.get(0).charAt(i + 13);
				int intValue = Integer.parseInt(Convertor, 16);
				Rawdata[counter++] = (byte) intValue;
			}
			for (int j = 1; j < ReceivedData.size(); j++) {
				for (int i = 0; i + 6 < ReceivedData.get(j).length() - 2; i += 3) {
					int intValue = Integer.parseInt(""
							+ ReceivedData.get(j).charAt(i + 6)
							+ ReceivedData.get(j).charAt(i + 7), 16);
					Rawdata[counter++] = (byte) intValue;
				}
			}
			byte[] Fixsize = new byte[counter];
			for (int i = 0; i < counter; i++)
				Fixsize[i] = Rawdata[i];
			DailySaveData = new ArrayList<Data_Daily>();
			try{
				Decode_Daily DecodeFunc = new Decode_Daily(Fixsize);
				DailySaveData = DecodeFunc.decode();
			}
			catch (Exception e) {
				// Error, disconnect
				mBluetoothLeService.disconnect();
				return;
			}
			
			// Sessions follow if the summary reported any; otherwise the read ends here.
			if (SessionPacket.getStart() > 0) {
				Handler Delay = new Handler();
				Delay.postDelayed(new Runnable() {

					@Override
					public void run() {

						SendRequestWristBand(mBluetoothLeService
								.getSupportGattServices(), SessionPacket
								.GetPacket());
						Connection_Status = 6;
					}

				}, 150);
			} else {
				SaveAllReceivedData();
			}
		}
	}

	private void SessionData(String data) {
		Log.d("DebugMessage", "Minute data read" + data);
		ReceivedData.add(data);
		String Convertor;
		if (data.startsWith("FF FF")) {
			// Same gathering as the daily reply with a 4000-byte buffer; sessions are always the
			// last data read before saving.
			byte[] Rawdata = new byte[4000];
			int counter = 0;
			for (int i = 0; i + 12 < ReceivedData.get(0).length(); i += 3) {
				Convertor = "" + ReceivedData.get(0).charAt(i + 12)
						+ ReceivedData.get(0).charAt(i + 13);
				int intValue = Integer.parseInt(Convertor, 16);
				Rawdata[counter++] = (byte) intValue;
			}
			for (int j = 1; j < ReceivedData.size(); j++) {
				for (int i = 0; i + 6 < ReceivedData.get(j).length() - 2; i += 3) {
					int intValue = Integer.parseInt(""
							+ ReceivedData.get(j).charAt(i + 6)
							+ ReceivedData.get(j).charAt(i + 7), 16);
					Rawdata[counter++] = (byte) intValue;
				}
			}
			byte[] Fixsize = new byte[counter];
			for (int i = 0; i < counter; i++)
				Fixsize[i] = Rawdata[i];

			SessionSaveData = new ArrayList<Data_Session>();
			try{
				Decode_Session DecodeFunc = new Decode_Session(Fixsize);
				SessionSaveData = DecodeFunc.decode();
			}
			catch (Exception e) {
				// Error, disconnect
				mBluetoothLeService.disconnect();
				return;
			}
			
			SaveAllReceivedData();
		}
	}

	private void SummaryData(String data) {
		ReceivedData.add(data);
		String Convertor;
		if (data.startsWith("FF FF")) {
			// The 32-byte summary comes from the first fragment after its 4-byte header plus the
			// second fragment after its 2-byte header, cut at 32 bytes. Only fragments 0 and 1 are
			// read.
			byte[] Rawdata = new byte[32];
			int Rawcounter = 0;
			for (int i = 0; i + 12 < ReceivedData.get(0).length() - 1; i += 3) {
				Convertor = "" + ReceivedData.get(0).charAt(i + 12)
						+ ReceivedData.get(0).charAt(i + 13);
				int intValue = Integer.parseInt(Convertor, 16);
				Rawdata[Rawcounter++] = (byte) intValue;
			}
			for (int i = 0; i + 6 < ReceivedData.get(1).length() - 1; i += 3) {
				Convertor = "" + ReceivedData.get(1).charAt(i + 6)
						+ ReceivedData.get(1).charAt(i + 7);
				int intValue = Integer.parseInt(Convertor, 16);
				Rawdata[Rawcounter++] = (byte) intValue;

				if (Rawcounter == 32)
					break;
			}
			// all data received
			Decode_Summary DecodeFunc = new Decode_Summary(Rawdata);
			Data_Summary NewSummary = DecodeFunc.decode();
			SimpleDateFormat sdfDate = new SimpleDateFormat("yy-MM-dd");
			SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
			Calendar CurrentTime = Calendar.getInstance();
			CurrentTime.set(Calendar.SECOND, 0);
			// The decoded latest date and time are replaced by the phone's time with seconds
			// zeroed, so the later startsWith("13") checks test the phone's date.
			NewSummary.setLatesDate(sdfDate.format(CurrentTime.getTime()));
			NewSummary.setLatestTime(sdfTime.format(CurrentTime.getTime()));

			if (!DecodeFunc.isValidate()) {
				// Invalid summary, disconnect
				mBluetoothLeService.disconnect();
				return;
			} else {
				NewSummary.setDeviceID(TargetDevice);
				Data_Summary OldSummary = db.SummaryReadData(TargetDevice);
				MinuteRawData = new ArrayList<byte[]>();

				if (OldSummary != null) {
					// A stored summary with more total minutes than the band now reports is
					// deleted and treated as absent.
					if (OldSummary.getTotalMinute() > NewSummary
							.getTotalMinute()) {
						db.SummaryDeleteData(TargetDevice);
						OldSummary = null;
					}
				}
				// Compare with the stored summary to decide how much minute
				// data has to be read, and check whether the watch has been
				// reset
				if ((OldSummary != null)
						&& !NewSummary.getLatestDate().startsWith("13")) {
					// The band has been reset since the stored summary: each reset summary is
					// fetched first, starting with the one SummaryPacket selects, and the current
					// time is saved as its first entry.
					if (NewSummary.getResetTimes() > 0) {

						WatchReset = true;
						SummarySaveData = NewSummary;
						SummaryPacket = new SummaryDataSeperator(
								NewSummary.getResetTimes(), 0);
						SummaryPacket.SaveDateTime(NewSummary.getLatestDate(),
								NewSummary.getLatestTime(),
								NewSummary.getPointerMinute());
						Handler Delay = new Handler();
						Delay.postDelayed(new Runnable() {

							@Override
							public void run() {
								Connection_Status = 2;
								SendRequestWristBand(mBluetoothLeService
										.getSupportGattServices(),
										getRequest5(SummaryPacket
												.GetSelectSummary()));// select
																		// summary
							}

						}, 2000);
						return;
					} else {
						WatchReset = false;
						Calendar Old_Date = Calendar.getInstance();
						Calendar New_Date = Calendar.getInstance();
						SimpleDateFormat sdfc = new SimpleDateFormat(
								"yy-MM-dd");
						try {
							Old_Date.setTime(sdfc
									.parse(OldSummary.getLatestDate()));
							New_Date.setTime(sdfc
									.parse(NewSummary.getLatestDate()));
						} catch (Exception e) {
						}
						int NumberOfMDataGet = 0;
						// A week or more apart
						if ((New_Date.getTimeInMillis() - Old_Date
								.getTimeInMillis()) >= 7 * 24 * 60 * 60 * 1000) {
							if (NewSummary.getTotalMinute() < 10080)
								NumberOfMDataGet = NewSummary.getTotalMinute();
							else
								NumberOfMDataGet = 10080;
						} else {
							// Otherwise the pointer moves on a ring of 10080 minutes: old 10000
							// and new 50 give 10080 - 10000 + 50 = 130.
							if (NewSummary.getPointerMinute() >= OldSummary
									.getPointerMinute()) {
								NumberOfMDataGet = NewSummary
										.getPointerMinute()
										- OldSummary.getPointerMinute();
							} else {
								NumberOfMDataGet = 10080
										- OldSummary.getPointerMinute()
										+ NewSummary.getPointerMinute();
							}

							// 20000 stays when parsing fails, so the ring difference is then used
							// unclipped.
							int CompareTimePointer = 20000;
							SimpleDateFormat yyhh = new SimpleDateFormat(
									"yy-MM-dd HH:mm:ss");
							try {
								Old_Date.setTime(yyhh.parse(OldSummary
										.getLatestDate()
										+ " "
										+ OldSummary.getLatestTime()));
								New_Date.setTime(yyhh.parse(NewSummary
										.getLatestDate()
										+ " "
										+ NewSummary.getLatestTime()));
								Old_Date.set(Calendar.SECOND, 0);
								New_Date.set(Calendar.SECOND, 0);
								long Temp = ((New_Date.getTimeInMillis() - Old_Date
										.getTimeInMillis()) / 60000);
								CompareTimePointer = Math.abs((int) Temp);
								Log.d("DebugMessage", "Two Time: "
										+ CompareTimePointer + "    "
										+ NumberOfMDataGet + " "
										+ yyhh.format(Old_Date.getTime())
										+ "  "
										+ yyhh.format(New_Date.getTime()));
							} catch (Exception e) {
							}

							// The count never exceeds the wall-clock minutes between the two
							// summaries: a ring difference of 130 with 90 minutes elapsed fetches
							// 90.
							if (NumberOfMDataGet > CompareTimePointer) {
								NumberOfMDataGet = CompareTimePointer;
							}
						}
						// Set time to start
						int NumberOfDDataGet = NewSummary.getTotalDaily();
						int NumberOfSDataGet = NewSummary.getTotalSession();
						SummarySaveData = NewSummary;
						// Set now, so replies to the first minute packet go to MinuteData even if
						// that packet is delayed.
						Connection_Status = 4;

						if (NewSummary.getLatestDate().startsWith("13")) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yy-MM-dd");
							Calendar currenttime = Calendar.getInstance();
							NewSummary.setLatesDate(sdf.format(currenttime
									.getTime()));
							SimpleDateFormat sdf1 = new SimpleDateFormat(
									"HH:mm:ss");
							NewSummary.setLatestTime(sdf1.format(currenttime
									.getTime()));
						}

						MinutePacket = new MinuteDataSeperator(
								NumberOfMDataGet, 0);
						DailyPacket = new DailyDataSeperator(NumberOfDDataGet);
						SessionPacket = new SessionDataSeperator(
								NumberOfSDataGet);

						// Wait for the next minute when past second 20
						long calTime = Calendar.getInstance()
								.getTimeInMillis() % 60000 / 1000;
						// Past second 20 the start waits until second 1 of the next minute: at
						// second 45 the wait is 61 - 45 = 16 s.
						if (calTime <= 20)
							calTime = 0;
						else
							calTime = 61 - calTime;

						// With no minutes to read, nothing waits.
						if (NumberOfMDataGet == 0) {
							calTime = 0;
						} else if (calTime != 0) {
							Calendar CurrentT = Calendar.getInstance();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yy-MM-dd HH:mm:ss");
							try {
								CurrentT.setTime(sdf.parse(SummarySaveData
										.getLatestDate()
										+ " "
										+ SummarySaveData.getLatestTime()));
							} catch (Exception e) {
							}
							// When waiting, the saved summary moves one minute ahead and its
							// pointer one step, wrapping from 10080 to 1, and
							// MinutePacket.setDelay is applied.
							CurrentT.add(Calendar.MINUTE, 1);
							SimpleDateFormat sdf1 = new SimpleDateFormat(
									"yy-MM-dd");
							SummarySaveData.setLatesDate(sdf1.format(CurrentT
									.getTime()));
							SimpleDateFormat sdf2 = new SimpleDateFormat(
									"HH:mm:ss");
							SummarySaveData.setLatestTime(sdf2.format(CurrentT
									.getTime()));

							SummarySaveData
									.setPointerMinute((SummarySaveData
											.getPointerMinute() >= 10080) ? 1
											: (SummarySaveData
													.getPointerMinute() + 1));
							MinutePacket.setDelay();
						}
						Handler hander = new Handler();
						hander.postDelayed(new Runnable() {

							@Override
							public void run() {
								// The runnable sleeps 200 ms on the main thread before sending the
								// first minute packet and flagging the read as running.
								try{
									Thread.sleep(200);
								}
								catch(Exception e){}
								SendRequestWristBand(mBluetoothLeService
										.getSupportGattServices(),
										MinutePacket.GetPacket());
								Send_Status_Data_Reading();
								DataRetirving = true;
							}

						}, 1000 * calTime);
						return;
					}
				} else {
					// With no stored summary and reset times above zero, the reset summaries are
					// fetched with a fixed baseline of "14-01-01 00:00:00" and pointer 0 as the
					// first saved entry.
					if ((NewSummary.getResetTimes() > 0 && !NewSummary
							.getLatestDate().startsWith("13"))) {
						// Watch has been reset and no stored summary is usable

						Log.d("DebugMessage", "First Time Reset Watch");
						WatchReset = true;
						SummarySaveData = NewSummary;
						SummaryPacket = new SummaryDataSeperator(
								NewSummary.getResetTimes(), 0);
						SummaryPacket.SaveDateTime("14-01-01", "00:00:00", 0);
						Handler Delay = new Handler();
						Delay.postDelayed(new Runnable() {

							@Override
							public void run() {
								Connection_Status = 2;
								SendRequestWristBand(mBluetoothLeService
										.getSupportGattServices(),
										getRequest5(SummaryPacket
												.GetSelectSummary()));// select
																		// summary
							}

						}, 2000);
						return;
					} else {
						WatchReset = false;
						// First read of a band: minutes are capped at 10080, days at 23 and
						// sessions at 100.
						int NumberOfMDataGet = 0;
						if (NewSummary.getTotalMinute() < 10080)
							NumberOfMDataGet = NewSummary.getTotalMinute();
						else
							NumberOfMDataGet = 10080;

						int NumberOfDDataGet = 0;
						if (NewSummary.getTotalDaily() < 23)
							NumberOfDDataGet = NewSummary.getTotalDaily();
						else
							NumberOfDDataGet = 23;

						int NumberOfSDataGet = 0;
						if (NewSummary.getTotalSession() < 100)
							NumberOfSDataGet = NewSummary.getTotalSession();
						else
							NumberOfSDataGet = 100;

						Connection_Status = 4;
						if (NewSummary.getLatestDate().startsWith("13")) {
							// Reset SDK time for data collection only
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yy-MM-dd");
							Calendar currenttime = Calendar.getInstance();
							NewSummary.setLatesDate(sdf.format(currenttime
									.getTime()));
							SimpleDateFormat sdf1 = new SimpleDateFormat(
									"HH:mm:ss");
							NewSummary.setLatestTime(sdf1.format(currenttime
									.getTime()));
						}
						SummarySaveData = NewSummary;
						MinutePacket = new MinuteDataSeperator(
								NumberOfMDataGet, 0);
						DailyPacket = new DailyDataSeperator(NumberOfDDataGet);
						SessionPacket = new SessionDataSeperator(
								NumberOfSDataGet);

						// Wait for the next minute when past second 20
						long calTime = Calendar.getInstance()
								.getTimeInMillis() % 60000 / 1000;
						if (calTime <= 20)
							calTime = 0;
						else
							calTime = 61 - calTime;

						// Same start timing as in the stored-summary branch above.
						if (NumberOfMDataGet == 0) {
							calTime = 0;
						} else if (calTime != 0) {
							Calendar CurrentT = Calendar.getInstance();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yy-MM-dd HH:mm:ss");
							try {
								CurrentT.setTime(sdf.parse(SummarySaveData
										.getLatestDate()
										+ " "
										+ SummarySaveData.getLatestTime()));
							} catch (Exception e) {
							}
							CurrentT.add(Calendar.MINUTE, 1);
							SimpleDateFormat sdf1 = new SimpleDateFormat(
									"yy-MM-dd");
							SummarySaveData.setLatesDate(sdf1.format(CurrentT
									.getTime()));
							SimpleDateFormat sdf2 = new SimpleDateFormat(
									"HH:mm:ss");
							SummarySaveData.setLatestTime(sdf2.format(CurrentT
									.getTime()));

							SummarySaveData
									.setPointerMinute((SummarySaveData
											.getPointerMinute() >= 10080) ? 1
											: (SummarySaveData
													.getPointerMinute() + 1));
							MinutePacket.setDelay();
						}
						Handler hander = new Handler();
						hander.postDelayed(new Runnable() {

							@Override
							public void run() {
								try{
									Thread.sleep(200);
								}
								catch(Exception e){}
								SendRequestWristBand(mBluetoothLeService
										.getSupportGattServices(),
										MinutePacket.GetPacket());
								Send_Status_Data_Reading();
								DataRetirving = true;
							}

						}, 1000 * calTime);
						return;
					}
				}
			}
		}
	}

	private void ResetSummary(String data) {
		ReceivedData.add(data);
		String Convertor;
		if (data.startsWith("FF FF")) {
			// Each reply is one saved reset summary, gathered into 32 bytes exactly as in
			// SummaryData.
			byte[] Rawdata = new byte[32];
			int Rawcounter = 0;
			for (int i = 0; i + 12 < ReceivedData.get(0).length() - 1; i += 3) {
				Convertor = "" + ReceivedData.get(0).charAt(i + 12)
						+ ReceivedData.get(0).charAt(i + 13);
				int intValue = Integer.parseInt(Convertor, 16);
				Rawdata[Rawcounter++] = (byte) intValue;
			}
			for (int i = 0; i + 6 < ReceivedData.get(1).length() - 1; i += 3) {
				Convertor = "" + ReceivedData.get(1).charAt(i + 6)
						+ ReceivedData.get(1).charAt(i + 7);
				int intValue = Integer.parseInt(Convertor, 16);
				Rawdata[Rawcounter++] = (byte) intValue;

				if (Rawcounter == 32)
					break;
			}
			// all data received
			Decode_Summary DecodeFunc = new Decode_Summary(Rawdata);
			Data_Summary ResetSummary = DecodeFunc.decode();

			// A summary that DecodeFunc reports as notRollover and whose date is not "13-01-01"
			// sets the rollover flag that ResetGetSummary reads.
			if (DecodeFunc.notRollover()
					&& !ResetSummary.getLatestDate().equals("13-01-01")) {
				SummaryPacket.setRowOver(true);

			}
			// Every reset summary is appended to SummaryPacket's list, which decodeReset later
			// receives as getDataTime.
			SummaryPacket.SaveDateTime(ResetSummary.getLatestDate(),
					ResetSummary.getLatestTime(),
					ResetSummary.getPointerMinute());
			if (!SummaryPacket.AllSent()) { // Get more reset summaries
				Handler Delay = new Handler();
				Delay.postDelayed(new Runnable() {

					@Override
					public void run() {
						SendRequestWristBand(mBluetoothLeService
								.getSupportGattServices(), getRequest5(SummaryPacket
								.GetSelectSummary()));
					}

				}, 2000);
			} else { // All reset summaries read, request the current summary
				// With all reset summaries read, request the current summary; status 3 routes its
				// reply to ResetGetSummary.
				Handler Delay = new Handler();
				Delay.postDelayed(new Runnable() {

					@Override
					public void run() {
						SendRequestWristBand(mBluetoothLeService
								.getSupportGattServices(), getRequest1());
						Connection_Status = 3;
					}

				}, 2000);
			}
		}
	}

	private void ResetGetSummary(String data) {
		ReceivedData.add(data);
		String Convertor;
		if (data.startsWith("FF FF")) {
			// Handles the current summary after all reset summaries; it is gathered into 32 bytes
			// like the others.
			byte[] Rawdata = new byte[32];
			int Rawcounter = 0;
			for (int i = 0; i + 12 < ReceivedData.get(0).length() - 1; i += 3) {
				Convertor = "" + ReceivedData.get(0).charAt(i + 12)
						+ ReceivedData.get(0).charAt(i + 13);
				int intValue = Integer.parseInt(Convertor, 16);
				Rawdata[Rawcounter++] = (byte) intValue;
			}
			for (int i = 0; i + 6 < ReceivedData.get(1).length() - 1; i += 3) {
				Convertor = "" + ReceivedData.get(1).charAt(i + 6)
						+ ReceivedData.get(1).charAt(i + 7);
				int intValue = Integer.parseInt(Convertor, 16);
				Rawdata[Rawcounter++] = (byte) intValue;

				if (Rawcounter == 32)
					break;
			}

			WatchReset = true;
			// all data received
			Decode_Summary DecodeFunc = new Decode_Summary(Rawdata);
			Data_Summary NewSummary = DecodeFunc.decode();
			SimpleDateFormat sdfDate = new SimpleDateFormat("yy-MM-dd");
			SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
			Calendar CurrentTime = Calendar.getInstance();
			CurrentTime.set(Calendar.SECOND, 0);
			NewSummary.setLatesDate(sdfDate.format(CurrentTime.getTime()));
			NewSummary.setLatestTime(sdfTime.format(CurrentTime.getTime()));
			NewSummary.setDeviceID(TargetDevice);
			Data_Summary OldSummary = db.SummaryReadData(TargetDevice);
			SimpleDateFormat Restore_sdf = new SimpleDateFormat(
					"yy-MM-dd HH:mm:ss");

			Calendar Old_summary_date = Calendar.getInstance();
			// With nothing stored, a zero summary dated "13-01-01 00:00:00" is the baseline.
			if (OldSummary == null)
				OldSummary = new Data_Summary(0, 0, 0, 0, 0, 0, 0, "00:00:00",
						"13-01-01");
			ArrayList<HashMap<String, Object>> AllSavedSummary = SummaryPacket
					.getDataTime();
			// (1)checking the old summary data, data could be in unacceptable
			// time
			// Otherwise, get data from Summary packed, which return a list of
			// date/time 2 set
			// (2) check for rollover, make sure summary time is in order and
			// calculate amount of minute data
			// needed to renew data based on that order
			try {
				// A baseline that cannot be parsed, or a saved entry below that cannot be, ends
				// the link and closes the BLE service.
				Old_summary_date
						.setTime(Restore_sdf.parse(OldSummary.getLatestDate()
								+ " " + OldSummary.getLatestTime()));
			} catch (Exception e) {
				mBluetoothLeService.disconnect();
				mBluetoothLeService.close();
				return;
			}
			Calendar Check_Old_summary_date = Calendar.getInstance();
			try {
				Check_Old_summary_date.setTime(Restore_sdf
						.parse((String) AllSavedSummary.get(0).get(
								"Data_Reset_Date")
								+ " "
								+ (String) AllSavedSummary.get(0).get(
										"Data_Reset_Time")));
			} catch (Exception e) {
				mBluetoothLeService.disconnect();
				mBluetoothLeService.close();
				return;
			}

			// When the rollover flag is set, the second saved entry replaces the stored baseline
			// if it is newer; otherwise the flag is cleared and the stored baseline is kept.
			if (SummaryPacket.getRowOver() == true) {
				try {
					Check_Old_summary_date.setTime(Restore_sdf
							.parse((String) AllSavedSummary.get(1).get(
									"Data_Reset_Date")
									+ " "
									+ (String) AllSavedSummary.get(1).get(
											"Data_Reset_Time")));
				} catch (Exception e) {
					mBluetoothLeService.disconnect();
					mBluetoothLeService.close();
					return;
				}
				Log.d("DebugMessage",
						"QA "
								+ (Old_summary_date.getTimeInMillis() - Check_Old_summary_date
										.getTimeInMillis()));
				if (Old_summary_date.getTimeInMillis() < Check_Old_summary_date
						.getTimeInMillis()) {
					OldSummary.setLatesDate((String) AllSavedSummary.get(1)
							.get("Data_Reset_Date"));
					OldSummary.setLatestTime((String) AllSavedSummary.get(1)
							.get("Data_Reset_Time"));
					OldSummary.setPointerMinute((Integer) AllSavedSummary.get(
							1).get("Data_Reset_Minute_Pointer"));
				} else {
					// Second Set Data more up to date (Non row over type)
					SummaryPacket.setRowOver(false);
				}
			}

			MinuteRawData = new ArrayList<byte[]>();

			int NumberOfMDataGet = 0;
			Calendar Old_Date = Calendar.getInstance();
			Calendar New_Date = Calendar.getInstance();
			SimpleDateFormat sdfc = new SimpleDateFormat("yy-MM-dd");
			try {
				Old_Date.setTime(sdfc.parse(OldSummary.getLatestDate()));
				New_Date.setTime(sdfc.parse(NewSummary.getLatestDate()));
			} catch (Exception e) {
			}
			// More than a day apart
			if ((New_Date.getTimeInMillis() - Old_Date.getTimeInMillis()) > 24 * 60 * 60 * 1000) {
				if (NewSummary.getTotalMinute() < 10080) {
					if (NewSummary.getPointerMinute() >= OldSummary
							.getPointerMinute())
						NumberOfMDataGet = NewSummary.getPointerMinute()
								- OldSummary.getPointerMinute();
					else
						NumberOfMDataGet = 10080 - OldSummary.getPointerMinute()
								+ NewSummary.getPointerMinute();
					if (SummaryPacket.getRowOver() == true) // update data with
															// rollover
						NumberOfMDataGet = 10080 - OldSummary.getPointerMinute()
								+ NewSummary.getPointerMinute();
				} else {
					// A full band reads 10080 minutes unless rollover is set, in which case only
					// the pointer difference is read.
					NumberOfMDataGet = 10080;
					if (SummaryPacket.getRowOver() == true) {
						if (NewSummary.getPointerMinute() > OldSummary
								.getPointerMinute()) {
							NumberOfMDataGet = NewSummary.getPointerMinute()
									- OldSummary.getPointerMinute();
						} else {
							NumberOfMDataGet = 10080
									- OldSummary.getPointerMinute()
									+ NewSummary.getPointerMinute();
						}
					}
				}
			} else {
				if (NewSummary.getPointerMinute() >= OldSummary
						.getPointerMinute())
					NumberOfMDataGet = NewSummary.getPointerMinute()
							- OldSummary.getPointerMinute();
				else
					NumberOfMDataGet = 10080 - OldSummary.getPointerMinute()
							+ NewSummary.getPointerMinute();

				// Within a day the count is clipped to the elapsed minutes; here the difference
				// keeps its sign and seconds are not zeroed.
				int CompareTimePointer = 20000;
				SimpleDateFormat yyhh = new SimpleDateFormat(
						"yy-MM-dd HH:mm:ss");
				try {
					Old_Date.setTime(yyhh.parse(OldSummary.getLatestDate()
							+ " " + OldSummary.getLatestTime()));
					New_Date.setTime(yyhh.parse(NewSummary.getLatestDate()
							+ " " + NewSummary.getLatestTime()));
					long Temp = ((New_Date.getTimeInMillis() - Old_Date
							.getTimeInMillis()) / 60000);
					CompareTimePointer = (int) (Temp);
				} catch (Exception e) {
				}

				// A count one short of the elapsed time is raised to it: a difference of 59 with
				// 60 minutes elapsed reads 60.
				if (NumberOfMDataGet + 1 == CompareTimePointer) {
					NumberOfMDataGet = CompareTimePointer;
				} else if (NumberOfMDataGet > CompareTimePointer) {
					NumberOfMDataGet = CompareTimePointer;
				}
			}

			// Set time to start
			int NumberOfDDataGet = NewSummary.getTotalDaily();
			int NumberOfSDataGet = NewSummary.getTotalSession();
			SummarySaveData = NewSummary;
			// The current summary is appended as the last entry of SummaryPacket's list, for
			// decodeReset.
			SummaryPacket.SaveDateTime(NewSummary.getLatestDate(),
					NewSummary.getLatestTime(), NewSummary.getPointerMinute());
			Connection_Status = 4;

			if (NewSummary.getLatestDate().startsWith("13")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
				Calendar currenttime = Calendar.getInstance();
				NewSummary.setLatesDate(sdf.format(currenttime.getTime()));
				SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
				NewSummary.setLatestTime(sdf1.format(currenttime.getTime()));
			}

			MinutePacket = new MinuteDataSeperator(NumberOfMDataGet, 0);
			DailyPacket = new DailyDataSeperator(NumberOfDDataGet);
			SessionPacket = new SessionDataSeperator(NumberOfSDataGet);

			// Wait for the next minute when past second 20
			long calTime = Calendar.getInstance().getTimeInMillis() % 60000
					/ 1000;
			// Same start timing and one-minute advance as in SummaryData.
			if (calTime <= 20)
				calTime = 0;
			else
				calTime = 61 - calTime;

			if (NumberOfMDataGet == 0) {
				calTime = 0;
			} else if (calTime != 0) {
				Calendar CurrentT = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yy-MM-dd HH:mm:ss");
				try {
					CurrentT.setTime(sdf.parse(SummarySaveData
							.getLatestDate()
							+ " " + SummarySaveData.getLatestTime()));
				} catch (Exception e) {
				}
				CurrentT.add(Calendar.MINUTE, 1);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yy-MM-dd");
				SummarySaveData.setLatesDate(sdf1.format(CurrentT.getTime()));
				SimpleDateFormat sdf2 = new SimpleDateFormat(
						"HH:mm:ss");
				SummarySaveData
						.setLatestTime(sdf2.format(CurrentT.getTime()));

				SummarySaveData
						.setPointerMinute((SummarySaveData.getPointerMinute() >= 10080) ? 1
								: (SummarySaveData.getPointerMinute() + 1));
				MinutePacket.setDelay();
			}
			Handler hander = new Handler();
			hander.postDelayed(new Runnable() {

				@Override
				public void run() {
					try{
						Thread.sleep(200);
					}
					catch(Exception e){}
					SendRequestWristBand(mBluetoothLeService
							.getSupportGattServices(), MinutePacket
							.GetPacket());
					Send_Status_Data_Reading();
					DataRetirving = true;
				}

			}, 1000 * calTime);
		}
	}

	/**
	 * RestoreData holds the backup saved before the images; Wrong_RestoreData holds what the band
	 * returns afterwards for comparison.
	 */
	private byte[] Wrong_RestoreData;
	private byte[] RestoreData;

	private void BackUpInfo(String data) {
		ReceivedData.add(data);
		if (data.startsWith("FF FF")) {
			byte[] Rawdata = new byte[320];
			int counter = 0;
			// The backup reply is gathered into a 320-byte buffer like a minute reply.
			for (int i = 0; i + 12 < ReceivedData.get(0).length(); i += 3) {
				String Convertor = "" + ReceivedData.get(0).charAt(i + 12)
						+ ReceivedData.get(0).charAt(i + 13);
				int intValue = Integer.parseInt(Convertor, 16);
				Rawdata[counter++] = (byte) intValue;
			}
			for (int j = 1; j < ReceivedData.size(); j++) {
				for (int i = 0; i + 6 < ReceivedData.get(j).length() - 2; i += 3) {
					String Convertor = "" + ReceivedData.get(j).charAt(i + 6)
							+ ReceivedData.get(j).charAt(i + 7);
					int intValue = Integer.parseInt(Convertor, 16);
					Rawdata[counter++] = (byte) intValue;
				}
			}
			byte[] Fixsize = new byte[counter];
			for (int i = 0; i < counter; i++)
				Fixsize[i] = Rawdata[i];
			
			for (int i = 0; i < ReceivedData.size(); i++) {
				RestoreData = new byte[Fixsize.length];
			}
			// Each byte goes to its own key "BackUp_Restore_Data_<i>" and is committed at once, so
			// the backup survives a restart during the update. Bytes are stored sign-extended, so
			// 0xF0 is saved as -16.
			for (int i = 0; i < RestoreData.length; i++) {
				RestoreData[i] = Fixsize[i];
				Prefs.edit()
						.putInt("BackUp_Restore_Data_" + i, RestoreData[i])
						.commit();
			}

			// Both flags false while the header is sent; SendIdentify then sets ImageA when it
			// writes image A's header.
			ImageA = false;
			ImageB = false;
			SendIdentify(0);
		}
	}

	private void CheckBackUp(String data) {
		ReceivedData.add(data);
		if (data.startsWith("FF FF")) {
			byte[] Rawdata = new byte[320];
			int counter = 0;
			for (int i = 0; i + 12 < ReceivedData.get(0).length(); i += 3) {
				String Convertor = "" + ReceivedData.get(0).charAt(i + 12)
						+ ReceivedData.get(0).charAt(i + 13);
				int intValue = Integer.parseInt(Convertor, 16);
				Rawdata[counter++] = (byte) intValue;
			}
			for (int j = 1; j < ReceivedData.size(); j++) {
				for (int i = 0; i + 6 < ReceivedData.get(j).length() - 2; i += 3) {
					String Convertor = "" + ReceivedData.get(j).charAt(i + 6)
							+ ReceivedData.get(j).charAt(i + 7);
					int intValue = Integer.parseInt(Convertor, 16);
					Rawdata[counter++] = (byte) intValue;
				}
			}
			byte[] Fixsize = new byte[counter];
			for (int i = 0; i < counter; i++)
				Fixsize[i] = Rawdata[i];

			for (int i = 0; i < ReceivedData.size(); i++) {
				Wrong_RestoreData = new byte[Fixsize.length];
			}
			for (int i = 0; i < Wrong_RestoreData.length; i++) {
				Wrong_RestoreData[i] = Fixsize[i];
			}

			boolean BackUpEqual = true;
			// Only the first 8 bytes are compared with the saved copy; both sides are
			// sign-extended, so a byte -16 matches the stored -16.
			for (int i = 0; i < 8; i++) {
				if (Wrong_RestoreData[i] != Prefs.getInt("BackUp_Restore_Data_" + i, 0)) {
					BackUpEqual = false;
				}
			}

			// A mismatch triggers one rewrite of the backup; AlreadySend, cleared in
			// SendIdentify(0), limits that to one rewrite per update.
			if (!BackUpEqual && !AlreadySend) {
				SendBackUpInfo();
				AlreadySend = true;
			} else {
				// Completion: enable live counts, clear the stored stage, report 100 %, and drop
				// the stored summary so the next read is handled as a first read.
				GetCurrentWristBand(mBluetoothLeService.getSupportGattServices());
				Prefs.edit().putInt("Firmware_Update_Status", 0).commit();
				ImageA = false;
				ImageB = false;
				try{
					Thread.sleep(150);
				}
				catch(Exception e){}
				Send_Status_Upgrade_Progress(100);
				Connection_Status = 0;
				FirmwareUpdating = false;
				db.SummaryDeleteData(TargetDevice);
			}
		}
	}

	private InputStream InitImageA() {
		String ImageA_CheckSum = "";
		CRC32 crc_32 = new CRC32();
		// The whole bundled asset is read through CheckedInputStream to compute its CRC32 as
		// uppercase hex; a mismatch or read error returns null.
		try {
			CheckedInputStream cis = new CheckedInputStream(getResources()
					.getAssets().open("imageA_2540_v004.bin"), crc_32);
			byte[] buf = new byte[128];
			while (cis.read(buf) >= 0) {
			}
			cis.close();
			ImageA_CheckSum = Long.toHexString(cis.getChecksum().getValue());
			ImageA_CheckSum = ImageA_CheckSum.toUpperCase();
		} catch (Exception e) {
			// Image A file corrupted or unqualified
			Log.d("DebugMessage", "Image A File Check Error");
		}
		if (ImageA_CheckSum.equals("10E9984B")) {
			// A fresh stream is opened because the checked one is consumed and closed.
			try {
				return getResources().getAssets().open(
						"imageA_2540_v004.bin");

			} catch (Exception e) {
			}
		} else {
			Log.d("DebugMessage", "ImageA CRC not match");
		}
		return null;
	}

	private InputStream InitImageB() {
		String ImageB_CheckSum = "";
		CRC32 crc_32 = new CRC32();
		try {
			CheckedInputStream cis = new CheckedInputStream(getResources()
					.getAssets().open("v254.bin"), crc_32);
			byte[] buf = new byte[128];
			while (cis.read(buf) >= 0) {
			}
			cis.close();
			ImageB_CheckSum = Long.toHexString(cis.getChecksum().getValue());
			ImageB_CheckSum = ImageB_CheckSum.toUpperCase();
		} catch (Exception e) {
			// Image B file corrupted or unqualified
			Log.d("DebugMessage", "Image A File Check Error");
		}
		if (ImageB_CheckSum.equals("1DD4114D")) {
			try {
				return getResources().getAssets().open("v254.bin");

			} catch (Exception e) {
			}
		} else {
			Log.d("DebugMessage", "ImageA CRC not match");
		}
		return null;
	}

	// ID 0 sends the bundled image A, ID 1 the firmware file
	private void SendIdentify(int ID) {
		// A null stream from InitImageA makes available() throw; the catch only logs, so image A
		// is never started.
		if (ID == 0) {
			InputStream is = InitImageA();
			AlreadySend = false;
			try {
				DataSend = 0;
				counter = 0;
				// The whole image is loaded into memory; ImageA_Block serves every block request
				// from this array.
				ImageA_data = new byte[is.available()];
				is.read(ImageA_data);
				is.close();
				SetFWNotificationWristBand(mBluetoothLeService
						.getSupportGattServices());
				Handler Delay = new Handler();
				// 300 ms after enabling firmware notifications, bytes 4 to 7 of the image are
				// written as the header. Request 0x0D with values 8, 0 and 30 is sent straight
				// away, before that header.
				Delay.postDelayed(new Runnable() {

					@Override
					public void run() {
						InputStream is = InitImageA();
						byte[] identify = new byte[4];
						try {
							is.skip(4);
							is.read(identify);
							is.close();
						} catch (Exception e) {
						}
						ImageA = true;
						SendIdentifyWristBand(mBluetoothLeService
								.getSupportGattServices(), identify);
					}

				}, 300);
				SendRequestWristBand(mBluetoothLeService
						.getSupportGattServices(), getRequest10(8, 0, 30));
				
			} catch (Exception e) {
				Log.d("DebugMessage", "Error Occur?");
			}
		} else if (ID == 1) {
			// Image B comes from the caller's file rather than an asset; its phase flags were set
			// by the connect handler on resume.
			try {
				
				counter = 0;
				InputStream is = new FileInputStream(FirmwareFile);
				ImageB_data = new byte[is.available()];
				is.read(ImageB_data);
				is.close();
				SetFWNotificationWristBand(mBluetoothLeService
						.getSupportGattServices());
				Handler Delay = new Handler();
				Delay.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							InputStream is = new FileInputStream(FirmwareFile);
							byte[] identify = new byte[4];
							is.skip(4);
							is.read(identify);
							SendIdentifyWristBand(mBluetoothLeService
									.getSupportGattServices(), identify);
							is.close();
						} catch (Exception e) {
						}
					}

				}, 300);
			} catch (Exception e) {
				Log.d("DebugMessage", "Error Occur?");
			}
		}
	}

	/**
	 * Progress in blocks: image A reports block+1 and image B block+6017, both on a scale of
	 * 16000. The disconnect handler's stage thresholds read this value.
	 */
	private int DataSend;
	private byte[] ImageA_data;
	private byte[] ImageB_data;
	private int counter = 0;
	/**
	 * The two flags give the update stage: both false, backup taken or not started; A only, image
	 * A sending; B only, image B sending; both, images done and backup being restored.
	 */
	private boolean ImageA;
	private boolean ImageB;
	/**
	 * Set after the backup has been written, so the next -1 reply is checked instead of written
	 * again.
	 */
	private boolean SendBackup = false;
	private boolean AlreadySend;
	private File FirmwareFile;
	
	private void ImageA_Block(String data) {
		byte[] sendData_1;
		if (data == null || data.length() < 5)
			return;
		// The request is a little-endian block number: "05 01" becomes "01"+"05", that is 0x0105
		// or 261.
		String BlockNumberString = data.substring(3, 5) + data.substring(0, 2);
		int BlockNumber = Integer.parseInt(BlockNumberString, 16);
		// Requests beyond the last whole 16-byte block, or before any image is loaded, are
		// ignored.
		if (ImageA_data == null || BlockNumber < 0
				|| BlockNumber * 16 + 16 > ImageA_data.length)
			return;
		sendData_1 = new byte[16 + 2];
		// The packet repeats the block number, low byte first, followed by the block's 16 bytes.
		sendData_1[0] = (byte) (BlockNumber & 0XFF);
		sendData_1[1] = (byte) (BlockNumber >> 8 & 0XFF);
		System.arraycopy(ImageA_data, BlockNumber * 16, sendData_1, 2, 16); // Filling
																			// up
																			// the
																			// send
																			// data
		SendBlockWristBand(mBluetoothLeService.getSupportGattServices(),
				sendData_1);
		DataSend = BlockNumber + 1;
		// Block 7999 gives DataSend 8000 and 8000 * 100 / 16000 = 50 %.
		Send_Status_Upgrade_Progress((DataSend * 100) / 16000);
	}

	

	private void ImageB_Block(String data) {
		byte[] sendData_1;
		if (data == null || data.length() < 5)
			return;
		String BlockNumberString = data.substring(3, 5) + data.substring(0, 2);
		int BlockNumber = Integer.parseInt(BlockNumberString, 16);
		if (ImageB_data == null || BlockNumber < 0
				|| BlockNumber * 16 + 16 > ImageB_data.length)
			return;
		sendData_1 = new byte[16 + 2];
		sendData_1[0] = (byte) (BlockNumber & 0XFF);
		sendData_1[1] = (byte) (BlockNumber >> 8 & 0XFF);
		System.arraycopy(ImageB_data, BlockNumber * 16, sendData_1,
				2, 16); // Filling up the send data
		SendBlockWristBand(mBluetoothLeService.getSupportGattServices(),
				sendData_1);
		// Block 0 of image B reports 6017, so progress continues from about 37 %.
		DataSend = BlockNumber + 6016 + 1;
		Send_Status_Upgrade_Progress((DataSend * 100) / 16000);
	}

	private void SendBackUpInfo() {
		Handler Setting_Delay = new Handler();
		// After 150 ms, the 64 saved bytes are written as four 18-byte packets, each with 0x12, a
		// part index 1 to 4, and 16 bytes from keys 0-15, 16-31, 32-47 and 48-63. Keys never saved
		// read as 0, so a short backup is padded with zeros.
		Setting_Delay.postDelayed(new Runnable() {

			@Override
			public void run() {
				byte[] BackUp_packet_1 = new byte[16 + 2];
				BackUp_packet_1[0] = 0x12;
				BackUp_packet_1[1] = 0x01;
				for (int i = 0; i < 16; i++)
					BackUp_packet_1[i + 2] = (byte) (Prefs.getInt(
							"BackUp_Restore_Data_" + (i), 0));
				SendInfoWristBand(
						mBluetoothLeService.getSupportGattServices(),
						BackUp_packet_1); // Backup written
				byte[] BackUp_packet_2 = new byte[16 + 2];
				BackUp_packet_2[0] = 0x12;
				BackUp_packet_2[1] = 0x02;
				for (int i = 0; i < 16; i++)
					BackUp_packet_2[i + 2] = (byte) (Prefs.getInt(
							"BackUp_Restore_Data_" + (i + 16), 0));
				SendInfoWristBand(
						mBluetoothLeService.getSupportGattServices(),
						BackUp_packet_2); // Backup written
				byte[] BackUp_packet_3 = new byte[16 + 2];
				BackUp_packet_3[0] = 0x12;
				BackUp_packet_3[1] = 0x03;
				for (int i = 0; i < 16; i++)
					BackUp_packet_3[i + 2] = (byte) (Prefs.getInt(
							"BackUp_Restore_Data_" + (i + 32), 0));
				SendInfoWristBand(
						mBluetoothLeService.getSupportGattServices(),
						BackUp_packet_3); // Backup written
				byte[] BackUp_packet_4 = new byte[16 + 2];
				BackUp_packet_4[0] = 0x12;
				BackUp_packet_4[1] = 0x04;
				for (int i = 0; i < 16; i++)
					BackUp_packet_4[i + 2] = (byte) (Prefs.getInt(
							"BackUp_Restore_Data_" + (i + 48), 0));
				SendInfoWristBand(
						mBluetoothLeService.getSupportGattServices(),
						BackUp_packet_4); // Backup written

				// The disconnect is what starts the reconnect loop; the next link verifies the
				// written backup through CheckBackUp.
				mBluetoothLeService.disconnect();
				SendBackup = true;
			}

		}, 150);
	}

	/*
	 * Scan for Device Scan for device when wrist band keep disconnect
	 */
	private BluetoothAdapter.LeScanCallback ReconnectCallBack = new BluetoothAdapter.LeScanCallback() {

		// Only the saved TargetDevice is accepted; reply state is reset and AutoConnected stops
		// further timer-driven scans. The scan itself is stopped by the 10 s runnable in
		// DeviceScan.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Check the advertisement package
			if (scanRecord.length > 0 && (scanRecord[14] & 0xFF) == 0xFB
					&& (scanRecord[13] & 0xFF) == 0x00) {
				if (device.getAddress().equals(TargetDevice)) {
					
					Checkversion = null;
					ReceivedData = new ArrayList<String>();
					AutoConnected = true;
					Intent gattServiceIntent = new Intent(WristBand.this,
							BluetoothLEService_WristBand.class);
					bindService(gattServiceIntent, mServiceConnection,
							BIND_AUTO_CREATE);
				}
			}
		}
	};
	private boolean AutoConnected = false;
	/**
	 * Created with the service on the main thread, so the scan stop posted from the Timer thread
	 * runs there.
	 */
	private Handler DHandler = new Handler();

	/**
	 * Called from the AutoConnect timer thread; each call scans for 10 s with ReconnectCallBack.
	 */
	private void DeviceScan() {

		// Stop the Bluetooth scan after 10 seconds
		DHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				mBluetoothAdapter.stopLeScan(ReconnectCallBack);
			}
			
		},10000);
		mBluetoothAdapter.startLeScan(ReconnectCallBack);
	}

	private byte[] getRequest0() {
		byte[] data = { 0x22, };
		return data;
	}

	private byte[] getRequest1() {
		byte[] data = { 0x0, };
		return data;
	}

	private byte[] getRequest5(int SummaryLocation) {
		// The summary index is cut to its low 8 bits.
		byte[] data = { 0x05, (byte) SummaryLocation };
		return data;
	}

	private byte[] getRequest10(int interval, int latency, int timeout) {
		// Packs three 16-bit values, low byte first: (20, 0, 10) becomes 0D 14 00 00 00 0A 00.
		byte[] data = { 0x0D, (byte) (interval % 256),
				(byte) (interval / 256), (byte) (latency % 256),
				(byte) (latency / 256), (byte) (timeout % 256),
				(byte) (timeout / 256) };
		return data;
	}

	private byte[] getRequest12() {
		byte[] data = { 0x21, };
		return data;
	}

	private byte[] getRequest14() {
		byte[] data = { 0x24, };
		return data;
	}

	private byte[] getRequest15() {
		byte[] data = { 0x25, };
		return data;
	}

	private byte[] getRequest16() {
		byte[] data = { 0x26, };
		return data;
	}

	private byte[] getProfile1(double weight, boolean isImperial) {
		// Date and time fields all come from one Calendar instance, so they match; the year is
		// sent as an offset from 2000.
		byte[] data = new byte[14];
		Calendar CurrentTime = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		
		data[0] = 0x01;
		data[1] = (byte) (Integer.valueOf(sdf.format(CurrentTime.getTime())) - 2000);
		sdf = new SimpleDateFormat("MM");
		data[2] = (byte) (Integer.valueOf(sdf.format(CurrentTime.getTime())) + 0);
		sdf = new SimpleDateFormat("dd");
		data[3] = (byte) (Integer.valueOf(sdf.format(CurrentTime.getTime())) + 0);
		sdf = new SimpleDateFormat("HH");
		data[4] = (byte) (Integer.valueOf(sdf.format(CurrentTime.getTime())) + 0);
		sdf = new SimpleDateFormat("mm");
		data[5] = (byte) (Integer.valueOf(sdf.format(CurrentTime.getTime())) + 0);
		sdf = new SimpleDateFormat("ss");
		data[6] = (byte) (Integer.valueOf(sdf.format(CurrentTime.getTime())) + 0);
		// Weight is sent in hundredths over 16 bits: 72.5 gives 7250, bytes 0x52 then 0x1C; values
		// above 655.35 do not fit.
		int Weight =  (int) (weight*100);
		
		data[7] = (byte) (Weight % 256);
		data[8] = (byte) (Weight / 256);
		data[9] = (byte) ((isImperial) ? 1 : 0);
		data[10] = 0x01;
		data[11] = 0x02;
		data[12] = 0x04;
		data[13] = 0x00;
		return data;
	}

	private byte[] getProfile2(double walk, double run, boolean isAuto) {
		byte[] data = new byte[6];
		data[0] = 2;
		// 70 becomes 7000, sent as 0x58 then 0x1B; the last byte is 0x80 when auto stride is off
		// and 0 when it is on.
		int walk_strike = (int) (100 * walk);
		int run_strike = (int) (100 * run);
		data[1] = (byte) (walk_strike % 256);
		data[2] = (byte) (walk_strike / 256);
		data[3] = (byte) (run_strike % 256);
		data[4] = (byte) (run_strike / 256);
		data[5] = (byte) ((!isAuto) ? 0x80 : 0);
		return data;
	}

	private byte[] getProfile3(byte Data_1, byte Data_2, byte Data_3) {
		byte[] data = { 0x03, Data_1, Data_2, Data_3 };
		return data;
	}

	private byte[] getProfile4(int Daily_Step, double Daily_Distance,
			int Daily_Calories) {
		int Step = Daily_Step;
		// Distance, calories and step each go into 24 bits, low byte first: 5.5 gives 5500, bytes
		// 0x7C, 0x15, 0x00.
		int Distance = (int) (Daily_Distance * 1000);
		int Calories = Daily_Calories;
		byte[] data = { 0x04, (byte) (Distance % 65536 % 256),
				(byte) (Distance % 65536 / 256), (byte) (Distance / 65536),
				(byte) (Calories % 65536 % 256),
				(byte) (Calories % 65536 / 256), (byte) (Calories / 65536),
				(byte) (Step % 65536 % 256), (byte) (Step % 65536 / 256),
				(byte) (Step / 65536), 0 };
		return data;
	}

	private byte[] getProfile5(int Workout_Step, double Workout_Distance,
			int Workout_Calories) {
		int Step = Workout_Step;
		int Distance = (int) (Workout_Distance * 1000);
		int Calories = Workout_Calories;
		byte[] data = { 0x05, (byte) (Distance % 65536 % 256),
				(byte) (Distance % 65536 / 256), (byte) (Distance / 65536),
				(byte) (Calories % 65536 % 256),
				(byte) (Calories % 65536 / 256), (byte) (Calories / 65536),
				(byte) (Step % 65536 % 256), (byte) (Step % 65536 / 256),
				(byte) (Step / 65536), 0 };
		return data;
	}

	private byte[] getProfile8(boolean LeftHand, boolean Tilt, boolean Beep) {
		byte[] data = new byte[3];
		data[0] = 0x08;
		data[1] = 0x04;
		// The three flags go to BitOperation.SetBit as its first three bit arguments, with the
		// rest zero; the second byte is fixed at 0x04.
		data[2] = BitOperation.SetBit((byte) 0x00,
				((LeftHand) ? 1 : 0), ((Tilt) ? 1 : 0),
				((Beep) ? 1 : 0), 0, 0, 0, 0, 0);
		return data;
	}

	private byte[] getProfile10(String UserName) {
		int NameLength;
		// At most 19 bytes including the NUL; each char is cast to a byte, so only its low 8 bits
		// are kept.
		if ((UserName + "\0").length() < 19)
			NameLength = (UserName + "\0").length();
		else
			NameLength = 19;
		String Name = (UserName + "\0");
		byte[] data = new byte[NameLength + 1];
		data[0] = 0x0A;
		for (int i = 0; i < NameLength; i++) {
			data[i + 1] = (byte) Name.charAt(i);
		}
		return data;
	}

	private byte[] getProfile11(String UserName) {
		int NameLength;
		// Carries only the characters from index 19 on; a name that fits in the first packet gives
		// a one-byte packet.
		if ((UserName + "\0").length() < 19)
			NameLength = 0;
		else
			NameLength = (UserName + "\0").length() - 19;
		String Name = (UserName + "\0");
		byte[] data = new byte[NameLength + 1];
		data[0] = 0x0B;
		for (int i = 0; i < NameLength; i++)
			data[i + 1] = (byte) Name.charAt(i + 19);
		return data;
	}

	private byte[] getProfile12(boolean turnOn, int Alarm_hour,
			int Alarm_minute, int Alarm_no) {
		byte[] data = new byte[6];
		data[0] = 0x0C;
		data[1] = (byte) Alarm_no;
		data[2] = (byte) Alarm_minute;
		data[3] = (byte) Alarm_hour;
		data[4] = (byte) ((turnOn) ? 1 : 0);
		data[5] = 0;
		return data;
	}

	private byte[] getProfile13(boolean isMale, int height, int age) {
		byte[] data = new byte[5];
		data[0] = 0x0d;
		// 175 gives 17500, bytes 0x5C then 0x44; heights above 655 do not fit in 16 bits.
		int Height = height*100;
		data[1] = (byte) (Height % 256);
		data[2] = (byte) (Height / 256);
		data[3] = (byte) ((isMale) ? 1 : 0);
		data[4] = (byte) age;
		Log.d("DebugMessage", data[1] + " " + data[2]);
		return data;
	}

	private byte[] getProfile14(boolean isAutoSleep, int Start_hour,
			int Start_minute, int End_hour, int End_minute) {

		byte[] data = new byte[6];
		data[0] = 0x0e;
		data[1] = (byte) Start_hour;
		data[2] = (byte) Start_minute;
		data[3] = (byte) End_hour;
		data[4] = (byte) End_minute;
		data[5] = (byte) ((isAutoSleep) ? 1 : 0);
		return data;
	}

	private byte[] getProfile16(String ConnectID) {
		// "AA:BB:CC:DD:EE:FF" becomes 10 FF EE DD CC BB AA: the address bytes in reverse order.
		// Two-digit groups at offsets 0, 3, 6, 9, 12 and 15 are required.
		byte[] data = new byte[7];
		data[0] = 0x10;
		data[6] = (byte) Integer.parseInt(ConnectID.subSequence(0, 2)
				.toString(), 16);
		data[5] = (byte) Integer.parseInt(ConnectID.subSequence(3, 5)
				.toString(), 16);
		data[4] = (byte) Integer.parseInt(ConnectID.subSequence(6, 8)
				.toString(), 16);
		data[3] = (byte) Integer.parseInt(ConnectID.subSequence(9, 11)
				.toString(), 16);
		data[2] = (byte) Integer.parseInt(ConnectID.subSequence(12, 14)
				.toString(), 16);
		data[1] = (byte) Integer.parseInt(ConnectID.subSequence(15, 17)
				.toString(), 16);
		return data;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients that bind get this service object through LocalBinder and call its public
		// methods directly.
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {

		/**
		 * Returns the running instance so callers can reach the public API in the same process.
		 */
		public WristBand getService() {
			return WristBand.this;
		}
	}
}
