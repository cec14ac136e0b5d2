package stubs.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import dorlevio.com.perfectiq.legacy.BleDefinedUUIDs;

/**
 * Stand-in for the body-fat scale (device 3) that legacy.BLE syncs with FooktinScale, for running
 * the app under Robolectric (see stubs/README.md). Frames run 7E, control, length, command,
 * data, 7E; the phone writes them to FOOKTIN_WRITE and the scale notifies its own on FOOKTIN_NOTIFY,
 * which the phone then reads. Greeting [7E C9 7E] gets [7E CE 7E]; the clock (command 10) gets the
 * stored profile (command 12: 2 bits gender 01 male / 10 female, 14 bits height cm, 1 bit athletic,
 * 7 bits age); command 11 gets the unsynced weighings one frame per read (command 11: yy-2000, MM,
 * dd, HH, kg x 10, body fat % x 10, both 16 bits big-endian), then they are synced; command 12
 * stores a new profile, and the scale then switches off (ends the link). The scale's control byte is its frame count (low 3 bits) and 0x08 on a last
 * frame. A new scale has no profile (all 0).
 */
public class StandInScale extends StubPeripheral {
    private static final UUID WRITE = BleDefinedUUIDs.Characteristic.FOOKTIN_WRITE;
    private static final UUID NOTIFY = BleDefinedUUIDs.Characteristic.FOOKTIN_NOTIFY;
    private static final int FLAG = 0x7E;

    private final byte[] profile = new byte[3];
    private final List<int[]> unsynced = new ArrayList<int[]>();
    private int sending = -1;
    private int frames;
    private byte[] frame = new byte[0];
    /** Scale clock = phone clock + offset, once the phone has set it. */
    private long clockOffset;
    private int profileWrites;

    public StandInScale(String address) {
        super(address, "Scale Pro", BleDefinedUUIDs.Service.FOOKTIN_SCALE);
    }

    @Override
    protected List<BluetoothGattService> buildServices() {
        return list(service(BleDefinedUUIDs.Service.FOOKTIN_SCALE.toString(),
                characteristic(WRITE.toString(), BluetoothGattCharacteristic.PROPERTY_WRITE),
                characteristic(NOTIFY.toString(), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_READ)));
    }

    /** Someone steps on the scale: weight in tenths of a kg, body fat in tenths of a percent. */
    public synchronized void weigh(int kgTenths, int fatTenths) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        unsynced.add(new int[] {now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), kgTenths, fatTenths});
    }

    @Override
    protected synchronized void onWrite(UUID characteristic, byte[] v) {
        if (!WRITE.equals(characteristic) || v.length < 3 || u(v[0]) != FLAG || u(v[v.length - 1]) != FLAG) {
            return;
        }
        if (v.length == 3 && u(v[1]) == 0xC9) {
            send(new byte[] {FLAG, (byte) 0xCE, FLAG});
        } else if (v.length == 17 && v[3] == 10) {
            Calendar set = Calendar.getInstance();
            set.set(2000 + u(v[4]), u(v[5]) - 1, u(v[6]), u(v[7]), u(v[8]), u(v[9]));
            clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
            send(frame(true, 12, profile[0], profile[1], profile[2]));
        } else if (v.length == 5 && v[3] == 11) {
            sending = 0;
            sendRecord();
        } else if (v.length == 8 && v[3] == 12) {
            System.arraycopy(v, 4, profile, 0, 3);
            profileWrites++;
            dropLink();
        }
    }

    /** The phone reads the last frame; after a weighing is read the next one follows. */
    @Override
    protected synchronized byte[] onRead(UUID characteristic) {
        byte[] read = frame;
        if (NOTIFY.equals(characteristic) && sending >= 0 && read.length == 13) {
            sending++;
            if (sending < unsynced.size()) {
                sendRecord();
            } else {
                unsynced.clear();
                sending = -1;
            }
        }
        return read;
    }

    private void sendRecord() {
        if (unsynced.isEmpty()) {
            sending = -1;
            send(frame(true, 11));
            return;
        }
        int[] r = unsynced.get(sending);
        send(frame(sending == unsynced.size() - 1, 11, r[0], r[1], r[2], r[3],
                r[4] >> 8, r[4], r[5] >> 8, r[5]));
    }

    private byte[] frame(boolean last, int command, int... data) {
        byte[] f = new byte[data.length + 5];
        f[0] = FLAG;
        f[1] = (byte) ((frames++ & 7) | (last ? 0x08 : 0));
        f[2] = (byte) (data.length + 1);
        f[3] = (byte) command;
        for (int i = 0; i < data.length; i++) {
            f[4 + i] = (byte) data[i];
        }
        f[f.length - 1] = FLAG;
        return f;
    }

    private void send(byte[] f) {
        frame = f;
        notify(NOTIFY, f);
    }

    private static int u(byte b) {
        return b & 0xFF;
    }

    public synchronized int getProfileHeightCm() {
        return (profile[0] & 0x3F) << 8 | u(profile[1]);
    }

    public synchronized boolean isProfileMale() {
        return (u(profile[0]) >> 6) == 1;
    }

    public synchronized int getProfileAge() {
        return profile[2] & 0x7F;
    }

    public synchronized boolean isProfileAthletic() {
        return (profile[2] & 0x80) != 0;
    }

    /** How many times the phone has stored a profile. */
    public synchronized int getProfileWrites() {
        return profileWrites;
    }

    public synchronized int getUnsyncedCount() {
        return unsynced.size();
    }
}
