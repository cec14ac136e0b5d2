package stubs.ble;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric shadow for running the app with stand-in devices (see stubs/README.md):
 * an LE scan that starts reports the devices registered in StubAir that advertise every UUID of its
 * service filter, as on Android.
 */
@Implements(BluetoothAdapter.class)
public class StubBluetoothAdapter extends ShadowBluetoothAdapter {
    /** Each scan's service filter; an empty one lets every device through. */
    final Map<BluetoothAdapter.LeScanCallback, UUID[]> filters = new ConcurrentHashMap<BluetoothAdapter.LeScanCallback, UUID[]>();

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started) {
            filters.put(callback, serviceUuids == null ? new UUID[0] : serviceUuids);
            StubAir.scanStarted(callback);
        }
        return started;
    }
}
