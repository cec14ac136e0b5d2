/*
 * Lets the user pick a distance goal as a whole part from 0 to 99 plus a tenths digit and a
 * hundredths digit, shows it with a mile or kilometre unit, and saves it through the User
 * preferences. Each resume rebuilds the view references and seeds the pickers from saved
 * preferences, and each pause clears them, so picker state lives only between onResume and
 * onPause. Picker changes update three string fields and redraw the label. OK joins those fields
 * into one goal and also stores each part. Both buttons then pop the back stack.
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

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.ViewAndWidgetHelper;

public class SettingsDistanceFragment extends Fragment implements NumberPicker.OnValueChangeListener, View.OnClickListener{
    /**
     * class TAG
     */
    private static final String TAG = "SettingsDistanceFragment";

    /**
     * Key for the section number in the fragment arguments
     */
    private static final String ARG_SECTION_DISTANCE = "device_arguments";

    private RelativeLayout theLayout;
    private NumberPicker fullNumbersPicker, tenthsPicker, hundredthsPicker;
    private String fullNumbers, tenths, hundredths;
    private User user;
    private Button settingsDistanceCancelButton, settingsDistanceOkButton;
    /**
     * Display labels for the tenths picker: value i shows as ".i", so value 3 reads ".3" while the
     * stored tenths string stays "3".
     */
    private String[] singleDecimals = {".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};
    private String measurement;
    private View v;
    private TextView textView;

    /**
     * The section number is only placed in the arguments bundle under ARG_SECTION_DISTANCE.
     */
    public static SettingsDistanceFragment newInstance(int sectionNumber){
        SettingsDistanceFragment fragment = new SettingsDistanceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_DISTANCE, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Kept in a field so every onResume can look its children up again after onPause has
        // nulled them; only onDestroy clears it.
        v = inflater.inflate(R.layout.fragment_settings_distance, container, false);
        user = User.getInstance(getActivity());

        return v;
    }

    @Override
        public void onResume(){
            super.onResume();
            // Views and values are rebuilt on every resume because nullifyAll in onPause discards
            // them.
            defineViewsAndValues(v);
        }

    @Override
        public void onPause(){
            super.onPause();
            nullifyAll();
        }

    @Override
        public void onDestroy(){
            super.onDestroy();
            v = null;
        }

    /**
     * This method instantiates some variables and calls all of the needed methods.
     * This method is called from onResume.
     * @param v
     */
    private void defineViewsAndValues(View v){

        // Computed before setViews, which appends this unit to the label text.
        measurement = getMeasurement();

        ViewAndWidgetHelper helper = new ViewAndWidgetHelper();

        // Must run before setListeners and the picker setup below, since both use the fields it
        // fills.
        setViews(v);
        setListeners();

        helper.setValuesForNumberPicker(fullNumbersPicker, 0, 99);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value is changed by scrolling.
        fullNumbersPicker.setDescendantFocusability(fullNumbersPicker.FOCUS_BLOCK_DESCENDANTS);
        // The helper's return value becomes fullNumbers, which is what OK saves if this picker is
        // never moved.
        fullNumbers = helper.setCurrentVariableAndCurrentValue(fullNumbersPicker, fullNumbers, user.retrieveSavedPreference("distanceFullNumber"));

        helper.setValuesForNumberPicker(tenthsPicker, 0, 9);
        tenthsPicker.setDescendantFocusability(tenthsPicker.FOCUS_BLOCK_DESCENDANTS);
        tenthsPicker.setDisplayedValues(singleDecimals);
        tenths = helper.setCurrentVariableAndCurrentValue(tenthsPicker, tenths, user.retrieveSavedPreference("distanceSingleDecimal"));

        helper.setValuesForNumberPicker(hundredthsPicker, 0, 9);
        hundredthsPicker.setDescendantFocusability(hundredthsPicker.FOCUS_BLOCK_DESCENDANTS);
        hundredths = helper.setCurrentVariableAndCurrentValue(hundredthsPicker, hundredths, user.retrieveSavedPreference("distanceHundredthDecimal"));

        Log.d(TAG, "full number : " + user.retrieveSavedPreference("distanceFullNumber"));
        Log.d(TAG, "tenths decimals : " + tenths);
        Log.d(TAG, "hundredths decimal : " + user.retrieveSavedPreference("distanceHundredthDecimal"));
    }

    private void nullifyAll(){
        theLayout = null;
        fullNumbersPicker = null;
        tenthsPicker = null;
        hundredthsPicker = null;
        fullNumbers = null;
        tenths = null;
        hundredths = null;
        settingsDistanceCancelButton = null;
        settingsDistanceOkButton = null;
        measurement = null;
    }

    /**
     * This method instantiates all of the views.
     * @param v
     */
    private void setViews(View v){
        theLayout = (RelativeLayout) v.findViewById(R.id.settingsDistanceLayout);
        user.setBackgroundGenderImage(theLayout);
        textView = (TextView) v.findViewById(R.id.distanceTextView);
        textView.setText(user.retrieveSavedPreference("distanceGoal") + " " + measurement);
        user.wireTextViewTypeFaceToRegular(textView);
        fullNumbersPicker = (NumberPicker) v.findViewById(R.id.distanceFullNumbersPicker);
        tenthsPicker = (NumberPicker) v.findViewById(R.id.distanceTenthsDecimalPicker);
        hundredthsPicker = (NumberPicker) v.findViewById(R.id.distanceHundredthsDecimalPicker);
        settingsDistanceCancelButton = (Button) v.findViewById(R.id.cancelButton);
        settingsDistanceOkButton = (Button) v.findViewById(R.id.okButton);
        user.wireButtonTypeFaceToRegular(settingsDistanceCancelButton);
        user.wireButtonTypeFaceToRegular(settingsDistanceOkButton);

    }

    /**
     * This method sets the listeners to all of the views
     */
    private void setListeners(){
        fullNumbersPicker.setOnValueChangedListener(this);
        tenthsPicker.setOnValueChangedListener(this);
        hundredthsPicker.setOnValueChangedListener(this);
        settingsDistanceCancelButton.setOnClickListener(this);
        settingsDistanceOkButton.setOnClickListener(this);
    }

    /**
     * This method is part of the picker listeners and is used to displayed the chosen value.
     * @param picker
     * @param oldVal
     * @param newVal
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        if(picker == fullNumbersPicker){
            // Only the field of the picker that fired changes; the other two keep their seeded or
            // earlier values.
            fullNumbers = String.valueOf(newVal);
        }
        if(picker == tenthsPicker){
            tenths = String.valueOf(newVal);
        }
        if(picker == hundredthsPicker) {
            hundredths = String.valueOf(newVal);
        }
        // Example: pickers at 12, 3 and 5 give "12.35" followed by the unit string.
        textView.setText(fullNumbers + "." + tenths + hundredths + " " + measurement);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.cancelButton:
                returnToMenuList();
                nullifyAll();
                break;
            case R.id.okButton:
                // Example: 5, 0 and 7 give "5.07". The three parts are also saved separately so
                // the next resume can put each picker back, while distanceGoal is what setViews
                // shows.
                String distanceGoal = fullNumbers + "." + tenths + hundredths;
                user.saveInPreferences("distanceGoal", distanceGoal);
                user.saveInPreferences("distanceFullNumber", fullNumbers);
                user.saveInPreferences("distanceSingleDecimal", tenths);
                user.saveInPreferences("distanceHundredthDecimal", hundredths);

                returnToMenuList();
                nullifyAll();
                break;
        }
    }

    private void returnToMenuList(){
        // The SettingsActivity counter is decremented together with the pop so it moves with the
        // back stack.
        SettingsActivity.decrementStackCount();
        getFragmentManager().popBackStack();
    }

    /**
     * Unit label depends only on user.isImperial(): miles when true, kilometres otherwise.
     */
    private String getMeasurement(){
        String measurement;
        if(user.isImperial()){
            measurement = getString(R.string.mi);
        }else{
            measurement = getString(R.string.km);
        }
        return measurement;
    }

}
