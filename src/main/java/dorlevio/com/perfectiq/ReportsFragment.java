/*
 * Builds the reports list: one row per tracked stat, each with a title, an image, the day's value
 * and a bar showing progress toward a goal saved in preferences. onResume reads the device type
 * and today's date from User and loads the stats. It then picks the titles and images for that
 * device, pairs them into ReportsListing rows and hands them to ReportsListAdapter, whose getView
 * sizes each row's bar. onPause clears every field, so the whole list is rebuilt on each resume.
 * Tapping a row opens ReportsActivity with a key chosen by the row's position.
 */
package dorlevio.com.perfectiq;

import android.app.ListFragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dorlevio.com.perfectiq.reports.ReportsActivity;

import java.util.ArrayList;

public class ReportsFragment extends ListFragment {

    private static final String ARG_SECTION_REPORTS = "reports_argument";
    private static final String TAG = "ReportsFragment";

    /**
     * Shared User singleton; every preference, date and database helper call in this class goes
     * through it.
     */
    private User user;

    /**
     * Device type parsed from the "device" preference; it picks the titles, images and stat
     * layout.
     */
    private int device;
    private String[] stats;
    private String[] titles;
    private TypedArray images;
    private ArrayList<ReportsListing> reportsListing;
    private ReportsListAdapter reportsAdapter;
    /**
     * Date the list shows; onResume sets it to today and saves it under "currentMenuDate".
     */
    private String currentMenuDate;
    /**
     * Blocks row clicks while true; nullifyAll resets it to false.
     */
    private boolean isEditing;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ReportsFragment newInstance(int sectionNumber) {
        ReportsFragment fragment = new ReportsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_REPORTS, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = User.getInstance(getActivity());

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Integer.parseInt throws if the saved "device" value is not a whole number.
        device = Integer.parseInt(user.retrieveSavedPreference("device"));
        currentMenuDate = user.getCurrentDate();
        user.saveInPreferences("currentMenuDate", currentMenuDate);

        getActivity().getActionBar().setTitle(getString(R.string.reports));

        // Order matters here: getTheDashboardImagesAndTitles also fills titles, and
        // getAttributeList reads stats, titles and images together.
        stats = selectedUserStats();
        images = getTheDashboardImagesAndTitles();
        reportsListing = getAttributeList();
        reportsAdapter = new ReportsListAdapter(reportsListing);
        setListAdapter(reportsAdapter);
        // Recycled only after getAttributeList has pulled every drawable, because a TypedArray
        // cannot be read after recycle.
        images.recycle();

    }

    @Override
    public void onPause() {
        super.onPause();

        nullifyAll();
    }

    private String[] selectedUserStats() {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        //Check to see if there's actual information saved in the currentsday DB if not then insert and save blanks
        String[] statsInDBToday = db.getStatsFromSelectedDate(user.getCurrentDate(), device);
        // A null result for today means no row exists yet, so blanks are written before any stats
        // are read.
        if (statsInDBToday == null) {
            Log.d(TAG, "the stats in today's archive are bogus");
            user.insertBlanksForNewDay();
        }

        String[] stats;
        // Today's stats come from User; any other date reads the row saved for that date.
        if (currentMenuDate.equalsIgnoreCase(user.getCurrentDate())) {
            stats = user.reportsListBasedOnDevice(device);

            // Devices 0 and 4 show sleep at index 5, overwritten with the SLEEP field of the
            // previous day. A null or "0" there writes blanks for that day and shows "00 hr 00
            // min".
            if (device == 0 || device == 4) {
                stats[5] = db.pullFieldFromDB("SLEEP", user.getThePreviousDay());

                if (stats[5] == null || stats[5].equalsIgnoreCase("0")) {
                    db.insertBlanksIntoDB(user.getThePreviousDay());
                    stats[5] = "00 hr 00 min";
                }
            }
        } else {
            stats = db.getStatsFromSelectedDate(currentMenuDate, device);
            Log.d(TAG, "stats in selectedUser stats is " + stats.length);
        }

        // Closed only after every read and insert above, since both branches use db.
        db.close();

        return stats;
    }

    /**
     * Returns every field to its start value; onResume rebuilds them all.
     */
    private void nullifyAll() {
        device = 0;
        stats = null;
        titles = null;
        images = null;
        reportsListing = null;
        reportsAdapter = null;
        currentMenuDate = null;
        isEditing = false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (!isEditing) {
            Intent intent = new Intent(getActivity(), ReportsActivity.class);
            // Position picks the key, so the row order must match getViewkey.
            String VIEWKEY = getViewkey(position);
            intent.putExtra("VIEWKEY", VIEWKEY);
            startActivity(intent);
        }
    }

