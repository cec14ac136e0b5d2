/*
 * Reads and writes the user's profile, goals, settings and daily values as strings in
 * SharedPreferences. From them it builds the text rows, unit conversions, report series and band
 * settings that the screens need. Numbers are parsed leniently through number(), which keeps only
 * digits and points, so values carrying unit words still add up. Today's values combine manual
 * entries with the band's, and checkToInsertDBOnReceiver writes them into today's REPORTS row;
 * past days come from the database through storedValues. The unit conversions assume UNIT_TYPE has
 * already been switched when they run.
 */
package dorlevio.com.perfectiq;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import dorlevio.com.perfectiq.bluetooth.WristbandService;
import dorlevio.com.perfectiq.bluetooth.WristbandSettings;

/**
 * The app's model. Every value lives in one private SharedPreferences file, so instances made
 * with getInstance and with new User(context) see the same data, and nothing is cached. Dates
 * are English "MMMM dd, yyyy" strings, the DATE keys of the REPORTS table.
 */
public class User {

    private static final String PREFERENCES_FILE = "PerfectIQPreferences";
    private static final String DATE_FORMAT = "MMMM dd, yyyy";
    /**
     * Lowercase so that getAge can look up a stored month name after lowercasing it; the index
     * matches Calendar.MONTH, with January as 0.
     */
    private static final String[] MONTHS = {"january", "february", "march", "april", "may", "june",
            "july", "august", "september", "october", "november", "december"};
    /**
     * Each factor turns an imperial value into metric by multiplying: cm per inch here, km per
     * mile and kg per pound below.
     */
    private static final double CM_PER_INCH = 2.54;
    private static final double KM_PER_MILE = 1.609344;
    private static final double KG_PER_POUND = 0.45359237;

    /**
     * One shared instance for getInstance; code can still create its own instance with the
     * constructor.
     */
    private static User user;
    /**
     * Fonts are loaded once per process and then shared by every instance.
     */
    private static Typeface playRegular;
    private static Typeface playBold;

    private final Context context;
    private final SharedPreferences preferences;

    public User(Context context) {
        // Holding the application context keeps the instance from pinning an activity.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized User getInstance(Context context) {
        // A new application context (a test run) gets a new instance.
        if (user == null || user.context != context.getApplicationContext()) {
            user = new User(context);
        }
        return user;
    }

    // ---------------------------------------------------------------- preferences

    public void saveInPreferences(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A key never saved reads "0", the default literal itself, since callers compare it with ==.
     */
    public String retrieveSavedPreference(String key) {
        return preferences.getString(key, "0");
    }

    public String retrieveSavedDisplay(String key) {
        return retrieveSavedPreference(key);
    }

    public void setName(String name) {
        saveInPreferences(PreferenceKey.NAME, name);
    }

    public void setEmail(String email) {
        saveInPreferences(PreferenceKey.EMAIL, email);
    }

    // ---------------------------------------------------------------- dates

    public String getCurrentDate() {
        // English month name, two-digit day and four-digit year, the same form as the REPORTS DATE
        // keys.
        return format(Calendar.getInstance(), DATE_FORMAT);
    }

    public String getThePreviousDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(calendar, DATE_FORMAT);
    }

