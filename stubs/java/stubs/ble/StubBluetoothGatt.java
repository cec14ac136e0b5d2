package stubs.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Robolectric shadow for running the app with stand-in devices (see stubs/README.md):
 * routes a BluetoothGatt's operations to the StubPeripheral it is linked to, and answers each one
 * later on the main looper, one callback per operation as on Android.
 */
@Implements(BluetoothGatt.class)
public class StubBluetoothGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;
    /** As on Android, one read or write at a time: another fails until its callback comes. */
    private boolean busy;

    @Implementation
    @Override
    protected boolean connect() {
        StubAir.connect(gatt);
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        final StubPeripheral p = StubAir.linked(gatt);
        if (p != null) {
            StubAir.post(new Runnable() {
                @Override
                public void run() {
                    StubAir.linkDown(p, gatt, true);
                }
            });
        }
    }

    @Implementation
    @Override
    protected void close() {
        super.close();
        StubPeripheral p = StubAir.linked(gatt);
        if (p != null) {
            StubAir.linkDown(p, gatt, false);
        }
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (StubAir.linked(gatt) == null) {
            return false;
        }
        StubAir.post(new Runnable() {
            @Override
            public void run() {
                if (StubAir.linked(gatt) != null) {
                    StubBluetoothGatt.super.discoverServices();
                }
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
        // Here the result depends only on the characteristic's notify or indicate property, and
        // nothing is registered. Android's version does not look at the properties; it registers
        // the app for that characteristic's notifications.
        return (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        return write(c, c.getValue());
    }

    @Implementation
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic c, byte[] value, int writeType) {
        return write(c, value) ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(final BluetoothGattCharacteristic c) {
        final StubPeripheral p = StubAir.linked(gatt);
        if (p == null || (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0 || busy) {
            return false;
        }
        busy = true;
        StubAir.post(new Runnable() {
            @Override
            public void run() {
                busy = false;
                BluetoothGattCallback cb = getGattCallback();
                if (StubAir.linked(gatt) == p && cb != null) {
                    byte[] value = p.onRead(c.getUuid());
                    c.setValue(value);
                    cb.onCharacteristicRead(gatt, c, value, BluetoothGatt.GATT_SUCCESS);
                }
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor d) {
        return writeDescriptor(d, d.getValue()) == BluetoothGatt.GATT_SUCCESS;
    }

    @Implementation
    @Override
    protected int writeDescriptor(final BluetoothGattDescriptor d, byte[] value) {
        final StubPeripheral p = StubAir.linked(gatt);
        if (p == null || value == null || d.getCharacteristic() == null || busy) {
            // A refusal gives GATT_FAILURE here, where Android's int-returning writeDescriptor
            // returns one of its BluetoothStatusCodes errors. The boolean overload sees false
            // either way.
            return BluetoothGatt.GATT_FAILURE;
        }
        busy = true;
        final byte[] copy = value.clone();
        StubAir.post(new Runnable() {
            @Override
            public void run() {
                busy = false;
                BluetoothGattCallback cb = getGattCallback();
                if (StubAir.linked(gatt) != p || cb == null) {
                    return;
                }
                d.setValue(copy);
                cb.onDescriptorWrite(gatt, d, BluetoothGatt.GATT_SUCCESS);
                if (StubPeripheral.CCCD.equals(d.getUuid())) {
                    p.subscribe(d.getCharacteristic().getUuid(), copy.length > 0 && copy[0] != 0);
                }
            }
        });
        return BluetoothGatt.GATT_SUCCESS;
    }

    private boolean write(final BluetoothGattCharacteristic c, byte[] value) {
        final StubPeripheral p = StubAir.linked(gatt);
        if (p == null || value == null || (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0 || busy) {
            return false;
        }
        busy = true;
        final byte[] copy = value.clone();
        StubAir.post(new Runnable() {
            @Override
            public void run() {
                busy = false;
                BluetoothGattCallback cb = getGattCallback();
                if (StubAir.linked(gatt) != p || cb == null) {
                    return;
                }
                cb.onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_SUCCESS);
                p.onWrite(c.getUuid(), copy);
            }
        });
        return true;
    }
}
