package dorlevio.com.perfectiq.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

/**
 * Dialog for editing the whole-number body fat percentage of the selected menu date.
 */
public class InputDataBodyFatDialog extends DialogFragment implements NumberPicker.OnValueChangeListener,
        DialogInterface.OnClickListener {
    private static final String TAG = "InputDataBodyFatDialog";
    private TextView bodyFatTextView, titleTextView;
    private NumberPicker bodyFatPicker;
    private String bodyFat, selectedDate;
    private User user;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_ip_body_fat, null);
        this.user = User.getInstance(getActivity());
        // This must be set before setViews, because setPickerValue compares it with today's date.
        this.selectedDate = user.retrieveSavedPreference("currentMenuDate");

        setViews(v);

        // The listener is attached after setViews, which creates the picker.
        bodyFatPicker.setOnValueChangedListener(this);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(getString(R.string.ok), this)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
    }

    /** Runs code common to when the dialog is closed */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        nullifyEverything();
    }

    /** Helper method that nullifies all of the class views and variables */
    private void nullifyEverything(){
        this.bodyFatTextView = null;
        this.titleTextView = null;
        this.bodyFatPicker = null;
        this.bodyFat = null;
        this.selectedDate = null;
    }

    private void setViews(View v) {

        bodyFatPicker = (NumberPicker) v.findViewById(R.id.dialogBodyFatPicker);
        bodyFatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        bodyFatPicker.setMinValue(0);
        bodyFatPicker.setMaxValue(99);
        setPickerValue();

        this.titleTextView = (TextView) v.findViewById(R.id.bodyFatDialogTitletextView);
        user.wireTextViewTypeFaceToRegular(titleTextView);

        bodyFatTextView = (TextView) v.findViewById(R.id.dialogBodyFatTextView);
        bodyFatTextView.setText(bodyFat + "%");
        user.wireTextViewTypeFaceToBold(bodyFatTextView);


    }

    private void setPickerValue() {
        // Today's value comes from preferences as a bare number. Other dates come from the
        // database with a percent sign, so "25%" becomes "25". A non-numeric value throws in
        // parseInt.
        if (selectedDate.equalsIgnoreCase(user.getCurrentDate())) {
            bodyFat = user.retrieveSavedPreference("bodyFat");
            bodyFatPicker.setValue(Integer.parseInt(bodyFat));

        } else {
            DatabaseHandler db = new DatabaseHandler(getActivity());
            bodyFat = db.pullFieldFromDB("BODYFAT", selectedDate).replaceAll("%", "").trim();
            bodyFatPicker.setValue(Integer.parseInt(bodyFat));
            db.close();
        }
    }

    /** Method to send the result back to the target fragment
     * @param resultCode - Integer result code passed to onActivityResult
     * @param result - String data to send back to the target fragment
     */
    protected void sendResult(int resultCode, String result) {

        if (getTargetFragment() == null) {
            return;
        } else {
            Intent i = new Intent();
            i.putExtra("result", result);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }
    }

    /** Helper method that checks to see which date is open. If the current date is open, then
     * the value is saved in Shared Preferences and in the SQL db, if another date is open, then
     * only the SQL db is updated.
     */
    private void updateUserOrDB() {
        // This reads the preference rather than the field, which onDestroyView clears.
        String selectedDate = user.retrieveSavedPreference("currentMenuDate");
        DatabaseHandler db = new DatabaseHandler(getActivity());
        if (user.getCurrentDate().equalsIgnoreCase(selectedDate)) {
            user.saveInPreferences("bodyFat", bodyFat);
            // Preferences hold the bare number and the database holds it with "%", for example
            // "25" and "25%".
            db.updatePreviousEntryField(selectedDate, "BODYFAT", bodyFat + "%");
            // The result carries no data; it only tells the target that the value changed.
            sendResult(Activity.RESULT_OK, null);
            db.close();

        } else {
            db.updatePreviousEntryField(selectedDate, "BODYFAT", bodyFat + "%");
            sendResult(Activity.RESULT_OK, null);
            db.close();
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int previous, int current) {
        if (picker == bodyFatPicker) {
            bodyFat = String.valueOf(current);
            bodyFatTextView.setText(bodyFat + "%");
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Cancel has no listener, so only OK reaches this method.
            updateUserOrDB();
        }
    }
}
