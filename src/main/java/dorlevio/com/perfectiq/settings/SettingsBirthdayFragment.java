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

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.ViewAndWidgetHelper;
import dorlevio.com.perfectiq.device.DeviceActivity;
import dorlevio.com.perfectiq.device.DeviceNameEmailFragment;

import java.util.Calendar;

/** This Fragment implements which will display the birthday selection fragment
 * This fragment includes a TextView which will dynamically show the birthday 
 * selected; NumberPickers used for the month, day, and year.  Buttons are used 
 * for canceling or accepting the user's selection and also finishing the 
 * birthday chain.
 * **/
public class SettingsBirthdayFragment extends Fragment implements NumberPicker.OnValueChangeListener, View.OnClickListener
{
	/** The values for the month, day, and year NumberPickers **/
	private String month, day, year;
	
	/** The TextView which will show the birthday **/
	private TextView birthdayTextView;
	
	/** The Buttons which cancel or ok a selection **/
	private Button cancelButton, okButton;
	
	/** The NumberPickers for the selection methods in the fragment **/
	private NumberPicker monthPicker, dayPicker, yearPicker;
	
	/** The local view object **/
	private View v;
	
	/** The String array for the months values **/
	private String[] monthsArray;
	
	/** An instance of the ViewAndWidgetHelper object used to help with the 
	 * configuration of the fragment **/
	private ViewAndWidgetHelper helper;
	
	/** An object which stores a String value indicating whether the selection 
	 * method was called from within the Device Activity or Settings Activity **/
	private String selectedActivity;
	
	/** The relative layout object which will be wired to the fragment **/
	private RelativeLayout theLayout;
	
	/** An instance of the User class **/
	private User user;
	
	/** Tags used in the custom methods of this fragment **/
	private static final String TAG = "SettingsBirthdayFragment";
	private static final String ATTRIBUTE_KEY = "selectedActivity";
	
	/** Arguments variable, tied to this fragment's parent activity **/
	private static final String ARG_SECTION_BIRTHDAY = "device_arguments";
	
		
	/** The static method which can be invoked on the class instance. 
	 * Normally used when instantiating the fragment in the host activity **/
	public static SettingsBirthdayFragment newInstance(int sectionNumber) 
	{
		SettingsBirthdayFragment birthdayFragment = new SettingsBirthdayFragment();
		Bundle args = new Bundle();
		
		args.putInt(ARG_SECTION_BIRTHDAY, sectionNumber);
		
		birthdayFragment.setArguments(args);
		
		return birthdayFragment;
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		v = inflater.inflate(R.layout.fragment_settings_birthday, container, false);
		
		//Get an instance of the user
		user = User.getInstance(getActivity());
		
		return v;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Views and values are rebuilt on every resume because onPause nulls them. The inflated
		// view v is kept until onDestroy for this reason.
		defineViewsAndValues(v);	

	}//end onResume
	

	@Override
	public void onPause() 
	{
		super.onPause();
		
		nullifyAll();
		
	}//end onPause
	
