/*
 * Holds the string keys under which User's saveInPreferences and retrieveSavedPreference store and
 * read values. Each constant is only a key name; the value format is decided wherever it is
 * written. MainActivity, for example, parses DEVICE_KEY as an integer and compares the connection
 * keys against fixed words such as CONNECTED and ACTIVELY_WANTED. Changing a key string means that
 * values already saved under the old string are no longer found through that constant, so editing
 * one acts like moving stored data.
 */
package dorlevio.com.perfectiq;


public class PreferenceKey {

    /**
     * MainActivity writes OFF under this key in onDestroy.
     */
    public static final String AUTOMATIC_UPDATE = "automaticUpdate";
    public static final String SPLASH_INFO = "splashInfo";

    public static final String NAME = "name";
    public static final String EMAIL = "email";
    /**
     * MainActivity reads this as an integer device choice: 0 takes the iQ band service path, and 1
     * or 3 take the legacy BLE sync. The stored text must parse as a number.
     */
    public static final String DEVICE_KEY = "device";
    public static final String GENDER = "gender";
    public static final String DOB = "birthday";
    public static final String BIRTH_DAY = "birthDay";
    public static final String BIRTH_MONTH = "birthMonth";
    public static final String BIRTH_YEAR = "birthYear";

    public static final String HEIGHT_IMPERIAL = "height";
    public static final String HEIGHT_METRIC = "heightMetric";
    public static final String INCHES = "inches";
    public static final String FEET = "feet";
    public static final String WEIGHT = "weight";
    public static final String CENTIMETERS = "centimeters";


    public static final String UNIT_TYPE = "unitType";

    public static final String TIME_FORMAT = "timeFormat";

    public static final String STEPS_GOAL = "stepsGoal";
    public static final String TRACK_GOAL = "trackGoal";
    public static final String CALORIES_GOAL = "caloriesGoal";
    public static final String DISTANCE_GOAL = "distanceGoal";

    public static final String ATHLETIC_TYPE = "athleticType";
    public static final String AUTO_STRIDE_LENGTH = "autoStrideLength";
    public static final String STRIDE_STATUS = "strideStatus";

    public static final String INPUT_DATA_RESULT_CODE = "result";

    public static final String BODY_FAT_GOAL = "bodyFatGoal";

    public static final String USER_SLEEP = "sleep";
    public static final String USER_SLEEP_HRS = "userSleepHours";
    public static final String USER_SLEEP_MINS = "userSleepMins";

    public static final String WEIGHT_TENS = "weightTens";
    public static final String WEIGHT_HUNDREDS = "weightHundreds";
    public static final String WEIGHT_SINGLES = "weightSingles";
    public static final String DISTANCE_SINGLE_DECIMAL = "distanceSingleDecimal";
    public static final String DISTANCE_HUNDREDTH_DECIMAL = "distanceHundredthDecimal";
    public static final String DISTANCE_FULL_NUMBER = "distanceFullNumber";

    public static final String USER_DISTANCE_SINGLE_DECIMAL = "userDistanceSingle";
    public static final String USER_DISTANCE_HUNDREDTH_DECIMAL = "userDistanceHundredth";
    public static final String USER_DISTANCE_FULL_NUMBER = "userDistanceFull";

    public static final String CMP_FIRST = "cmpFirst";
    public static final String SCALE_FIRST = "scaleFirst";
    public static final String BODY_FAT = "bodyFat";

    public static final String WEIGHT_GOAL_TENS = "weightGoalTens";
    public static final String WEIGHT_GOAL_HUNDREDS = "weightGoalHundreds";
    public static final String WEIGHT_GOAL_SINGLES = "weightGoalSingles";

    public static final String FULL_SLEEP_MODE = "fullSleepMode";

    public static final String TOTAL_WEIGHT_GOAL = "totalWeightGoal";

    /**
     * MainActivity writes UNWANTED when no service exists or the device is dropped, and WANTED
     * when the service starts. Only ACTIVELY_WANTED makes onResume start the five-second reconnect
     * check.
     */
    public static final String IQ_CONNECTION_STANDING = "iqConnectionStanding";

    public static final String BUTTON_BEEP_INSTANCE = "buttonBeepInstance";

    public static final String BLUETOOTH_STEPS = "bluetoothSteps";
    public static final String BLUETOOTH_CALORIES = "bluetoothCalories";
    public static final String BLUETOOTH_DISTANCE = "bluetoothDistance";
    /**
     * The key string is bluetoothConnected, but the stored value is a status word, CONNECTED or
     * DISCONNECTED, compared without regard to case.
     */
    public static final String BLUETOOTH_CONNECTION_STATUS = "bluetoothConnected";

    public static final String STEPS = "steps";
    public static final String CALORIES = "calories";
    public static final String DISTANCE = "distance";

    /**
     * MainActivity writes YES under this key just before it restarts the wristband service during
     * a reset.
     */
    public static final String RESET_CONNECTION = "resetConnection";
    /**
     * Set to INTENTIONAL when the user drops the device, and to UNINTENTIONAL whenever the service
     * is started.
     */
    public static final String CONNECTION_STOPPED_BY_USER = "connectionStoppedByUser";

    /**
     * The string "0" means no device is remembered. Dropping the device writes it, and the reset
     * toast then leaves out the ID.
     */
    public static final String DEVICE_ID = "deviceId";

    public static final String SHOW_STEPS = "showSteps";
    public static final String SHOW_CALORIES = "showCalories";
    public static final String SHOW_DISTANCE = "showDistance";

    public static final String RECEIVER_DATE = "receiverDate";

    public static final String ALARM1_STATUS = "alarm1Status";
    public static final String ALARM2_STATUS = "alarm2Status";
    public static final String ALARM3_STATUS = "alarm3Status";
    public static final String ALARM1_HOUR = "alarm1Hour";
    public static final String ALARM2_HOUR = "alarm2Hour";
    public static final String ALARM3_HOUR = "alarm3Hour";
    public static final String ALARM1_MINUTE = "alarm1Minute";
    public static final String ALARM2_MINUTE = "alarm2Minute";
    public static final String ALARM3_MINUTE = "alarm3Minute";
    public static final String ALARM1 = "alarm1";
    public static final String ALARM2 = "alarm2";
    public static final String ALARM3 = "alarm3";


    public static final String WHICH_ALARM = "whichAlarm";
    public static final String AMPM1 = "ampm1";
    public static final String AMPM2 = "ampm2";
    public static final String AMPM3 = "ampm3";

    public static final String SLEEP_ON_OR_OFF = "sleepOnOrOff";
    public static final String SLEEP_HOUR_START = "sleepHourStart";
    public static final String SLEEP_HOUR_END = "sleepHourEnd";
    public static final String SLEEP_MINUTE_START = "sleepMinuteStart";
    public static final String SLEEP_MINUTE_END = "sleepMinuteEnd";
    public static final String SLEEP_AMPM_START = "sleepAMPMStart";
    public static final String SLEEP_AMPM_END = "sleepAMPMEnd";

    public static final String SLEEP_GOAL = "sleepGoal";
    public static final String SLEEP_HOURS = "sleepHours";
    public static final String SLEEP_MINUTES = "sleepMinutes";

    public static final String WRIST = "wrist";

    public static final String WHICH_SETTING = "settingOrGoal";

    /**
     * Polled every two seconds during a legacy sync. SUCCESSFUL ends the poll, which then writes
     * UNSUCCESSFUL back so that the next sync waits for a fresh success.
     */
    public static final String LEGACY_STATUS = "legacyStatus";

    public static final String CURRENT_MENU_DATE = "currentMenuDate";
}
