/*
 * Shows the pairing screen for the iQ band (device 0) and the sync screen for devices 1 and 3,
 * chosen by the saved "device" preference. Each onResume reloads the views and preference values
 * through declareViews. It then either starts the wristband service and checks every 2 s for the
 * "bluetoothConnected" preference to read CONNECTED, or runs a BLE search every 8 s until
 * "legacyStatus" reads SUCCESSFUL. Both loops share one Handler and Runnable pair, which
 * rebootShiftTextHandler replaces and onPause cancels. When Bluetooth is off, a dialog's OK turns
 * it on and restarts the search, and clicks unpair the band, open SupportBluetoothDialog or leave
 * the screen.
 */
package dorlevio.com.perfectiq.device;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.MainActivity;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.bluetooth.WristbandService;
import dorlevio.com.perfectiq.dialog.SupportBluetoothDialog;
import dorlevio.com.perfectiq.legacy.BLE;
import dorlevio.com.perfectiq.legacy.BLEStatusListener;

/**
 * Registers itself as the click listener for three views and as the BLEStatusListener of each BLE
 * object it creates.
 */
public class DevicePairSyncFragment extends Fragment implements View.OnClickListener, BLEStatusListener {



    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_PAIR_SYNC = "daily_goals_arguments";
    /**
     * Fragment tag for SupportBluetoothDialog when it is shown from the Bluetooth logo click.
     */
    private static final String DIALOG_BLUETOOTH = "bluetooth";
    private static final String TAG = "DevicePairSyncFragment";


    private ActionBar actionBar;
    private TextView actionText;
    private ImageView deviceImage;
    private ImageView bluetoothImageView;
    private TextView syncPairTextView;
    private TextView syncDirectionsTextView;
    private TextView blueToothTextView;
    private Button goToReportsButton;

    /**
     * Raw "device" preference, parsed with Integer.parseInt at each use, so it must hold a decimal
     * integer once declareViews has run. 0 selects the iQ band flow and 1 and 3 the legacy sync
     * flow; any other value starts no search and leaves most views at their layout defaults.
     */
    private String selectedDevice;
    /**
     * Cached copy of the "bluetoothConnected" preference, loaded by declareViews and refreshed by
     * each iQ poll pass and by an unpair. CONNECTION_ATTEMPTED is set only here, never saved, and
     * the poll's first pass overwrites it.
     */
    private String connectionStatus;

    private User user;

    /**
     * Shared by the iQ poll and the legacy search; a loop that reaches its goal cancels its own
     * pending pass and nulls both fields.
     */
    private Handler shiftTextHandler;
    private Runnable shiftTextRunnable;

    /**
     * Root view from onCreateView, kept across pauses so each onResume can look its children up
     * again.
     */
    private View v;



    /**
     * The section number goes into the arguments bundle, which the system keeps when it recreates
     * the fragment.
     */
    public static DevicePairSyncFragment newInstance(int sectionNumber) {
        DevicePairSyncFragment fragment = new DevicePairSyncFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_PAIR_SYNC, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated with no parent, so container layout params are not applied; child views are
        // looked up in onResume, not here.
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_sync_pair_device, null);

        user = User.getInstance(getActivity());

