/*
 * Robolectric tests that drive the settings editors as a user would. start() launches the app
 * through AppStart; openSettings then picks Settings in the navigation drawer, taps a row of the
 * list in the main container, and builds SettingsActivity from the intent Robolectric recorded.
 * Each editor is opened by tapping a row of the ListFragment in settingsContainer, filled through
 * pick, type and press, and confirmed with its OK button. Assertions read the row value from the
 * list adapter or the value saved in User preferences. Every click is followed by idling the main
 * looper, so queued fragment work finishes before the next step.
 */
package dorlevio.com.perfectiq.settings;

import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import dorlevio.com.perfectiq.MainActivity;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.start.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

/** The settings editors, reached from the app's start: drawer Settings, then a settings row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.RealBack.class)
public class SettingsTest {

    /** Back as Android does it (pop the fragment back stack, else finish), not Robolectric's finish. */
    @Implements(Activity.class)
    public static class RealBack extends ShadowActivity {
        /**
         * Robolectric injects the activity this shadow belongs to.
         */
        @RealObject private Activity activity;

        @Implementation
        protected void onBackPressed() {
            // directlyOn runs Activity's own onBackPressed rather than this shadow's, so the call
            // does not come back here.
            Shadow.directlyOn(activity, Activity.class, "onBackPressed");
        }
    }

    private Application app;
    private User user;
    private MainActivity main;
    private Activity settings;
    /**
     * Kept so a test can pause and resume the settings activity it opened.
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void start() throws Exception {
        // A static field can outlive a single test, so each test starts it from 0 before the app
        // runs.
        SettingsActivity.stackCount = 0;
        app = RuntimeEnvironment.getApplication();
        user = User.getInstance(app);
        user.saveInPreferences("splashInfo", "ON");
        main = (MainActivity) AppStart.startApp();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted fragment transactions, so
        // their effects are visible to the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drawer Settings, then the settings row, which starts SettingsActivity with its "key". */
    private void openSettings(int row) {
        // Drawer position 2 puts the settings list into R.id.container.
        main.onNavigationDrawerItemSelected(2);
        idle();
        // In these tests row 0 opens Profile, 1 the general settings (display units at row 9), and
        // 2 the daily goals.
        click((ListFragment) main.getFragmentManager().findFragmentById(R.id.container), row);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its first fragment is in
        // settingsContainer before a row is tapped.
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        settings = controller.get();
    }

    private static void click(ListFragment list, int row) {
        ListView view = list.getListView();
        view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
        idle();
    }

    private ListFragment shown() {
        // Whatever ListFragment currently fills settingsContainer; after an editor's OK this is
        // the list again, which row() reads.
        return (ListFragment) settings.getFragmentManager().findFragmentById(R.id.settingsContainer);
    }

    private void open(int row) {
        click(shown(), row);
    }

    /** Moves a picker as a scroll does, telling its listener. */
    private void pick(int picker, int value) {
        // Calls the view's setValueInternal with notify true, the path a NumberPicker scroll
        // takes, so the editor's value-change listener runs; the public setValue would not tell
        // it.
        callInstanceMethod(settings.findViewById(picker), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private void type(int field, String text) {
        ((EditText) settings.findViewById(field)).setText(text);
    }

    private void press(int button) {
        settings.findViewById(button).performClick();
        idle();
    }

    /** The value the list now shows in a row. */
    private String row(int row) {
        // Reads the SettingsAttributes item behind the row rather than its view, so it gives the
        // value the list holds after the editor saved.
        return ((SettingsAttributes) shown().getListAdapter().getItem(row)).getAttribute();
    }

    @Test
    public void profileEditorsSaveOnOk() {
        openSettings(0);
        open(0);
        type(R.id.settingsEntryEditText, "Ann");
        press(R.id.settingsEditTextOKButton);
        open(1);
        // Only feet is picked; inches stays at 0, giving 6 FT 0 IN.
        pick(R.id.imperialFtNumberPicker, 6);
        press(R.id.imperialHeightOkButton);
        open(2);
        pick(R.id.settingsWeightHundredsNumberPicker, 1);
        // Hundreds 1 and tens 8, with singles left at 0, make 180 lbs.
        pick(R.id.settingsWeightTensNumberPicker, 8);
        press(R.id.settingsWeightOkButton);
        open(3);
        press(R.id.femaleImageButton);
        press(R.id.settingsGenderOKButton);
        open(4);
        // The birthday row's text is not asserted; the saved birthYear preference is checked
        // instead.
        pick(R.id.birthdayYearNumberPicker, 1990);
        press(R.id.settingsBirthdayOkButton);
        open(5);
        type(R.id.settingsEntryEditText, "ann@x.example");
        press(R.id.settingsEditTextOKButton);
        assertEquals("Ann", row(0));
        assertEquals("6 FT 0 IN", row(1));
        assertEquals("180 lbs", row(2));
        assertEquals("Female", row(3));
        assertEquals("1990", user.retrieveSavedPreference("birthYear"));
        assertEquals("ann@x.example", row(5));
    }

    @Test
    public void generalAndWatchEditorsSaveOnOk() {
        openSettings(1);
        open(0);
        // On row 0 picker value 1 reads athletic; on row 1 the same value reads 24 Hour.
        pick(R.id.generalSettingsPicker, 1);
        press(R.id.generalPickerOkButton);
        open(1);
        pick(R.id.generalSettingsPicker, 1);
        press(R.id.generalPickerOkButton);
        open(3);
        pick(R.id.autoStrideOnOffPicker, 1);
        pick(R.id.autoStrideDistancePicker, 40);
        press(R.id.autoStrideOkButton);
        open(4);
        pick(R.id.autoSleepOnOffPicker, 1);
        // These hour pickers show one more than the value given: 9 starts the row with 10:, and
        // alarm value 6 below shows 07: 00 AM.
        pick(R.id.autoSleepHourStartPicker, 9);
        press(R.id.autoSleepOKButton);
        open(6);
        pick(R.id.alarmOnOffNumberPicker, 1);
        pick(R.id.alarmHoursNumberPicker, 6);
        press(R.id.alarmOkButton);
        assertEquals("athletic", row(0));
        assertEquals("24 Hour", row(1));
        assertEquals("40 in", row(3));
        assertTrue(row(4).startsWith("10:"));
        assertEquals("07: 00 AM", row(6));

        // The first SettingsActivity is finished before openSettings builds a new one from the
        // next recorded intent.
        settings.finish();
        openSettings(3);
        open(0);
        pick(R.id.generalSettingsPicker, 2);
        press(R.id.generalPickerOkButton);
        assertEquals("distance", row(0));
    }

    @Test
    public void goalEditorsSaveOnOk() {
        openSettings(2);
        open(0);
        // Only singles is picked (5); hundreds and tens stay at 0, and the row keeps three digits:
        // 005 lbs.
        pick(R.id.settingsWeightSinglesNumberPicker, 5);
        press(R.id.settingsWeightOkButton);
        open(1);
        pick(R.id.bodyFatNumberPicker, 20);
        press(R.id.bodyFatGoalOkButton);
        open(2);
        type(R.id.settingsNumbersEditText, "12000");
        press(R.id.settingsNumbersOKButton);
        open(4);
        // Whole miles 6, with the fraction left at 0, shows as 6.00 mi.
        pick(R.id.distanceFullNumbersPicker, 6);
        press(R.id.okButton);
        open(5);
        pick(R.id.sleepHoursNumberPicker, 7);
        press(R.id.sleepGoalOkButton);
        assertEquals("005 lbs", row(0));
        assertEquals("20%", row(1));
        assertEquals("12000", row(2));
        assertEquals("6.00 mi", row(4));
        assertEquals("7 hr 0 min", row(5));
    }

    /** Display units is the last general settings row; its switch converts and converts back. */
    @Test
    public void unitSwitchConvertsBothWays() {
        // Imperial starting values: 150 lb split into digits 1, 5 and 0, height 5 ft 10 in,
        // distance goal 4.50 and distance 1.00.
        String[][] prefs = {{"weight", "150"}, {"weightHundreds", "1"}, {"weightTens", "5"}, {"weightSingles", "0"},
                {"feet", "5"}, {"inches", "10"}, {"distanceGoal", "4.50"}, {"distance", "1.00"}};
        for (String[] pref : prefs) {
            user.saveInPreferences(pref[0], pref[1]);
        }
        openSettings(1);
        open(9);
        pick(R.id.generalSettingsPicker, 1);
        press(R.id.generalPickerOkButton);
        assertEquals("Metric", row(9));
        // Switching to metric converts the stored values. 150 lb is about 68.04 kg, so 68 with
        // singles digit 8, and 70 in is 177.8 cm, shown as 178 CM. 4.50 mi is about 7.24 km, and
        // 1.00 mi about 1.61 km.
        assertEquals("68", user.retrieveSavedPreference("weight"));
        assertEquals("8", user.retrieveSavedPreference("weightSingles"));
        assertEquals("178 CM", user.retrieveSavedPreference("heightMetric"));
        assertEquals("7.24", user.retrieveSavedPreference("distanceGoal"));
        assertEquals("1.61", user.retrieveSavedPreference("distance"));

        open(9);
        // Switching back must turn every value into its imperial form again, with the same figures
        // that were stored first.
        pick(R.id.generalSettingsPicker, 0);
        press(R.id.generalPickerOkButton);
        assertEquals("Imperial", row(9));
        assertEquals("150", user.retrieveSavedPreference("weight"));
        assertEquals("5 FT 10 IN", user.retrieveSavedPreference("height"));
        assertEquals("4.50", user.retrieveSavedPreference("distanceGoal"));
        assertEquals("1.00", user.retrieveSavedPreference("distance"));
    }

    /** Display units left and resumed before OK, and a first birthday confirmed as shown, save. */
    @Test
    public void unitsAfterAPauseAndAFirstBirthdaySaveOnOk() {
        openSettings(1);
        open(9);
        pick(R.id.generalSettingsPicker, 1);
        // Pausing and resuming between the pick and OK must not lose the picked value.
        controller.pause().resume();
        press(R.id.generalPickerOkButton);
        assertEquals("Metric", row(9));

        settings.finish();
        openSettings(0);
        open(4);
        // OK without touching the birthday pickers saves the first values they show: January 1 of
        // the current year.
        press(R.id.settingsBirthdayOkButton);
        assertEquals("January", user.retrieveSavedPreference("birthMonth"));
        assertEquals("January 1, " + user.getCurrentYear(), user.retrieveSavedPreference("birthday"));
    }

    /** Two distance goals saved, then another goal editor: Back returns to the goals list. */
    @Test
    public void backAfterDistanceGoalsShowsTheList() {
        openSettings(2);
        // The distance goal editor is confirmed twice, then the body fat goal editor is opened;
        // Back through RealBack must leave the activity running with the goals list shown.
        open(4);
        press(R.id.okButton);
        open(4);
        press(R.id.okButton);
        open(1);
        settings.onBackPressed();
        idle();
        assertFalse(settings.isFinishing());
        assertTrue(shown() instanceof DailyGoalsFragment);
    }

    /** Drawer Settings, drawer Device, Back, then Profile's height editor OK returns to Profile. */
    @Test
    public void heightEditorAfterDevicePageReturnsToProfile() {
        main.onNavigationDrawerItemSelected(2);
        idle();
        // Back on the main activity must bring the settings list back into R.id.container, since
        // the next step taps its row 0.
        main.onNavigationDrawerItemSelected(3);
        idle();
        main.onBackPressed();
        idle();
        click((ListFragment) main.getFragmentManager().findFragmentById(R.id.container), 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        open(1);
        // Only inches is picked (4); feet stays at 0, so the row reads 0 FT 4 IN once OK returns
        // to ProfileFragment.
        pick(R.id.imperialInNumberPicker, 4);
        press(R.id.imperialHeightOkButton);
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals("0 FT 4 IN", row(1));
    }
}
