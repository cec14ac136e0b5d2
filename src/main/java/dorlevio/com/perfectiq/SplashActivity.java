/*
 * Shows a splash screen for two seconds, then opens the next screen from a background thread.
 * Unless the "splashInfo" preference is "ON", it first writes a full set of default preferences
 * and sends the user to DeviceActivity; otherwise it goes to MainActivity. onPause finishes the
 * activity, and onDestroy interrupts the waiting thread.
 */
package dorlevio.com.perfectiq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dorlevio.com.perfectiq.device.DeviceActivity;

public class SplashActivity extends Activity implements Runnable {

    private static final String TAG = "SplashActivity";

    /**
     * Chosen in onCreate and started by run once the wait ends.
     */
    private Intent nextIntent;
    private Thread splashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        User user = User.getInstance(this);

        // Unless splashInfo is marked as ON, save the default preferences
        if(!user.retrieveSavedPreference("splashInfo").equalsIgnoreCase("ON")) {
            // Stride / Distance
            user.saveInPreferences("autoStrideLength", "50");
            // Goal values here are the ones ReportsFragment later compares stats against.
            user.saveInPreferences("stepsGoal","10000");
            user.saveInPreferences("distanceGoal", "4.50");
            // The distance goal split into digits: "4", "5" and "0" make up the 4.50 above.
            user.saveInPreferences("distanceFullNumber", "4");
            user.saveInPreferences("distanceSingleDecimal", "5");
            user.saveInPreferences("distanceHundredthDecimal", "0");
            user.saveInPreferences("distance", "0.00");
            user.saveInPreferences("userDistanceFull", "0");
            user.saveInPreferences("userDistanceSingle", "0");
            user.saveInPreferences("userDistanceHundredth", "0");
            user.saveInPreferences("bluetoothDistance", "0.00");

            // Body FAT
            user.saveInPreferences("bodyFatGoal", "25");
            user.saveInPreferences("bodyFat", "25");

            // Calories
            user.saveInPreferences("calories", "0");
            user.saveInPreferences("bluetoothCalories", "0");

         // Steps
            user.saveInPreferences("steps", "0");
            user.saveInPreferences("bluetoothSteps", "0");

            // SLeep
            user.saveInPreferences("fullSleepMode","11:00 PM - 07:00 AM");
            user.saveInPreferences("sleepOnOrOff",getString(R.string.on));
            user.saveInPreferences("sleepHourStart","11:");
            user.saveInPreferences("sleepMinuteStart", "00");
            user.saveInPreferences("sleepAMPMStart", "PM");
            user.saveInPreferences("sleepHourEnd", "07:");
            user.saveInPreferences("sleepMinuteEnd","00");
            user.saveInPreferences("sleepAMPMEnd", "AM");
            user.saveInPreferences("sleepGoal", "8 hr 0 min");

            // Athletic Type Wrist and TimeFormat
            user.saveInPreferences("athleticType", getString(R.string.normal));
            user.saveInPreferences("wrist", "left");
            user.saveInPreferences("timeFormat", getString(R.string.off));

            // Device
            user.saveInPreferences("device", "0");

            // Current Day + receiverDate
            user.saveInPreferences("currentMenuDate", user.getCurrentDate());
            // Both dates start as today, and the birth date fields default to today's month, day
            // and year.
            user.saveInPreferences("receiverDate", user.getCurrentDate());
            user.saveInPreferences("birthMonth", user.getCurrentMonth());
            user.saveInPreferences("birthDay", user.getCurrentDay());
            user.saveInPreferences("birthYear", user.getCurrentYear());
            user.saveInPreferences("birthday", user.getCurrentDate());

            // Tracked goal
            user.saveInPreferences("trackGoal", getString(R.string.calories));

            // Other default settings
            user.saveInPreferences("showCalories", getString(R.string.on));
            user.saveInPreferences("showSteps", getString(R.string.on));
            user.saveInPreferences("showDistance", getString(R.string.on));

            user.saveInPreferences("buttonBeepInstance", getString(R.string.off));

            // Same "00 hr 00 min" form ReportsFragment shows when no sleep is saved.
            user.saveInPreferences("sleep", "00 hr 00 min");
            user.saveInPreferences("userSleepHours", "00");
            user.saveInPreferences("userSleepMins", "00");

            // Goal sleep of 8 hours and 0 minutes, which ReportsFragment turns into 480.0 minutes.
            user.saveInPreferences("sleepHours", "08");
            user.saveInPreferences("sleepMinutes", "00");

            user.saveInPreferences("scaleFirst", "FIRST");
            user.saveInPreferences("cmpFirst", "FIRST");

            user.saveInPreferences("strideStatus", getString(R.string.on));

            user.saveInPreferences("iqConnectionStanding", "UNWANTED");


            // Start with DeviceActivity (connecting to a device)
            nextIntent = new Intent(this, DeviceActivity.class);
        } else {
            // Start with main activity
            nextIntent = new Intent(this, MainActivity.class);
        }

        // Runs run on a separate thread so the wait does not block the UI thread.
        splashThread = new Thread(this);
        splashThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Finishing on pause means the splash is not returned to once another screen covers it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the wait, so a splash the user left starts no screen.
        splashThread.interrupt();
        splashThread = null;
        nextIntent = null;
    }

    @Override
    public void run() {
        // Any exception here, including the interrupt from onDestroy, lands in the empty catch and
        // skips startActivity.
        try {
            Thread.sleep(2000);
            this.startActivity(nextIntent);
        } catch (Exception e) {

        }
    }
}
