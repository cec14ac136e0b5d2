/*
 * Stores and retrieves wristband activity data in a local SQLite file with four tables: one
 * summary row per device, plus daily totals, exercise sessions and per-minute records. Each row
 * carries the device name, and nearly every read and delete filters on it; the ReadAll methods
 * match every row with a non-null name. Batch inserts run inside one transaction per call. Readers
 * copy cursor rows into the Data_ objects by fixed column index. Every method opens the helper's
 * database and closes it before returning, so no connection is held between calls.
 */
package com.fenvinia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * As a SQLiteOpenHelper subclass, the framework calls onCreate the first time the file is opened
 * with no schema, and calls onUpgrade when DATABASE_VERSION is higher than the version recorded in
 * the file.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "Wristband_SDK.db";

    // Table Name
    private static final String TABLE_SUMMARY = "device_summary";
    /**
     * Each name below is used both in its CREATE statement and in the query and delete calls, so
     * renaming one here keeps them in step, but an existing file still holds the old table until
     * onUpgrade recreates it.
     */
    private static final String TABLE_SESSION = "session_data";
    private static final String TABLE_MINUTE = "minute_data";
    private static final String TABLE_DAILY = "daily_data";


    // Table Column Names
    private static final String KEY_ID = "id";
    /**
     * Every table has this column, and every per-device read, update and delete filters on it. No
     * UNIQUE constraint exists, so inserting the same name twice gives two rows that later updates
     * and deletes both hit.
     */
    private static final String KEY_NAME = "device_name";
    private static final String KEY_TOTAL_DAILY = "total_daily";
    private static final String KEY_TOTAL_SESSION = "total_session";
    private static final String KEY_TOTAL_MINUTE = "total_minute";
    /**
     * The same column name has a different type per table: TEXT in the daily and session tables,
     * but INTEGER in the minute table. There it holds a millisecond timestamp that MinuteReadData
     * and MinuteDeleteDayData compare numerically.
     */
    private static final String KEY_DATE = "data_date";

    /**
     * The summary methods write and read these three values as a group alongside the totals.
     * Nothing in this class computes or checks them.
     */
    private static final String KEY_POINTER_DAILY = "pointer_daily";
    private static final String KEY_POINTER_SESSION = "pointer_session";
    private static final String KEY_POINTER_MINUTE = "pointer_minute";
    private static final String KEY_LATEST_TIME = "latest_time";
    private static final String KEY_LATEST_DATE = "latest_date";
    private static final String KEY_RESET_TIME = "reset_time";
    private static final String KEY_MODEL_AND_VERSION = "model_and_version";

    private static final String KEY_DAILY_DISTANCE = "daily_distance";
    private static final String KEY_DAILY_STEP = "daily_step";
    private static final String KEY_DAILY_CALORIES = "daily_calories";

    private static final String KEY_DAILY_DEEP_SLEEP = "daily_deep_sleep";
    private static final String KEY_DAILY_LIGHT_SLEEP = "daily_light_sleep";
    private static final String KEY_DAILY_WAKEUP = "daily_wakeup";
    private static final String KEY_DAILY_ACTIVE = "daily_active";

    /**
     * Name, date, start minute and start second together form the match key used by both session
     * delete methods.
     */
    private static final String KEY_SESSION_START_MINUTE = "session_start_minute";
    private static final String KEY_SESSION_START_SECOND = "session_start_second";
    private static final String KEY_SESSION_END_MINUTE = "session_end_minute";
    private static final String KEY_SESSION_END_SECOND = "session_end_second";
    private static final String KEY_SESSION_DISTANCE = "session_distance";
    private static final String KEY_SESSION_STEP = "session_step";
    private static final String KEY_SESSION_CALORIES = "session_calories";

    private static final String KEY_MINUTE_TYPE = "minutes_type";
    private static final String KEY_MINUTE_DISTANCE = "minutes_distance";
    private static final String KEY_MINUTE_STEP_MOVE = "minutes_move";
    private static final String KEY_MINUTE_CALORIES = "minutes_calories";
    /**
     * The sleep and active flags are stored as 1 or 0. The readers map only 1 back to true.
     */
    private static final String KEY_MINUTE_SLEEP = "minutes_sleep";
    private static final String KEY_MINUTE_ACTIVE = "minutes_active";


    // Table Create Statements
    // Device summary table create statement
    private static final String CREATE_TABLE_SUMMARY = "CREATE TABLE " + TABLE_SUMMARY
            + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_NAME + " TEXT,"
            + KEY_TOTAL_DAILY + " INTEGER,"
            + KEY_TOTAL_SESSION + " INTEGER,"
            + KEY_TOTAL_MINUTE + " INTEGER,"

            + KEY_POINTER_DAILY + " INTEGER,"
            + KEY_POINTER_SESSION + " INTEGER,"
            + KEY_POINTER_MINUTE + " INTEGER,"

            + KEY_LATEST_TIME + " TEXT,"
            + KEY_LATEST_DATE + " TEXT,"
            + KEY_RESET_TIME + " INTEGER,"
            + KEY_MODEL_AND_VERSION + " TEXT" + " )";

    // Daily sport data table create statement
    private static final String CREATE_TABLE_DAILY = "CREATE TABLE " + TABLE_DAILY
            + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_NAME + " TEXT,"
            + KEY_DATE + " TEXT,"

            + KEY_DAILY_DISTANCE + " INTEGER,"
            + KEY_DAILY_STEP + " INTEGER,"
            + KEY_DAILY_CALORIES + " INTEGER,"

            + KEY_DAILY_DEEP_SLEEP + " INTEGER,"
            + KEY_DAILY_LIGHT_SLEEP + " INTEGER,"
            + KEY_DAILY_WAKEUP + " INTEGER,"
            + KEY_DAILY_ACTIVE + " INTEGER" + " )";

    // Session data table create statement
    private static final String CREATE_TABLE_SESSION = "CREATE TABLE " + TABLE_SESSION
            + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_NAME + " TEXT,"
            + KEY_DATE + " TEXT,"

            + KEY_SESSION_START_MINUTE + " INTEGER,"
            + KEY_SESSION_START_SECOND + " INTEGER,"
            + KEY_SESSION_END_MINUTE + " INTEGER,"
            + KEY_SESSION_END_SECOND + " INTEGER,"

            + KEY_SESSION_DISTANCE + " INTEGER,"
            + KEY_SESSION_STEP + " INTEGER,"
            + KEY_SESSION_CALORIES + " INTEGER" + " )";

    // Minute data table create statement
    private static final String CREATE_TABLE_MINUTE = "CREATE TABLE " + TABLE_MINUTE
            + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_NAME + " TEXT,"
            + KEY_DATE + " Integer,"

            + KEY_MINUTE_TYPE + " INTEGER,"
            + KEY_MINUTE_DISTANCE + " INTEGER,"
            + KEY_MINUTE_STEP_MOVE + " INTEGER,"
            + KEY_MINUTE_CALORIES + " INTEGER,"
            + KEY_MINUTE_SLEEP + " INTEGER,"
            + KEY_MINUTE_ACTIVE + " INTEGER" + " )";


    /**
     * The constructor does not open the file. It is opened, and created if needed, on the first
     * getReadableDatabase or getWritableDatabase call made by one of the methods below.
     */
    public DatabaseHandler(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Each statement is a plain CREATE TABLE, which fails if the table already exists. So this
     * only works on an empty schema, as on first open or right after onUpgrade has dropped all
     * four tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // creating required tables
        db.execSQL(CREATE_TABLE_SUMMARY);
        db.execSQL(CREATE_TABLE_DAILY);
        db.execSQL(CREATE_TABLE_MINUTE);
        db.execSQL(CREATE_TABLE_SESSION);

    }


    /**
     * Any version increase discards every stored row in all four tables. Raising DATABASE_VERSION
     * therefore wipes the summary, daily, session and minute history instead of migrating it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUMMARY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DAILY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MINUTE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);

        // create new tables
        onCreate(db);
    }


    /**
     * Adds a new summary row for the device name held in data, without checking for an existing
     * one. Callers that want a single row per device should use SummaryReadData first, and then
     * SummaryUpdatDate when a row is found. The model_and_version column is not written here.
     */
    public void SummaryCreateData(Data_Summary data)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, data.getDeviceID());
        values.put(KEY_TOTAL_DAILY, data.getTotalDaily());
        values.put(KEY_TOTAL_SESSION, data.getTotalSession());
        values.put(KEY_TOTAL_MINUTE, data.getTotalMinute());

        values.put(KEY_POINTER_DAILY, data.getPointerDaily());
        values.put(KEY_POINTER_SESSION, data.getPointerSession());
        values.put(KEY_POINTER_MINUTE, data.getPointerMinute());

        values.put(KEY_LATEST_TIME, data.getLatestTime());
        values.put(KEY_LATEST_DATE, data.getLatestDate());
        values.put(KEY_RESET_TIME, data.getResetTimes());

        // SQLiteDatabase.insert reports a failure by returning -1 instead of throwing, and that
        // result is not checked. A failed insert is therefore silent.
        db.insert(TABLE_SUMMARY, null, values);

        db.close();
    }


    /**
     * Returns the first summary row whose name equals Name, or null when there is none. The DESC
     * sort is on the filter column itself, so all matching rows tie and, when duplicates exist,
     * which one comes first is not fixed by the query.
     */
    public Data_Summary SummaryReadData(String Name)
    {
        String[] columns = { KEY_ID, KEY_NAME, KEY_TOTAL_DAILY, KEY_TOTAL_SESSION, KEY_TOTAL_MINUTE,
                             KEY_POINTER_DAILY, KEY_POINTER_SESSION, KEY_POINTER_MINUTE,
                             KEY_LATEST_TIME, KEY_LATEST_DATE, KEY_RESET_TIME, KEY_MODEL_AND_VERSION };

        SQLiteDatabase db = this.getReadableDatabase();

        // query the summary table
        Cursor cursor = db.query(TABLE_SUMMARY, //Table to query
                columns,                        //columns to return
                KEY_NAME+" = ?",           //columns for the where clause
                new String[]{Name},               //The values for the where clause
                null,                           //group the rows
                null,                           //filter by row group
                KEY_NAME+" DESC");              //The sort order

        // moveToFirst returns false on an empty cursor. That path logs and falls through to the
        // shared close-and-return-null at the end.
        if (cursor.moveToFirst())
        {
            if (!cursor.isAfterLast())
            {
                // Indexes follow the columns array: 1 name, 2 to 4 totals, 5 to 7 pointers, 8
                // latest time, 9 latest date, 10 reset time. The constructor takes reset time
                // first, so index 10 comes before 2. Changing either the array order or the
                // constructor signature requires updating this mapping.
                Data_Summary Dataset = new Data_Summary(cursor.getInt(10), cursor.getInt(2), cursor.getInt(3),cursor.getInt(4),
                                                        cursor.getInt(5),cursor.getInt(6), cursor.getInt(7),cursor.getString(8),cursor.getString(9));
                // The device name is not a constructor argument, so it is set afterwards from
                // column 1. Without this the returned object would not carry the name that
                // SummaryUpdatDate uses to find the row again.
                Dataset.setDeviceID(cursor.getString(1));

                // The cursor and database are closed before returning on this early path as well
                // as on the fall-through path below.
                cursor.close();
                db.close();
                return Dataset;
            }
        }
        else{
            Log.d("DebugMessage", "No Data Find");
        }

        cursor.close();
        db.close();
        return null;
    }


    /**
     * Overwrites the totals, pointers, latest time, latest date and reset count of every summary
     * row whose name equals data's device ID. The name itself is not changed. If no row matches,
     * update affects zero rows and nothing is stored, so a row must already exist from
     * SummaryCreateData.
     */
    public void SummaryUpdatDate(Data_Summary data)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TOTAL_DAILY, data.getTotalDaily());
        values.put(KEY_TOTAL_SESSION, data.getTotalSession());
        values.put(KEY_TOTAL_MINUTE, data.getTotalMinute());

        values.put(KEY_POINTER_DAILY, data.getPointerDaily());
        values.put(KEY_POINTER_SESSION, data.getPointerSession());
        values.put(KEY_POINTER_MINUTE, data.getPointerMinute());

        values.put(KEY_LATEST_TIME, data.getLatestTime());
        values.put(KEY_LATEST_DATE, data.getLatestDate());
        values.put(KEY_RESET_TIME, data.getResetTimes());

        db.update(TABLE_SUMMARY, values, KEY_NAME+"=?", new String[]{data.getDeviceID()});

        db.close();
    }


    /**
     * Removes every summary row with this exact name. A name with no rows deletes nothing and
     * raises no error.
     */
    public void SummaryDeleteData(String Name)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf on a null String resolves to the Object overload and yields the text
        // "null". A null Name therefore matches only rows literally named that, instead of
        // failing.
        db.delete(TABLE_SUMMARY, KEY_NAME+"=?", new String[] { String.valueOf(Name) });
        db.close();
    }


    /**
     * Inserts one daily row per element of alldata, all under the given Name, in list order. No
     * check is made for an existing row with the same name and date, so repeated syncs of the same
     * day add duplicate rows. DailyReadData then returns just one of them.
     */
    public void DailyCreateData(String Name, ArrayList<Data_Daily> alldata)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Wrapping the loop in one transaction commits all rows with a single write instead of one
        // commit per insert. Readers see the batch only once the transaction ends.
        db.beginTransaction();

        for (Data_Daily data : alldata)
        {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, Name);
            values.put(KEY_DATE, data.getDate());

            values.put(KEY_DAILY_DISTANCE, data.getDistance());
            values.put(KEY_DAILY_STEP, data.getStep());
            values.put(KEY_DAILY_CALORIES, data.getCalories());

            values.put(KEY_DAILY_DEEP_SLEEP, data.getDeepSleepTime());
            values.put(KEY_DAILY_LIGHT_SLEEP, data.getLightSleepTime());
            values.put(KEY_DAILY_WAKEUP, data.getWakeUpTime());
            values.put(KEY_DAILY_ACTIVE, data.getActiveTime());

            // A failed insert returns -1 and does not throw. The loop goes on, and the rows that
            // did succeed are still committed below.
            db.insert(TABLE_DAILY, null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }


    /**
     * Never returns null. When no row matches, the caller gets the placeholder built below, with
     * date "----" and every count 0. Callers can test for that date to detect a missing day.
     */
    public Data_Daily DailyReadData(String Name, String Date)
    {
        String[] columns = { KEY_ID, KEY_NAME, KEY_DATE,
                             KEY_DAILY_DISTANCE, KEY_DAILY_STEP, KEY_DAILY_CALORIES,
                             KEY_DAILY_DEEP_SLEEP, KEY_DAILY_LIGHT_SLEEP, KEY_DAILY_WAKEUP, KEY_DAILY_ACTIVE };
        Data_Daily Dataset = new Data_Daily("----", 0, 0, 0, 0, 0, 0, 0);

        SQLiteDatabase db = this.getReadableDatabase();

        // query the daily table
        Cursor cursor = db.query(TABLE_DAILY,                       //Table to query
                columns,                                            //columns to return
                KEY_NAME+" = ? AND "+KEY_DATE+" LIKE ?",      //columns for the where clause
                new String[]{Name, Date+"%"},                           //The values for the where clause
                null,                                               //group the rows
                null,                                               //filter by row group
                null);                                              //The sort order
        // The date filter is a prefix LIKE built as Date plus "%". A full stored date matches its
        // own row, while a shorter prefix can match several days, and only the first row the
        // cursor yields is returned. Any "%" or "_" inside Date also acts as a wildcard, and
        // SQLite LIKE ignores ASCII case.
        if (cursor.moveToFirst())
        {
            if (!cursor.isAfterLast())
            {
                        // Indexes skip 0 and 1 because the id and name are not passed on. The
                        // returned object gets the stored date string from index 2, followed by
                        // distance, step, calories, deep sleep, light sleep, wake-up and active in
                        // columns array order.
                        Dataset = new Data_Daily(cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),
                                                 cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9));
                cursor.close();
                db.close();
                return Dataset;
            }
        }
        else{
            Log.d("DebugMessage", "No Data Find");
        }

        cursor.close();
        db.close();
        return Dataset;
    }


    /**
     * Same prefix match as DailyReadData, but collects every matching row instead of the first.
     * The result is an empty list, not null, when nothing matches. Rows come back in no requested
     * order, since the sort argument is null. The device name is not copied onto the items.
     */
    public ArrayList<Data_Daily> DailyReadSetData(String Name, String Date)
    {
        String[] columns = { KEY_ID, KEY_NAME, KEY_DATE,
                             KEY_DAILY_DISTANCE, KEY_DAILY_STEP, KEY_DAILY_CALORIES,
                             KEY_DAILY_DEEP_SLEEP, KEY_DAILY_LIGHT_SLEEP, KEY_DAILY_WAKEUP, KEY_DAILY_ACTIVE };
        ArrayList<Data_Daily> Dataset = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // query the daily table
        Cursor cursor = db.query(TABLE_DAILY,                        //Table to query
                columns,                                             //columns to return
                KEY_NAME+" = ? AND "+KEY_DATE+" Like ?",       //columns for the where clause
                new String[]{Name, Date+"%"},                            //The values for the where clause
                null,                                                //group the rows
                null,                                                //filter by row group
                null);                                               //The sort order

        if (cursor.moveToFirst())
        {
            // moveToNext past the last row makes isAfterLast true, which ends the loop. Dropping
            // the moveToNext call would repeat the first row forever.
            while (!cursor.isAfterLast())
            {
                        Data_Daily onedata = new Data_Daily(cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),
                                                            cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9));

                        Dataset.add(onedata);
                        cursor.moveToNext();
             }

        }
        else{
            Log.d("DebugMessage", "No Data Find");
        }

        cursor.close();
        db.close();
        return Dataset;
    }


    /**
     * Returns daily rows for all devices. Each item's device ID is filled from column 1, so
     * callers can tell the devices apart.
     */
    public ArrayList<Data_Daily> DailyReadAllData()
    {
        String[] columns = { KEY_ID, KEY_NAME, KEY_DATE,
                             KEY_DAILY_DISTANCE, KEY_DAILY_STEP, KEY_DAILY_CALORIES,
                             KEY_DAILY_DEEP_SLEEP, KEY_DAILY_LIGHT_SLEEP, KEY_DAILY_WAKEUP, KEY_DAILY_ACTIVE };
        ArrayList<Data_Daily> Dataset = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // query the daily table
        Cursor cursor = db.query(TABLE_DAILY,                               //Table to query
                columns,                                                    //columns to return
                KEY_NAME+" Like ?",                                   //columns for the where clause
                new String[]{"%"},                                          //The values for the where clause
                null,                                                       //group the rows
                null,                                                       //filter by row group
                null);                                                      //The sort order

        // The filter is name LIKE "%". That matches any non-null name, so the query returns every
        // daily row except rows whose name is NULL, because NULL LIKE anything is not true.
        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                        Data_Daily onedata = new Data_Daily(cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),
                                                            cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9));
                        onedata.setDeviceID(cursor.getString(1));

                        Dataset.add(onedata);
                        cursor.moveToNext();
            }
        }
        else{
            Log.d("DebugMessage", "No Data Find");
        }

        cursor.close();
        db.close();
        return Dataset;
    }


    /**
     * Date must hold at least seven entries; indexes 0 to 6 are read, so a shorter array throws
     * ArrayIndexOutOfBoundsException, and entries past 6 are ignored. The match is exact equality,
     * not the prefix LIKE used elsewhere. Days with no stored row are simply absent, so the list
     * can have fewer than seven items, and its order is not tied to the order of Date.
     */
    public ArrayList<Data_Daily> DailyReadWeekData(String Name, String[] Date)
    {
        String[] columns = { KEY_ID, KEY_NAME, KEY_DATE,
                             KEY_DAILY_DISTANCE, KEY_DAILY_STEP, KEY_DAILY_CALORIES,
                             KEY_DAILY_DEEP_SLEEP, KEY_DAILY_LIGHT_SLEEP, KEY_DAILY_WAKEUP, KEY_DAILY_ACTIVE };
        ArrayList<Data_Daily> Dataset = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // query the daily table
        Cursor cursor = db.query(TABLE_DAILY,                                                       //Table to query
                columns,                                                                            //columns to return
                KEY_NAME+" = ? AND ( "+KEY_DATE+" = ? OR "+KEY_DATE+" = ? OR "+KEY_DATE+" = ? OR "+KEY_DATE+" = ? OR "+KEY_DATE+" = ? OR "+KEY_DATE+" = ? OR "+KEY_DATE+" = ? )",
                new String[]{Name, Date[0], Date[1], Date[2], Date[3], Date[4], Date[5], Date[6]},  //The values for the where clause
                null,                                                                               //group the rows
                null,                                                                               //filter by row group
                null);                                                                              //The sort order

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                Data_Daily onedata = new Data_Daily(cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),
                                                    cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9));

                Dataset.add(onedata);
                cursor.moveToNext();
            }

        }
        else{
            Log.d("DebugMessage", "No Data Find");
        }

        cursor.close();
        db.close();
        return Dataset;
    }


    /**
     * Removes the daily rows whose date equals Date exactly. A prefix that DailyReadData would
     * accept deletes nothing here. Duplicate rows for that day are all removed together.
     */
    public void DailyDeleteDayData(String Name, String Date)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DAILY, KEY_NAME+"=? AND "+KEY_DATE+"=?", new String[] { Name, String.valueOf(Date) });
        db.close();
    }


    /**
     * Clears the whole daily history of one device. Other devices' rows and the other three tables
     * are left untouched.
     */
    public void DailyDeleteAllData(String Name)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DAILY, KEY_NAME+"=?", new String[] { Name });
        db.close();
    }


    /**
     * Stores one minute-table row per record, all tagged with Name, in a single transaction just
     * like DailyCreateData. No duplicate check is made, so overlapping uploads add repeated
     * minutes.
     */
    public void MinuteCreateData(String Name, ArrayList<Data_Fourbyte> alldata)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        for (Data_Fourbyte data : alldata)
        {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, Name);
            // The record's start time goes into the INTEGER date column. MinuteReadData compares
            // it against Calendar.getTimeInMillis values, so it must be an epoch time in
            // milliseconds for those day windows to select it.
            values.put(KEY_DATE, data.getStartTime());

            values.put(KEY_MINUTE_TYPE, data.getType());
            values.put(KEY_MINUTE_DISTANCE, data.getDistance());
            values.put(KEY_MINUTE_STEP_MOVE, data.getStep_or_Move());
            values.put(KEY_MINUTE_CALORIES, data.getCalories());
            // SQLite has no boolean type, so each flag is written as 1 or 0 and turned back into a
            // boolean with an == 1 test when read.
            values.put(KEY_MINUTE_SLEEP, data.getSleepStatus()?1:0);
            values.put(KEY_MINUTE_ACTIVE, data.getActiveStatus()?1:0);

            db.insert(TABLE_MINUTE, null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }


    /**
     * Returns the minute rows of Name whose stored start time falls inside a window derived from
     * the date Time, inclusive at both ends. The window is the whole day when Normal is true, and
     * noon-to-noon ending on that day when it is false. An empty list, not null, means nothing
     * matched.
     */
    public ArrayList<Data_Fourbyte> MinuteReadData(String Name, String Time, boolean Normal)
    {
        String[] columns = { KEY_ID, KEY_NAME, KEY_DATE,
                             KEY_MINUTE_TYPE, KEY_MINUTE_DISTANCE, KEY_MINUTE_STEP_MOVE,
                             KEY_MINUTE_CALORIES, KEY_MINUTE_SLEEP, KEY_MINUTE_ACTIVE };
        ArrayList<Data_Fourbyte> Dataset = new ArrayList<>();

        Calendar STimeControl;
        Calendar ETimeControl;
        // The date must use the pattern "yy-MM-dd", for example "21-03-05". A two-digit year is
        // placed within the 80 years before and 20 years after the moment the format object is
        // created. The resulting instant is in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        STimeControl = Calendar.getInstance();
        ETimeControl = Calendar.getInstance();
        // If parsing fails, the exception is swallowed and both calendars keep the current moment.
        // The window is then built around today's date instead of the requested one. A successful
        // parse leaves milliseconds at 0.
        try { STimeControl.setTime(sdf.parse(Time)); ETimeControl.setTime(sdf.parse(Time)); }
        catch (Exception ignored) {}

        // Normal: the whole given day; otherwise noon of the previous day to noon of the given day
        if(Normal) {
            // With Time "21-03-05" and Normal true, the window runs from 2021-03-05 00:00:00 to
            // 2021-03-05 23:59:59 local time.
            STimeControl.set(Calendar.HOUR_OF_DAY, 0);
            STimeControl.set(Calendar.MINUTE, 0);
            STimeControl.set(Calendar.SECOND, 0);

            ETimeControl.set(Calendar.HOUR_OF_DAY, 23);
            ETimeControl.set(Calendar.MINUTE, 59);
            ETimeControl.set(Calendar.SECOND, 59);
        }
            else {
            // With Normal false and the same Time, the start moves back one day to 2021-03-04
            // 12:00:00 and the end is 2021-03-05 12:00:00. So a night that spans midnight falls in
            // one window. A row exactly at noon matches both this call and the next day's call.
            STimeControl.add(Calendar.DAY_OF_YEAR,-1);
            STimeControl.set(Calendar.HOUR_OF_DAY, 12);
            STimeControl.set(Calendar.MINUTE, 0);
            STimeControl.set(Calendar.SECOND, 0);

            ETimeControl.set(Calendar.HOUR_OF_DAY, 12);
            ETimeControl.set(Calendar.MINUTE, 0);
            ETimeControl.set(Calendar.SECOND, 0);
        }


        // The bounds are bound as strings, but because the date column has INTEGER affinity,
        // SQLite converts them to numbers before comparing. The range test therefore works
        // numerically rather than as text.
        SQLiteDatabase db = this.getReadableDatabase();

        // query the minute table
        Cursor cursor = db.query(TABLE_MINUTE,                                                  //Table to query
                columns,                                                                        //columns to return
                KEY_NAME+" = ? AND ("+KEY_DATE+" >=? AND "+KEY_DATE+" <=? )",   //columns for the where clause
                new String[]{Name, String.valueOf(STimeControl.getTimeInMillis()), String.valueOf(ETimeControl.getTimeInMillis())},             //The values for the where clause
                null,                                                                           //group the rows
                null,                                                                           //filter by row group
                null);                                                                          //The sort order

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                        // Columns 3 to 8 map to type, distance, step or move, calories, sleep and
                        // active in constructor order. The start time and device name are not
                        // constructor arguments and are set right after from columns 2 and 1, with
                        // getLong because millisecond times exceed the int range.
                        Data_Fourbyte onedata = new Data_Fourbyte(cursor.getInt(3),cursor.getInt(4),cursor.getInt(5),
                                                                  cursor.getInt(6),cursor.getInt(7)==1,cursor.getInt(8)==1);
                        onedata.setStartTime(cursor.getLong(2));
                        onedata.setDeviceID(cursor.getString(1));

                        Dataset.add(onedata);
                        cursor.moveToNext();
            }
        }
        else{
            Log.d("DebugMessage", "No Data Find");
        }

        cursor.close();
        db.close();
        return Dataset;
    }


    /**
     * Returns every minute row with a non-null name across all devices, each item carrying its
     * start time and device name. The whole table is loaded into memory at once.
     */
    public ArrayList<Data_Fourbyte> MinuteReadAllData()
    {
        String[] columns = { KEY_ID, KEY_NAME, KEY_DATE,
                             KEY_MINUTE_TYPE, KEY_MINUTE_DISTANCE, KEY_MINUTE_STEP_MOVE,
                             KEY_MINUTE_CALORIES, KEY_MINUTE_SLEEP, KEY_MINUTE_ACTIVE };
        ArrayList<Data_Fourbyte> Dataset = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // query the minute table
        Cursor cursor = db.query(TABLE_MINUTE,                                                  //Table to query
                columns,                                                                        //columns to return
                KEY_NAME+" LIKE ?" ,                                                      //columns for the where clause
                new String[]{"%"},                                                              //The values for the where clause
                null,                                                                           //group the rows
                null,                                                                           //filter by row group
                null);                                                                          //The sort order

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                        Data_Fourbyte onedata = new Data_Fourbyte(cursor.getInt(3),cursor.getInt(4),cursor.getInt(5),
                                                                  cursor.getInt(6),cursor.getInt(7)==1,cursor.getInt(8)==1);
                        onedata.setStartTime(cursor.getLong(2));
                        onedata.setDeviceID(cursor.getString(1));

                        Dataset.add(onedata);
                        cursor.moveToNext();
            }
        }
        else{
            Log.d("DebugMessage", "No Data Find");
        }

        cursor.close();
        db.close();
        return Dataset;
    }


    /**
     * Deletes the minute rows of Name whose start time is at or after Date, in milliseconds. The
     * condition has no upper bound, so every later day is removed too, not just the one beginning
     * at Date.
     */
    public void MinuteDeleteDayData(String Name, long Date)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MINUTE, KEY_NAME+"=? AND "+KEY_DATE+" >= ?", new String[] { Name, String.valueOf(Date) });
        db.close();
    }


    public void MinuteDeleteAllData(String Name)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MINUTE, KEY_NAME+"=?", new String[] { Name });
        db.close();
    }


    /**
     * Inserts the sessions under Name in one transaction, walking the list from last element to
     * first. The last element therefore receives the lowest id and the first element the highest.
     * Callers reading ids or insertion order should expect this reversal.
     */
    public void SessionCreateData(String Name, ArrayList<Data_Session> alldata)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        for (int i = alldata.size()-1; i>=0; i--)
        {
            Data_Session data = alldata.get(i);

            ContentValues values = new ContentValues();
            values.put(KEY_NAME, Name);
            values.put(KEY_DATE, data.getDate());

            values.put(KEY_SESSION_START_MINUTE, data.getStart_Minute());
            values.put(KEY_SESSION_START_SECOND, data.getStart_Second());
            values.put(KEY_SESSION_END_MINUTE, data.getEnd_Minute());
            values.put(KEY_SESSION_END_SECOND, data.getEnd_Second());
            values.put(KEY_SESSION_DISTANCE, data.getDistance());
            values.put(KEY_SESSION_STEP, data.getStep());
            values.put(KEY_SESSION_CALORIES, data.getCalories());

            db.insert(TABLE_SESSION, null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }


    /**
     * Returns every session row of Name as a list that is empty when nothing is stored. Unlike
     * SessionReadAllData, the items do not get the device name set.
     */
    public ArrayList<Data_Session> SessionReadData(String Name)
    {
        String[] columns = { KEY_ID, KEY_NAME, KEY_DATE,
                             KEY_SESSION_START_MINUTE, KEY_SESSION_START_SECOND,
                             KEY_SESSION_END_MINUTE, KEY_SESSION_END_SECOND,
                             KEY_SESSION_DISTANCE, KEY_SESSION_STEP, KEY_SESSION_CALORIES };
        ArrayList<Data_Session> Dataset = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // query the session table
        Cursor cursor = db.query(TABLE_SESSION,                                                 //Table to query
                columns,                                                                        //columns to return
                KEY_NAME+" = ?",                                                          //columns for the where clause
                new String[]{Name},                                                             //The values for the where clause
                null,                                                                           //group the rows
                null,                                                                           //filter by row group
                null);                                                                          //The sort order

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                        // Index 2 is the stored date text, 3 to 6 are start minute, start second,
                        // end minute and end second, and 7 to 9 are distance, step and calories.
                        // This is the order the Data_Session constructor receives them in.
                        Data_Session onedata = new Data_Session(cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),
                                                          cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9));

                        Dataset.add(onedata);
                        cursor.moveToNext();
            }
        }
        else{
            Log.d("DebugMessage", "No Data Find");
        }

        cursor.close();
        db.close();
        return Dataset;
    }


    /**
     * Same as SessionReadData but across all devices with non-null names, and each item's device
     * ID is filled from column 1.
     */
    public ArrayList<Data_Session> SessionReadAllData()
    {
        String[] columns = { KEY_ID, KEY_NAME, KEY_DATE,
                KEY_SESSION_START_MINUTE, KEY_SESSION_START_SECOND,
                KEY_SESSION_END_MINUTE, KEY_SESSION_END_SECOND,
                KEY_SESSION_DISTANCE, KEY_SESSION_STEP, KEY_SESSION_CALORIES };
        ArrayList<Data_Session> Dataset = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // query the session table
        Cursor cursor = db.query(TABLE_SESSION,                                                 //Table to query
                columns,                                                                        //columns to return
                KEY_NAME+" LIKE ?",                                                       //columns for the where clause
                new String[]{"%"},                                                              //The values for the where clause
                null,                                                                           //group the rows
                null,                                                                           //filter by row group
                null);                                                                          //The sort order

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                Data_Session onedata = new Data_Session(cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),
                        cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9));
                onedata.setDeviceID(cursor.getString(1));

                Dataset.add(onedata);
                cursor.moveToNext();
            }
        }
        else{
            Log.d("DebugMessage", "No Data Find");
        }

        cursor.close();
        db.close();
        return Dataset;
    }


    /**
     * Deletes the sessions of Name on exactly Date that start at startMinute and startSecond.
     */
    public void SessionDeleteDayData(String Name, String Date, int startMinute , int startSecond)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("DebugMessage", "Delete :"+Name+"  "+Date+"  "+startMinute+"  "+startSecond);
        // All four conditions are plain equality, so Date must match the stored text exactly. The
        // number of removed rows is kept only to be logged; it is 0 when no session matches.
        int deletedRows = db.delete(TABLE_SESSION,
                KEY_NAME+" =?  AND "+KEY_DATE+" =?  AND "+KEY_SESSION_START_MINUTE+" =?  AND "+KEY_SESSION_START_SECOND+" =? ",
                new String[]{Name, Date, String.valueOf(startMinute), String.valueOf(startSecond)});
        Log.d("DebugMessage", "Location : "+deletedRows);
        db.close();
    }


    /**
     * Like SessionDeleteDayData, but the date test is a substring match: Date is wrapped in "%" on
     * both sides, so any stored date containing it qualifies, for example "03-05" inside
     * "21-03-05".
     */
    public void SessionDeleteSameDayData(String Name, String Date, int MTime, int STime)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The minute and second use LIKE without wildcards. The stored integer is compared by its
        // text form, so 5 matches "5" only, which acts as equality. Only the date term widens the
        // match.
        db.delete(TABLE_SESSION,
                KEY_NAME+"=? AND "+KEY_DATE+" LIKE ? AND "+KEY_SESSION_START_MINUTE+" LIKE ? AND "+KEY_SESSION_START_SECOND+" LIKE ?",
                new String[]{Name, "%"+Date+"%", String.valueOf(MTime), String.valueOf(STime)});
        db.close();
    }


    /**
     * Removes every session of one device and leaves the other tables as they are. Clearing a
     * device fully also needs the summary, daily and minute delete-all calls.
     */
    public void SessionDeleteAllData(String Name)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SESSION, KEY_NAME+"=?", new String[] { Name });
        db.close();
    }


}
