/*
 * Lets the user choose male or female by tapping one of two image buttons. In the settings flow it
 * saves the choice and returns; in the device flow it saves and moves on to the height screen. The
 * flow comes from the "selectedActivity" preference: "settingsActivity" pops the back stack, and
 * any other value is rewritten to "deviceActivity", whose OK replaces the device container with
 * SettingsHeightFragment and adds a back stack entry. Views and state are built in onResume and
 * cleared in onPause, while the inflated view stays until onDestroy. A saved gender of "0" is
 * treated as male.
 */
package dorlevio.com.perfectiq.settings;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.device.DeviceActivity;

/**
 * This class displays the ability for the user to change the gender of their account
 */
public class SettingsGenderFragment extends Fragment implements View.OnClickListener{
    /**
     * Class TAG
     */
    private static final String TAG = "SettingsGenderFragment";

    /**
     * Key for the section number in the fragment arguments
     */
    private static final String ARG_SECTION_GENDER = "device_arguments";

    /**
     * The currently selected gender
     */
    private String gender;

    /**
     * Used as buttons to set the gender
     */
    private ImageButton maleButton, femaleButton;

    /**
     * Buttons for regular selection
     */
    private Button okButton, cancelButton;

    /**
     * Preference key under which the current activity is stored
     */
    private static final String ATTRIBUTE_KEY = "selectedActivity";

    /**
     * String used for keeping track of the current activity in shared preferences
     */
    private String selectedActivity;

    /**
     * version of the android OS
     */
    private int sdkVersion;

    /**
     * Fetched once in onCreateView and not cleared by nullifyAll, so it stays valid across pause
     * and resume.
     */
    private User user;

    /**
     * The TextView that displays "Male" or "Female" depending on the selected button
     */
    private TextView genderTextView;

    /**
     * Kept so onResume can look up the buttons again after onPause nulls them; cleared only in
     * onDestroy.
     */
    private View v;

    public static SettingsGenderFragment newInstance(int sectionNumber){
        SettingsGenderFragment fragment = new SettingsGenderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_GENDER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_gender_settings, null);
        user = User.getInstance(getActivity());
        // Read here only for logging; setActivityStringOnStart reads it again on every resume and
        // may rewrite it.
        selectedActivity = user.retrieveSavedPreference(ATTRIBUTE_KEY);
        Log.d(TAG, "selected Activity = " + selectedActivity);

