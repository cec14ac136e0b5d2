/*
 * Shows a dialog where the user sets a distance on three wheels: whole units from 0 to 99, a
 * tenths digit and a hundredths digit, beside a fixed wheel that shows the unit label from
 * user.milesORKilos(). When it opens, the starting digits come from saved preferences if the menu
 * date equals the current date, and otherwise from the DISTANCE or DISTANCE_METRIC column for that
 * date. Each wheel change rewrites one digit string and refreshes the text view. Pressing OK joins
 * the digits into a value such as 12.34, writes it to preferences or the database by the same date
 * test, and reports to the target fragment.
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
public class InputDataDistanceDialog extends DialogFragment implements NumberPicker.OnValueChangeListener, DialogInterface.OnClickListener {

    private static final String TAG = "InputDataDistanceDialog";
    /**
     * Three editable wheels, plus measurementDisplay, a one-entry wheel used only to show the unit
     * label.
     */
    private NumberPicker fullNumbersPicker, tenthsNumberPicker, hundredthsNumberPicker, measurementDisplay;
    /**
     * Digit strings for the three wheels. totalDistance is built from them as whole + "." + tenths
     * + hundredths, so "5", "0", "7" gives "5.07".
     */
    private String fullNumber, singleDecimal, hundredthDecimal, totalDistance, selectedDate;
    /**
     * Labels shown on the tenths wheel in place of 0 to 9. The wheel's value stays the plain
     * digit.
     */
    private String[] singleDecimals = {".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};
    private User user;
    private TextView distanceTextView, titleTextView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_ip_distance, null);
        user = User.getInstance(getActivity());
        // selectedDate must be set before setAllViewsAndValues, because displaySelectedValues
        // compares it with the current date to pick the data source.
        selectedDate = user.retrieveSavedPreference("currentMenuDate");
        setAllViewsAndValues(v);
        setAllListeners();
        // Values are loaded a second time here, after the listeners are attached.
        // NumberPicker.setValue called from code does not fire OnValueChangeListener, so this load
        // does not change the text view through onValueChange.
        displaySelectedValues();
        // OK and Cancel both route to onClick in this class, and only OK saves.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(getString(R.string.ok), this)
                .setNegativeButton(getString(R.string.cancel), this)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All view and value fields are released when the dialog closes. They hold values again
        // only after onCreateDialog runs.
        nullifyEverything();
    }

    /**
     * Clears the three editable pickers, both text views, the digit strings and the label array
     * once the dialog's view is gone.
     */
    private void nullifyEverything() {
        fullNumbersPicker = null;
        tenthsNumberPicker = null;
        hundredthsNumberPicker = null;
        fullNumber = null;
        singleDecimal = null;
        hundredthDecimal = null;
        totalDistance = null;
        singleDecimals = null;
        distanceTextView = null;
        titleTextView = null;
    }

    /**
     * Hands the result string, in the "result" extra, to the fragment set as target, under its
     * request code. If there is no target, nothing is sent.
     */
    protected void sendResult(int resultCode, String result) {
        if (getTargetFragment() != null) {
            Intent i = new Intent();
            i.putExtra("result", result);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }
    }

    /**
     * Finds and styles the views and sets each wheel's range. Focus on picker children is blocked
     * so a wheel's inner text field cannot take focus. Starting values are then loaded.
     */
    private void setAllViewsAndValues(View v) {
        distanceTextView = (TextView) v.findViewById(R.id.dialogDistanceTextView);
        user.wireTextViewTypeFaceToBold(distanceTextView);
        titleTextView = (TextView) v.findViewById(R.id.distanceDialogueTitleTextView);
        titleTextView.setText(getString(R.string.distance));
        user.wireTextViewTypeFaceToRegular(titleTextView);
        fullNumbersPicker = (NumberPicker) v.findViewById(R.id.dialogDistanceFullNumberPicker);
        fullNumbersPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        fullNumbersPicker.setMinValue(0);
        fullNumbersPicker.setMaxValue(99);
        tenthsNumberPicker = (NumberPicker) v.findViewById(R.id.dialogDistanceTenthDecimalPicker);
        tenthsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        tenthsNumberPicker.setMinValue(0);
        tenthsNumberPicker.setMaxValue(9);
        tenthsNumberPicker.setDisplayedValues(singleDecimals);
        hundredthsNumberPicker = (NumberPicker) v.findViewById(R.id.dialogDistanceHundredthPicker);
        hundredthsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hundredthsNumberPicker.setMinValue(0);
        hundredthsNumberPicker.setMaxValue(9);
        measurementDisplay = (NumberPicker) v.findViewById(R.id.dialogDistanceMeasureDisplay);
        measurementDisplay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A range of 0 to 0 gives the unit wheel a single entry, whose label is set in
        // setValuesToPickers.
        measurementDisplay.setMinValue(0);
        measurementDisplay.setMaxValue(0);
        displaySelectedValues();
    }

    /**
     * Today's values come from four preference keys: the three digit strings and the full distance
     * text.
     */
    private void setValuesFromPrefs() {
        fullNumber = user.retrieveSavedPreference("userDistanceFull");
        singleDecimal = user.retrieveSavedPreference("userDistanceSingle");
        hundredthDecimal = user.retrieveSavedPreference("userDistanceHundredth");
        // Removes the unit label from the stored text so the unit is not shown twice when it is
        // appended below. For example, "3.25 MI" with label "MI" gives "3.25".
        totalDistance = user.retrieveSavedPreference("distance").replace(user.milesORKilos(), "").trim();
        distanceTextView.setText(totalDistance + " " + user.milesORKilos());
        setValuesToPickers();
    }

    /**
     * For a past date, reads the column that matches the unit system, shows that raw text, then
     * splits its digits into the three picker fields.
     */
    private void setValuesFromDB() {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        String distanceFromDB;
        if (user.isImperial()) {
            distanceFromDB = db.pullFieldFromDB("DISTANCE", selectedDate);
        } else {
            distanceFromDB = db.pullFieldFromDB("DISTANCE_METRIC", selectedDate);
        }
        distanceTextView.setText(distanceFromDB);
        // Removes the unit text and the decimal point, leaving only digits. For example, "12.34
        // MI" becomes "1234", and a blank becomes "0".
        distanceFromDB = user.trimTheExtras(distanceFromDB.replaceAll(user.milesORKilos(), "").replace(".", "").replace("MI", "").replace("KM", "").trim());
        int distanceStringLength = distanceFromDB.length();
        Log.d(TAG, "current length is " + distanceStringLength + " for " + distanceFromDB);
        // Digits are assigned from the right end: the last digit is hundredths, the one before it
        // is tenths, and the leading one or two digits are the whole part. For example, "1234"
        // gives 12, 3, 4, and "507" gives 5, 0, 7.
        if (distanceStringLength == 4) {
            fullNumber = String.valueOf(distanceFromDB.charAt(0)) + String.valueOf(distanceFromDB.charAt(1));
            singleDecimal = String.valueOf(distanceFromDB.charAt(2));
            hundredthDecimal = String.valueOf(distanceFromDB.charAt(3));
        } else if (distanceStringLength == 3) {
            fullNumber = String.valueOf(distanceFromDB.charAt(0));
            singleDecimal = String.valueOf(distanceFromDB.charAt(1));
            hundredthDecimal = String.valueOf(distanceFromDB.charAt(2));
        } else if (distanceStringLength == 2) {
            fullNumber = String.valueOf(distanceFromDB.charAt(0));
            singleDecimal = String.valueOf(distanceFromDB.charAt(1));
            hundredthDecimal = "0";
        } else if (distanceStringLength < 2) {
            fullNumber = String.valueOf(distanceFromDB.charAt(0));
            singleDecimal = "0";
            hundredthDecimal = "0";
        }
        setValuesToPickers();
        db.close();
    }

    /**
     * Each digit string is parsed to an int for its wheel. Any "." is replaced by "0" first, and
     * parseInt throws if anything else that is not a digit remains.
     */
    private void setValuesToPickers() {
        fullNumbersPicker.setValue(Integer.parseInt(fullNumber.replace(".", "0")));
        tenthsNumberPicker.setValue(Integer.parseInt(singleDecimal.replace(".", "0")));
        hundredthsNumberPicker.setValue(Integer.parseInt(hundredthDecimal));
        // The unit label is applied each time values load, as the single entry of
        // measurementDisplay.
        measurementDisplay.setDisplayedValues(new String[]{user.milesORKilos()});
    }

    /**
     * Uses the same data-source rule as updateUserOrDB: the current date uses preferences and any
     * other date uses the database.
     */
    private void displaySelectedValues() {
        if (selectedDate.equalsIgnoreCase(user.getCurrentDate())) {
            setValuesFromPrefs();
        } else {
            setValuesFromDB();
        }
    }

    /**
     * Only the three editable wheels report changes. measurementDisplay has no listener.
     */
    private void setAllListeners() {
        fullNumbersPicker.setOnValueChangedListener(this);
        tenthsNumberPicker.setOnValueChangedListener(this);
        hundredthsNumberPicker.setOnValueChangedListener(this);
    }

    private void updateUserOrDB() {
        // The whole part is not zero-padded. For example, "7", "0", "5" gives "7.05".
        totalDistance = fullNumber + "." + singleDecimal + hundredthDecimal;
        if (user.getCurrentDate().equalsIgnoreCase(selectedDate)) {
            updateInPreferences();
        } else {
            updateInDB();
        }
    }

    /**
     * Saves today's digits and total to preferences. The database row is updated only while the
     * bluetoothConnected preference reads DISCONNECTED, and it uses
     * user.bluetoothAndManualDistance() rather than totalDistance.
     */
    private void updateInPreferences() {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        user.saveInPreferences("userDistanceFull", fullNumber);
        user.saveInPreferences("userDistanceSingle", singleDecimal);
        user.saveInPreferences("userDistanceHundredth", hundredthDecimal);
        user.saveInPreferences("distance", totalDistance);
        if (user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("DISCONNECTED")) {
            // Writes both columns: the one for the current unit system with its label, and the
            // other with the value from getOtherDistance and a fixed KM or MI suffix.
            if (user.isImperial()) {
                db.updatePreviousEntryField(selectedDate, "DISTANCE", user.bluetoothAndManualDistance() + " " + user.milesORKilos());
                String totalDistanceMetric = user.getOtherDistance(user.bluetoothAndManualDistance());
                db.updatePreviousEntryField(selectedDate, "DISTANCE_METRIC", totalDistanceMetric + " KM");
                Log.d(TAG, "total user and bluetooth distance is " + user.bluetoothAndManualDistance() + " for today's date of " + selectedDate);
            } else {
                db.updatePreviousEntryField(selectedDate, "DISTANCE_METRIC", user.bluetoothAndManualDistance() + " " + user.milesORKilos());
                String totalDistanceImperial = user.getOtherDistance(user.bluetoothAndManualDistance());
                db.updatePreviousEntryField(selectedDate, "DISTANCE", totalDistanceImperial + " MI");
                Log.d(TAG, "total user and bluetooth steps is " + user.bluetoothAndManualDistance() + " for today's date of " + selectedDate);
            }
        }
        db.close();
        // Today's path returns the new total to the target. The past-date path returns null.
        sendResult(Activity.RESULT_OK, totalDistance);
    }

    /**
     * For a past date, stores exactly the picked distance in the current unit's column and its
     * converted value in the other column.
     */
    private void updateInDB() {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        if (user.isImperial()) {
            db.updatePreviousEntryField(selectedDate, "DISTANCE", totalDistance + " " + user.milesORKilos());
            String totalDistanceMetric = user.getOtherDistance(totalDistance);
            db.updatePreviousEntryField(selectedDate, "DISTANCE_METRIC", totalDistanceMetric + " KM");
        } else {
            db.updatePreviousEntryField(selectedDate, "DISTANCE_METRIC", totalDistance + " " + user.milesORKilos());
            String totalDistanceImperial = user.getOtherDistance(totalDistance);
            db.updatePreviousEntryField(selectedDate, "DISTANCE", totalDistanceImperial + " MI");
        }
        sendResult(Activity.RESULT_OK, null);
        db.close();
    }

    /**
     * Only the field of the wheel that changed is updated, and the other two keep their strings.
     * The text uses the wheel's int value, so tenths 3 appears as the "3" in "5.3x".
     */
    @Override
    public void onValueChange(NumberPicker picker, int previousValue, int newValue) {

        if (picker == fullNumbersPicker) {
            fullNumber = String.valueOf(newValue);
        }
        if (picker == tenthsNumberPicker) {
            singleDecimal = String.valueOf(newValue);
        }
        if (picker == hundredthsNumberPicker) {
            hundredthDecimal = String.valueOf(newValue);
        }
        distanceTextView.setText(fullNumber + "." + singleDecimal + hundredthDecimal + " " + user.milesORKilos());
    }

    /**
     * Only the positive button saves. Cancel just lets the dialog close.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            updateUserOrDB();
        }
    }

}
