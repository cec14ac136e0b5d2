/*
 * Shows a list of support options built from two parallel string resources and acts on a tap by
 * its position. onCreate builds the items through getTheItems and hands them to the inner adapter,
 * whose getView fills each row with a title and a lowercased detail. onListItemClick then opens a
 * phone dialog, an e-mail chooser, the FAQ page in a browser or a Bluetooth help dialog, so the
 * order of the title resource decides which action each row starts.
 */
package dorlevio.com.perfectiq;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dorlevio.com.perfectiq.dialog.PhoneDialogFragment;
import dorlevio.com.perfectiq.dialog.SupportBluetoothDialog;

import java.util.ArrayList;

public class SupportFragment extends ListFragment {

    private static final String ARG_SECTION_SUPPORT = "support_argument";

    private static final String SUBJECT = "Perfect IQ Contact";
    private static final String [] EMAIL = {"help@support.example"};
    private static final String TAG = "SupportFragment";
    private static final String DIALOG_PHONE = "phone";
    private static final String DIALOG_BLUETOOTH = "bluetooth";

    private ArrayList<SupportItem> items;
    private Display display;
    private WindowManager windowManager;

    /**
     * Stores the section number in the arguments bundle so it survives re-creation of the
     * fragment; nothing in this class reads it back.
     */
    public static SupportFragment newInstance(int sectionNumber) {

        SupportFragment fragmentSupport = new SupportFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_SUPPORT, sectionNumber);
        fragmentSupport.setArguments(args);

        return fragmentSupport;
    }

    /**
     * Runs once the fragment is attached, which getTheItems and the adapter need, since both reach
     * the resources or the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = getTheItems();
        SupportAdapter supportAdapter = new SupportAdapter(items);
        setListAdapter(supportAdapter);

    }

    /**
     * Sets the action bar title each time the fragment resumes, so it is set again when the user
     * comes back from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(getString(R.string.support));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        SupportItem item = ((SupportAdapter)getListAdapter()).getItem(position);

        // Actions follow list position, not item content: row 0 is phone, 1 e-mail, 2 FAQ, 3
        // Bluetooth, and any further row does nothing.
        switch (position) {

            case 0: //contact user-support by phone
                FragmentManager fm = getActivity().getFragmentManager();
                PhoneDialogFragment dialDialog = new PhoneDialogFragment();
                dialDialog.show(fm, DIALOG_PHONE);

                break;
            case 1: //contact user-support by e-mail
                // EXTRA_EMAIL takes an array of recipients, hence EMAIL is a String array; the
                // chooser lets the user pick which app sends the message.
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, EMAIL);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, SUBJECT);
                intent.setType("message/rfc822");

                getActivity().startActivity(Intent.createChooser(intent, "Send mail"));

                break;
            case 2: //contact user-support at FAQ
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/faq"));
                startActivity(browserIntent);
                break;
            case 3: //user-support regarding bluetooth
                FragmentManager fmBlue = getActivity().getFragmentManager();
                SupportBluetoothDialog bluetoothDialog = new SupportBluetoothDialog();
                bluetoothDialog.show(fmBlue, DIALOG_BLUETOOTH);
                break;
        }
    }

    /**
     * Binds SupportItem objects to rows; the layout id 0 passed to the superclass goes unused
     * because getView inflates its own row layout.
     */
    private class SupportAdapter extends ArrayAdapter<SupportItem> {

        public SupportAdapter(ArrayList<SupportItem> items) {
            super(getActivity(), 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is and only its texts and typefaces are reset, so no row
            // keeps text from another item.
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_support, null);

            SupportItem i = getItem(position);
            Typeface playRegular = Typeface.createFromAsset(getActivity().getAssets(), "play_regular.ttf");

            TextView supportTitleTextview = (TextView)convertView.findViewById(R.id.supportTitleTextview);
            supportTitleTextview.setText(i.getTitle());
            supportTitleTextview.setTypeface(playRegular);

            TextView supportDetailTextView = (TextView)convertView.findViewById(R.id.supportDetailTextView);

            supportDetailTextView.setText(i.getInfo().toLowerCase());
            supportDetailTextView.setTypeface(playRegular);

            return convertView;
        }
    }

    // private class to hold the custom support info
    private class SupportItem {
        private String[] supportTitles = getResources().getStringArray(R.array.support_titles);
        private String[] supportInfo = getResources().getStringArray(R.array.support_info);

        private String title;
        private String info;

        public SupportItem(String theTitle, String theInfo) {
            title = theTitle;
            info = theInfo;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Pairs titles and details by index: the detail array needs at least as many entries as the
     * title array or the loop throws ArrayIndexOutOfBoundsException, extra details are ignored,
     * and an empty title array gives an empty list. Three titles and four details give three
     * items.
     */
    public ArrayList<SupportItem> getTheItems() {

        final String[] supportTitles = getResources().getStringArray(R.array.support_titles);
        final String[] supportInfo = getResources().getStringArray(R.array.support_info);
        ArrayList<SupportItem> items = new ArrayList<>();

        for (int i = 0; i < supportTitles.length; i++) {
            SupportItem item = new SupportItem(supportTitles[i], supportInfo[i]);
            items.add(item);
        }

        return items;
    }

}