        return v;
    }

    /**
     * changes the background image of both imageButton view
     * @param posImage        image to be selected
     * @param positiveDrawable  Drawable image id
     * @param negImage        image to be de-selected
     * @param negativeDrawable drawable image id
     * @param genderText       text displayed on user selection
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setBackgroundImage(ImageButton posImage, int positiveDrawable, ImageButton negImage, int negativeDrawable, String genderText) {
        // setBackground exists from API 16 (JELLY_BEAN); older versions use setBackgroundDrawable.
        // Both branches also set the label and gender, so gender always matches the highlighted
        // button.
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            posImage.setBackground(getResources().getDrawable(positiveDrawable));
            negImage.setBackground(getResources().getDrawable(negativeDrawable));
            genderTextView.setText(genderText);
            gender = genderText;
        } else {
            posImage.setBackgroundDrawable(getResources().getDrawable(positiveDrawable));
            negImage.setBackgroundDrawable(getResources().getDrawable(negativeDrawable));
            genderTextView.setText(genderText);
            gender = genderText;
        }
    }

    @Override
    public void onResume(){
        super.onResume();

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
        // Reloaded from preferences on every resume, so a tap that was not confirmed with OK is
        // lost after a pause.
        gender = user.retrieveSavedPreference("gender");
        // Cached for setBackgroundImage. nullifyAll resets it to 0, so setBackgroundImage must not
        // run before this line on a resume, or it would take the pre-JELLY_BEAN branch.
        sdkVersion = Build.VERSION.SDK_INT;

        // Views must exist first, because setActivityStringOnStart sets button text and
        // setSelectedImage sets button backgrounds.
        setViewsAndListeners(v);
        setActivityStringOnStart();
        setSelectedImage();
    }

    private void nullifyAll(){
        cancelButton = null;
        okButton = null;
        maleButton = null;
        femaleButton = null;
        genderTextView = null;
        gender = null;
        selectedActivity = null;
        sdkVersion = 0;
    }

    /**
     * This methods sets the item to be changed (settingsActivity or deviceActivity)
     */
    private void setActivityStringOnStart(){
        selectedActivity = user.retrieveSavedPreference(ATTRIBUTE_KEY);
        Log.d(TAG, "selected Activity = " + selectedActivity);
        // Only in the settings flow are the buttons relabelled cancel and ok; in the device flow
        // they keep the labels from the layout.
        if(selectedActivity.equalsIgnoreCase("settingsActivity")){
            Log.d(TAG, "exiting conditional for setActivityOnStart");
            cancelButton.setText(getString(R.string.cancel));
            okButton.setText(getString(R.string.ok));
        }else if(!selectedActivity.equalsIgnoreCase("settingsActivity")||!selectedActivity.equalsIgnoreCase("deviceActivity")){
            Log.d(TAG, "inside setActivityOnStart");
            selectedActivity = "deviceActivity";
            user.saveInPreferences(ATTRIBUTE_KEY, selectedActivity);
        }
    }

    /**
     * This method instantiates all of the views and sets the listeners
     */
    private void setViewsAndListeners(View v){
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.device_action_bar);
        // Looked up in the activity rather than in v, because the custom view set just above
        // belongs to the action bar, not to this fragment's layout.
        TextView actionText = (TextView) getActivity().findViewById(R.id.deviceActionBarTextView);
        actionText.setText(getString(R.string.what_is_your) + " " + getString(R.string.gender) + "?");

        Animation pushFromRight = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);
        Animation pushFromLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);

        genderTextView = (TextView) v.findViewById(R.id.genderTextView);
        user.wireTextViewTypeFaceToRegular(genderTextView);
        maleButton = (ImageButton) v.findViewById(R.id.maleImageButton);
        maleButton.setOnClickListener(this);
        // The two buttons slide in from opposite sides: male with push_right_in and female with
        // push_left_in.
        maleButton.setAnimation(pushFromRight);
        femaleButton = (ImageButton) v.findViewById(R.id.femaleImageButton);
        femaleButton.setOnClickListener(this);
        femaleButton.setAnimation(pushFromLeft);
        cancelButton = (Button) v.findViewById(R.id.settingsGenderCancelButton);
        cancelButton.setOnClickListener(this);
        okButton = (Button) v.findViewById(R.id.settingsGenderOKButton);
        okButton.setOnClickListener(this);
        user.wireButtonTypeFaceToRegular(cancelButton);
        user.wireButtonTypeFaceToRegular(okButton);
    }

    /**
     * Sets the selected image based off of the information stored in the users preferences
     */
    private void setSelectedImage(){
        // Example: a stored "0" highlights male exactly as the male label does. A value matching
        // neither label leaves both buttons with their layout backgrounds and gender unchanged.
        if(gender.equalsIgnoreCase(getString(R.string.male)) || gender.equalsIgnoreCase("0")){
            setBackgroundImage(maleButton, R.drawable.malesel, femaleButton, R.drawable.female, getString(R.string.male));
        }else if(gender.equalsIgnoreCase(getString(R.string.female))){
            setBackgroundImage(femaleButton, R.drawable.femalesel, maleButton, R.drawable.male, getString(R.string.female));
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.maleImageButton:
                setBackgroundImage(maleButton, R.drawable.malesel, femaleButton, R.drawable.female, getString(R.string.male));
                break;
            case R.id.femaleImageButton:
                setBackgroundImage(femaleButton, R.drawable.femalesel, maleButton, R.drawable.male, getString(R.string.female));
                break;
            case R.id.settingsGenderCancelButton:
                // Cancel saves nothing. It decrements the counter of whichever activity hosts the
                // flow and pops back.
                if(selectedActivity.equalsIgnoreCase("settingsActivity")){
                    SettingsActivity.decrementStackCount();
                    getFragmentManager().popBackStack();
                }else if(selectedActivity.equalsIgnoreCase("deviceActivity")){
                    DeviceActivity.decrementStackCount();
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.settingsGenderOKButton:
                if(selectedActivity.equalsIgnoreCase("settingsActivity")){
                    // A gender still "0" from preferences, never changed by a tap, is saved as the
                    // male label instead.
                    if(gender.equalsIgnoreCase("0")){
                        gender = getString(R.string.male);
                    }
                    user.saveInPreferences("gender", gender);
                    SettingsActivity.decrementStackCount();
                    getFragmentManager().popBackStack();
                }else if(selectedActivity.equalsIgnoreCase("deviceActivity")){
                    if(gender.equalsIgnoreCase("0")){
                        gender = getString(R.string.male);
                    }
                    user.saveInPreferences("gender", gender);
                    // The counter goes up because this replace adds a back stack entry, and the
                    // height screen continues the device sequence.
                    DeviceActivity.incrementStackCount();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.deviceContainer, SettingsHeightFragment.newInstance(0))
                            .addToBackStack(null)
                            .commit();
                }
                break;
        }
    }

}
