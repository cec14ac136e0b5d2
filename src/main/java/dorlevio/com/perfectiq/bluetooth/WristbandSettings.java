package dorlevio.com.perfectiq.bluetooth;

import android.util.Log;

/**
 * Forwards band settings to the bound SDK service. Every method needs
 * WristbandService.theWristbandService set, or it throws NullPointerException.
 */
public class WristbandSettings {

    private static final String TAG = "WristbandSettings";
    private static WristbandSettings wristbandSettings;

    public WristbandSettings() {
    }

    /**
     * Lazily creates one shared instance. The public constructor still allows creating others.
     */
    public static WristbandSettings newInstance() {
        if (wristbandSettings == null) {
            wristbandSettings = new WristbandSettings();
        }
        return wristbandSettings;
    }

    public void updateName(String username) {
        try {
            // Each update waits 50 ms before sending, which spaces out back-to-back calls and
            // blocks the caller. Interrupts are swallowed.
            Thread.sleep(50);
        } catch (Exception e) {}
        WristbandService.theWristbandService.UpdateUsername(username);
    }

    public void updateWeightAndMeasurement(double weight, boolean isImperial) {
        try {
            Thread.sleep(50);
        } catch (Exception e) {}
        WristbandService.theWristbandService.UpdateTimeDateAndWeight(weight, isImperial);
        Log.d(TAG, "isImperial is " + isImperial);
    }

    public void updateStrides(int walkStride, int runStride, boolean isAutoStride) {
        try {
            Thread.sleep(50);
        } catch (Exception e) {}
        WristbandService.theWristbandService.UpdateStrides(walkStride, runStride, isAutoStride);
    }

    public void updateDailyGoal(int step, double distance, int calories) {
        try {
            Thread.sleep(50);
        } catch (Exception e) {}
        WristbandService.theWristbandService.UpdateDailyGoal(step, distance, calories);
    }

    public void updateWorkoutGoal(int step, double distance, int calories) {
        try {
            Thread.sleep(50);
        } catch (Exception e) {}
        WristbandService.theWristbandService.UpdateWorkoutGoal(step, distance, calories);
    }

    public void updateWristTiltKeyTone(boolean isLeft, boolean beepIsOn) {
        try {
            Thread.sleep(50);
        } catch (Exception e) {}
        // The middle argument is always passed as true.
        WristbandService.theWristbandService.UpdateOthers(isLeft, true, beepIsOn);
    }

    public void updateAlarm(boolean alarmOn, int hour, int minute, int alarmNumber) {
        try {
            Thread.sleep(50);
        } catch (Exception e) {}
        WristbandService.theWristbandService.UpdateAlarm(alarmOn, hour, minute, alarmNumber);
    }

    public void updateGenderHeightAge(boolean isMale, int height, int age) {
        try {
            Thread.sleep(50);
        } catch (Exception e) {}
        WristbandService.theWristbandService.UpdateHeightGenderAge(isMale, height, age);
    }

    public void updateAutoSleep(boolean isAutoSleep, int hourStart, int minuteStart, int hourEnd, int minuteEnd) {
        try {
            Thread.sleep(50);
        } catch (Exception e) {}
        WristbandService.theWristbandService.UpdateAutoSleep(isAutoSleep, hourStart, minuteStart, hourEnd, minuteEnd);

    }

    public void updateTheDisplay(String caloriesOn, String distanceOn, String stepsOn, String timeOn, String whichGoal) {
           /* Three bytes set the display configuration of the band.
           1st byte: 00 cal dist steps time 00, each setting "1" for on and "0" for off.
           2nd byte: 0 goal 0000, the goal in the three bits above the low four.
           3rd byte: event-based messaging, fixed 00000000.
           Each binary string is converted to a byte and sent as such.*/
        String theData = "00"+caloriesOn + distanceOn + stepsOn + timeOn+"00";
        String theDataPart2 = "0" + whichGoal + "0000";
        String theDataPart3 = "00000000";

        // Each flag must be "0" or "1" so the first string has 8 binary digits, and whichGoal is
        // the goal in binary (User.updateAllSettings: calories "0", steps "1", distance "10"). The
        // leading 0 keeps values at 127 or below, because parseByte throws above that. Example:
        // cal 1, dist 0, steps 1, time 1 gives "00101100" = 44, and whichGoal "1" gives "010000"
        // = 16.
        byte data1 = Byte.parseByte(theData,2);
        byte data2 = Byte.parseByte(theDataPart2,2);
        byte data3 = Byte.parseByte(theDataPart3, 2);

        WristbandService.theWristbandService.UpdateDisplay(data1, data2, data3);
    }
}
