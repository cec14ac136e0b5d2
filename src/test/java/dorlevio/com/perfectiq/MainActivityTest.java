/*
 * Tests MainActivity's drawer, Back handling, connection menu items and Support rows, mostly
 * starting through AppStart as the app would. Preferences go through the User singleton. Each
 * click is followed by idling the main looper, so fragment transactions commit before the
 * container or a tagged fragment is inspected. One test swaps in a shadow that runs Android's own
 * Back handling, and one builds MainActivity directly to control its lifecycle.
 */
package dorlevio.com.perfectiq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

import dorlevio.com.perfectiq.dialog.PhoneDialogFragment;
import dorlevio.com.perfectiq.dialog.SupportBluetoothDialog;
import dorlevio.com.perfectiq.start.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The drawer and Back, the connection menu and Support, all from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private User user() {
        return User.getInstance(RuntimeEnvironment.getApplication());
    }

    private Activity startMain() throws Exception {
        // splashInfo is saved before the start because the started activities read it. The
        // instanceof check stops a test at once if the start path ends on another activity.
        user().saveInPreferences("splashInfo", "ON");
        Activity main = AppStart.startApp();
        assertTrue(main instanceof MainActivity);
        return main;
    }

    private static void click(ListView list, int position) {
        // Unlike a click with no view, this passes a real row view from the adapter, so the
        // listener gets the same view a tap would give it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment page(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerPickOpensEachPage() throws Exception {
        Activity main = startMain();
        assertTrue(page(main) instanceof ReportsFragment);
        Class<?>[] pages = {ReportsFragment.class, InputDataFragment.class, SettingsFragment.class,
                DeviceFragment.class, SupportFragment.class};
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // The drawer is walked from the last item to the first so every pick changes the page;
        // starting at 0 would reselect the Reports page already shown at launch.
        for (int i = pages.length - 1; i >= 0; i--) {
            click(drawer, i);
            assertEquals(pages[i], page(main).getClass());
        }
    }

    /** Robolectric's Activity.onBackPressed only finishes; this runs Android's own, which pops the back stack first. */
    @Implements(Activity.class)
    public static class AndroidBack extends ShadowActivity {
        @RealObject Activity real;

        @Implementation
        protected void onBackPressed() {
            // The @Direct method calls Activity's real onBackPressed rather than this shadow
            // again, which would recurse.
            reflector(Back.class, real).onBackPressed();
        }

        @ForType(Activity.class)
        interface Back {
            @Direct void onBackPressed();
        }
    }

    @Test
    @Config(shadows = AndroidBack.class)
    public void backThroughThePagesFinishesAsTheCounterSays() throws Exception {
        Activity main = startMain();
        click((ListView) main.findViewById(R.id.navigation_drawer), 4);
        main.onBackPressed();
        assertTrue(page(main) instanceof ReportsFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dropForgetsTheBand() throws Exception {
        // The device id is seeded before start and the connected status after it, so the drop
        // begins from a remembered, connected band. Afterwards the id reads 0 and the three status
        // keys hold the asserted values.
        user().saveInPreferences(PreferenceKey.DEVICE_ID, "C4:7F");
        Activity main = startMain();
        user().saveInPreferences(PreferenceKey.BLUETOOTH_CONNECTION_STATUS, "CONNECTED");
        shadowOf(main).clickMenuItem(R.id.menuDropDeviceFromMemory);
        assertEquals("0", user().retrieveSavedPreference(PreferenceKey.DEVICE_ID));
        assertEquals("DISCONNECTED", user().retrieveSavedPreference(PreferenceKey.BLUETOOTH_CONNECTION_STATUS));
        assertEquals("INTENTIONAL", user().retrieveSavedPreference(PreferenceKey.CONNECTION_STOPPED_BY_USER));
        assertEquals("UNWANTED", user().retrieveSavedPreference(PreferenceKey.IQ_CONNECTION_STANDING));
    }

    @Test
    public void connectWithBluetoothOffOffersToTurnItOn() throws Exception {
        // With the adapter disabled, the connect item is expected to show an alert whose positive
        // button enables Bluetooth, checked afterwards through isEnabled.
        Activity main = startMain();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(main).clickMenuItem(R.id.menuConnectDevice);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void aSecondSyncTapLeavesNoPollRunningPastPause() throws Exception {
        user().saveInPreferences("splashInfo", "ON");
        user().saveInPreferences("device", "1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Bluetooth is enabled before the taps, so connect does not take the path that offers to
        // turn Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main.get()).clickMenuItem(R.id.menuConnectDevice);
        shadowOf(main.get()).clickMenuItem(R.id.menuConnectDevice);
        main.pause();
        user().saveInPreferences(PreferenceKey.LEGACY_STATUS, "SUCCESSFUL");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("SUCCESSFUL", user().retrieveSavedPreference(PreferenceKey.LEGACY_STATUS));
    }

    @Test
    public void eachSupportRowStartsItsIntentOrDialog() throws Exception {
        Activity main = startMain();
        click((ListView) main.findViewById(R.id.navigation_drawer), 4);
        ListView rows = ((SupportFragment) page(main)).getListView();

        // Row 0 opens the phone dialog; its OK is expected to start an ACTION_CALL with a tel URI.
        click(rows, 0);
        PhoneDialogFragment phone = (PhoneDialogFragment) main.getFragmentManager().findFragmentByTag("phone");
        ((AlertDialog) phone.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());

        // Row 1 wraps the mail intent in a chooser, so the recipient is read from the chooser's
        // EXTRA_INTENT.
        click(rows, 1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Row 2 starts an intent whose data string is the support web page.
        click(rows, 2);
        assertEquals("https://www.vendor.example/faq", shadowOf(main).getNextStartedActivity().getDataString());

        // Row 3 starts no activity; it shows a SupportBluetoothDialog under the tag bluetooth.
        click(rows, 3);
        assertTrue(main.getFragmentManager().findFragmentByTag("bluetooth") instanceof SupportBluetoothDialog);
    }

    @Test
    public void bluetoothRowOnAPhoneWithoutBluetoothSaysSo() throws Exception {
        Activity main = startMain();
        click((ListView) main.findViewById(R.id.navigation_drawer), 4);
        click(((SupportFragment) page(main)).getListView(), 3);
        // Bluetooth support is turned off after the dialog is open, so the check happens when the
        // text view is tapped, and the rejection string is expected as the latest toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        SupportBluetoothDialog d = (SupportBluetoothDialog) main.getFragmentManager().findFragmentByTag("bluetooth");
        d.getDialog().findViewById(R.id.bluetoothOnTextView).performClick();
        assertEquals(main.getString(R.string.bluetooth_rejection), ShadowToast.getTextOfLatestToast());
    }
}
