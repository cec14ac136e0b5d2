/*
 * Shows the support number from R.string.phone_number inside a reused action-bar layout. Call
 * places the call through an ACTION_CALL intent, while Back only dismisses.
 */
package dorlevio.com.perfectiq.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

public class PhoneDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final User user = User.getInstance(getActivity());

        final View v = getActivity().getLayoutInflater().inflate(R.layout.device_action_bar, null);
        final TextView textView = (TextView) v.findViewById(R.id.deviceActionBarTextView);
        textView.setText(getString(R.string.phone_number));
        textView.setTextColor(getResources().getColor(R.color.black));
        user.wireTextViewTypeFaceToRegular(textView);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(getString(R.string.call), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_CALL dials straight away without a confirmation screen, and it
                        // needs the CALL_PHONE permission.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // Uri.encode escapes characters that are not URI-safe in the trimmed
                        // number, so "+" becomes "%2B" and a space becomes "%20".
                        callIntent.setData(Uri.parse("tel:" + Uri.encode(getString(R.string.phone_number).trim())));
                        // NEW_TASK lets the dialer start in its own task.
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(callIntent);
                    }
                })
                .setNegativeButton(getString(R.string.back), null)
                .create();
    }
}
