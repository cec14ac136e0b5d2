/*
 * Drives the app end to end inside a single JUnit run: main runs only Run.start, prints any
 * failure traces and exits with 0 or 1. Run registers three devices with StubAir. startApp then
 * launches the package's launch intent and keeps replacing the shown activity with each activity
 * the app starts, polling the main looper between starts. describe walks the final activity's
 * visible views and prints its action bar and on-screen text.
 */
package dorlevio.com.perfectiq.start;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.ble.StandInCalorieMonitor;
import stubs.ble.StandInScale;
import stubs.ble.StandInWristband;
import stubs.ble.StubAir;
import stubs.ble.StubBluetoothAdapter;
import stubs.ble.StubBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, its host here, the way Android does. It starts the
 * manifest's launcher activity, lets SplashActivity's two-second hop run, starts each activity
 * that the app asks for in turn, and prints the screen it rests on. The stand-in devices of
 * stubs/ are in range: a wristband, a calorie monitor and a scale.
 * Run it with: mvn -q test-compile exec:exec@start
 */
public class AppStart {

    /**
     * Request.method limits the run to the one test, so the Robolectric runner named on Run sets
     * up the Android environment first; the exit code lets a build step see failure.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Run.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the launcher activity and follows the app's own startActivity calls. */
    public static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> shown = null;
        // Each pass builds the activity named by the intent's component and pauses and stops the
        // previous one first, as Android does before showing a new screen. The loop ends once no
        // further start is seen within 3000 ms, and the last activity built is returned.
        while (intent != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (shown != null) {
                shown.pause().stop();
            }
            // setup() runs create, start, resume and makes the activity visible, so startup code
            // that calls startActivity has already recorded that intent for the next poll.
            shown = Robolectric.buildActivity(type, intent).setup();
            intent = nextStartedActivity(app, 3000);
        }
        return shown.get();
    }

    /** Waits up to timeoutMs for the app to start another activity, running the main looper. */
    public static Intent nextStartedActivity(Application app, long timeoutMs) throws InterruptedException {
        // Each round runs whatever the main looper has ready, then checks the starts Robolectric
        // recorded, sleeping 100 ms between rounds; a 3000 ms timeout allows about 30 rounds.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        // Null means nothing was started before the deadline, which ends startApp's loop.
        return null;
    }

    /** The activity, the action bar's title (or its custom view's text) and the texts shown. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Activity: " + activity.getClass().getName() + "\n");
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            out.append("Action bar:");
            // Title and custom view are printed only when their display-option bit is set, so a
            // stored but hidden title is not reported.
            if ((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                out.append(" ").append(bar.getTitle());
            }
            if ((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
                // The custom view's texts go into a fresh builder and are flattened to one line so
                // the action bar stays a single output line; each text's two-space indent
                // separates it from the next.
                out.append(texts(bar.getCustomView(), new StringBuilder()).toString().replace('\n', ' '));
            }
            out.append("\n");
        }
        return texts(activity.findViewById(android.R.id.content), out.append("Screen:\n")).toString();
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE is skipped with its whole
     * subtree. Only TextViews with non-empty text are written, each on its own indented line;
     * Buttons and EditTexts are included since they extend TextView.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append("\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {StubBluetoothAdapter.class, StubBluetoothGatt.class})
    public static class Run {
        @Test
        public void start() throws Exception {
            // Devices are registered before startApp, so they are present from the app's first
            // activity on.
            StubAir.install();
            StubAir.register(new StandInWristband("C8:FD:19:4A:7B:21"));
            StubAir.register(new StandInCalorieMonitor("C8:FD:19:4A:7B:22"));
            StubAir.register(new StandInScale("C8:FD:19:4A:7B:23"));
            System.out.println(describe(startApp()));
        }
    }
}
