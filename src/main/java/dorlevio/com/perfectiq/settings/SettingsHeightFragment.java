package dorlevio.com.perfectiq.settings;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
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
import dorlevio.com.perfectiq.device.DeviceActivity;

/**
 * Picks the user's height, as feet and inches or as centimetres depending on the unit system. From
 * settings OK returns to the list; from the device flow it continues to weight.
 */
public class SettingsHeightFragment extends Fragment implements NumberPicker.OnValueChangeListener, View.OnClickListener{
    /**
     * Class TAG
     */
    private static final String TAG = "SettingsStepsFragment";
    /**
     * Current activity used in this class which will be either settingsActivity or deviceActivity
     */
    private static final String CURRENT_ACTIVITY = "selectedActivity";
    /**
     * Key for the section number in the fragment arguments
     */
    private static final String ARG_SECTION_HEIGHT = "device_arguments";
    /**
     * Root layout that gets the gender background image
     */
    private RelativeLayout theLayout;
    /**
     * Singleton for applications shared preferences
     */
    private User user;
    /**
     * Only the pickers for the current unit system are looked up. The others keep no view, so
     * onValueChange's reference checks never match them.
     */
    private NumberPicker feetPicker, inchesPicker, cmPicker;
    /**
     * String value used for displaying the users current height
     */
    private String feet, inches, centimeters;
    /**
     * Buttons used for selecting between canceling and accepting the height
     */
    private Button cancelButton, OKButton;
    /**
     * Displays the users height dependent on the set measurement system which will be one of the following:
     *      - Imperial = "feet inches"
     *      - metric = "centimeters"
     */
    private TextView heightTextView;
    /**
     * Used to change or not change an activity depending on where this activity was called from
     */
    private String selectedActivity;
    /**
     * Contains helper methods for views and widgets
     */
    private ViewAndWidgetHelper helper;
    /**
     * The users current measurement setting either imperial or metric
     */
    private String measurement;
    private View v;
    /**
     * Creates a new instance of this fragment
     * @param sectionNumber the section number stored in the arguments
     * @return the new fragment
     */
    public static SettingsHeightFragment newInstance(int sectionNumber){
        SettingsHeightFragment fragment = new SettingsHeightFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_HEIGHT, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Overwrites the super onCreateView and sets all of the needed values and views to be kept track of
     * @param inflater used for inflating fragments
     * @param container generic viewGroup for storing views
     * @param savedInstanceState a saved instance of the class if set
     * @return the fragments view after the layout is inflated
     */
    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

            // user and helper must be set before setViews, which uses both to fill the pickers.
            user = User.getInstance(getActivity());
            measurement = user.retrieveSavedPreference("unitType");
            helper = new ViewAndWidgetHelper();
            // Decides below whether OK returns to the settings list or pushes the weight screen.
            selectedActivity = user.retrieveSavedPreference(CURRENT_ACTIVITY);

        // isImperial picks the imperial layout. The metric layout is inflated only when unitType
        // equals "metric", ignoring case.
        if(user.isImperial()){
            v = inflater.inflate(R.layout.fragment_height_imperial, container, false);

            setViews(v);

            feetPicker.setOnValueChangedListener(this);
            inchesPicker.setOnValueChangedListener(this);

            cancelButton = (Button) v.findViewById(R.id.imperialHeightCancelButton);
            cancelButton.setOnClickListener(this);
            OKButton = (Button) v.findViewById(R.id.imperialHeightOkButton);
            OKButton.setOnClickListener(this);

            // Only when opened from settings are the buttons relabelled cancel and ok; otherwise
            // the layout's own labels stay.
            if(selectedActivity.equalsIgnoreCase("settingsActivity")){
                cancelButton.setText(getString(R.string.cancel));
                OKButton.setText(getString(R.string.ok));
            }

            user.wireButtonTypeFaceToRegular(cancelButton);
            user.wireButtonTypeFaceToRegular(OKButton);

            // setCustomView attaches the custom bar to the activity's window, so the
            // activity-level findViewById below can reach its text view.
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.device_action_bar);
            TextView actionText = (TextView) getActivity().findViewById(R.id.deviceActionBarTextView);
            actionText.setText(getString(R.string.how_tall_are_you));

        }else if(measurement.equalsIgnoreCase("metric")){

            v = getActivity().getLayoutInflater().inflate(R.layout.fragment_height_metric, null);

            setViews(v);

            cmPicker.setOnValueChangedListener(this);

            cancelButton = (Button) v.findViewById(R.id.metricHeightCancelButton);
            cancelButton.setOnClickListener(this);
            OKButton = (Button) v.findViewById(R.id.metricHeightOkButton);
            OKButton.setOnClickListener(this);

            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.device_action_bar);
            TextView actionText = (TextView) getActivity().findViewById(R.id.deviceActionBarTextView);
            actionText.setText(getString(R.string.how_tall_are_you));

        }
       return v;
    }
    /**
     * This is the onPause lifecycle method
     */
    @Override
        public void onPause(){
            super.onPause();
        }
    /**
     * The onDestroy lifecycle method. This sets all of the view instances to null.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        nullifyAll();
    }

    private void nullifyAll(){
        theLayout = null;
        cancelButton = null;
        OKButton = null;
        cmPicker = null;
        inchesPicker = null;
        feetPicker = null;
        helper = null;
        measurement = null;
        feet = null;
        inches = null;
        centimeters = null;
        v = null;
    }
    /**
     * setViews is used for keeping all of the id instantiation of views in one place
     */
    private void setViews(View v){
        theLayout = (RelativeLayout)v.findViewById(R.id.heightImperialLayout);
        user.setBackgroundGenderImage(theLayout);

        if(user.isImperial()){
            setImperialPickers(v, helper);
            heightTextView = (TextView) v.findViewById(R.id.imperialHeightTextView);
            // Uses the strings just set by setImperialPickers, e.g. "5 ft 10 in".
            heightTextView.setText(feet + " ft " + inches + " in");
        }else{
            setMetricPicker(v, helper);
            heightTextView = (TextView) v.findViewById(R.id.accelerateYourFitnessTextView);
            heightTextView.setText(centimeters + " CM");
        }
        user.wireTextViewTypeFaceToRegular(heightTextView);

    }
    /**
     *
     * @param v The view used to determinine the context
     * @param helper a reference to the ViewAndWidgetHelper class to reduce code redundancy
     */
    private void setImperialPickers(View v, ViewAndWidgetHelper helper){
        feetPicker = (NumberPicker) v.findViewById(R.id.imperialFtNumberPicker);
        feetPicker.setDescendantFocusability(feetPicker.FOCUS_BLOCK_DESCENDANTS);
        // Feet run 0 to 8 and inches 0 to 11, so inches never reach 12 and carry into feet. The
        // highest height is 8 ft 11 in.
        helper.setValuesForNumberPicker(feetPicker, 0, 8);
        // The returned string becomes the field the preview text reads, e.g. "5" for five feet.
        feet = helper.setCurrentVariableAndCurrentValue(feetPicker, feet, user.retrieveSavedPreference("feet"));

        inchesPicker = (NumberPicker) v.findViewById(R.id.imperialInNumberPicker);
        inchesPicker.setDescendantFocusability(inchesPicker.FOCUS_BLOCK_DESCENDANTS);
        helper.setValuesForNumberPicker(inchesPicker, 0, 11);
        inches = helper.setCurrentVariableAndCurrentValue(inchesPicker, inches, user.retrieveSavedPreference("inches"));
    }

    private void setMetricPicker(View v, ViewAndWidgetHelper helper){
        theLayout = (RelativeLayout) v.findViewById(R.id.heightMetricLayout);
        user.setBackgroundGenderImage(theLayout);
        cmPicker = (NumberPicker) v.findViewById(R.id.metricCMPicker);
        cmPicker.setDescendantFocusability(cmPicker.FOCUS_BLOCK_DESCENDANTS);
        // Centimetres run 0 to 248.
        helper.setValuesForNumberPicker(cmPicker, 0, 248);
        centimeters = helper.setCurrentVariableAndCurrentValue(cmPicker, centimeters, user.retrieveSavedPreference("centimeters"));
    }

    /**
     *
     * @param picker The NumberPicker object used
     * @param oldVal the old value used if set
     * @param newVal the new value set by the user
     */
    @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal){
            if(picker == feetPicker){
                feet = String.valueOf(newVal);
                // Both parts are redrawn on every change, because the text is built from the two
                // stored strings.
                heightTextView.setText(feet + " ft " + inches + " in");
            }
            if(picker == inchesPicker){
                inches = String.valueOf(newVal);
                heightTextView.setText(feet + " ft " + inches + " in");
            }
            if(picker == cmPicker) {
                centimeters = String.valueOf(newVal);
                heightTextView.setText(centimeters + " cm");
            }
    }
    /**
     * <P>This method sets the onClick listener for all of the Button objects in this class</P>
     * the cancel and OK buttons will return the results to the list of settings, or continue onward
     * @param v the view clicked
     */
    @Override
        public void onClick(final View v){
            switch(v.getId()) {
                case R.id.imperialHeightCancelButton:
                    // Cancel only leaves the screen; nothing is saved. If selectedActivity matches
                    // neither activity, nothing happens.
                    if(selectedActivity.equalsIgnoreCase("settingsActivity")){
                        SettingsActivity.decrementStackCount();
                        getFragmentManager().popBackStack();
                    }else if(selectedActivity.equalsIgnoreCase("deviceActivity")){
                        DeviceActivity.decrementStackCount();
                        getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.imperialHeightOkButton:
                    // Stored height text, e.g. "5 FT 10 IN". Feet and inches are also saved alone
                    // so the pickers can be restored later.
                    String totalHeight = feet + " FT " + inches + " IN";
                    user.saveInPreferences("feet", feet);
                    user.saveInPreferences("inches", inches);
                    user.saveInPreferences("height", totalHeight);
                    if(selectedActivity.equalsIgnoreCase("settingsActivity")){
                        SettingsActivity.decrementStackCount();
                        getFragmentManager().popBackStack();
                    }else if(selectedActivity.equalsIgnoreCase("deviceActivity")){
                        // The device flow continues to weight. The count rises to match the
                        // back-stack entry added below.
                        DeviceActivity.incrementStackCount();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.deviceContainer, SettingsWeightFragment.newInstance(0))
                                .addToBackStack(null)
                                .commit();
                    }
                    break;
                // metric cases
                case R.id.metricHeightCancelButton:
                    if(selectedActivity.equalsIgnoreCase("settingsActivity")){
                        SettingsActivity.decrementStackCount();
                        getFragmentManager().popBackStack();
                    }else if(selectedActivity.equalsIgnoreCase("deviceActivity")){
                        DeviceActivity.decrementStackCount();
                        getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.metricHeightOkButton:
                    // E.g. "180 CM". It is saved under its own key, separate from the imperial
                    // height text.
                    String totalHeightMetric = centimeters + " CM";
                    user.saveInPreferences("centimeters", centimeters);
                    user.saveInPreferences("heightMetric", totalHeightMetric);
                    if(selectedActivity.equalsIgnoreCase("settingsActivity")){
                        SettingsActivity.decrementStackCount();
                        getFragmentManager().popBackStack();
                    }else if(selectedActivity.equalsIgnoreCase("deviceActivity")){
                        // As in the imperial case, the device flow moves on to weight with a
                        // matching count increase.
                        DeviceActivity.incrementStackCount();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.deviceContainer, SettingsWeightFragment.newInstance(0))
                                .addToBackStack(null)
                                .commit();
                    }
                    break;
            }
    }

}
