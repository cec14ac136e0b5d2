/*
 * Robolectric tests of the wristband path, from WristbandService through the SDK to a
 * StandInWristband registered on StubAir. setUp installs StubAir and registers the band. connect()
 * starts the service and blocks until the CONNECTED preference appears. runUntil alternates real
 * sleeps, which let the service's own threads move forward, with main-looper idling. tearDown
 * destroys the service and removes StubAir. The tests cover pairing, receiver registration, live
 * totals, settings packets, data sync, reconnection and how the scan thread ends.
 */
package dorlevio.com.perfectiq.bluetooth;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.device.DeviceActivity;
import stubs.ble.StandInWristband;
import stubs.ble.StubAir;
import stubs.ble.StubBluetoothAdapter;
import stubs.ble.StubBluetoothGatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wristband through WristbandService, the SDK and the stand-in band. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubBluetoothAdapter.class, StubBluetoothGatt.class})
public class WristbandTest {
    private static final String MAC = "C8:FD:19:4A:7B:21";
    private StandInWristband band;
    private User user;
    private ServiceController<WristbandService> service;

    @Before
    public void setUp() throws Exception {
        StubAir.install();
        band = new StandInWristband(MAC);
        StubAir.register(band);
        Context app = RuntimeEnvironment.getApplication();
        user = User.getInstance(app);
        // connect() waits for this key to read CONNECTED, so each test starts it from
        // DISCONNECTED.
        user.saveInPreferences("bluetoothConnected", "DISCONNECTED");
    }

    /** Starts WristbandService as MainActivity's connect menu does, and waits for the band. */
    private void connect(Intent intent) throws Exception {
        // create() followed by startCommand with flags 0 and start id 1 plays the part of a single
        // system start.
        service = Robolectric.buildService(WristbandService.class, intent).create().startCommand(0, 1);
        runUntil(() -> user.retrieveSavedPreference("bluetoothConnected").equals("CONNECTED"));
    }

    @After
    public void tearDown() {
        // Every test must have assigned service, because tearDown destroys it without checking.
        service.destroy();
        StubAir.uninstall();
        // The app never clears this static (left as it is); a later test class would see this run's band.
        WristbandService.theWristbandService = null;
    }

    private void runUntil(Callable<Boolean> done) throws Exception {
        // There are at most 300 rounds. Each sleeps 10 ms of real time and advances the main
        // looper by 200 ms, so a condition gets about 3 s of sleeping and 60 s of looper time
        // before the final assertion fails.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(done.call());
    }

