/*
 * Loads six yearly statistic arrays off the calling thread, one per 100 ms step, in viewKeys
 * order. For each key it asks the User singleton for that key's field and preference, together
 * with the given date. Each result goes into its own field. The thread stops after the sixth load,
 * or earlier when setRunning(false) is called. Other threads poll allStatsLoaded and then read the
 * getters.
 */
package dorlevio.com.perfectiq.reports;

import android.content.Context;
import android.util.Log;

import dorlevio.com.perfectiq.User;

public class YearlyStatsThread implements Runnable {
    private static final String TAG = "YearlyStatsThread";

	private Context context;
	
	private int keyIndex = 0;
	private volatile boolean running = true;

    private String date;

    private String[] weightStats;
	private String[] bodyFatStats;
	private String[] calorieStats;
	private String[] distanceStats;
	private String[] stepsStats;
	private volatile String[] sleepStats;

    /**
     * Order matters: setValuesToArrays maps each index to a field by position, and sleep must stay
     * last for allStatsLoaded to work.
     */
    private String[] viewKeys = {"weight","body fat","calories","steps","distance","sleep"};

	public YearlyStatsThread(Context context, String date) {
		this.context = context;
        this.date = date;
	}

	@Override
	public void run() {
		while(running) {
			try {
				Thread.sleep(100);
				// If the sleep is interrupted, both this load and the increment are skipped, so
				// the next pass retries the same key.
				setValuesToArrays(keyIndex);
				keyIndex++;
			} catch (InterruptedException e) {
				Log.e(TAG, "thread interrupted at " + e);
			}
			// Stops once index 5 has loaded; six keys means six passes, taking at least 600 ms.
			if(keyIndex == viewKeys.length) {
				running = false;
			}
		}
	}
	
	private String[] getYearlyValues(int keyIndex) {
		User user = User.getInstance(context);
        // Both User lookups take the same view key, so the field and the preference always
        // describe one statistic.
        return user.getSelectedYearlyStatistics(user.fieldBasedOnViewKey(viewKeys[keyIndex]), user.preferenceBasedOnViewKey(viewKeys[keyIndex]), date);
	}
	
	private void setValuesToArrays(int keyIndex) {
		// Case numbers must match viewKeys positions; an index outside 0..5 stores nothing.
		switch (keyIndex) {
		case 0:
			weightStats = getYearlyValues(keyIndex);
			break;
		case 1:
			bodyFatStats = getYearlyValues(keyIndex);
			break;
		case 2:
			calorieStats = getYearlyValues(keyIndex);
			break;
		case 3:
			stepsStats = getYearlyValues(keyIndex);
			break;
		case 4:
			distanceStats = getYearlyValues(keyIndex);
			break;
		case 5:
			sleepStats = getYearlyValues(keyIndex);
			break;
		}
	}
	
	/**
	 * Sleep is the last key loaded, so this is true only once the final load has returned a
	 * non-null array. sleepStats is volatile, so the arrays written before it are seen as well.
	 */
	public boolean allStatsLoaded() {
		if(sleepStats != null)
			return true;
		else
			return false;
	}

	public String[] getWeightStats() {
		return weightStats;
	}

	public void setWeightStats(String[] weightStats) {
		this.weightStats = weightStats;
	}

	public String[] getBodyFatStats() {
		return bodyFatStats;
	}

	public void setBodyFatStats(String[] bodyFatStats) {
		this.bodyFatStats = bodyFatStats;
	}

	public String[] getCalorieStats() {
		return calorieStats;
	}

	public void setCalorieStats(String[] calorieStats) {
		this.calorieStats = calorieStats;
	}

	public String[] getDistanceStats() {
		return distanceStats;
	}

	public void setDistanceStats(String[] distanceStats) {
		this.distanceStats = distanceStats;
	}

	public String[] getStepsStats() {
		return stepsStats;
	}

	public void setStepsStats(String[] stepsStats) {
		this.stepsStats = stepsStats;
	}

	public String[] getSleepStats() {
		return sleepStats;
	}

	public void setSleepStats(String[] sleepStats) {
		this.sleepStats = sleepStats;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

}
