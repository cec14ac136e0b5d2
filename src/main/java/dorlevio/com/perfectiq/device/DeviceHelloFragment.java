/*
 * Shows a greeting screen with one button that moves the device setup flow on to the gender
 * settings screen. The view is inflated once in onCreateView, while declareViews runs both there
 * and on every resume. It clears the shared action bar text, applies the User typefaces and wires
 * the button. onPause drops the button reference, so the rewiring in onResume is what makes it
 * usable again.
 */
package dorlevio.com.perfectiq.device;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.settings.SettingsGenderFragment;

public class DeviceHelloFragment extends Fragment {
	private static final String ARG_SECTION_HELLO = "daily_goals_arguments";
	private View v;
	private static final String TAG = "DeviceHelloFragment";
	private Button button;

	public static DeviceHelloFragment newInstance(int sectionNumber) {
		DeviceHelloFragment fragment = new DeviceHelloFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_HELLO, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept in a field so that onResume can wire it again. It is released only in
		// onDestroy.
		v = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_hello_device, null);

		// calling to wire assets
		declareViews(v);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds the button that onPause nulled and resets the action bar text this screen uses.
		declareViews(v);
	}

	@Override
	public void onPause() {
		super.onPause();
		button = null;
	}

	public void onDestroy() {
		super.onDestroy();
		v = null;
	}

	private void declareViews(View v) {

		// Declaring the action bar layout
				ActionBar actionBar = getActivity().getActionBar();
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setCustomView(R.layout.device_action_bar);
				TextView actionText = (TextView) getActivity().findViewById(
						R.id.deviceActionBarTextView);
				// An empty title leaves the custom bar blank on this screen.
				actionText.setText("");

		// setting up the type faces
		User user = User.getInstance(getActivity());
		TextView textView = (TextView) v
				.findViewById(R.id.weightTitleDialogTextView);
		TextView helloTextView = (TextView) v
				.findViewById(R.id.helloQuestionsTextView);
		user.wireTextViewTypeFaceToBold(textView);
		user.wireTextViewTypeFaceToRegular(helloTextView);

		button = (Button) v.findViewById(R.id.deviceHelloFragmentButton);
		user.wireButtonTypeFaceToRegular(button);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// send to settings gender fragment
				DeviceActivity.incrementStackCount();
				// The counter is raised first so that DeviceActivity.onBackPressed, which
				// decrements it, stays in step with this added back stack entry.
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.deviceContainer, SettingsGenderFragment.newInstance(0)).addToBackStack(null).commit();
				
				Log.d(TAG, "hello button clicked");
			}
		});

	}

}
