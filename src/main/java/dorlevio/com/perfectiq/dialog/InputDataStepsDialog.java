/*
 * Shows a dialog with a text field for a step count. For the current date the field starts from
 * the steps preference, and for other dates from the STEPS column for that date. On OK the typed
 * text is saved to preferences for today, or to the database row for a past date. Today's row is
 * also rewritten with user.bluetoothAndManualStats while bluetoothConnected reads DISCONNECTED.
 * Both buttons hide the soft keyboard.
 */
package dorlevio.com.perfectiq.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

@SuppressWarnings("ALL")
public class InputDataStepsDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

    private static final String TAG = "InputDataStepsDialog";
    private TextView stepsTextView;
    private EditText stepsEditText;
    private User user;
    /**
     * steps holds the preference text when the dialog opens and the typed text when it saves. It
     * is set to null after saving.
     */
    private String steps, selectedDate;
    private ImageView image;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_ip_calories_steps, null);
        user = User.getInstance(getActivity());
        steps = user.retrieveSavedPreference("steps");
        Log.d(TAG, "steps = " + steps);
        selectedDate = user.retrieveSavedPreference("currentMenuDate");
        setViews(v);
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
        stepsTextView = null;
        stepsEditText = null;
        image = null;
        steps = null;
        selectedDate = null;
    }

    private void setViews(View v) {
        image = (ImageView) v.findViewById(R.id.caloriesStepsDialogImageView);
        image.setImageResource(R.drawable.dailyreportsteps);
        stepsTextView = (TextView) v.findViewById(R.id.dialogCaloriesStepsTextView);
        stepsTextView.setText(getString(R.string.steps));
        user.wireTextViewTypeFaceToRegular(stepsTextView);
        stepsEditText = (EditText) v.findViewById(R.id.dialogCaloriesStepsEditText);
        setText();
    }

    /**
     * Delivers the result through the target fragment's onActivityResult under its request code.
     * If there is no target, nothing is sent.
     */
    private void sendResult(int resultCode, String result) {
        if (getTargetFragment() != null) {
            Intent i = new Intent();
            i.putExtra("result", result);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }
    }

    /**
     * Uses the edit field's window token, so it must run while stepsEditText is still set, before
     * onDestroyView clears it.
     */
    private void clearKeyboardIfOpen() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(stepsEditText.getWindowToken(), 0);
    }

    /**
     * A blank or "0" preference shows the hint instead of a value. Otherwise the word Steps is
     * stripped, so "4200 Steps" becomes "4200".
     */
    private void setEditText() {
        if (!((steps.trim().equalsIgnoreCase("")) || (steps.trim().equalsIgnoreCase("0")))) {
            stepsEditText.setText(steps.replace("Steps", "").trim());
        } else {
            stepsEditText.setHint("Enter Steps");
        }
    }

    /**
     * For a past date, shows the stored column text as it is, with nothing stripped.
     */
    private void setEditTextFromDB() {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        String stepsFromDB = db.pullFieldFromDB("STEPS", selectedDate);
        stepsEditText.setText(stepsFromDB);
        db.close();
    }

    private void setText() {
        // Today fills the field from preferences and any other date from the database, which is
        // the same test updateUserOrDB uses for saving.
        if (selectedDate.equalsIgnoreCase(user.getCurrentDate())) {
            setEditText();
        } else {
            setEditTextFromDB();
        }
    }

    private void updateUserOrDB() {
        // The menu date is read again into a local that shadows the field.
        String selectedDate = user.retrieveSavedPreference("currentMenuDate");
        steps = stepsEditText.getText().toString();
        DatabaseHandler db = new DatabaseHandler(getActivity());
        if (user.getCurrentDate().equalsIgnoreCase(selectedDate)) {
            // Empty input is saved as "0". A past date stores any other text exactly as typed.
            if (steps.trim().equalsIgnoreCase("")) {
                steps = "0";
            }
            user.saveInPreferences("steps", steps);
            // Today's row is rewritten only while bluetoothConnected reads DISCONNECTED. It uses
            // the combined figure from bluetoothAndManualStats with the steps and bluetoothSteps
            // keys.
            if (user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("DISCONNECTED")) {
                db.updatePreviousEntryField(selectedDate, "STEPS", user.bluetoothAndManualStats("steps", "bluetoothSteps"));
                Log.d(TAG, "total user and bluetooth steps is " + user.bluetoothAndManualStats("steps", "bluetoothSteps") + " for today's date of " + selectedDate);
            }
            sendResult(Activity.RESULT_OK, null);
        } else {
            db.updatePreviousEntryField(selectedDate, "STEPS", steps.trim().equalsIgnoreCase("") ? "0" : steps);
            sendResult(Activity.RESULT_OK, null);
        }
        // The keyboard is hidden after saving, for either date.
        clearKeyboardIfOpen();
        db.close();
        Log.d(TAG, "entered steps " + steps);
        steps = null;
    }

    /**
     * Cancel only hides the keyboard. OK saves and hides it inside updateUserOrDB.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            updateUserOrDB();
        }
        if (which == Dialog.BUTTON_NEGATIVE) {
            clearKeyboardIfOpen();
        }
    }

}
