/*
 * Edits one two- or three-choice setting or goal named by the "settingOrGoal" preference. That
 * name both selects the picker's string array and serves as the key for reading and writing the
 * chosen value. On resume, setViews loads and lowercases the array, configures the picker and
 * preselects the saved value by comparing it with localized resource strings. Scrolling updates
 * selectedPreference and the label. OK saves selectedPreference under that key; both buttons
 * decrement SettingsActivity's stack count and pop the back stack. View fields are cleared on
 * pause and rebuilt on the next resume.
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

public class SettingsAndDisplayFragment extends Fragment implements NumberPicker.OnValueChangeListener, View.OnClickListener {

    private static final String ARG_SECTION_SETTINGS_AND_DISPLAY = "device_arguments";


    private View v;
    private RelativeLayout theLayout;
    private NumberPicker generalSettingsPicker;
    private String[] settingsGoalsValues;
    private User user;
    private TextView textView;



    private Button cancelButton;
    private Button okButton;

    private String settingOrGoal;
    private String selectedPreference;


    public SettingsAndDisplayFragment() {

    }


    public static SettingsAndDisplayFragment newInstance(int sectionNumber) {
        SettingsAndDisplayFragment fragment = new SettingsAndDisplayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_SETTINGS_AND_DISPLAY, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_general_settings_picker, container, false);

        // user is fetched here and not cleared by nullifyAll, so it stays available across pause
        // and resume. The root view stays until onDestroy.
        user = User.getInstance(getActivity());

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        setViews(v);
    }

    @Override
    public void onPause() {
        super.onPause();

        nullifyAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        v = null;
    }


    /******************************************************************************************/
    /********************************** GENERAL PICKER CUSTOM METHODS *************************/

    private void setViews(View v) {

        theLayout = (RelativeLayout) v.findViewById(R.id.generalSettingsLayout);
        user.setBackgroundGenderImage(theLayout);

        // This must run before getAppropriateValues, which chooses the array from it, and
        // setTextViewOnLoad, which uses it as the preference key.
        settingOrGoal = user.retrieveSavedPreference("settingOrGoal");

        getAppropriateValues();

        textView = (TextView) v.findViewById (R.id.generalSettingsTextView);
        user.wireTextViewTypeFaceToRegular(textView);

        generalSettingsPicker = (NumberPicker) v.findViewById(R.id.generalSettingsPicker);
        generalSettingsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        generalSettingsPicker.setMinValue(0);
        // The maximum follows the array length, giving 0–1 for two-entry arrays and 0–2 for three.
        // changeViewOnScroll handles indices up to 2.
        generalSettingsPicker.setMaxValue(settingsGoalsValues.length - 1);
        generalSettingsPicker.setDisplayedValues(settingsGoalsValues);

        setTextViewOnLoad();

        generalSettingsPicker.setOnValueChangedListener(this);

        cancelButton = (Button) v.findViewById(R.id.generalPickerCancelButton);
        cancelButton.setOnClickListener(this);
        okButton = (Button) v.findViewById(R.id.generalPickerOkButton);
        okButton.setOnClickListener(this);

        user.wireButtonTypeFaceToRegular(cancelButton);
        user.wireButtonTypeFaceToRegular(okButton);
    }

    private void nullifyAll() {
        theLayout = null;
        generalSettingsPicker = null;
        settingOrGoal = null;
        settingsGoalsValues = null;
        selectedPreference = null;
        textView = null;
        cancelButton = null;
        okButton = null;
        selectedPreference = null;
    }

    /**
     * Normally the saved value is the lowercased label shown. For "timeFormat", index 0 saves the
     * localized off text and 1 the on text instead, which setTextViewOnLoad maps back to the same
     * indices. Indices above 2 change nothing.
     */
    private void changeViewOnScroll(int currentValue) {

            switch (currentValue) {
                case 0: {
                    selectedPreference = settingsGoalsValues[currentValue];
                    textView.setText(settingsGoalsValues[currentValue]);

                    // special case (time format 0 is saved as off)
                    if (settingOrGoal.equalsIgnoreCase("timeFormat")) {
                        selectedPreference = getString(R.string.off);
                    }
                    break;
                }
                case 1: {
                    selectedPreference = settingsGoalsValues[currentValue];
                    textView.setText(settingsGoalsValues[currentValue]);

                    // special case (time format 1 is saved as on)
                    if (settingOrGoal.equalsIgnoreCase("timeFormat")) {
                        selectedPreference = getString(R.string.on);
                    }
                    break;
                }
                case 2: {
                    selectedPreference = settingsGoalsValues[currentValue];
                    textView.setText(settingsGoalsValues[currentValue]);
                    break;
                }
            }
    }

    // shows current setting/goal selection
    private void setTextViewOnLoad() {

        // setting so that takes care of special case (coming back)
        selectedPreference = user.retrieveSavedPreference(settingOrGoal);

        // These are three separate checks. Each maps one family of saved values onto index 0, 1 or
        // 2, case-insensitively, so lowercased labels still match the resource strings. If no
        // group matches, the picker stays at 0, the label keeps its layout text and
        // selectedPreference keeps the raw saved value.
        if (selectedPreference.equalsIgnoreCase(getString(R.string.off)) ||
                selectedPreference.equalsIgnoreCase(getString(R.string.normal)) ||
                selectedPreference.equalsIgnoreCase(getString(R.string.twelve_hour)) ||
                selectedPreference.equalsIgnoreCase(getString(R.string.right)) ||
                selectedPreference.equalsIgnoreCase(getString(R.string.calories))) {
            generalSettingsPicker.setValue(0);
            textView.setText(settingsGoalsValues[0]);
        }

        if (selectedPreference.equalsIgnoreCase(getString(R.string.on)) ||
                selectedPreference.equalsIgnoreCase(getString(R.string.athletic)) ||
                selectedPreference.equalsIgnoreCase(getString(R.string.twenty_four_hour)) ||
                selectedPreference.equalsIgnoreCase(getString(R.string.left)) ||
                selectedPreference.equalsIgnoreCase(getString(R.string.steps)))  {
            generalSettingsPicker.setValue(1);
            textView.setText(settingsGoalsValues[1]);
        }

        // only some settings have a third value
        if (selectedPreference.equalsIgnoreCase(getString(R.string.distance))) {
            generalSettingsPicker.setValue(2);
            textView.setText(settingsGoalsValues[2]);
        }

    }



    /**
     * settingOrGoal must be one of these eight keys. Since they differ, at most one branch assigns
     * the array; otherwise settingsGoalsValues stays null and the lowercasing loop cannot run.
     */
    private void getAppropriateValues() {

        if (settingOrGoal.equalsIgnoreCase("athleticType")) {
            settingsGoalsValues = getResources().getStringArray(R.array.athletic_type_array);
        }

        if (settingOrGoal.equalsIgnoreCase("timeFormat")) {

            settingsGoalsValues = getResources().getStringArray(R.array.time_format_array);
        }

        if (settingOrGoal.equalsIgnoreCase("wrist")) {
            settingsGoalsValues = getResources().getStringArray(R.array.wrist_array);
        }

        if (settingOrGoal.equalsIgnoreCase("buttonBeepInstance")) {
            settingsGoalsValues = getResources().getStringArray(R.array.on_off_array);
        }

        if (settingOrGoal.equalsIgnoreCase("trackGoal")) {
            settingsGoalsValues = getResources().getStringArray(R.array.track_goal_array);
        }

        if (settingOrGoal.equalsIgnoreCase("showCalories")) {
            settingsGoalsValues = getResources().getStringArray(R.array.on_off_array);
        }

        if (settingOrGoal.equalsIgnoreCase("showSteps")) {
            settingsGoalsValues = getResources().getStringArray(R.array.on_off_array);
        }

        if (settingOrGoal.equalsIgnoreCase("showDistance")) {
            settingsGoalsValues = getResources().getStringArray(R.array.on_off_array);
        }


        // now set all to lower case
        for(int i = 0; i < settingsGoalsValues.length; i ++) {
            // Lowercasing affects both the picker labels and the values saved from them, e.g. a
            // label "Calories" is shown and stored as "calories".
            settingsGoalsValues[i] = settingsGoalsValues[i].toLowerCase();
        }
    }



    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        if (picker == generalSettingsPicker) {
            changeViewOnScroll(newVal);
        }
    }


    @Override
    public void onClick(View v) {

        // Cancel saves nothing and only leaves the screen, decrementing the stack count the same
        // way OK does.
        switch (v.getId()) {
            case R.id.generalPickerCancelButton: {

                SettingsActivity.decrementStackCount();
                getFragmentManager().popBackStack();

                nullifyAll();
                break;
            }

            case R.id.generalPickerOkButton: {

                // A saved "0" is treated as unset and stored as the localized normal text instead.
                if (selectedPreference.equals("0")) {
                    selectedPreference = getString(R.string.normal);
                }

                user.saveInPreferences(settingOrGoal, selectedPreference);

                SettingsActivity.decrementStackCount();
                getFragmentManager().popBackStack();

                nullifyAll();
                break;
            }
        }
    }
}
