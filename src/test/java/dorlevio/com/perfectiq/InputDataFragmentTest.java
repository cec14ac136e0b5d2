/*
 * Drives the Input Data page through the app's own start. Each test reaches MainActivity via
 * AppStart, selects drawer item 1, clicks list rows to open tagged dialog fragments, sets pickers
 * or text and presses OK. It then checks the User preferences and the DatabaseHandler row for the
 * chosen date. The fields main, page, user and today are set once per test in the @Before method
 * and shared by the helpers. Every interaction is followed by idling the main looper, so posted
 * fragment work has finished before anything is read.
 */
package dorlevio.com.perfectiq;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import dorlevio.com.perfectiq.start.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Input Data (drawer 1) from the app's start: the six dialogs and date picking. */
@RunWith(RobolectricTestRunner.class)
public class InputDataFragmentTest {

    private User user;
    private MainActivity main;
    private InputDataFragment page;
    private String today;

    @Before
    public void openInputData() throws Exception {
        // Preferences are written before startApp because the started activities read them as they
        // are created. currentMenuDate is set to today, so the dialogs write today's row unless
        // chooseDate changes it. The cast to MainActivity holds only if the start path ends there.
        user = User.getInstance(RuntimeEnvironment.getApplication());
        user.saveInPreferences("splashInfo", "ON");
        user.saveInPreferences("device", "0");
        today = user.getCurrentDate();
        user.saveInPreferences("currentMenuDate", today);
        main = (MainActivity) AppStart.startApp();
        main.onNavigationDrawerItemSelected(1);
        idle();
        // The page is read after idle because the drawer's fragment transaction commits on the
        // main looper.
        page = (InputDataFragment) main.getFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment openRow(int row, String tag) {
        // The row is clicked with no view and the position doubling as id. After idle, the
        // dialog's show transaction has run, so findFragmentByTag can return it; the result is
        // null if the row opened something else.
        page.getListView().performItemClick(null, row, row);
        idle();
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    /** Scrolls a picker: the value changes and the picker's own listener hears of it. */
    private static void pick(DialogFragment d, int pickerId, int value) {
        NumberPicker picker = d.getDialog().findViewById(pickerId);
        int old = picker.getValue();
        picker.setValue(value);
        // setValue does not notify the picker's listener, so the listener is called by hand with
        // the old and new values, as a user's scroll would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private static void type(DialogFragment d, String text) {
        ((EditText) d.getDialog().findViewById(R.id.dialogCaloriesStepsEditText)).setText(text);
    }

    /**
     * Calls the fragment's own pause and resume hooks without pausing the activity, so only the
     * dialog's state handling across them is exercised.
     */
    private static void pauseAndResume(DialogFragment d) {
        d.onPause();
        d.onResume();
    }

    /**
     * Presses the positive button; idle lets anything the click posted run before values are read.
     */
    private static void ok(DialogFragment d) {
        ((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String row(String field, String date) {
        return new DatabaseHandler(main).pullFieldFromDB(field, date);
    }

    /**
     * The day picker is zero-based, hence the minus 1; the month is passed as Calendar's own
     * zero-based value. The returned text is month name, two-digit day and four-digit year, which
     * test pastDateChangesOnlyThatDatesRow shows matches currentMenuDate.
     */
    private String chooseDate(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        shadowOf(main).clickMenuItem(R.id.menuInputDataDate);
        idle();
        DialogFragment d = (DialogFragment) main.getFragmentManager().findFragmentByTag("DATEPICKER_DIALOG");
        pick(d, R.id.dialogDateYearPicker, day.get(Calendar.YEAR));
        pick(d, R.id.dialogDateMonthPicker, day.get(Calendar.MONTH));
        pick(d, R.id.dialogDateDayPicker, day.get(Calendar.DAY_OF_MONTH) - 1);
        ok(d);
        return new java.text.SimpleDateFormat("MMMM dd, yyyy", java.util.Locale.ENGLISH).format(day.getTime());
    }

    @Test
    public void eachDialogOkStoresTodayInPreferencesAndRow() {
        // Weight is set digit by digit, so hundreds 1, tens 8 and singles 5 give 185. Distance 3,
        // 2 and 5 give 3.25, and sleep 7 and 30 give 07 hr 30 min.
        DialogFragment d = openRow(0, "INPUT_WEIGHT_DIALOG");
        pick(d, R.id.dialogWeightHundredsPicker, 1);
        pick(d, R.id.dialogWeightTensPicker, 8);
        pick(d, R.id.dialogWeightSinglesPicker, 5);
        ok(d);
        d = openRow(1, "INPUT_BODY_FAT_DIALOG");
        pick(d, R.id.dialogBodyFatPicker, 30);
        ok(d);
        d = openRow(2, "INPUT_CALORIES");
        type(d, "350");
        ok(d);
        d = openRow(3, "INPUT_STEPS");
        type(d, "4000");
        ok(d);
        d = openRow(4, "INPUT_DISTANCE");
        pick(d, R.id.dialogDistanceFullNumberPicker, 3);
        pick(d, R.id.dialogDistanceTenthDecimalPicker, 2);
        pick(d, R.id.dialogDistanceHundredthPicker, 5);
        ok(d);
        d = openRow(5, "INPUT_SLEEP");
        pick(d, R.id.dialogSleepHoursPicker, 7);
        pick(d, R.id.dialogSleepMinutesPicker, 30);
        ok(d);

        String[] prefs = {"weight", "bodyFat", "calories", "steps", "distance", "sleep"};
        String[] fields = {"WEIGHT", "BODYFAT", "CALORIES", "STEPS", "DISTANCE", "SLEEP"};
        // Preferences hold bare values while the row adds units, for example 185 becomes 185 lbs,
        // 30 becomes 30% and 3.25 becomes 3.25 mi.
        String[] stored = {"185", "30", "350", "4000", "3.25", "07 hr 30 min"};
        String[] rowValues = {"185 lbs", "30%", "350", "4000", "3.25 mi", "07 hr 30 min"};
        for (int i = 0; i < prefs.length; i++) {
            assertEquals(stored[i], user.retrieveSavedPreference(prefs[i]));
            assertEquals(rowValues[i], row(fields[i], today));
        }
        // The metric column is derived from the pound value: 185 lbs is about 83.9 kg, stored as
        // 84 kgs.
        assertEquals("84 kgs", row("WEIGHT_METRIC", today));
        // The screen dump is also the failure message, so a missing weight prints what the page
        // showed instead.
        assertTrue(AppStart.describe(main), AppStart.describe(main).contains("185 lbs"));
    }

    /** Leaving the app and coming back while a dialog is open keeps it working. */
    @Test
    public void dialogsWorkAfterPauseAndResume() {
        DialogFragment d = openRow(1, "INPUT_BODY_FAT_DIALOG");
        pauseAndResume(d);
        pick(d, R.id.dialogBodyFatPicker, 30);
        ok(d);
        d = openRow(2, "INPUT_CALORIES");
        pauseAndResume(d);
        type(d, "350");
        ok(d);
        d = openRow(3, "INPUT_STEPS");
        pauseAndResume(d);
        type(d, "4000");
        ok(d);
        d = openRow(4, "INPUT_DISTANCE");
        pauseAndResume(d);
        pick(d, R.id.dialogDistanceFullNumberPicker, 3);
        ok(d);
        d = openRow(5, "INPUT_SLEEP");
        pauseAndResume(d);
        pick(d, R.id.dialogSleepHoursPicker, 7);
        ok(d);
        String[] prefs = {"bodyFat", "calories", "steps", "distance", "sleep"};
        String[] stored = {"30", "350", "4000", "3.00", "07 hr 00 min"};
        for (int i = 0; i < prefs.length; i++) {
            assertEquals(stored[i], user.retrieveSavedPreference(prefs[i]));
        }
    }

    @Test
    public void aDialogOpenWhenTheScreenTurnsStillSaves() {
        // MainActivity is built directly rather than through startApp so recreate can rebuild it
        // as a rotation would. The dialog is then fetched again from the new activity's fragment
        // manager, since the old activity is gone.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.onNavigationDrawerItemSelected(1);
        idle();
        page = (InputDataFragment) main.getFragmentManager().findFragmentById(R.id.container);
        openRow(2, "INPUT_CALORIES");
        main = controller.recreate().get();
        idle();
        DialogFragment d = (DialogFragment) main.getFragmentManager().findFragmentByTag("INPUT_CALORIES");
        type(d, "300");
        ok(d);
        assertEquals("300", user.retrieveSavedPreference("calories"));
    }

    /**
     * Saves empty text in both dialogs; each value is expected to be stored as 0 rather than left
     * at its previous value.
     */
    private void saveCaloriesAndStepsBlank() {
        DialogFragment d = openRow(2, "INPUT_CALORIES");
        type(d, "");
        ok(d);
        d = openRow(3, "INPUT_STEPS");
        type(d, "");
        ok(d);
    }

    @Test
    public void emptyStepsOrCaloriesIsStoredAsZero() {
        user.saveInPreferences("calories", "700");
        user.saveInPreferences("steps", "900");
        // Nonzero values are seeded in the preferences and today's STEPS column, so a 0 afterwards
        // can only come from the blank save.
        new DatabaseHandler(main).updatePreviousEntryField(today, "STEPS", "900");
        saveCaloriesAndStepsBlank();
        assertEquals("0", user.retrieveSavedPreference("calories"));
        assertEquals("0", user.retrieveSavedPreference("steps"));
        assertEquals("0", row("STEPS", today));
        String yesterday = chooseDate(-1);
        saveCaloriesAndStepsBlank();
        // After the blank saves on the past date, indexes 2 and 3 of that date's stats are
        // expected to read 0.
        String[] stats = new DatabaseHandler(main).getStatsFromSelectedDate(yesterday, 0);
        assertEquals("0", stats[2]);
        assertEquals("0", stats[3]);
    }

    @Test
    public void pastDateChangesOnlyThatDatesRow() {
        user.saveInPreferences("bodyFat", "25");
        String yesterday = chooseDate(-1);
        assertEquals(yesterday, user.retrieveSavedPreference("currentMenuDate"));
        DialogFragment d = openRow(1, "INPUT_BODY_FAT_DIALOG");
        pick(d, R.id.dialogBodyFatPicker, 40);
        ok(d);
        assertEquals("40%", row("BODYFAT", yesterday));
        assertEquals("0", row("BODYFAT", today));
        assertEquals("25", user.retrieveSavedPreference("bodyFat"));
    }

    @Test
    public void pastDayWithDecimalWeightOrBlankDistanceOpens() {
        String yesterday = chooseDate(-1);
        new DatabaseHandler(main).updatePreviousEntryField(yesterday, "WEIGHT", "72.5 lbs");
        new DatabaseHandler(main).updatePreviousEntryField(yesterday, "DISTANCE", " ");
        ok(openRow(0, "INPUT_WEIGHT_DIALOG"));
        ok(openRow(4, "INPUT_DISTANCE"));
        assertEquals("73 lbs", row("WEIGHT", yesterday));
        assertEquals("0.00 mi", row("DISTANCE", yesterday));
    }

    @Test
    public void theDayPickerStopsAtTheMonthsLastDay() {
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        shadowOf(main).clickMenuItem(R.id.menuInputDataDate);
        idle();
        DialogFragment d = (DialogFragment) main.getFragmentManager().findFragmentByTag("DATEPICKER_DIALOG");
        pick(d, R.id.dialogDateYearPicker, lastYear);
        pick(d, R.id.dialogDateDayPicker, 30);
        pick(d, R.id.dialogDateMonthPicker, Calendar.FEBRUARY);
        ok(d);
        int last = new java.util.GregorianCalendar(lastYear, Calendar.FEBRUARY, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals("February " + last + ", " + lastYear, user.retrieveSavedPreference("currentMenuDate"));
    }

    @Test
    public void futureDateIsRefused() {
        chooseDate(1);
        assertEquals("Date is Invalid, please selected a past date", ShadowToast.getTextOfLatestToast());
        assertEquals(today, user.retrieveSavedPreference("currentMenuDate"));
    }
}
