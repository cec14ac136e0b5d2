/*
 * Robolectric tests of the older BLE devices syncing through the app: a calorie monitor (device 1)
 * and a scale (device 3), both as StubAir peripherals. setUp installs StubAir, declares BLE
 * support and saves a fixed profile: 180 lb, 5 ft 10 in, male, normal build, plus a birth date.
 * The scale tests expect this profile in what is written to the scale. Each test registers its
 * peripherals, opens the app or the pair screen, and advances the main looper with run(). It then
 * reads today's row through today() and checks the peripheral's recorded state.
 */
package dorlevio.com.perfectiq.legacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.device.DeviceActivity;
import dorlevio.com.perfectiq.start.AppStart;
import stubs.ble.StandInCalorieMonitor;
import stubs.ble.StandInScale;
import stubs.ble.StubAir;
import stubs.ble.StubBluetoothAdapter;
import stubs.ble.StubBluetoothGatt;
import stubs.ble.StubPeripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calorie monitor and the scale sync through BLE, with their stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubBluetoothAdapter.class, StubBluetoothGatt.class})
public class LegacySyncTest {
    private final User user = User.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        StubAir.install();
        // Declares BLE hardware, so a feature check on the package manager finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With splashInfo ON, startApp lands on MainActivity rather than onboarding.
        user.saveInPreferences("splashInfo", "ON");
        user.saveInPreferences("weight", "180");
        user.saveInPreferences("feet", "5");
        user.saveInPreferences("inches", "10");
        user.saveInPreferences("gender", "Male");
        user.saveInPreferences("athleticType", "normal");
        user.saveInPreferences("birthYear", "1990");
        user.saveInPreferences("birthMonth", "January");
        user.saveInPreferences("birthDay", "01");
    }

    @After
    public void tearDown() {
        StubAir.uninstall();
    }

    private static void run(int seconds) {
        // Advances the main looper's clock by the given number of seconds and runs every task that
        // falls due, so timed scans and retries play out without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String today(String field) {
        return new DatabaseHandler(RuntimeEnvironment.getApplication()).pullFieldFromDB(field, user.getCurrentDate());
    }

    @Test
    public void calorieMonitorSyncFromThePairScreenFillsTodaysRow() throws Exception {
        user.saveInPreferences("device", "1");
        user.saveInPreferences("caloriesGoal", "2300");
        StandInCalorieMonitor monitor = new StandInCalorieMonitor("D0:39:72:11:22:33");
        monitor.walk(4321);
        StubAir.register(monitor);
        Activity main = AppStart.startApp();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // Drawer item 3 is the device page, and its row 1 then starts the pair screen, whose
        // intent is replayed into a built DeviceActivity.
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        run(1);
        ListView rows = (ListView) main.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent connect = shadowOf(main).getNextStartedActivity();
        Activity pair = Robolectric.buildActivity(DeviceActivity.class, connect).setup().get();
        // Nine seconds of looper time give the pair screen's search, connection and sync room to
        // finish.
        run(9);

        // The sync goes both ways. The saved 2300 goal is written to the monitor, and the
        // monitor's 4321 steps come back with calories from findCaloriesBurnedFromSteps, truncated
        // to int.
        assertEquals(2300, monitor.getCaloriesGoal());
        String calories = String.valueOf((int) user.findCaloriesBurnedFromSteps(4321));
        assertEquals("4321", today("STEPS"));
        assertEquals(calories, today("CALORIES"));
        assertEquals(calories, user.retrieveSavedPreference("bluetoothCalories"));
        assertEquals("Sync Successful", ((TextView) pair.findViewById(R.id.deviceSyncPairTextView)).getText().toString());
    }

    @Test
    public void leavingThePairScreenStopsItsSearch() throws Exception {
        user.saveInPreferences("device", "1");
        StubAir.register(new StandInCalorieMonitor("D0:39:72:11:22:33"));
        Intent connect = new Intent().putExtra("CONNECT", "connect");
        // The screen is paused right after setup, and nine seconds later legacyStatus must still
        // read SUCCESSFUL.
        Robolectric.buildActivity(DeviceActivity.class, connect).setup().pause();
        run(9);
        assertEquals("SUCCESSFUL", user.retrieveSavedPreference("legacyStatus"));
    }

    /** A sync done while the pair screen was paused shows once the screen resumes. */
    @Test
    public void resumingThePairScreenShowsASyncDoneWhilePaused() throws Exception {
        user.saveInPreferences("device", "1");
        StubAir.register(new StandInCalorieMonitor("D0:39:72:11:22:33"));
        Intent connect = new Intent().putExtra("CONNECT", "connect");
        ActivityController<DeviceActivity> pair = Robolectric.buildActivity(DeviceActivity.class, connect).setup().pause();
        run(9);
        // One more second after resume runs the work the screen posts when it comes back, before
        // the text is read.
        pair.resume();
        run(1);
        assertEquals("Sync Successful", ((TextView) pair.get().findViewById(R.id.deviceSyncPairTextView)).getText().toString());
    }

    @Test
    public void bluetoothOffStopsTheSearchAndAsksToTurnItOn() throws Exception {
        user.saveInPreferences("device", "1");
        Intent connect = new Intent().putExtra("CONNECT", "connect");
        Robolectric.buildActivity(DeviceActivity.class, connect).setup();
        run(1);
        // Bluetooth is turned off one second into the search.
        BluetoothAdapter.getDefaultAdapter().disable();
        run(8);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.turn_on_bluetooth),
                shadowOf(dialog).getTitle().toString());
        // After the dialog is dismissed, 16 more seconds must bring no new dialog. The latest one
        // stays the dismissed one, so the search does not retry.
        dialog.dismiss();
        run(16);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
    }

    @Test
    public void scaleSyncStoresTheWeighingAndSendsTheProfile() throws Exception {
        user.saveInPreferences("device", "3");
        StandInScale scale = new StandInScale("C4:BE:84:44:55:66");
        // Two weighings are stored. Afterwards none is left unsynced on the scale, and the saved
        // figures match what the metric test gets from 823 and 201, the later weighing.
        scale.weigh(800, 215);
        scale.weigh(823, 201);
        StubAir.register(scale);
        Activity main = AppStart.startApp();
        shadowOf(main).clickMenuItem(R.id.menuConnectDevice);
        run(3);

        assertEquals("180", user.retrieveSavedPreference("weight"));
        assertEquals("20", user.retrieveSavedPreference("bodyFat"));
        assertEquals("180", today("WEIGHT"));
        assertEquals("82", today("WEIGHT_METRIC"));
        assertEquals("20", today("BODYFAT"));
        assertEquals(0, scale.getUnsyncedCount());
        // The profile written back comes from setUp: 5 ft 10 in as 178 cm, male, the current age,
        // and not athletic for "normal".
        assertEquals(178, scale.getProfileHeightCm());
        assertTrue(scale.isProfileMale());
        assertEquals(user.getAge(), scale.getProfileAge());
        assertFalse(scale.isProfileAthletic());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("successfully synced"));
        // The scale path leaves legacyStatus as UNSUCCESSFUL, unlike the monitor runs.
        assertEquals("UNSUCCESSFUL", user.retrieveSavedPreference("legacyStatus"));
    }

    @Test
    public void calorieMonitorSyncSkipsOtherDevicesAndReadsPastDays() throws Exception {
        user.saveInPreferences("device", "1");
        final UUID heartRate = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
        // An anonymous StubPeripheral offering only the heart-rate service is registered first, so
        // the sync must pass over it and still reach the monitor.
        StubAir.register(new StubPeripheral("5C:31:3E:00:11:22", "HR Strap", heartRate) {
            @Override
            protected List<BluetoothGattService> buildServices() {
                return list(service(heartRate.toString()));
            }
        });
        StandInCalorieMonitor monitor = new StandInCalorieMonitor("D0:39:72:11:22:33");
        monitor.walk(1234);
        // Two past days are remembered as well as today's 1234 steps. The sync must read both and
        // leave the monitor disconnected.
        monitor.remember(5000, 6000);
        StubAir.register(monitor);
        shadowOf(AppStart.startApp()).clickMenuItem(R.id.menuConnectDevice);
        run(3);

        assertEquals("1234", today("STEPS"));
        assertEquals(2, monitor.getPastDaysRead());
        assertFalse(monitor.isConnected());
    }

    @Test
    public void scaleHoldingTheUsersProfileKeepsIt() throws Exception {
        user.saveInPreferences("device", "3");
        StandInScale scale = new StandInScale("C4:BE:84:44:55:66");
        scale.weigh(800, 215);
        StubAir.register(scale);
        Activity main = AppStart.startApp();
        shadowOf(main).clickMenuItem(R.id.menuConnectDevice);
        run(3);
        // A second weighing is added after the first sync, so the second sync reads it from a
        // scale that already holds the profile.
        scale.weigh(823, 201);
        shadowOf(main).clickMenuItem(R.id.menuConnectDevice);
        run(3);

        assertEquals("82", today("WEIGHT_METRIC"));
        // The profile is written once across both syncs, and today's metric weight follows the
        // newer weighing.
        assertEquals(1, scale.getProfileWrites());
    }

    /** A user on device 3 syncs a scale holding one weighing. */
    private StandInScale syncAScaleHolding(int weight, int bodyFat) throws Exception {
        user.saveInPreferences("device", "3");
        StandInScale scale = new StandInScale("C4:BE:84:44:55:66");
        scale.weigh(weight, bodyFat);
        StubAir.register(scale);
        shadowOf(AppStart.startApp()).clickMenuItem(R.id.menuConnectDevice);
        run(3);
        return scale;
    }

    @Test
    public void metricUserGetsTheScalesWeightInKilograms() throws Exception {
        // unitType in lowercase still selects metric.
        user.saveInPreferences("unitType", "metric");
        syncAScaleHolding(823, 201);

        assertEquals("82", user.retrieveSavedPreference("weight"));
        assertEquals("8", user.retrieveSavedPreference("weightTens"));
        // For a metric user, the preference and its digit keys hold kilograms, while the WEIGHT
        // column keeps 180.
        assertEquals("180", today("WEIGHT"));
    }

    @Test
    public void anAthleticUserOverSixtyFourIsSentAsAthletic() throws Exception {
        user.saveInPreferences("athleticType", "Athletic");
        user.saveInPreferences("birthYear", "1950");
        // Born in 1950 and marked Athletic, this user is sent as athletic with the current age,
        // whereas setUp's "normal" user is not.
        StandInScale scale = syncAScaleHolding(800, 215);

        assertTrue(scale.isProfileAthletic());
        assertEquals(user.getAge(), scale.getProfileAge());
    }
}
