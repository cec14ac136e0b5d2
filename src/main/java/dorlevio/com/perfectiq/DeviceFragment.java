/*
 * Shows a list of title/value rows describing the device the user has chosen, and opens the device
 * screen when a row is tapped. The chosen device is an index stored as text in preferences under
 * "device". onResume reads that index, builds the rows for it and installs a new adapter. onPause
 * empties and drops the adapter, so the list is rebuilt on each return to the screen. Row taps use
 * the same index to decide whether the second row opens the device screen in connect mode.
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

import dorlevio.com.perfectiq.device.DeviceActivity;
import dorlevio.com.perfectiq.settings.SettingsAttributes;

import java.util.ArrayList;

public class DeviceFragment extends ListFragment {
	
	private static final String TAG = "DeviceFragment";
	private User user;
	private ArrayList<SettingsAttributes> attributeList;
	private String selectedDevice;
	private static final String DEVICE_KEY = "device";
	/**
	 * Created anew in each onResume and cleared in onPause.
	 */
	private DeviceAdapter da;
	private static final String ATTRIBUTE_KEY = "selectedActivity";
	private static final String ATTRIBUTE_VALUE = "deviceActivity";
	private static final String ARG_SECTION_DEVICE = "device_arguments";
	
	
	public static DeviceFragment newInstance(int sectionNumber)
	{
		DeviceFragment fragment = new DeviceFragment();
		Bundle args = new Bundle();
		// The section number travels in the fragment arguments under ARG_SECTION_DEVICE.
		args.putInt(ARG_SECTION_DEVICE, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		user = User.getInstance(getActivity());
		// Records in preferences that the device screen is the current activity, once per fragment
		// creation.
		user.saveInPreferences(ATTRIBUTE_KEY, ATTRIBUTE_VALUE);
	} //end onCreate
	
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Read as text; setAttributeList and onListItemClick parse it with Integer.parseInt, which
		// throws if it isn't numeric.
		selectedDevice = user.retrieveSavedPreference(DEVICE_KEY);
		setAttributeList();
		da = new DeviceAdapter(attributeList);
		setListAdapter(da);
		getActivity().getActionBar().setTitle(getString(R.string.device));
	} //end onResume
	
	
	@Override
	public void onPause() 
	{
		super.onPause();
		selectedDevice = null;
		da.clear();
		da = null;
	} //end onPause
	
	
	private class DeviceAdapter extends ArrayAdapter<SettingsAttributes>
	{
		public DeviceAdapter(ArrayList<SettingsAttributes> sa) 
		{
			super(getActivity(), 0, sa);
		} //end constructor

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) {
				// Inflates only when no recycled row is given; a recycled row's two text views are
				// overwritten below.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_device, null);
			}
			
			SettingsAttributes sa = getItem(position);
			
			TextView titleTextView = (TextView)convertView.findViewById(R.id.deviceTitleTextView);
			// Both fonts are loaded from assets on every getView call.
			Typeface playRegular = Typeface.createFromAsset(
				getActivity().getAssets(), "play_regular.ttf");
			titleTextView.setText(sa.getTitle());
			titleTextView.setTextColor(getResources().getColor(R.color.gray));
			titleTextView.setTypeface(playRegular);
			
			TextView attributeTextView = (TextView)convertView.findViewById(R.id.deviceAttributeTextView);
			Typeface playBold = Typeface.createFromAsset(
					getActivity().getAssets(), "play_bold.ttf");
			attributeTextView.setText(sa.getAttribute());
			attributeTextView.setTypeface(playBold);
			return convertView;
		} //end getView
	}; //end DeviceAdapter
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		int devicePosition = Integer.parseInt(selectedDevice);
		Intent intent = new Intent(getActivity(), DeviceActivity.class);
		
		// For devices 0 and 1, position 0 opens the device screen plainly and position 1 adds the
		// CONNECT extra; other positions do nothing. For other devices only position 0 opens it.
		if(devicePosition==0 || devicePosition==1)
		{	
		switch(position)
			{
				case 0:
				startActivity(intent);
				break;
		
				case 1:
				// Open the device screen in connect mode
				Bundle b = new Bundle();
				b.putString("CONNECT", "connect");
				intent.putExtras(b);
				startActivity(intent);
				break;
			} 
		} 
		else
		{
			switch(position)
			{
				case 0:
				startActivity(intent);
				break;
			}
		}
	} //end onListItemClick
	
	
	private void setAttributeList(){
	    int devicePosition = Integer.parseInt(selectedDevice);
	        switch(devicePosition) {
	        case 0:
	           String[] deviceTitles = getResources().getStringArray(R.array.perfect_iq_array_titles);
	               // The null in slot 1 is replaced below by the pairing status before the list is
	               // built.
	               String[] deviceAttributes = {getString(R.string.iq_smartband), null, "01"};
	           String pairingStatus;
	           
	           // The paired text appears only when "bluetoothConnected" equals "CONNECTED"
	           // ignoring case, and it includes the saved "deviceId".
	           if(user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("CONNECTED"))
	        	   pairingStatus = "Paired to Device " + user.retrieveSavedPreference("deviceId");
	           else
	        	   pairingStatus = "Device Not Paired";
	               
	               deviceAttributes[1] = pairingStatus;
	               attributeList =
	            getAttributeList(deviceTitles, deviceAttributes);
	            break;
	        case 1:
	            deviceTitles = getResources().getStringArray(R.array.calorie_monitor_pro_array_titles);
	            deviceAttributes = getResources().getStringArray(R.array.calorie_monitor_pro_attributes);
	            attributeList =
	            getAttributeList(deviceTitles, deviceAttributes);
	            break;
	        case 2:
	            deviceTitles = getResources().getStringArray(R.array.calorie_monitor_array_titles);
	            deviceAttributes = getResources().getStringArray(R.array.calorie_monitor_array_attributes);
	            attributeList =
	            getAttributeList(deviceTitles, deviceAttributes);
	            break;
	        case 3:
	            deviceTitles = getResources().getStringArray(R.array.perfect_scale_pro_array_titles);
	            deviceAttributes = getResources().getStringArray(R.array.perfect_scale_pro_array_attributes);
	            attributeList =
	            getAttributeList(deviceTitles, deviceAttributes);
	            break;
	        case 4:
	        	deviceTitles = getResources().getStringArray(R.array.calorie_monitor_array_titles);
	        	// Device 4 reuses the calorie monitor titles but supplies a single value.
	        	deviceAttributes =  new String[]{getString(R.string.no_device)};
	            attributeList =
	            getAttributeList(deviceTitles, deviceAttributes);
	            break;
	        }
	    } //end setAttributeList
	
	
	 /**
	  * Pairs titles and values by index, one row per title, so the values array needs at least as
	  * many entries as the titles array. With no default case in setAttributeList, an unlisted
	  * index leaves attributeList as it was.
	  */
	 private ArrayList getAttributeList(String[] device_titles, String[] device_attributes)
	 {
	        ArrayList<SettingsAttributes> attributeList = new ArrayList<SettingsAttributes>();
	
	         
	        for (int i=0; i<device_titles.length; i++)
	        {
	            SettingsAttributes sa = new SettingsAttributes(device_titles[i], device_attributes[i]);
	            attributeList.add(sa);
	        }
	        return attributeList;
	    } //end getAttributeList
} //end class