    @Test
    public void pairScreenPairsTheBand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        user.saveInPreferences("splashInfo", "ON");
        user.saveInPreferences("iqConnectionStanding", "UNWANTED");
        Activity screen = Robolectric.buildActivity(DeviceActivity.class,
                new Intent(app, DeviceActivity.class).putExtra("CONNECT", "connect")).setup().get();
        // The pair screen started the service itself, and its recorded intent is reused so the
        // service gets the same extras.
        connect(shadowOf(app).getNextStartedService());
        TextView paired = screen.findViewById(R.id.deviceSyncPairTextView);
        runUntil(() -> paired.getText().toString().equals("Your Device is Paired"));
        assertEquals(MAC, user.retrieveSavedPreference("deviceId"));
        assertTrue(band.isBound());
    }

    /** The SDK's GATT receiver takes the band's data from this app only: not exported, and the pairing still arrives. */
    @Test
    public void gattReceiverIsNotExported() throws Exception {
        connect(null);
        int gattReceivers = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // The count matters: a second registration for the same action would also fail the
            // test, even if both registrations carried the flag.
            if (receiver.getIntentFilter().hasAction("com.example.bluetooth.le.WristBand.EXTRA_DATA")) {
                gattReceivers++;
                assertTrue((receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        assertEquals(1, gattReceivers);
    }

    /** Before Android 13 both band receivers take only broadcasts sent with this app's signature permission, and the pairing still arrives. */
    @Test
    public void receiversBeforeAndroid13NeedTheAppsPermission() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API 32, so the code under test takes its pre-Android 13 registration path. The
        // finally block restores the real SDK_INT even if connect() throws, so later tests are
        // unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            connect(null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        List<ShadowApplication.Wrapper> receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
        assertEquals(2, receivers.size());
        for (ShadowApplication.Wrapper receiver : receivers)
            assertEquals("dorlevio.com.perfectiq.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", receiver.broadcastPermission);
    }

    /** The band pairs while the pair screen is paused: on resume the screen shows it paired and keeps it. */
    @Test
    public void pairScreenResumedAfterTheBandPairedKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        user.saveInPreferences("splashInfo", "ON");
        user.saveInPreferences("iqConnectionStanding", "UNWANTED");
        ActivityController<DeviceActivity> screen = Robolectric.buildActivity(DeviceActivity.class,
                new Intent(app, DeviceActivity.class).putExtra("CONNECT", "connect")).setup().pause();
        connect(shadowOf(app).getNextStartedService());
        screen.resume();
        // Idling after resume runs whatever the screen posted when it resumed, before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your Device is Paired", ((TextView) screen.get().findViewById(R.id.deviceSyncPairTextView)).getText().toString());
        assertEquals("CONNECTED", user.retrieveSavedPreference("bluetoothConnected"));
    }

    @Test
    public void liveTotalsReachTodaysRow() throws Exception {
        connect(null);
        band.record(30, 100, 80, 4, false);
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // The test waits on the steps column first, then reads calories from the same row for
        // today's date.
        runUntil(() -> "3000".equals(db.pullFieldFromDB(DatabaseHandler.COLUMN_STEPS, user.getCurrentDate())));
        assertEquals("120", db.pullFieldFromDB(DatabaseHandler.COLUMN_CALORIES, user.getCurrentDate()));
    }

    @Test
    public void settingsReachTheBand() throws Exception {
        connect(null);
        user.saveInPreferences("unitType", "Imperial");
        user.saveInPreferences("weight", "150");
        user.saveInPreferences("stepsGoal", "10000");
        user.updateAllSettings();
        // Settings reach the band asynchronously, so the test waits for byte 7 of the weight
        // packet to change before comparing.
        runUntil(() -> band.settingsPacket(0x01)[7] == (byte) 0x98);
        byte[] weight = band.settingsPacket(0x01);
        // Read little-endian, bytes 7 and 8 here are 0x3A98 = 15000, a hundred times the saved
        // 150. In the goal packet they are 0x2710 = 10000, the saved stepsGoal.
        assertArrayEquals(new byte[] {(byte) 0x98, 0x3A, 1}, new byte[] {weight[7], weight[8], weight[9]});
        byte[] goal = band.settingsPacket(0x04);
        assertArrayEquals(new byte[] {0x10, 0x27, 0}, new byte[] {goal[7], goal[8], goal[9]});
    }

    @Test
    public void dataSyncStoresTheBandsSummary() throws Exception {
        connect(null);
        band.record(100, 50, 40, 2, false);
        band.record(10, 120, 100, 5, true);
        // StartDataRetrivial must report that retrieval began. The summary then lands in the SDK's
        // own database, keyed by the band's id.
        assertTrue(WristbandService.theWristbandService.StartDataRetrivial());
        com.fenvinia.data.DatabaseHandler sdk = new com.fenvinia.data.DatabaseHandler(RuntimeEnvironment.getApplication());
        runUntil(() -> sdk.SummaryReadData(MAC) != null);
        // The expected 110 is 100 + 10, the first arguments of the two recorded entries.
        assertEquals(110, sdk.SummaryReadData(MAC).getTotalMinute());
        assertEquals(1, sdk.SummaryReadData(MAC).getTotalSession());
    }

    @Test
    public void reconnectsAfterTheLinkDrops() throws Exception {
        connect(null);
        band.setInRange(false);
        runUntil(() -> user.retrieveSavedPreference("bluetoothConnected").equals("DISCONNECTED"));
        band.setInRange(true);
        // Both conditions are required, because the preference alone would not show that the band
        // itself accepted the new link.
        runUntil(() -> user.retrieveSavedPreference("bluetoothConnected").equals("CONNECTED") && band.isConnected());
        // The saved device id must survive the drop and the reconnect.
        assertEquals(MAC, user.retrieveSavedPreference("deviceId"));
    }

    /** Destroyed after binding, mid-attempt: the thread ends and the LE scan it started stops. */
    @Test
    public void stoppingTheServiceEndsItsScan() throws Exception {
        band.setInRange(false);
        service = Robolectric.buildService(WristbandService.class).create().startCommand(0, 1);
        runUntil(() -> WristbandService.theWristbandService != null);
        // wristbandThread is read only after theWristbandService is set. The test then spins until
        // that thread is sleeping inside an attempt.
        Thread scan = WristbandService.wristbandThread;
        while (scan.getState() != Thread.State.TIMED_WAITING) Thread.sleep(1);
        service.destroy();
        // join waits at most 2 s, so a thread still alive after that fails the isAlive check
        // instead of hanging the test.
        scan.join(2000);
        assertFalse(scan.isAlive());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void serviceStopsItselfAfterSixtyAttempts() throws Exception {
        band.setInRange(false);
        service = Robolectric.buildService(WristbandService.class).create().startCommand(0, 1);
        Thread scan = WristbandService.wristbandThread;
        // The scan thread zeroes the count as it starts; once it sleeps in an attempt, the count is the test's.
        while (scan.getState() != Thread.State.TIMED_WAITING) Thread.sleep(1);
        // Stands for ten minutes without the band, as the pair screen's serviceAttempts = 59 does.
        WristbandService.serviceAttempts = 59;
        // The next failed attempt should end the thread. The 15 s limit only bounds the join, and
        // afterwards the service must have called stopSelf.
        scan.join(15000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void secondStartKeepsOneReceiver() throws Exception {
        connect(null);
        // A second start with start id 2 must not register another status-update receiver.
        service.startCommand(0, 2);
        Intent update = new Intent("com.wristband.status.update");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
    }
}
