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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

/**
 * Dialog for entering the calories of the selected date
 */
public class InputDataCaloriesDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = "InputDataCaloriesDialog";
    private ImageView image;
    private TextView textView;
    private EditText editText;
    private String calories, selectedDate;
    private User user;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_ip_calories_steps, null);
        this.user = User.getInstance(getActivity());
        // For today, this preference fills the edit text. It may carry the word "Calories", which
        // is stripped before display.
        this.calories = user.retrieveSavedPreference("calories");

        this.selectedDate = user.retrieveSavedPreference("currentMenuDate");
        setViews(v);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(getString(R.string.ok), this)
                .setNegativeButton(getString(R.string.cancel), this)
                .create();
    }

    /** Runs code common to when the dialog is closed */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        nullifyEverything();
    }

    private void nullifyEverything() {
        this.image = null;
        this.textView = null;
        this.editText = null;
        this.calories = null;
        this.selectedDate = null;
    }

    private void setViews(View v) {
        image = (ImageView) v.findViewById(R.id.caloriesStepsDialogImageView);
        image.setImageResource(R.drawable.dailyreportcalories);
        textView = (TextView) v.findViewById(R.id.dialogCaloriesStepsTextView);
        textView.setText(getString(R.string.calories));
        user.wireTextViewTypeFaceToRegular(textView);

        editText = (EditText) v.findViewById(R.id.dialogCaloriesStepsEditText);
        wireEditText();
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

    /** Method for hiding the keyboard if it is open */
    private void hideKeyboardIfOpen(){
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Helper method for wiring the editText */
    private void setEditTextFromPrefs() {
        // An empty value or "0" shows the hint instead of a number.
        if (calories.trim().equalsIgnoreCase("") || calories.trim().equalsIgnoreCase("0")) {
            editText.setHint("Enter Calories");
        } else {
            // For example, "350 Calories" is shown as "350".
            editText.setText(calories.replace("Calories", "").trim());
        }
    }
    /** Helper method for wiring the editText */
    private void setEditTextFromDB() {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        // The database value for other dates is shown unchanged.
        String caloriesFromDB = db.pullFieldFromDB("CALORIES", selectedDate);
        editText.setText(caloriesFromDB);
        db.close();
    }

    /** Helper method for wiring the EditText, and an actual function just to make the wiring
     * clear and obvious for someone reading the code
     */
    private void wireEditText(){
        if (selectedDate.equalsIgnoreCase(user.getCurrentDate())) {
            setEditTextFromPrefs();
        } else {
            setEditTextFromDB();
        }
    }
    /** Helper method for updating the preferences/database with the entered calories.
     * If the selectedDate is the current date, the EditText value is saved in SharedPreferences,
     * and when bluetooth is disconnected the total of manual and bluetooth calories is also
     * written to the database. When not equal to the current date, the EditText value is put
     * into the SQLite Database for the other day.
     */
    private void updateUserOrDB() {
        String selectedDate = user.retrieveSavedPreference("currentMenuDate");
        // An empty entry is saved as "0". For other dates, any other text is written exactly as
        // typed.
        calories = editText.getText().toString();
        DatabaseHandler db = new DatabaseHandler(getActivity());
        if (user.getCurrentDate().equalsIgnoreCase(selectedDate)) {
            if (calories.trim().equalsIgnoreCase("")) {
                calories = "0";
            }

            // The keyboard is hidden before the dialog closes.
            hideKeyboardIfOpen();
            user.saveInPreferences("calories", calories);
            Log.d(TAG, "total user and bluetooth calories is " + user.bluetoothAndManualStats("calories", "bluetoothCalories") +
            " for today's date of " + selectedDate);

            // The database receives the combined manual and bluetooth total, not the typed value,
            // and only when the saved state is "DISCONNECTED". Otherwise only the preference
            // changes.
            if (user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("DISCONNECTED")) {
                db.updatePreviousEntryField(selectedDate, "CALORIES", user.bluetoothAndManualStats("calories", "bluetoothCalories"));
            }
            sendResult(getActivity().RESULT_OK, null);
            db.close();
        } else {
            db.updatePreviousEntryField(selectedDate, "CALORIES", calories.trim().equalsIgnoreCase("") ? "0" : calories);
            sendResult(Activity.RESULT_OK, null);
            db.close();
        }
        // Clearing this makes the next dialog reload calories from preferences.
        calories = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            updateUserOrDB();
        }
        // Cancel saves nothing; it only hides the keyboard.
        if(which == DialogInterface.BUTTON_NEGATIVE){
            hideKeyboardIfOpen();
        }

    }
}
