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

import java.util.Calendar;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.ViewAndWidgetHelper;

/**  Dialog for changing the Date  */
public class DatePickerDialog extends DialogFragment implements NumberPicker.OnValueChangeListener,
    DialogInterface.OnClickListener {
    private static final String TAG = "DatePickerDialog";

    // Vars For View Variables
    private TextView textView;
    private NumberPicker monthPicker, dayPicker, yearPicker;
    private String[] monthsArray, daysArray;
    private String month, day, year, currentMenuDate;

    // Other Variables
    private ViewAndWidgetHelper helper;
    private User user;

    // Vars for the Intent to pass back
    public static final String DATE_SENT_KEY = "dateSend";
    public static final String DATE_KEY = "theDate";

    /** Inflates the dialog and sets the views both on the screen and in code
     * @return the Dialog with the variables set up inside
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
        this.user = User.getInstance(getActivity());
        // The date is expected as "Month day, year". For example, "March 5, 2015" splits into
        // "March", "5," and "2015".
        this.currentMenuDate = user.retrieveSavedPreference("currentMenuDate");

        this.helper = new ViewAndWidgetHelper();
        this.monthsArray = this.getResources().getStringArray(R.array.months_array);
        this.daysArray = this.getResources().getStringArray(R.array.days_of_month_array);
        setViews(v);
        setValuesAndListeners();

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(getString(R.string.ok), this)
                .setNegativeButton(getString(R.string.cancel), this)
                .create();
    }

    /** Finds all View Variables based on the resource ID's */
    private void setViews(View v) {
        textView = (TextView) v.findViewById(R.id.datePickerDialogTextView);
        user.wireTextViewTypeFaceToRegular(textView);
        monthPicker = (NumberPicker) v.findViewById(R.id.dialogDateMonthPicker);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are picked by scrolling only.
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker = (NumberPicker) v.findViewById(R.id.dialogDateDayPicker);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker = (NumberPicker) v.findViewById(R.id.dialogDateYearPicker);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /** Sets the Values for the NumberPickers and associated variables */
    private void setValuesAndListeners() {
        // Each call splits the date again. A date with fewer than three space-separated parts
        // throws here.
        this.month = monthDayYear()[0].trim();
        this.month = String.valueOf(this.month.charAt(0)) + this.month.substring(1);
        // This strips the comma, so "5," becomes "5".
        this.day = monthDayYear()[1].replace(",", "").trim();
        this.year = monthDayYear()[2].trim();

        // set min and max values for each picker
        helper.setValuesForNumberPicker(monthPicker, 0, 11);
        monthPicker.setDisplayedValues(monthsArray.clone());
        // The match ignores case. If no entry matches, the picker keeps its existing value.
        setCurrentDateTimeInPicker(month, monthsArray, monthPicker);

        // Indices 0 to 30 select entries of daysArray, so it needs at least 31 entries.
        helper.setValuesForNumberPicker(dayPicker, 0, 30);
        dayPicker.setDisplayedValues(daysArray);
        setCurrentDateTimeInPicker(day, daysArray, dayPicker);

        // The year picker's value is the year itself, so 2015 is stored as value 2015.
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(10000);
        // A non-numeric year makes parseInt throw.
        setCurrentYearInPicker(year, yearPicker);

        // set listeners for each picker
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
        yearPicker.setOnValueChangedListener(this);

        // convert every month in monthsArray to all lowercase
        for (int i = 0; i < monthsArray.length; i++) {
            monthsArray[i] = monthsArray[i].toLowerCase();
        }
    }

    /** Helper method for getting the properly formatted Date array for the current date
     * @return - a String array representing the current menu date split on spaces
     */
    private String[] monthDayYear() {
        return this.currentMenuDate.split(" ");
    }

    /** Helper method for setting the month and day into the dialog
     * @param currentDate - String of the currentDate
     * @param dateArray - the String[] array for setting the month and day
     * @param np - the NumberPicker for month and day
     */
    private void setCurrentDateTimeInPicker(String currentDate, String[] dateArray, NumberPicker np) {
        for (int i = 0; i < dateArray.length; i++) {
            // The first case-insensitive match wins.
            if (currentDate.equalsIgnoreCase(dateArray[i])) {
                np.setValue(i);
                break;
            }
        }
    }

    /** Takes the year from the formatted date and assigns it to the year picker. It is
     * dependent upon a valid numeric year.
     * @param formattedDate - String with the year
     * @param numberPicker - NumberPicker for the year
     */
    private void setCurrentYearInPicker(String formattedDate, NumberPicker numberPicker) {
        numberPicker.setValue(Integer.parseInt(formattedDate));
    }

    /** Method that nullifies everything when a dialog button is pressed */
    private void nullifyEverything() {
        this.helper = null;
        this.month = null;
        this.day = null;
        this.year = null;

        this.monthPicker = null;
        this.dayPicker = null;
        this.yearPicker = null;

        this.monthsArray = null;
        this.daysArray = null;
    }

    /** Method to send the selected date back to the target fragment */
    protected void sendResult(int resultCode) {
        // Without a target fragment, nothing is sent.
        if (getTargetFragment() == null) {
            return;
        } else {
            // This builds the same shape as currentMenuDate, for example "March 5, 2015". Fields
            // the user did not change keep the values parsed when the dialog opened.
            String selectedDate = month + " " + day + ", " + year;
            Intent i = new Intent();
            i.putExtra(DATE_SENT_KEY, "SENT_DATE");
            i.putExtra(DATE_KEY, selectedDate);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int previous, int current) {
        // month
        if (picker == monthPicker) {
            // current is an index into monthsArray, which is valid because the month picker ranges
            // over 0 to 11.
            this.month = String.valueOf(monthsArray[current].charAt(0)).toUpperCase() + monthsArray[current].substring(1);
        }

        // day
        if (picker == dayPicker) {
            this.day = daysArray[current];
        }

        // year
        if (picker == yearPicker) {
            this.year = String.valueOf(current);
        }

        // The day picker stops at the chosen month's last day, e.g. 28 in February 2023.
        Calendar chosen = Calendar.getInstance();
        chosen.set(Integer.parseInt(year), monthPicker.getValue(), 1);
        dayPicker.setMaxValue(chosen.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
        this.day = daysArray[dayPicker.getValue()];
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            sendResult(Activity.RESULT_OK);
            // This runs after sendResult, because sendResult reads month, day and year.
            nullifyEverything();
        }

        if (which == DialogInterface.BUTTON_NEGATIVE) {
            nullifyEverything();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
