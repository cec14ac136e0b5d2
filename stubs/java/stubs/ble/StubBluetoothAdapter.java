package stubs.ble;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

/**
 * Robolectric shadow for running the app with stand-in devices (see stubs/README.md):
 * an LE scan that starts reports the devices registered in StubAir.
 */
@Implements(BluetoothAdapter.class)
public class StubBluetoothAdapter extends ShadowBluetoothAdapter {
    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started) {
            StubAir.scanStarted(callback);
        }
        return started;
    }
}
