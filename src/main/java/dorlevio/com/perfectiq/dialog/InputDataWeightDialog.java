/*
 * Lets the user set a whole weight of up to three digits for the date held in the
 * "currentMenuDate" preference, using three digit pickers and a one-entry unit picker.
 * onCreateDialog reads that date, decides whether it is today, and then fills the pickers either
 * from saved preferences (today) or from that date's database row. Each digit change updates the
 * hundreds, tens and singles strings and the preview text. On OK the value goes to the database in
 * both unit columns and, for today, also to preferences, after which the target fragment receives
 * RESULT_OK.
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

public class InputDataWeightDialog extends DialogFragment implements NumberPicker.OnValueChangeListener, DialogInterface.OnClickListener {

    private static final String TAG = "InputDataWeightDialog";

    private TextView weightTextView;
    private TextView titletextView;
    private NumberPicker hundredsPicker, tensPicker, singlesPicker, measurementPicker;
    private User user;
    private boolean isCurrentWeight;
    /**
     * The three digit strings are what gets saved, so they must be non-null before
     * validateWeightString runs; setValues fills them when the dialog is built.
     */
    private String hundreds, tens, singles;
    private String selectedDate; // today or a previous day

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The user and selectedDate must be set first, because isCurrentDate and setViewsAndValues
        // both read them.
        user = User.getInstance(getActivity());
        selectedDate = user.retrieveSavedPreference("currentMenuDate");
        isCurrentWeight = isCurrentDate();
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_ip_weight, null);
        setViewsAndValues(v);
        // Listeners are attached only after setViewsAndValues has given the pickers their starting
        // values.
        setListeners();
        // OK is routed to onClick in this class, while Cancel has no listener and only dismisses.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nullifyEverything();
    }

    /**
     * Clears the view references and digit state once the view is gone, but keeps user.
     */
    private void nullifyEverything() {
        weightTextView = null;
        titletextView = null;
        hundredsPicker = null;
        tensPicker = null;
        singlesPicker = null;
        measurementPicker = null;
        isCurrentWeight = false;
        hundreds = null; tens = null; singles = null;
        selectedDate = null;
    }

    /**
     * Does nothing without a target fragment. Otherwise it calls that fragment's onActivityResult
     * directly with the target request code and an Intent whose "result" extra is null for every
     * caller here.
     */
    protected void sendResult(int resultCode, String result) {
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra("result", result);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    // checks if the selected date is the current date or not
    private void updateUserOrDB() {
        // validateWeightString adds " " plus the user.LBSORKGS() string, and this strips both
        // again. For digits 0, 7, 2 that leaves "72".
        String totalWeight = validateWeightString().replace(user.LBSORKGS(), "").trim();
        // Both branches write to the database and both send RESULT_OK; only today's date also
        // touches preferences.
        if (user.getCurrentDate().equalsIgnoreCase(selectedDate)) {
            // updates user in preferences
            updateInPreferences(totalWeight);
            updateInDB(totalWeight);
        } else {
            // updates the database
            updateInDB(totalWeight);
            sendResult(Activity.RESULT_OK, null);
        }
    }

    /**
     * The digits are stored separately so that setValuesFromPreferences can restore the pickers
     * without splitting the total, and "weight" holds the bare number shown in the preview.
     */
    private void updateInPreferences(String totalWeight) {
        user.saveInPreferences("weightHundreds", hundreds);
        user.saveInPreferences("weightTens", tens);
        user.saveInPreferences("weightSingles", singles);
        user.saveInPreferences("weight", totalWeight);
        sendResult(Activity.RESULT_OK, null);
    }

    /**
     * The entered number goes into the column that matches isImperial, and user.getOtherWeight
     * fills the other column. Each column gets its own suffix: " lbs" for WEIGHT and " kgs" for
     * WEIGHT_METRIC.
     */
    private void updateInDB(String totalWeight) {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        if (user.isImperial()) {
            db.updatePreviousEntryField(selectedDate, "WEIGHT", totalWeight + " lbs");
            String totalWeightMetric = user.getOtherWeight(totalWeight);
            db.updatePreviousEntryField(selectedDate, "WEIGHT_METRIC", totalWeightMetric + " kgs");
            Log.d(TAG, "entered values into the database for " +
                    selectedDate + " : " + totalWeight + " IMP, " + totalWeightMetric + " MET");
        } else {
            db.updatePreviousEntryField(selectedDate, "WEIGHT_METRIC", totalWeight + " kgs");
            String totalWeightImperial = user.getOtherWeight(totalWeight);
            db.updatePreviousEntryField(selectedDate, "WEIGHT", totalWeightImperial + " lbs");
            Log.d(TAG, "entered values into the database for " +
                    selectedDate + " : " + totalWeight + " MET, " + totalWeightImperial + " IMP");
        }
        db.close(); // closes connection
    }

    private void setViewsAndValues(View v) {
        weightTextView = (TextView) v.findViewById(R.id.dialogWeightTextView);
        titletextView = (TextView) v.findViewById(R.id.weightTitleDialogTextView);

        user.wireTextViewTypeFaceToRegular(titletextView);
        user.wireTextViewTypeFaceToBold(weightTextView);

        hundredsPicker = (NumberPicker) v.findViewById(R.id.dialogWeightHundredsPicker);
        // FOCUS_BLOCK_DESCENDANTS keeps each picker's inner text field from taking focus, so
        // values change only by scrolling.
        hundredsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hundredsPicker.setMaxValue(0);
        hundredsPicker.setMaxValue(9);

        tensPicker = (NumberPicker) v.findViewById(R.id.dialogWeightTensPicker);
        tensPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The tens and singles pickers each span the digits 0 to 9.
        tensPicker.setMinValue(0);
        tensPicker.setMaxValue(9);

        singlesPicker = (NumberPicker) v.findViewById(R.id.dialogWeightSinglesPicker);
        singlesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        singlesPicker.setMinValue(0);
        singlesPicker.setMaxValue(9);

        measurementPicker = (NumberPicker) v.findViewById(R.id.dialogWeightMeasurementPicker);
        measurementPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The unit picker holds exactly one entry at index 0, shown as the user.LBSORKGS() string;
        // it has no listener and only labels the unit.
        measurementPicker.setMinValue(0);
        measurementPicker.setMaxValue(0);
        measurementPicker.setDisplayedValues(new String[]{user.LBSORKGS()});

        // This must run after the pickers are found and isCurrentWeight is set, since setValues
        // relies on both.
        setValues();
    }

    private void setValues() {
        if (isCurrentWeight) {
            setValuesFromPreferences();
        } else {
            setValuesFromDB();
        }
    }

    /**
     * Each digit preference must hold a numeric string, or Integer.parseInt throws while the
     * dialog is being built.
     */
    private void setValuesFromPreferences() {
        weightTextView.
                setText(
                        user.retrieveSavedPreference("weight") + " " +
                                user.LBSORKGS());

        hundredsPicker.
                setValue(Integer.parseInt(user.retrieveSavedPreference("weightHundreds")));
        tensPicker.
                setValue(Integer.parseInt(user.retrieveSavedPreference("weightTens")));
        singlesPicker.
                setValue(Integer.parseInt(user.retrieveSavedPreference("weightSingles")));

        // The digits are kept as strings too, so a change to a single picker still yields a full
        // total in validateWeightString.
        hundreds = user.retrieveSavedPreference("weightHundreds");
        tens = user.retrieveSavedPreference("weightTens");
        singles = user.retrieveSavedPreference("weightSingles");
    }

    private void setValuesFromDB() {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        String weightFromDB;
        if (user.isImperial()) {
            // The stored text carries a unit suffix; it is shown as it is and then stripped below.
            weightFromDB = db.pullFieldFromDB("WEIGHT", selectedDate);
        } else {
            weightFromDB = db.pullFieldFromDB("WEIGHT_METRIC", selectedDate);
        }

        weightTextView.setText(weightFromDB);
        // String.replace is case-sensitive, so the uppercase "LBS" and "KGS" are removed as well
        // as the user.LBSORKGS() string; any remaining characters are left to user.trimTheExtras.
        weightFromDB = weightFromDB.replace(user.LBSORKGS(), "").replace("LBS", "")
                .replace("KGS", "").trim();
        // A whole weight of up to three digits, e.g. "72.5" gives "73" and a blank gives "0".
        weightFromDB = String.valueOf(Math.min(999, Math.round(Double.parseDouble(user.trimTheExtras(weightFromDB)))));
        // For example, "73" becomes hundreds "0", tens "7" and singles "3".
        formatValueFromDB(weightFromDB);
        db.close();
    }

    private void formatValueFromDB(String weightFromDB) {
        // splits the digits of the weight into the three pickers
        if (weightFromDB.length() == 3) {
            hundreds = String.valueOf(weightFromDB.charAt(0));
            tens = String.valueOf(weightFromDB.charAt(1));
            singles = String.valueOf(weightFromDB.charAt(2));
        } else if (weightFromDB.length() == 2){
            // under 100
            hundreds = "0";
            tens = String.valueOf(weightFromDB.charAt(0));
            singles = String.valueOf(weightFromDB.charAt(1));
        } else if (weightFromDB.length() == 1) {
            hundreds = "0";
            tens = "0";
            singles = String.valueOf(weightFromDB.charAt(0));
        }
        // The pickers are set only after all three digit strings are assigned.
        hundredsPicker.
                setValue(Integer.parseInt(hundreds));
        tensPicker.
                setValue(Integer.parseInt(tens));
        singlesPicker.
                setValue(Integer.parseInt(singles));
    }

    private boolean isCurrentDate() {
        // selectedDate must be non-null here; the comparison ignores case.
        return selectedDate.equalsIgnoreCase(user.getCurrentDate());
    }

    /**
     * Only the three digit pickers report changes; the one-value unit picker needs none.
     */
    private void setListeners() {
        hundredsPicker.setOnValueChangedListener(this);
        tensPicker.setOnValueChangedListener(this);
        singlesPicker.setOnValueChangedListener(this);
    }

    private String validateWeightString() {
        String totalWeight;
        // Only leading zeros are dropped: 0,0,5 gives "5", 0,4,0 gives "40", 1,0,0 gives "100",
        // and all zeros gives "0".
        if (hundreds.equalsIgnoreCase("0") && tens.equalsIgnoreCase("0")) {
            totalWeight = singles;
        } else if (hundreds.equalsIgnoreCase("0")) {
            // first is 0
            totalWeight = tens
                    + singles;
        } else {
            // first number not 0
            totalWeight = hundreds
                    + tens
                    + singles;
        }
        return totalWeight + " " + user.LBSORKGS();
    }

    @Override
    public void onValueChange(NumberPicker picker, int previous, int current) {
        // A single listener serves all three pickers, telling them apart by reference, and only
        // the moved picker's digit is replaced.
        if (picker == hundredsPicker) {
            hundreds = String.valueOf(current);
        }
        if (picker == tensPicker) {
            tens = String.valueOf(current);
        }
        if (picker == singlesPicker) {
            singles = String.valueOf(current);
        }
        // sets the text view to the total weight
        weightTextView.setText(validateWeightString());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK saves.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            updateUserOrDB();
        }
    }
}
