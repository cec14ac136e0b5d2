/*
 * Shows the settings titles from the settings_array resource as a list, and opens SettingsActivity
 * with the tapped position as an int extra. onCreate replaces a "0" unit type with "Imperial" and
 * records this screen as the selected activity in preferences. The list and adapter are built in
 * onResume and dropped in onPause.
 */
package dorlevio.com.perfectiq;

import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dorlevio.com.perfectiq.settings.SettingsActivity;

import java.util.ArrayList;

public class SettingsFragment extends ListFragment {

    private static final String ARG_SECTION_SETTINGS = "settings_argument";
    /**
     * Extra name under which the chosen row number is sent to SettingsActivity.
     */
    public static final String SETTINGS_KEY = "key";
    private static final String TAG = "SettingsFragment";

    private User user;

    /**
     * Backing list for the adapter, rebuilt from the resource array on each resume.
     */
    private ArrayList<String> menuItems;
    private SettingsAdapter adapter;

    /**
     * Kept between clicks, so a position outside 0 to 3 resends the previous value, or 0 if none.
     */
    private int settingsInt;
    private static final String ATTRIBUTE_KEY = "selectedActivity";
    private static final String ATTRIBUTE_VALUE = "settingsActivity";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SettingsFragment newInstance(int sectionNumber) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_SETTINGS, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = User.getInstance(getActivity());

        // Compared case-sensitively; only the exact value "0" is replaced.
        if (user.retrieveSavedPreference("unitType").equals("0")) {
            user.saveInPreferences("unitType", "Imperial");
        }
        // Marks settings as the last selected screen under the "selectedActivity" key.
        user.saveInPreferences(ATTRIBUTE_KEY, ATTRIBUTE_VALUE);
    }

    @Override
    public void onResume() {
        super.onResume();
        menuItems = setMenuTitles();
        adapter = new SettingsAdapter(menuItems);
        setListAdapter(adapter);

        getActivity().getActionBar().setTitle(getString(R.string.settings));
    }

    @Override
    public void onPause() {
        super.onPause();
        // ArrayAdapter works on the list it was given, so clear empties menuItems before both are
        // released.
        adapter.clear();
        adapter = null;
        menuItems = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent(getActivity(), SettingsActivity.class);

        switch (position) {
            case 0:
                settingsInt = 0;
                break;
            case 1:
                settingsInt = 1;
                break;
            case 2:
                settingsInt = 2;
                break;
            case 3:
                settingsInt = 3;
                break;
        }

        intent.putExtra(SETTINGS_KEY, settingsInt);
        startActivity(intent);
    }

    /**
     * Copies the resource array into a new list in resource order, so row positions follow
     * settings_array.
     */
    public ArrayList<String> setMenuTitles() {
        ArrayList<String> items = new ArrayList<String>();
        String[] itemsArray = getResources().getStringArray(R.array.settings_array);
        for (int i = 0; i < itemsArray.length; i++) {
            items.add(itemsArray[i]);
        }
        return items;
    }

    private class SettingsAdapter extends ArrayAdapter<String> {

        public SettingsAdapter(ArrayList<String> items) {
            super(getActivity(), 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows skip inflation; the title and font are set again on every call.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.fragment_settings, null);
            }

            String settingsTitle = getItem(position);

            Typeface playRegular = Typeface.createFromAsset(getActivity().getAssets(),
                    "play_regular.ttf");

            TextView settingsListViewTextView = (TextView)convertView.findViewById(R.id.settingsListViewTextView);
            settingsListViewTextView.setText(settingsTitle);
            settingsListViewTextView.setTypeface(playRegular);

            return convertView;
        }
    }
}
