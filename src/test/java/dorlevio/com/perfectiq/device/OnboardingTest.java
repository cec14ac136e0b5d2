/*
 * Robolectric tests that drive DeviceActivity's onboarding screens by clicking buttons, setting
 * number pickers and filling text fields. They then check the saved profile, today's
 * DatabaseHandler row and which activity starts next. The helpers idle the main looper after each
 * click, so fragment swaps and posted work finish before the next step looks up views. profile()
 * is the shared run from the hello page through name and email. A last test checks MainActivity's
 * device page against the pairing preferences.
 */
package dorlevio.com.perfectiq.device;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.MainActivity;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.settings.SettingsAttributes;
import dorlevio.com.perfectiq.start.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private static void click(Activity a, int id) {
        // Idling after the click lets the fragment transaction or posted work it triggers run, so
        // the next findViewById sees the new page.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Activity a, int id, int value) {
        NumberPicker picker = (NumberPicker) a.findViewById(id);
        picker.setValue(value);
        // NumberPicker.setValue does not notify its listener, so the listener is called by hand
        // with an old value of 0 to reproduce a user's change.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, value);
    }

    private static void nameEmail(Activity a, String name, String email) {
        ((EditText) a.findViewById(R.id.deviceNameEditText)).setText(name);
        ((EditText) a.findViewById(R.id.deviceEmailEditText)).setText(email);
        click(a, R.id.deviceNameEmailOKButton);
    }

    private static ListFragment list(Activity a, int container) {
        // findFragmentById returns null if nothing is in the container; the cast assumes a
        // ListFragment is shown there.
        return (ListFragment) a.getFragmentManager().findFragmentById(container);
    }

    @Test
    public void freshInstallGoesThroughOnboardingToMainWithProfileSaved() throws Exception {
        Activity a = AppStart.startApp();
        assertTrue(a instanceof DeviceActivity);
        click(a, R.id.getStartedButton);
        // This is row 0 of the device list, and the saved device preference afterwards reads "0".
        list(a, R.id.deviceContainer).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.splashScreenFragmentButton);
        profile(a);
        click(a, R.id.goToReportsButton);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Opening MainActivity must also finish the onboarding screen.
        assertTrue(a.isFinishing());
        User user = User.getInstance(a);
        // Gender is lowercased before comparing, so its stored case goes unchecked. The weight
        // goal must be 132 both as a total and from its three digit keys, matching the weight
        // picked.
        assertEquals("Ann|ann@mail.example|female|5 FT 6 IN|132|0|ON|132|132",
                String.join("|", user.retrieveSavedPreference("name"), user.retrieveSavedPreference("email"),
                        user.retrieveSavedPreference("gender").toLowerCase(), user.retrieveSavedPreference("height"),
                        user.retrieveSavedPreference("weight"), user.retrieveSavedPreference("device"),
                        user.retrieveSavedPreference("splashInfo"), user.retrieveSavedPreference("totalWeightGoal"),
                        user.retrieveSavedPreference("weightGoalHundreds") + user.retrieveSavedPreference("weightGoalTens")
                                + user.retrieveSavedPreference("weightGoalSingles")));
        assertEquals("132", new DatabaseHandler(a).pullFieldFromDB("WEIGHT", user.getCurrentDate()));
        // 132 × 0.4536 = 59.87, which is stored in the metric column as 60.
        assertEquals("60", new DatabaseHandler(a).pullFieldFromDB("WEIGHT_METRIC", user.getCurrentDate()));
        // Building MainActivity from the recorded intent checks that it starts with the saved
        // profile without throwing.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** From the hello page to name and email: a 5 ft 6 in, 132 lb woman named Ann. */
    private static void profile(Activity a) {
        click(a, R.id.deviceHelloFragmentButton);
        click(a, R.id.femaleImageButton);
        click(a, R.id.settingsGenderOKButton);
        pick(a, R.id.imperialFtNumberPicker, 5);
        pick(a, R.id.imperialInNumberPicker, 6);
        click(a, R.id.imperialHeightOkButton);
        pick(a, R.id.settingsWeightHundredsNumberPicker, 1);
        pick(a, R.id.settingsWeightTensNumberPicker, 3);
        pick(a, R.id.settingsWeightSinglesNumberPicker, 2);
        click(a, R.id.settingsWeightOkButton);
        // The birthday page is accepted as shown, with no picker set.
        click(a, R.id.settingsBirthdayOkButton);
        nameEmail(a, "Ann", "ann@mail.example");
    }

    @Test
    public void onboardingWithNoDeviceSetsTheGoals() throws Exception {
        Activity a = AppStart.startApp();
        click(a, R.id.getStartedButton);
        // After row 4 the test goes straight into profile() and clicks no splash-screen button,
        // unlike the row 0 run.
        list(a, R.id.deviceContainer).getListView().performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        profile(a);

        User user = User.getInstance(a);
        assertEquals("132|132", user.retrieveSavedPreference("totalWeightGoal") + "|" + user.retrieveSavedPreference("weightGoalHundreds")
                + user.retrieveSavedPreference("weightGoalTens") + user.retrieveSavedPreference("weightGoalSingles"));
        // The expected 1783 is the calories goal that onboarding saves for this profile.
        assertEquals("1783", user.retrieveSavedPreference("caloriesGoal"));
    }

    @Test
    public void nameEmailNeedsANameAndAnEmailWithAt() {
        Activity a = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        User user = User.getInstance(a);
        // Device 2 is saved, and the name and email fragment is placed in the container directly,
        // skipping the earlier pages.
        user.saveInPreferences("device", "2");
        a.getFragmentManager().beginTransaction()
                .replace(R.id.deviceContainer, DeviceNameEmailFragment.newInstance(0)).commit();
        shadowOf(Looper.getMainLooper()).idle();

        // A name of one space counts as missing, and an email without @ is rejected. Neither
        // attempt may save a field or start an activity.
        nameEmail(a, " ", "ann@mail.example");
        nameEmail(a, "Ann", "ann.mail.example");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fields missing"));
        assertEquals("0", user.retrieveSavedPreference("name"));
        assertEquals("0", user.retrieveSavedPreference("email"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With both fields valid, the name is saved and MainActivity starts.
        nameEmail(a, "Ann", "ann@mail.example");
        assertEquals("Ann", user.retrieveSavedPreference("name"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void devicePageShowsPairingStateAndOpensPairScreen() {
        User user = User.getInstance(RuntimeEnvironment.getApplication());
        user.saveInPreferences("splashInfo", "ON");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drawer item 3 opens the device page as a ListFragment in R.id.container.
        main.get().onNavigationDrawerItemSelected(3);
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment page = list(main.get(), R.id.container);
        assertEquals("Device Not Paired", ((SettingsAttributes) page.getListAdapter().getItem(1)).getAttribute());

        user.saveInPreferences("bluetoothConnected", "CONNECTED");
        user.saveInPreferences("deviceId", "C4:7F:51");
        // pause().resume() makes the page rebuild its rows from the new preferences, while page
        // still refers to the same fragment.
        main.pause().resume();
        assertEquals("Paired to Device C4:7F:51", ((SettingsAttributes) page.getListAdapter().getItem(1)).getAttribute());
        // Clicking the pairing row opens DeviceActivity with the CONNECT extra that the pair
        // screen reads.
        page.getListView().performItemClick(null, 1, 1);
        Intent pair = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), pair.getComponent().getClassName());
        assertEquals("connect", pair.getStringExtra("CONNECT"));

        user.saveInPreferences("device", "4");
        main.pause().resume();
        // The row count follows the saved device: 1 row for device 4 and 2 for device 1.
        assertEquals(1, page.getListAdapter().getCount());
        user.saveInPreferences("device", "1");
        main.pause().resume();
        assertEquals(2, page.getListAdapter().getCount());
    }
}
