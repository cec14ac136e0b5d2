/*
 * Edits the user's weight with three single-digit pickers for hundreds, tens and units, serving
 * two flows chosen by the saved "selectedActivity" preference: the settings screen and the device
 * set-up sequence. onResume binds views, seeds each digit from its own stored preference, shows
 * the saved total with a unit label and wires listeners; onPause clears all of it. OK stores the
 * digits and the joined total, and when "splashInfo" is "ON" it also stores today's weight in both
 * units in the database. It then either pops back in the settings flow or advances the device
 * set-up to the birthday fragment.
 */
package dorlevio.com.perfectiq.settings;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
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
import dorlevio.com.perfectiq.device.DeviceActivity;

public class SettingsWeightFragment extends Fragment implements NumberPicker.OnValueChangeListener, View.OnClickListener{
	
	private static final String TAG = "SettingsWeightFragment";
    /**
     * Preference key naming which flow opened this fragment; it is read on each resume and checked
     * by both buttons.
     */
    private static final String ATTRIBUTE_KEY = "selectedActivity";
	private static final String ARG_SECTION_WEIGHT = "device_arguments";
	
	private View v;
	
	private RelativeLayout theLayout;
	private TextView textView;
	private NumberPicker hundredsPicker;
	private NumberPicker tensPicker;
	private NumberPicker singlesPicker;
    private Button settingsWeightCancelButton;
    private Button settingsWeightOkButton;
	
	/**
	 * The three digits are kept as decimal strings so the total is built by concatenation rather
	 * than arithmetic.
	 */
	private String hundreds;
	private String tens;
	private String singles;
	
	private String selectedActivity;
	
	private User user;
	
	public static SettingsWeightFragment newInstance(int sectionNumber) {
		SettingsWeightFragment fragment = new SettingsWeightFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_WEIGHT, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	public SettingsWeightFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		v = inflater.inflate(R.layout.fragment_settings_weight, container, false);
		user = User.getInstance(getActivity());
		Log.d(TAG, "gender is currently saved as " + user.retrieveSavedPreference("gender"));
		return v;
	}
    
