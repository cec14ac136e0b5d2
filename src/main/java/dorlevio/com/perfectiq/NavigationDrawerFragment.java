/*
 * Shows a list of titled, icon-marked pages in a drawer and reports each choice to the host
 * activity through NavigationDrawerCallbacks. The selected position lives in
 * mCurrentSelectedPosition, is saved across recreation, and drives both the checked row and the
 * callback. onCreateView builds the list, and setUp then ties the fragment to the DrawerLayout and
 * the action bar. Only after setUp can selectItem and the home button open or close the drawer.
 */
package dorlevio.com.perfectiq;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The navigation drawer of MainActivity. It lists the pages (0 Reports, 1 Input data, 2 Settings,
 * 3 Device, 4 Support) and hands each pick to the activity, which fills its container. On
 * creation it selects the saved position, Reports at first, because the activity never fills the
 * container itself.
 */
public class NavigationDrawerFragment extends Fragment {

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Set in onAttach and cleared in onDetach, so a pick made while detached reaches no activity.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    /**
     * The drawer's own view, which openDrawer, closeDrawer and isDrawerOpen take; null until
     * setUp.
     */
    private View mFragmentContainerView;
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException while attaching.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A recreated activity (a turned screen) keeps its restored page and that page's
            // dialogs, so only a fresh start selects a page.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        } else {
            // onAttach has already run, so the activity gets the pick; the list and the drawer
            // don't exist yet, so selectItem skips them.
            selectItem(mCurrentSelectedPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        String[] titles = getResources().getStringArray(R.array.nav_drawer_titles_array);
        // Icons are matched to titles by index, so the icon array needs at least as many entries
        // as there are titles.
        TypedArray icons = getResources().obtainTypedArray(R.array.nav_drawer_icons_array);
        ArrayList<NavDrawerItem> items = new ArrayList<NavDrawerItem>();
        for (int i = 0; i < titles.length; i++) {
            items.add(new NavDrawerItem(titles[i], icons.getDrawable(i)));
        }
        // Recycled only after every drawable has been taken, because a recycled TypedArray can no
        // longer be read.
        icons.recycle();

        mDrawerListView.setAdapter(new ArrayAdapter<NavDrawerItem>(getActivity(), R.layout.nav_list_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list offers one, and inflates only new rows.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.nav_list_item, parent, false);
                ((ImageView) row.findViewById(R.id.navDrawerImageView)).setImageDrawable(getItem(position).getNavImage());
                ((TextView) row.findViewById(R.id.navDrawerTextView)).setText(getItem(position).getNavTitle());
                return row;
            }
        });
        // Restores the check mark for the selected or restored position.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    /**
     * Called by MainActivity once its layout is set: keeps the drawer and shows its toggle, the
     * ic_drawer icon in the action bar's home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId names the view that holds this fragment, which is the view that slides as the
        // drawer.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        final ActionBar actionBar = getActivity().getActionBar();
        // Home-as-up together with the ic_drawer indicator makes the home button the drawer toggle
        // that onOptionsItemSelected handles.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        actionBar.setHomeActionContentDescription(R.string.navigation_drawer_open);

        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                actionBar.setHomeActionContentDescription(R.string.navigation_drawer_close);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                actionBar.setHomeActionContentDescription(R.string.navigation_drawer_open);
            }
        });
        // Lets onOptionsItemSelected receive the home button press.
        setHasOptionsMenu(true);
    }

    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        // Each step is guarded, so selectItem works before the list and setUp exist, as happens
        // when onCreate calls it.
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            // mFragmentContainerView is set together with mDrawerLayout in setUp, so it is
            // non-null here.
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from calling into an old activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before setUp there is no drawer, so the home press falls through to the default
        // handling.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            } else {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * MainActivity implements this to show the page picked in the drawer.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
