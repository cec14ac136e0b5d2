/*
 * Hosts one settings screen at a time, chosen by the integer "key" extra, and records itself under
 * the "selectedActivity" preference. A public static stackCount tracks how many screens are shown.
 * setSpecificFragment raises it each time it replaces the container's contents. The picker
 * fragments lower it through decrementStackCount when they pop themselves, and onBackPressed
 * lowers it too, finishing the activity once it drops below zero. The action bar title follows the
 * chosen section, both on create and after a back press.
 */
package dorlevio.com.perfectiq.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

public class SettingsActivity extends Activity {
    private final static String TAG = SettingsActivity.class.getSimpleName();
    private int backPressedInt = 0;

    /**
     * Being static, the count is shared by every instance and outlives any single activity while
     * the process runs. Fragments change it through decrementStackCount, so every increment here
     * should be matched by exactly one decrement somewhere.
     */
    public static int stackCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        User.getInstance(this).saveInPreferences("selectedActivity", "settingsActivity");

        // A missing extra defaults to 0, the profile section. The value is also kept in
        // backPressedInt so the title can be put back after a back press.
        int settingsInt = getIntent().getIntExtra("key", 0);
        backPressedInt = settingsInt;

        setViewFromFragment(settingsInt);
    }


    private void setViewFromFragment(int settingsInt) {

        // Values outside 0–3 add no fragment and leave both stackCount and the title unchanged.
        switch (settingsInt) {
            case 0:
                setSpecificFragment(ProfileFragment.newInstance(settingsInt), getString(R.string.profile));
                break;
            case 1:
                setSpecificFragment(GeneralSettingsFragment.newInstance(settingsInt), getString(R.string.general_settings));
                break;
            case 2:
                setSpecificFragment(DailyGoalsFragment.newInstance(settingsInt), getString(R.string.daily_goals));
                break;
            case 3:
                setSpecificFragment(WatchDisplayFragment.newInstance(settingsInt), getString(R.string.watch_display));
                break;

            default: break;
        }
    }


    private void setSpecificFragment(Fragment theFragment, String actionBarTitle) {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.settingsContainer, theFragment).commit();

        stackCount++;

        restoreActionBar(actionBarTitle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The decrement runs after the framework's own back handling. Starting from 0, onCreate
        // raises the count to 1. One back press brings it to 0 and takes the empty branch; a
        // second brings it to -1 and calls finish.
        stackCount--;

        setActionBarOnBackPressed();

        if (stackCount < 0) {
            finish();
        }
        else if (stackCount == 0) {

        }
    }


    /******************************* ACTION BAR STRINGS **********************************************/

    public void restoreActionBar(CharSequence mTitle) {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }



    private void setActionBarOnBackPressed() {

        // Section 0 (profile) has no case, so its title is left as it was.
        switch (backPressedInt) {
            case 1: restoreActionBar(getString(R.string.general_settings)); break;
            case 2: restoreActionBar(getString(R.string.daily_goals)); break;
            case 3: restoreActionBar(getString(R.string.watch_display)); break;
        }
    }

    public static void decrementStackCount() {
        stackCount--;
    }
}
