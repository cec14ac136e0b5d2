/*
 * Lets the user set a weight goal as three digits (hundreds, tens, ones), each on its own 0–9
 * number picker, and shows the resulting number with the user's unit in a label. Each onResume
 * looks up the views, loads the three saved digits into the pickers and the digit strings, and
 * attaches listeners. onPause clears all of these again, so the fields are valid only between
 * resume and pause. OK saves the digits and their concatenation as preferences. Both buttons
 * decrement SettingsActivity's stack counter and pop the back stack.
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

public class SettingsWeightGoalFragment extends Fragment implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    private static final String TAG = "SettingsWeightGoalFragment";
    /**
     * Key under which newInstance stores the section number; nothing in this class reads it back.
     */
    private static final String ARG_SECTION_WEIGHT_GOAL = "device_arguments";
    private static final String WEIGHT = "weight";
    /**
     * Each holds a single digit as a string once loaded; they are joined in hundreds-tens-singles
     * order to form the goal.
     */
    private String hundreds, tens, singles;
    private String measurement;
    private TextView textView;
    private NumberPicker hundredsPicker, tensPicker, singlesPicker;
    private Button cancelButton, okButton;
    private User user;
    /**
     * Root view kept from onCreateView so each onResume can look up its children again; it is
     * cleared only in onDestroy.
     */
    private View v;
    private RelativeLayout theLayout;

    public static SettingsWeightGoalFragment newInstance(int sectionNumber) {
        SettingsWeightGoalFragment fragment = new SettingsWeightGoalFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_WEIGHT_GOAL, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsWeightGoalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_settings_weight, container, false);
        user = User.getInstance(getActivity());
        return v;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Drops the view references and digit state; onResume rebuilds every one of them, so none
        // may be relied on while paused.
        nullifyAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up here rather than in onCreateView because onPause nulls these fields
        // on every pause.
        theLayout = (RelativeLayout) v.findViewById(R.id.weightLayout);
        user.setBackgroundGenderImage(theLayout);
        measurement = user.LBSORKGS();
        ViewAndWidgetHelper helper = new ViewAndWidgetHelper();
        // Order matters: setViews fills the picker fields before they are configured, and the
        // digit strings are loaded before wireListeners lets onValueChange read them.
        setViews(v);
        setValuesForPickersAndVariables(helper);
        wireListeners();
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        user.wireButtonTypeFaceToRegular(cancelButton);
        user.wireButtonTypeFaceToRegular(okButton);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        v = null;
    }

    private void nullifyAll() {
        theLayout = null;
        textView = null;
        hundredsPicker = null;
        tensPicker = null;
        singlesPicker = null;
        cancelButton = null;
        okButton = null;
        hundreds = null;
        tens = null;
        singles = null;
        measurement = null;
        Log.d(TAG, "onPaused");
    }

    private void setViews(View v) {
        textView = (TextView) v.findViewById(R.id.weightTypeTextView);
        setTextViewOnLoad();
        hundredsPicker = (NumberPicker) v.findViewById(R.id.settingsWeightHundredsNumberPicker);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling or tapping.
        hundredsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        tensPicker = (NumberPicker) v.findViewById(R.id.settingsWeightTensNumberPicker);
        tensPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        singlesPicker = (NumberPicker) v.findViewById(R.id.settingsWeightSinglesNumberPicker);
        singlesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cancelButton = (Button) v.findViewById(R.id.settingsWeightCancelButton);
        okButton = (Button) v.findViewById(R.id.settingsWeightOkButton);
    }

    private void setValuesForPickersAndVariables(ViewAndWidgetHelper helper) {
        helper.setValuesForNumberPicker(hundredsPicker, 0, 9);
        helper.setValuesForNumberPicker(tensPicker, 0, 9);
        helper.setValuesForNumberPicker(singlesPicker, 0, 9);
        // The helper gets the picker, the current field and the stored preference; its return
        // value replaces the field, which onPause had nulled.
        hundreds = helper.setCurrentVariableAndCurrentValue(hundredsPicker, hundreds, user.retrieveSavedPreference("weightGoalHundreds"));
        tens = helper.setCurrentVariableAndCurrentValue(tensPicker, tens, user.retrieveSavedPreference("weightGoalTens"));
        singles = helper.setCurrentVariableAndCurrentValue(singlesPicker, singles, user.retrieveSavedPreference("weightGoalSingles"));
    }

    private void setTextViewOnLoad() {
        // Shows the last saved total rather than composing it from the pickers, so the label
        // matches the pickers' values only once one of them moves.
        textView.setText(user.retrieveSavedPreference("totalWeightGoal") +
                " " + user.LBSORKGS());
        user.wireTextViewTypeFaceToRegular(textView);
    }

    private void wireListeners() {
        hundredsPicker.setOnValueChangedListener(this);
        tensPicker.setOnValueChangedListener(this);
        singlesPicker.setOnValueChangedListener(this);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // At most one of these identity checks matches; the other two digits keep their loaded
        // values.
        if (picker == hundredsPicker) {
            hundreds = String.valueOf(newVal);
        }
        if (picker == tensPicker) {
            tens = String.valueOf(newVal);
        }
        if (picker == singlesPicker) {
            singles = String.valueOf(newVal);
        }
        // Leading zero digits are left out of the displayed weight
        if (!hundreds.equalsIgnoreCase("0")) {
            textView.setText(hundreds + tens + singles + " " + measurement);
        }
        if (hundreds.equalsIgnoreCase("0")) {
            textView.setText(tens + singles + " " + measurement);
        }
        // Runs after the tens-only branch and overwrites its text: digits 0,0,7 first set "07"
        // plus the unit, then "7" plus the unit; digits 0,8,5 stop at "85" plus the unit.
        if (hundreds.equalsIgnoreCase("0") && tens.equalsIgnoreCase("0")) {
            textView.setText(singles + " " + measurement);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingsWeightCancelButton
                    :
                SettingsActivity.decrementStackCount();
                getFragmentManager().popBackStack();
                break;
            case R.id.settingsWeightOkButton
                    :
                String totalWeightGoal = hundreds + tens + singles;
                user.saveInPreferences("weightGoalHundreds", hundreds);
                user.saveInPreferences("weightGoalTens", tens);
                user.saveInPreferences("weightGoalSingles", singles);
                user.saveInPreferences("totalWeightGoal", totalWeightGoal);
                SettingsActivity.decrementStackCount();
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
}
