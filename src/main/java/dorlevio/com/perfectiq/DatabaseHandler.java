/*
 * Stores daily health readings in a local SQLite table, one row per insert keyed by a DATE text,
 * and reads them back by that date. Weight and distance are kept in both imperial and metric
 * columns: on insert a User supplies the converted value, and isImperial decides which column gets
 * the value as entered and which gets the conversion. Reads pick the columns for the current unit,
 * and return null or "0" when no row matches. Each method that opens the database closes it before
 * returning, including on the caught-exception paths.
 */
package dorlevio.com.perfectiq;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
	
	/**
	 * Kept so inserts and reads can build a new User each time to learn the unit mode and do
	 * conversions.
	 */
	private Context context;
	/**
	 * Raising this makes onUpgrade run, which discards every stored report.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "reportsDB.db";
	private static final String TABLE_REPORTS = "REPORTS";
	
	public static final String COLUMN_ID = "ID";
    public static final String COLUMN_WEIGHT_IMPERIAL = "WEIGHT";
    public static final String COLUMN_WEIGHT_METRIC = "WEIGHT_METRIC";
    public static final String COLUMN_BODYFAT = "BODYFAT";
    public static final String COLUMN_CALORIES = "CALORIES";
    public static final String COLUMN_STEPS = "STEPS";
    public static final String COLUMN_DISTANCE_IMPERIAL = "DISTANCE";
    public static final String COLUMN_DISTANCE_METRIC = "DISTANCE_METRIC";
    public static final String COLUMN_SLEEP = "SLEEP";
    public static final String COLUMN_DATE = "DATE";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	} //end constructor
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the indexes getStatsFromSelectedDate reads: 0 ID, 1 WEIGHT, 2
		// WEIGHT_METRIC, 3 BODYFAT, 4 CALORIES, 5 STEPS, 6 DISTANCE, 7 DISTANCE_METRIC, 8 SLEEP, 9
		// DATE.
		String CREATE_REPORTS_TABLE = "CREATE TABLE " + TABLE_REPORTS + " ("
                + COLUMN_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + COLUMN_WEIGHT_IMPERIAL + " VARCHAR(10) NOT NULL, " +
                COLUMN_WEIGHT_METRIC + " VARCHAR(10) NOT NULL, " + COLUMN_BODYFAT + " VARCHAR(10) NOT NULL, " + 
                COLUMN_CALORIES + " VARCHAR(10) NOT NULL, " + COLUMN_STEPS + " VARCHAR(10) NOT NULL, " +
                COLUMN_DISTANCE_IMPERIAL + " VARCHAR(10) NOT NULL, " + COLUMN_DISTANCE_METRIC + " VARCHAR(10) NOT NULL, " +
                COLUMN_SLEEP + " VARCHAR(13) NOT NULL, " + COLUMN_DATE + " VARCHAR(25) NOT NULL);";
        
		db.execSQL(CREATE_REPORTS_TABLE);
	} //end onCreate()

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table loses all rows; onCreate then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORTS);
		onCreate(db);
	} //end onUpgrade()
	
	
	
	public void insertRowsIntoDB(String weight, String bodyfat,String calories, String steps, String distance, 
			String sleep, String date) {
		User user = new User(this.context);
		// Both conversions are done before the branch; the branch only decides placement. For an
		// imperial user entering weight w, WEIGHT gets w and WEIGHT_METRIC gets getOtherWeight(w);
		// for a metric user it is the reverse.
		String oppositeMeasurementWeight = user.getOtherWeight(weight);
		String oppositeMeasurementDistance = user.getOtherDistance(distance);
		ContentValues values = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		
		if(user.isImperial()==true) {
			try {
				values.put(COLUMN_WEIGHT_IMPERIAL, weight);
				values.put(COLUMN_WEIGHT_METRIC, oppositeMeasurementWeight);
				values.put(COLUMN_BODYFAT, bodyfat);
				values.put(COLUMN_CALORIES, calories);
				values.put(COLUMN_STEPS, steps);
				values.put(COLUMN_DISTANCE_IMPERIAL, distance);
				values.put(COLUMN_DISTANCE_METRIC, oppositeMeasurementDistance);
				values.put(COLUMN_SLEEP, sleep);
				values.put(COLUMN_DATE, date);
				
				// Every column but ID is NOT NULL, so all nine values must be non-null for the row
				// to be stored.
				db.insert(TABLE_REPORTS, null, values);
				values.clear();
				values = null;
				db.close();
			} catch (Exception e) {
				values.clear();
				db.close();
			}
		} //end if
		else 
		{
			try {
				values.put(COLUMN_WEIGHT_IMPERIAL, oppositeMeasurementWeight);
				values.put(COLUMN_WEIGHT_METRIC, weight);
				values.put(COLUMN_BODYFAT, bodyfat);
				values.put(COLUMN_CALORIES, calories);
				values.put(COLUMN_STEPS, steps);
				values.put(COLUMN_DISTANCE_IMPERIAL, oppositeMeasurementDistance);
				values.put(COLUMN_DISTANCE_METRIC, distance);
				values.put(COLUMN_SLEEP, sleep);
				values.put(COLUMN_DATE, date);
				
				db.insert(TABLE_REPORTS, null, values);
				values.clear();
				values = null;
				db.close();
			} catch (Exception e) {
				values.clear();
				db.close();
			}
		} //end else
	} //end insertRowsIntoDB
	
	public void insertBlanksIntoDB(String selectedDate) 
	{
		// These are passed as if entered in the user's current unit, so insertRowsIntoDB still
		// converts "000" and "0.00 " for the other unit's columns. The sleep text matches the
		// fallback used by getPreviousNightSleep.
		String zeroWeightIMP = "000";
		String zero = "0";
		String zeroDistanceIMP = "0.00 ";
		String zeroSleep = "00 hr 00 min";
		insertRowsIntoDB(zeroWeightIMP, zero, zero, zero, zeroDistanceIMP, zeroSleep, selectedDate);
	} //end insertBlanksIntoDB
	
	
	/**
	 * Uses only the first row whose DATE equals date. The selectedDevice value sets how many
	 * values come back. For 0 or 4 there are six: weight, body fat, calories, steps, distance and
	 * sleep. For 1 or 2 there are four, and for 3 two. Any other index gives null.
	 */
	public String[] getStatsFromSelectedDate(String date, int selectedDevice)
	{
		String[] statsFromSelectedDate = null;
		User user = new User(this.context);
		SQLiteDatabase db = getReadableDatabase();
		String QUERY = "SELECT * FROM " + TABLE_REPORTS + " WHERE " + COLUMN_DATE + " = ?;";
		Cursor cursor = db.rawQuery(QUERY, new String[]{String.valueOf(date)});
		if(cursor != null) {
			// With no matching row the cursor stays before the first row, so the first getString
			// throws and the catch returns null.
			cursor.moveToFirst();
		
			if(user.isImperial()) {
				//IMPERIAL MODE
				try {
					//PULL WEIGHT, BODY FAT, CALORIES, STEPS, DISTANCE, SLEEP FROM DATABASE 
						if(selectedDevice==0 || selectedDevice==4)
						{ 
							// Imperial mode reads weight from index 1 and distance from index 6.
							statsFromSelectedDate = new String[]{ cursor.getString(1),
								cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(8)
							  };
						}//end if
						if(selectedDevice==1 || selectedDevice==2)
						{
							statsFromSelectedDate = new String[]{ cursor.getString(1),
									cursor.getString(3), cursor.getString(4), cursor.getString(5)
							  };
						}
						if(selectedDevice==3)
						{
							statsFromSelectedDate = new String[]{ cursor.getString(1),
									cursor.getString(3)
							  };
						}
				}
				catch(Exception e) {
					cursor.close();
					db.close();
					return null;
				} //end catch 
			} //end if
			
			else
			{
			//METRIC MODE
				try {
					//PULL WEIGHT, BODY FAT, CALORIES, STEPS, DISTANCE, SLEEP FROM DATABASE
					if(selectedDevice==0 || selectedDevice==4)
					{
						// Metric mode reads weight from index 2 and distance from index 7; the
						// other indexes match the imperial branch.
						statsFromSelectedDate = new String[]{cursor.getString(2),
								cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(7), cursor.getString(8)
						};
					}//end if
					
					if(selectedDevice==1 || selectedDevice==2)
					{
						statsFromSelectedDate = new String[]{cursor.getString(2),
								cursor.getString(3), cursor.getString(4), cursor.getString(5)
						};
					}//end if
					
					if(selectedDevice==3)
					{
						statsFromSelectedDate = new String[]{cursor.getString(2),
								cursor.getString(3)
						};
					}
					
				} //end try
				catch(Exception e) 
				{
					cursor.close();
					db.close();
					return null;
				} //end catch
			} //end else
			cursor.close();
			db.close();
		} //end if
		else
		{
			statsFromSelectedDate = null;
		}
		return statsFromSelectedDate;
	} //end getStatsFromSelectedDate
		
	public String getPreviousNightSleep(User user, String date) {
		// The "0" check covers pullFieldFromDB's result when the previous date has no row or an
		// empty sleep value.
		String previousDate = user.getPreviousDateForSleep(date);
		//GRAP SLEEP FROM PREVIOUS NIGHT
		String previousNightSleep = pullFieldFromDB(COLUMN_SLEEP, previousDate);
		if ("0".equals(previousNightSleep) || (previousNightSleep == null)) {
			previousNightSleep = "00 hr 00 min";
		} //end if
	
		 return previousNightSleep;
	} //end getPreviousNightSleep
	
	
	public String pullFieldFromDB(String databaseField, String date)
	{
		String selectedField = null;
		SQLiteDatabase db = getWritableDatabase();
		// The column name is concatenated into the SQL, so it must be one of the column constants;
		// only the date is bound as a parameter.
		String QUERY = "SELECT "+ databaseField +" FROM "+ TABLE_REPORTS +" WHERE "+ 
				COLUMN_DATE +" = ?;";
		Cursor cursor = db.rawQuery(QUERY, new String[]{String.valueOf(date)});
		if(cursor != null) {
			cursor.moveToFirst();
		}
		
		try {
			selectedField = cursor.getString(0);
			// A null value makes this call throw into the catch, so null and empty both yield "0".
			// The method therefore returns either "0" or a non-empty string.
			if(selectedField.equalsIgnoreCase("")) {
				cursor.close();
				cursor = null;
				db.close();
				db = null;
				return "0";
			} //end if
		} //end try
		catch(Exception e) {
			cursor.close();
			db.close();
			return "0";
		} //end catch
		cursor.close();
		db.close();
		return selectedField;
	} //end pullFieldFromDB
	
	
	
	public void updatePreviousEntryField(String date, String databaseField, String newData)
	{
	    ContentValues values = new ContentValues();
	    values.put(databaseField, newData);
	    SQLiteDatabase db = getWritableDatabase();
	    // Which row to update, based on the date
	    db.update(TABLE_REPORTS, values, "DATE=?", 
        		new String[]{date});
	    values.clear();
	    db.close();
	} //end updatePreviousEntryField

	
} //end class
