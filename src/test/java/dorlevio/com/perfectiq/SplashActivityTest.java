/*
 * Robolectric tests of where the app goes after its first screen. Each test builds SplashActivity
 * and asks AppStart for the activity it started next. A fresh install must land on DeviceActivity
 * with its goal defaults stored, while a saved splashInfo of ON must lead to MainActivity.
 */
package dorlevio.com.perfectiq;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dorlevio.com.perfectiq.device.DeviceActivity;
import dorlevio.com.perfectiq.start.AppStart;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent splashThenNext() throws Exception {
        // setup() takes the activity through create, start and resume, so anything it schedules
        // exists before AppStart is asked for the next intent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return AppStart.nextStartedActivity(RuntimeEnvironment.getApplication(), 4000);
    }

    @Test
    public void freshInstallStoresDefaultsAndOpensDeviceActivity() throws Exception {
        Intent next = splashThenNext();
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
        User user = User.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("10000", user.retrieveSavedPreference("stepsGoal"));
        assertEquals("4.50", user.retrieveSavedPreference("distanceGoal"));
        assertEquals(user.getCurrentDate(), user.retrieveSavedPreference("currentMenuDate"));
    }

    @Test
    public void splashInfoOnOpensMainActivity() throws Exception {
        // Saved before the splash is built, so the splash reads it when it starts up.
        User.getInstance(RuntimeEnvironment.getApplication()).saveInPreferences("splashInfo", "ON");
        assertEquals(MainActivity.class.getName(), splashThenNext().getComponent().getClassName());
    }
}
