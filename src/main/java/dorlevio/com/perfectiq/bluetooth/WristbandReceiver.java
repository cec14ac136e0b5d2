/*
 * Reacts to status broadcasts from the wristband by recording connection state and readings in the
 * user's saved preferences and by steering the scan run by WristbandService. A connect marks the
 * link CONNECTED and interrupts the service's scanning thread; an unintended disconnect starts a
 * reconnect loop on a Handler that rescans every 30 seconds through the static
 * theWristbandService; receipt of device info stops scanning and cancels that loop. The handler
 * and runnable are fields, so a later broadcast to the same instance can cancel a loop an earlier
 * one started.
 */
package dorlevio.com.perfectiq.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import dorlevio.com.perfectiq.User;

public class WristbandReceiver extends BroadcastReceiver {

    private static final String TAG = "WristbandReceiver";
    private Handler connectionHandler;
    private Runnable connectionRunnable;
    /**
     * Counts runs of the reconnect runnable; static, so it is shared by all instances and reset to
     * 0 each time a loop is built.
     */
    public static int connectionAttempts;

    /**
     * Only builds the runnable and a new Handler on the calling thread's looper;
     * runConnnectionRunnable makes the first run, and each run then reposts itself 30 seconds
     * later.
     */
    private void rebootLostConnection(final Context context) {
        Log.d(TAG, "calling the reboot function");
        final User user = User.getInstance(context);
        connectionHandler = new Handler();
        connectionAttempts = 0;

        connectionRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    connectionAttempts++;
                    // Reposting before the checks keeps the loop going whatever the checks do; on
                    // the sixth run the removeCallbacks below cancels this very repost, so runs
                    // happen at about 0, 30, 60, 90, 120 and 150 seconds and then stop.
                    connectionHandler.postDelayed(this, 30000);
                    Log.d(TAG, "number of connection attempts in receiver = " + connectionAttempts);

                    if (user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("DISCONNECTED")) {
                            WristbandService.theWristbandService.StopScanning();
                            Log.d(TAG, "testing dropped connection reboot after 30 second kill");
                            WristbandService.theWristbandService.StartScanForWristband(user.retrieveSavedPreference("deviceId"));
                    }

                    if (connectionAttempts > 5) {
                        connectionHandler.removeCallbacks(connectionRunnable);
                        connectionHandler = null;
                        connectionRunnable = null;
                        Log.d(TAG, "Wristband receiver has been killed off");
                        WristbandService.theWristbandService.StopScanning();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error with reconnection at " + e);
                }
            }
        };
    }

    private void runConnnectionRunnable(User user) {
        // Called right after the disconnected branch saves DISCONNECTED, so there the check passes
        // and the first run happens at once on the receiving thread.
        if (user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("DISCONNECTED")) {
            connectionRunnable.run();
            Log.d(TAG, "STATUS DISCONNECTED, running re-connection thread");
        }
    }

    private void nullifyHandlerAndRunnable() {
        // The handler is null before any loop and after a loop ends itself, so this does nothing
        // then.
        if (connectionHandler != null) {
            connectionHandler.removeCallbacks(connectionRunnable);
            connectionHandler = null;
            connectionRunnable = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        User user = new User(context);

        if ("com.wristband.status.connected".equals(action)) {
            String deviceID = intent.getStringExtra("Device_ID");
            Log.d(TAG, "connected to device " + deviceID);

            user.saveInPreferences("deviceId", deviceID);
            // Marks any later drop as unintended, so the disconnected branch will try to reconnect
            // unless this value is changed before then.
            user.saveInPreferences("connectionStoppedByUser", "UNINTENTIONAL");
            user.saveInPreferences("bluetoothConnected", "CONNECTED");

                // The service's thread scans until connected; interrupting it ends its sleep and
                // loop, and the static reference is cleared.
                if (WristbandService.wristbandThread != null) {
                    try {
                        WristbandService.wristbandThread.interrupt();
                        WristbandService.wristbandThread = null;
                        Log.d(TAG, "wristband thread killed at connection time");
                    } catch (Exception e) {
                        Log.e(TAG, "error closing wrist band thread at " + e);
                    }
                }

                // The toast shows only while the value is WANTED; switching it to ACTIVELY_WANTED
                // keeps later connects quiet.
                if (user.retrieveSavedPreference("iqConnectionStanding").equalsIgnoreCase("WANTED")) {
                    Toast.makeText(context, "Your iQ Band is now connected.", Toast.LENGTH_LONG).show();
                    user.saveInPreferences("iqConnectionStanding", "ACTIVELY_WANTED");
                }

            } else if ("com.wristband.status.disconnected".equals(action)) {
                String deviceID = intent.getStringExtra("Device_ID");
                user.saveInPreferences("bluetoothConnected", "DISCONNECTED");
                user.saveInPreferences("automaticUpdate", "OFF");
                user.saveInPreferences("deviceId", deviceID);

                if (user.retrieveSavedPreference("connectionStoppedByUser").equalsIgnoreCase("UNINTENTIONAL")) {
                    rebootLostConnection(context);
                    runConnnectionRunnable(user);
                    Log.d(TAG, "UNINTENTIONAL loss of connection, attempting to reclaim connection");
                } else {
                    Log.d(TAG, "INTENTIONAL loss of connection, not attempting to reclaim connection");
                }

            } else if ("com.wristband.status.info.retrieve".equals(action)) {
                String battery = intent.getStringExtra("Device_Battery");
                String model = intent.getStringExtra("Device_Model");
                String version = intent.getStringExtra("Device_Version");
                Log.d(TAG, "WRISTBAND_STATUS_INFO_RETRIEVE");

                // Device info arriving means the link works, so scanning stops and any reconnect
                // loop still pending is cancelled.
                WristbandService.theWristbandService.StopScanning();
                nullifyHandlerAndRunnable();

            } else if ("com.wristband.reading.data".equals(action)) {
                Log.d(TAG, "WRISTBAND_STATUS_READING_DATA");
            } else if ("com.wristband.status.data.ready".equals(action)) {
                WristbandService.theWristbandService.DeleteTempDatabase();
                Log.d(TAG, "WRISTBAND_STATUS_NEW_DATA_READY");
            } else if ("com.wristband.status.update".equals(action)) {
                int steps = intent.getIntExtra("Current_Step", 0);
                double Distance = intent.getDoubleExtra("Current_Distance", 0);
                int calories = intent.getIntExtra("Current_Calories", 0);

            // updateAllSettings runs before the new readings are saved and
            // checkToInsertDBOnReceiver after them; for distance, 2500 from the band is saved as
            // "2.5".
            user.updateAllSettings();
            user.saveInPreferences("bluetoothSteps", String.valueOf(steps));
            // The band counts distance in thousandths of the unit, as the SDK's goal packets do.
            user.saveInPreferences("bluetoothDistance", String.valueOf(Distance / 1000));
            user.saveInPreferences("bluetoothCalories", String.valueOf(calories));
            user.saveInPreferences("bluetoothConnected", "CONNECTED");

            user.checkToInsertDBOnReceiver();

            } else if ("com.wristband.status.progress".equals(action)) {
                int updateProgress = intent.getIntExtra("Update_Percentage", 0);
                if (updateProgress == 100)
                    Log.d(TAG, "WRISTBAND_STATUS_UPGRADE_PROGRESS");
            }
    }
}
