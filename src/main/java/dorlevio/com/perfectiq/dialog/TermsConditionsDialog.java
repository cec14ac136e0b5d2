/*
 * Shows a dialog with two buttons that swap a text view between the R.raw.privacy and R.raw.terms
 * resources. The pressed button turns black and the other gray, and the new text slides in with
 * the push_up_in animation. Close has no listener and only dismisses.
 */
package dorlevio.com.perfectiq.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import dorlevio.com.perfectiq.R;

import java.io.InputStream;

public class TermsConditionsDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "TermsConditionsDialog";
    private Button privacyButton, termsButton;
    private TextView textView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_terms_conditions, null);
        declareViews(v);
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setNegativeButton("Close", null)
                .create();
    }

    private void declareViews(View v) {
        // The font is loaded again from assets each time the dialog is created and is shared by
        // both buttons.
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "play_bold.ttf");

        privacyButton = (Button) v.findViewById(R.id.privacyPolicyButton);
        privacyButton.setOnClickListener(this);
        privacyButton.setTypeface(customFont);

        termsButton = (Button) v.findViewById(R.id.termsConditionsButton);
        termsButton.setOnClickListener(this);
        termsButton.setTypeface(customFont);

        textView = (TextView) v.findViewById(R.id.dialogTermsConditionsTextView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The references are dropped when the fragment is destroyed.
        nullifyAll();
    }

    private void nullifyAll() {
        privacyButton = null;
        termsButton = null;
        textView = null;
    }

    @Override
    public void onClick(View v) {
        // Taps on any other id are ignored.
        switch (v.getId()) {
            case R.id.privacyPolicyButton:
                populateTextView(R.raw.privacy, privacyButton, termsButton);
                break;
            case R.id.termsConditionsButton:
                populateTextView(R.raw.terms, termsButton, privacyButton);
                break;
        }
    }

    private void populateTextView(int whichFile, Button selectedButton, Button unSelectedButton) {
        final Animation pushIn = AnimationUtils
                .loadAnimation(getActivity(), R.anim.push_up_in);

        // Only the colours of the two buttons show which text is current.
        selectedButton.setTextColor(getResources().getColor(R.color.black));
        unSelectedButton.setTextColor(getResources().getColor(R.color.gray));

        Resources res = getResources();
        // Try-with-resources closes the stream. The size comes from available() and a single read
        // fills the array, and new String uses the platform default charset.
        try (InputStream inputStream = res.openRawResource(whichFile)) {
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            textView.setText(new String(bytes));
            // The animation restarts on every press, even when the same text is chosen again.
            textView.startAnimation(pushIn);
        } catch (Exception e) {
            // On failure the error is only logged, and the dialog stays open with its previous
            // text.
            Log.e(TAG, "parsing error caught at " + e);
        }
    }
}
