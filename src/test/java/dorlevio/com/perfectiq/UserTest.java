/*
 * Robolectric tests of User's preference store and how it works with DatabaseHandler. setUp takes
 * the User instance and a DatabaseHandler on the same test application, so rows written through
 * one are read back through the other. Each test seeds preferences or rows first, then asserts on
 * what comes back: defaults, unit conversion with digit keys, blank and combined rows, sleep
 * totals, weekly, monthly and yearly statistics, and per-device list shapes.
 */
package dorlevio.com.perfectiq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UserTest {

    private User user;
    private DatabaseHandler db;

    @Before
    public void setUp() {
        user = User.getInstance(RuntimeEnvironment.getApplication());
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    @Test
    public void unsetKeyReadsTheDefaultLiteral() {
        // assertSame checks identity, so an unset key must return the very "0" literal rather than
        // an equal new string; the display store must behave the same way.
        assertSame("0", user.retrieveSavedPreference("name"));
        assertSame("0", user.retrieveSavedDisplay("sleepMinutes"));
    }

    @Test
    public void previousNightSleepCrossesMonthAndYear() {
        db.insertRowsIntoDB("180", "20%", "0", "0", "1.00", "06 hr 15 min", "February 28, 2025");
        db.insertRowsIntoDB("180", "20%", "0", "0", "1.00", "07 hr 45 min", "December 31, 2025");
        // The night before March 01, 2025 is February 28, since 2025 is not a leap year. The night
        // before January 01, 2026 crosses both the month and the year back to December 31, 2025.
        assertEquals("06 hr 15 min", db.getPreviousNightSleep(user, "March 01, 2025"));
        assertEquals("07 hr 45 min", db.getPreviousNightSleep(user, "January 01, 2026"));
    }

    @Test
    public void unitSwitchConvertsTotalsAndDigits() {
        user.saveInPreferences("unitType", "Metric");
        user.saveInPreferences("weight", "100");
        user.saveInPreferences("distanceGoal", "4.50");
        user.saveInPreferences("feet", "5");
        user.saveInPreferences("inches", "10");
        // Worked round trip: 5 ft 10 in is 70 in, and 70 × 2.54 = 177.8, stored as 178 CM. The
        // weight 100 becomes 45 and the 4.50 goal becomes 7.24, and each conversion also rewrites
        // its digit keys (0,4,5 and 7,2,4).
        user.convertHeightToMetricAndSave();
        user.convertWeightToImperialOrMetric("weight", "weightHundreds", "weightTens", "weightSingles");
        user.convertDistancesToMetricOrImperial("distanceGoal", "distanceFullNumber", "distanceSingleDecimal", "distanceHundredthDecimal");
        assertEquals("178 CM", user.retrieveSavedPreference("heightMetric"));
        assertEquals("45", user.retrieveSavedPreference("weight"));
        assertEquals("045", user.retrieveSavedPreference("weightHundreds") + user.retrieveSavedPreference("weightTens")
                + user.retrieveSavedPreference("weightSingles"));
        assertEquals("7.24", user.retrieveSavedPreference("distanceGoal"));
        assertEquals("7.24", user.retrieveSavedPreference("distanceFullNumber") + "."
                + user.retrieveSavedPreference("distanceSingleDecimal") + user.retrieveSavedPreference("distanceHundredthDecimal"));

        user.saveInPreferences("unitType", "Imperial");
        user.convertHeightToImperialAndSave();
        // Converting back loses precision: 45 returns as 99, not 100, while 7.24 returns as 4.50,
        // and its hundredth digit key becomes 0.
        user.convertWeightToImperialOrMetric("weight", "weightHundreds", "weightTens", "weightSingles");
        user.convertDistancesToMetricOrImperial("distanceGoal", "distanceFullNumber", "distanceSingleDecimal", "distanceHundredthDecimal");
        assertEquals("5 FT 10 IN", user.retrieveSavedPreference("height"));
        assertEquals("99", user.retrieveSavedPreference("weight"));
        assertEquals("9", user.retrieveSavedPreference("weightSingles"));
        assertEquals("4.50", user.retrieveSavedPreference("distanceGoal"));
        assertEquals("0", user.retrieveSavedPreference("distanceHundredthDecimal"));
    }

    @Test
    public void blankRowConvertsItsOwnDistanceNotTheLiveOne() {
        user.saveInPreferences("distance", "3.00");
        // The live distance is 3.00, yet the blank row's metric columns stay at zero, so
        // insertBlanksIntoDB converts the row's own values and not the current preferences.
        user.insertBlanksIntoDB("June 02, 2025");
        assertEquals("0.00", db.pullFieldFromDB("DISTANCE_METRIC", "June 02, 2025"));
        assertEquals("0", db.pullFieldFromDB("WEIGHT_METRIC", "June 02, 2025"));
    }

    @Test
    public void combinedSleepAddsTheWindowAcrossMidnight() {
        user.saveInPreferences("userSleepHours", "01");
        user.saveInPreferences("userSleepMins", "30");
        user.saveInPreferences("sleepOnOrOff", "On");
        user.saveInPreferences("sleepHourStart", "11:");
        user.saveInPreferences("sleepMinuteStart", "15");
        user.saveInPreferences("sleepAMPMStart", "PM");
        user.saveInPreferences("sleepHourEnd", "07:");
        user.saveInPreferences("sleepMinuteEnd", "00");
        user.saveInPreferences("sleepAMPMEnd", "AM");
        // The window 11:15 PM to 07:00 AM crosses midnight: 45 min before it plus 7 h after it
        // gives 7 hr 45 min. Added to the saved 01:30 this makes 09 hr 15 min. With sleepOnOrOff
        // set to Off, only the saved 01:30 counts.
        assertEquals("09 hr 15 min", user.totalCombinedSleep());
        user.saveInPreferences("sleepOnOrOff", "Off");
        assertEquals("01 hr 30 min", user.totalCombinedSleep());
    }

    @Test
    public void statisticsReadStoredRows() {
        db.insertRowsIntoDB("180", "20%", "0", "500", "1.00", "07 hr 30 min", "March 01, 2025");
        db.insertRowsIntoDB("180", "20%", "0", "100", "1.00", "0", "March 20, 2025");
        db.insertRowsIntoDB("180", "20%", "0", "300", "1.00", "0", "February 10, 2025");

        String[] week = user.getSelectedWeeklyStatistics("STEPS", "February 27, 2025", "steps");
        // Eight slots come back, and March 01's 500 sits at index 6 rather than 2, so the array is
        // not laid out starting from the given date. The March 20 and February 10 rows fall
        // outside this range and read as "0".
        assertArrayEquals(new String[]{"0", "0", "0", "0", "0", "0", "500", "0"}, week);
        // Sleep comes back with its hr/min labels stripped: "07 hr 30 min" reads as "0730".
        assertEquals("0730", user.getSelectedWeeklyStatistics("SLEEP", "February 27, 2025", "sleep")[6]);

        String[] month = user.getSelectedMonthlyStatistics("STEPS", "February 14, 2025", "steps");
        // February 2025 has 28 days, yet 29 slots come back. February 10 lands at index 9 (day −
        // 1), and the extra slot 28 holds March 01.
        assertEquals(29, month.length);
        assertEquals("300", month[9]);
        assertEquals("500", month[28]);

        String[] year = user.getSelectedYearlyStatistics(user.fieldBasedOnViewKey("Steps"), "steps", "May 01, 2025");
        assertEquals(12, year.length);
        assertEquals("300", year[1]);
        // March has rows of 500 and 100 yet reads 300, which fits the month's stored rows being
        // averaged rather than summed. April has no rows and reads "0".
        assertEquals("300", year[2]);
        assertEquals("0", year[3]);
    }

    @Test
    public void bandUpdateWritesTodaysCombinedRow() {
        user.saveInPreferences("receiverDate", "January 01, 2020");
        user.saveInPreferences("steps", "50 Steps");
        user.saveInPreferences("bluetoothSteps", "100");
        user.saveInPreferences("bluetoothDistance", "2.0");
        user.checkToInsertDBOnReceiver();
        String today = user.getCurrentDate();
        // the day turned: yesterday's manual steps are dropped
        assertEquals("100", db.pullFieldFromDB("STEPS", today));
        assertEquals(today, user.retrieveSavedPreference("receiverDate"));

        user.saveInPreferences("steps", "50 Steps");
        user.saveInPreferences("distance", "1.50");
        user.checkToInsertDBOnReceiver();
        // It is the same day now, so the manual 50 steps add to the band's 100 for 150. Distance
        // 1.50 + 2.0 gives 3.50 mi, which the metric column stores as 5.63 KM.
        assertEquals("150", db.pullFieldFromDB("STEPS", today));
        assertEquals("3.50 mi", db.pullFieldFromDB("DISTANCE", today));
        assertEquals("5.63 KM", db.pullFieldFromDB("DISTANCE_METRIC", today));
    }

    @Test
    public void listsFollowTheDeviceShape() {
        int[] lengths = {6, 4, 4, 2, 6};
        for (int device = 0; device < lengths.length; device++) {
            // Devices 0 to 4 give 6, 4, 4, 2 and 6 entries, and all three list builders must agree
            // on that length for each device.
            assertEquals(lengths[device], user.reportsListBasedOnDevice(device).length);
            assertEquals(lengths[device], user.dataAndReportsListBasedOnDevice(device).length);
            assertEquals(lengths[device], user.bluetoothAndGoalsBasedOnDevice(device).length);
        }
        for (String entry : user.reportsListBasedOnDevice(0)) {
            // Each device-0 report entry, uppercased and passed through trimTheExtras, must parse
            // as a double; otherwise parseDouble throws and the test fails.
            Double.parseDouble(user.trimTheExtras(entry.toUpperCase()));
        }
    }
}