    public String getPreviousDateForSleep(String date) {
        // An unparsable date counts as today, so the result is then yesterday.
        Calendar calendar = parseDate(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(calendar, DATE_FORMAT);
    }

    public String getCurrentMonth() {
        return format(Calendar.getInstance(), "MMMM");
    }

    public String getCurrentDay() {
        return format(Calendar.getInstance(), "dd");
    }

    public String getCurrentYear() {
        return format(Calendar.getInstance(), "yyyy");
    }

    private String format(Calendar calendar, String pattern) {
        // Locale.ENGLISH keeps month names matching the stored keys whatever the device language.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(calendar.getTime());
    }

    /** An unparsable date stands for today. */
    private Calendar parseDate(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(date.trim()));
        } catch (ParseException e) {
            // keeps today
        }
        return calendar;
    }

    // ---------------------------------------------------------------- units

    public boolean isImperial() {
        // Anything other than "metric", including the unset "0", counts as imperial.
        return !retrieveSavedPreference(PreferenceKey.UNIT_TYPE).equalsIgnoreCase("metric");
    }

    public String LBSORKGS() {
        return isImperial() ? "lbs" : "kgs";
    }

    public String milesORKilos() {
        return isImperial() ? "mi" : "km";
    }

    /** A whole number of at most three digits in the other unit, without the unit. */
    public String getOtherWeight(String weight) {
        // For example, imperial "150" gives 150 x 0.45359237 = 68.04, so "68"; metric "100" gives
        // 220.46, so "220".
        return String.valueOf(Math.min(999, Math.round(toOtherUnit(number(weight), KG_PER_POUND))));
    }

    /** Two decimals in the other unit, without the unit. */
    public String getOtherDistance(String distance) {
        // For example, imperial "3.00" gives "4.83", and metric "5" gives "3.11".
        return twoDecimals(toOtherUnit(number(distance), KM_PER_MILE));
    }

    /** From the current unit to the other one; metricPerImperial is e.g. 2.54 cm per inch. */
    private double toOtherUnit(double value, double metricPerImperial) {
        return isImperial() ? value * metricPerImperial : value / metricPerImperial;
    }

    /** From the other unit to the current one, for the unit switch (unitType is already saved). */
    private double toCurrentUnit(double value, double metricPerImperial) {
        // The value is still stored in the old unit: after a switch to metric, 60 inches gives
        // 152.4 cm.
        return isImperial() ? value / metricPerImperial : value * metricPerImperial;
    }

    public void convertHeightToImperialAndSave() {
        // For example, 180 cm is 70.87 inches, rounded to 71, which saves as 5 FT 11 IN. Feet stop
        // at 8 and inches at 11, so any height past 107 inches saves as 8 FT 11 IN.
        long totalInches = Math.round(number(retrieveSavedPreference(PreferenceKey.CENTIMETERS)) / CM_PER_INCH);
        long feet = Math.min(8, totalInches / 12);
        long inches = Math.min(11, totalInches - feet * 12);
        saveInPreferences(PreferenceKey.FEET, String.valueOf(feet));
        saveInPreferences(PreferenceKey.INCHES, String.valueOf(inches));
        saveInPreferences(PreferenceKey.HEIGHT_IMPERIAL, feet + " FT " + inches + " IN");
    }

    public void convertHeightToMetricAndSave() {
        double inches = number(retrieveSavedPreference(PreferenceKey.FEET)) * 12
                + number(retrieveSavedPreference(PreferenceKey.INCHES));
        // For example, 5 FT 11 IN is 71 inches, which is 180.34 cm, saved as 180 CM; the result is
        // capped at 248.
        long centimeters = Math.min(248, Math.round(inches * CM_PER_INCH));
        saveInPreferences(PreferenceKey.CENTIMETERS, String.valueOf(centimeters));
        saveInPreferences(PreferenceKey.HEIGHT_METRIC, centimeters + " CM");
    }

    public void convertAutoStride(String key) {
        // For example, after a switch to metric, a 30-inch stride becomes 76 cm.
        saveInPreferences(key, String.valueOf(Math.round(toCurrentUnit(number(retrieveSavedPreference(key)), CM_PER_INCH))));
    }

    /** Saves the total without leading zeros and one digit per digit key. */
    public void convertWeightToImperialOrMetric(String totalKey, String hundredsKey, String tensKey, String singlesKey) {
        // For example, after a switch to imperial, 68 kg becomes 149.91 lbs, rounded to 150, with
        // digits 1, 5 and 0. The cap at 999 keeps three digit keys enough.
        long weight = Math.min(999, Math.round(toCurrentUnit(number(retrieveSavedPreference(totalKey)), KG_PER_POUND)));
        saveInPreferences(totalKey, String.valueOf(weight));
        saveInPreferences(hundredsKey, String.valueOf(weight / 100));
        saveInPreferences(tensKey, String.valueOf(weight / 10 % 10));
        saveInPreferences(singlesKey, String.valueOf(weight % 10));
    }

    /** Saves the total as "F.TH" (at most 99.99), the whole number, and the two decimal digits. */
    public void convertDistancesToMetricOrImperial(String totalKey, String fullKey, String tenthKey, String hundredthKey) {
        // For example, after a switch to metric, 3.00 miles becomes 4.83 km: full "4", tenth "8",
        // hundredth "3". twoDecimals always gives a '.' to split on.
        String distance = twoDecimals(Math.min(99.99, toCurrentUnit(number(retrieveSavedPreference(totalKey)), KM_PER_MILE)));
        int point = distance.indexOf('.');
        saveInPreferences(totalKey, distance);
        saveInPreferences(fullKey, distance.substring(0, point));
        saveInPreferences(tenthKey, distance.substring(point + 1, point + 2));
        saveInPreferences(hundredthKey, distance.substring(point + 2));
    }

    public void convertBlueToothDistance() {
        // Only the total is converted, since the band distance has no digit keys.
        saveInPreferences(PreferenceKey.BLUETOOTH_DISTANCE,
                twoDecimals(toCurrentUnit(number(retrieveSavedPreference(PreferenceKey.BLUETOOTH_DISTANCE)), KM_PER_MILE)));
    }

    // ---------------------------------------------------------------- combined totals

    /** The manual and band values added up as a whole number; unit words are ignored. */
    public String bluetoothAndManualStats(String manualKey, String bluetoothKey) {
        // For example, manual "1200" and band "350" give "1550"; a missing key adds 0.
        return String.valueOf(Math.round(number(retrieveSavedPreference(manualKey)) + number(retrieveSavedPreference(bluetoothKey))));
    }

    public String bluetoothAndManualDistance() {
        return twoDecimals(number(retrieveSavedPreference(PreferenceKey.DISTANCE))
                + number(retrieveSavedPreference(PreferenceKey.BLUETOOTH_DISTANCE)));
    }

    /**
     * "HH hr MM min": the manual sleep plus, while auto sleep is on, the length of the auto-sleep
     * window, which may cross midnight.
     */
    public String totalCombinedSleep() {
        // Hours and minutes are truncated to whole numbers; "07" and "30" give 450 minutes.
        long minutes = (long) number(retrieveSavedPreference(PreferenceKey.USER_SLEEP_HRS)) * 60
                + (long) number(retrieveSavedPreference(PreferenceKey.USER_SLEEP_MINS));
        if (isOn(PreferenceKey.SLEEP_ON_OR_OFF)) {
            int start = hour24(PreferenceKey.SLEEP_HOUR_START, PreferenceKey.SLEEP_AMPM_START) * 60
                    + (int) number(retrieveSavedPreference(PreferenceKey.SLEEP_MINUTE_START));
            int end = hour24(PreferenceKey.SLEEP_HOUR_END, PreferenceKey.SLEEP_AMPM_END) * 60
                    + (int) number(retrieveSavedPreference(PreferenceKey.SLEEP_MINUTE_END));
            // Adding a day before the modulo handles a window across midnight: 10:30 PM to 6:15 AM
            // is (375 - 1350 + 1440) % 1440 = 465 minutes. Equal start and end add 0.
            minutes += (end - start + 24 * 60) % (24 * 60);
        }
        // For example, 90 manual minutes plus 465 give 555 minutes, which prints as "09 hr 15
        // min".
        return String.format(Locale.US, "%02d hr %02d min", minutes / 60, minutes % 60);
    }

    /** Keeps the digits and ".", e.g. "07 hr 30 min" gives "0730" and "4.50 mi" gives "4.50". */
    public String trimTheExtras(String text) {
        String kept = text == null ? "" : text.replaceAll("[^0-9.]", "");
        // A null or digit-free text gives "0", so number always has something to parse.
        return kept.isEmpty() ? "0" : kept;
    }

    private double number(String text) {
        try {
            // Minus signs are stripped, so the result is never negative; text with two points,
            // such as "1.2.3", fails to parse and gives 0.
            return Double.parseDouble(trimTheExtras(text));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String twoDecimals(double value) {
        // Locale.US keeps '.' as the separator, which the digit splitting and parsing rely on.
        return String.format(Locale.US, "%.2f", value);
    }

    private boolean isOn(String key) {
        // Case-insensitive; the unset "0" reads as off.
        return retrieveSavedPreference(key).equalsIgnoreCase("on");
    }

    /** An hour pref such as "11:" with its AM/PM pref, as 0..23. */
    private int hour24(String hourKey, String ampmKey) {
        // For example, "11:" with "pm" gives 23; "12" gives 0 with "am" and 12 with "pm".
        int hour = (int) number(retrieveSavedPreference(hourKey)) % 12;
        return retrieveSavedPreference(ampmKey).equalsIgnoreCase("pm") ? hour + 12 : hour;
    }

    // ---------------------------------------------------------------- database

    public void insertBlanksIntoDB(String date) {
        // A fresh handler is opened for each call and closed before returning.
        DatabaseHandler db = new DatabaseHandler(context);
        db.insertBlanksIntoDB(date);
        db.close();
    }

    /** Inserts today's blank row and starts the day's manual and band values from zero. */
    public void insertBlanksForNewDay() {
        insertBlanksIntoDB(getCurrentDate());
        resetManualValues();
        saveInPreferences(PreferenceKey.BLUETOOTH_STEPS, "0");
        saveInPreferences(PreferenceKey.BLUETOOTH_CALORIES, "0");
        saveInPreferences(PreferenceKey.BLUETOOTH_DISTANCE, "0.00");
    }

    private void resetManualValues() {
        saveInPreferences(PreferenceKey.STEPS, "0");
        saveInPreferences(PreferenceKey.CALORIES, "0");
        saveInPreferences(PreferenceKey.DISTANCE, "0.00");
        saveInPreferences(PreferenceKey.USER_DISTANCE_FULL_NUMBER, "0");
        saveInPreferences(PreferenceKey.USER_DISTANCE_SINGLE_DECIMAL, "0");
        saveInPreferences(PreferenceKey.USER_DISTANCE_HUNDREDTH_DECIMAL, "0");
        saveInPreferences(PreferenceKey.USER_SLEEP, "00 hr 00 min");
        saveInPreferences(PreferenceKey.USER_SLEEP_HRS, "00");
        saveInPreferences(PreferenceKey.USER_SLEEP_MINS, "00");
    }

    /**
     * Runs after each band update: once the date has turned, starts the day's row (unless a
     * screen already did) and its manual values; then writes today's combined steps, calories and
     * distance. The band values were just saved, so they are kept.
     */
    public void checkToInsertDBOnReceiver() {
        String today = getCurrentDate();
        DatabaseHandler db = new DatabaseHandler(context);
        // RECEIVER_DATE records the last day this ran, so the new-day work happens once per date.
        if (!retrieveSavedPreference(PreferenceKey.RECEIVER_DATE).equals(today)) {
            // A null result for today leads to the insert and reset; otherwise the manual values
            // are kept.
            if (db.getStatsFromSelectedDate(today, 0) == null) {
                insertBlanksIntoDB(today);
                resetManualValues();
            }
            saveInPreferences(PreferenceKey.RECEIVER_DATE, today);
        }
        // distance is in the user's unit and otherDistance in the other unit, and both columns are
        // written on every call.
        String distance = bluetoothAndManualDistance();
        String otherDistance = getOtherDistance(distance);
        // Steps and calories are written as manual plus band totals.
        db.updatePreviousEntryField(today, DatabaseHandler.COLUMN_STEPS, bluetoothAndManualStats(PreferenceKey.STEPS, PreferenceKey.BLUETOOTH_STEPS));
        db.updatePreviousEntryField(today, DatabaseHandler.COLUMN_CALORIES, bluetoothAndManualStats(PreferenceKey.CALORIES, PreferenceKey.BLUETOOTH_CALORIES));
        if (isImperial()) {
            db.updatePreviousEntryField(today, DatabaseHandler.COLUMN_DISTANCE_IMPERIAL, distance + " " + milesORKilos());
            db.updatePreviousEntryField(today, DatabaseHandler.COLUMN_DISTANCE_METRIC, otherDistance + " KM");
        } else {
            db.updatePreviousEntryField(today, DatabaseHandler.COLUMN_DISTANCE_METRIC, distance + " " + milesORKilos());
            db.updatePreviousEntryField(today, DatabaseHandler.COLUMN_DISTANCE_IMPERIAL, otherDistance + " MI");
        }
        db.close();
    }

    // ---------------------------------------------------------------- lists for screens

    /** Today's live values shaped like a REPORTS row. */
    public String[] reportsListBasedOnDevice(int device) {
        // Rows go weight, body fat, calories, steps, distance, sleep; byDevice keeps a leading
        // part of them.
        return byDevice(device, new String[]{
                retrieveSavedPreference(PreferenceKey.WEIGHT) + " " + LBSORKGS(),
                retrieveSavedPreference(PreferenceKey.BODY_FAT) + "%",
                bluetoothAndManualStats(PreferenceKey.CALORIES, PreferenceKey.BLUETOOTH_CALORIES),
                bluetoothAndManualStats(PreferenceKey.STEPS, PreferenceKey.BLUETOOTH_STEPS),
                bluetoothAndManualDistance() + " " + milesORKilos(),
                totalCombinedSleep()});
    }

    /** The value column of Input Data for today, in the same form as a stored row. */
    public String[] dataAndReportsListBasedOnDevice(int device) {
        return reportsListBasedOnDevice(device);
    }

    /** The band's share, where the band measures it, and the goal of each row. */
    public String[] bluetoothAndGoalsBasedOnDevice(int device) {
        String goal = "Goal: ";
        // Same row order as reportsListBasedOnDevice, so both lists line up row by row.
        return byDevice(device, new String[]{
                goal + retrieveSavedPreference(PreferenceKey.TOTAL_WEIGHT_GOAL) + " " + LBSORKGS(),
                goal + retrieveSavedPreference(PreferenceKey.BODY_FAT_GOAL) + "%",
                "Bluetooth: " + retrieveSavedPreference(PreferenceKey.BLUETOOTH_CALORIES) + "  "
                        + goal + retrieveSavedPreference(PreferenceKey.CALORIES_GOAL),
                "Bluetooth: " + retrieveSavedPreference(PreferenceKey.BLUETOOTH_STEPS) + "  "
                        + goal + retrieveSavedPreference(PreferenceKey.STEPS_GOAL),
                "Bluetooth: " + twoDecimals(number(retrieveSavedPreference(PreferenceKey.BLUETOOTH_DISTANCE))) + " " + milesORKilos()
                        + "  " + goal + retrieveSavedPreference(PreferenceKey.DISTANCE_GOAL) + " " + milesORKilos(),
                goal + retrieveSavedPreference(PreferenceKey.SLEEP_GOAL)});
    }

    /** As DatabaseHandler.getStatsFromSelectedDate: devices 0 and 4 six rows, 1 and 2 four, 3 two. */
    private String[] byDevice(int device, String[] rows) {
        // Device 3 keeps weight and body fat; devices 1 and 2 add calories and steps; any other
        // value keeps all six. rows needs at least six entries.
        int length = device == 3 ? 2 : (device == 1 || device == 2) ? 4 : 6;
        String[] shaped = new String[length];
        System.arraycopy(rows, 0, shaped, 0, length);
        return shaped;
    }

    public String[] profileList() {
        return new String[]{
                retrieveSavedPreference(PreferenceKey.NAME),
                retrieveSavedPreference(isImperial() ? PreferenceKey.HEIGHT_IMPERIAL : PreferenceKey.HEIGHT_METRIC),
                retrieveSavedPreference(PreferenceKey.WEIGHT) + " " + LBSORKGS(),
                retrieveSavedPreference(PreferenceKey.GENDER),
                retrieveSavedPreference(PreferenceKey.DOB),
                retrieveSavedPreference(PreferenceKey.EMAIL)};
    }

    public String[] settingsList() {
        String off = "Off";
        return new String[]{
                retrieveSavedPreference(PreferenceKey.ATHLETIC_TYPE),
                isOn(PreferenceKey.TIME_FORMAT) ? "24 Hour" : "12 Hour",
                retrieveSavedPreference(PreferenceKey.WRIST),
                isOn(PreferenceKey.STRIDE_STATUS) ? retrieveSavedPreference(PreferenceKey.AUTO_STRIDE_LENGTH) + " " + (isImperial() ? "in" : "cm") : off,
                isOn(PreferenceKey.SLEEP_ON_OR_OFF) ? retrieveSavedPreference(PreferenceKey.FULL_SLEEP_MODE) : off,
                isOn(PreferenceKey.BUTTON_BEEP_INSTANCE) ? "On" : off,
                isOn(PreferenceKey.ALARM1_STATUS) ? retrieveSavedPreference(PreferenceKey.ALARM1) : off,
                isOn(PreferenceKey.ALARM2_STATUS) ? retrieveSavedPreference(PreferenceKey.ALARM2) : off,
                isOn(PreferenceKey.ALARM3_STATUS) ? retrieveSavedPreference(PreferenceKey.ALARM3) : off,
                retrieveSavedPreference(PreferenceKey.UNIT_TYPE)};
    }

    public String[] dailyGoalsList() {
        return new String[]{
                retrieveSavedPreference(PreferenceKey.TOTAL_WEIGHT_GOAL) + " " + LBSORKGS(),
                retrieveSavedPreference(PreferenceKey.BODY_FAT_GOAL) + "%",
                retrieveSavedPreference(PreferenceKey.STEPS_GOAL),
                retrieveSavedPreference(PreferenceKey.CALORIES_GOAL),
                retrieveSavedPreference(PreferenceKey.DISTANCE_GOAL) + " " + milesORKilos(),
                retrieveSavedPreference(PreferenceKey.SLEEP_GOAL)};
    }

    public String[] watchDisplayList() {
        return new String[]{
                retrieveSavedPreference(PreferenceKey.TRACK_GOAL),
                retrieveSavedPreference(PreferenceKey.SHOW_CALORIES),
                retrieveSavedPreference(PreferenceKey.SHOW_STEPS),
                retrieveSavedPreference(PreferenceKey.SHOW_DISTANCE)};
    }

    // ---------------------------------------------------------------- reports

    /** The REPORTS column of a view key (any case); null for an unknown key. */
    public String fieldBasedOnViewKey(String viewKey) {
        // Trimmed and lowercased, so " Body Fat " matches "body fat".
        switch (viewKey.trim().toLowerCase(Locale.US)) {
            // Weight and distance pick the column for the current unit.
            case "weight": return isImperial() ? DatabaseHandler.COLUMN_WEIGHT_IMPERIAL : DatabaseHandler.COLUMN_WEIGHT_METRIC;
            case "body fat": return DatabaseHandler.COLUMN_BODYFAT;
            case "calories": return DatabaseHandler.COLUMN_CALORIES;
            case "steps": return DatabaseHandler.COLUMN_STEPS;
            case "distance": return isImperial() ? DatabaseHandler.COLUMN_DISTANCE_IMPERIAL : DatabaseHandler.COLUMN_DISTANCE_METRIC;
            case "sleep": return DatabaseHandler.COLUMN_SLEEP;
            default: return null;
        }
    }

    /** The preference holding today's live value of a view key. */
    public String preferenceBasedOnViewKey(String viewKey) {
        switch (viewKey.trim().toLowerCase(Locale.US)) {
            case "weight": return PreferenceKey.WEIGHT;
            case "body fat": return PreferenceKey.BODY_FAT;
            case "calories": return PreferenceKey.CALORIES;
            case "steps": return PreferenceKey.STEPS;
            case "distance": return PreferenceKey.DISTANCE;
            case "sleep": return PreferenceKey.USER_SLEEP;
            default: return null;
        }
    }

    /** The goal value of a view key; CustomGraph parses it as a number except for sleep. */
    public String goalBasedOnViewKey(String viewKey) {
        switch (viewKey.trim().toLowerCase(Locale.US)) {
            case "weight": return retrieveSavedPreference(PreferenceKey.TOTAL_WEIGHT_GOAL);
            case "body fat": return retrieveSavedPreference(PreferenceKey.BODY_FAT_GOAL);
            case "calories": return retrieveSavedPreference(PreferenceKey.CALORIES_GOAL);
            case "steps": return retrieveSavedPreference(PreferenceKey.STEPS_GOAL);
            case "distance": return retrieveSavedPreference(PreferenceKey.DISTANCE_GOAL);
            case "sleep": return retrieveSavedPreference(PreferenceKey.SLEEP_GOAL);
            // Unknown keys give "0", unlike the two lookups above, which give null.
            default: return "0";
        }
    }

    /** Eight days, from the Sunday of date's week to the following Sunday. */
    public String[] getSelectedWeeklyStatistics(String field, String date, String pref) {
        Calendar day = parseDate(date);
        // SUNDAY minus the weekday is zero or negative, so a Wednesday (4) moves back 3 days.
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        // Eight entries, so the series ends on the following Sunday.
        return dailyStatistics(field, pref, day, 8);
    }

    /** Every day of date's month, then the next month's 1st. */
    public String[] getSelectedMonthlyStatistics(String field, String date, String pref) {
        Calendar day = parseDate(date);
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Moved to day 1 of the same month, so a 30-day month gives 31 entries, the last being the
        // next month's 1st.
        return dailyStatistics(field, pref, day, day.getActualMaximum(Calendar.DAY_OF_MONTH) + 1);
    }

    /** January to December of date's year, each the average of the month's days that hold a value. */
    public String[] getSelectedYearlyStatistics(String field, String pref, String date) {
        Calendar day = parseDate(date);
        int year = day.get(Calendar.YEAR);
        Map<String, String> stored = storedValues(field, year);
        double[] sums = new double[12];
        int[] counts = new int[12];
        // Walks every day of the year, so today's entry uses the live values through dayValue.
        day.set(year, Calendar.JANUARY, 1);
        while (day.get(Calendar.YEAR) == year) {
            double value = amount(field, dayValue(stored, pref, day));
            // Only days above 0 count, so a month with ten days of 5000 steps and no other values
            // averages 5000, not 5000 x 10 / 31.
            if (value > 0) {
                sums[day.get(Calendar.MONTH)] += value;
                counts[day.get(Calendar.MONTH)]++;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        String[] statistics = new String[12];
        for (int month = 0; month < 12; month++) {
            // A month with no values gives 0.
            statistics[month] = statistic(field, counts[month] == 0 ? 0 : sums[month] / counts[month]);
        }
        return statistics;
    }

    private String[] dailyStatistics(String field, String pref, Calendar day, int days) {
        // Each year is queried once, so a week across New Year reads each year's rows once.
        Map<Integer, Map<String, String>> storedByYear = new HashMap<Integer, Map<String, String>>();
        String[] statistics = new String[days];
        for (int i = 0; i < days; i++) {
            int year = day.get(Calendar.YEAR);
            if (!storedByYear.containsKey(year)) {
                storedByYear.put(year, storedValues(field, year));
            }
            statistics[i] = statistic(field, amount(field, dayValue(storedByYear.get(year), pref, day)));
            // Moves the caller's Calendar forward, leaving it one day past the last entry.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return statistics;
    }

    /** Today's entry comes from the live values, other days from their stored row ("0" if none). */
    private String dayValue(Map<String, String> stored, String pref, Calendar day) {
        String date = format(day, DATE_FORMAT);
        // A null pref always reads the stored row, even for today.
        if (date.equals(getCurrentDate()) && pref != null) {
            // Today's steps, calories, distance and sleep add the band's share to the manual
            // value, as the reports list does.
            if (pref.equals(PreferenceKey.STEPS)) return bluetoothAndManualStats(pref, PreferenceKey.BLUETOOTH_STEPS);
            if (pref.equals(PreferenceKey.CALORIES)) return bluetoothAndManualStats(pref, PreferenceKey.BLUETOOTH_CALORIES);
            if (pref.equals(PreferenceKey.DISTANCE)) return bluetoothAndManualDistance();
            if (pref.equals(PreferenceKey.USER_SLEEP)) return totalCombinedSleep();
            return retrieveSavedPreference(pref);
        }
        String value = stored.get(date);
        return value == null ? "0" : value;
    }

    /** The first stored value of field for each date of the year. */
    private Map<String, String> storedValues(String field, int year) {
        Map<String, String> values = new HashMap<String, String>();
        DatabaseHandler handler = new DatabaseHandler(context);
        SQLiteDatabase db = handler.getReadableDatabase();
        // The column name is part of the SQL text, while the year pattern is bound as an argument;
        // "%, " plus the year matches DATE keys ending in ", yyyy".
        Cursor cursor = db.rawQuery("SELECT " + DatabaseHandler.COLUMN_DATE + ", " + field + " FROM REPORTS WHERE "
                + DatabaseHandler.COLUMN_DATE + " LIKE ? ORDER BY " + DatabaseHandler.COLUMN_ID + ";", new String[]{"%, " + year});
        while (cursor.moveToNext()) {
            // Rows arrive in id order and only the first per date is kept, so a later duplicate
            // row for a date is ignored.
            if (!values.containsKey(cursor.getString(0))) {
                values.put(cursor.getString(0), cursor.getString(1));
            }
        }
        cursor.close();
        db.close();
        return values;
    }

    /** A stored value as a number; sleep ("HH hr MM min") in minutes. */
    private double amount(String field, String value) {
        if (!DatabaseHandler.COLUMN_SLEEP.equals(field)) {
            return number(value);
        }
        // For example, "07 hr 30 min" splits into "07" and "30", giving 450 minutes.
        String[] parts = value == null ? new String[0] : value.trim().split("\\D+");
        if (parts.length >= 2 && !parts[0].isEmpty()) {
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        }
        // Otherwise, four digits such as "0730" read as HHMM, giving 450 minutes; anything else
        // counts as 0.
        String digits = trimTheExtras(value).replace(".", "");
        return digits.length() == 4 ? Integer.parseInt(digits.substring(0, 2)) * 60 + Integer.parseInt(digits.substring(2)) : 0;
    }

    /** A graph entry: sleep minutes as "HHMM", other values as a plain number. */
    private String statistic(String field, double value) {
        if (DatabaseHandler.COLUMN_SLEEP.equals(field)) {
            long minutes = Math.round(value);
            // For example, 450 minutes give "0730", the form amount reads back.
            return String.format(Locale.US, "%02d%02d", minutes / 60, minutes % 60);
        }
        // Whole values print without decimals, so 1550.0 gives "1550"; other values keep two
        // decimals, so 4.5 gives "4.50".
        return value == Math.rint(value) ? String.valueOf(Math.round(value)) : twoDecimals(value);
    }

    // ---------------------------------------------------------------- body

    public int getAge() {
        int year = (int) number(retrieveSavedPreference(PreferenceKey.BIRTH_YEAR));
        // The unset "0" gives age 0.
        if (year == 0) {
            return 0;
        }
        // An unknown month name gives -1, which the current month never equals or falls below, so
        // the year difference is used as is.
        int month = Arrays.asList(MONTHS).indexOf(retrieveSavedPreference(PreferenceKey.BIRTH_MONTH).trim().toLowerCase(Locale.US));
        int day = (int) number(retrieveSavedPreference(PreferenceKey.BIRTH_DAY));
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        if (today.get(Calendar.MONTH) < month
                || (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        // Never negative.
        return Math.max(0, age);
    }

    public double totalHeightInches() {
        if (isImperial()) {
            return number(retrieveSavedPreference(PreferenceKey.FEET)) * 12 + number(retrieveSavedPreference(PreferenceKey.INCHES));
        }
        // Metric heights are stored in centimetres and turned into inches here.
        return number(retrieveSavedPreference(PreferenceKey.CENTIMETERS)) / CM_PER_INCH;
    }

    /**
     * Mifflin-St Jeor basal metabolic rate in kcal/day: 10 x kg + 6.25 x cm - 5 x age, plus 5 for
     * men and minus 161 for women.
     */
    public double getBMR() {
        double kilograms = number(retrieveSavedPreference(PreferenceKey.WEIGHT));
        if (isImperial()) {
            kilograms *= KG_PER_POUND;
        }
        // For example, a man of 70 kg, 175 cm and age 30 gives 700 + 1093.75 - 150 + 5 = 1648.75.
        // Height goes through inches and back, so a metric height keeps its value.
        return 10 * kilograms + 6.25 * totalHeightInches() * CM_PER_INCH - 5 * getAge() + (isFemale() ? -161 : 5);
    }

    /**
     * The stride in the user's unit (inches or centimetres), rounded; BLE sends it to the calorie
     * monitor as the step length.
     */
    public int getStepLength() {
        double strideInches = strideInches();
        return (int) Math.round(isImperial() ? strideInches : strideInches * CM_PER_INCH);
    }

    /**
     * Pedometer estimate: walking burns about 0.57 kcal per pound of body weight per mile, and the
     * miles are steps x stride / 63360 inches.
     */
    public double findCaloriesBurnedFromSteps(int steps) {
        double pounds = number(retrieveSavedPreference(PreferenceKey.WEIGHT));
        if (!isImperial()) {
            pounds /= KG_PER_POUND;
        }
        // For example, 10000 steps with a 30-inch stride is 4.73 miles, which at 150 lb is about
        // 405 kcal.
        return steps * strideInches() / 63360 * 0.57 * pounds;
    }

    /** The stored stride, or 0.413 x height (the usual walking-stride estimate) when none is set. */
    private double strideInches() {
        double stride = number(retrieveSavedPreference(PreferenceKey.AUTO_STRIDE_LENGTH));
        if (stride <= 0) {
            // For example, a height of 70 inches gives about 28.9 inches.
            return 0.413 * totalHeightInches();
        }
        return isImperial() ? stride : stride / CM_PER_INCH;
    }

    /** The daily calories goal, BMR x 1.2 (the sedentary activity factor), saved and returned. */
    public String setDefaultCaloriesGoal() {
        // For example, a BMR of 1648.75 gives 1978.5, saved as "1979"; the goal never goes below
        // 0.
        String goal = String.valueOf(Math.max(0, Math.round(getBMR() * 1.2)));
        saveInPreferences(PreferenceKey.CALORIES_GOAL, goal);
        return goal;
    }

    /** Onboarding's first goals: the weight goal is the current weight, and calories the default. */
    public void setStartingGoals() {
        saveInPreferences(PreferenceKey.TOTAL_WEIGHT_GOAL, retrieveSavedPreference(PreferenceKey.WEIGHT));
        // The digit keys are copied too, so the goal's digits match its total.
        saveInPreferences(PreferenceKey.WEIGHT_GOAL_HUNDREDS, retrieveSavedPreference(PreferenceKey.WEIGHT_HUNDREDS));
        saveInPreferences(PreferenceKey.WEIGHT_GOAL_TENS, retrieveSavedPreference(PreferenceKey.WEIGHT_TENS));
        saveInPreferences(PreferenceKey.WEIGHT_GOAL_SINGLES, retrieveSavedPreference(PreferenceKey.WEIGHT_SINGLES));
        setDefaultCaloriesGoal();
    }

    private boolean isFemale() {
        return retrieveSavedPreference(PreferenceKey.GENDER).equalsIgnoreCase("female");
    }

    // ---------------------------------------------------------------- band

    /**
     * Sends the stored profile, goals, alarms, auto sleep, wrist and beep, and display settings
     * to the band; does nothing while the wristband service is not bound. Weight, stride and
     * distance go in the user's unit, height in centimetres.
     */
    public void updateAllSettings() {
        if (WristbandService.theWristbandService == null) {
            return;
        }
        WristbandSettings settings = WristbandSettings.newInstance();
        settings.updateName(retrieveSavedPreference(PreferenceKey.NAME));
        settings.updateWeightAndMeasurement(number(retrieveSavedPreference(PreferenceKey.WEIGHT)), isImperial());
        // The same stored stride goes as both stride arguments.
        int stride = (int) number(retrieveSavedPreference(PreferenceKey.AUTO_STRIDE_LENGTH));
        settings.updateStrides(stride, stride, isOn(PreferenceKey.STRIDE_STATUS));
        settings.updateDailyGoal((int) number(retrieveSavedPreference(PreferenceKey.STEPS_GOAL)),
                number(retrieveSavedPreference(PreferenceKey.DISTANCE_GOAL)),
                (int) number(retrieveSavedPreference(PreferenceKey.CALORIES_GOAL)));
        settings.updateWristTiltKeyTone(retrieveSavedPreference(PreferenceKey.WRIST).equalsIgnoreCase("left"),
                isOn(PreferenceKey.BUTTON_BEEP_INSTANCE));
        for (int alarm = 1; alarm <= 3; alarm++) {
            // Alarm keys are built from the index, e.g. "alarm2Status", "alarm2Hour", "ampm2" and
            // "alarm2Minute".
            settings.updateAlarm(isOn("alarm" + alarm + "Status"), hour24("alarm" + alarm + "Hour", "ampm" + alarm),
                    (int) number(retrieveSavedPreference("alarm" + alarm + "Minute")), alarm);
        }
        // Any stored gender other than "female" is sent as male; height goes in whole centimetres.
        settings.updateGenderHeightAge(!isFemale(), (int) Math.round(totalHeightInches() * CM_PER_INCH), getAge());
        settings.updateAutoSleep(isOn(PreferenceKey.SLEEP_ON_OR_OFF),
                hour24(PreferenceKey.SLEEP_HOUR_START, PreferenceKey.SLEEP_AMPM_START),
                (int) number(retrieveSavedPreference(PreferenceKey.SLEEP_MINUTE_START)),
                hour24(PreferenceKey.SLEEP_HOUR_END, PreferenceKey.SLEEP_AMPM_END),
                (int) number(retrieveSavedPreference(PreferenceKey.SLEEP_MINUTE_END)));
        // The tracked goal goes as its track_goal_array position in binary: calories 0, steps 1,
        // distance 10.
        String trackGoal = retrieveSavedPreference(PreferenceKey.TRACK_GOAL);
        String whichGoal = trackGoal.equalsIgnoreCase("steps") ? "1" : trackGoal.equalsIgnoreCase("distance") ? "10" : "0";
        // Each display option is sent as "1" or "0".
        settings.updateTheDisplay(flag(PreferenceKey.SHOW_CALORIES), flag(PreferenceKey.SHOW_DISTANCE),
                flag(PreferenceKey.SHOW_STEPS), flag(PreferenceKey.TIME_FORMAT), whichGoal);
    }

    private String flag(String key) {
        return isOn(key) ? "1" : "0";
    }

    // ---------------------------------------------------------------- UI

    public void wireTextViewTypeFaceToRegular(TextView textView) {
        textView.setTypeface(regular());
    }

    public void wireTextViewTypeFaceToBold(TextView textView) {
        // Loaded on first use and kept in a static field shared by every instance.
        if (playBold == null) {
            playBold = Typeface.createFromAsset(context.getAssets(), "play_bold.ttf");
        }
        textView.setTypeface(playBold);
    }

    public void wireButtonTypeFaceToRegular(Button button) {
        button.setTypeface(regular());
    }

    private Typeface regular() {
        if (playRegular == null) {
            playRegular = Typeface.createFromAsset(context.getAssets(), "play_regular.ttf");
        }
        return playRegular;
    }

    /** The female or male silhouette by the stored gender; a missing layout is skipped. */
    public void setBackgroundGenderImage(RelativeLayout layout) {
        if (layout != null) {
            // The female silhouette is used for "female" and the male one for anything else,
            // including unset.
            layout.setBackgroundResource(isFemale() ? R.drawable.femalesil : R.drawable.malesil);
        }
    }
}
