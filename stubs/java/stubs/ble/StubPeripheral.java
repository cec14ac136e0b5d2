/*
 * Simulates one BLE peripheral: a subclass supplies its GATT services through buildServices, which
 * services() calls once and caches, and find searches those services by characteristic UUID. The
 * link field being non-null is what counts as connected, and notify sends only while it is set and
 * the UUID is in the subscribed set, which subscribe and unsubscribeAll change under that set's
 * own lock. Going out of range or dropping the link hands the disconnect to StubAir.post instead
 * of running it in place, while coming back into range calls StubAir.advertise.
 */
package stubs.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for a BLE device, for running the app under Robolectric (see stubs/README.md).
 * A subclass plays one device: it builds the GATT services it offers, answers the writes and reads
 * the phone makes and sends notifications. StubAir carries the traffic between it and the app's
 * BluetoothGatt.
 */
public abstract class StubPeripheral {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final String name;
    private final UUID[] advertised;
    private List<BluetoothGattService> services;
    private final Set<UUID> subscribed = new HashSet<UUID>();
    private boolean inRange = true;
    BluetoothGatt link;

    protected StubPeripheral(String address, String name, UUID... advertised) {
        this.address = address;
        this.name = name;
        this.advertised = advertised;
    }

    public final String getAddress() {
        return address;
    }

    public final String getName() {
        return name;
    }

    /** The services the device offers; built once. */
    protected abstract List<BluetoothGattService> buildServices();

    /** The phone wrote value to the characteristic (called after the write was acknowledged). */
    protected void onWrite(UUID characteristic, byte[] value) {}

    /** The phone reads the characteristic; the default answers its current value. */
    protected byte[] onRead(UUID characteristic) {
        BluetoothGattCharacteristic c = find(characteristic);
        return c == null || c.getValue() == null ? new byte[0] : c.getValue();
    }

    /** The phone wrote the characteristic's 0x2902 descriptor. */
    protected void onSubscribe(UUID characteristic, boolean enabled) {}

    protected void onConnected() {}

    protected void onDisconnected() {}

    public final synchronized List<BluetoothGattService> services() {
        if (services == null) {
            services = buildServices();
        }
        return services;
    }

    public final boolean isConnected() {
        return link != null;
    }

    public final boolean isSubscribed(UUID characteristic) {
        synchronized (subscribed) {
            return link != null && subscribed.contains(characteristic);
        }
    }

    /** True when the device advertises every UUID of a scan's service filter (none: true). */
    final boolean advertises(UUID[] filter) {
        return filter == null || Arrays.asList(advertised).containsAll(Arrays.asList(filter));
    }

    public final boolean isInRange() {
        return inRange;
    }

    /** Out of range, the device drops its link and stops advertising; back in range it advertises. */
    public final void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) {
            dropLink();
        } else {
            StubAir.advertise(this);
        }
    }

    /** The device ends the link; the app sees STATE_DISCONNECTED. */
    public final void dropLink() {
        final BluetoothGatt gatt = link;
        if (gatt != null) {
            StubAir.post(new Runnable() {
                @Override
                public void run() {
                    StubAir.linkDown(StubPeripheral.this, gatt, true);
                }
            });
        }
    }

    /** Sends a notification; false when the link is down or the phone has not subscribed. */
    protected final boolean notify(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = find(characteristic);
        if (c == null || !isSubscribed(characteristic)) {
            return false;
        }
        StubAir.notifyApp(this, link, c, value.clone());
        return true;
    }

    final void subscribe(UUID characteristic, boolean enabled) {
        synchronized (subscribed) {
            if (enabled) {
                subscribed.add(characteristic);
            } else {
                subscribed.remove(characteristic);
            }
        }
        onSubscribe(characteristic, enabled);
    }

    final void unsubscribeAll() {
        synchronized (subscribed) {
            subscribed.clear();
        }
    }

    final BluetoothGattCharacteristic find(UUID characteristic) {
        for (BluetoothGattService s : services()) {
            BluetoothGattCharacteristic c = s.getCharacteristic(characteristic);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** The advertising data: flags, the advertised service UUIDs (LE order) and the name. */
    public byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {2, 1, 6}, 0, 3);
        for (UUID uuid : advertised) {
            byte[] le = new byte[16];
            long lsb = uuid.getLeastSignificantBits();
            long msb = uuid.getMostSignificantBits();
            for (int i = 0; i < 8; i++) {
                le[i] = (byte) (lsb >>> (8 * i));
                le[i + 8] = (byte) (msb >>> (8 * i));
            }
            out.write(17);
            out.write(7);
            out.write(le, 0, 16);
        }
        byte[] n = name == null ? new byte[0] : name.getBytes();
        if (n.length > 0 && out.size() + n.length + 2 <= 62) {
            out.write(n.length + 1);
            out.write(9);
            out.write(n, 0, n.length);
        }
        byte[] record = new byte[62];
        System.arraycopy(out.toByteArray(), 0, record, 0, out.size());
        return record;
    }

    /** A characteristic; one that notifies or indicates gets its 0x2902 descriptor. */
    protected static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    protected static BluetoothGattService service(String uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(uuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) {
            s.addCharacteristic(c);
        }
        return s;
    }

    protected static List<BluetoothGattService> list(BluetoothGattService... services) {
        List<BluetoothGattService> l = new ArrayList<BluetoothGattService>();
        for (BluetoothGattService s : services) {
            l.add(s);
        }
        return l;
    }
}
