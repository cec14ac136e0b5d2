/*
 * Hosts the navigation drawer and swaps content fragments, and from the options menu connects,
 * resets or forgets the chosen wristband. The device choice is a saved integer: 0 drives
 * WristbandService, which is started and stopped through the static serviceIntent, while 1 or 3
 * run a one-off legacy BLE sync. Connection state is shared with the service and receiver through
 * User preferences and the static WristbandReceiver.connectionAttempts counter. Each of the two
 * polling loops reposts itself on the handler until it cancels itself or onPause cancels it.
 * fragmentStackCount rises on each drawer pick and each pause, and falls on each resume and each
 * back press; when a back press takes it below zero the activity finishes.
 */
package dorlevio.com.perfectiq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import dorlevio.com.perfectiq.bluetooth.WristbandReceiver;
import dorlevio.com.perfectiq.bluetooth.WristbandService;
import dorlevio.com.perfectiq.legacy.BLE;
import dorlevio.com.perfectiq.legacy.BLEStatusListener;


/**
 * Of the four BLEStatusListener callbacks, only BLENotEnabled does anything; the other three are
 * empty.
 */
public class MainActivity extends Activity implements NavigationDrawerFragment.NavigationDrawerCallbacks, BLEStatusListener {

    private static final String TAG = "MainActivity";
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private User user;
    private FragmentManager fragmentManager;
    /**
     * onCreate sets this to 1 and onResume lowers it to 0. One drawer pick raises it to 1, the
     * first back press pops that fragment and returns it to 0, and the second back press takes it
     * to -1, which calls finish().
     */
    protected static int fragmentStackCount;
    /**
     * Refreshed from DEVICE_KEY on every resume: 0 is the iQ band, and 1 or 3 use the legacy BLE
     * sync. Any other value makes the connect item do nothing.
     */
    private int selectedDevice;
    /**
     * Both polling loops use these fields. Starting a sync first stops the loop they hold, so they
     * always hold the one loop that runs.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Non-null only between connectBluetoothService and cutService, so it marks a service that
     * this activity started and can still stop.
     */
    public static Intent serviceIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        user = User.getInstance(this);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout)findViewById(R.id.drawer_layout));

        //No service is running, so the saved connection state is reset
        if (WristbandService.theWristbandService == null) {
            user.saveInPreferences(PreferenceKey.BLUETOOTH_CONNECTION_STATUS, "DISCONNECTED");
            user.saveInPreferences(PreferenceKey.IQ_CONNECTION_STANDING, "UNWANTED");
        }
        // Starts at 1 so that the decrement in the onResume that follows leaves 0 for the first
        // screen.
        fragmentStackCount = 1;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the increment made in onPause, so a pause and resume pair leaves the count
        // unchanged.
        fragmentStackCount--;

        // The saved value must be an integer string, because Integer.parseInt throws on anything
        // else.
        selectedDevice = Integer.parseInt(user.retrieveSavedPreference(PreferenceKey.DEVICE_KEY));
        //__________________________________If we have a Wristband selected, check the connection_________________________________
        if (selectedDevice ==0 && user.retrieveSavedPreference(PreferenceKey.IQ_CONNECTION_STANDING).equalsIgnoreCase("ACTIVELY_WANTED")) {
            checkConnectionToDevice();
        }

    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        fragmentManager = getFragmentManager();

        switch(position){
            case 0:
                replaceTheFragment(ReportsFragment.newInstance(position));
                break;
            case 1:
                replaceTheFragment(InputDataFragment.newInstance(position));
                break;
            case 2:
                replaceTheFragment(SettingsFragment.newInstance(position));
                break;
            case 3:
                replaceTheFragment(DeviceFragment.newInstance(position));
                break;
            case 4:
                replaceTheFragment(SupportFragment.newInstance(position));
                break;
            default:
                break;
        }
        // Each drawer pick pushes one back-stack entry, and this count is how onBackPressed knows
        // when the stack has run out.
        fragmentStackCount++;
    }

    @Override
    public void onBackPressed() {
        // The superclass pops the top fragment first. The count then falls, and a value below zero
        // means nothing is left to pop.
        super.onBackPressed();
        fragmentStackCount--;
        if (fragmentStackCount < 0) {
            finish();
        }
    }

    private void replaceTheFragment(Fragment theFragment) {
        // addToBackStack(null) lets the back button undo this replace, which is the step
        // onBackPressed counts.
        fragmentManager.beginTransaction().replace(R.id.container, theFragment).addToBackStack(null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_connect_wristband, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The three item checks are independent ifs, and at most one id can match a given item.
        if (item.getItemId() == R.id.menuConnectDevice) {
            if (selectedDevice == 0) {
                Toast.makeText(this,"Connecting to your iQ Band",Toast.LENGTH_SHORT).show();
                resetConnectionToiQBand();
            } else if (selectedDevice == 1 || selectedDevice == 3) {
                makeConnectionToCalorieProOrFooktin();
            }
        }

        if (item.getItemId() == R.id.menuResetConnectionAndService) {
            if (selectedDevice == 0) {
                // The string "0" is what dropping a device writes, so in that case there is no ID
                // to show.
                if (!user.retrieveSavedPreference(PreferenceKey.DEVICE_ID).equalsIgnoreCase("0")) {
                    Toast.makeText(this, "Resetting the connection to iQ Band ID: " + user.retrieveSavedPreference(PreferenceKey.DEVICE_ID), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Resetting the connection to your iQ Band", Toast.LENGTH_SHORT).show();
                }
                resetConnectionToiQBand();
            } else {
                Toast.makeText(this,"Reset feature only valid for the iQ Smartband",Toast.LENGTH_SHORT).show();
            }
        }

        if (item.getItemId() == R.id.menuDropDeviceFromMemory) {
            if (selectedDevice == 0) {
                String deviceID = user.retrieveSavedPreference(PreferenceKey.DEVICE_ID);
                // The service is stopped before the ID is cleared. The flags are then set to the
                // same DISCONNECTED and UNWANTED pair that onCreate uses when no service exists,
                // so onResume will not start the watchdog.
                cutService();
                user.saveInPreferences(PreferenceKey.DEVICE_ID, "0");
                user.saveInPreferences(PreferenceKey.BLUETOOTH_CONNECTION_STATUS, "DISCONNECTED");
                user.saveInPreferences(PreferenceKey.CONNECTION_STOPPED_BY_USER, "INTENTIONAL");
                user.saveInPreferences(PreferenceKey.IQ_CONNECTION_STANDING, "UNWANTED");
                Toast.makeText(this, "Your application has cleared device " + deviceID + " from memory. " ,Toast.LENGTH_LONG).show();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    private void makeConnectionToCalorieProOrFooktin() {

        // A sync only starts when BLE is supported and the adapter is on. If the adapter is off,
        // the user is asked to turn Bluetooth on and no poll starts.
        if (hasBluetoothLowEnergy() && BluetoothAdapter.getDefaultAdapter().isEnabled() == true) {
            BLE theBluetooth = new BLE(this);
            theBluetooth.setBLEStatusListener(this);
            theBluetooth.onResume();

            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            handler = new Handler();
            // Built here once and captured by the runnable, so the poll can show it from inside
            // run().
            final Toast toast = Toast.makeText(this, "Your device has successfully synced with your phone.  Refresh your reports or input data pages for your updated information.", Toast.LENGTH_LONG);
            runnable = new Runnable() {
                @Override
                public void run() {

                    try {
                        // The next check is posted before the test, so the loop keeps going every
                        // two seconds unless the success branch below removes this pending post.
                        handler.postDelayed(this, 2000);
                    } catch (Exception e) {
                        Log.e("MainActivity", "handler error caught at " + e);
                    }

                    // Success is read from LEGACY_STATUS, which this loop only reads and resets;
                    // it never sets it to SUCCESSFUL itself.
                    if (user.retrieveSavedPreference(PreferenceKey.LEGACY_STATUS).equalsIgnoreCase("SUCCESSFUL")) {
                        handler.removeCallbacks(runnable);
                        handler = null;
                        runnable = null;
                        // Writing UNSUCCESSFUL back means the next sync waits for a new success
                        // and does not stop on the old one.
                        user.saveInPreferences(PreferenceKey.LEGACY_STATUS, "UNSUCCESSFUL");
                        toast.show();

                    }
                }
            };
            // The first check runs at once on the calling thread, and later checks run from the
            // handler.
            runnable.run();

        } else if (hasBluetoothLowEnergy() && BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
            enableBluetoothDialog();
        }
    }

    /*
    *   Resets the connection: once Bluetooth is on, the running service is stopped,
    *   the connection is flagged for reset and a new service is started.
    */

    private void resetConnectionToiQBand() {
        if (hasBluetoothLowEnergy() && BluetoothAdapter.getDefaultAdapter().isEnabled() == true) {
            // The order matters: the old service stops, the status is marked DISCONNECTED and the
            // reset flag is set, all before connectBluetoothService starts a new service.
            cutService();

            user.saveInPreferences(PreferenceKey.BLUETOOTH_CONNECTION_STATUS, "DISCONNECTED");
            user.saveInPreferences(PreferenceKey.RESET_CONNECTION, "YES");
            connectBluetoothService();
        } else if (hasBluetoothLowEnergy() && BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
            enableBluetoothDialog();
        }
    }

    /*
    *   Checks the connection every 5 seconds.  While not connected, the receiver's connection attempts are read;
    *   after more than 5 attempts the service is stopped and a new one is started.
    */
    private void checkConnectionToDevice() {
        handler = new Handler();
        final Toast toast = Toast.makeText(this, "Device " + user.retrieveSavedPreference(PreferenceKey.DEVICE_ID) + " has been disconnected.  Attempting to repair connection.  Push the button on your iQ band to make sure it's awake. ", Toast.LENGTH_LONG);
        runnable = new Runnable() {
            @Override
            public void run() {

                // The check reposts itself first, so it repeats every five seconds until the reset
                // branch removes it.
                handler.postDelayed(this, 5000);
                // The receiver's attempt count is read only while the status is not CONNECTED;
                // while connected it stays 0 and no reset can happen. For example, a DISCONNECTED
                // status with 6 attempts triggers a reset, while 5 attempts does not.
                int connectionAttempts = 0;
                if (!user.retrieveSavedPreference(PreferenceKey.BLUETOOTH_CONNECTION_STATUS).equalsIgnoreCase("CONNECTED")) {
                    connectionAttempts = WristbandReceiver.connectionAttempts;
                }

                Log.d("MainActivity","reconnect attempts listed from main Activity = " + connectionAttempts);

                if (connectionAttempts > 5) {
                    // Scanning stops, the service stops and this loop is cancelled before a new
                    // service starts. The loop is not rescheduled here, so only a later onResume
                    // can start it again.
                    WristbandService.theWristbandService.StopScanning();
                    cutService();
                    handler.removeCallbacks(runnable);
                    handler = null;
                    runnable = null;
                    Log.d("MainActivity","auto reconnect failed, attempting to reset the connection");
                    connectBluetoothService();
                    toast.show();
                }
            }
        };
        runnable.run();
    }

    private void cutService() {
        // The null check turns repeated calls into no-ops, and only a service started through this
        // intent is stopped.
        if (serviceIntent != null) {
            stopService(serviceIntent);
            serviceIntent = null;
        }
    }

    private void connectBluetoothService() {
        // Both flags are written before startService, so they are already saved when the service
        // starts.
        user.saveInPreferences(PreferenceKey.CONNECTION_STOPPED_BY_USER, "UNINTENTIONAL");
        user.saveInPreferences(PreferenceKey.IQ_CONNECTION_STANDING, "WANTED");
        serviceIntent = new Intent(this, WristbandService.class);
        startService(serviceIntent);
    }

    private boolean hasBluetoothLowEnergy() {//Bluetooth Low Energy needs API level 18 or higher
        boolean hasBluetoothLowEnergy = false;
        // Below API 18 this shows a toast every time it is called and returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Toast.makeText(this, "We apologize, but your device does not support Bluetooth Low Energy", Toast.LENGTH_SHORT).show();
        } else {
            hasBluetoothLowEnergy = true;
        }
        return hasBluetoothLowEnergy;
    }

    @Override
    public void BLENotEnabled() {
        enableBluetoothDialog();
    }

    @Override
    public void connectionStarted() {
    }

    @Override
    public void syncingStarted() {
    }

    @Override
    public void syncingStopped() {
    }

    private void enableBluetoothDialog() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The OK button turns the adapter on directly with enable(). Cancel only closes the
        // dialog.
        AlertDialog d = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.turn_on_bluetooth))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bluetoothAdapter.enable();  //Turns on Bluetooth
                        Toast.makeText(getApplicationContext(),getString(R.string.bluetooth_is_on_toast),Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        d.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Raised here and lowered again in onResume, so a pause does not change the count for back
        // presses.
        fragmentStackCount++;

        // Cancels whichever polling loop is running so it does not fire while the activity is
        // paused. onResume can restart only the reconnect loop, so an unfinished legacy sync poll
        // is not resumed.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AUTOMATIC_UPDATE is set to OFF each time the activity is destroyed.
        user.saveInPreferences(PreferenceKey.AUTOMATIC_UPDATE, "OFF");
        user = null;
        fragmentManager = null;
        selectedDevice = 0;
    }
}
