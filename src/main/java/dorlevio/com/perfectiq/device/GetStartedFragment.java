/*
 * Shows the first device-setup screen, with a single button. When the view is created, the action
 * bar is switched to the custom device bar with an empty title. Tapping the button turns it
 * white-on-black, replaces the deviceContainer content with DeviceActivityListFragment on the back
 * stack, and raises DeviceActivity's shared stack counter.
 */
package dorlevio.com.perfectiq.device;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

/** Get Started screen of the device setup */
public class GetStartedFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "GetStartedFragment";
    private static final String ARG_SECTION_GET_STARTED = "daily_goals_arguments";

    // Declare the View Variables
    private Button button;

    public static GetStartedFragment newInstance(int sectionNumber){
        GetStartedFragment fragment = new GetStartedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_GET_STARTED, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_get_started, null);

        Log.d(TAG, "inside the getStarted fragment");
        // The action bar is set up only when the view is created here, not on each resume.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.device_action_bar);

        TextView textView = (TextView) getActivity().findViewById(R.id.deviceActionBarTextView);
        textView.setText("");

        User user = User.getInstance(getActivity());
        button = (Button) v.findViewById(R.id.getStartedButton);
        user.wireButtonTypeFaceToRegular(button);
        button.setOnClickListener(this);

        return v;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.getStartedButton) {

            // The tap recolors the button, white text on black, before the screen is replaced.
            button.setTextColor(getResources().getColor(R.color.white));
            button.setBackgroundColor(getResources().getColor(R.color.black));

            FragmentManager fm =  getFragmentManager();
            fm.beginTransaction().replace(R.id.deviceContainer, DeviceActivityListFragment.newInstance(0))
                    .addToBackStack(null)
                    .commit();

            // The counter is raised after the commit, once for each transaction added to the back
            // stack.
            DeviceActivity.incrementStackCount();
        }
    }
}