	@Override
	public void onDestroy() 
	{	
		super.onDestroy();

		v = null;
		
	}//end onDestroy

	
	/** This custom method is used for defining the local views and values.
	 * This method calls other custom methods from within it to help create 
	 * the birthday fragment.
	 * @param v - the local view  **/
	private void defineViewsAndValues(View v) 
	{
		//Wire the relative layout to the view and set its background image
		theLayout = (RelativeLayout) v.findViewById(R.id.birthdayLayout);
		user.setBackgroundGenderImage(theLayout);
		
		//Instantiate the helper class
		helper = new ViewAndWidgetHelper();
		
		//Check if activity for setting variables in the chain is from settings
		//Or from device activity
		selectedActivity = user.retrieveSavedPreference(ATTRIBUTE_KEY);
		
		//Instantiate the month values array
		monthsArray = getResources().getStringArray(R.array.months_array);
		
		Log.d(TAG, "current age is " + user.getAge());
		
		defineViews(v);
		
		getSavedVariableValues();
		
		setListenersAndPickerValues();
		
		//Get the activity to set the action bar
		ActionBar actionBar = getActivity().getActionBar();
		
		// The custom bar view belongs to the activity, so its TextView is looked up on the
		// activity rather than in v.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.device_action_bar);
		
		TextView actionText = (TextView)getActivity().findViewById(R.id.deviceActionBarTextView);
		actionText.setText(getString(R.string.whats_your_birthday));
		
	}//end defineViewsAndValues
	
	
	/** This method will nullify all the objects defined in this fragment **/
	private void nullifyAll()
	{
		theLayout = null;
		helper = null;
		dayPicker = null;
		monthPicker = null;
		yearPicker = null;
		cancelButton = null;
		okButton = null;
		month = null;
		day = null;
		year = null;
		monthsArray = null;
		
	}//end nullifyAll
	
	
	/** This custom method is used by the defineViewsAndValues method.  
	 * This method helps with grouping the defining and wiring of the 
	 * views from within this fragment.
	 * @param v - the local view  **/
	private void defineViews(View v)
	{
		birthdayTextView = (TextView) v.findViewById(R.id.birthdayTextView);
		setTheTextView();
		
		monthPicker = (NumberPicker) v.findViewById(R.id.birthdayMonthNumberPicker);
		monthPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		dayPicker = (NumberPicker) v.findViewById(R.id.birthdayDayNumberPicker);
		dayPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		yearPicker = (NumberPicker) v.findViewById(R.id.birthdayYearNumberPicker);
		yearPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		cancelButton = (Button) v.findViewById(R.id.settingsBirthdayCancelButton);
		okButton = (Button) v.findViewById(R.id.settingsBirthdayOkButton);
		
		//Check whether or not the user came from the setting or device activity
		if(selectedActivity.equalsIgnoreCase("settingsActivity"))
		{
			cancelButton.setText(getString(R.string.cancel));
			okButton.setText(getString(R.string.ok));
		}
				
		//Set the button type face
		user.wireButtonTypeFaceToRegular(cancelButton);
		user.wireButtonTypeFaceToRegular(okButton);
		
	}//end defineViews
	
	
	/** This method will set the text for the birthday TextView */
	private void setTheTextView()
	{
		String theMonth = user.retrieveSavedPreference("birthMonth");
		String theDay = user.retrieveSavedPreference("birthDay");
		String theYear = user.retrieveSavedPreference("birthYear");
		
		// A stored "0" means the part was never set. The text then shows January, day 1 and the
		// current year instead.
		if(theMonth.equalsIgnoreCase("0"))
		{
			theMonth = "JANUARY";
		} 
		
		if(theDay.equalsIgnoreCase("0"))
		{
			theDay = "1";
		}
		
		if(theYear.equalsIgnoreCase("0"))
		{
			// checkYearIfEmpty also assigns the year field as a side effect.
			// getSavedVariableValues sets it again right after.
			theYear = checkYearIfEmpty(); 
		} 
		
		//Set the text of the TextView
		birthdayTextView.setText(theMonth + " "  + theDay + ", " + theYear);
		
		//Set the type face
		user.wireTextViewTypeFaceToRegular(birthdayTextView);

	}//end setTheTextView

	
	/** This custom method is used to get the saved variable values 
	 * in the preferences file. These values are used to display 
	 * in the numberpickers.  **/
	private void getSavedVariableValues() 
	{
		//Get the month first and set the value
		month = user.retrieveSavedPreference("birthMonth");
		// An unset month ("0") is saved as the January the picker shows.
		if(month.equalsIgnoreCase("0"))
		{
			month = monthsArray[0];
		}
		// The range 0..11 matches the month positions in monthsArray, which must hold at least 12
		// entries.
		helper.setValuesForNumberPicker(monthPicker, 0, 11);
		monthPicker.setDisplayedValues(monthsArray);
		setValueOfTheMonth();
		
		//Get the day and set the value
		helper.setValuesForNumberPicker(dayPicker, 1, 31);
		day = helper.setCurrentVariableAndCurrentValue(dayPicker, day, user.retrieveSavedPreference("birthDay"));
		// An unset day ("0") would wrap the picker round to 31: it starts at 1, as the text shows.
		if(day.equals("0"))
		{
			day = helper.setCurrentVariableAndCurrentValue(dayPicker, day, "1");
		}
		
		//Get the year which if is blank, the set it to today's date
		year = checkYearIfEmpty();
		// The year range is 0..10000. parseInt throws if the stored year is not a whole number.
		helper.setValuesForNumberPicker(yearPicker, 0, 10000);
		yearPicker.setValue(Integer.parseInt(year));
		
	}//end getSavedVariableValues
	
    
	/** This custom method calls the methods that set the listeners for the 
	 * spinners.  These methods set the listeners and picker values for changes
	 * in the spinners **/
	private void setListenersAndPickerValues()
	{
		monthPicker.setOnValueChangedListener(this);
		dayPicker.setOnValueChangedListener(this);
		yearPicker.setOnValueChangedListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

	}//end setListenersAndPickerValues
    
	
    /** This custom method will set the first character of the String, in the list 
     * taken from the array values.xml file, to uppercase letter **/
	private void setValueOfTheMonth() 
	{
		//Set the first character to uppercase
		month = String.valueOf(month.charAt(0)).toUpperCase() + month.substring(1);
		
		Log.d(TAG, "month is " + month);
		
		//Set the value of the NumberPicker based on its position in the array
		for(int i = 0; i < monthsArray.length; i++)
		{
			if(month.equals(monthsArray[i]))
			{
				monthPicker.setValue(i);
				break;
			}
		}//end for
		
		//Set the String values in the array to lower case
		for(int i = 0; i < monthsArray.length; i++)
		{
			// From here on monthsArray holds lower-case names. onValueChange stores these as
			// month, so a month picked by the user is saved in lower case, e.g. "march".
			monthsArray[i] = monthsArray[i].toLowerCase();
		}
		
	}//end setValueOfTheMonth

	
	/** This custom method checks the year, and if it is empty, will 
	 * set it to today's date. Otherwise, it saves what is stored in 
	 * the preferences file.  **/
	private String checkYearIfEmpty() 
	{
		Calendar now = Calendar.getInstance();
		
		if(user.retrieveSavedPreference("birthYear").trim().equals("0"))
		{
			year = String.valueOf(now.get(Calendar.YEAR));
		} else
		{
			year = user.retrieveSavedPreference("birthYear");
		}
		
		return year;
		
	}//end checkYearIfEmpty
	

