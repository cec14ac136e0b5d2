package dorlevio.com.perfectiq.device;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorlevio.com.perfectiq.MainActivity;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.dialog.TermsConditionsDialog;

/**
 * Collects the user's name and email. OK saves them and then either goes to pair and sync or
 * closes the device activity, depending on the stored device position.
 */
public class DeviceNameEmailFragment extends Fragment implements
		View.OnClickListener {
	private static final String ARG_SECTION_NAME_EMAIL = "daily_goals_arguments";
	private static final String TAG = "DeviceNameEmailFragment";
	private User user;
	private EditText emailEditText;
	private EditText nameEditText;
	private TextView textView;
	private Button cancelButton;
	private Button okButton;
	private RelativeLayout theLayout;
	private View v;
	private RelativeLayout theLayout2;
	private String name;
	private String email;
	private String device;
	ImageView theImage;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static DeviceNameEmailFragment newInstance(int sectionNumber) {
		DeviceNameEmailFragment fragment = new DeviceNameEmailFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NAME_EMAIL, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Constructor
	 */
	public DeviceNameEmailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once here. The views are wired in onResume instead, because onPause drops every
		// field reference through nullifyAll.
		v = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_name_email_device, null);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle(
				getString(R.string.what_should_we_call_you));

		// Re-reads name, email and device from preferences on every resume, so edits not yet saved
		// are replaced by the stored values.
		declareAllViews(v);

	}

	@Override
	public void onPause() {
		super.onPause();
		nullifyAll();
	}

	public void onDestroy() {
		super.onDestroy();
		v = null;
	}

	/**
	 * Wires up all the views, listeners and TypeFaces needed for this view
	 * 
	 * @param v the fragment's root view
	 */
	private void declareAllViews(View v) {
		theLayout = (RelativeLayout) v.findViewById(R.id.nameEmailLayout);
		theLayout.setOnClickListener(this);

		theLayout2 = (RelativeLayout) v.findViewById(R.id.nameEmailLayout2);
		theLayout2.setOnClickListener(this);

		user = User.getInstance(getActivity());

		name = user.retrieveSavedPreference("name");
		email = user.retrieveSavedPreference("email");
		// The position string stored by DeviceActivityListFragment. It must parse as an integer in
		// checkFields.
		device = user.retrieveSavedPreference("device");

		Typeface playRegular = Typeface.createFromAsset(getActivity()
				.getAssets(), "play_regular.ttf");
		nameEditText = (EditText) v.findViewById(R.id.deviceNameEditText);
		// Must run after nameEditText is found and name is read, since it writes into the field.
		setNameEditText();
		emailEditText = (EditText) v.findViewById(R.id.deviceEmailEditText);
		nameEditText.setTypeface(playRegular);
		emailEditText.setTypeface(playRegular);
		setEmailEditText();
		// TODO: Change the name to R string
		String terms = "Terms &amp; Conditions";
		String privacy = "Privacy Policy";
		textView = (TextView) v.findViewById(R.id.deviceNameEmailTextView);
		textView.setText(Html.fromHtml("By signing up, I agree to the <b>"
				+ terms + "</b> and <b>" + privacy + "</b>."));

		textView.setOnClickListener(this);
		user.wireTextViewTypeFaceToRegular(textView);
		cancelButton = (Button) v.findViewById(R.id.deviceNameEmailCancelButton);
		okButton = (Button) v.findViewById(R.id.deviceNameEmailOKButton);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		user.wireButtonTypeFaceToRegular(okButton);
		user.wireButtonTypeFaceToRegular(cancelButton);

		Animation fadeIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_in);
		theImage = (ImageView) v.findViewById(R.id.nameEmailGenderImageView);
		theImage.setAnimation(fadeIn);

		// Checking for the gender and setting a corresponding image

		if (user.retrieveSavedPreference("gender")
				.equalsIgnoreCase("male")) {
			theImage.setImageDrawable(getResources().getDrawable(
					R.drawable.malesil));
		} else {
			theImage.setImageDrawable(getResources().getDrawable(
					R.drawable.femalesil));
		}

		// Declaring the action bar layout
				ActionBar actionBar = getActivity().getActionBar();
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setCustomView(R.layout.device_action_bar);
				TextView actionText = (TextView) getActivity().findViewById(
						R.id.deviceActionBarTextView);
				actionText.setText(getString(R.string.what_should_we_call_you));

	}

	private void nullifyAll() {
		theLayout = null;
		theLayout2 = null;
		emailEditText = null;
		nameEditText = null;
		textView = null;
		cancelButton = null;
		okButton = null;
		name = null;
		email = null;
		device = null;
		theImage = null;
	}

	private void setNameEditText() {
		nameEditText.setHint("name");

		if (name.equals("0")) {
			nameEditText.setHint("name");
		} else {
			nameEditText.setText(name);
		}
	}

	private void setEmailEditText() {
		emailEditText.setHint("email");

		if (email.equals("0")) {
			emailEditText.setHint("email");
		} else {
			emailEditText.setText(email);
		}
	}

	private void checkFields() {
		name = nameEditText.getText().toString();
		email = emailEditText.getText().toString();

		// if either field is blank or email does not contain @ do not allow
		// the values to be saved
		if (name.trim().equalsIgnoreCase("")
				|| email.trim().equalsIgnoreCase("") || !email.contains("@")) {

			Toast.makeText(
					getActivity(),
					"Fields missing or incorrect, please make sure name and email are completed",
					Toast.LENGTH_SHORT).show();

		} else {
			// else proceed normally
			user.saveInPreferences("name", name);
			user.saveInPreferences("email", email);

			int selectedDevice = Integer.parseInt(device);

			// To handle keyboard changes properly leave here:
			hideKeyBoardIfOpen();

			// Check if it needs to be sent to the pair and sync fragment
			if (selectedDevice == 0 || selectedDevice == 1
					|| selectedDevice == 3) {
				DeviceActivity.incrementStackCount();
				// send to next fragment
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager
						.beginTransaction()
						.replace(R.id.deviceContainer,
								DevicePairSyncFragment.newInstance(0))
						.addToBackStack(null).commit();

			} else {
				// finish this activity; on the first run also open the main
				// activity and mark the splash info as done
				
				if(!user.retrieveSavedPreference("splashInfo").equalsIgnoreCase("ON"))
				{
					 // Zeroed because the activity is ending and the pushed fragments go with it.
					 DeviceActivity.stackCount = 0;
					 user.saveInPreferences("splashInfo", "ON"); 
					 // These devices skip the pair screen, which seeds the goals for the others.
					 user.setStartingGoals();
					 Intent i = new Intent(getActivity(), MainActivity.class);
					 startActivity(i);
					 getActivity().finish();
					
				}else{
					 DeviceActivity.stackCount = 0;
					 getActivity().finish();
				}
			}
		}
	}

	/**
	 * Method to hide the keyboard when the user press outside the control of
	 * the keyboard
	 */
	private void hideKeyBoardIfOpen() {
		InputMethodManager methodManager = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);

		// Both fields are cleared because either one may hold focus.
		methodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
		methodManager
				.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Calling terms and conditions dialog
		case R.id.deviceNameEmailTextView:
			FragmentManager fm = getActivity().getFragmentManager();
			new TermsConditionsDialog()
					.show(fm, "DIALOGUE_TERMS_CONDITIONS");
			break;
		case R.id.nameEmailLayout:
			hideKeyBoardIfOpen();
			break;
		case R.id.nameEmailLayout2:
			hideKeyBoardIfOpen();
			break;

		case R.id.deviceNameEmailCancelButton:
			// decrement the stack count and return to the previous fragment
			DeviceActivity.decrementStackCount();
			getFragmentManager().popBackStack();
			// popBackStack is asynchronous, so the edit fields still exist when the keyboard is
			// hidden.
			hideKeyBoardIfOpen();
			break;

		case R.id.deviceNameEmailOKButton:
			checkFields();
			break;

		}
	}

}
