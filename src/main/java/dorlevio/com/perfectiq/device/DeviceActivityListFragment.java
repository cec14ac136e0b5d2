/*
 * Shows the device choices as a list and opens the next setup screen for the tapped row. Each time
 * the fragment resumes, it sets the custom action bar, loads a thumbnail typed array, and builds
 * one SettingsAttributes per row from parallel title and attribute arrays. On pause it empties the
 * adapter and list, so they are rebuilt on the next resume. A tap saves the row position in
 * preferences and bumps the DeviceActivity stack counter before replacing the device container.
 */
package dorlevio.com.perfectiq.device;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.settings.SettingsAttributes;

import java.util.ArrayList;

public class DeviceActivityListFragment extends ListFragment {

	private static final String TAG = "DeviceActivityListFragment";
	private ArrayList<SettingsAttributes> attributesList;
	private DeviceAdapter da;
	/**
	 * Argument key under which newInstance stores the section number.
	 */
	private static final String ARG_SECTION_LIST_FRAGMENT_ACTIVITY = "deviceActivityListFragment";
	/**
	 * Only valid between obtainTypedArray and recycle in onResume, since getAttributeList reads
	 * drawables from it.
	 */
	private TypedArray images;
	private User user;
	/**
	 * Preference key for the chosen row; DeviceNameEmailFragment reads it back and parses it with
	 * Integer.parseInt.
	 */
	private static final String DEVICE_KEY = "device";

	public static DeviceActivityListFragment newInstance(int sectionNumber) {
		DeviceActivityListFragment fragment = new DeviceActivityListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_LIST_FRAGMENT_ACTIVITY, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public DeviceActivityListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = User.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Declaring the action bar layout
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.device_action_bar);
		TextView actionText = (TextView) getActivity().findViewById(
				R.id.deviceActionBarTextView);
		actionText.setText(getString(R.string.select_device));

		// Declaring the images and retrieving them using an typed array.

		images = getResources().obtainTypedArray(R.array.device_thumbails_array);
		// Must run before images.recycle below, because it reads each thumbnail from the typed
		// array.
		attributesList = getAttributeList();
		da = new DeviceAdapter(attributesList);
		setListAdapter(da);
		
		// The drawables are already held by the SettingsAttributes objects, so the typed array can
		// be released here.
		images.recycle();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The adapter and list are dropped here and recreated in onResume, so no row data survives
		// a pause.
		nullifyAll();
	}

	private void nullifyAll() {
		da.clear();
		da = null;
		attributesList.clear();
		attributesList = null;
		images = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		FragmentManager fragmentManager = getFragmentManager();
		// Counted before the transaction so that DeviceActivity.onBackPressed can step the counter
		// down again when this screen is popped.
		DeviceActivity.incrementStackCount();
		// send a new fragment based on the chosen list item
		
		// store the chosen list position as the device key
		
		switch (position) {
		// Rows 0 to 3 open the splash screen for that device. For example, tapping row 2 stores
		// "2" under the device key and passes 2 to DeviceSplashScreenFragment.
		case 0:
			String currentDevice = String.valueOf(position);
			user.saveInPreferences(DEVICE_KEY, currentDevice);
			fragmentManager
					.beginTransaction()
					.replace(R.id.deviceContainer,
							DeviceSplashScreenFragment.newInstance(position))
					.addToBackStack(null).commit();
			break;
		case 1:
			currentDevice = String.valueOf(position);
			user.saveInPreferences(DEVICE_KEY, currentDevice);
			fragmentManager
					.beginTransaction()
					.replace(R.id.deviceContainer,
							DeviceSplashScreenFragment.newInstance(position))
					.addToBackStack(null).commit();
			break;
		case 2:
			currentDevice = String.valueOf(position);
			user.saveInPreferences(DEVICE_KEY, currentDevice);
			fragmentManager
					.beginTransaction()
					.replace(R.id.deviceContainer,
							DeviceSplashScreenFragment.newInstance(position))
					.addToBackStack(null).commit();
			break;
		case 3:
			currentDevice = String.valueOf(position);
			user.saveInPreferences(DEVICE_KEY, currentDevice);
			fragmentManager
					.beginTransaction()
					.replace(R.id.deviceContainer,
							DeviceSplashScreenFragment.newInstance(position))
					.addToBackStack(null).commit();
			break;
		// Row 4 skips the splash screen and goes straight to the hello screen.
		case 4:
			currentDevice = String.valueOf(position);
			user.saveInPreferences(DEVICE_KEY, currentDevice);
			fragmentManager
					.beginTransaction()
					.replace(R.id.deviceContainer,
							DeviceHelloFragment.newInstance(position))
					.addToBackStack(null).commit();
			break;
		}

		getActivity().getActionBar().setTitle("");
	}

	private class DeviceAdapter extends ArrayAdapter<SettingsAttributes> {
		public DeviceAdapter(ArrayList<SettingsAttributes> devices) {
			// Passes 0 as the text view id because getView below inflates and fills its own row
			// layout.
			super(getActivity(), 0, devices);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row view when the list supplies one, and inflates a new one only
			// otherwise.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.fragment_list_activty_device, null);
			}

			SettingsAttributes sa = getItem(position);

			ImageView activityListImage = (ImageView) convertView
					.findViewById(R.id.deviceActivityListImage);
			activityListImage.setImageDrawable(sa.getThumbNail());

			TextView activityListTitle = (TextView) convertView
					.findViewById(R.id.deviceActivityListTitle);
			activityListTitle.setText(sa.getTitle());
			user.wireTextViewTypeFaceToBold(activityListTitle);

			TextView activityListAttribute = (TextView) convertView
					.findViewById(R.id.deviceActivityListAttribute);
			activityListAttribute.setText(sa.getAttribute());
			user.wireTextViewTypeFaceToRegular(activityListAttribute);

			return convertView;
		}
	}

	/**
	 * The loop runs over the titles, so the attributes array and the thumbnail array need at least
	 * as many entries. Index i pairs titles[i] with attributes[i] and thumbnail i; for example,
	 * row 0 takes the first entry of all three.
	 */
	private ArrayList getAttributeList() {

		String[] titles = getResources().getStringArray(
				R.array.device_list_activity_titles_array);
		String[] attributes = getResources().getStringArray(
				R.array.device_list_activity_attributes_array);

		ArrayList<SettingsAttributes> attributesList = new ArrayList<SettingsAttributes>();

		for (int i = 0; i < titles.length; i++) {
			// Creating a settings attributes object for each title, attribute
			// combination and filling it in
			SettingsAttributes sa = new SettingsAttributes(titles[i],
					attributes[i]);
			sa.setThumbNail(images.getDrawable(i));
			attributesList.add(sa);
		}

		return attributesList;
	}
}
