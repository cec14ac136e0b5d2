/*
 * Lists the watch-display options, each row pairing a title from a string-array resource with its
 * current value from the user's watch display list. On every resume it rebuilds the rows and the
 * adapter and resets the action bar title, and on pause it clears and drops them. Tapping one of
 * the first four rows stores a per-row "settingOrGoal" preference and opens a
 * SettingsAndDisplayFragment for that position in the settings container. That step also pushes a
 * back-stack entry, retitles the action bar and increments SettingsActivity.stackCount.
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

public class WatchDisplayFragment extends ListFragment {

    private static final String ARG_SECTION_WATCH_DISPLAY = "watch_display_arguments";
    private static final String TAG = "WatchDisplayFragment";
    /**
     * Values are matched to titles by index, so this must have at least as many entries as
     * watch_display_array or getAttributeList throws.
     */
    private String[] watchDisplayList;
    private ArrayList<SettingsAttributes> attributeList;
    private InnerSettingsAdapter isa;
    private User user;
    public static WatchDisplayFragment newInstance(int sectionNumber) {
        WatchDisplayFragment fragment = new WatchDisplayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_WATCH_DISPLAY, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public WatchDisplayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained once here; both getAttributeList and the adapter's row binding rely on it being
        // set before onResume.
        user = User.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on every resume so values changed in a child screen appear after returning
        // through the back stack.
        watchDisplayList = user.watchDisplayList();
        attributeList = getAttributeList();
        isa = new InnerSettingsAdapter(attributeList);
        setListAdapter(isa);
        // Resets the title, which setSpecificFragment changed to the child screen's name.
        restoreActionBar(getString(R.string.watch_display));
    }

    @Override
    public void onPause() {
        super.onPause();
        nullifyAll();
    }

    private void nullifyAll() {
        watchDisplayList = null;
        // Both the list and the adapter are emptied before being dropped; onResume always builds
        // new ones.
        attributeList.clear();
        attributeList = null;
        isa.clear();
        isa = null;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Positions follow the order of watch_display_array; any row past index 3 does nothing.
        switch (position) {
            case 0://Track Goal
                // Each row stores a different value under the same key, and the opened fragment
                // also receives the position as its section number.
                user.saveInPreferences("settingOrGoal", "trackGoal");
                setSpecificFragment(SettingsAndDisplayFragment.newInstance(position), getString(R.string.track_goal));
                break;
            case 1://Calories
                user.saveInPreferences("settingOrGoal", "showCalories");
                setSpecificFragment(SettingsAndDisplayFragment.newInstance(position), getString(R.string.show_calories));
                break;
            case 2://Steps
                user.saveInPreferences("settingOrGoal", "showSteps");
                setSpecificFragment(SettingsAndDisplayFragment.newInstance(position), getString(R.string.show_steps));
                break;
            case 3://Distance
                user.saveInPreferences("settingOrGoal", "showDistance");
                setSpecificFragment(SettingsAndDisplayFragment.newInstance(position), getString(R.string.show_distance));
                break;
            default:
                break;
        }
    }

    private void setSpecificFragment(Fragment theFragment, String actionBarTitle) {
        FragmentManager fragmentManager = getFragmentManager();
        // replace removes this list, pausing it; addToBackStack lets a child's popBackStack bring
        // it back and resume it.
        fragmentManager.beginTransaction().replace(R.id.settingsContainer, theFragment).addToBackStack(null).commit();
        restoreActionBar(actionBarTitle);
        // One increment per pushed screen; SettingsWeightGoalFragment decrements the same counter
        // when leaving.
        SettingsActivity.stackCount++;
    }


    /**
     * The loop length comes from the title array, so extra entries in the watch display list are
     * ignored.
     */
    public ArrayList getAttributeList() {
        String[] titles = getResources().getStringArray(R.array.watch_display_array);
        String[] attributes = watchDisplayList;
        ArrayList<SettingsAttributes> profiles = new ArrayList<SettingsAttributes>();
        for (int i = 0; i < titles.length; i++) {
            SettingsAttributes profile = new SettingsAttributes(titles[i], attributes[i]);
            profiles.add(profile);
        }
        return profiles;
    }

    public void restoreActionBar(CharSequence mTitle) {
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }
    private class InnerSettingsAdapter extends ArrayAdapter<SettingsAttributes> {

        public InnerSettingsAdapter(ArrayList<SettingsAttributes> profileItems) {
            super(getActivity(), 0, profileItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused when given; a new one is inflated with no parent, so
                // the row XML root's layout params are not applied.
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