    private String getViewkey(int position) {
        String VIEWKEY = "";
        // Positions 0 to 5 map to weight, body fat, calories, steps, distance and sleep; any other
        // position sends an empty key.
        switch (position) {
            case 0:
                VIEWKEY = getString(R.string.weight);
                break;
            case 1:
                VIEWKEY = getString(R.string.body_fat);
                break;
            case 2:
                VIEWKEY = getString(R.string.calories);
                break;
            case 3:
                VIEWKEY = getString(R.string.steps);
                break;
            case 4:
                VIEWKEY = getString(R.string.distance);
                break;
            case 5:
                VIEWKEY = getString(R.string.sleep);
                break;
        }
        return VIEWKEY;
    }

    /**
     * Pairs titles[i] with stats[i] and images[i]. Both stats and images must hold at least
     * titles.length entries. A null stats array is replaced by blanks for the new day and User's
     * list.
     */
    private ArrayList getAttributeList() {
        ArrayList<ReportsListing> reportsContainer = new ArrayList<ReportsListing>();

        if (stats == null) {
            user.insertBlanksForNewDay();
            stats = user.reportsListBasedOnDevice(device);
        }

        for (int i = 0; i < titles.length; i++) {
            ReportsListing reportsListing = new ReportsListing(titles[i], stats[i]);
            reportsListing.setDashboardImage(images.getDrawable(i));
            reportsContainer.add(reportsListing);
        }

        return reportsContainer;
    }

    /**
     * Also sets the titles field as a side effect. Devices 0 and 4 share one set, and so do 1 and
     * 2. Any other value returns null and leaves titles unchanged.
     */
    private TypedArray getTheDashboardImagesAndTitles() {
        TypedArray images = null;
        switch (device) {
            case 0:
                images = getResources().obtainTypedArray(R.array.dashboard_perfect_iq_images_array);
                titles = getResources().getStringArray(R.array.reports_titles_array);
                break;
            case 1:
                images = getResources().obtainTypedArray(R.array.dashboard_calorie_monitor_images_array);
                titles = getResources().getStringArray(R.array.calorie_monitor_array);
                break;
            case 2:
                images = getResources().obtainTypedArray(R.array.dashboard_calorie_monitor_images_array);
                titles = getResources().getStringArray(R.array.calorie_monitor_array);
                break;
            case 3:
                images = getResources().obtainTypedArray(R.array.dashboard_scale_pro_images_array);
                titles = getResources().getStringArray(R.array.scale_array);
                break;
            case 4:
                images = getResources().obtainTypedArray(R.array.dashboard_perfect_iq_images_array);
                titles = getResources().getStringArray(R.array.reports_titles_array);
                break;
        }
        return images;
    }

