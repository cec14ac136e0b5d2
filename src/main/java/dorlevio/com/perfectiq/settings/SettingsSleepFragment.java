/*
 * Edits the sleep goal with two number pickers, hours and minutes, showing the live choice in a
 * text view as "H hr  M min". onCreateView inflates the layout and gets the shared User; onResume
 * rebuilds the pickers from the saved "sleepHours" and "sleepMinutes" preferences and registers
 * this class as listener, and onPause clears every reference. Picker changes only update the
 * in-memory strings, and nothing is persisted until OK.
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

public class SettingsSleepFragment extends Fragment implements NumberPicker.OnValueChangeListener, View.OnClickListener {
	
	private static final String TAG = "SettingsSleepFragment";
	private static final String ARG_SECTION_SLEEP = "device_arguments";
	
	private RelativeLayout theLayout;
	private TextView textView;
	private NumberPicker hoursPicker;
	private NumberPicker minutesPicker;
    private Button sleepCancelButton;
    private Button sleepOkButton;
	private View v;
	
	/**
	 * Kept as strings so they can be concatenated straight into the label and stored as preference
	 * values without conversion.
	 */
	private String sleepHours;
	private String sleepMinutes;
	
	private User user;
	
	public static SettingsSleepFragment newInstance(int sectionNumber) {
		SettingsSleepFragment fragment = new SettingsSleepFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_SLEEP, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		v = inflater.inflate(R.layout.fragment_sleep_goal, container, false);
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
		
		ViewAndWidgetHelper helper = new ViewAndWidgetHelper();
		
		theLayout = (RelativeLayout) v.findViewById(R.id.sleepGoallayout);
		user.setBackgroundGenderImage(theLayout);
		
		textView = (TextView) v.findViewById(R.id.sleepGoalTextView);
		user.wireTextViewTypeFaceToRegular(textView);
        
        //hoursPicker
		hoursPicker = (NumberPicker) v.findViewById(R.id.sleepHoursNumberPicker);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// value changes only by scrolling and no keyboard opens.
		hoursPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		helper.setValuesForNumberPicker(hoursPicker, 0, 23);
		// Whatever the helper returns becomes sleepHours; the field is passed in as well, and
		// after a pause it is null because nullifyAll cleared it.
		sleepHours = helper.setCurrentVariableAndCurrentValue(hoursPicker, sleepHours, user.retrieveSavedPreference("sleepHours"));

        //minutesPicker
		minutesPicker = (NumberPicker) v.findViewById(R.id.sleepMinutesNumberPicker);
		minutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		helper.setValuesForNumberPicker(minutesPicker, 0, 59);
		
		sleepMinutes = helper.setCurrentVariableAndCurrentValue(minutesPicker, sleepMinutes, user.retrieveSavedPreference("sleepMinutes"));
		textView.setText(sleepHours + " hr  " + sleepMinutes + " min");
		
		// Listeners are attached only after both strings are seeded, so the label rebuilt in
		// onValueChange always has both parts from this resume.
		hoursPicker.setOnValueChangedListener(this);
		minutesPicker.setOnValueChangedListener(this);
        
        sleepCancelButton = (Button) v.findViewById(R.id.sleepGoalCancelButton);
        sleepCancelButton.setOnClickListener(this);
        sleepOkButton = (Button) v.findViewById(R.id.sleepGoalOkButton);
        sleepOkButton.setOnClickListener(this);
		
        user.wireButtonTypeFaceToRegular(sleepCancelButton);
        user.wireButtonTypeFaceToRegular(sleepOkButton);
	}
	
	private void nullifyAll(){
		theLayout = null;
		textView = null;
		hoursPicker = null;
		minutesPicker = null;
	    sleepCancelButton = null;
	    sleepOkButton = null;
	    sleepHours = null;
	    sleepMinutes = null;
	}
	
	@Override
	public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
		// Each call updates only the picker that moved and rebuilds the label from both fields;
		// for example, moving hours to 7 with minutes at 30 shows "7 hr  30 min".
		if(picker == hoursPicker)
			{sleepHours = String.valueOf(newValue);}
		if(picker == minutesPicker)
			{sleepMinutes = String.valueOf(newValue);}
		textView.setText(sleepHours + " hr  " + sleepMinutes + " min");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.sleepGoalCancelButton:
			SettingsActivity.decrementStackCount();
			getFragmentManager().popBackStack();
			// Clears the fields immediately instead of waiting for onPause, which runs once the
			// pop is processed.
			nullifyAll();
			break;
		case R.id.sleepGoalOkButton:
			// The combined goal uses single spaces, for example "7 hr 30 min", unlike the
			// double-spaced on-screen label; the separate hour and minute keys are the ones read
			// back on resume.
			String sleepGoal = sleepHours + " hr " + sleepMinutes + " min";
			user.saveInPreferences("sleepGoal", sleepGoal);
			user.saveInPreferences("sleepHours", sleepHours);
			user.saveInPreferences("sleepMinutes", sleepMinutes);
			SettingsActivity.decrementStackCount();
			getFragmentManager().popBackStack();
			nullifyAll();
			break;
		}
	}

}
