package stubs.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.fenvinia.bluetooth.SampleGattAttributes;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the wristband that the com.fenvinia SDK drives, for running the app under
 * Robolectric (see stubs/README.md, and the layouts at the top of com.fenvinia.decode's decoders). It holds minutes of
 * activity (newest = the band's current minute) and answers from them: requests on fb02, replies on
 * fb03 ([cmd, 0, lenLo, lenHi, 16 bytes], then [seqLo, seqHi, 18 bytes]…, then FF FF), settings on
 * fb01, live totals on fb04. Pairing: an unbound band answers 0x22 with its MAC; [0x10, MAC] on fb01
 * binds it, and the band confirms with status 0 in its answer to the next 0x0D. A bound band answers
 * 0x22 with status 3 until the phone sends [0x10, MAC] again in that connection, then with 0.
 */
public class StandInWristband extends StubPeripheral {
    public static final String VERSION = "V1.08";
    public static final String MODEL = "iQ Band";
    public static final String FIRMWARE = "2540-004";

    private static final UUID REQUEST = UUID.fromString(SampleGattAttributes.WRISTBAND_STATUS_REQUEST);
    private static final UUID RECEIVE = UUID.fromString(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE);
    private static final UUID CURRENT = UUID.fromString(SampleGattAttributes.WRISTBAND_STATUS_CURRENT);
    private static final UUID USER_INFO = UUID.fromString(SampleGattAttributes.WRISTBAND_USER_INFO);

    private boolean bound;
    private boolean authenticated;
    private boolean confirmPending;
    /**
     * Fixed at 87 and never changed, so every battery read gives the same level, where a worn
     * band's charge falls with use.
     */
    private int battery = 87;
    /** Band clock = phone clock + offset; an unset clock started at 13-01-01 00:00:00. */
    private long clockOffset;
    /** Per minute, oldest first: steps, distance (thousandths of the user's unit), calories, workout 0/1. */
    private final List<int[]> minutes = new ArrayList<int[]>();
    private final Map<Integer, byte[]> settings = new HashMap<Integer, byte[]>();

    public StandInWristband(String address) {
        super(address, MODEL, UUID.fromString(SampleGattAttributes.WRISTBAND_ADVERT_SERVICE));
        Calendar unset = Calendar.getInstance();
        unset.set(2013, Calendar.JANUARY, 1, 0, 0, 0);
        clockOffset = unset.getTimeInMillis() - System.currentTimeMillis();
    }

    @Override
    protected List<BluetoothGattService> buildServices() {
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        return list(
                service(SampleGattAttributes.WRISTBAND_ADVERT_SERVICE,
                        characteristic(SampleGattAttributes.WRISTBAND_USER_INFO, write),
                        characteristic(SampleGattAttributes.WRISTBAND_STATUS_REQUEST, write),
                        characteristic(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE, notify),
                        characteristic(SampleGattAttributes.WRISTBAND_STATUS_CURRENT, notify | read)),
                service(SampleGattAttributes.WRISTBAND_ADVERT_DEVICE,
                        characteristic(SampleGattAttributes.WRISTBAND_MODEL_CHECK, read),
                        characteristic(SampleGattAttributes.WRISTBAND_FIRMWARE_CHECK, read)),
                service(SampleGattAttributes.WRISTBAND_ADVERT_BATTERY,
                        characteristic(SampleGattAttributes.WRISTBAND_BATTERY_CHECK, read)),
                service(SampleGattAttributes.WRISTBAND_FIRMWARE_SERVICE,
                        characteristic(SampleGattAttributes.WRISTBAND_SEND_IDENTIFY, write | notify),
                        characteristic(SampleGattAttributes.WRISTBAND_SEND_BLOCK, write | notify)));
    }

    // ------------------------------------------------------------------ what a test or launcher does

    /** Wears the band for some minutes (workout minutes form a session); live totals follow. */
    public synchronized void record(int count, int steps, int distance, int calories, boolean workout) {
        for (int i = 0; i < count; i++) {
            minutes.add(new int[] {steps, distance, calories, workout ? 1 : 0});
        }
        notify(CURRENT, liveTotals());
    }

    /** The last packet received on fb01 whose first byte is command, or null. */
    public synchronized byte[] settingsPacket(int command) {
        return settings.get(command);
    }

    public boolean isBound() {
        return bound;
    }

    // ------------------------------------------------------------------ the band's side

    @Override
    protected void onConnected() {
        authenticated = false;
        confirmPending = false;
    }

    @Override
    protected void onSubscribe(UUID characteristic, boolean enabled) {
        if (enabled && CURRENT.equals(characteristic)) {
            notify(CURRENT, liveTotals());
        }
    }

    @Override
    protected byte[] onRead(UUID characteristic) {
        String uuid = characteristic.toString();
        if (uuid.equals(SampleGattAttributes.WRISTBAND_MODEL_CHECK)) {
            return MODEL.getBytes();
        } else if (uuid.equals(SampleGattAttributes.WRISTBAND_FIRMWARE_CHECK)) {
            return FIRMWARE.getBytes();
        } else if (uuid.equals(SampleGattAttributes.WRISTBAND_BATTERY_CHECK)) {
            return new byte[] {(byte) battery};
        } else if (CURRENT.equals(characteristic)) {
            return liveTotals();
        }
        return super.onRead(characteristic);
    }

    @Override
    protected synchronized void onWrite(UUID characteristic, byte[] v) {
        if (v.length == 0) {
            return;
        }
        int cmd = v[0] & 0xFF;
        if (USER_INFO.equals(characteristic)) {
            settings.put(cmd, v);
            if (cmd == 0x10 && v.length == 7 && java.util.Arrays.equals(copy(v, 1, 6), mac())) {
                authenticated = true;
                confirmPending = !bound;
                bound = true;
            } else if (cmd == 0x01 && v.length >= 7) {
                Calendar set = Calendar.getInstance();
                set.set(2000 + v[1], v[2] - 1, v[3], v[4], v[5], v[6]);
                clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
            }
            return;
        }
        if (!REQUEST.equals(characteristic)) {
            return;
        }
        if (cmd == 0x21) {
            reply(cmd, VERSION.getBytes());
        } else if (cmd == 0x22) {
            reply(cmd, authenticated ? new byte[] {0} : bound ? new byte[] {3} : mac());
        } else if (cmd == 0x25) {
            authenticated = bound;
        } else if (cmd == 0x0D && confirmPending) {
            confirmPending = false;
            reply(cmd, new byte[] {0});
        } else if (cmd == 0x00) {
            reply(cmd, summary());
        } else if (cmd == 0x01 && v.length >= 5) {
            int from = u16(v, 1);
            int to = u16(v, 3);
            if (to == 0) {
                to = 1;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int ago = from; ago >= to; ago--) {
                int i = minutes.size() - ago;
                int[] m = i >= 0 && i < minutes.size() ? minutes.get(i) : new int[4];
                int word = (Math.min(m[1], 4095) << 3) | (m[3] << 15) | (Math.min(m[2], 63) << 17)
                        | (Math.min(m[0], 511) << 23);
                put(out, word, 4);
            }
            reply(cmd, out.toByteArray());
        } else if (cmd == 0x02 && v.length >= 3) {
            reply(cmd, records(days(), u16(v, 1)));
        } else if (cmd == 0x03 && v.length >= 3) {
            reply(cmd, records(sessions(), u16(v, 1)));
        }
    }

    /** Step 17 bits, distance 17, calories 17, 5 unused, move minutes 16, active minutes 16 (LE). */
    private synchronized byte[] liveTotals() {
        long step = 0, distance = 0, calories = 0, move = 0, active = 0;
        String today = date(now());
        for (int i = 0; i < minutes.size(); i++) {
            int[] m = minutes.get(i);
            if (date(minuteTime(i)).equals(today)) {
                step += m[0];
                distance += m[1];
                calories += m[2];
                move += m[0] > 0 ? 1 : 0;
                active += m[3];
            }
        }
        long low = (step & 0x1FFFF) | (distance & 0x1FFFF) << 17 | (calories & 0x1FFFF) << 34;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        put(out, low, 7);
        put(out, move, 2);
        put(out, active, 2);
        return out.toByteArray();
    }

    private byte[] summary() {
        int total = minutes.size();
        List<byte[]> days = days();
        List<byte[]> sessions = sessions();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        put(out, 0, 2);
        put(out, days.size(), 2);
        put(out, sessions.size(), 2);
        put(out, total, 2);
        put(out, days.size(), 2);
        put(out, sessions.size(), 2);
        put(out, total == 0 ? 0 : (total - 1) % 10080 + 1, 2);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        out.write(c.get(Calendar.YEAR) - 2000);
        out.write(c.get(Calendar.MONTH) + 1);
        out.write(c.get(Calendar.DAY_OF_MONTH));
        out.write(c.get(Calendar.HOUR_OF_DAY));
        out.write(c.get(Calendar.MINUTE));
        out.write(c.get(Calendar.SECOND));
        put(out, 0, 12);
        return out.toByteArray();
    }

    /** Daily records (20 bytes), newest first. */
    private List<byte[]> days() {
        List<byte[]> days = new ArrayList<byte[]>();
        String day = null;
        long[] sum = null;
        for (int i = minutes.size() - 1; i >= -1; i--) {
            String d = i >= 0 ? date(minuteTime(i)) : null;
            if (sum != null && !sameDay(d, day)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                putDate(out, sum[4]);
                put(out, sum[1], 3);
                put(out, sum[2], 3);
                put(out, sum[0], 3);
                put(out, 0, 6);
                put(out, sum[3], 2);
                days.add(out.toByteArray());
                sum = null;
            }
            if (i >= 0) {
                if (sum == null) {
                    sum = new long[] {0, 0, 0, 0, minuteTime(i)};
                    day = d;
                }
                int[] m = minutes.get(i);
                sum[0] += m[0];
                sum[1] += m[1];
                sum[2] += m[2];
                sum[3] += m[3];
            }
        }
        return days;
    }

    /** Session records (18 bytes), newest first: each run of workout minutes is one session. */
    private List<byte[]> sessions() {
        List<byte[]> sessions = new ArrayList<byte[]>();
        int end = -1;
        long[] sum = new long[3];
        for (int i = minutes.size() - 1; i >= -1; i--) {
            boolean workout = i >= 0 && minutes.get(i)[3] == 1;
            if (workout) {
                if (end < 0) {
                    end = i;
                    sum = new long[3];
                }
                sum[0] += minutes.get(i)[0];
                sum[1] += minutes.get(i)[1];
                sum[2] += minutes.get(i)[2];
            } else if (end >= 0) {
                long start = minuteTime(i + 1);
                long stop = minuteTime(end) + 60000;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                putDate(out, start);
                put(out, minuteOfDay(start), 2);
                out.write(0);
                put(out, minuteOfDay(stop), 2);
                out.write(0);
                put(out, sum[1], 3);
                put(out, sum[0], 3);
                put(out, sum[2], 3);
                sessions.add(out.toByteArray());
                end = -1;
            }
        }
        return sessions;
    }

    private static byte[] records(List<byte[]> all, int n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < Math.min(n, all.size()); i++) {
            out.write(all.get(i), 0, all.get(i).length);
        }
        return out.toByteArray();
    }

    /** Sends one response on fb03 in 20-byte notifications, then the FF FF end marker. */
    private void reply(int cmd, byte[] data) {
        int first = Math.min(16, data.length);
        byte[] head = new byte[4 + first];
        head[0] = (byte) cmd;
        head[2] = (byte) data.length;
        head[3] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, head, 4, first);
        notify(RECEIVE, head);
        int seq = 1;
        for (int at = first; at < data.length; at += 18, seq++) {
            byte[] next = new byte[2 + Math.min(18, data.length - at)];
            next[0] = (byte) seq;
            next[1] = (byte) (seq >> 8);
            System.arraycopy(data, at, next, 2, next.length - 2);
            notify(RECEIVE, next);
        }
        notify(RECEIVE, new byte[] {(byte) 0xFF, (byte) 0xFF});
    }

    /** The address as the band sends it: last octet first. */
    private byte[] mac() {
        String[] octets = getAddress().split(":");
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(octets[5 - i], 16);
        }
        return mac;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Minute i (oldest first) was recorded (size-1-i) minutes before the band's current minute. */
    private long minuteTime(int i) {
        return now() - (long) (minutes.size() - 1 - i) * 60000;
    }

    private static String date(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean sameDay(String a, String b) {
        return a != null && a.equals(b);
    }

    private static int minuteOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static void putDate(ByteArrayOutputStream out, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        out.write(c.get(Calendar.YEAR) - 2000);
        out.write(c.get(Calendar.MONTH) + 1);
        out.write(c.get(Calendar.DAY_OF_MONTH));
    }

    private static void put(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    private static int u16(byte[] v, int at) {
        return (v[at] & 0xFF) | (v[at + 1] & 0xFF) << 8;
    }

    private static byte[] copy(byte[] v, int from, int count) {
        byte[] c = new byte[count];
        System.arraycopy(v, from, c, 0, count);
        return c;
    }
}
