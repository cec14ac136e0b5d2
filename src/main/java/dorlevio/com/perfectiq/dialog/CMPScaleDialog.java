/*
 * Builds an OK-only alert whose body is the device action bar layout, with its text chosen by the
 * stored "device" number. 1 and 3 get their own sync instructions, 0 gets the sync menu
 * directions, and any other number gets a fixed message about no wireless support. The OK button
 * has no listener, so it only closes the dialog.
 */
package dorlevio.com.perfectiq.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

public class CMPScaleDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //1. Retrieve Context and global vars
        User user = User.getInstance(getActivity());

        //2. Inflate View
        View v = getActivity().getLayoutInflater().inflate(R.layout.device_action_bar, null);

        //3. Use the deviceID to set the correct message
        int deviceID = Integer.parseInt(user.retrieveSavedDisplay("device"));

        TextView textView = (TextView) v.findViewById(R.id.deviceActionBarTextView);

        if (deviceID == 1) {
            textView.setText(getString(R.string.activity_sync_cmp));
        } else if (deviceID == 3) {
            textView.setText(getString(R.string.activity_sync_scale));
        } else if (deviceID == 0) {
            textView.setText(getString(R.string.sync_directions_menu));
        } else {
            textView.setText("The selected device does not have wireless compatibility.");
        }

        // The text in the reused action-bar layout is set to black with the regular typeface for
        // this dialog.
        textView.setTextColor(getResources().getColor(R.color.black));
        user.wireTextViewTypeFaceToRegular(textView);

        //4. create the AlertDialog and return
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(getString(R.string.ok), null)
                .create();
    }
}