        return v;


    }



    @Override
    public void onResume() {

        super.onResume();

        // Must run before the checks below: it reloads selectedDevice and connectionStatus, which
        // onPause set to null and which parseInt and runProcessForiQSmartband then read.
        declareViews(v);


        // For the iQ band, pairing starts only while "iqConnectionStanding" reads UNWANTED, the
        // value an unpair click writes; once the 2 s poll sees the band connected it saves WANTED,
        // so later resumes skip this branch. Devices 1 and 3 start a new search on every resume.
        if (Integer.parseInt(selectedDevice) == 0 && user.retrieveSavedPreference("iqConnectionStanding").equalsIgnoreCase("UNWANTED")) {

            if (MainActivity.serviceIntent == null || !user.retrieveSavedPreference("iqConnectionStanding").equalsIgnoreCase("ACTIVELY_WANTED")) {
                runProcessForiQSmartband();
                Log.d(TAG, "STARTING WRISTBAND SERVICE");
            }

        }

        else if (Integer.parseInt(selectedDevice) == 1 || Integer.parseInt(selectedDevice) == 3) {
            discoverLegacyDevicesAndChangeViews();
        }



    }


    @Override
    public void onPause() {

        super.onPause();

        nullifyAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        v = null;
    }


    /**
     * Clears everything declareViews loads, and onResume rebuilds it. The pending search is
     * removed before the handler and runnable references are dropped.
     */
    private void nullifyAll() {
        if (shiftTextHandler != null) shiftTextHandler.removeCallbacks(shiftTextRunnable);

        deviceImage = null;
        bluetoothImageView = null;
        syncDirectionsTextView = null;
        syncPairTextView = null;
        blueToothTextView = null;
        goToReportsButton = null;

        selectedDevice = null;
        connectionStatus = null;

        shiftTextHandler = null;
        shiftTextRunnable = null;
    }



    private void declareViews(View v) {

        // The custom action bar layout must be set before the activity lookup below, because
        // deviceActionBarTextView belongs to that layout.
        actionBar = getActivity().getActionBar();
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.device_action_bar);
        actionText = (TextView) getActivity().findViewById(R.id.deviceActionBarTextView);
        actionText.setText(getString(R.string.connect));

        // Both values are read before the setters below, which compare connectionStatus and parse
        // selectedDevice.
        connectionStatus = user.retrieveSavedPreference("bluetoothConnected");

        selectedDevice = user.retrieveSavedPreference("device");

        deviceImage = (ImageView) v.findViewById(R.id.pairSyncImageView);
        setImageBasedOnDevice();

        bluetoothImageView = (ImageView) v.findViewById(R.id.syncPairBlueToothLogo);
        bluetoothImageView.setOnClickListener(this);

        syncPairTextView = (TextView) v.findViewById(R.id.deviceSyncPairTextView);
        setSyncPairTextView();

        syncDirectionsTextView = (TextView) v.findViewById(R.id.deviceSyncDirectionsTextView);
        setDirectionsTextView();

        blueToothTextView = (TextView) v.findViewById(R.id.deviceBlueToothTextView);
        setBluetoothtextView();
        blueToothTextView.setOnClickListener(this);

        goToReportsButton = (Button) v.findViewById(R.id.goToReportsButton);
        setButtonText();
        goToReportsButton.setOnClickListener(this);


        setPairButtonText();



        // syncPairTextView is not listed here because setSyncPairTextView applies its typeface
        // itself.
        user.wireButtonTypeFaceToRegular(goToReportsButton);
        user.wireTextViewTypeFaceToRegular(blueToothTextView);
        user.wireTextViewTypeFaceToRegular(syncDirectionsTextView);


    }

    /**
     * Device 0 shows the sync artwork until paired and the large artwork once "bluetoothConnected"
     * reads CONNECTED; devices 1 and 3 each get a fixed image, and any other number keeps the
     * layout image.
     */
    private void setImageBasedOnDevice() {
        int theDevice = Integer.parseInt(selectedDevice);

        switch (theDevice) {

            case 0:

                if (!user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("CONNECTED")) {
                    deviceImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectiq_sync));
                }
                else {
                    deviceImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectiq_large));
                }
                break;

            case 1:
                deviceImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectcmp_sync));
                break;

            case 3:
                deviceImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectscalepro_large));
                break;




        }
    }

    /**
     * Three cases, as in the directions and image setters: iQ band unpaired, iQ band paired, or a
     * legacy device.
     */
    private void setSyncPairTextView() {

        int device = Integer.parseInt(selectedDevice);

        if (device == 0 && !connectionStatus.equalsIgnoreCase("CONNECTED")) {
            syncPairTextView.setText(getString(R.string.pair_iq_band));
        }

        else if (device == 0 && connectionStatus.equalsIgnoreCase("CONNECTED")) {
            syncPairTextView.setText("Your Device is Paired");
        }

        else if (device == 1 || device == 3) {
            syncPairTextView.setText(getString(R.string.sync));
        }

        user.wireTextViewTypeFaceToRegular(syncPairTextView);



    }

    private void setDirectionsTextView() {

        int device = Integer.parseInt(selectedDevice);

        if (device == 0 && !connectionStatus.equalsIgnoreCase("CONNECTED")) {
            syncDirectionsTextView.setText(getString(R.string.pair_directions));
        }
        else if (device == 0 && connectionStatus.equalsIgnoreCase("CONNECTED")) {

                // A paired iQ band replaces the directions with its saved "deviceId" value.
                syncDirectionsTextView.setText("Device ID : "  + user.retrieveSavedPreference("deviceId"));
        }

        else if (device == 1) {
            syncDirectionsTextView.setText(getString(R.string.sync_directions));
        }

        else if (device == 3) {
            syncDirectionsTextView.setText(getString(R.string.scale_directions));
        }
    }

    /**
     * Only a paired iQ band turns this view into an unpair link; otherwise it keeps the layout
     * text, and a click on it does nothing unless connectionStatus is CONNECTED.
     */
    private void setBluetoothtextView() {
        if (connectionStatus.equalsIgnoreCase("CONNECTED") && Integer.parseInt(selectedDevice) == 0) {
            blueToothTextView.setText("click here to unpair device");
        }
    }

    /**
     * The checks run in order, so "splashInfo" not being ON wins first. For example, splashInfo
     * OFF with device 3 gives pair_later and splashInfo ON with device 3 gives sync_later, while
     * ON with an unpaired band falls to the final else and also gives pair_later.
     */
    private void setButtonText() {
        if (!user.retrieveSavedPreference("splashInfo").equalsIgnoreCase("ON")) {
            goToReportsButton.setText(getString(R.string.pair_later));
        }

        else if (user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("CONNECTED") && user.retrieveSavedPreference("splashInfo").equalsIgnoreCase("ON") && Integer.parseInt(selectedDevice) == 0) {
            goToReportsButton.setText(getString(R.string.return_to_menu));
        }

        else if (Integer.parseInt(selectedDevice) == 1 || Integer.parseInt(selectedDevice) == 3) {
            goToReportsButton.setText(getString(R.string.sync_later));
        }


        else {
            goToReportsButton.setText(getString(R.string.pair_later));
        }

    }

    private void setPairButtonText() {

        if (user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("CONNECTED") && Integer.parseInt(selectedDevice) != 1 && Integer.parseInt(selectedDevice) == 3) {
        }
    }

    @Override
    public void onClick(View v) {

        // The three checks are separate ifs, but a view has one id, so each click runs at most one
        // branch.
        if (v.getId() == R.id.goToReportsButton) {

            // On a leave while "splashInfo" is not ON, blank rows for the previous day and today
            // are inserted before today's WEIGHT, WEIGHT_METRIC, BODYFAT and SLEEP fields are
            // written. A new MainActivity is then started before this activity finishes; later
            // leaves just finish.
            if (!user.retrieveSavedPreference("splashInfo").equalsIgnoreCase("ON")) {
                user.saveInPreferences("splashInfo", "ON");
                user.setStartingGoals();
                user.insertBlanksIntoDB(user.getThePreviousDay());
                user.insertBlanksIntoDB(user.getCurrentDate());
                DatabaseHandler db = new DatabaseHandler(getActivity());
                db.updatePreviousEntryField(user.getCurrentDate(), "WEIGHT", user.retrieveSavedPreference("weight"));
                db.updatePreviousEntryField(user.getCurrentDate(), "WEIGHT_METRIC", user.getOtherWeight(user.retrieveSavedPreference("weight")));
                db.updatePreviousEntryField(user.getCurrentDate(), "BODYFAT", user.retrieveSavedPreference("bodyFat"));
                db.updatePreviousEntryField(user.getCurrentDate(), "SLEEP", user.totalCombinedSleep());

                // Both exits store the same value in WristbandService's static counter, which the
                // iQ poll logs on each pass.
                WristbandService.serviceAttempts = 59;

                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
                getActivity().finish();
            }

            else {

                WristbandService.serviceAttempts = 59;
                getActivity().finish();
            }

        }

        if (v.getId() == R.id.deviceBlueToothTextView) {
            disconnectDeviceAndRewireViews();
        }

        if (v.getId() == R.id.syncPairBlueToothLogo) {

            FragmentManager fm = getActivity().getFragmentManager();
            SupportBluetoothDialog bluetoothDialog = new SupportBluetoothDialog();
            bluetoothDialog.show(fm, DIALOG_BLUETOOTH);


        }

    }




    private void runProcessForiQSmartband() {

        // If the band connected while the screen was paused, onPause stopped the poll that would
        // have seen it, so the poll starts again: it shows the band paired and records "WANTED".
        if (connectionStatus.equalsIgnoreCase("CONNECTED")) {
            rebootShiftTextHandler();
            declareAndFireRunnableForiQBand();
        }

        else if (!connectionStatus.equalsIgnoreCase("CONNECTED") || !connectionStatus.equalsIgnoreCase("CONNECTION_ATTEMPTED")) {
            // Set locally only; the poll's first pass, run at once by
            // declareAndFireRunnableForiQBand, replaces it with the saved preference.
            // setConnection runs first so that, with Bluetooth on, connectBluetoothService has
            // made the handler the poll posts to.
            connectionStatus = "CONNECTION_ATTEMPTED";
            setConnection();
            declareAndFireRunnableForiQBand();

        }

    }

    /**
     * Polls the "bluetoothConnected" preference every 2000 ms until it reads CONNECTED. Each pass
     * reposts itself before checking, so a miss keeps the loop alive, and on success
     * removeCallbacks cancels that just-posted pass. Example: started at 0 s with the band
     * connecting at 5 s, passes run at 0, 2, 4 and 6 s, and the 6 s pass switches the views, drops
     * the handler and saves WANTED.
     */
    private void declareAndFireRunnableForiQBand() {

        shiftTextRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    shiftTextHandler.postDelayed(this, 2000);
                    Log.d(TAG, "number of service attempts = " + WristbandService.serviceAttempts);
                }
                catch (Exception e) {
                    Log.e(TAG, "shift text handler error at " + e);
                }

                connectionStatus = user.retrieveSavedPreference("bluetoothConnected");

                // change the views over to connected status

                if (connectionStatus.equalsIgnoreCase("CONNECTED")) {

                    try {
                        Toast.makeText(getActivity(), "Your iQ Band is now connected.", Toast.LENGTH_LONG).show();
                    }

                    catch (Exception e) {
                        // failures while showing the toast are ignored
                    }

                    changeViewsToConnectedStatus();

                    shiftTextHandler.removeCallbacks(shiftTextRunnable);
                    shiftTextHandler = null;
                    shiftTextRunnable = null;
                    Log.d(TAG, "handler being killed");

                    // WANTED makes onResume's UNWANTED check fail, so returning to this screen
                    // does not restart pairing.
                    user.saveInPreferences("iqConnectionStanding", "WANTED");

                }

            }
        };
        // The first pass runs synchronously, so a band that is already paired updates the views
        // before this method returns.
        shiftTextRunnable.run();

    }


    /**
     * Called only by the iQ poll, so the image is always the band's large artwork; the button
     * reads go_to_reports until "splashInfo" is ON and return_to_menu after.
     */
    private void changeViewsToConnectedStatus() {
        syncPairTextView.setText("Your Device is Paired");
        blueToothTextView.setText("click here to unpair device");
        deviceImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectiq_large));

        if (Integer.parseInt(selectedDevice) == 0) {
            syncDirectionsTextView.setText("Device ID : " + user.retrieveSavedPreference("deviceId"));
        }

        if (!user.retrieveSavedPreference("splashInfo").equalsIgnoreCase("ON")) {
            goToReportsButton.setText(getString(R.string.go_to_reports));
        }

        else {
            goToReportsButton.setText(getString(R.string.return_to_menu));
        }


    }

    /**
     * Unpairs only when the cached status is CONNECTED. It saves DISCONNECTED, INTENTIONAL and
     * standing UNWANTED, so the next onResume for device 0 runs pairing again, and it stops and
     * clears the static service intent so later checks of MainActivity.serviceIntent find none.
     */
    private void disconnectDeviceAndRewireViews() {

        if (connectionStatus.equalsIgnoreCase("CONNECTED")) {

            user.saveInPreferences("bluetoothConnected", "DISCONNECTED");
            // The cache is re-read from preferences rather than assigned, so it holds exactly what
            // was stored.
            connectionStatus = user.retrieveSavedPreference("bluetoothConnected");


            user.saveInPreferences("connectionStoppedByUser", "INTENTIONAL");
            user.saveInPreferences("iqConnectionStanding", "UNWANTED");
            Log.d(TAG, "disconnect status is " + user.retrieveSavedPreference("connectionStoppedByUser"));

            Toast.makeText(getActivity(), "Your iQ Band has been disconnected.", Toast.LENGTH_SHORT).show();


            if (MainActivity.serviceIntent != null) {
                getActivity().stopService(MainActivity.serviceIntent);
                MainActivity.serviceIntent = null;
            }

            // Only the iQ band's views are reset below; for other devices the remaining views keep
            // their current content.
            blueToothTextView.setText(getString(R.string.bluetooth_on_message));

            if (Integer.parseInt(selectedDevice) == 0) {
                shiftViews(R.string.pair_iq_band, R.string.pair_directions, R.drawable.perfectiq_sync, R.string.pair_later);
            }

        }

        else {

            Log.d(TAG, "the connection status has been killed");

        }

    }


    /**
     * Sets the heading, directions, image and button text from resource ids; disconnect uses it to
     * restore the unpaired iQ band screen.
     */
    private void shiftViews(int pairText, int directionsText, int drawableImage, int pairLaterText) {
        syncPairTextView.setText(getString(pairText));
        syncDirectionsTextView.setText(getString(directionsText));
        deviceImage.setImageDrawable(getResources().getDrawable(drawableImage));
        goToReportsButton.setText(getString(pairLaterText));

        Log.d(TAG, "original views have been restored");
    }




    /**
     * With Bluetooth usable, 0 starts the wristband service, 1 starts the repeating legacy search,
     * and 3 starts a BLE object of its own and then the same search. With LE supported but the
     * adapter off, the enable dialog appears instead; below API 18 the rejection toast shows and
     * nothing starts.
     */
    private void checkAndConnectBluetooth() {


        if (hasBluetoothLowEnergy() && BluetoothAdapter.getDefaultAdapter().isEnabled()) {


            switch (Integer.parseInt(selectedDevice)) {

                case 0:

                    Log.d(TAG, "checking and connecting bluetooth for the iQ Band");
                    connectBluetoothService();
                    break;

                case 1:

                    discoverLegacyDevicesAndChangeViews();
                    break;

                case 3:

                    BLE bleScale = new BLE(getActivity());
                    bleScale.setBLEStatusListener(this);
                    bleScale.onResume();
                    discoverLegacyDevicesAndChangeViews();
                    break;


            }




        }

        else if (hasBluetoothLowEnergy() && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            enableBluetoothDialog();
        }


    }

    /**
     * The legacy search starts only with API 18 or later and the adapter on; with the adapter off,
     * the enable dialog's OK starts it instead.
     */
    private void discoverLegacyDevicesAndChangeViews() {

        if (hasBluetoothLowEnergy() && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            runLegacyRunnable();
        }

        else if (hasBluetoothLowEnergy() && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            enableBluetoothDialog();
        }
    }

    /**
     * Replacing the handler first cancels any pass still pending from an earlier search; the first
     * pass then runs at once on the calling thread.
     */
    private void runLegacyRunnable() {
        rebootShiftTextHandler();

        shiftTextRunnable = new Runnable() {
            @Override
            public void run() {
                runLegacyDevicesSearch();
            }
        };
        shiftTextRunnable.run();
    }

    /**
     * Each pass reposts itself for 8000 ms, starts a new BLE object with this fragment as
     * listener, then checks "legacyStatus". On SUCCESSFUL it shows the synced views, resets the
     * flag to UNSUCCESSFUL so a later search does not report an old sync, and cancels the pass it
     * just posted.
     */
    private void runLegacyDevicesSearch() {

        try {
            shiftTextHandler.postDelayed(shiftTextRunnable, 8000);
        } catch (Exception e) {
            Log.e(TAG, "shift text handler error at " + e);
        }

        try {

            BLE ble = new BLE(getActivity());
            ble.setBLEStatusListener(this);
            ble.onResume();
        }

        catch (Exception e) {
            Log.e(TAG, "error occurred at " + e);
        }

        if (user.retrieveSavedDisplay("legacyStatus").equalsIgnoreCase("SUCCESSFUL")) {


            syncPairTextView.setText("Sync Successful");
            blueToothTextView.setText("");


            if (Integer.parseInt(selectedDevice) == 1) {
                deviceImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectcmp_large));
                syncDirectionsTextView.setText("Your device has successfully synced with your phone.  Go to your reports for your updated information.");
            }

            else if (Integer.parseInt(selectedDevice) == 3 && !user.retrieveSavedPreference("splashInfo").equalsIgnoreCase("ON")) {
                syncDirectionsTextView.setText("The Scale Pro has successfully synced to the app.  To review more information, push \"Go to Reports\". ");
            }

            else if (Integer.parseInt(selectedDevice) == 3) {
                syncDirectionsTextView.setText("The Scale Pro has successfully synced to the app.  To review more information, push \"Return to Menu\". ");
            }

            if (user.retrieveSavedPreference("splashInfo").equalsIgnoreCase("ON")) {
                goToReportsButton.setText(getString(R.string.return_to_menu));
            }

            else {
                goToReportsButton.setText(getString(R.string.go_to_reports));

            }


            user.saveInPreferences("legacyStatus", "UNSUCCESSFUL");

            shiftTextHandler.removeCallbacks(shiftTextRunnable);
            shiftTextHandler = null;
            shiftTextRunnable = null;
            Log.d(TAG, "handler being killed");

        }

    }

    /**
     * Any wristband service started earlier is stopped and the static intent cleared before
     * checkAndConnectBluetooth, which for device 0 stores a new intent and starts the service
     * again.
     */
    private void setConnection() {

        if (MainActivity.serviceIntent != null) {
            getActivity().stopService(MainActivity.serviceIntent);
            MainActivity.serviceIntent = null;
        }

        checkAndConnectBluetooth();


    }


    /**
     * The intent is kept in MainActivity's static field so setConnection and an unpair can stop
     * the same service later; the new handler is the one the following iQ poll posts to.
     */
    private void connectBluetoothService() {

        Context context = getActivity();
        MainActivity.serviceIntent = new Intent(context, WristbandService.class);
        context.startService(MainActivity.serviceIntent);
        rebootShiftTextHandler();
    }

    /**
     * new Handler() binds to the calling thread's Looper, the main thread here, since every caller
     * runs from a lifecycle callback or a click. Any pass pending on the old handler is removed
     * first.
     */
    private void rebootShiftTextHandler() {
        if (shiftTextHandler != null) {
            shiftTextHandler.removeCallbacks(shiftTextRunnable);
            shiftTextHandler = null;
            shiftTextRunnable = null;
            Log.d(TAG, "handler being killed");
        }

        shiftTextHandler = new Handler();
        Log.d(TAG, "new handler created");
    }



    /**
     * Checks the platform level only: API 18 (JELLY_BEAN_MR2) added Android's Bluetooth LE API.
     * Each call that returns false also shows the rejection toast.
     */
    private boolean hasBluetoothLowEnergy() {

        boolean hasLowEnergy = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Toast.makeText(getActivity(), getString(R.string.bluetooth_rejection), Toast.LENGTH_SHORT).show();
        }
        else {
            hasLowEnergy = true;
        }

        return hasLowEnergy;
    }

    /** Bluetooth is off or LE is missing: the search stops, and the dialog's OK starts it again. */
    @Override
    public void BLENotEnabled() {
        if (shiftTextHandler != null) shiftTextHandler.removeCallbacks(shiftTextRunnable);
        enableBluetoothDialog();
    }

    /**
     * Empty, as are the two callbacks below; of the listener callbacks only BLENotEnabled acts.
     */
    @Override
    public void connectionStarted() {
    }

    @Override
    public void syncingStarted() {
    }

    @Override
    public void syncingStopped() {
    }

    /**
     * OK turns the adapter on and restarts the search for the saved device. Device 0 gets a new
     * service and then the 2 s poll, in that order because the poll needs the handler
     * connectBluetoothService makes; devices 1 and 3 get the 8 s legacy search. Cancel only closes
     * the dialog, and nothing searches until the next resume.
     */
    private void enableBluetoothDialog() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        AlertDialog d = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.turn_on_bluetooth)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // enable() only begins turning the adapter on and returns at once, so the first
                // service start or scan may come before the radio is ready; the repeating loops
                // keep checking after that.
                bluetoothAdapter.enable();
                Toast.makeText(getActivity(), getString(R.string.bluetooth_is_on_toast), Toast.LENGTH_LONG).show();

                if (Integer.parseInt(selectedDevice) == 0) {
                    Toast.makeText(getActivity(), "Searching For iQ Band", Toast.LENGTH_SHORT).show();
                    connectBluetoothService();
                    declareAndFireRunnableForiQBand();
                    Log.d(TAG, "running process for iQ band");
                }

                else if (Integer.parseInt(selectedDevice) == 1 || Integer.parseInt(selectedDevice) == 3) {
                    runLegacyRunnable();
                    Log.d(TAG, "running process for legacy devices");
                }


            }
        }).setNegativeButton(getString(R.string.cancel), null).create();
        d.show();


    }






}
