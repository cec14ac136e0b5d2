/*
 * Builds a help dialog with a centered title made in code and several styled text views. Two of
 * those views respond to taps: one opens PhoneDialogFragment on top of this dialog, the other
 * checks the device's Bluetooth adapter and offers to switch it on. The title must exist before it
 * is styled and passed to setCustomTitle. The view references are cleared again in onPause.
 */
package dorlevio.com.perfectiq.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;

public class SupportBluetoothDialog extends DialogFragment
        implements View.OnClickListener {

    /**
     * The fragment-manager tag under which the phone dialog is shown.
     */
    private static final String DIALOG_PHONE = "phone";
    private static final String TAG = "PhoneDialogFragment";

    private TextView callSupportTextView;
    private TextView bluetoothOnTextView;
    private TextView bluetoothDialogLongInfoTextView;
    private TextView supportDialog2TextView;
    private TextView supportDialog3TextView;

    private TextView title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final User user = User.getInstance(getActivity());
        final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_bluetooth_fragment, null);

        // Must come before the typeface call on title and before setCustomTitle, because this is
        // where title is created.
        setUpTitle();

        // Hooking up onclick listeners to text views
        callSupportTextView = (TextView) v.findViewById(R.id.bluetoothCallSupportTextView);
        callSupportTextView.setOnClickListener(this);

        bluetoothOnTextView = (TextView) v.findViewById(R.id.bluetoothOnTextView);
        bluetoothOnTextView.setOnClickListener(this);

        // The info views are only styled and get no click listener.
        bluetoothDialogLongInfoTextView = (TextView) v.findViewById(R.id.bluetoothDialogLongInfoTextView);

        supportDialog2TextView = (TextView) v.findViewById(R.id.supportDialog2TextView);
        supportDialog3TextView = (TextView) v.findViewById(R.id.supportDialog3TextView);

        user.wireTextViewTypeFaceToRegular(callSupportTextView);
        user.wireTextViewTypeFaceToRegular(bluetoothOnTextView);
        user.wireTextViewTypeFaceToRegular(bluetoothDialogLongInfoTextView);
        user.wireTextViewTypeFaceToRegular(supportDialog2TextView);
        user.wireTextViewTypeFaceToRegular(supportDialog3TextView);
        user.wireTextViewTypeFaceToRegular(title);

        // Close has no listener and only dismisses.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setCustomTitle(title)
                .setPositiveButton(getString(R.string.close), null)
                .create();
    }

    @Override
    public void onPause() {
        super.onPause();
        nullifyAll();
    }

    private void nullifyAll() {
        title = null;
        callSupportTextView = null;
        bluetoothOnTextView = null;
        bluetoothDialogLongInfoTextView = null;
        supportDialog2TextView = null;
        supportDialog3TextView = null;
    }

    private void setUpTitle() {
        title = new TextView(getActivity());
        title.setText(getString(R.string.bluetooth_dialog));
        // setPadding takes pixels, while setTextSize with a bare float takes sp.
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(30);
    }

    /**
     * There are three cases: with no adapter a rejection toast is shown, with Bluetooth off a
     * confirm dialog appears, and with it on a toast says so.
     */
    private void enableBluetoothDialog() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity(), getString(R.string.bluetooth_rejection), Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.turn_on_bluetooth))
                    .setPositiveButton(getString(R.string.next),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // BluetoothAdapter.enable() only starts switching on and
                                    // returns at once, so the toast can appear before the radio is
                                    // ready; it needs the Bluetooth admin permission.
                                    bluetoothAdapter.enable(); // turns bluetooth on
                                    Toast.makeText(getActivity(), "Bluetooth On", Toast.LENGTH_SHORT).show();
                                }
                            })
                    .setNegativeButton(getString(R.string.back), null)
                    .create();
            alertDialog.show();
        } else {
            Toast.makeText(getActivity(), "Bluetooth is already on", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The two ids differ, so at most one branch runs per tap.
        if (v.getId() == R.id.bluetoothCallSupportTextView) {
            // The activity's FragmentManager shows the phone dialog as a separate dialog over this
            // one.
            FragmentManager fm = getActivity().getFragmentManager();
            PhoneDialogFragment dialog = new PhoneDialogFragment();
            dialog.show(fm, DIALOG_PHONE);
        }
        if (v.getId() == R.id.bluetoothOnTextView) {
            enableBluetoothDialog();
        }
    }
}
