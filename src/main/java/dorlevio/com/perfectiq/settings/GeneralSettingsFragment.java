/*
 * Lists the general settings as rows of a title and its value, and opens an editor for the tapped
 * row. Rows pair general_settings_array titles by index with User.settingsList(); they are rebuilt
 * in onResume and discarded in onPause. A tap may first save a preference that tells a shared
 * editor which setting to edit. It then replaces the settings container with that editor on the
 * back stack, retitles the action bar and increments SettingsActivity.stackCount.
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

public class GeneralSettingsFragment extends ListFragment {

	private static final String ARG_SECTION_GENERAL_SETTINGS = "general_settings_arguments";
	private static final String TAG = "GeneralSettingsFragment";

	private User user;

	private String[] generalSettingsList;

	private ArrayList<SettingsAttributes> attributeList;
	private InnerSettingsAdapter isa;

	public static GeneralSettingsFragment newInstance(int sectionNumber) {
		GeneralSettingsFragment fragment = new GeneralSettingsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_GENERAL_SETTINGS, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onResume and the inner adapter both use this instance, so it must be set before either
		// runs.
		user = User.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume, so a value changed in a pushed editor is shown once Back
		// returns here.
		generalSettingsList = user.settingsList();
		attributeList = getAttributeList();
		isa  = new InnerSettingsAdapter(attributeList);
		setListAdapter(isa);
        restoreActionBar(getString(R.string.general_settings));
  }

	@Override
	public void onPause() {
		super.onPause();
		generalSettingsList = null;
		// Needs a prior onResume; the adapter wraps attributeList itself, so clearing either one
		// empties the rows.
		attributeList.clear();
		attributeList = null;
		isa.clear();
		isa = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
    // Positions follow general_settings_array order; a position above 9 matches no case and does
    // nothing.
    switch(position) {
      case 0:
        // athletic type
        user.saveInPreferences("settingOrGoal", "athleticType");
        setSpecificFragment(SettingsAndDisplayFragment.newInstance(position), getString(R.string.athletic_type));
        break;
      case 1:
        // time format
        user.saveInPreferences("settingOrGoal", "timeFormat");
        setSpecificFragment(SettingsAndDisplayFragment.newInstance(position), getString(R.string.time_format));
        break;
      case 2:
        // wrist
        user.saveInPreferences("settingOrGoal", "wrist");
        setSpecificFragment(SettingsAndDisplayFragment.newInstance(position), getString(R.string.wrist));
        break;
      case 3:
        // auto stride length
        setSpecificFragment(SettingsAutoStrideFragment.newInstance(position), getString(R.string.auto_stride_length));
        break;
      case 4:
        // auto sleep mode
        setSpecificFragment(SettingsAutoSleepFragment.newInstance(position), getString(R.string.auto_sleep_mode));
        break;
      case 5:
        // button beep
        user.saveInPreferences("settingOrGoal", "buttonBeepInstance");
        setSpecificFragment(SettingsAndDisplayFragment.newInstance(position), getString(R.string.button_beep));
        break;
      case 6:
        // alarm 1
        user.saveInPreferences("whichAlarm", "1");
        setSpecificFragment(SettingsAlarmFragment.newInstance(position), getString(R.string.alarm_1));
        break;
      case 7:
        // alarm 2
        user.saveInPreferences("whichAlarm", "2");
        setSpecificFragment(SettingsAlarmFragment.newInstance(position), getString(R.string.alarm_2));
        break;
      case 8:
        // alarm 3
        user.saveInPreferences("whichAlarm", "3");
        setSpecificFragment(SettingsAlarmFragment.newInstance(position), getString(R.string.alarm_3));
        break;
      case 9:
        setSpecificFragment(SettingsDisplayUnitsFragment.newInstance(position), getString(R.string.display_units));
        break;
    }
  }

  private void setSpecificFragment(Fragment theFragment, String actionBarTitle) {
    FragmentManager fragmentManager = getFragmentManager();
    // Back pops this transaction and shows the list again; stackCount is incremented once per
    // push, so the two stay in step.
    fragmentManager
      .beginTransaction()
      .replace(R.id.settingsContainer, theFragment)
      .addToBackStack(null)
      .commit();
    restoreActionBar(actionBarTitle);
    SettingsActivity.stackCount++;
  }

	public ArrayList getAttributeList() {
    String[] titles = getResources().getStringArray(R.array.general_settings_array);
    String[] attributes = generalSettingsList;
    ArrayList<SettingsAttributes> profiles = new ArrayList<SettingsAttributes>();
    // titles.length drives the loop, so settingsList must have at least as many entries as there
    // are titles, or indexing throws ArrayIndexOutOfBoundsException.
    for(int i = 0; i < titles.length; i++) {
      SettingsAttributes profile = new SettingsAttributes(titles[i],attributes[i]);
      profiles.add(profile);
    }
    return profiles;
  }

	public void restoreActionBar(CharSequence mTitle) { // This sets the title in the action bar for the fragment.
		// Switches to standard navigation and shows the title; it is used both on resume and
		// before each pushed editor.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	private class InnerSettingsAdapter extends ArrayAdapter<SettingsAttributes> {
		public InnerSettingsAdapter(ArrayList<SettingsAttributes> profileItems) {
			// Passes 0 as the layout because getView inflates fragment_settings_list itself.
			super(getActivity(), 0, profileItems);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is offered; text and typeface are then set fresh
			// on every call.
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
