package dorlevio.com.perfectiq.device;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

/**
 * DeviceActivity
 * 
 * Hosts the device selection, setup and pairing fragments.
 * 
 */
public class DeviceActivity extends Activity {

	private static final String TAG = "DeviceActivity";
	private FragmentManager fragmentManager;
	private int backPressedInt = 0;
	public static int stackCount;
	private String connect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		User.getInstance(this).saveInPreferences("selectedActivity", "deviceActivity");
		// The back-stack counter is static and shared with the fragments, so it is zeroed on every
		// creation. Otherwise a count left over from an earlier visit would change when the back
		// button finishes the activity.
		stackCount = 0;
		
		// retrieving additional bundle data
		Bundle b = getIntent().getExtras();
		// looking through bundle data to find the key we are looking for
		if (b != null) {
			connect = b.getString("CONNECT");
		}
		
		// getting the saved preferences
		// if the splash info has not been gone through show first splash screen
		
		fragmentManager = getFragmentManager();
		// The first-run check wins over the CONNECT extra. Until splashInfo is "ON",
		// GetStartedFragment is shown even when a connect request was passed in.
		if (!User.getInstance(this).retrieveSavedPreference("splashInfo").equalsIgnoreCase("ON")) {
			fragmentManager
					.beginTransaction()
					.replace(R.id.deviceContainer,
							GetStartedFragment.newInstance(0))
					.addToBackStack(null).commit();
		} else if (connect != null) {
			fragmentManager.beginTransaction().replace(R.id.deviceContainer, DevicePairSyncFragment.newInstance(0)).addToBackStack(null).commit();
			
		} else {
			// otherwise show the device list
			fragmentManager
					.beginTransaction()
					.replace(R.id.deviceContainer,
							DeviceActivityListFragment.newInstance(0))
					.addToBackStack(null).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// The root fragment is also on the back stack, so the count only drops below zero when
		// back is pressed with no pushed fragment left. The activity then finishes instead of
		// showing an empty container.
		stackCount--;
		if (stackCount < 0) {
			stackCount = 0;
			finish();	
		} else if (stackCount == 0) {
		
		}

	}

	public static void incrementStackCount() {
		stackCount++;
	}
	
	public static void decrementStackCount() {
		stackCount--;
	}
}
