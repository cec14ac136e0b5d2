/*
 * Lets the user switch auto stride on or off and pick a stride length from 0 to 97, and saves both
 * to preferences on OK. The length is shown in the unit chosen by user.isImperial(). As in the
 * sleep settings screen, the layout is inflated once, each onResume rebuilds views and picker
 * state from saved preferences, and onPause releases them, so unconfirmed changes are dropped.
 * onValueChange keeps strideStatus, autoStrideLength and the summary text current. Both buttons
 * decrement SettingsActivity's stack count and pop the fragment, and only OK saves first.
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

/**
 * Listens to the on/off and length pickers and both buttons; the unit picker gets no listener.
 */
public class SettingsAutoStrideFragment extends Fragment implements NumberPicker.OnValueChangeListener, View.OnClickListener {

    /**
     * Bundle key for newInstance's section number; this class never reads it back.
     */
    private static final String ARG_SECTION_AUTO_STRIDE = "device_arguments";
    private static final String TAG = "SettingsWristFragment";
    private View v;
    private User user;

    private RelativeLayout theLayout;

    private TextView textView;

    private NumberPicker onOffPicker;
    private NumberPicker stridePicker;
    private NumberPicker measurementPicker;

    /**
     * Unit label shown after the length and as the only entry of the unit picker; it is never
     * saved.
     */
    private String measurement;

    private Button autoStrideCancelButton;
    private Button autoStrideOkButton;

    /**
     * strideStatus holds the on/off text saved under strideStatus. autoStrideLength holds the
     * length as digits only, the form in which OK saves it.
     */
    private String strideStatus;
    private String autoStrideLength;

    public static SettingsAutoStrideFragment newInstance(int sectionNumber) {
        SettingsAutoStrideFragment fragment = new SettingsAutoStrideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_AUTO_STRIDE, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_settings_auto_stride, container, false);
        user = User.getInstance(getActivity());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setViews must run first, because setValuesAndListeners configures the pickers it finds.
        setViews(v);
        setValuesAndListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops views and state, which onResume reloads from preferences.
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

        stridePicker = null;
        measurementPicker = null;

        onOffPicker = null;

        autoStrideCancelButton = null;
        autoStrideOkButton = null;

        measurement = null;
        strideStatus = null;
        autoStrideLength = null;
    }

    private void setViews(View v) {

        //Views on Layout
        theLayout = (RelativeLayout) v.findViewById(R.id.autoStrideLayout);
        user.setBackgroundGenderImage(theLayout);

        textView = (TextView) v.findViewById(R.id.autoStrideTextView);
        user.wireTextViewTypeFaceToRegular(textView);

        //Important Note:
        //This tells the NumberPickers to ignore editing from text input! (Enter, etc.)
        onOffPicker = (NumberPicker) v.findViewById(R.id.autoStrideOnOffPicker);
        onOffPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        stridePicker = (NumberPicker) v.findViewById(R.id.autoStrideDistancePicker);
        stridePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        measurementPicker = (NumberPicker) v.findViewById(R.id.autoStrideMeasurementPicker);
        measurementPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        autoStrideCancelButton = (Button) v.findViewById(R.id.autoStrideCancelButton);
        autoStrideOkButton = (Button) v.findViewById(R.id.autoStrideOkButton);
    }

    private void setValuesAndListeners() {
        // Unit suffixes IN and CM are stripped so the rest can serve as the picker value, e.g. "30
        // IN" becomes "30". The remainder must be a whole number, or parseInt below throws
        // NumberFormatException.
        autoStrideLength = user.retrieveSavedPreference("autoStrideLength").replace("IN", "").replace("CM", "").trim();
        measurement = getMeasurement();

        onOffPicker.setMinValue(0);
        onOffPicker.setMaxValue(1);
        onOffPicker.setDisplayedValues(getResources().getStringArray(R.array.on_off_array));

        // Runs after the on/off picker's range and labels are set, so setValue lands on a valid
        // position.
        setStride();

        stridePicker.setMinValue(0);
        // With no displayed values set, the picker shows its raw value as the length, so position
        // and length are the same number.
        stridePicker.setMaxValue(97);
        stridePicker.setValue(Integer.parseInt(autoStrideLength));
        textView.setText(autoStrideLength + " " + measurement);

        measurementPicker.setMinValue(0);
        // A 0..0 range with one displayed value makes this picker a fixed label for the unit.
        measurementPicker.setMaxValue(0);
        measurementPicker.setDisplayedValues(new String[]{measurement});

        onOffPicker.setOnValueChangedListener(this);
        stridePicker.setOnValueChangedListener(this);

        autoStrideCancelButton.setOnClickListener(this);
        autoStrideOkButton.setOnClickListener(this);

        user.wireButtonTypeFaceToRegular(autoStrideCancelButton);
        user.wireButtonTypeFaceToRegular(autoStrideOkButton);
    }

    /**
     * Maps picker position to the on/off string resource; the 0..1 range means the switch covers
     * every value it can report.
     */
    private void setStrideStatus(int current) {
        switch (current) {
            case 0:
                strideStatus = getString(R.string.off);
                break;
            case 1:
                strideStatus = getString(R.string.on);
                break;
        }
    }

    /**
     * Unrecognised saved text selects off and also stores the off resource in strideStatus, so OK
     * saves a known value even if the picker is never moved.
     */
    private void setStride() {
        strideStatus = user.retrieveSavedPreference("strideStatus");
        if (strideStatus.equalsIgnoreCase("off")) {
            onOffPicker.setValue(0);
        } else if (strideStatus.equalsIgnoreCase("on")) {
            onOffPicker.setValue(1);
        } else {
            //If nothing is saved yet, make it off
            onOffPicker.setValue(0);
            strideStatus = getString(R.string.off);
        }
    }

    /**
     * The unit comes only from user.isImperial().
     */
    private String getMeasurement() {
        String theMeasurement;
        if (user.isImperial()) {
            theMeasurement = getString(R.string.in);
        } else theMeasurement = getString(R.string.cm);
        return theMeasurement;
    }

    @Override
    public void onValueChange(NumberPicker picker, int previous, int current) {
        if (picker == onOffPicker) setStrideStatus(current);
        // The picker value is stored as plain digits, matching the stripped form loaded in
        // setValuesAndListeners.
        if (picker == stridePicker) autoStrideLength = String.valueOf(current);
        textView.setText(autoStrideLength + " " + measurement);
    }

    @Override
    public void onClick(View v) {
        // popBackStack is asynchronous, so nullifyAll in either branch runs while the fragment is
        // still attached.
        switch (v.getId()) {
            case R.id.autoStrideCancelButton:
                SettingsActivity.decrementStackCount();
                getFragmentManager().popBackStack();
                nullifyAll();
                break;
            case R.id.autoStrideOkButton:
                // Only status and length are saved, and the length is stored without its unit.
                user.saveInPreferences("strideStatus", strideStatus);
                user.saveInPreferences("autoStrideLength", autoStrideLength);
                SettingsActivity.decrementStackCount();
                getFragmentManager().popBackStack();
                nullifyAll();
                break;
        }
    }
}
