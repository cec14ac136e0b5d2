package dorlevio.com.perfectiq.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

/** This Fragment will allow the user to set the unit measurements
 * they would like to use in the app.  Choices are metric or imperial. **/
public class SettingsDisplayUnitsFragment extends Fragment implements View.OnClickListener
{
	/** The number picker which will be used to display the selections **/
	private NumberPicker generalSettingsPicker;
	
	/** The buttons which either cancel or accept the selection made in the picker **/
	private Button cancelButton, okButton;
	
	/** An object to store the unit type **/
	private String unitType;
	
	/** An object to store the current unit type **/
	private String currentUnitType;
	
	/** The layout which will have the background image added to it **/
	RelativeLayout theLayout;
	
	/** An instance of the User class **/
	private User user;
	
	/** Constant to be used to when debugging **/
	private static final String TAG = "SettingsDisplayUnitsFragment";
	
	/** Arguments variable, tied to this fragment's parent activity **/
	private static final String ARG_SECTION_DISPLAY_UNITS = "device_arguments";
	
	/** The static method which can be invoked on the class instance. 
	 * Normally used when instantiating the fragment in the host activity **/
	public static SettingsDisplayUnitsFragment newInstance(int sectionNumber) 
	{
		SettingsDisplayUnitsFragment displayFragment = new SettingsDisplayUnitsFragment();
		Bundle args = new Bundle();
		
		args.putInt(ARG_SECTION_DISPLAY_UNITS, sectionNumber);
		
		displayFragment.setArguments(args);
		
		return displayFragment;
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Wiring happens once here, not in onResume, so the fields are dropped only at onDestroy.
		View v = inflater.inflate(R.layout.fragment_general_settings_picker, container, false);
		
		//Get an instance of the user
		user = User.getInstance(getActivity());
		
		//Retrieve the current unit type
		currentUnitType = user.retrieveSavedPreference("unitType");
		
		
		theLayout = (RelativeLayout) v.findViewById(R.id.generalSettingsLayout);
		user.setBackgroundGenderImage(theLayout);
		
		
		//Wire number picker to view and set pickers minimum and maximum values
		generalSettingsPicker = (NumberPicker) v.findViewById(R.id.generalSettingsPicker);
		generalSettingsPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		generalSettingsPicker.setMinValue(0);
		// Position 0 is imperial and 1 is metric. measurements_array must list them in that order
		// to match checkMeasurement.
		generalSettingsPicker.setMaxValue(1);
		
		//Get the String array from the resource file and set it as the values
		generalSettingsPicker.setDisplayedValues(getResources().getStringArray(R.array.measurements_array));
		// This also loads the saved unit into unitType, so OK without moving the picker saves the
		// same unit and runs no conversion.
		imperialOrMetric();
		generalSettingsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			{
				checkMeasurement(newVal);

				
			}//end onValueChange
			
		});//end NumberPicker.OnValueChangeListener
		
		cancelButton = (Button) v.findViewById(R.id.generalPickerCancelButton);
		cancelButton.setOnClickListener(this);
		okButton = (Button) v.findViewById(R.id.generalPickerOkButton);
		okButton.setOnClickListener(this);
		
		//Set type face of buttons
		user.wireButtonTypeFaceToRegular(cancelButton);
		user.wireButtonTypeFaceToRegular(okButton);
		
		return v;
	}
	

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		nullifyAll();
		
	}//end onDestroy
	
	
	/** This custom method will nullify all the objects 
	 * defined in the class.  **/
	private void nullifyAll()
	{
		theLayout = null;
		generalSettingsPicker = null;
		cancelButton = null;
		okButton = null;
		unitType = null;
		currentUnitType = null;
		
	}//end nullifyAll
	

	/** Sets the unit type from the position selected in the picker **/
	private void checkMeasurement(int adapterPosition) 
	{
		
		switch(adapterPosition)
		{
		case 0:
			//Set to imperial constant
			unitType = getString(R.string.imperial);
			break;
			
		case 1:
			
			//Set to metric constant
			unitType = getString(R.string.metric);
			break;
		}
		
	}//end checkMeasurement
	

	/** Sets the picker to the saved unit type, defaulting to imperial **/
	private void imperialOrMetric() 
	{
		unitType = user.retrieveSavedPreference("unitType");
		
		// Any other stored value, including empty, shows imperial, but unitType keeps the raw
		// stored text.
		if(unitType.equalsIgnoreCase("imperial"))
		{
			generalSettingsPicker.setValue(0);
			
		} else if(unitType.equalsIgnoreCase("metric"))
		{
			generalSettingsPicker.setValue(1);
			
		} else
		{
			generalSettingsPicker.setValue(0);
		}
		
	}//end imperialOrMetric

	
	/** This method will make the conversions to the preferences file. **/
	private void makeConversions() 
	{
		user.convertAutoStride("autoStrideLength");
		user.convertWeightToImperialOrMetric("weight", "weightHundreds", "weightTens", "weightSingles");
		user.convertWeightToImperialOrMetric("totalWeightGoal", "weightGoalHundreds", "weightGoalTens", "weightGoalSingles");
		user.convertDistancesToMetricOrImperial("distance", "userDistanceFull", "userDistanceSingle", "userDistanceHundredth");
		user.convertDistancesToMetricOrImperial("distanceGoal", "distanceFullNumber", "distanceSingleDecimal", "distanceHundredthDecimal");
		user.convertBlueToothDistance();

		
		
	}//end makeConversions
	
	
	/** This method decrements the stack count, and pops the fragment off the backstack **/
	private void popTheStack()
	{
		SettingsActivity.decrementStackCount();
		getFragmentManager().popBackStack();
		
	}//end popTheStack


	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.generalPickerCancelButton:
			popTheStack();
			nullifyAll();
			
			break;
			
		case R.id.generalPickerOkButton:
			
			// The new unit is saved before the conversions run.
			user.saveInPreferences("unitType", unitType);
			
			//Convert the user's profile data and save it to the preferences file
			//Also, make the appropriate conversions
			if(unitType.equalsIgnoreCase("imperial") && currentUnitType.equalsIgnoreCase("metric"))
			{
				user.convertHeightToImperialAndSave();
				makeConversions();
				
			} else if(unitType.equalsIgnoreCase("metric") && currentUnitType.equalsIgnoreCase("imperial"))
			{
				user.convertHeightToMetricAndSave();
				makeConversions();
			}
			
			popTheStack();
			nullifyAll();
			
			break;
		}
		
	}//end onClick

}//end SettingsDisplayUnitsFragment
