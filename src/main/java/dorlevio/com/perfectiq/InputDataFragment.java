/*
 * Shows one row per health measure (title, stored value, device or goal value, icon) for the date
 * chosen in the options menu, and opens an input dialog when a row is tapped. onResume reads the
 * saved device number and menu date, then builds the rows through setInputList, setUpArrayList and
 * getInputList and hands them to InputDataAdapter; onPause stops the periodic refresh and clears
 * the adapter and stat arrays. Every dialog started here targets this fragment with
 * INPUT_DATA_REQUEST_CODE and answers through onActivityResult, which either switches the date
 * through checkSelectedDate or rebuilds the rows with refreshTheListView. The chosen date lives
 * both in currentMenuDate and in the "currentMenuDate" preference, and isPastdate decides whether
 * rows come from the database archive or from the User's live stats.
 */
package dorlevio.com.perfectiq;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dorlevio.com.perfectiq.dialog.CMPScaleDialog;
import dorlevio.com.perfectiq.dialog.DatePickerDialog;
import dorlevio.com.perfectiq.dialog.InputDataBodyFatDialog;
import dorlevio.com.perfectiq.dialog.InputDataCaloriesDialog;
import dorlevio.com.perfectiq.dialog.InputDataDistanceDialog;
import dorlevio.com.perfectiq.dialog.InputDataSleepDialog;
import dorlevio.com.perfectiq.dialog.InputDataStepsDialog;
import dorlevio.com.perfectiq.dialog.InputDataWeightDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class InputDataFragment extends ListFragment {
	
	/**
	 * Request code given to every dialog started here; onActivityResult ignores results carrying
	 * any other code.
	 */
	public static final int INPUT_DATA_REQUEST_CODE = 0;
	private static final String TAG = "InputDataFragment";

	private static final String ARG_SECTION_INPUT_DATA = "input_data_argument";

	/**
	 * Stores the section number in the arguments bundle under ARG_SECTION_INPUT_DATA before
	 * returning the new fragment.
	 */
	public static InputDataFragment newInstance(int sectionNumber) {
		InputDataFragment fragment = new InputDataFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_INPUT_DATA, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * True when currentMenuDate differs from the User's current date; setUpArrayList then reads
	 * archived stats instead of live ones.
	 */
	private boolean isPastdate;
	private String currentMenuDate;
	private ArrayList<InputData> inputList;
	private User user;
	private String theDevice;
	/**
	 * userStats and bluetoothStats are indexed in step with the title array by getInputList, so
	 * each must hold at least as many entries as there are titles.
	 */
	private String[] userStats;
	/**
	 * Obtained anew in each setUpArrayList call and recycled right after the adapter is set, so
	 * drawables must be read before that recycle.
	 */
	private TypedArray images;
	private InputDataAdapter ida;
	private String[] bluetoothStats;
	private Menu menu;
	/**
	 * Non-null while a refresh may be scheduled; killAutomaticUpdate sets it back to null.
	 */
	private Handler autoUpdateHandler;
	private Runnable updateRunnable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this, onCreateOptionsMenu is never called and menu stays null for
		// resetDateInMenu.
		setHasOptionsMenu(true);
		user = User.getInstance(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Parsed as an int by setInputList, so this preference must hold a numeric string.
		theDevice = user.retrieveSavedPreference("device");
		
		// The date must be resolved first, because isPastDate compares it and setInputList reads
		// the resulting flag.
		formatCurrentMenuDate();
		isPastdate = isPastDate();
		setInputList();
		
		ida = new InputDataAdapter(inputList);
		setListAdapter(ida);
		// Safe to recycle here because getInputList has already pulled each drawable into its
		// InputData.
		images.recycle();
		restoreActionBar(getString(R.string.input_data));
		
		// Because this handler is non-null, the killAutomaticUpdate in the next onPause runs its
		// body and stores "OFF".
		autoUpdateHandler = new Handler();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The refresh must stop before nullifyAll, since the runnable calls refreshTheListView,
		// which dereferences ida.
		killAutomaticUpdate();
		nullifyAll();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		isPastdate = false;
		currentMenuDate = null;
		menu = null;
	}
	
	/**
	 * Leaves ida null, so refreshTheListView must recreate it before the list is shown again.
	 */
	private void clearTheAdapter() {
		ida.clear();
		ida = null;
	}
	
	/**
	 * Rebuilds every row from the current isPastdate and currentMenuDate; it needs a non-null ida,
	 * which holds only between onResume and onPause.
	 */
	private void refreshTheListView() {
		clearTheAdapter();
		setInputList();
		ida = new InputDataAdapter(inputList);
		setListAdapter(ida);
		images.recycle();
	}
	
	private void nullifyAll() {
		clearTheAdapter();
		userStats = null;
		bluetoothStats = null;
		theDevice = null;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		callDialogFromItemClick(position);
	}
	
	/**
	 * Positions 0 to 5 each open one input dialog; a tap on any other position opens nothing.
	 */
	private void callDialogFromItemClick(int position) {
		FragmentManager fm = getActivity().getFragmentManager();

		switch(position) {
			case 0:
				DialogFragment weightDialog = new InputDataWeightDialog();
				weightDialog.setTargetFragment(InputDataFragment.this, INPUT_DATA_REQUEST_CODE);
				weightDialog.show(fm, "INPUT_WEIGHT_DIALOG");
				break;
			case 1: 
				DialogFragment inputBodyFatDialog = new InputDataBodyFatDialog();
				inputBodyFatDialog.setTargetFragment(InputDataFragment.this, INPUT_DATA_REQUEST_CODE);
				inputBodyFatDialog.show(fm, "INPUT_BODY_FAT_DIALOG");
				break;
			case 2: 
				DialogFragment calDialog = new InputDataCaloriesDialog();
				calDialog.setTargetFragment(InputDataFragment.this, INPUT_DATA_REQUEST_CODE);
				calDialog.show(fm, "INPUT_CALORIES");
				break;
			case 3:
				DialogFragment stepsDialog = new InputDataStepsDialog();
				stepsDialog.setTargetFragment(InputDataFragment.this, INPUT_DATA_REQUEST_CODE);
				stepsDialog.show(fm, "INPUT_STEPS");
				break;
			case 4: 
				DialogFragment distDialog = new InputDataDistanceDialog();
				distDialog.setTargetFragment(InputDataFragment.this, INPUT_DATA_REQUEST_CODE);
				distDialog.show(fm, "INPUT_DISTANCE");
				break;
			case 5: 
				DialogFragment inputDataSleepDialog = new InputDataSleepDialog();
				inputDataSleepDialog.setTargetFragment(InputDataFragment.this, INPUT_DATA_REQUEST_CODE);
				inputDataSleepDialog.show(fm, "INPUT_SLEEP");
				break;
		}
	}
	
	private void setInputList() {
		// Values 0 and 4 share one title array, 1 and 2 another; any value outside 0 to 4 calls
		// nothing, leaving inputList and images as they were.
		int devicePosition = Integer.parseInt(theDevice);
		
		switch(devicePosition) {
			case 0:
				setUpArrayList(R.array.input_data_titles_array, devicePosition);
				break;
			case 1:
				setUpArrayList(R.array.calorie_monitor_array, devicePosition);
				break;
			case 2:
				setUpArrayList(R.array.calorie_monitor_array, devicePosition);
				break;
			case 3:
				setUpArrayList(R.array.scale_array, devicePosition);
				break;
			case 4:
				setUpArrayList(R.array.input_data_titles_array, devicePosition);
				break;
		}
	}
	
	private void setUpArrayList(int arrayResource, int devicePosition) {
		String[] inputTitles = getResources().getStringArray(arrayResource);
		images = getResources().obtainTypedArray(R.array.dashboard_perfect_iq_images_array);
		
		// For a past date the device column is blanked with six empty strings, one per dialog row.
		if (isPastdate) {
			userStats = getSelectedArchives(currentMenuDate, devicePosition);
			bluetoothStats = new String[] {"", "", "", "", "", ""};
		} else {
			DatabaseHandler db = new DatabaseHandler(getActivity());
			// A null result means today has no archive row, so a blank one is inserted before the
			// live stats are read.
			String[] statsInDBToday = db.getStatsFromSelectedDate(user.getCurrentDate(), devicePosition);
			if (statsInDBToday == null) {
				Log.d(TAG, "the stats in today's archive are bogus");
				user.insertBlanksForNewDay();
			}

			userStats = user.dataAndReportsListBasedOnDevice(devicePosition);
			bluetoothStats = user.bluetoothAndGoalsBasedOnDevice(devicePosition);
			// Closed only after the User calls, which run while the handler is still open.
			db.close();
		}
		
		inputList = getInputList(inputTitles);
	}
	
	/**
	 * Pairs title i with userStats[i], bluetoothStats[i] and image i; with four titles, row 2 gets
	 * userStats[2], bluetoothStats[2] and image 2. A null userStats, as for a missing archive,
	 * throws here.
	 */
	private ArrayList getInputList(String[] inputTitles) {
		ArrayList<InputData> inputDataList = new ArrayList<InputData>();
		
		for (int i = 0; i < inputTitles.length; i++) {
			InputData inputData = new InputData();
			inputData.setFields(inputTitles[i], userStats[i], bluetoothStats[i]);
			inputData.setDashboardImage(images.getDrawable(i));
			inputDataList.add(inputData);
		}

		return inputDataList;
	}
	
	private class InputDataAdapter extends ArrayAdapter<InputData> {
		public InputDataAdapter(ArrayList<InputData> inputDataList) {
			super(getActivity(), 0, inputDataList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view and inflates the layout only when none is supplied.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_input_data, null);
			}
			
			// Both typefaces are loaded from assets on every getView call.
			Typeface playRegular = Typeface.createFromAsset(getActivity().getAssets(), "play_regular.ttf");
			Typeface playBold = Typeface.createFromAsset(getActivity().getAssets(), "play_bold.ttf");
			
			InputData inputData = getItem(position);
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.inputDataImageView);
			imageView.setImageDrawable(inputData.getDashboardImage());
			
			TextView inputDataTitleTextView = (TextView)convertView.findViewById(R.id.inputDataTitleTextView);
			// Titles use the regular face in gray and values the bold face in black; the device
			// text keeps the layout's own style.
			wireTextView(inputDataTitleTextView, inputData.getInputTitle(), playRegular, R.color.gray);
			
			TextView valueTextView = (TextView)convertView.findViewById(R.id.inputDataValueTextView);
			wireTextView(valueTextView, inputData.getValue(), playBold, R.color.black);
			
			TextView bluetoothTextView = (TextView)convertView.findViewById(R.id.inputDataBluetoothTextView);
			bluetoothTextView.setText(inputData.getBluetoothContent());

			return convertView;
		}
		
		private void wireTextView(TextView textView, String value, Typeface typeFace, int color) {
			textView.setText(value);
			textView.setTextColor(getResources().getColor(color));
			textView.setTypeface(typeFace);
		}
	}
	
	/**
	 * Plain holder for one row; each field is set once by getInputList and then read by getView.
	 */
	private class InputData {
		private String inputTitle;
		private String value;
		private String bluetoothContent;
		private Drawable dashboardImage;
		
		public InputData() {
			
		}
		
		public void setFields(String content, String value, String bluetoothContent) {
			setInputTitle(content);
			setValue(value);
			setBluetoothContent(bluetoothContent);
		}
		
		public String getInputTitle() {
			return inputTitle;
		}
		
		public void setInputTitle(String content) {
			inputTitle = content;
		}
		
		public String getValue() {
			return value;
		}
		
		public void setValue(String value) {
			this.value = value;
		}
		
		public String getBluetoothContent() {
			return bluetoothContent;
		}
		
		public void setBluetoothContent(String bluetoothContent) {
			this.bluetoothContent = bluetoothContent;
		}
		
		public Drawable getDashboardImage() {
			return dashboardImage;
		}
		
		public void setDashboardImage(Drawable dashboardImage) {
			this.dashboardImage = dashboardImage;
		}
	}

	/**
	 * Parses English month names in the "MMMM dd, yyyy" pattern and returns null when parsing
	 * fails; checkSelectedDate calls methods on the result without a null check.
	 */
	private Date dateObject(String theDate) {
		Date date = null;
		
		try {
			date = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).parse(theDate);
		} catch (ParseException e) {
			
		}
		
		return date;
	}
	
	/**
	 * Updates the field, the saved preference, the menu title and the past flag, but does not
	 * rebuild rows, so every caller follows it with refreshTheListView.
	 */
	private void resetDateInMenu(String selectedDate, boolean pastDate) {
		MenuItem menuDate = menu.findItem(R.id.menuInputDataDate);
		currentMenuDate = selectedDate;
		user.saveInPreferences("currentMenuDate", currentMenuDate);
		menuDate.setTitle(currentMenuDate);
		isPastdate = pastDate;
	}
	
	private void formatCurrentMenuDate() {
		// A stored "0" means no date has been chosen yet, so today is used and saved.
		if (user.retrieveSavedPreference("currentMenuDate").equalsIgnoreCase("0")) {
			currentMenuDate = user.getCurrentDate();
			user.saveInPreferences("currentMenuDate", currentMenuDate);
		} else {
			currentMenuDate = user.retrieveSavedPreference("currentMenuDate");
		}
	}
	
	private boolean isPastDate() {
		// Compares the strings case-insensitively, so any other date, future ones included, counts
		// as past.
		return currentMenuDate.equalsIgnoreCase(user.getCurrentDate()) ? false : true;
	}
	
	/**
	 * Returns whatever the database gives for that date; checkSelectedDate treats null as "no
	 * archive row yet".
	 */
	private String[] getSelectedArchives(String selectedDate, int devicePosition) {
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String[] stats = db.getStatsFromSelectedDate(selectedDate, devicePosition);
		db.close();
		return stats; 
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Kept so that resetDateInMenu can retitle the date item later.
		this.menu = menu;
		inflater.inflate(R.menu.main, this.menu);
		
		MenuItem menuDate = this.menu.findItem(R.id.menuInputDataDate);
		menuDate.setTitle(currentMenuDate);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item is checked in its own if, and super is called for every item.
		if (item.getItemId() == R.id.menuInputDataDate) {
			FragmentManager fm = getActivity().getFragmentManager();
			DialogFragment datePickerDialog = new DatePickerDialog();
			datePickerDialog.setTargetFragment(InputDataFragment.this, INPUT_DATA_REQUEST_CODE);
			datePickerDialog.show(fm, "DATEPICKER_DIALOG");
		}		
		
		if (item.getItemId() == R.id.menuResetToCurrentDate) {
			resetDateInMenu(user.getCurrentDate(), false);
			refreshTheListView();
		}
		
		if (item.getItemId() == R.id.menuAutomaticUpdate) {
			// When the preference is not "ON" it is turned on and checkToRunAutomaticUpdate may
			// turn it off again; when it is "ON", stopping happens only if the title shows the
			// stop text.
			if (!user.retrieveSavedPreference("automaticUpdate").equalsIgnoreCase("ON")) {
				user.saveInPreferences("automaticUpdate", "ON");
				checkToRunAutomaticUpdate(item);
			} else {
				if (item.getTitle().equals(getString(R.string.stop_atuo_refresh))) {
					killAutomaticUpdate();
					item.setTitle(getString(R.string.automatic_update));
				}
			}
		}
		
		if (item.getItemId() == R.id.menuShowDirectionsForCMPScale) {
			FragmentManager fm = getActivity().getFragmentManager();
			DialogFragment directionDialog = new CMPScaleDialog();
			directionDialog.setTargetFragment(InputDataFragment.this, INPUT_DATA_REQUEST_CODE);
			directionDialog.show(fm, "LEGACY_DIALOG");
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void checkToRunAutomaticUpdate(MenuItem item) {
		// The refresh starts only when the device reads "CONNECTED" and the preference reads "ON";
		// otherwise the preference is reset to "OFF".
		if (user.retrieveSavedPreference("bluetoothConnected").equalsIgnoreCase("CONNECTED") &&
				user.retrieveSavedPreference("automaticUpdate").equalsIgnoreCase("ON")) {
			
			item.setTitle(getString(R.string.stop_atuo_refresh));
			autoUpdateHandler = new Handler();
			updateRunnable = new Runnable() {

				@Override
				public void run() {
					if (user.retrieveSavedPreference("automaticUpdate").equalsIgnoreCase("ON")) {
						// Reposts itself every 5000 ms before refreshing; the first pass runs at
						// once through the direct run() call below.
						autoUpdateHandler.postDelayed(this, 5000);
						refreshTheListView();
					} else {
						// When the preference is switched off elsewhere, the loop ends on its next
						// tick.
						killAutomaticUpdate();
					}
				}
			};
			updateRunnable.run();
		} else {
			user.saveInPreferences("automaticUpdate", "OFF");
			Toast.makeText(getActivity(), "You don't have an active connection with your device.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A null handler means nothing is scheduled; otherwise pending runs are removed and the
	 * preference goes back to "OFF".
	 */
	private void killAutomaticUpdate() {
		if (autoUpdateHandler != null) {
			autoUpdateHandler.removeCallbacks(updateRunnable);
			autoUpdateHandler = null;
			updateRunnable = null;
			user.saveInPreferences("automaticUpdate", "OFF");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == INPUT_DATA_REQUEST_CODE) {
				// A date-picker reply carries "dateSend" equal to "SENT_DATE" plus the date in
				// "theDate"; every other OK reply just rebuilds the rows.
				if (data.getStringExtra("dateSend") != null && data.getStringExtra("dateSend").equals("SENT_DATE")) {
					String selectedDate = data.getStringExtra("theDate");
					checkSelectedDate(selectedDate);
				} else if (data.getStringExtra("result") != null && isPastdate) {
					Log.d(TAG, "reached the newly minted conditional piece");
					refreshTheListView();
				} else {
					refreshTheListView();
				}
			}
		}
	}

	private void checkSelectedDate(String selectedDate) {
		// Three separate checks: a future date only shows a toast and changes nothing; an earlier
		// date loads its archive; today's date returns to live stats.
		if (dateObject(selectedDate).after(dateObject(user.getCurrentDate()))) {
			Toast.makeText(getActivity(), "Date is Invalid, please selected a past date", Toast.LENGTH_SHORT).show();
		}

		if (dateObject(selectedDate).before(dateObject(user.getCurrentDate()))) {
			// first check to see that there is an archive with THE SELECTED DATE - to avoid a bogus selection
			String[] testArray = getSelectedArchives(selectedDate, Integer.parseInt(theDevice));
			
			// With no archive row, blanks are inserted first so that the lookup in setUpArrayList
			// returns a non-null array.
			if (testArray == null) {
				user.insertBlanksIntoDB(selectedDate);
				resetDateInMenu(selectedDate, true);
				refreshTheListView();
				Log.i(TAG, "There is a new entry with the selected date " + selectedDate);
			} else {
				resetDateInMenu(selectedDate, true);
				refreshTheListView();
			}

		}

		// Both strings parse to the start of their day, so equal calendar dates compare equal
		// here.
		if (dateObject(selectedDate).equals(dateObject(user.getCurrentDate()))) {
			resetDateInMenu(selectedDate, false);
			refreshTheListView();
		}
	}

	/**
	 * Puts the action bar back to standard navigation with this fragment's title shown.
	 */
	private void restoreActionBar(CharSequence mTitle) {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}
}
