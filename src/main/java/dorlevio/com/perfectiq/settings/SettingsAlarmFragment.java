/*
 * Edits one of three alarms, picked by the "whichAlarm" preference, through four NumberPickers:
 * on/off, hour, minute and AM/PM. Each onResume finds the views, configures the pickers and loads
 * that alarm's saved status, hour, minute and AM/PM into both the fields and the pickers. Every
 * picker change updates its field and redraws the summary text. OK writes the combined string and
 * each part under alarm-numbered keys. Both OK and Cancel decrement SettingsActivity's stack
 * count, pop the back stack and clear the fields. Fields are nulled on pause and rebuilt on the
 * next resume from the retained root view.
 */
package dorlevio.com.perfectiq.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.ViewAndWidgetHelper;

public class SettingsAlarmFragment extends Fragment implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    private static final String TAG = "SettingsAlarm1Fragment";
    private View v;

    private final static String ARG_SECTION_ALARM = "device_arguments";


    private ViewAndWidgetHelper helper;
    private User user;

    private TextView textView;


    private RelativeLayout theLayout;
    private NumberPicker ampmPicker;

    private NumberPicker hoursPicker;
    private String[] hours;
    private String hour;
    private String alarmStatus;
    private String ampm;
    private NumberPicker minutesPicker;
    private String[] minutes;
    private String minute;
    private NumberPicker onOffPicker;
    private Button alarmCancelButton;
    private Button alarmOKButton;

    /**
     * Only the values 1–3 select a preference key set. Every status, hour, minute and AM/PM lookup
     * and save switches on this value.
     */
    private int whichAlarm;


    public SettingsAlarmFragment() {

    }

    /**
     * The section number goes into the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static SettingsAlarmFragment newInstance(int sectionNumber) {
        SettingsAlarmFragment fragment = new SettingsAlarmFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_ALARM, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_settings_alarm, container, false);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        helper = new ViewAndWidgetHelper();
        user = User.getInstance(getActivity());

        hours = getResources().getStringArray(R.array.hours_array);
        minutes = getResources().getStringArray(R.array.minutes_array);

        // The preference must hold a decimal integer; anything else makes parseInt throw
        // NumberFormatException here.
        whichAlarm = Integer.parseInt(user.retrieveSavedPreference("whichAlarm"));


        // The order matters. Views must be found before the pickers are configured, and ranges and
        // displayed values must be set before saved values are selected by index.
        defineViews(v);

        setPickerParametersAndListeners(helper);

        setPreviouslySavedPickerValues();
    }


    @Override
    public void onPause() {
        super.onPause();

        // The root view v is kept until onDestroy so the next onResume can look the views up
        // again. The user and whichAlarm fields are not cleared.
        nullifyAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        v = null;
    }

    /******************************** NULLIFY ALL ****************************************************/

    private void nullifyAll() {
        helper = null;
        theLayout = null;
        textView = null;
        ampmPicker = null;
        hoursPicker = null;
        minutesPicker = null;
        onOffPicker = null;
        alarmCancelButton = null;
        alarmOKButton = null;
        alarmStatus = null;
        hour = null;
        hours = null;
        minute = null;
        minutes = null;
        ampm = null;
    }

    /******************************** TODO: REUSED, CONSOLIDATE THESE METHODS ************************/

    private void setAlarmStatus(int current) {
        // Only 0 and 1 are mapped, matching the on/off picker's range. The stored status becomes
        // the localized on/off text rather than an index.
        switch (current) {
            case 0: alarmStatus = getString(R.string.off); break;
            case 1: alarmStatus = getString(R.string.on); break;
        }
        textView.setText(alarmStatus);
    }

    private void alarmOnOrOff() {

        // whichAlarm must be 1–3 here so alarmStatus is assigned before the comparison below. Any
        // text other than "on" (ignoring case) selects off. Setting the picker programmatically
        // does not fire onValueChange, so alarmStatus keeps the stored text until the user moves
        // the picker.
        switch (whichAlarm) {
            case 1 : alarmStatus = user.retrieveSavedPreference("alarm1Status"); break;
            case 2 : alarmStatus = user.retrieveSavedPreference("alarm2Status"); break;
            case 3: alarmStatus = user.retrieveSavedPreference("alarm3Status"); break;
        }

        if(alarmStatus.equalsIgnoreCase("off")) {
            onOffPicker.setValue(0);
        }
        else if(alarmStatus.equalsIgnoreCase("on")) {
            onOffPicker.setValue(1);
        }
        else {
            onOffPicker.setValue(0);
        }

    }

    private String getHourPreferenceValue() {
        setPreviousHourDependingOnAlarm();
        return hour;
    }

    private void setPreviousHourDependingOnAlarm() {
        switch (whichAlarm) {
            case 1: hour = user.retrieveSavedPreference("alarm1Hour"); break;
            case 2: hour = user.retrieveSavedPreference("alarm2Hour"); break;
            case 3: hour = user.retrieveSavedPreference("alarm3Hour"); break;
        }

        // A stored "0" means no hour was saved, so it becomes "01:". The colon belongs to the hour
        // because the summary joins hour and minute with no separator.
        if (hour.equalsIgnoreCase("0")) {
            hour = "01:";
        }
    }

    private String getMinutePreferenceValue() {
        setPreviousMinuteBasedOnAlarm();
        return minute;
    }

    private void setPreviousMinuteBasedOnAlarm() {

        switch (whichAlarm) {
            case 1: {
                minute = user.retrieveSavedPreference("alarm1Minute");
                // ampm is loaded here as a side effect. That is why setAmpmStatus() must run after
                // getMinutePreferenceValue.
                ampm = user.retrieveSavedPreference("ampm1");
                break;
            }
            case 2: {
                minute = user.retrieveSavedPreference("alarm2Minute");
                ampm = user.retrieveSavedPreference("ampm2");
                break;
            }
            case 3: {
                minute = user.retrieveSavedPreference("alarm3Minute");
                ampm = user.retrieveSavedPreference("ampm3");
                break;
            }
        }

        // A stored "0" becomes "00" so it can match a two-character minute entry.
        if (minute.equalsIgnoreCase("0")) {
            minute = "00";
        }
    }

    /**
     * Picker overload: index 0 gives the localized AM string and 1 the PM string. It changes only
     * the field, not the picker.
     */
    private void setAmpmStatus(int current) {
        switch (current) {
            case 0: ampm = getString(R.string.am); break;
            case 1: ampm = getString(R.string.pm); break;
        }
    }

    /**
     * Reverse of the int overload: it moves the picker to match the loaded ampm text. Anything
     * other than am/pm (ignoring case) is reset to "AM" at index 0, so ampm must already be loaded
     * and non-null.
     */
    private void setAmpmStatus() {
        if(ampm.equalsIgnoreCase("am")) {
            ampmPicker.setValue(0);
        }
        else if(ampm.equalsIgnoreCase("pm")) {
            ampmPicker.setValue(1);
        }
        else {
            ampm = "AM";
            ampmPicker.setValue(0);
        }
    }



    /*********************** METHOD DEFINES/SET VIEWS **********************************/

    private void defineViews(View v) {

        theLayout = (RelativeLayout) v.findViewById(R.id.alarmLayout);
        user.setBackgroundGenderImage(theLayout);

        textView = (TextView) v.findViewById(R.id.settingsAlarmTextView);
        user.wireTextViewTypeFaceToRegular(textView);

        onOffPicker = (NumberPicker) v.findViewById(R.id.alarmOnOffNumberPicker);
        // Blocking descendant focus stops the picker's inner text field from taking focus, so the
        // soft keyboard stays closed and values change only by scrolling.
        onOffPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        hoursPicker = (NumberPicker) v.findViewById(R.id.alarmHoursNumberPicker);
        hoursPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        minutesPicker = (NumberPicker) v.findViewById(R.id.alarmnMinutesNumberPicker);
        minutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        ampmPicker = (NumberPicker) v.findViewById(R.id.alarmAMPMNumberPicker);
        ampmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        alarmCancelButton = (Button) v.findViewById(R.id.alarmCancelButton);
        alarmOKButton = (Button) v.findViewById(R.id.alarmOkButton);

        user.wireButtonTypeFaceToRegular(alarmCancelButton);
        user.wireButtonTypeFaceToRegular(alarmOKButton);
    }

    // picker values
    private void setPickerParametersAndListeners(ViewAndWidgetHelper helper) {

        // The ranges must fit the displayed arrays: 2 on/off entries, 12 hours, 60 minutes and 2
        // AM/PM entries. setDisplayedValues throws if an array is shorter than max - min + 1.
        helper.setValuesForNumberPicker(onOffPicker, 0, 1);
        helper.setValuesForNumberPicker(hoursPicker, 0, 11);
        helper.setValuesForNumberPicker(minutesPicker, 0, 59);
        helper.setValuesForNumberPicker(ampmPicker, 0, 1);

        onOffPicker.setDisplayedValues(getResources().getStringArray(R.array.on_off_array));
        hoursPicker.setDisplayedValues(hours);
        minutesPicker.setDisplayedValues(minutes);
        ampmPicker.setDisplayedValues(getResources().getStringArray(R.array.am_pm_array));


        onOffPicker.setOnValueChangedListener(this);
        hoursPicker.setOnValueChangedListener(this);
        minutesPicker.setOnValueChangedListener(this);
        ampmPicker.setOnValueChangedListener(this);

        alarmCancelButton.setOnClickListener(this);
        alarmOKButton.setOnClickListener(this);
    }



    /**
     * A linear, case-sensitive exact match of the saved text against the displayed array. If
     * nothing matches, the picker stays where it is.
     */
    private void setSavedPickerValue(String variable, String[] arrayValues, NumberPicker numberPicker) {
        for (int i = 0; i < arrayValues.length; i++) {
            if (variable.equals(arrayValues[i])) {
                numberPicker.setValue(i);
                break;
            }
        }
    }

    private void setPreviouslySavedPickerValues() {

        alarmOnOrOff();

        hour = getHourPreferenceValue();
        setSavedPickerValue(hour, hours, hoursPicker);

        minute = getMinutePreferenceValue();
        setSavedPickerValue(minute, minutes, minutesPicker);

        setAmpmStatus();

        // With nothing saved, hour "01:" and minute "00" with ampm "AM" give "01:00 AM".
        textView.setText(hour + minute + " " + ampm);
    }



    /**
     * Shared by both buttons. popBackStack is asynchronous, so the fragment is still attached when
     * nullifyAll runs right after this.
     */
    private void clearHelperAndFragment() {
        // put helper to null as it's done
        helper = null;

        // decrement
        SettingsActivity.decrementStackCount();

        getFragmentManager().popBackStack();
    }



    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        // Each listener call comes from a single picker, so at most one branch runs. The summary
        // is then rebuilt from all current fields.
        if (picker == onOffPicker) {
            setAlarmStatus(newVal);
        }

        if (picker == hoursPicker) {
            hour = hours[newVal];
        }

        if (picker == minutesPicker) {
            minute = minutes[newVal];
        }

        if (picker == ampmPicker) {
            setAmpmStatus(newVal);
        }

        textView.setText(hour + minute + " " + ampm);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.alarmCancelButton: {
                clearHelperAndFragment();
                // Fields are cleared now as well as in the onPause that follows the pop.
                nullifyAll();
                break;
            }
            case R.id.alarmOkButton: {
                // The stored combined form separates the parts with spaces, e.g. "01:" + " " +
                // "00" + " " + "AM" gives "01: 00 AM", unlike the on-screen summary.
                String alarm = hour + " " + minute + " " + ampm;

                savePreferencesAccordingToAlarm(alarm);

                clearHelperAndFragment();
                nullifyAll();
                break;
            }
        }
    }

    private void savePreferencesAccordingToAlarm(String alarm) {

        // Each alarm writes five keys: the combined string, status, hour, minute and AM/PM. Other
        // whichAlarm values save nothing, though the caller still pops the screen.
        switch (whichAlarm) {
            case 1: {
                user.saveInPreferences("alarm1", alarm);
                user.saveInPreferences("alarm1Status", alarmStatus);
                user.saveInPreferences("alarm1Hour", hour);
                user.saveInPreferences("alarm1Minute", minute);
                user.saveInPreferences("ampm1", ampm);
                break;
            }
            case 2: {
                user.saveInPreferences("alarm2", alarm);
                user.saveInPreferences("alarm2Status", alarmStatus);
                user.saveInPreferences("alarm2Hour", hour);
                user.saveInPreferences("alarm2Minute", minute);
                user.saveInPreferences("ampm2", ampm);
                break;
            }
            case 3: {
                user.saveInPreferences("alarm3", alarm);
                user.saveInPreferences("alarm3Status", alarmStatus);
                user.saveInPreferences("alarm3Hour", hour);
                user.saveInPreferences("alarm3Minute", minute);
                user.saveInPreferences("ampm3", ampm);
                break;
            }
        }


    }
}
