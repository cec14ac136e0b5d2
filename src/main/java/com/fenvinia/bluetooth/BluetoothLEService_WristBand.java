/*
 * Keeps one GATT link to the band, runs every read and write through a single queue, and turns
 * what the band sends into app-local broadcasts. connect() opens the link, and the callback then
 * discovers services and enables notifications on the receive characteristic. Callers then queue
 * reads and writes, which nextOperation starts one at a time, each from the completion callback of
 * the one before. mBluetoothGatt, mQueue, mBusy, mDisconnectPending and mLinkOpen are shared
 * between caller threads and GATT callbacks, so they change only under the service's lock.
 * disconnect() waits for the queue to drain, while close() drops the queue at once.
 */
package com.fenvinia.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/*
 * Holds the GATT link to the band for WristBand. Android runs one GATT operation at a time, so
 * writes, reads and descriptor writes wait in a FIFO queue and the next one starts from the
 * callback of the last. What the band sends is broadcast as com.example.bluetooth.le.WristBand.*
 * with the bytes as uppercase "%02X " hex text (trailing space included).
 */
public class BluetoothLEService_WristBand extends Service {
	private final static String TAG = "BluetoothLEService_WristBand";
	private final static String PREFIX = "com.example.bluetooth.le.WristBand.";

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	// True from connect() until DISCONNECTED has been broadcast for that link
	private boolean mLinkOpen = false;
	/**
	 * True while an operation has been started and its completion callback has not yet come;
	 * nextOperation sets it, and the reset paths clear it.
	 */
	private boolean mBusy = false;
	/**
	 * Set by disconnect() while work is still queued or running; nextOperation then disconnects
	 * once the queue is empty.
	 */
	private boolean mDisconnectPending = false;
	/**
	 * Each entry is {kind, target, value}: kind 0 reads a characteristic, 1 writes value to a
	 * characteristic, and 2 writes value to a descriptor. Entries run in the order they were
	 * queued.
	 */
	private final LinkedList<Object[]> mQueue = new LinkedList<Object[]>();

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// Callbacks from a link that close() or a later connect() has already replaced are
			// ignored, so they cannot touch the new link's state.
			if (gatt != mBluetoothGatt)
				return;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(PREFIX + "ACTION_GATT_CONNECTED");
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Any queued or running operation is dropped, since none of them will get a
				// callback on a dead link.
				synchronized (BluetoothLEService_WristBand.this) {
					mQueue.clear();
					mBusy = false;
					mDisconnectPending = false;
				}
				linkClosed();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt != mBluetoothGatt || status != BluetoothGatt.GATT_SUCCESS)
				return;
			// WristBand writes 0x21 before it enables fb03, so fb03 is enabled here first
			BluetoothGattService band = gatt.getService(UUID
					.fromString(SampleGattAttributes.WRISTBAND_ADVERT_SERVICE));
			if (band != null) {
				BluetoothGattCharacteristic receive = band.getCharacteristic(UUID
						.fromString(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE));
				if (receive != null)
					setCharacteristicNotification(receive, true);
			}
			// The descriptor write above is queued before this broadcast, so it runs ahead of
			// anything a receiver queues on hearing it.
			broadcastUpdate(PREFIX + "ACTION_GATT_SERVICES_DISCOVERED");
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// The queue advances on any status, so a failed read does not stall later operations.
			if (status == BluetoothGatt.GATT_SUCCESS)
				broadcastValue(characteristic, characteristic.getValue());
			nextOperation();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Write status is not checked; the next operation starts either way.
			nextOperation();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			nextOperation();
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value,
				int status) {
			if (status == BluetoothGatt.GATT_SUCCESS)
				broadcastValue(characteristic, value);
			nextOperation();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications are not queued operations, so they broadcast the value without
			// advancing the queue.
			broadcastValue(characteristic, characteristic.getValue());
		}

		// From API 33 the value comes as an argument
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value) {
			broadcastValue(characteristic, value);
		}
	};

	private void broadcastUpdate(String action) {
		Intent intent = new Intent(action);
		// Restricting the package keeps the broadcast within this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void broadcastValue(BluetoothGattCharacteristic characteristic,
			byte[] value) {
		// A null value broadcasts as empty text instead of failing.
		if (value == null)
			value = new byte[0];
		String uuid = characteristic.getUuid().toString();
		// Three characters per byte; for example, bytes 0x01 and 0xAB become "01 AB ".
		StringBuilder hex = new StringBuilder(value.length * 3);
		for (byte b : value)
			hex.append(String.format("%02X ", b));
		String action;
		// Every action except Identify and Block carries its text under DATA_RECEIVED.
		String extra = "DATA_RECEIVED";
		String text = hex.toString();
		if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE)) {
			action = "EXTRA_DATA";
		} else if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_CURRENT)) {
			action = "CURRENT_DATA";
		} else if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_IDENTIFY)) {
			action = "EXTRA_DATA.Identify";
			extra = "DATA_IDENTIFY";
		} else if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_BLOCK)) {
			action = "EXTRA_DATA.Block";
			extra = "DATA_BLOCK";
		} else if (uuid.equals(SampleGattAttributes.WRISTBAND_BATTERY_CHECK)) {
			action = "ACTION_BATTERY_AVAILABLE";
			// Battery is the first byte as an unsigned number, so 0xFF gives "255"; an empty value
			// gives "".
			text = value.length > 0 ? String.valueOf(value[0] & 0xFF) : "";
		} else if (uuid.equals(SampleGattAttributes.WRISTBAND_MODEL_CHECK)) {
			action = "ACTION_MODEL_AVAILABLE";
			// Model and firmware are sent as UTF-8 text rather than hex.
			text = new String(value, Charset.forName("UTF-8"));
		} else if (uuid.equals(SampleGattAttributes.WRISTBAND_FIRMWARE_CHECK)) {
			action = "ACTION_FIRMWARE_AVAILABLE";
			text = new String(value, Charset.forName("UTF-8"));
		} else {
			action = "ACTION_DATA_AVAILABLE";
		}
		Intent intent = new Intent(PREFIX + action);
		intent.setPackage(getPackageName());
		intent.putExtra(extra, text);
		sendBroadcast(intent);
	}

	// Sends DISCONNECTED once for the link that connect() opened
	private void linkClosed() {
		boolean wasOpen;
		synchronized (this) {
			// Reading and clearing in one step makes close() and the DISCONNECTED callback
			// together broadcast only once per link.
			wasOpen = mLinkOpen;
			mLinkOpen = false;
		}
		if (wasOpen)
			broadcastUpdate(PREFIX + "ACTION_GATT_DISCONNECTED");
	}

	public class LocalBinder extends Binder {
		public BluetoothLEService_WristBand getService() {
			return BluetoothLEService_WristBand.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Closing here drops the link and its queue whenever the service is unbound.
		close();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	/**
	 * Must succeed before connect(), which returns false while mBluetoothAdapter is null.
	 */
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null)
			return false;
		mBluetoothAdapter = manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null
				|| !BluetoothAdapter.checkBluetoothAddress(address))
			return false;
		// Closing the old link first clears its queue and broadcasts its DISCONNECTED if it was
		// still open.
		if (mBluetoothGatt != null)
			close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		synchronized (this) {
			// Marked open before connectGatt, so a disconnect the callback reports for this link
			// gets broadcast.
			mLinkOpen = true;
		}
		// autoConnect false asks for a direct connection; the result arrives later through
		// onConnectionStateChange.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Log.d(TAG, "Connecting to " + address);
		// True only means the attempt started, not that the band connected.
		return mBluetoothGatt != null;
	}

	// Waits for queued operations to finish before the link is dropped
	public void disconnect() {
		BluetoothGatt gatt;
		synchronized (this) {
			gatt = mBluetoothGatt;
			if (gatt == null)
				return;
			if (mBusy || !mQueue.isEmpty()) {
				mDisconnectPending = true;
				return;
			}
		}
		// The platform call runs outside the lock; DISCONNECTED is broadcast later from the
		// callback.
		gatt.disconnect();
	}

	public void close() {
		BluetoothGatt gatt;
		synchronized (this) {
			gatt = mBluetoothGatt;
			// Nulling the field first makes late callbacks from this link fail the gatt check and
			// makes nextOperation stop.
			mBluetoothGatt = null;
			mQueue.clear();
			mBusy = false;
			mDisconnectPending = false;
		}
		if (gatt != null)
			gatt.close();
		// Broadcasts DISCONNECTED for an open link even if no callback has reported it.
		linkClosed();
	}

	public List<BluetoothGattService> getSupportGattServices() {
		BluetoothGatt gatt = mBluetoothGatt;
		// With no link this gives null rather than an empty list.
		if (gatt == null)
			return null;
		// The list stays empty until service discovery has completed.
		return gatt.getServices();
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// The read is dropped when the characteristic is null or there is no link; its value
		// arrives later as a broadcast.
		enqueue(new Object[] { 0, characteristic, null });
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic,
			byte[] data) {
		// data is put on the characteristic only when this write reaches the front of the queue.
		enqueue(new Object[] { 1, characteristic, data });
	}

	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || characteristic == null)
			return;
		// The local setting takes effect at once, but the band starts sending only after the
		// queued descriptor write completes.
		gatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
				.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		// Without a client configuration descriptor, only the local setting changes.
		if (descriptor != null)
			enqueue(new Object[] { 2, descriptor,
					enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
							: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE });
	}

	private void enqueue(Object[] operation) {
		if (operation[1] == null)
			return;
		// Adding to the queue and checking mBusy under one lock keeps at most one operation in
		// flight; when busy, the running operation's callback will start this one.
		synchronized (this) {
			if (mBluetoothGatt == null)
				return;
			mQueue.add(operation);
			if (mBusy)
				return;
		}
		// Nothing is running, so the operation starts now on the caller's thread.
		nextOperation();
	}

	// Starts the next queued operation; one that cannot start is skipped
	@SuppressWarnings("deprecation")
	private void nextOperation() {
		while (true) {
			BluetoothGatt gatt;
			Object[] operation;
			synchronized (this) {
				gatt = mBluetoothGatt;
				operation = mQueue.poll();
				// mBusy is true only when an operation is about to be started.
				mBusy = operation != null && gatt != null;
				if (!mBusy) {
					// Empty queue and no pending disconnect means nothing to do, and mBusy is now
					// false.
					if (gatt == null || !mDisconnectPending)
						return;
					mDisconnectPending = false;
				}
			}
			// Reached only with an empty queue and a pending disconnect, which now goes ahead.
			if (operation == null) {
				gatt.disconnect();
				return;
			}
			boolean started;
			int kind = (Integer) operation[0];
			if (kind == 0) {
				started = gatt.readCharacteristic((BluetoothGattCharacteristic) operation[1]);
			} else if (kind == 1) {
				BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) operation[1];
				// The value is put on the characteristic object just before its write starts.
				characteristic.setValue((byte[]) operation[2]);
				started = gatt.writeCharacteristic(characteristic);
			} else {
				BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) operation[1];
				descriptor.setValue((byte[]) operation[2]);
				started = gatt.writeDescriptor(descriptor);
			}
			// A started operation ends in a callback, which calls nextOperation again.
			if (started)
				return;
			// An operation that fails to start never gets a callback, so the loop moves on to the
			// next one rather than leaving the queue stalled.
			Log.d(TAG, "GATT operation " + kind + " could not start");
		}
	}
}
