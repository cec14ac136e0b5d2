/*
 * Edits a numeric daily goal, either calories or steps, in a single text field, picking which from
 * the saved "settingOrGoal" preference. onCreateView only inflates the layout and gets the shared
 * User, views are looked up and filled on resume, and they are released on pause. OK saves any
 * non-blank trimmed entry under the mode string as key; both buttons hide the keyboard and pop the
 * fragment.
 */
package dorlevio.com.perfectiq.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

public class SettingsStepsCaloriesGoalFragment extends Fragment implements
		View.OnClickListener {
	
	private static final String TAG = "SettingsStepsFragment";
	private static final String ARG_SECTION_STEPS = "device_arguments";
	
	private View v;
	
	private RelativeLayout theLayout;
	private EditText editText;
	private Button cancelButton;
	private Button okButton;
	/**
	 * The raw "settingOrGoal" value, also used as the preference key on save, so a goal is stored
	 * under "caloriesGoal" or "stepsGoal".
	 */
	private String goalType;
	
	private String goal;
	
	private User user;
	
	public static SettingsStepsCaloriesGoalFragment newInstance(int sectionNumber) {
		SettingsStepsCaloriesGoalFragment fragment = new SettingsStepsCaloriesGoalFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_STEPS, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	public SettingsStepsCaloriesGoalFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		v = inflater.inflate(R.layout.fragment_settings_numbers_edittext, container, false);
		user = User.getInstance(getActivity());
		return v;
	}
    
	@Override
	public void onResume() {
		super.onResume();
		defineViewsAndValues(v);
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
	
	private void defineViewsAndValues(View v){
		theLayout = (RelativeLayout) v.findViewById(R.id.numbersEditTextLayout);
		user.setBackgroundGenderImage(theLayout);
		
		editText = (EditText) v.findViewById(R.id.settingsNumbersEditText);
		goalType = user.retrieveSavedPreference("settingOrGoal");
		setTheGoal();
		
		Log.d(TAG, "selected user goal is " + goalType);
		cancelButton = (Button) v.findViewById(R.id.settingsNumbersCancelButton);
		cancelButton.setOnClickListener(this);
		okButton = (Button) v.findViewById(R.id.settingsNumbersOKButton);
		okButton.setOnClickListener(this);
		
		user.wireButtonTypeFaceToRegular(cancelButton);
		user.wireButtonTypeFaceToRegular(okButton);
	}
	
	private void nullifyAll(){
		theLayout = null;
		editText = null;
		okButton = null;
		cancelButton = null;
		goal = null;
	}
	
	private void setTheGoal(){
		// The calories goal comes from retrieveSavedPreference while the steps goal comes from
		// retrieveSavedDisplay; any other mode leaves the field's text unchanged.
		if(goalType.equalsIgnoreCase("caloriesGoal")){
			goal = user.retrieveSavedPreference("caloriesGoal");
			editText.setText(goal);
		}
		if(goalType.equalsIgnoreCase("stepsGoal")){
			goal = user.retrieveSavedDisplay("stepsGoal");
			editText.setText(goal);
		}
	}
	
	private void clearTheKeyBoardAndReturnToMenu(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Needs editText, which is why onClick calls this before nullifyAll.
    	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		SettingsActivity.decrementStackCount();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.settingsNumbersCancelButton:
			clearTheKeyBoardAndReturnToMenu();
			// Clears the references at once rather than waiting for onPause after the pop is
			// processed.
			nullifyAll();
			break;
		case R.id.settingsNumbersOKButton:
			// Trimmed before both the empty check and the save, so " 8000 " is stored as "8000"; a
			// whitespace-only entry shows the toast and the fragment stays open.
			goal = editText.getText().toString().trim();
			if(!goal.equalsIgnoreCase("")){
				user.saveInPreferences(goalType, goal);
				clearTheKeyBoardAndReturnToMenu();
				nullifyAll();
			}else{
				Toast.makeText(getActivity(), "Please enter a valid goal", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
