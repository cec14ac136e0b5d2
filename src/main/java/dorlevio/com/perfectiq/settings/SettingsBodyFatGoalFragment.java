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

/** This Fragment implements which will display the body fat goal selection
 * and dynamically place a number value for the user's body fat percentage goal.
 * A numberpicker is used to scroll the values 0-99 and, based on selection,
 * the textview will change to reflect the new value.  This result is saved 
 * in the shared preferences.
 * **/
public class SettingsBodyFatGoalFragment extends Fragment implements NumberPicker.OnValueChangeListener, View.OnClickListener 
{
	/** The TextView which will show the body fat goal **/
	private TextView bodyFatTextView;
	
	/** The Buttons which cancel or ok a selection **/
	private Button bodyFatCancelButton, bodyFatOkButton;
		
	/** The NumberPicker for the selection method in the fragment **/
	private NumberPicker bodyFatNumberPicker;
	
	/** The local view object **/
	private View v;
		
	/** The relative layout object which will be wired to the fragment **/
	private RelativeLayout theLayout;
	
	/** An instance of the User object **/
	private User user;
	
	/** An object which stores the value of the user's body fat goal **/
	private String bodyFatGoal;
	
	/** Tags used in the custom methods of this fragment **/
	private static final String TAG = "SettingsBodyFatGoal";
	
	/** Arguments variable, tied to this fragment's parent activity **/
	private static final String ARG_SECTION_BODY_FAT_GOAL = "device_arguments";
	
	
	/** The static method which can be invoked on the class instance. 
	 * Normally used when instantiating the fragment in the host activity **/
	public static SettingsBodyFatGoalFragment newInstance(int sectionNumber) 
	{
		SettingsBodyFatGoalFragment bodyFatFragment = new SettingsBodyFatGoalFragment();
		Bundle args = new Bundle();
		
		args.putInt(ARG_SECTION_BODY_FAT_GOAL, sectionNumber);
		
		bodyFatFragment.setArguments(args);
		
		return bodyFatFragment;
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		v = inflater.inflate(R.layout.fragment_body_fat, container, false);
		
		//Get an instance of the user
		user = User.getInstance(getActivity());
		
		return v;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Views are wired on every resume because onPause nulls them. The inflated view is kept
		// until onDestroy.
		defineViews(v);

		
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

	
	/** This custom method is used for defining the local views and values
	 * of the body fat goal fragment.
	 * @param v - the local view  **/
	private void defineViews(View v) 
	{
		//Get user setting from shared preferences
		bodyFatGoal = user.retrieveSavedPreference("bodyFatGoal");
		
		//Wire the relative layout to the view and set its background image
		theLayout = (RelativeLayout) v.findViewById(R.id.bodyfatGoalLayout);
		user.setBackgroundGenderImage(theLayout);
		
		//Wire the body fat percentage TextView
		bodyFatTextView = (TextView) v.findViewById(R.id.bodyFatTextView);
		// Shown with a percent sign, e.g. "25%".
		bodyFatTextView.setText(bodyFatGoal + "%");
		user.wireTextViewTypeFaceToRegular(bodyFatTextView);
		
		//Wire Number Picker to view and set correct values for minimum and maximum values
		bodyFatNumberPicker = (NumberPicker) v.findViewById(R.id.bodyFatNumberPicker);
		bodyFatNumberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		bodyFatNumberPicker.setMinValue(0);
		bodyFatNumberPicker.setMaxValue(99);
		
		//Set the starting value of the number picker to be the previous user value
		bodyFatNumberPicker.setValue(Integer.parseInt(bodyFatGoal));
		bodyFatNumberPicker.setOnValueChangedListener(this);
		
		//Wire the cancel and ok buttons
		bodyFatCancelButton = (Button) v.findViewById(R.id.bodyFatGoalCancelButton);
		bodyFatCancelButton.setOnClickListener(this);
		bodyFatOkButton = (Button) v.findViewById(R.id.bodyFatGoalOkButton);
		bodyFatOkButton.setOnClickListener(this);
		
		//Set type face of the buttons
		user.wireButtonTypeFaceToRegular(bodyFatCancelButton);
		user.wireButtonTypeFaceToRegular(bodyFatOkButton);
		
	}//end defineViews
	
	
	/** This method will nullify all the objects defined in this fragment **/
	private void nullifyAll()
	{
		theLayout = null;
		bodyFatNumberPicker = null;
		bodyFatCancelButton = null;
		bodyFatOkButton = null;
		bodyFatGoal = null;
		bodyFatTextView = null;
		
	}//end nullifyAll


	@Override
	public void onValueChange(NumberPicker picker, int oldValue, int newValue) 
	{
		if(picker == bodyFatNumberPicker)
		{
			bodyFatGoal = String.valueOf(newValue);
			
			bodyFatTextView.setText(bodyFatGoal + "%");
		}
		
	}//end onValueChange

	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.bodyFatGoalCancelButton:
			
			// Cancel and OK both pop this fragment and decrement the settings stack count as a
			// pair.
			SettingsActivity.decrementStackCount();
			getFragmentManager().popBackStack();
			
			nullifyAll();
			
			break;
			
		case R.id.bodyFatGoalOkButton:
			
			user.saveInPreferences("bodyFatGoal", bodyFatGoal);

			SettingsActivity.decrementStackCount();
			getFragmentManager().popBackStack();
			
			nullifyAll();
			
			break;
		}
		
	}//end onClick

}//end SettingsBodyFatGoalFragment
