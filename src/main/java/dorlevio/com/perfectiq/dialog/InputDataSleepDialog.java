/*
 * Shows a dialog for a night's sleep as an hours wheel (0 to 23) and a minutes wheel (0 to 59),
 * each beside a fixed label wheel. For the current date, starting values come from the
 * userSleepHours and userSleepMins preferences. For any other date, they are parsed from the SLEEP
 * column in the database. Wheel changes keep hours and minutes as two-digit strings and refresh
 * the text view. On OK, today's values go to preferences and the database row gets
 * user.totalCombinedSleep(), while a past date's row gets the picked text directly.
 */
package dorlevio.com.perfectiq.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

@SuppressWarnings("ALL")
public class InputDataSleepDialog extends DialogFragment implements NumberPicker.OnValueChangeListener, DialogInterface.OnClickListener {

    private static final String TAG = "InputDataSleepDialog";

    private User user;
    /**
     * Once a wheel moves these are two-digit strings, so hour 7 becomes "07". They are combined as
     * "07 hr 30 min" for display and for saving.
     */
    private String hours, minutes, selectedDate;
    private TextView textView, titleTextView;
    /**
     * hoursDisplay and minutesDisplay are one-entry wheels that only show the words hours and
     * minutes.
     */
    private NumberPicker hoursPicker, hoursDisplay, minutesPicker, minutesDisplay;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_ip_sleep, null);
        user = User.getInstance(getActivity());
        // Preference values are read here, before the views exist, so setViews can show them in
        // the text view even for a past date. The database path later overwrites that text.
        hours = user.retrieveSavedPreference("userSleepHours");
        minutes = user.retrieveSavedPreference("userSleepMins");
        selectedDate = user.retrieveSavedPreference("currentMenuDate");
        setViews(v);
        setPickerValuesAndListeners();
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(getString(R.string.ok), this)
                .setNegativeButton(getString(R.string.cancel), this)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nullifyEverything();
    }

    private void nullifyEverything() {
        textView = null;
        titleTextView = null;
        hoursPicker = null;
        hoursDisplay = null;
        minutesPicker = null;
        minutesDisplay = null;
        hours = null;
        minutes = null;
        selectedDate = null;
    }

    /**
     * Delivers the result through the target fragment's onActivityResult under its request code.
     * If there is no target, nothing is sent.
     */
    protected void sendResult(int resultCode, String result) {
        if (getTargetFragment() != null) {
            Intent i = new Intent();
            i.putExtra("result", result);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }
    }

    /**
     * Only finds, styles and blocks focus on the views. Ranges and values are set afterwards in
     * setPickerValuesAndListeners, which must run after this.
     */
    private void setViews(View v) {
        titleTextView = (TextView) v.findViewById(R.id.sleepDialogTitleTextView);
        user.wireTextViewTypeFaceToRegular(titleTextView);
        textView = (TextView) v.findViewById(R.id.dialogSleepTextView);
        textView.setText(hours + " hr " + minutes + " min");
        user.wireTextViewTypeFaceToBold(textView);
        hoursPicker = (NumberPicker) v.findViewById(R.id.dialogSleepHoursPicker);
        hoursPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutesPicker = (NumberPicker) v.findViewById(R.id.dialogSleepMinutesPicker);
        minutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hoursDisplay = (NumberPicker) v.findViewById(R.id.dialogSleepHoursDisplay);
        hoursDisplay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutesDisplay = (NumberPicker) v.findViewById(R.id.dialogSleepMinutesDisplay);
        minutesDisplay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Ranges are set before wireValuesToPickers so setValue lands inside 0 to 23 and 0 to 59.
     * Listeners are attached last, and setValue called from code does not fire them.
     */
    private void setPickerValuesAndListeners() {
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        hoursDisplay.setMinValue(0);
        hoursDisplay.setMaxValue(0);
        hoursDisplay.setDisplayedValues(new String[]{"hours"});
        hoursDisplay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesDisplay.setMinValue(0);
        minutesDisplay.setMaxValue(0);
        minutesDisplay.setDisplayedValues(new String[]{"minutes"});
        minutesDisplay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wireValuesToPickers();
        hoursPicker.setOnValueChangedListener(this);
        minutesPicker.setOnValueChangedListener(this);
    }

    /**
     * Reloads the strings from preferences. parseInt accepts a leading zero, so "07" sets the
     * wheel to 7.
     */
    private void getValuesFromPrefs() {
        hours = user.retrieveSavedPreference("userSleepHours");
        minutes = user.retrieveSavedPreference("userSleepMins");
        hoursPicker.setValue(Integer.parseInt(hours));
        minutesPicker.setValue(Integer.parseInt(minutes));
    }

    /**
     * Shows the stored text as it is, then strips the unit words so only digits remain for
     * formatSleepIfEmpty.
     */
    private void setDisplayFromDB() {
        Log.d(TAG, "calling sleep from DB");
        DatabaseHandler db = new DatabaseHandler(getActivity());
        String sleepFromDB = db.pullFieldFromDB("SLEEP", selectedDate);
        textView.setText(sleepFromDB);
        sleepFromDB = sleepFromDB.replace("HRS,", "").replace(getString(R.string.hrs), "").replace("MINS", "").replace(getString(R.string.min), "").replace("  ", "").replace("S", "").trim();
        formatSleepIfEmpty(user.trimTheExtras(sleepFromDB));
        hoursPicker.setValue(Integer.parseInt(hours));
        minutesPicker.setValue(Integer.parseInt(minutes));
        db.close();
    }

    /**
     * Four digits are split into two for hours and two for minutes, so "0730" gives "07" and "30".
     * Two digits reset both to "00". Any other length keeps the preference values read in
     * onCreateDialog.
     */
    private void formatSleepIfEmpty(String sleepFromDB) {
        Log.d(TAG, "sleepFromDB is " + sleepFromDB);
        if (sleepFromDB.length() == 4) {
            hours = String.valueOf(sleepFromDB.charAt(0)) + String.valueOf(sleepFromDB.charAt(1));
            minutes = String.valueOf(sleepFromDB.charAt(2)) + String.valueOf(sleepFromDB.charAt(3));
        } else if (sleepFromDB.length() == 2) {
            hours = "00";
            minutes = "00";
        }
    }

    private void wireValuesToPickers() {
        Log.d(TAG, "pulling info from selected date " + selectedDate);
        // Today reads preferences and any other date reads the database, which is the same test
        // updateUserOrDB uses for saving.
        if (selectedDate.equalsIgnoreCase(user.getCurrentDate())) {
            getValuesFromPrefs();
        } else {
            setDisplayFromDB();
        }
    }

    private void updateUserOrDB() {
        // The menu date is read again into a local that shadows the field.
        String selectedDate = user.retrieveSavedPreference("currentMenuDate");
        // For example, "08 hr 05 min".
        String sleep = hours + " hr " + minutes + " min";
        DatabaseHandler db = new DatabaseHandler(getActivity());
        if (user.getCurrentDate().equalsIgnoreCase(selectedDate)) {
            user.saveInPreferences("sleep", sleep);
            user.saveInPreferences("userSleepHours", hours);
            user.saveInPreferences("userSleepMins", minutes);
            Log.d(TAG, "total combine sleep is " + user.totalCombinedSleep());
            // Today's row is written every time, with no bluetoothConnected check, and it uses the
            // combined total rather than the picked value.
            db.updatePreviousEntryField(selectedDate, "SLEEP", user.totalCombinedSleep());
            Log.d(TAG, "total combined sleep is " + user.totalCombinedSleep());
            sendResult(Activity.RESULT_OK, null);
        } else {
            db.updatePreviousEntryField(selectedDate, "SLEEP", sleep);
            sendResult(Activity.RESULT_OK, null);
        }
        db.close();
    }

    @Override
    public void onValueChange(NumberPicker picker, int previousValue, int newValue) {
        if (picker == hoursPicker) {
            // Values below 10 get a leading zero so the strings keep two digits. For example, 5
            // gives "05".
            if (hoursPicker.getValue() < 10) {
                hours = "0" + String.valueOf(newValue);
            } else {
                hours = String.valueOf(newValue);
            }
        }
        if (picker == minutesPicker) {
            if (minutesPicker.getValue() < 10) {
                minutes = "0" + String.valueOf(newValue);
            } else {
                minutes = String.valueOf(newValue);
            }
        }
        textView.setText(hours + " hr " + minutes + " min");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button saves. Cancel just closes.
        if (which == Dialog.BUTTON_POSITIVE) {
            updateUserOrDB();
        }
    }

}
