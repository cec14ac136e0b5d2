package stubs.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The air between the app and stand-in devices, for running under Robolectric (see
 * stubs/README.md). Registered StubPeripherals show up in LE scans
 * (BluetoothAdapter.startLeScan, through the StubBluetoothAdapter shadow); a BluetoothGatt that
 * the app opens to one of their addresses is routed to it (through the StubBluetoothGatt shadow).
 * Every callback reaches the app later on the main looper, as over a real radio.
 */
public final class StubAir {
    /** A connection to a device that is not in range fails after this long, as on Android. */
    static final long CONNECT_TIMEOUT_MS = 30000;

    private static final Map<String, StubPeripheral> peripherals = new LinkedHashMap<String, StubPeripheral>();

    private StubAir() {}

    /**
     * Call before the app starts: clears the registry, turns the adapter on and makes Robolectric
     * run the app's bound services for real (bindService creates them and calls onBind).
     */
    public static synchronized void install() {
        System.setProperty("robolectric.bindRealServices", "true");
        peripherals.clear();
        adapterShadow().setEnabled(true);
    }

    /** Call when done (a test's @After): other tests get Robolectric's default bindService back. */
    public static synchronized void uninstall() {
        System.clearProperty("robolectric.bindRealServices");
        peripherals.clear();
    }

    /** Puts the device in the air: it advertises and takes connections to its address. */
    public static void register(final StubPeripheral peripheral) {
        synchronized (StubAir.class) {
            peripherals.put(peripheral.getAddress(), peripheral);
        }
        ShadowBluetoothDevice device = Shadow.extract(device(peripheral));
        device.setName(peripheral.getName());
        device.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                ShadowBluetoothGatt shadow = Shadow.extract(gatt);
                for (BluetoothGattService s : peripheral.services()) {
                    shadow.addDiscoverableService(s);
                }
                connect(gatt);
            }
        });
        advertise(peripheral);
    }

    static BluetoothDevice device(StubPeripheral peripheral) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(peripheral.getAddress());
    }

    static ShadowBluetoothAdapter adapterShadow() {
        return Shadow.extract(BluetoothAdapter.getDefaultAdapter());
    }

    static synchronized StubPeripheral peripheralAt(String address) {
        return peripherals.get(address);
    }

    /** The device the gatt is linked to, or null. */
    static StubPeripheral linked(BluetoothGatt gatt) {
        StubPeripheral p = peripheralAt(gatt.getDevice().getAddress());
        return p != null && p.link == gatt ? p : null;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Reports the device to every running LE scan, when it is advertising. */
    static void advertise(final StubPeripheral p) {
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(
                adapterShadow().getLeScanCallbacks())) {
            report(p, cb);
        }
    }

    static void scanStarted(BluetoothAdapter.LeScanCallback cb) {
        ArrayList<StubPeripheral> all;
        synchronized (StubAir.class) {
            all = new ArrayList<StubPeripheral>(peripherals.values());
        }
        for (StubPeripheral p : all) {
            report(p, cb);
        }
    }

    private static void report(final StubPeripheral p, final BluetoothAdapter.LeScanCallback cb) {
        post(new Runnable() {
            @Override
            public void run() {
                if (p.isInRange() && p.link == null && peripheralAt(p.getAddress()) == p
                        && adapterShadow().getLeScanCallbacks().contains(cb)
                        && p.advertises(((StubBluetoothAdapter) adapterShadow()).filters.get(cb))) {
                    // Every report carries a fixed RSSI of -60, where Android passes the signal
                    // strength it measured for each advertisement.
                    cb.onLeScan(device(p), -60, p.scanRecord());
                }
            }
        });
    }

    /** connectGatt or gatt.connect(): links up later, or fails after the timeout out of range. */
    static void connect(final BluetoothGatt gatt) {
        final StubPeripheral p = peripheralAt(gatt.getDevice().getAddress());
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        if (p != null && p.isInRange()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (shadow.isClosed() || !p.isInRange()) {
                        return;
                    }
                    if (p.link != null && p.link != gatt) {
                        linkDown(p, p.link, true);
                    }
                    p.link = gatt;
                    shadow.notifyConnection(p.getAddress());
                    p.onConnected();
                }
            });
        } else {
            // Out of range, this link never comes up, even if the device returns later, and after
            // 30 seconds the app gets status 133. Android behaves like this for a direct
            // connection, but with autoConnect it keeps waiting and links up once the device is
            // back in range.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattCallback cb = shadow.getGattCallback();
                    if (!shadow.isClosed() && !shadow.isConnected() && cb != null) {
                        cb.onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_DISCONNECTED);
                    }
                }
            }, CONNECT_TIMEOUT_MS);
        }
    }

    /** Ends the link; tellApp gives the app its STATE_DISCONNECTED. The device advertises again. */
    static void linkDown(StubPeripheral p, BluetoothGatt gatt, boolean tellApp) {
        if (p.link != gatt) {
            return;
        }
        p.link = null;
        p.unsubscribeAll();
        if (tellApp) {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            shadow.notifyDisconnection(p.getAddress());
        }
        p.onDisconnected();
        advertise(p);
    }

    static void notifyApp(final StubPeripheral p, final BluetoothGatt gatt,
            final BluetoothGattCharacteristic c, final byte[] value) {
        post(new Runnable() {
            @Override
            public void run() {
                ShadowBluetoothGatt shadow = Shadow.extract(gatt);
                BluetoothGattCallback cb = shadow.getGattCallback();
                if (p.link == gatt && cb != null) {
                    c.setValue(value);
                    cb.onCharacteristicChanged(gatt, c, value);
                }
            }
        });
    }
}
