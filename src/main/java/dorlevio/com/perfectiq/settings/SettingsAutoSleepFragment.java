/*
 * Lets the user set an on/off flag and a start-to-end sleep time range, and saves them when OK is
 * tapped. Each end of the range is split into hour, minute and AM/PM pickers. onCreateView
 * inflates the layout once and keeps it in v. Every onResume then rebuilds views, picker ranges,
 * labels and listeners from v, and loads the saved preferences into both the string fields and the
 * pickers; onPause drops all of it. While the screen is shown, onValueChange keeps the fields and
 * the summary text in step with the pickers. OK writes the fields to preferences and updates the
 * day's SLEEP database entry, and both buttons pop this fragment and decrement SettingsActivity's
 * stack count.
 */
package dorlevio.com.perfectiq.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.ViewAndWidgetHelper;

/**
 * Acts as the listener for all seven pickers and both buttons, telling the pickers apart by
 * reference in onValueChange and the buttons by view id in onClick.
 */
public class SettingsAutoSleepFragment extends Fragment implements NumberPicker.OnValueChangeListener, View.OnClickListener {

    /**
     * Bundle key for the section number passed to newInstance; nothing in this class reads it
     * back.
     */
    private static final String ARG_SECTION_AUTO_SLEEP = "device_arguments";
    private static final String TAG = "SettingsAutoSleepFragment";
    private ViewAndWidgetHelper helper;
    private User user;
    /**
     * Root view inflated in onCreateView; it is kept through pause and resume so onResume can look
     * the child views up again, and it is cleared only in onDestroy.
     */
    private View v;

    //Selected parts of the sleep time range
    private String sleepHourStart;
    private String sleepMinuteStart;
    private String sleepAMPMStart;
    private String sleepHourEnd;
    private String sleepMinuteEnd;
    private String sleepAMPMEnd;
    /**
     * Text of the on/off choice saved under sleepOnOrOff; it is set from preferences on resume and
     * from the string resources when the picker moves.
     */
    private String onOrOff;

    //String arrays for the values
    private String[] hoursArray;
    /**
     * Labels for the hour and minute pickers, reloaded from resources on each resume.
     * onValueChange indexes them by picker value, so hoursArray needs at least 12 entries and
     * minutesArray at least 60 to cover the 0..11 and 0..59 ranges.
     */
    private String[] minutesArray;

    private RelativeLayout theLayout;

    private TextView textView;

    private NumberPicker onOffPicker;

    private NumberPicker hourStartPicker;
    private NumberPicker minuteStartPicker;
    private NumberPicker ampmStartPicker;
    private NumberPicker hourEndPicker;
    private NumberPicker minuteEndPicker;
    private NumberPicker ampmEndPicker;

    private Button cancelButton;
    private Button okButton;

    /**
     * Stores sectionNumber in the arguments Bundle, the usual way to hand data to a Fragment so it
     * survives recreation by the framework.
     */
    public static SettingsAutoSleepFragment newInstance(int sectionNumber) {
        SettingsAutoSleepFragment fragment = new SettingsAutoSleepFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_AUTO_SLEEP, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the view to container
        // itself.
        v = inflater.inflate(R.layout.fragment_settings_auto_sleep, container, false);
        user = User.getInstance(getActivity());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Instantiate
        helper = new ViewAndWidgetHelper();

        // The arrays must be loaded before setListenersAndPickerValues and setVariableValues,
        // which both read them.
        hoursArray = getResources().getStringArray(R.array.hours_array);
        minutesArray = getResources().getStringArray(R.array.minutes_array);

        // Order matters: views must be found before their ranges and listeners are set, and ranges
        // and labels must be in place before setVariableValues calls setValue.
        // NumberPicker.setValue does not fire onValueChange, so loading saved values does not
        // re-enter the listener.
        defineViews(v);
        setListenersAndPickerValues();
        setVariableValues();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Everything but v is released here and rebuilt in onResume, so any picker change not
        // confirmed with OK is discarded.
        nullifyAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        v = null;
    }

