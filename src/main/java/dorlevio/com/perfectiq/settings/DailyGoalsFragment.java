/*
 * Shows the daily goals as rows of a title and its current value, and opens an editor for the
 * tapped row. Rows are built in onResume by pairing resource titles with User's dailyGoalsList
 * values, and dropped in onPause, so values changed in an editor appear on return. A tap swaps the
 * settings container to the chosen editor on the back stack, sets the action bar title and
 * increments SettingsActivity.stackCount.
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

public class DailyGoalsFragment extends ListFragment {

	private static final String ARG_SECTION_DAILY_GOALS = "daily_goals_arguments";
	private static final String TAG = "DailyGoalsFragment";

	private User user;

	private String[] dailyGoalsList;

	private ArrayList<SettingsAttributes> attributeList;
	private InnerSettingsAdapter isa;

	public static DailyGoalsFragment newInstance(int sectionNumber) {
		DailyGoalsFragment fragment = new DailyGoalsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_DAILY_GOALS, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched once here; onResume and the adapter's getView both need it to be set.
		user = User.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The values are read again on each resume, so a change made in a pushed editor shows
		// after Back returns here.
		dailyGoalsList = user.dailyGoalsList();
		attributeList = getAttributeList();
		isa  = new InnerSettingsAdapter(attributeList);
		setListAdapter(isa);
		getActivity().getActionBar().setTitle(getString(R.string.daily_goals));
	}

	@Override
	public void onPause() {
		super.onPause();
		dailyGoalsList = null;
		// Assumes onResume ran first, since attributeList and isa are null otherwise; the adapter
		// wraps this same list, so both clears empty one backing list.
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
			setSpecifcFragment(SettingsWeightGoalFragment.newInstance(position), getString(R.string.weight_goal));
			break;
		case 1:
			setSpecifcFragment(SettingsBodyFatGoalFragment.newInstance(position), getString(R.string.body_fat_goal));
			break;
		case 2:
			// Rows 2 and 3 open the same editor class and differ only in this saved preference,
			// which is why it is written before the transaction.
			user.saveInPreferences("settingOrGoal", "stepsGoal");
			setSpecifcFragment(SettingsStepsCaloriesGoalFragment.newInstance(position), getString(R.string.steps_goal));
			break;
		case 3:
			user.saveInPreferences("settingOrGoal", "caloriesGoal");
			setSpecifcFragment(SettingsStepsCaloriesGoalFragment.newInstance(position), getString(R.string.calories_goal));		
			break;
		case 4:
			setSpecifcFragment(SettingsDistanceFragment.newInstance(position), getString(R.string.distance_goal));
			break;
		case 5:
			setSpecifcFragment(SettingsSleepFragment.newInstance(position), getString(R.string.sleep_goal));
			break;
		}
	}

	private void setSpecifcFragment(Fragment theFragment, String actionBarTitle) {
		FragmentManager fragmentManager = getFragmentManager();
		// replace plus addToBackStack lets Back return to this list; stackCount goes up once for
		// each pushed transaction.
		fragmentManager
		.beginTransaction()
		.replace(R.id.settingsContainer, theFragment)
		.addToBackStack(null)
		.commit();
		restoreActionBar(actionBarTitle);
		SettingsActivity.stackCount++;
	}

	public ArrayList getAttributeList() {
		String[] titles = getResources().getStringArray(R.array.daily_goals_array);
		String[] attributes = dailyGoalsList;
		ArrayList<SettingsAttributes> profiles = new ArrayList<SettingsAttributes>();
		// The loop length comes from the title array, so dailyGoalsList needs at least that many
		// entries or indexing throws ArrayIndexOutOfBoundsException; extra values are ignored.
		for(int i = 0; i < titles.length; i++) {
			SettingsAttributes profile = new SettingsAttributes(titles[i],attributes[i]);
			profiles.add(profile);
		}
		return profiles;
	}

	public void restoreActionBar(CharSequence mTitle) { // This sets the title in the action bar for the fragment.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	private class InnerSettingsAdapter extends ArrayAdapter<SettingsAttributes> {
		public InnerSettingsAdapter(ArrayList<SettingsAttributes> profileItems) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(getActivity(), 0, profileItems);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and both texts and typefaces are set again on every call
			// so no stale value remains.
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
