/*
 * Keeps a wristband connection going as a started service: it binds to the SDK's WristBand
 * service, registers a WristbandReceiver for the band's status broadcasts and starts a thread that
 * rescans for the band until the saved preference says CONNECTED. The bound WristBand and the
 * scanning thread sit in static fields so WristbandReceiver and WristbandSettings can reach them;
 * they are null until the first binding completes and the thread starts. onDestroy disconnects,
 * unbinds, unregisters and interrupts the thread.
 */
package dorlevio.com.perfectiq.bluetooth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.fenvinia.smartband_sdk.WristBand;

import dorlevio.com.perfectiq.User;

public class WristbandService extends Service {

    /**
     * Scan rounds of the worker thread, capped at 60; set back to 0 when the thread starts and
     * when it ends.
     */
    public static int serviceAttempts;
    private static final String TAG = "WristbandService";

    private boolean running = true;

    public static WristBand theWristbandService;
    public static Thread wristbandThread;
    private BroadcastReceiver wristbandReceiver;
    /**
     * Written by onServiceConnected on the main thread and polled by the worker thread; volatile
     * makes the write visible to that loop.
     */
    private volatile boolean WristBand_Bind = false;

    private ServiceConnection WristbandConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            theWristbandService = ((WristBand.LocalBinder) service).getService();
            WristBand_Bind = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {}
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A running service is already bound, registered and scanning, so a repeated start
        // command connects nothing more.
        if (wristbandReceiver == null) {
            connectToDevice();
            Log.d(TAG, "service is activated");
        }

        // START_NOT_STICKY: if the system kills the service it is not recreated until another
        // start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service; it runs only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        completelyDestroyConnection();
        Log.d(TAG, "Service destroyed");
    }

    private void startNewThread() {
        final User user = new User(getApplicationContext());
        wristbandThread = new Thread(new Runnable() {
            @Override
            public void run() {

                serviceAttempts = 0;
                // Holds the thread until onServiceConnected sets the flag, so theWristbandService
                // is non-null below. A teardown before that interrupts the thread and ends it.
                while (!WristBand_Bind) { if (Thread.interrupted()) return; }
                theWristbandService.StopScanning();
                theWristbandService.SetupWristband();

                // Each round takes about 10 seconds, so 60 rounds give the band roughly ten
                // minutes to connect. A saved id other than "0" scans for that device; "0" scans
                // with null.
                while ((!user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("CONNECTED")) && (WristbandService.serviceAttempts < 60)) {

                    if (!user.retrieveSavedPreference("deviceId").equalsIgnoreCase("0")) {
                        theWristbandService.StopScanning();
                        theWristbandService.StartScanForWristband(user.retrieveSavedPreference("deviceId"));
                        user.saveInPreferences("resetConnection", "NO");
                        Log.d(TAG, "device ID listed as " + user.retrieveSavedPreference("deviceId"));
                    } else {
                        theWristbandService.StopScanning();
                        theWristbandService.StartScanForWristband(null);
                    }

                    try {
                        Log.d(TAG, "thread sleeping for 10 seconds");
                        Thread.sleep(10000);
                    } catch (Exception e) {
                        // An interrupt (the band connected, or the service is torn down) ends the
                        // loop, and the scan it started is stopped below.
                        Log.e(TAG, "error caught with thread sleeping at " + e);
                        break;
                    }

                    serviceAttempts++;
                }

                // After 60 rounds without a connection the service stops itself, which runs
                // onDestroy and its teardown.
                if (WristbandService.serviceAttempts >= 60) {
                    theWristbandService.StopScanning();
                    WristbandService.serviceAttempts = 0;
                    stopSelf();

                }

                // Runs however the loop ended, by a connection, an interrupt or the round limit,
                // so the scan this thread started is stopped.
                theWristbandService.StopScanning();
                WristbandService.serviceAttempts = 0;
                Log.d(TAG, "service attempts reset to " + WristbandService.serviceAttempts);

            }
        });

        wristbandThread.start();

    }

    /**
     * Lists the seven actions WristbandReceiver.onReceive handles; an action missing here would
     * never reach it.
     */
    private static IntentFilter WristBandFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wristband.status.connected");
        intentFilter.addAction("com.wristband.status.disconnected");
        intentFilter.addAction("com.wristband.status.info.retrieve");
        intentFilter.addAction("com.wristband.status.data.ready");
        intentFilter.addAction("com.wristband.reading.data");
        intentFilter.addAction("com.wristband.status.update");
        intentFilter.addAction("com.wristband.status.progress");
        return intentFilter;
    }

    private void connectToDevice() {

        // The thread starts before bindService but waits on WristBand_Bind, so it does not call
        // theWristbandService before this service's binding completes.
        startNewThread();

        // Assigning the receiver here is what makes onStartCommand skip a second connect.
        wristbandReceiver = new WristbandReceiver();
        Intent wristBandIntent = new Intent(this, WristBand.class);

        bindService(wristBandIntent, WristbandConnection, BIND_AUTO_CREATE);
        // From Android 13 the export flag can be passed. RECEIVER_NOT_EXPORTED, and before it the
        // manifest's signature permission, keeps other apps from delivering these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wristbandReceiver, WristBandFilter(), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wristbandReceiver, WristBandFilter(), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

    }

    /**
     * The band is disconnected while still bound, then the binding and receiver are released;
     * nulling the receiver makes a second call skip this block. Exceptions are logged so onDestroy
     * still finishes.
     */
    private void completelyDestroyConnection() {
        try {
            if (wristbandReceiver != null) {
                // Before the binding completes there is no band to disconnect.
                if (WristBand_Bind) theWristbandService.DisconnectDevice();
                unbindService(WristbandConnection);
                unregisterReceiver(wristbandReceiver);
                Log.d(TAG, "destroying an active service and connection");
                WristbandConnection = null;
                wristbandReceiver = null;
            }

            if (wristbandThread != null) {
                wristbandThread.interrupt();
                wristbandThread = null;
            }

            if (wristbandThread == null) {
                WristBand_Bind = false;
                Log.d(TAG, "wrist band thread has been killed off");
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception caught at " + e);
        }
    }
}