	@Override
	public void onResume() {
		super.onResume();
		theLayout = (RelativeLayout) v.findViewById(R.id.weightLayout);
		user.setBackgroundGenderImage(theLayout);
        
        ViewAndWidgetHelper helper = new ViewAndWidgetHelper();
        selectedActivity = user.retrieveSavedPreference(ATTRIBUTE_KEY);
			
			// Order matters: the pickers, text view and buttons must be found before they are
			// seeded, given listeners or relabelled, or those calls would dereference null fields.
			defineAllViews(v);
			setValuesFromPreferences(helper);
			setOnValueChangeListeners();
			settingsWeightCancelButton.setOnClickListener(this);
			settingsWeightOkButton.setOnClickListener(this);
			
			// Only the settings flow relabels the buttons; in the device flow they keep the text
			// the layout gives them.
			if(selectedActivity.equalsIgnoreCase("settingsActivity")){
				settingsWeightCancelButton.setText(getString(R.string.cancel));
				settingsWeightOkButton.setText(getString(R.string.ok));
			}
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
	
	private void nullifyAll(){
		theLayout = null;
		textView = null;
		hundredsPicker = null;
		tensPicker = null;
		singlesPicker = null;
	    settingsWeightCancelButton = null;
	    settingsWeightOkButton = null;
	    hundreds = null;
	    tens = null;
	    singles = null;
	    selectedActivity = null;
		Log.d(TAG, "onPaused");
	}
	
	private void defineAllViews(View v){
		textView = (TextView) v.findViewById(R.id.weightTypeTextView);
		user.wireTextViewTypeFaceToRegular(textView);
		//hundreds
		hundredsPicker = (NumberPicker) v.findViewById(R.id.settingsWeightHundredsNumberPicker);
		hundredsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		//tens
		tensPicker = (NumberPicker) v.findViewById(R.id.settingsWeightTensNumberPicker);
		tensPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		//singles
		singlesPicker = (NumberPicker) v.findViewById(R.id.settingsWeightSinglesNumberPicker);
		singlesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		settingsWeightCancelButton = (Button) v.findViewById(R.id.settingsWeightCancelButton);
		settingsWeightOkButton = (Button) v.findViewById(R.id.settingsWeightOkButton);
		user.wireButtonTypeFaceToRegular(settingsWeightCancelButton);
		user.wireButtonTypeFaceToRegular(settingsWeightOkButton);
    	
		ActionBar actionBar = getActivity().getActionBar();
    	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.device_action_bar);
        TextView actionText = (TextView) getActivity().findViewById(R.id.deviceActionBarTextView);
        actionText.setText(getString(R.string.how_much_do_you_weight));
	}
	private void setTextView(){
		String weight = user.retrieveSavedPreference("weight");
        if(user.isImperial()){
        	textView.setText(weight + " " + getString(R.string.lbs));
        }else{
        	textView.setText(weight + " " + getString(R.string.kg));
        }
	}
	private void setValuesFromPreferences(ViewAndWidgetHelper helper){
		// Each picker is given 0 and 9, one decimal digit apiece, so the largest weight that can
		// be entered is 999.
		helper.setValuesForNumberPicker(hundredsPicker, 0, 9);
		helper.setValuesForNumberPicker(tensPicker, 0, 9);
		helper.setValuesForNumberPicker(singlesPicker, 0, 9);
		//the weights are written in separately and thus are retrieved separately also
		hundreds = helper.setCurrentVariableAndCurrentValue(hundredsPicker, hundreds, user.retrieveSavedPreference("weightHundreds"));
		tens = helper.setCurrentVariableAndCurrentValue(tensPicker, tens, user.retrieveSavedPreference("weightTens"));
		singles = helper.setCurrentVariableAndCurrentValue(singlesPicker, singles, user.retrieveSavedPreference("weightSingles"));
		// The label shows the saved "weight" total rather than the digits just seeded, with the
		// unit chosen by isImperial.
		setTextView();
	}
	private void saveSelectedPreferences(){
		//need to write these in alone
		String totalWeight;
		// Leading zero digits are dropped: 0,0,8 gives "8", 0,6,5 gives "65" and 1,0,5 gives
		// "105", because a zero tens digit is kept whenever hundreds is non-zero.
		if(hundreds.equalsIgnoreCase("0") && tens.equalsIgnoreCase("0")){
			totalWeight = singles;
		}else if(hundreds.equalsIgnoreCase("0")){
			totalWeight = tens + singles;
		}else{
			totalWeight = hundreds + tens + singles;
		}
		
		user.saveInPreferences("weightHundreds", hundreds);
		user.saveInPreferences("weightTens", tens);
		user.saveInPreferences("weightSingles", singles);
		user.saveInPreferences("weight", totalWeight);
		// The database is written only when the "splashInfo" preference equals "ON", ignoring
		// case.
		if(user.retrieveSavedPreference("splashInfo").equalsIgnoreCase("ON")){
			saveInDB(totalWeight);
		}
	}
	private void saveInDB(String totalWeight){
		DatabaseHandler db = new DatabaseHandler(getActivity());
        // Both columns are written for the current date: the entered value goes into the column
        // for the active unit system with the LBSORKGS label, and getOtherWeight's conversion goes
        // into the other column with a fixed " KGS" or " LBS" suffix.
        if(user.isImperial()){
            db.updatePreviousEntryField(user.getCurrentDate(), "WEIGHT", totalWeight + " " + user.LBSORKGS());
            String totalWeightMetric = user.getOtherWeight(totalWeight);
            db.updatePreviousEntryField(user.getCurrentDate(), "WEIGHT_METRIC", totalWeightMetric + " KGS");
            Log.d(TAG, "entered values into the database for " + user.getCurrentDate() + " : " + totalWeight + " IMP, " + totalWeightMetric + " MET");
        }else{
            db.updatePreviousEntryField(user.getCurrentDate(), "WEIGHT_METRIC", totalWeight + " " + user.LBSORKGS());
            String totalWeightImperial = user.getOtherWeight(totalWeight);
            db.updatePreviousEntryField(user.getCurrentDate(), "WEIGHT", totalWeightImperial + " LBS");
            Log.d(TAG, "entered values into the database for " + user.getCurrentDate() + " : " + totalWeight + " MET, " + totalWeightImperial + " IMP");
        }
        db.close();	
	}
	private void setOnValueChangeListeners(){
        hundredsPicker.setOnValueChangedListener(this);
        tensPicker.setOnValueChangedListener(this);
        singlesPicker.setOnValueChangedListener(this);
	}
	@Override
	public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
		if(picker == hundredsPicker)
			{hundreds = String.valueOf(newValue);}
		if(picker == tensPicker)
			{tens = String.valueOf(newValue);}
		if(picker == singlesPicker)
			{singles = String.valueOf(newValue);}
		
		// The three checks run in order and a later match overwrites the earlier text, so 0,0,7
		// first shows "07" and then settles on "7", while 1,0,7 matches only the first check and
		// shows "107".
		if(!hundreds.equalsIgnoreCase("0")){
			textView.setText(hundreds + tens + singles + " " + user.LBSORKGS());
		}
		if(hundreds.equalsIgnoreCase("0")){
			textView.setText(tens + singles + " " + user.LBSORKGS());
		}
		if(hundreds.equalsIgnoreCase("0") && tens.equalsIgnoreCase("0")){
			textView.setText(singles + " " + user.LBSORKGS());
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.settingsWeightCancelButton:
			// If the preference names neither flow, Cancel does nothing and OK saves without
			// navigating.
			if(selectedActivity.equalsIgnoreCase("settingsActivity")){
			SettingsActivity.decrementStackCount();
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.popBackStack();
			}else if(selectedActivity.equalsIgnoreCase("deviceActivity")){
				// The device flow decrements DeviceActivity's counter rather than
				// SettingsActivity's, matching the flow read from the preference.
				DeviceActivity.decrementStackCount(); //go back to menu
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.popBackStack();
			}
			break;
		case R.id.settingsWeightOkButton:
			// Preferences are saved before any navigation, so both flows persist the chosen
			// weight.
			saveSelectedPreferences();
			if(selectedActivity.equalsIgnoreCase("settingsActivity")){
				SettingsActivity.decrementStackCount();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.popBackStack();
			}else if(selectedActivity.equalsIgnoreCase("deviceActivity")){
				// In the device flow OK moves forward rather than back: the counter goes up and
				// the birthday fragment replaces this one in deviceContainer, added to the back
				// stack so that back returns here.
				DeviceActivity.incrementStackCount(); //go to next set up fragment
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
				.replace(R.id.deviceContainer, SettingsBirthdayFragment.newInstance(0))
				.addToBackStack(null)
				.commit();
			}
			break;
		}
	}

}