    private void nullifyAll() {

        theLayout = null;

        textView = null;

        hourStartPicker = null;
        hourEndPicker = null;
        minuteStartPicker = null;
        minuteEndPicker = null;
        ampmStartPicker = null;
        ampmEndPicker = null;
        onOffPicker = null;

        cancelButton = null;
        okButton = null;

        hoursArray = null;
        minutesArray = null;

        sleepHourStart = null;
        sleepHourEnd = null;
        sleepMinuteStart = null;
        sleepMinuteEnd = null;
        onOrOff = null;
        sleepAMPMStart = null;
        sleepAMPMEnd = null;

        helper = null;
    }

    private void defineViews(View v) {

        //Views on Layout
        theLayout = (RelativeLayout) v.findViewById(R.id.autoSleepLayout);
        user.setBackgroundGenderImage(theLayout);

        textView = (TextView) v.findViewById(R.id.autoSleepTextView);
        user.wireTextViewTypeFaceToRegular(textView);

        //Important Note:
        //This tells the NumberPickers to ignore editing from text input! (Enter, etc.)

        onOffPicker = (NumberPicker) v.findViewById(R.id.autoSleepOnOffPicker);
        onOffPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        hourStartPicker = (NumberPicker) v.findViewById(R.id.autoSleepHourStartPicker);
        hourStartPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        minuteStartPicker = (NumberPicker) v.findViewById(R.id.autoSleepMinuteStartPicker);
        minuteStartPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        ampmStartPicker = (NumberPicker) v.findViewById(R.id.autoSleepAMPMStartPicker);
        ampmStartPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        hourEndPicker = (NumberPicker) v.findViewById(R.id.autoSleepHourEndPicker);
        hourEndPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        minuteEndPicker = (NumberPicker) v.findViewById(R.id.autoSleepMinuteEndPicker);
        minuteEndPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        ampmEndPicker = (NumberPicker) v.findViewById(R.id.autoSleepAMPMEndPicker);
        ampmEndPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        cancelButton = (Button) v.findViewById(R.id.autoSleepCancelButton);
        okButton = (Button) v.findViewById(R.id.autoSleepOKButton);
        user.wireButtonTypeFaceToRegular(cancelButton);
        user.wireButtonTypeFaceToRegular(okButton);
    }

