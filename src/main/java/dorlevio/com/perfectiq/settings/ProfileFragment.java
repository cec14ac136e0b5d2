/*
 * Shows the user's profile fields as rows of a title and its value, and opens an editor for the
 * tapped row. Rows pair profile_array titles by index with User.profileList(); they are rebuilt in
 * onResume and discarded in onPause. Unlike the general and goal lists, this screen puts a custom
 * view in the action bar and writes its title into it. Navigation replaces the settings container,
 * pushes the back stack and increments SettingsActivity.stackCount.
 */
package dorlevio.com.perfectiq.settings;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

import java.util.ArrayList;

public class ProfileFragment extends ListFragment {

	private static final String ARG_SECTION_PROFILE = "profile_arguments";
	private static final String TAG = "ProfileFragment";
	
	private User user;
	
	private String[] profileList;
	
	private ArrayList<SettingsAttributes> attributeList;
	private InnerSettingsAdapter isa;
	
	public static ProfileFragment newInstance(int sectionNumber) {
		ProfileFragment fragment = new ProfileFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_PROFILE, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because onResume and getView both use it.
		user = User.getInstance(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Values are read again on each resume, so edits made in a pushed editor show after Back.
		profileList = user.profileList();
		attributeList = getAttributeList();
		isa  = new InnerSettingsAdapter(attributeList);
		setListAdapter(isa);
		ActionBar actionBar = getActivity().getActionBar();
		// DISPLAY_SHOW_CUSTOM becomes the only display option, so the standard title is hidden and
		// device_action_bar carries the text.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.device_action_bar);	
		// Looked up through the activity, so this works only after setCustomView has attached the
		// layout.
		TextView actionText = (TextView) getActivity().findViewById(R.id.deviceActionBarTextView);
		actionText.setText(getString(R.string.profile));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		profileList = null;
		// Expects onResume to have run; the adapter is backed by this same list.
		attributeList.clear();
		attributeList = null;
		isa.clear();
		isa = null;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		switch(position) {
		case 0:
			// Rows 0 and 5 open the same SettingsNameEmailFragment; the settingOrGoal value, name
			// or email, is the only difference.
			user.saveInPreferences("settingOrGoal", "name");
			setSpecificView(SettingsNameEmailFragment.newInstance(position), getString(R.string.name));
			break;
		case 1:
			setSpecificView(SettingsHeightFragment.newInstance(position), getString(R.string.height));
			break;
		case 2:
			setSpecificView(SettingsWeightFragment.newInstance(position), getString(R.string.weight));
			break;
		case 3:
			setSpecificView(SettingsGenderFragment.newInstance(position), getString(R.string.gender));
			break;
		case 4:
			setSpecificView(SettingsBirthdayFragment.newInstance(position), getString(R.string.birthday));
			break;
		case 5:
			user.saveInPreferences("settingOrGoal", "email");
			setSpecificView(SettingsNameEmailFragment.newInstance(position), getString(R.string.email));
			break;
		}
	}
	
	/**
	 * Back pops this entry and restores the list; stackCount goes up once per push.
	 */
	private void setSpecificView(Fragment theFragment, String actionBarTitle) {
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager
			.beginTransaction()
			.replace(R.id.settingsContainer, theFragment)
			.addToBackStack(null)
			.commit();
		SettingsActivity.stackCount++;
	}
	
	public ArrayList getAttributeList() {
		String[] titles = getResources().getStringArray(R.array.profile_array);
		String[] attributes = profileList;
		ArrayList<SettingsAttributes> profiles = new ArrayList<SettingsAttributes>();
		// The loop length comes from profile_array, so profileList must be at least as long or
		// indexing throws.
		for(int i = 0; i < titles.length; i++) {
			SettingsAttributes profile = new SettingsAttributes(titles[i],attributes[i]);
			profiles.add(profile);
		}
		return profiles;
	}
	
	private class InnerSettingsAdapter extends ArrayAdapter<SettingsAttributes> {
		public InnerSettingsAdapter(ArrayList<SettingsAttributes> profileItems) {
			super(getActivity(), 0, profileItems);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is given; both texts and typefaces are reset on
			// every call.
			if(convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings_list, null);
			}
			SettingsAttributes item = getItem(position);
			TextView profileTitleTextView = (TextView) convertView.findViewById(R.id.profileTitleTextView);
			profileTitleTextView.setText(item.getTitle());
			user.wireTextViewTypeFaceToRegular(profileTitleTextView);
			TextView profileAttributeTextView = (TextView) convertView.findViewById(R.id.profileAttributeTextView);
			profileAttributeTextView.setText(item.getAttribute());
			user.wireTextViewTypeFaceToRegular(profileAttributeTextView);
			return convertView;
		}	
	}	
}
