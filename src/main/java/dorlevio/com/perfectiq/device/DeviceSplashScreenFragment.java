/*
 * Shows a setup splash screen for the device number stored under the "device" preference. The view
 * is inflated once in onCreateView and kept in v. Each onResume switches the action bar to the
 * custom device bar with an empty title, then finds the widgets and fills them from that number: 0
 * gets a drawable background and the smartband image and label, any other number a dark red
 * background, and 1 to 3 their own image and label. onPause drops the widget references and the
 * device value, so every resume finds them again, and onDestroy drops v.
 */
package dorlevio.com.perfectiq.device;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

/**
 * Fragment class for the splash screen of each device
 */
public class DeviceSplashScreenFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "DeviceSplashScreenFragment";

    // Declare View Variables
    private TextView deviceTextView, accelerateYourFitnessTextView;
    private ImageView deviceImageView ;
    private Button button;
    private RelativeLayout theLayout;

    // Other Variables
    private View v;
    private String selectedDevice;
    private User user;
    private static final String DEVICE_KEY = "device";

    private static final String ARG_SECTION_SPLASH_SCREEN = "daily_goals_arguments";

    public static DeviceSplashScreenFragment newInstance(int sectionNumber) {
        DeviceSplashScreenFragment fragment = new DeviceSplashScreenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_SPLASH_SCREEN, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is ignored and the layout is inflated with no parent. The root is kept in
        // v so each onResume can look up its widgets again.
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_screen_splash_device, null);
        this.user = User.getInstance(getActivity());
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.device_action_bar);

        TextView textView = (TextView) getActivity().findViewById(R.id.deviceActionBarTextView);
        textView.setText("");

        // The widgets are found here on every resume, not once in onCreateView, because onPause
        // clears them.
        declareViews(v);
    }

    @Override
    public void onPause(){
        super.onPause();
        nullifyAll();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        this.v = null;
    }

    /** Finds all View Values
     * @param viewGroup - the layout container
     */
    private void declareViews(View viewGroup){
        this.theLayout = (RelativeLayout) viewGroup.findViewById(R.id.deviceSplashLayout);
        this.deviceTextView = (TextView) viewGroup.findViewById(R.id.splashScreenDeviceTextView);
        this.accelerateYourFitnessTextView = (TextView) viewGroup.findViewById(R.id.accelerateYourFitnessTextView);

        user.wireTextViewTypeFaceToBold(deviceTextView);
        user.wireTextViewTypeFaceToRegular(accelerateYourFitnessTextView);

        this.deviceImageView = (ImageView) viewGroup.findViewById(R.id.splashDeviceImageView);

        // The device is read from preferences again on each resume, so a device changed while this
        // screen was paused is shown when it returns.
        this.user = User.getInstance(getActivity());
        this.selectedDevice = user.retrieveSavedPreference(DEVICE_KEY);

        // Must run after theLayout, deviceTextView and deviceImageView are found above, since
        // device 0 writes to all three.
        setBackGroundBasedOnDevice(selectedDevice);

        this.button = (Button) viewGroup.findViewById(R.id.splashScreenFragmentButton);
        button.setOnClickListener(this);
        // Must come after button is found and its listener is set, because every branch uses
        // button.
        setViewAccordingToDevice();
    }

    /** Method to nullify all view objects */
    private void nullifyAll(){
        this.theLayout = null;
        this.deviceTextView = null;
        this.accelerateYourFitnessTextView = null;
        this.deviceImageView = null;
        this.button = null;
        // selectedDevice is cleared with the views, so nothing is read from it until declareViews
        // fetches it again.
        this.selectedDevice = null;
    }

    /** Set the background color of the layout based on the selectedDevice
     * @param device - the String from the Saved Preferences
     */
    private void setBackGroundBasedOnDevice(String device){
        // The preference must hold an integer string, or parseInt throws. For example, "0" gives
        // the drawable background and "2" gives dark red.
        int theDevice = Integer.parseInt(device);
        if (theDevice == 0){
            setBackgroundForBackwardCompatability();
        } else {
            theLayout.setBackgroundColor(getResources().getColor(R.color.dark_red));
        }
    }

    /** If the system is below API version 16, the set call for the background is
     * setBackgroundDrawable(), above it is setBackground(). This method tests for both for
     * backwards compatability
     */
    private void setBackgroundForBackwardCompatability(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            theLayout.setBackground(getResources().getDrawable(R.drawable.bandselected));
        } else {
            theLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bandselected));
        }

        // Device 0 gets its image and label here, which is why case 0 below only sets the button
        // text.
        deviceImageView.setImageResource(R.drawable.perfectiq_large);
        deviceTextView.setText(getString(R.string.iq_smartband));
    }

    /** Sets the Button Text and ImageView for the device being paired */
    private void setViewAccordingToDevice(){
        int selectedDevice = Integer.parseInt(this.selectedDevice);

        // For a number outside 0 to 3, the button, image and label keep their layout defaults, but
        // the typeface below is still applied.
        switch (selectedDevice){
            case(0):
                    button.setText(getString(R.string.set_up_your)+ " " + getString(R.string.iq_smartband));
                    break;
            case(1):
                    String buttonMessage1 = getString(R.string.set_up_your) + " " + getString(R.string.calorie_monitor_pro);
                    // For example, device 1 gives the button text set_up_your + " " +
                    // calorie_monitor_pro and shows perfectcmp_large.
                    wireWidgetValues(buttonMessage1, getString(R.string.calorie_monitor_pro), R.drawable.perfectcmp_large);
                    break;
            case(2):
                    String buttonMessage2 = getString(R.string.set_up_your) + " " + getString(R.string.calorie_monitor);
                    wireWidgetValues(buttonMessage2, getString(R.string.calorie_monitor), R.drawable.perfectcmlarge);
                    break;
            case(3):
                    String buttonMessage3 = getString(R.string.set_up_your) + " " + getString(R.string.scale_pro);
                    wireWidgetValues(buttonMessage3, getString(R.string.scale_pro), R.drawable.perfectscalepro_large);
                    break;
            default:
                    break;
        }
        user.wireButtonTypeFaceToRegular(button);
    }

    /** Wires the values for the button and each of the other two views
     * @param buttonMessage - the String message for the button
     * @param theDevice - the String for the device sync
     * @param image - an int representation of the R drawable id
     */
    private void wireWidgetValues(String buttonMessage, String theDevice, int image){
        button.setText(buttonMessage);
        deviceTextView.setText(theDevice);
        deviceImageView.setImageResource(image);
    }

    @Override
    public void onClick(View v){
        if (v.getId() == R.id.splashScreenFragmentButton) {
            FragmentManager fragmentManager = getFragmentManager();
            // Raises DeviceActivity's shared counter once for each fragment this screen pushes
            // onto the back stack. The log below reads the new value.
            DeviceActivity.incrementStackCount();

            // addToBackStack lets Back return to this splash screen from DeviceHelloFragment.
            fragmentManager.beginTransaction()
                    .replace(R.id.deviceContainer, DeviceHelloFragment.newInstance(0))
                    .addToBackStack(null)
                    .commit();
            Log.d(TAG, "stackCount = " + DeviceActivity.stackCount);
        }
    }
}
