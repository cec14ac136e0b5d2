package stubs.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

import dorlevio.com.perfectiq.legacy.BleDefinedUUIDs;

/**
 * Stand-in for the calorie monitor (device 1) that legacy.BLE syncs, for running the app under
 * Robolectric (see stubs/README.md). It offers the ORGANIX_BAND service: the phone writes
 * its 15-byte setup to the historic characteristic ([hour | 0x80 for 24 h, minute, second, calories
 * goal in 23 bits LE | 0x80, 0, 0, step length in 31 bits LE | bit 31 metric, BMR / 1.7 in 3 bytes
 * LE]) and reads the current characteristic: [steps LE, 0, 0, 0, records held]. Records held are
 * today's plus the past days it remembers; each read of the historic characteristic then answers the
 * next past day: [days back - 1, steps LE].
 */
public class StandInCalorieMonitor extends StubPeripheral {
    private static final UUID HISTORIC = BleDefinedUUIDs.Characteristic.ORGANIX_BAND_HISTORIC;
    private static final UUID CURRENT = BleDefinedUUIDs.Characteristic.ORGANIX_BAND_CURRENT;

    private int steps;
    private int caloriesGoal;
    private int stepLength;
    private int bmr;
    private boolean metric;
    private boolean clock24;
    /** The monitor's clock as seconds of the day it was set to, or -1 before the phone sets it. */
    private int clockSeconds = -1;
    /** Steps of past days, yesterday first, and how many of them the phone has read. */
    private int[] pastDays = new int[0];
    private int pastDaysRead;

    public StandInCalorieMonitor(String address) {
        super(address, "Calorie Monitor Pro", BleDefinedUUIDs.Service.ORGANIX_BAND);
    }

    @Override
    protected List<BluetoothGattService> buildServices() {
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        return list(service(BleDefinedUUIDs.Service.ORGANIX_BAND.toString(),
                characteristic(HISTORIC.toString(), read | BluetoothGattCharacteristic.PROPERTY_WRITE),
                characteristic(CURRENT.toString(), read)));
    }

    /** The wearer walks; the count is 16 bits, as on the wire. */
    public synchronized void walk(int count) {
        steps = Math.min(0xFFFF, steps + count);
    }

    public synchronized void remember(int... stepsPerPastDay) {
        pastDays = stepsPerPastDay;
    }

    @Override
    protected synchronized void onWrite(UUID characteristic, byte[] v) {
        if (!HISTORIC.equals(characteristic) || v.length < 15) {
            return;
        }
        clock24 = (v[0] & 0x80) != 0;
        clockSeconds = (v[0] & 0x1F) * 3600 + u(v[1]) * 60 + u(v[2]);
        caloriesGoal = u(v[3]) | u(v[4]) << 8 | (v[5] & 0x7F) << 16;
        stepLength = u(v[8]) | u(v[9]) << 8 | u(v[10]) << 16 | (v[11] & 0x7F) << 24;
        metric = (v[11] & 0x80) != 0;
        bmr = u(v[12]) | u(v[13]) << 8 | u(v[14]) << 16;
    }

    @Override
    protected synchronized byte[] onRead(UUID characteristic) {
        if (CURRENT.equals(characteristic)) {
            return new byte[] {(byte) steps, (byte) (steps >> 8), 0, 0, 0, (byte) (1 + pastDays.length)};
        }
        if (HISTORIC.equals(characteristic) && pastDaysRead < pastDays.length) {
            int s = pastDays[pastDaysRead];
            return new byte[] {(byte) pastDaysRead++, (byte) s, (byte) (s >> 8)};
        }
        return super.onRead(characteristic);
    }

    private static int u(byte b) {
        return b & 0xFF;
    }

    public synchronized int getCaloriesGoal() {
        return caloriesGoal;
    }

    public synchronized int getStepLength() {
        return stepLength;
    }

    public synchronized int getBmr() {
        return bmr;
    }

    public synchronized boolean isMetric() {
        return metric;
    }

    public synchronized boolean is24Hour() {
        return clock24;
    }

    public synchronized int getPastDaysRead() {
        return pastDaysRead;
    }

    public synchronized int getClockSeconds() {
        return clockSeconds;
    }
}