    /**
     * Reads both preferences and adds 60 for each whole hour, then the minutes. "08" and "00" give
     * "480.0"; any fraction of an hour is dropped.
     */
    private String getGoalSleepInMinutes(String prefHours, String prefMinutes) {
        double hours = Double.parseDouble(user.retrieveSavedPreference(prefHours));
        double minutes = Double.parseDouble(user.retrieveSavedPreference(prefMinutes));
        double totalSleep = 0;

        for (int i = 0; i < (int) hours; i++) {
            totalSleep += 60;
        }

        totalSleep += minutes;

        return String.valueOf(totalSleep);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated only while the "bluetoothConnected" preference equals "CONNECTED",
        // in any case.
        if (user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("CONNECTED")) {
            inflater.inflate(R.menu.menu_connected, menu);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The connected item only logs; handling still passes to the superclass.
        if (item.getItemId() == R.id.menuConnectedItem) {
            Log.d(TAG, "CONNECTED pressed");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One row of the list: a title, a stat string and its image.
     */
    private class ReportsListing {
        private String title;
        private String content;
        private Drawable dashboardImage;

        public ReportsListing(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Unlike the constructor, both setters store the text in upper case.
         */
        public void setTitle(String title) {
            this.title = title.toUpperCase();
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content.toUpperCase();
        }

        public Drawable getDashboardImage() {
            return dashboardImage;
        }

        public void setDashboardImage(Drawable dashboardImage) {
            this.dashboardImage = dashboardImage;
        }

        /**
         * Stat with the extras User removes; statsPercentage parses the result as a number.
         */
        public String trimContent() {
            return user.trimTheExtras(getContent());
        }
    }

    /**
     * Passes 0 as the layout id because getView inflates fragment_reports itself.
     */
    private class ReportsListAdapter extends ArrayAdapter<ReportsListing> {
        public ReportsListAdapter(ArrayList<ReportsListing> reportsListing) {
            super(getActivity(), 0, reportsListing);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every view below is set again on each call and no old value is
            // left behind.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.fragment_reports, null);
            }

            // configure the view for reports listing
            ReportsListing reportsListing = getItem(position);

            // title pertaining to information
            TextView reportsTitleTextView = (TextView)convertView.findViewById(R.id.reportsTitleTextView);
            Typeface playRegular = Typeface.createFromAsset(getActivity().getAssets(),
                    "play_regular.ttf");
            reportsTitleTextView.setText(reportsListing.getTitle());
            reportsTitleTextView.setTypeface(playRegular);
            reportsTitleTextView.setTextColor(getResources().getColor(R.color.gray));

            // the user's stat value
            Typeface playBold = Typeface.createFromAsset(getActivity().getAssets(),
                    "play_bold.ttf");
            TextView reportsUserContentTextView = (TextView)convertView.findViewById(R.id.reportsUserStats);
            reportsUserContentTextView.setText(reportsListing.getContent());
            reportsUserContentTextView.setTypeface(playBold);

            // the dashboard image of the listing
            ImageView reportsDashboardImageView = (ImageView)convertView.findViewById(R.id.reportsDashboardImageView);
            reportsDashboardImageView.setImageDrawable(reportsListing.getDashboardImage());

            // set the progress bar
            CustomBar progressBar = (CustomBar)convertView.findViewById(R.id.reportsProgressBar);
            // Set to green on every bind, so a reused row that setProgressBar turned red starts
            // green again.
            progressBar.setHexadecimalColor("#006400");

            CustomBar fullBar = (CustomBar)convertView.findViewById(R.id.reportsFullBar);
            fullBar.setHexadecimalColor("#CCCCCC");
            // Full bar is two thirds of the list width; a 900 px list gives 594.0, cast to 594.
            double fullBarSize = parent.getWidth() * 0.66;
            fullBar.setTheDistance((int)fullBarSize);

            // Rows 0 to 4 compare the trimmed stat with a goal preference. Row 5 first turns sleep
            // into minutes, and any other row gets no progress bar.
            switch (position) {
                case 0: // weight
                    setProgressBar(reportsListing.trimContent(),
                            user.retrieveSavedPreference("totalWeightGoal"),
                            fullBarSize,
                            progressBar,
                            position);
                    break;

                case 1: // body fat
                    setProgressBar(reportsListing.trimContent(),
                            user.retrieveSavedPreference("bodyFatGoal"),
                            fullBarSize,
                            progressBar, position);
                    break;

                case 2: // calories
                    setProgressBar(reportsListing.trimContent(),
                            user.retrieveSavedPreference("caloriesGoal"),
                            fullBarSize,
                            progressBar, position);
                    break;

                case 3: // steps
                    setProgressBar(reportsListing.trimContent(),
                            user.retrieveSavedPreference("stepsGoal"),
                            fullBarSize,
                            progressBar, position);
                    break;

                case 4: // distance
                    setProgressBar(reportsListing.trimContent(),
                            user.retrieveSavedPreference("distanceGoal"),
                            fullBarSize,
                            progressBar, position);
                    break;

                case 5: // sleep, compared in minutes

                    DatabaseHandler db = new DatabaseHandler(getActivity());
                    String userSleep;
                    String goalSleep;

                    if (currentMenuDate.equalsIgnoreCase(user.getCurrentDate())) {

                        // Last night's sleep is read from the previous day's SLEEP field. A "0"
                        // there falls back to getPreviousNightSleep for today.
                        String lastNightSleep = user.trimTheExtras(db.pullFieldFromDB("SLEEP", user.getThePreviousDay()));

                        if (lastNightSleep.equalsIgnoreCase("0")) {
                            lastNightSleep = user.trimTheExtras(db.getPreviousNightSleep(user, user.getCurrentDate()));
                        }

                        // Read as in the past-date branch: two characters are H and M, and four or
                        // more start with HHMM, so "0730" gives 450.0 minutes. Any other length
                        // counts as zero sleep.
                        String HRS = null, MINS = null;
                        if (lastNightSleep.length() == 2) {
                            HRS = String.valueOf(lastNightSleep.charAt(0));
                            MINS = String.valueOf(lastNightSleep.charAt(1));
                        }
                        if (lastNightSleep.length() >= 4) {
                            HRS = String.valueOf(lastNightSleep.charAt(0)) + String.valueOf(lastNightSleep.charAt(1));
                            MINS = String.valueOf(lastNightSleep.charAt(2)) + String.valueOf(lastNightSleep.charAt(3));
                        }

                        if (HRS == null) {
                            HRS = "00";
                        }
                        if (MINS == null) {
                            MINS = "00";
                        }

                        userSleep = getTotalSleepInMinutes(HRS, MINS);
                        goalSleep = getGoalSleepInMinutes("sleepHours", "sleepMinutes");

                    } else {
                        // Past dates read SLEEP saved under the selected date itself. Here only
                        // exactly four characters parse as HHMM, so "073" or "07300" count as zero
                        // minutes.
                        String savedSleep = user.trimTheExtras(db.pullFieldFromDB("SLEEP", currentMenuDate));
                        Log.d(TAG, "pulling in Reports Page saved sleep = " + savedSleep);
                        String HRS = null, MINS = null;
                        if (savedSleep.length() == 2) {
                            HRS = String.valueOf(savedSleep.charAt(0));
                            MINS = String.valueOf(savedSleep.charAt(1));
                        }
                        if (savedSleep.length() == 4) {
                            HRS = String.valueOf(savedSleep.charAt(0)) + String.valueOf(savedSleep.charAt(1));
                            MINS = String.valueOf(savedSleep.charAt(2)) + String.valueOf(savedSleep.charAt(3));
                        }
                        if (HRS == null) {
                            HRS = "00";
                        }
                        if (MINS == null) {
                            MINS = "00";
                        }
                        userSleep = getTotalSleepInMinutes(HRS, MINS);
                        goalSleep = getGoalSleepInMinutes("sleepHours", "sleepMinutes");

                    }
                    // Both values are minute strings such as "450.0" and "480.0", giving a ratio
                    // of 0.9375.
                    setProgressBar(userSleep, goalSleep, fullBarSize, progressBar, position);
                    // Closed on both branches, after every read above.
                    db.close();
                    break;
            }
            return convertView;
        }

        private void setProgressBar(String content, String goalPreference,
                                    double progressBarSize,
                                    CustomBar progressBar, int position) {

            double dailyProgression = statsPercentage(content, goalPreference, position);
            // Bar length is the full width times the ratio; 594 × 0.5 gives 297.
            double progressPercentage = progressBarSize * dailyProgression;
            int theBarSize = (int) progressPercentage;
            progressBar.setTheDistance(theBarSize);

            // Any result short of the full width turns the bar red; a full bar keeps the green set
            // in getView.
            if (progressPercentage < progressBarSize) {
                progressBar.setHexadecimalColor("#990000");
            }

            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
            progressBar.startAnimation(animation);
        }

        /**
         * Always divides the smaller value by the larger, so the result stays between 0 and 1.
         * Weight 200 against a goal of 180 gives 0.9. For rows 2 and above, passing the goal
         * counts as full, so 12000 steps against 10000 gives 1.0. Equal values, including 0 and 0,
         * give 1.0. Either string failing to parse throws NumberFormatException.
         */
        private double statsPercentage(String content, String goalContent, int position) {
            double stat = Double.parseDouble(content);
            double goal = Double.parseDouble(goalContent);
            double progress = 0.0;

            if (stat > goal) {
                progress = goal / stat;
            }

            if (stat < goal) {
                progress = stat / goal;
            } else if (stat == goal) {
                progress = 1.0;
            }

            if (stat > goal && position > 1) {
                progress = 1.0;
            }

            return progress;
        }

        /**
         * Same count as getGoalSleepInMinutes but on given strings: "07" and "30" give "450.0".
         */
        private String getTotalSleepInMinutes(String prefHours, String prefMinutes) {
            double hours = Double.parseDouble(prefHours);
            double minutes = Double.parseDouble(prefMinutes);
            double totalSleep = 0;


            for (int i = 0; i < (int) hours; i++) {
                totalSleep += 60;
            }

            totalSleep += minutes;

            return String.valueOf(totalSleep);
        }

    }

}