    private void setListenersAndPickerValues() {
        //Define Picker Min/Max Values
        helper.setValuesForNumberPicker(onOffPicker, 0, 1);
        // Hour pickers span 12 positions (0..11), minute pickers 60 (0..59), and AM/PM and on/off
        // use 0 and 1. setDisplayedValues below throws IllegalArgumentException if an array is
        // shorter than its picker's range.
        helper.setValuesForNumberPicker(hourStartPicker, 0, 11);
        helper.setValuesForNumberPicker(minuteStartPicker, 0, 59);
        helper.setValuesForNumberPicker(ampmStartPicker, 0, 1);
        helper.setValuesForNumberPicker(hourEndPicker, 0, 11);
        helper.setValuesForNumberPicker(minuteEndPicker, 0, 59);
        helper.setValuesForNumberPicker(ampmEndPicker, 0, 1);

        //Names of these Picker values:
        onOffPicker.setDisplayedValues(getResources().getStringArray(R.array.on_off_array));
        hourStartPicker.setDisplayedValues(hoursArray);
        minuteStartPicker.setDisplayedValues(minutesArray);
        ampmStartPicker.setDisplayedValues(getResources().getStringArray(R.array.am_pm_array));
        hourEndPicker.setDisplayedValues(hoursArray);
        minuteEndPicker.setDisplayedValues(minutesArray);
        ampmEndPicker.setDisplayedValues(getResources().getStringArray(R.array.am_pm_array));

        //Value change listeners for these Picker values:
        onOffPicker.setOnValueChangedListener(this);
        hourStartPicker.setOnValueChangedListener(this);
        minuteStartPicker.setOnValueChangedListener(this);
        ampmStartPicker.setOnValueChangedListener(this);
        hourEndPicker.setOnValueChangedListener(this);
        minuteEndPicker.setOnValueChangedListener(this);
        ampmEndPicker.setOnValueChangedListener(this);

        //Listeners for the Buttons
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Reads each saved preference into its field and moves the matching picker to it, then
     * replaces unset times and writes the summary text.
     */
    private void setVariableValues() {
        //These help to display the values in the numberpicker (below)
        setOnOrOffPicker();

        //Set the Number Pickers for the Start times
        sleepHourStart = user.retrieveSavedPreference("sleepHourStart");
        // Hours and minutes are matched against the label arrays, not parsed, so a saved value
        // must equal one of the labels (ignoring case) for the picker to move.
        wireStarterPickerValue(hoursArray, sleepHourStart, hourStartPicker);

        sleepMinuteStart = user.retrieveSavedPreference("sleepMinuteStart");
        wireStarterPickerValue(minutesArray, sleepMinuteStart, minuteStartPicker);

        setAMPMStartPicker();

        //Set the Number Pickers for the End times
        sleepHourEnd = user.retrieveSavedPreference("sleepHourEnd");
        wireStarterPickerValue(hoursArray, sleepHourEnd, hourEndPicker);

        sleepMinuteEnd = user.retrieveSavedPreference("sleepMinuteEnd");
        wireStarterPickerValue(minutesArray, sleepMinuteEnd, minuteEndPicker);

        setAMPMEndPicker();

        // Runs after the pickers are positioned, so a saved "0" changes only the field text, never
        // the picker position.
        setTimeFieldsIfEmpty();

        // The summary shown on load lowercases the AM/PM labels; onValueChange and the saved
        // fullSleepMode use them as stored.
        textView.setText(sleepHourStart + sleepMinuteStart + " " + sleepAMPMStart.toLowerCase() + " - " + sleepHourEnd + sleepMinuteEnd + " " + sleepAMPMEnd.toLowerCase());
    }

    /**
     * Maps picker position to the on/off string resource; the picker's 0..1 range means the switch
     * covers every value it can report.
     */
    private void setOnOrOff(int current) {
        switch (current) {
            case 0:
                onOrOff = getString(R.string.off);
                break;
            case 1:
                onOrOff = getString(R.string.on);
                break;
        }
    }

    /**
     * Unrecognised saved text puts the picker on off, but onOrOff keeps the saved text as it is
     * and changes only when the picker moves.
     */
    private void setOnOrOffPicker() {
        onOrOff = user.retrieveSavedPreference("sleepOnOrOff");
        if (onOrOff.equalsIgnoreCase("off")) {
            onOffPicker.setValue(0);
        } else if (onOrOff.equalsIgnoreCase("on")) {
            onOffPicker.setValue(1);
        } else onOffPicker.setValue(0);
    }

    /**
     * Linear search for the first label equal to selectedTime, ignoring case, whose index becomes
     * the picker value. For example, if timeValues[5] matches, the picker is set to 5. With no
     * match, the picker keeps the value it already has.
     */
    private void wireStarterPickerValue(String[] timeValues, String selectedTime, NumberPicker numberPicker) {
        for (int i = 0; i < timeValues.length; i++) {
            if (selectedTime.equalsIgnoreCase(timeValues[i])) {
                numberPicker.setValue(i);
                break;
            }
        }
    }

    private void setsleepAMPMStart(int current) {
        switch(current){
            case 0:
                sleepAMPMStart = getString(R.string.am);
                break;
            case 1:
                sleepAMPMStart = getString(R.string.pm);
                break;
        }
    }

    /**
     * Matches am/pm ignoring case; any other saved text falls back to AM in both the picker and
     * the field, so the summary shows a resource label.
     */
    private void setAMPMStartPicker(){
        sleepAMPMStart = user.retrieveSavedPreference("sleepAMPMStart");
        if (sleepAMPMStart.equalsIgnoreCase("am")) {
            ampmStartPicker.setValue(0);
        } else if (sleepAMPMStart.equalsIgnoreCase("pm")) {
            ampmStartPicker.setValue(1);
        } else{
            ampmStartPicker.setValue(0);
            sleepAMPMStart = getString(R.string.am);
        }
    }

    private void setAMPMEnd(int current) {
        switch(current){
            case 0:
                sleepAMPMEnd = getString(R.string.am);
                break;
            case 1:
                sleepAMPMEnd = getString(R.string.pm);
                break;
        }
    }

    /**
     * Same fallback as the start loader, applied to the end picker and sleepAMPMEnd.
     */
    private void setAMPMEndPicker(){
        sleepAMPMEnd = user.retrieveSavedPreference("sleepAMPMEnd");
        if (sleepAMPMEnd.equalsIgnoreCase("am")) {
            ampmEndPicker.setValue(0);
        } else if (sleepAMPMEnd.equalsIgnoreCase("pm")) {
            ampmEndPicker.setValue(1);
        } else{
            ampmEndPicker.setValue(0);
            sleepAMPMEnd = getString(R.string.am);
        }
    }

    /**
     * A saved value of "0" (after trimming) marks an unset time: hours become "01:" and minutes
     * "00", so an unset end reads 01:00. The hour default carries the colon because hour and
     * minute are joined with no separator.
     */
    private void setTimeFieldsIfEmpty() {
        if (sleepHourStart.trim().equalsIgnoreCase("0")) sleepHourStart = "01:";
        if (sleepMinuteStart.trim().equalsIgnoreCase("0")) sleepMinuteStart = "00";
        if (sleepHourEnd.trim().equalsIgnoreCase("0")) sleepHourEnd = "01:";
        if (sleepMinuteEnd.trim().equalsIgnoreCase("0")) sleepMinuteEnd = "00";
    }

    /**
     * Shared exit path for both buttons. popBackStack is asynchronous, so the caller's nullifyAll
     * runs before the fragment is actually removed.
     */
    private void clearHelperAndFragment(){
        helper = null;
        SettingsActivity.decrementStackCount();
        getFragmentManager().popBackStack();
    }

    //Update the DB
    private void updateSleepDB(){
        // Writes user.totalCombinedSleep() into the SLEEP field of the entry for
        // user.getCurrentDate().
        DatabaseHandler db = new DatabaseHandler(getActivity());
        db.updatePreviousEntryField(user.getCurrentDate(), "SLEEP", user.totalCombinedSleep());
        Log.d(TAG, "our new total combined sleep is listed as " + user.totalCombinedSleep());
    }


    /**
     * Each branch updates only the field tied to the picker that moved; current is used directly
     * as an array index, which is valid because each picker's range matches its label array. The
     * summary is then rebuilt from all fields.
     */
    @Override
    public void onValueChange(NumberPicker picker, int previous, int current) {
        if (picker == onOffPicker) setOnOrOff(current);
        if (picker == hourStartPicker) sleepHourStart = hoursArray[current];
        if (picker == minuteStartPicker) sleepMinuteStart = minutesArray[current];
        if (picker == ampmStartPicker) setsleepAMPMStart(current);
        if (picker == hourEndPicker) sleepHourEnd = hoursArray[current];
        if (picker == minuteEndPicker) sleepMinuteEnd = minutesArray[current];
        if (picker == ampmEndPicker) setAMPMEnd(current);
        textView.setText(sleepHourStart + sleepMinuteStart + " " + sleepAMPMStart + " - " + sleepHourEnd + sleepMinuteEnd + " " + sleepAMPMEnd);
    }

    /**
     * Cancel leaves preferences and the database untouched.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.autoSleepCancelButton:
                clearHelperAndFragment();
                nullifyAll();
                break;
            case R.id.autoSleepOKButton:
                // Joined from the same fields as the summary: an hour "01:" and minute "00" give
                // "01:00", followed by a space and the AM/PM label, then " - " and the end time in
                // the same form.
                String fullSleepMode = sleepHourStart + sleepMinuteStart + " " + sleepAMPMStart + " - " + sleepHourEnd + sleepMinuteEnd + " " + sleepAMPMEnd;
                // Each part is also saved on its own so setVariableValues can reposition every
                // picker next time; fullSleepMode holds only the joined text.
                user.saveInPreferences("fullSleepMode", fullSleepMode);
                user.saveInPreferences("sleepOnOrOff", onOrOff);
                user.saveInPreferences("sleepHourStart", sleepHourStart);
                user.saveInPreferences("sleepMinuteStart", sleepMinuteStart);
                user.saveInPreferences("sleepAMPMStart", sleepAMPMStart);
                user.saveInPreferences("sleepHourEnd", sleepHourEnd);
                user.saveInPreferences("sleepMinuteEnd", sleepMinuteEnd);
                user.saveInPreferences("sleepAMPMEnd", sleepAMPMEnd);
                // Preferences are written before the database update and before the fragment is
                // popped.
                updateSleepDB();
                clearHelperAndFragment();
                nullifyAll();
                break;
        }
    }

}
