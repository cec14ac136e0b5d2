/*
 * Lets the user edit either their name or their email in one text field, choosing which from the
 * saved "settingOrGoal" preference. onCreateView only inflates the layout and gets the shared
 * User; onResume looks up every view, loads the current value and wires the buttons, and onPause
 * drops those view references again, so the widgets are only usable between resume and pause. OK
 * writes a non-blank entry to the User and to preferences, and both buttons hide the keyboard and
 * pop this fragment off the back stack.
 */
package dorlevio.com.perfectiq.settings;

import android.app.ActionBar;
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
import android.widget.TextView;
import android.widget.Toast;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

public class SettingsNameEmailFragment extends Fragment implements
		View.OnClickListener {
	//this fragment is used for setting both the name and the email
	//the preference is retrieved and the name or email set
	
	private static final String TAG = "SettingsNameFragment";
	private static final String ARG_SECTION_NAME_EMAIL = "device_arguments";
	
	private View v;
	private RelativeLayout theLayout;
	private EditText editText;
	private Button cancelButton;
	private Button okButton;
	/**
	 * Holds the raw "settingOrGoal" preference, which is compared case-insensitively against
	 * "name" and "email" everywhere it is used.
	 */
	private String nameOrEmail;
	
	private String attribute;
	
	private User user;
	
	public static SettingsNameEmailFragment newInstance(int sectionNumber) {
		SettingsNameEmailFragment fragment = new SettingsNameEmailFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NAME_EMAIL, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public SettingsNameEmailFragment() {
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		v = inflater.inflate(R.layout.fragment_settings_edittext, container, false);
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
		theLayout = (RelativeLayout) v.findViewById(R.id.settingsETLayout);
		user.setBackgroundGenderImage(theLayout);
		
		nameOrEmail = user.retrieveSavedPreference("settingOrGoal");
		
		Log.d(TAG, "preference is the user's " + nameOrEmail);
		
		editText = (EditText) v.findViewById(R.id.settingsEntryEditText);

		setAttributeAndEditText();

		
		cancelButton = (Button) v.findViewById(R.id.settingsEditTextCancelButton);
		cancelButton.setOnClickListener(this);
		okButton = (Button) v.findViewById(R.id.settingsEditTextOKButton);
		okButton.setOnClickListener(this);
		
		user.wireButtonTypeFaceToRegular(cancelButton);
		user.wireButtonTypeFaceToRegular(okButton);
    	
		ActionBar actionBar = getActivity().getActionBar();
    	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      	actionBar.setCustomView(R.layout.device_action_bar);
      	TextView actionText = (TextView) getActivity().findViewById(R.id.deviceActionBarTextView);
			// The title uses the email string only when the preference equals "email", ignoring
			// case; any other value, including "name", shows the name string.
			actionText.setText(getString(R.string.what_is_your) + " " + getString(nameOrEmail.equalsIgnoreCase("email") ? R.string.email : R.string.name) + "?");
	}
	
	private void nullifyAll(){
		theLayout = null;
		editText = null;
		cancelButton = null;
		okButton = null;
		attribute = null;
	}
	
	private void setAttributeAndEditText(){
		// These are two independent checks, so for a value matching neither "name" nor "email",
		// attribute keeps whatever it held before (null after a pause), and that is what the field
		// shows.
		if(nameOrEmail.equalsIgnoreCase("name")){
			attribute = user.retrieveSavedPreference("name");
		}
		if(nameOrEmail.equalsIgnoreCase("email")){
			attribute = user.retrieveSavedPreference("email");
		}
		editText.setText(attribute);
	}
	
	/**
	 * Uses editText's window token to hide the soft keyboard, so it must run while the views are
	 * still bound, before nullifyAll; it then decrements SettingsActivity's counter before
	 * popping, keeping the counter in step with the back stack.
	 */
	private void clearKeyBoardAndReturnToList(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		SettingsActivity.decrementStackCount();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.settingsEditTextCancelButton:
			clearKeyBoardAndReturnToList();
			break;
		case R.id.settingsEditTextOKButton:
			String submittedAttribute = editText.getText().toString();
			// Blankness is tested on the trimmed text, but the untrimmed text is what gets stored,
			// so "  x " is saved with its spaces.
			if(!submittedAttribute.trim().equals("")){
				// Anything other than "name" falls to the email branch, and the save key below is
				// the mode string itself, so the value is stored under the same key that
				// setAttributeAndEditText reads.
				if(nameOrEmail.equalsIgnoreCase("name"))
					{user.setName(submittedAttribute);}
				else
					{user.setEmail(submittedAttribute);}
				user.saveInPreferences(nameOrEmail, submittedAttribute);
				clearKeyBoardAndReturnToList();
			}else{
				Toast.makeText(getActivity(), "Please enter a valid value", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