	/** This method clears the object helper from memory
	 * and pops the back stack. For settings activity calls **/
	private void clearHelperAndFragmentSettings()
	{
		helper = null;
		// Each popBackStack here is paired with a decrement of the host activity's stack count.
		SettingsActivity.decrementStackCount();
		getFragmentManager().popBackStack();
		// Fields are dropped right away. onPause will also call nullifyAll when the fragment
		// leaves.
		nullifyAll();
		
	}//end clearHelperAndFragmentSettings
	
	
	/** This method clears the object helper from memory
	 * and pops the back stack. For device activity calls **/
	private void clearHelperAndFragmentDevice()
	{
		helper = null;
		DeviceActivity.decrementStackCount();
		getFragmentManager().popBackStack();
		nullifyAll();
		
	}//end clearHelperAndFragmentDevice
	
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
	{
		if(picker == monthPicker)
		{
			month = monthsArray[newVal];
		}
		
		if(picker == dayPicker)
		{
			day = String.valueOf(newVal);
		}
		
		if(picker == yearPicker)
		{
			year = String.valueOf(newVal);
		}
		
		// The day picker stops at the chosen month's last day, e.g. 28 in February 2023.
		Calendar chosen = Calendar.getInstance();
		chosen.set(Integer.parseInt(year), monthPicker.getValue(), 1);
		dayPicker.setMaxValue(chosen.getActualMaximum(Calendar.DAY_OF_MONTH));
		if(dayPicker.getValue() < Integer.parseInt(day))
		{
			day = String.valueOf(dayPicker.getValue());
		}
		
		birthdayTextView.setText(month + " "  + day + ", " + year);
		
	}//end onValueChange

	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.settingsBirthdayCancelButton:
			
			//Check whether or not the user came from the setting or device activity
			if(selectedActivity.equalsIgnoreCase("settingsActivity"))
			{
				clearHelperAndFragmentSettings();
				
			} else if(selectedActivity.equalsIgnoreCase("deviceActivity"))
			{
				clearHelperAndFragmentDevice();
			}
			break;
			
		case R.id.settingsBirthdayOkButton:
			
			//Concatenate the birthday
			String birthday = month + " "  + day + ", " + year;
			
			//Save the month
			user.saveInPreferences("birthMonth", month);
			
			//Save the day
			user.saveInPreferences("birthDay", day);
			
			//Save the year
			user.saveInPreferences("birthYear", year);
			
			//Save the full birthday for the settings adapter
			user.saveInPreferences("birthday", birthday);
			
			//Check whether or not the user came from the setting or device activity
			if(selectedActivity.equalsIgnoreCase("settingsActivity"))
			{
				clearHelperAndFragmentSettings();
				
			} else if(selectedActivity.equalsIgnoreCase("deviceActivity"))
			{
				//Increment the stack count on the device activity
				DeviceActivity.incrementStackCount();
				
				//Get the fragment manager
				FragmentManager fm = getFragmentManager();
				
				//Replace the fragment to display the next view, and pass the 
				//new fragment to replace in the current view displayed
				fm.beginTransaction()
				.replace(R.id.deviceContainer, DeviceNameEmailFragment.newInstance(0))
				.addToBackStack(null)
				.commit();
			}

			break;
		}
		
	}//end onClick

}//end SettingsBirthdayFragment
