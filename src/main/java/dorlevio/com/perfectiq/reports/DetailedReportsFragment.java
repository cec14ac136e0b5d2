/*
 * Shows a reports screen for one tracked measure at a time (weight, body fat, calories, steps,
 * distance or sleep), either as a day view of text plus an image or as a week, month or year graph
 * drawn by CustomGraph. onCreateView reads the measure key from the host intent and the device
 * code from preferences, builds the buttons, dashboard images and day layout, loads that day's
 * stats and starts a background thread that gathers yearly stats. Every tap goes through onClick,
 * which empties and refills mainReportLayout. A date chosen in the picker comes back through
 * onActivityResult. VIEWKEY, whichGraph, stats, graphStatistics and the six yearly arrays are
 * shared by the handlers; the arrays are copied from the thread once it reports all of them
 * loaded.
 */
package dorlevio.com.perfectiq.reports;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorlevio.com.perfectiq.CustomGraph;
import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.dialog.DatePickerDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that one handler serves the four period buttons, the date bar
 * and every dashboard image.
 */
public class DetailedReportsFragment extends Fragment implements View.OnClickListener {

	// declare future classes to use
	private static final String ARG_SECTION_DETAILED_REPORTS = "reports_argument";
	/**
	 * Request code given to the date picker through setTargetFragment; onActivityResult acts only
	 * when a result carries this code together with RESULT_OK.
	 */
	public static final int REPORT_REQUEST_CODE = 0;
	/**
	 * Runs yearlyStatsThread. It is started in setAllViews and interrupted from interruptThread
	 * when the fragment is destroyed.
	 */
	Thread statsThread;
	/**
	 * Read once in onCreateView. Compared with ICE_CREAM_SANDWICH_MR1 to choose setImageAlpha or
	 * setAlpha and to decide whether graph animations are attached.
	 */
	private int versionSDK;
	
	private static final String TAG = "ReportsDailyFragment";

	// declare the user class
	private User user;

	// declare future fields to use
	private Button dayReportsButton, weekReportsButton, monthReportsButton, yearReportsButton;

	/**
	 * Row that receives the dashboard images in the order setUpAllDashImages adds them.
	 */
	private LinearLayout dashImagesLayout;

	/**
	 * Emptied and rebuilt each time the day view or a graph is shown, so any view reference into
	 * it goes stale after a period change.
	 */
	private LinearLayout mainReportLayout;
	/**
	 * Size of mainReportLayout, captured just before its views are removed. wireTheGraph sizes
	 * everything from these values, and they stay 0 until a week, month or year graph is first
	 * requested.
	 */
	private int mainReportWidth, mainReportHeight;
	/**
	 * Tapping this bar opens the date picker.
	 */
	private LinearLayout dateLinearLayout;
	/**
	 * Recreated by setDailyGoalsMainLayout each time the day view is rebuilt.
	 */
	private ImageView selectedReportImageView;
	/**
	 * dateTextView holds the date string used for stats lookups and for the current-year check;
	 * the other three are recreated with the day view.
	 */
	private TextView dateTextView, currentReportTextView, goalToGoTextView, currentGoalTextView;
	/**
	 * caloriesDash and stepsDash stay null when device is 3, and distanceDash and sleepDash are
	 * only created when device is 0 or 4. The opacity helpers therefore touch only as many of
	 * these as the device has.
	 */
	private ImageView weightDash, bodyFatDash, caloriesDash, stepsDash, distanceDash, sleepDash;
	/**
	 * Measure key. It starts as the intent extra "VIEWKEY" and is later replaced by dashboard taps
	 * with values such as "Weight" or "Body fat". Every comparison on it ignores case.
	 */
	private String VIEWKEY;
	/**
	 * stats holds one day's values, read by index: 0 weight, 1 body fat, 2 calories, 3 steps, 4
	 * distance, 5 sleep. graphStatistics holds the values handed to CustomGraph for the current
	 * graph.
	 */
	private String[] stats, graphStatistics;
	/**
	 * Unit labels taken from User. They are stripped from displayed text before parsing and
	 * appended to the goal messages.
	 */
	private String weightType, distanceType;
	/**
	 * Parsed from the "device" preference. It decides which dashboard images exist and which
	 * opacity helper runs.
	 */
	private int device;
	/**
	 * One of "DAY", "WEEK", "MONTH" or "YEAR", set by the period buttons. It decides whether a
	 * dashboard tap or a date change updates the text views or redraws a graph.
	 */
	private String whichGraph;

	/**
	 * Runnable executed by statsThread. It is polled in checkToSeeIYearlyStatsAreLoaded and told
	 * to stop in interruptThread.
	 */
	private YearlyStatsThread yearlyStatsThread;

	/**
	 * Copies of the thread's yearly arrays. A non-null sleepStats marks that the copy has been
	 * made: the thread is then no longer polled, and the year view for the current year reads from
	 * these arrays instead of the database.
	 */
	private String[] weightStats;
	private String[] bodyFatStats;
	private String[] calorieStats;
	private String[] stepsStats;
	private String[] distanceStats;
	private String[] sleepStats;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static DetailedReportsFragment newInstance(int sectionNumber) {
		// The section number goes into the arguments bundle so that it survives when Android
		// recreates the fragment.
		DetailedReportsFragment fragment = new DetailedReportsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_DETAILED_REPORTS, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Android recreates fragments through this no-argument constructor, so it must stay public and
	 * empty.
	 */
	public DetailedReportsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Order matters here: user, device and the unit labels must be set before setAllViews,
		// because setUpAllDashImages reads device and the buttons are styled through user. stats
		// must be loaded before setContentOnDashTouch, which indexes into it.
		View rootView = inflater.inflate(R.layout.fragment_detailed_report, container, false);
		// The host intent must carry this extra, because setContentOnDashTouch calls
		// equalsIgnoreCase on VIEWKEY.
		VIEWKEY = getActivity().getIntent().getStringExtra("VIEWKEY");
		versionSDK = Build.VERSION.SDK_INT;
		Log.d(TAG, "versionSDK = " + versionSDK);
		user = User.getInstance(getActivity());
		// Integer.parseInt throws NumberFormatException if the saved "device" value is not a whole
		// number.
		device = Integer.parseInt(user.retrieveSavedPreference("device"));
		weightType = user.LBSORKGS();
		distanceType = user.milesORKilos();
		whichGraph = "DAY";// default
		setAllViews(rootView);
		setOnClickListeners();
		// Loads stats for the date that setAllViews just placed in dateTextView from the
		// "currentMenuDate" preference.
		stats = getSelectedStatistics(dateTextView.getText().toString());
		setContentOnDashTouch(VIEWKEY);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the views and arrays and asks the background stats work to stop.
		nullifyEverything();
	}

	private void nullifyEverything() {
		stats = null;
		weightType = null;
		distanceType = null;
		graphStatistics = null;

		dayReportsButton = null;
		weekReportsButton = null;
		monthReportsButton = null;
		yearReportsButton = null;
		dashImagesLayout = null;

		mainReportLayout = null;
		dateLinearLayout = null;
		selectedReportImageView = null;
		dateTextView = null;
		currentReportTextView = null;
		goalToGoTextView = null;
		currentGoalTextView = null;
		weightDash = null;
		bodyFatDash = null;
		caloriesDash = null;
		stepsDash = null;
		distanceDash = null;
		sleepDash = null;
		VIEWKEY = null;
		
		weightStats=null;
		bodyFatStats=null;
		calorieStats=null;
		stepsStats=null;
		distanceStats=null;
		sleepStats=null;
		
		// Must run before yearlyStatsThread is set to null, because interruptThread calls
		// setRunning on it.
		interruptThread();
		
		yearlyStatsThread = null;

	}

	/**
	 * setRunning(false) asks the runnable to finish, and interrupt wakes the thread if it is
	 * blocked. If either reference is already null, the resulting exception is caught and the
	 * method returns quietly.
	 */
	private void interruptThread() {
		try{
			yearlyStatsThread.setRunning(false);
			statsThread.interrupt();
			statsThread = null;
			
		}catch(Exception e){
			
		}
	}

	private void setAllViews(View rootView) {

		// declare buttons
		dayReportsButton = (Button) rootView.findViewById(R.id.dayReportsButton);
		weekReportsButton = (Button) rootView.findViewById(R.id.weekReportsButton);
		monthReportsButton = (Button) rootView.findViewById(R.id.monthReportsButton);
		yearReportsButton = (Button) rootView.findViewById(R.id.yearReportsButton);
		// wire the font
		user.wireButtonTypeFaceToRegular(dayReportsButton);
		user.wireButtonTypeFaceToRegular(weekReportsButton);
		user.wireButtonTypeFaceToRegular(monthReportsButton);
		user.wireButtonTypeFaceToRegular(yearReportsButton);

		dateLinearLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);
		dateTextView = (TextView) rootView.findViewById(R.id.dateReportTextView);
		// The initial label comes from the "currentMenuDate" preference, and later stats lookups
		// read this text back.
		dateTextView.setText(user.retrieveSavedPreference("currentMenuDate"));// sets initial date

		// set up main linear layout
		mainReportLayout = (LinearLayout) rootView.findViewById(R.id.mainReportLinearLayout);
		// Builds the day view, which matches the initial whichGraph of "DAY". It needs
		// mainReportLayout found on the line above.
		setDailyGoalsMainLayout();// default

		// set up images
		dashImagesLayout = (LinearLayout) rootView.findViewById(R.id.reportDashImagesLayout);
		// Needs dashImagesLayout, because every image is added to it.
		setUpAllDashImages();

		// sets up the thread that loads the yearly statistics in the background
		yearlyStatsThread = new YearlyStatsThread(getActivity(), dateTextView.getText().toString());
		statsThread = new Thread(yearlyStatsThread);
		statsThread.start();
		
	}

	/**
	 * Adds the report TextView, a centred image, then the goal-to-go and goal TextViews. The
	 * addView order sets their vertical order. The fields are pointed at the new views on every
	 * call.
	 */
	private void setDailyGoalsMainLayout() { // this has 3 TextViews and an
												// imageView

		Animation reportAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);

		currentReportTextView = new TextView(getActivity());
		
		// Margins are given in raw pixels, not density-independent units.
		currentReportTextView.setLayoutParams(getMarginParameters(125, 40, 0, 0));
		
		currentReportTextView.setTextSize(20);

		Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "play_regular.ttf");
		currentReportTextView.setTypeface(customFont, Typeface.BOLD);
		mainReportLayout.addView(currentReportTextView);
		currentReportTextView.setAnimation(reportAnimation);

		// set up imageview
		int reportImageWidth = getResources().getDrawable(R.drawable.dailyreportcalories).getMinimumWidth() * 2;
		int reportImageHeight = getResources().getDrawable(R.drawable.dailyreportcalories).getMinimumHeight() * 2;
//this is the show image animation
		Animation imageAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.expand);

		selectedReportImageView = new ImageView(getActivity());
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(reportImageWidth, reportImageHeight);
		imageParams.setMargins(0, 20, 0, 0);
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;
		selectedReportImageView.setLayoutParams(imageParams);
		mainReportLayout.addView(selectedReportImageView);
		selectedReportImageView.setAnimation(imageAnimation);

		// set up the rest of TextViews
		LinearLayout.LayoutParams marginParameters = getMarginParameters(125, 10, 125, 0);
		marginParameters.gravity = Gravity.RIGHT;

		// The same Animation instance is attached to both goal TextViews.
		Animation goalsAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
		
		// The field passed in is ignored and replaced by the new view returned. goalToGoTextView
		// is added first, so it sits above currentGoalTextView.
		goalToGoTextView = setUpGoalsTextView(goalToGoTextView, marginParameters, customFont);
		goalToGoTextView.setAnimation(goalsAnimation);
		currentGoalTextView = setUpGoalsTextView(currentGoalTextView, marginParameters, customFont);
		currentGoalTextView.setTextColor(getResources().getColor(R.color.dark_green));
		currentGoalTextView.setAnimation(goalsAnimation);
	}

	/**
	 * Needs mainReportWidth and mainReportHeight captured before the layout was emptied. With a
	 * width of 800, xLeadingFromRight is 100 and xTrailingFromRight is 800. With a height of 840,
	 * yConstantFactor is 120 for WEEK and 70 otherwise. Each branch nests the CustomGraph in a
	 * container, a HorizontalScrollView and a horizontal row sized to the report area, then
	 * appends the row to mainReportLayout.
	 */
	private void wireTheGraph(String whichGraph) {

		// set up all of the coordinates on the canvas
		int xLeadingFromRight = mainReportWidth / 8;
		int xTrailingFromRight = mainReportWidth;
		int yTopTrailingFromBottom = 10;// extra space
		int yLeadingFromBottom = 10;
		int yConstantFactor;

		if (whichGraph.equalsIgnoreCase("WEEK")) {
			yConstantFactor = mainReportHeight / 7;
		} else {
			yConstantFactor = mainReportHeight / 12;
		}

		// params
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mainReportWidth, mainReportHeight);
		layoutParams.setMargins(0, 0, 0, 0);

		// the main scroll view
		HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getActivity());
		horizontalScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// this is the linear layout for the main scroll view
		LinearLayout horizontalScrollViewLinearLayout = new LinearLayout(getActivity());
		horizontalScrollViewLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalScrollViewLinearLayout.setLayoutParams(layoutParams);

		// variables
		LinearLayout fragmentContainer = new LinearLayout(getActivity());
		
		// animation
		Animation flipFromLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.flip_up_and_in);
		
		if (whichGraph.equalsIgnoreCase("MONTH")) {
			// horizontalscrollview stuff
			int scrollableWidth = mainReportWidth * 2 + mainReportWidth / 2 + 50;
			
			// The goal line comes from user.goalBasedOnViewKey, and the values come from
			// graphStatistics prepared by the caller.
			CustomGraph aCustomGraph = new CustomGraph(getActivity(), graphStatistics, user.goalBasedOnViewKey(VIEWKEY), VIEWKEY, scrollableWidth);
			aCustomGraph.setWhichGraph(whichGraph);
			aCustomGraph.setTheCoordinates(xLeadingFromRight, yTopTrailingFromBottom, xTrailingFromRight, yLeadingFromBottom,yConstantFactor);
			aCustomGraph.setLayoutParams(new LayoutParams(scrollableWidth, mainReportHeight));
			
			fragmentContainer.addView(aCustomGraph);
			horizontalScrollView.addView(fragmentContainer);
			
			horizontalScrollViewLinearLayout.addView(horizontalScrollView);
			mainReportLayout.addView(horizontalScrollViewLinearLayout);
			
			//animation
			if(versionSDK>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				horizontalScrollViewLinearLayout.setAnimation(flipFromLeft);
				Log.d(TAG,"animation running");
			}else
				Log.d(TAG,"animation has been stopped");
			

		} else if (whichGraph.equalsIgnoreCase("WEEK")) {
			// horizontalscrollview stuff
			int scrollableWidth = mainReportWidth + (mainReportWidth / 7);

			CustomGraph aCustomGraph = new CustomGraph(getActivity(), graphStatistics, user.goalBasedOnViewKey(VIEWKEY), VIEWKEY, scrollableWidth);
			aCustomGraph.setWhichGraph(whichGraph);
			aCustomGraph.setTheCoordinates(xLeadingFromRight, yTopTrailingFromBottom, xTrailingFromRight, yLeadingFromBottom,yConstantFactor);
			aCustomGraph.setLayoutParams(new LayoutParams(scrollableWidth, mainReportHeight));
			
			fragmentContainer.addView(aCustomGraph);
			horizontalScrollView.addView(fragmentContainer);
			
			horizontalScrollViewLinearLayout.addView(horizontalScrollView);
			mainReportLayout.addView(horizontalScrollViewLinearLayout);
			//animation
			if(versionSDK>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				horizontalScrollViewLinearLayout.setAnimation(flipFromLeft);
				Log.d(TAG,"animation running");
			}else
				Log.d(TAG,"animation has been stopped");
			

		} else {
			
			// horizontalscrollview stuff
			int scrollableWidth = mainReportWidth + (mainReportWidth / 7);
			
			// the custom graph being added
			CustomGraph aCustomGraph = new CustomGraph(getActivity(), graphStatistics, user.goalBasedOnViewKey(VIEWKEY), VIEWKEY, scrollableWidth);
			aCustomGraph.setWhichGraph(whichGraph);
			// Day and year graphs push the right edge out by yConstantFactor; a width of 800 with
			// a factor of 70 gives 870.
			aCustomGraph.setTheCoordinates(xLeadingFromRight, yTopTrailingFromBottom, xTrailingFromRight + yConstantFactor, yLeadingFromBottom,yConstantFactor);
			aCustomGraph.setLayoutParams(new LayoutParams(scrollableWidth, mainReportHeight));
			
			fragmentContainer.addView(aCustomGraph);
			horizontalScrollView.addView(fragmentContainer);
			
			horizontalScrollViewLinearLayout.addView(horizontalScrollView);
			mainReportLayout.addView(horizontalScrollViewLinearLayout);
			//animation
			if(versionSDK>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				horizontalScrollViewLinearLayout.setAnimation(flipFromLeft);
				Log.d(TAG,"animation running");
			}else
				Log.d(TAG,"animation has been stopped");
		}
	}

	/**
	 * Weight comes first with no margin, and each later image gets a 40 px left margin from one
	 * shared params object. Device 3 shows two images, devices 0 and 4 show all six, and any other
	 * value shows four (weight, body fat, calories, steps).
	 */
	private void setUpAllDashImages() {

		LinearLayout.LayoutParams marginParameters = getMarginParameters(40, 0, 0, 0);

		weightDash = declareAndWireDashboardImage(weightDash, R.drawable.dashboardweight, getMarginParameters(0, 0, 0, 0));
		bodyFatDash = declareAndWireDashboardImage(bodyFatDash, R.drawable.dashboardbodyfat, marginParameters);

		if (device != 3) {
			caloriesDash = declareAndWireDashboardImage(caloriesDash, R.drawable.dashboardcalories, marginParameters);
			stepsDash = declareAndWireDashboardImage(stepsDash, R.drawable.dashboardsteps, marginParameters);
		}
		if (device == 0 || device == 4) {// the smartband dash
			distanceDash = declareAndWireDashboardImage(distanceDash, R.drawable.dashboarddistance, marginParameters);
			sleepDash = declareAndWireDashboardImage(sleepDash, R.drawable.dashboardsleep, marginParameters);
		}

	}

	// used to set up a quick param
	private LinearLayout.LayoutParams getMarginParameters(int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams marginParameters = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		marginParameters.setMargins(left, top, right, bottom);

		return marginParameters;
	}

	/**
	 * The ImageView passed in is discarded, so callers must assign the returned view. The second
	 * setLayoutParams call replaces the first. The click listener is this fragment, which compares
	 * the tapped view against the fields by reference.
	 */
	private ImageView declareAndWireDashboardImage(ImageView currentImage, int theDrawable, LinearLayout.LayoutParams marginParameters) {

		currentImage = new ImageView(getActivity());
		currentImage.setImageResource(theDrawable);
		currentImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		currentImage.setLayoutParams(marginParameters);
		dashImagesLayout.addView(currentImage);
		currentImage.setOnClickListener(this);

		return currentImage;
	}

	/**
	 * Same pattern as the dashboard images: the view passed in is replaced, and the caller keeps
	 * the returned one.
	 */
	private TextView setUpGoalsTextView(TextView currentView, LinearLayout.LayoutParams marginParameters, Typeface fontstyle) {

		currentView = new TextView(getActivity());
		currentView.setLayoutParams(marginParameters);
		currentView.setTypeface(fontstyle, Typeface.BOLD);
		currentView.setTextSize(15);
		mainReportLayout.addView(currentView);

		return currentView;
	}

	/**
	 * Strips "goal:" and the unit words so that only a number is left for Double.parseDouble. For
	 * example, "350 calories burned" becomes "350" and "5000 steps taken" becomes "5000". The
	 * checks are separate ifs, compared ignoring case.
	 */
	private String getTrimmedTextFromTextView(String viewKey, TextView theTextView) {

		String currentReport = theTextView.getText().toString().replace("goal:", "").trim();

		// weight
		if (viewKey.equalsIgnoreCase("WEIGHT")) {
			currentReport = currentReport.replace(weightType, "");// trims out
																	// LBS or KGS
			currentReport = currentReport.replace("LBS", "");
			currentReport = currentReport.replace("KGS", "");
			currentReport = currentReport.replace("lbs", "");
			currentReport = currentReport.replace("kgs", "");
			currentReport = currentReport.trim();
		}
		// body fat
		if (viewKey.equalsIgnoreCase("BODY FAT")) {
			currentReport = currentReport.replace("body fat", "").replace("%", "").trim();
		}
		// calories(smartband)
		if (viewKey.equalsIgnoreCase("CALORIES")) {
			currentReport = currentReport.replace("burned", "").replace("calories", "").replace("Calories", "").trim();
		}
		// steps
		if (viewKey.equalsIgnoreCase("STEPS")) {
			currentReport = currentReport.replace("taken", "").replace("steps", "").replace("Steps", "").trim();
		}
		// distance
		if (viewKey.equalsIgnoreCase("DISTANCE")) {
			currentReport = currentReport.replace(distanceType, "");
			currentReport = currentReport.replace("MI", "");
			currentReport = currentReport.replace("KM", "");
			currentReport = currentReport.replace("mi", "");
			currentReport = currentReport.replace("km", "");
			currentReport = currentReport.replace("traveled", "");
			currentReport = currentReport.trim();
		}
		// sleep
		if (viewKey.equalsIgnoreCase("SLEEP")) {
			// Removes "hrs,", "min" and every space, so "7 hrs, 30 min" becomes "730". Sleep does
			// not reach the double parse, because setContentOnDashTouch sends it to
			// formatSleepFromPreviousDate.
			currentReport = currentReport.replace("HRS,".toLowerCase(), "").replace("MIN".toLowerCase(), "").replace(" ", "");
		}

		return currentReport;
	}

	/**
	 * Chooses a message by comparing the report with the goal. The int cast truncates toward zero,
	 * so 12.7 shows as 12 and -3.4 as -3. If either value is NaN, no branch matches and the text
	 * is left as it was.
	 */
	private void determineGoalOutput(double currentReport, double currentGoal, double remainingValue, String message1, String message2, String message3) {

		if (currentReport < currentGoal) {
			goalToGoTextView.setText((int) remainingValue + " " + message1);

		} else if (currentReport > currentGoal) {
			goalToGoTextView.setText((int) remainingValue + " " + message2);

		} else if (currentReport == currentGoal) {
			goalToGoTextView.setText(message3);

		}
	}

	/**
	 * Same choice as determineGoalOutput, but the remainder keeps its decimals.
	 */
	private void determineGoalOutPutForDistance(double currentReport, double currentGoal, double remainingValue, String message1, String message2, String message3) {
		
			if (currentReport < currentGoal) {
				goalToGoTextView.setText((remainingValue) + " " + message1);
	
			} else if (currentReport > currentGoal) {
				goalToGoTextView.setText((remainingValue) + " " + message2);
	
			} else if (currentReport == currentGoal) {
				goalToGoTextView.setText(message3);
	
			}
		
	}
	/**
	 * Both texts must reduce to plain numbers, or parseDouble throws NumberFormatException. The
	 * remainder is goal minus report. Weight and body fat keep its sign, so a goal of 150 with a
	 * reading of 160 shows -10 followed by the unit. Calories, steps and distance make it
	 * positive, so a 2000 goal with 2500 burned shows "500 extra calories".
	 */
	private void setGoalToGoTextView() {

		double currentGoal = Double.parseDouble(getTrimmedTextFromTextView(VIEWKEY, currentGoalTextView));
		double currentReport = Double.parseDouble(getTrimmedTextFromTextView(VIEWKEY, currentReportTextView));
		double remainingValue = currentGoal - currentReport;

		// determine the actual remainder to which the user is behind
		// for weight users
		if (VIEWKEY.equalsIgnoreCase("WEIGHT")) {
			determineGoalOutput(currentReport, currentGoal, remainingValue, weightType + " to go", weightType + " to go", "0 " + weightType + " to go");
		}
		// for bodyfat users
		if (VIEWKEY.equalsIgnoreCase("BODY FAT")) {
			determineGoalOutput(currentReport, currentGoal, remainingValue, "% to go", "% to go", "0% to go");
		}
		// for calorie users
		if (VIEWKEY.equalsIgnoreCase("CALORIES")) {
			remainingValue = reverseRemainderfNegative(remainingValue);
			determineGoalOutput(currentReport, currentGoal, remainingValue, "calories to go", "extra calories", "0 calories to go");

		}
		// for steps users
		if (VIEWKEY.equalsIgnoreCase("STEPS")) {
			remainingValue = reverseRemainderfNegative(remainingValue);
			determineGoalOutput(currentReport, currentGoal, remainingValue, "steps to go", "extra steps taken", "0 steps to go");
		}
		// for distance users
		if (VIEWKEY.equalsIgnoreCase("DISTANCE")) {
			remainingValue = reverseRemainderfNegative(remainingValue);
			// Rounds to at most two decimals before display. For example, 3.456 becomes 3.46. The
			// distance variant of the output method keeps these decimals instead of casting to
			// int. The point is always a dot, whatever the locale, so Double.valueOf reads it back.
			remainingValue = Double.valueOf(new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US)).format(remainingValue));
			determineGoalOutPutForDistance(currentReport, currentGoal, remainingValue, distanceType + " to go", "extra "+distanceType+" traveled", "0.00" + " "+distanceType+" to go");
		}

	}

	/**
	 * Returns the absolute value; positive values and zero pass through unchanged.
	 */
	private double reverseRemainderfNegative(double remainingValue) {
		if (remainingValue < 0) {
			remainingValue *= -1.0;// set the value from the negative to
									// positive
		}
		return remainingValue;
	}

	/**
	 * If the selected date is today, the label is rewritten to the previous day as a visible side
	 * effect. setDateTextToTodayIfUserIsCheckingDailyStatsFromSleep puts it back when another
	 * measure is tapped.
	 */
	private void formatSleepFromPreviousDate() {

		String selectedDate = dateTextView.getText().toString().trim();
		// declare an instance of the database
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String sleepFromDB;

		// neccessary, because the sleep for the current date is saved
		// under the previous date in the database
		if (selectedDate.equalsIgnoreCase(user.getCurrentDate())) {
			// the date is equal to current date
			dateTextView.setText(user.getThePreviousDay());
			selectedDate = user.getThePreviousDay();
			sleepFromDB = user.trimTheExtras(db.pullFieldFromDB("SLEEP", selectedDate));// grab the value from the db
		} else {
			sleepFromDB = user.trimTheExtras(db.pullFieldFromDB("SLEEP", selectedDate));
		}

		// The trimmed value must be "0" or start with four digits in HHMM form; a shorter string
		// makes charAt throw. For example, "0730" gives 7 hours and 30 minutes, or 450 minutes.
		if (sleepFromDB.equalsIgnoreCase("0")) {
			sleepFromDB = "0000";
		}

		int HRS = Integer.parseInt(String.valueOf(sleepFromDB.charAt(0)) + String.valueOf(sleepFromDB.charAt(1)));// grab the hours
		int MINS = Integer.parseInt(String.valueOf(sleepFromDB.charAt(2)) + String.valueOf(sleepFromDB.charAt(3)));// grab the minutes

		// Adding 60 once per hour equals HRS * 60, so 7 hours and 30 minutes becomes 450.
		for (int i = 0; i < HRS; i++) {// add the minutes from the hours
			MINS += 60;
		}

		int currentGoalHRS = Integer.parseInt(user.retrieveSavedPreference("sleepHours"));// grab the hours
		int currentGoalMINS = Integer.parseInt(user.retrieveSavedPreference("sleepMinutes"));// grab the minutes
		for (int i = 0; i < currentGoalHRS; i++) {// add the minutes from the
													// hours
			currentGoalMINS += 60;
		}

		// A goal of 8 hours (480 minutes) minus 450 slept leaves 30, which is shown as "0 hr 30
		// min behind".
		int remainingSleepGoal = currentGoalMINS - MINS;
		// grab hours from the minutes and set
		int remainingHRS = 0;
		// Only runs while at least 60 minutes remain. Extra sleep leaves a negative minute count
		// with 0 hours; for example, -45 gives 0 hr and -45 min.
		while (remainingSleepGoal >= 60) {
			remainingHRS++;
			remainingSleepGoal -= 60;
		}

		int remainingMINS = remainingSleepGoal;

		setGoalTextForSleep(remainingHRS, remainingMINS);
		// The handler is closed only after both reads are done.
		db.close();
	}

	/**
	 * Only positive hours or minutes show the real shortfall. Every other combination, including
	 * the negative minutes from extra sleep, shows "0 hr 0 min behind".
	 */
	private void setGoalTextForSleep(int remainingHRS, int remainingMINS) {
		if (remainingHRS < 0) {
			goalToGoTextView.setText("0 hr 0 min behind");

		} else if (remainingHRS > 0 || remainingMINS > 0) {
			// user is still behind the sleep goal
			goalToGoTextView.setText(remainingHRS + " hr " + remainingMINS + " min behind");

		} else if (remainingHRS == 0 && remainingMINS < 0) {
			// user slept more than the goal
			goalToGoTextView.setText("0 hr 0 min behind");

		} else {
			goalToGoTextView.setText("0 hr 0 min behind");
		}

	}

	/**
	 * The dashboard images get their listener in declareAndWireDashboardImage, not here.
	 */
	private void setOnClickListeners() {

		dayReportsButton.setOnClickListener(this);
		weekReportsButton.setOnClickListener(this);
		monthReportsButton.setOnClickListener(this);
		yearReportsButton.setOnClickListener(this);
		dateLinearLayout.setOnClickListener(this);
	}

	/**
	 * Polls the yearly thread first, so the year branch can use preloaded arrays. The switch
	 * handles the period buttons by id. The date bar and the dashboard images, which are built in
	 * code, are handled by the checks after it.
	 */
	@Override
	public void onClick(View v) {
		
		checkToSeeIYearlyStatsAreLoaded();
		
		switch (v.getId()) {
		case R.id.dayReportsButton:
			// Rebuilds the day view and fills it from the current stats, using whatever measure is
			// selected.
			changeViewAndButtonAppearances(dayReportsButton, weekReportsButton, monthReportsButton, yearReportsButton);
			mainReportLayout.removeAllViews();
			setDailyGoalsMainLayout();// sets the layout for the preview layout
			setContentOnDashTouch(VIEWKEY);
			whichGraph = "DAY";
			break;

		case R.id.weekReportsButton:// 7 days
			changeViewAndButtonAppearances(weekReportsButton, dayReportsButton, monthReportsButton, yearReportsButton);
			whichGraph = "WEEK";
			// The size must be read before removeAllViews, because wireTheGraph builds from it.
			// getWidth returns 0 if the layout has not been measured yet.
			mainReportWidth = mainReportLayout.getWidth();
			mainReportHeight = mainReportLayout.getHeight();
			mainReportLayout.removeAllViews();
			// The week is keyed on the saved "currentMenuDate" preference, not on the label, which
			// the sleep view may have shifted back a day.
			graphStatistics = user.getSelectedWeeklyStatistics(user.fieldBasedOnViewKey(VIEWKEY), user.retrieveSavedPreference("currentMenuDate"),
					user.preferenceBasedOnViewKey(VIEWKEY));
			wireTheGraph(whichGraph);

			break;

		case R.id.monthReportsButton:

			changeViewAndButtonAppearances(monthReportsButton, dayReportsButton, weekReportsButton, yearReportsButton);
			whichGraph = "MONTH";
			mainReportWidth = mainReportLayout.getWidth();
			mainReportHeight = mainReportLayout.getHeight();
			mainReportLayout.removeAllViews();
			graphStatistics = user.getSelectedMonthlyStatistics(user.fieldBasedOnViewKey(VIEWKEY), user.retrieveSavedPreference("currentMenuDate"),
					user.preferenceBasedOnViewKey(VIEWKEY));
			wireTheGraph(whichGraph);

			break;

		case R.id.yearReportsButton:// 12 months

			changeViewAndButtonAppearances(yearReportsButton, dayReportsButton, weekReportsButton, monthReportsButton);
			whichGraph = "YEAR";
			mainReportWidth = mainReportLayout.getWidth();
			mainReportHeight = mainReportLayout.getHeight();
			mainReportLayout.removeAllViews();
			//pull the values from the specific year
			
			if(!dateTextView.getText().toString().contains(user.getCurrentYear())){
				graphStatistics = user.getSelectedYearlyStatistics(user.fieldBasedOnViewKey(VIEWKEY), user.preferenceBasedOnViewKey(VIEWKEY),
						dateTextView.getText().toString());
			}else{//the default case
				if(sleepStats!=null){
					setLoadedGraphingStatsBasedOnViewKey(VIEWKEY);
				}else{
					if(sleepStats==null){
						//pull them from the database directly
						graphStatistics = user.getSelectedYearlyStatistics(user.fieldBasedOnViewKey(VIEWKEY), user.preferenceBasedOnViewKey(VIEWKEY),
								dateTextView.getText().toString());
					}	
				}				
			}
			wireTheGraph(whichGraph);
			break;

		default:
			break;
		}

		// The dialog returns its date through onActivityResult, because this fragment is set as
		// its target with REPORT_REQUEST_CODE.
		if (v.getId() == R.id.dateLinearLayout) {
			FragmentManager fragmentManager = getFragmentManager();
			DialogFragment dialog = new DatePickerDialog(); // instantiate your dialog
			dialog.setTargetFragment(this, REPORT_REQUEST_CODE); // Set the targetFragment with a request code
			dialog.show(fragmentManager, "DATE_PICKER_DIALOG");
		}

		// Every dashboard tap follows the same steps: restore today's label if needed, set
		// VIEWKEY, then either refresh the day texts or highlight the image and redraw the graph.
		if (v == weightDash) {
			setDateTextToTodayIfUserIsCheckingDailyStatsFromSleep();
			VIEWKEY = "Weight";

			if (whichGraph.equalsIgnoreCase("DAY")) {// if you are viewing the
														// day,just change the
														// textviews
				
				setContentOnDashTouch(VIEWKEY);
			} else {// change the graph for the selected bottom button
					// option--set other opacities

				dashboardOpacityHelperSmartband(weightDash, bodyFatDash, caloriesDash, stepsDash, distanceDash, sleepDash);
				changeGraphOnDashTouch();

			}
		}

		if (v == bodyFatDash) {
			setDateTextToTodayIfUserIsCheckingDailyStatsFromSleep();
			VIEWKEY = "Body fat";

			if (whichGraph.equalsIgnoreCase("DAY")) {// if you are viewing the day,just change the textviews
				setContentOnDashTouch(VIEWKEY);

			} else {// change the graph for the selected bottom button option
				dashboardOpacityHelperSmartband(bodyFatDash, weightDash, caloriesDash, stepsDash, distanceDash, sleepDash);
				changeGraphOnDashTouch();

			}
		}

		// These guards repeat the conditions in setUpAllDashImages that decide which images exist.
		if (device != 3) {// if you are on a smartband or smartband look alike
			if (v == caloriesDash) {
				setDateTextToTodayIfUserIsCheckingDailyStatsFromSleep();
				VIEWKEY = "Calories";
				if (whichGraph.equalsIgnoreCase("DAY")) {// if you are viewing
															// the day,just
															// change the
															// textviews

					setContentOnDashTouch(VIEWKEY);

				} else {// change the graph for the selected bottom button
						// option
					dashboardOpacityHelperSmartband(caloriesDash, weightDash, bodyFatDash, stepsDash, distanceDash, sleepDash);
					changeGraphOnDashTouch();

				}
			}

			if (v == stepsDash) {
				setDateTextToTodayIfUserIsCheckingDailyStatsFromSleep();
				VIEWKEY = "Steps";
				if (whichGraph.equalsIgnoreCase("DAY")) {// if you are viewing
															// the day,just
															// change the
															// textviews

					setContentOnDashTouch(VIEWKEY);
				} else {// change the graph for the selected bottom button
						// option
					dashboardOpacityHelperSmartband(stepsDash, weightDash, bodyFatDash, caloriesDash, distanceDash, sleepDash);
					changeGraphOnDashTouch();

				}
			}
		}

		if (device == 0 || device == 4) {// if you are on a smartband and not on
											// another device
			if (v == distanceDash) {
				setDateTextToTodayIfUserIsCheckingDailyStatsFromSleep();
				VIEWKEY = "Distance";

				if (whichGraph.equalsIgnoreCase("DAY")) {// if you are viewing
															// the day,just
															// change the textviews
					setContentOnDashTouch(VIEWKEY);

				} else {// change the graph for the selected bottom button
						// option
					dashboardOpacityHelperSmartband(distanceDash, weightDash, bodyFatDash, caloriesDash, stepsDash, sleepDash);
					changeGraphOnDashTouch();

				}
			}

			// A sleep tap skips the label restore, so formatSleepFromPreviousDate can shift the
			// label to the previous day.
			if (v == sleepDash) {
				VIEWKEY = "Sleep";

				if (whichGraph.equalsIgnoreCase("DAY")) {// if you are viewing
															// the day,just
															// change the textviews

					setContentOnDashTouch(VIEWKEY);
				} else {// change the graph for the selected bottom button
						// option
					dashboardOpacityHelperSmartband(sleepDash, weightDash, bodyFatDash, caloriesDash, stepsDash, distanceDash);
					changeGraphOnDashTouch();
				}
			}
		}

	}

	/**
	 * Undoes the previous-day shift made for sleep, but only when the saved menu date is today.
	 */
	private void setDateTextToTodayIfUserIsCheckingDailyStatsFromSleep() {

		if (user.retrieveSavedPreference("currentMenuDate").equalsIgnoreCase(user.getCurrentDate())) {
			dateTextView.setText(user.getCurrentDate());// sets the current date
		}

	}

	/**
	 * The chosen button turns black with white text, and the other three turn white with black
	 * text.
	 */
	private void changeViewAndButtonAppearances(final Button onClickedButton, final Button otherButton1, final Button otherButton2, final Button otherButton3) {

		onClickedButton.setBackgroundColor(Color.BLACK);// onclicked color
		onClickedButton.setTextColor(Color.WHITE);

		// set color for all other buttons
		setButtonUnClickedClicked(otherButton1);
		setButtonUnClickedClicked(otherButton2);
		setButtonUnClickedClicked(otherButton3);
	}

	private void setButtonUnClickedClicked(Button currentClickButton) {
		currentClickButton.setBackgroundColor(Color.WHITE);// unclicked color
		currentClickButton.setTextColor(Color.BLACK);

	}

	/**
	 * Passes each opacity helper only as many images as that device creates: all six for 0 and 4,
	 * the first four for 1 and 2, the first two for 3. Callers must therefore put images a device
	 * lacks last. Any other device value changes nothing.
	 */
	private void dashboardOpacityHelperSmartband(ImageView theImage, ImageView otherImage1, ImageView otherImage2, ImageView otherImage3, ImageView otherImage4,
			ImageView otherImage5) {

		// if you are on a smartband or smartband look alike

		if (device == 0 || device == 4) {
			changeDashboardOpacitySmartband(theImage, otherImage1, otherImage2, otherImage3, otherImage4, otherImage5);

		}
		if (device == 1 || device == 2) {
			changeDashboardOpacityCalorie(theImage, otherImage1, otherImage2, otherImage3);
		}
		if (device == 3) {
			changeDashboardOpacityScale(theImage, otherImage1);
		}

	}

	/**
	 * Same as dashboardOpacityHelperSmartband but without the device 3 case. It is used for
	 * calories and steps, which device 3 does not show.
	 */
	private void dashBoardOpacityHelperCalories(ImageView theImage, ImageView otherImage1, ImageView otherImage2, ImageView otherImage3, ImageView otherImage4,
			ImageView otherImage5) {

		// if you are on a smartband or smartband look alike

		if (device == 0 || device == 4) {
			changeDashboardOpacitySmartband(theImage, otherImage1, otherImage2, otherImage3, otherImage4, otherImage5);

		}
		if (device == 1 || device == 2) {
			changeDashboardOpacityCalorie(theImage, otherImage1, otherImage2, otherImage3);
		}
	}

	/**
	 * The goal line is the bold_goal string, the goal and the unit, which
	 * getTrimmedTextFromTextView later strips back to a number. The action bar title names the
	 * measure.
	 */
	private void setTextAndImageViews(String reportText, String goalText, int centerImage, String titleText, String field) {
		currentReportTextView.setText(reportText);
		currentGoalTextView.setText(getString(R.string.bold_goal) + " " + goalText + " " + field);
		selectedReportImageView.setImageResource(centerImage);
		getActivity().getActionBar().setTitle(titleText + " " + getString(R.string.reports));
	}

	/**
	 * stats must be loaded and hold the index for the chosen measure. The goal-to-go step
	 * afterwards reads the VIEWKEY field, not the parameter; every caller passes VIEWKEY itself.
	 */
	private void setContentOnDashTouch(String viewKey) {

		if (viewKey.equalsIgnoreCase("weight")) {

			dashboardOpacityHelperSmartband(weightDash, bodyFatDash, caloriesDash, stepsDash, distanceDash, sleepDash);
			setTextAndImageViews(stats[0].toLowerCase(), user.retrieveSavedPreference("totalWeightGoal"), R.drawable.dailyreportweight, getString(R.string.weight),
					user.LBSORKGS());
		}

		if (viewKey.equalsIgnoreCase("body fat")) {

			dashboardOpacityHelperSmartband(bodyFatDash, weightDash, caloriesDash, stepsDash, distanceDash, sleepDash);
			setTextAndImageViews(stats[1] + " body fat", user.retrieveSavedPreference("bodyFatGoal"), R.drawable.dailyreportbodyfat, getString(R.string.body_fat),
					"%");
		}

		if (viewKey.equalsIgnoreCase("calories")) {

			dashBoardOpacityHelperCalories(caloriesDash, weightDash, bodyFatDash, stepsDash, distanceDash, sleepDash);
			setTextAndImageViews(stats[2] + " calories burned", user.retrieveSavedPreference("caloriesGoal"), R.drawable.dailyreportcalories, getString(R.string.calories), "calories");
		}

		if (viewKey.equalsIgnoreCase("steps")) {

			dashBoardOpacityHelperCalories(stepsDash, weightDash, bodyFatDash, caloriesDash, distanceDash, sleepDash);
			setTextAndImageViews(stats[3] + " steps taken", user.retrieveSavedPreference("stepsGoal"), R.drawable.dailyreportsteps, getString(R.string.steps), "steps");
		}

		if (viewKey.equalsIgnoreCase("distance")) {
			// Distance and sleep images exist only on devices 0 and 4, so other devices skip the
			// highlight.
			if (device == 0 || device == 4) {// if you are on a smartband or
												// smartband look alike
				changeDashboardOpacitySmartband(distanceDash, weightDash, bodyFatDash, caloriesDash, stepsDash, sleepDash);
			}
			setTextAndImageViews(stats[4] + " traveled", user.retrieveSavedPreference("distanceGoal"), R.drawable.dailyreportdistance, getString(R.string.distance),
					user.milesORKilos());
		}

		if (viewKey.equalsIgnoreCase("sleep")) {
			if (device == 0 || device == 4) {// if you are on a smartband or
												// smartband look alike
				changeDashboardOpacitySmartband(sleepDash, weightDash, bodyFatDash, caloriesDash, stepsDash, distanceDash);
			}
			// The sleep goal is lowercased and given no unit, because its text is not parsed as a
			// number.
			setTextAndImageViews(stats[5], user.retrieveSavedPreference("sleepGoal").toLowerCase(), R.drawable.dailyreportsleep, getString(R.string.sleep), "");
		}

		if (!VIEWKEY.equalsIgnoreCase("SLEEP")) {
			setGoalToGoTextView();
		} else {
			formatSleepFromPreviousDate();
		}

	}

	/**
	 * Uses the "theDate" extra. If the date has no stats, the view falls back to today and a toast
	 * names the date. The preference is saved before the redraw, because the week and month graphs
	 * read "currentMenuDate".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check if the activity result is executed

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REPORT_REQUEST_CODE) {

			// get the string date extra
			String selectedDate = data.getStringExtra("theDate");

			// show the date dashboard with the date selected
			stats = getSelectedStatistics(selectedDate);
			// dashboard doesn't have info
			if (stats == null) {
				stats = getSelectedStatistics(user.getCurrentDate());

				Toast.makeText(getActivity(), "no statistics for selected date : " + selectedDate, Toast.LENGTH_SHORT).show();
				selectedDate = user.getCurrentDate();
			}
			user.saveInPreferences("currentMenuDate", selectedDate);
			dateTextView.setText(selectedDate);

			// change the viewkey
			if (whichGraph.equalsIgnoreCase("DAY")) {
				// if you are viewing the day,just change the textviews
				setContentOnDashTouch(VIEWKEY);

			} else {
				// change the graph for the selected bottom button option
				changeGraphOnDashTouch();
			}
		}
	}

	/**
	 * For today, the values come from user.reportsListBasedOnDevice, and on devices 0 and 4 slot 5
	 * is replaced with the previous day's stored sleep. A stored "0" becomes "00 hr 00 min". Any
	 * other date is read from the database, and a null result triggers the fallback in
	 * onActivityResult.
	 */
	private String[] getSelectedStatistics(String selectedDate) {

		// declare an instance of the database
		DatabaseHandler db = new DatabaseHandler(getActivity());
		String[] stats;

		// this is a simple check to see if the date selected is the current
		// day--the sleep for the current day is read from the previous day
		if (selectedDate.equalsIgnoreCase(user.getCurrentDate())) {

			stats = user.reportsListBasedOnDevice(device);

			if (device == 0 || device == 4) {

				stats[5] = db.pullFieldFromDB("SLEEP", user.getThePreviousDay());// grab the value from the db

				if (stats[5].equalsIgnoreCase("0")) {
					stats[5] = "00 hr 00 min";
				}
			}

		} else {
			stats = db.getStatsFromSelectedDate(selectedDate, device);
		}
		db.close();
		return stats;
	}

	/**
	 * The runtime version check chooses the call. setImageAlpha needs API 16, and setAlpha(int) is
	 * the older equivalent.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void changeDashboardOpacitySmartband(ImageView selectedImage, ImageView otherImage1, ImageView otherImage2, ImageView otherImage3, ImageView otherImage4,
			ImageView otherImage5) {

		if (versionSDK > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			selectedImage.setImageAlpha(210);// 82% opacity
			otherImage1.setImageAlpha(40);// 15.68% opacity
			otherImage2.setImageAlpha(40);// 15.68% opacity
			otherImage3.setImageAlpha(40);// 15.68% opacity
			otherImage4.setImageAlpha(40);// 15.68% opacity
			otherImage5.setImageAlpha(40);// 15.68% opacity
		} else {
			selectedImage.setAlpha(210);// 82% opacity
			otherImage1.setAlpha(40);// 15.68% opacity
			otherImage2.setAlpha(40);// 15.68% opacity
			otherImage3.setAlpha(40);// 15.68% opacity
			otherImage4.setAlpha(40);// 15.68% opacity
			otherImage5.setAlpha(40);// 15.68% opacity
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void changeDashboardOpacityCalorie(ImageView selectedImage, ImageView otherImage1, ImageView otherImage2, ImageView otherImage3) {
		if (versionSDK > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			selectedImage.setImageAlpha(210);// 82% opacity
			otherImage1.setImageAlpha(40);// 15.68% opacity
			otherImage2.setImageAlpha(40);// 15.68% opacity
			otherImage3.setImageAlpha(40);// 15.68% opacity

		} else {
			selectedImage.setAlpha(210);// 82% opacity
			otherImage1.setAlpha(40);// 15.68% opacity
			otherImage2.setAlpha(40);// 15.68% opacity
			otherImage3.setAlpha(40);// 15.68% opacity

		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void changeDashboardOpacityScale(ImageView selectedImage, ImageView otherImage1) {
		if (versionSDK > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			selectedImage.setImageAlpha(210);// 82% opacity
			otherImage1.setImageAlpha(40);// 15.68% opacity

		} else {
			selectedImage.setAlpha(210);// 82% opacity
			otherImage1.setAlpha(40);// 15.68% opacity

		}
	}

	/**
	 * Reached only while whichGraph is WEEK, MONTH or YEAR. It captures the size before clearing,
	 * loads values for the current VIEWKEY, updates the title and redraws. The year branch follows
	 * the same rules as the year button.
	 */
	private void changeGraphOnDashTouch() {

		mainReportWidth = mainReportLayout.getWidth();
		mainReportHeight = mainReportLayout.getHeight();
		mainReportLayout.removeAllViews();
		if (whichGraph.equalsIgnoreCase("WEEK")) {

			graphStatistics = user.getSelectedWeeklyStatistics(user.fieldBasedOnViewKey(VIEWKEY), user.retrieveSavedPreference("currentMenuDate"),
					user.preferenceBasedOnViewKey(VIEWKEY));
			getActivity().getActionBar().setTitle(VIEWKEY + " " + getString(R.string.reports));
		} else if (whichGraph.equalsIgnoreCase("MONTH")) {

			graphStatistics = user.getSelectedMonthlyStatistics(user.fieldBasedOnViewKey(VIEWKEY), user.retrieveSavedPreference("currentMenuDate"),
					user.preferenceBasedOnViewKey(VIEWKEY));
			getActivity().getActionBar().setTitle(VIEWKEY + " " + getString(R.string.reports));
		} else if (whichGraph.equalsIgnoreCase("YEAR")) {
			
			if(!dateTextView.getText().toString().contains(user.getCurrentYear())){
				graphStatistics = user.getSelectedYearlyStatistics(user.fieldBasedOnViewKey(VIEWKEY), user.preferenceBasedOnViewKey(VIEWKEY),
						dateTextView.getText().toString());
			}else{//the default case
				if(sleepStats!=null){
					setLoadedGraphingStatsBasedOnViewKey(VIEWKEY);
				}else{
					if(sleepStats==null){
						//pull them from the database directly
						graphStatistics = user.getSelectedYearlyStatistics(user.fieldBasedOnViewKey(VIEWKEY), user.preferenceBasedOnViewKey(VIEWKEY),
								dateTextView.getText().toString());
					}	
				}				
			}
			
			getActivity().getActionBar().setTitle(VIEWKEY + " " + getString(R.string.reports));
		}
		wireTheGraph(whichGraph);
	}
	
	/**
	 * Copies all six arrays only once the thread reports them loaded. After sleepStats is set,
	 * later clicks skip the poll. If the thread hands back a null sleep array, polling continues
	 * on every click.
	 */
	private void checkToSeeIYearlyStatsAreLoaded(){
		//run a simple method which checks to see if the values have been initialized
		//the local initialized values have not yet been set
		if(sleepStats==null){
			//if all of the statistics are loaded
			if(yearlyStatsThread.allStatsLoaded()){
				weightStats = yearlyStatsThread.getWeightStats();
				bodyFatStats = yearlyStatsThread.getBodyFatStats();
				calorieStats = yearlyStatsThread.getCalorieStats();
				stepsStats = yearlyStatsThread.getStepsStats();
				distanceStats = yearlyStatsThread.getDistanceStats();
				sleepStats = yearlyStatsThread.getSleepStats();
				
				for(int i = 0; i<stepsStats.length;i++){
		
				}
			}
		}
	}

	/**
	 * An unrecognised key leaves graphStatistics holding its previous array.
	 */
	private void setLoadedGraphingStatsBasedOnViewKey(String viewKey) {
		if(viewKey.equalsIgnoreCase("weight")){
			graphStatistics = weightStats;
		}
		if(viewKey.equalsIgnoreCase("body fat")){
			graphStatistics = bodyFatStats;
		}
		if(viewKey.equalsIgnoreCase("calories")){
			graphStatistics = calorieStats;
		}
		if(viewKey.equalsIgnoreCase("steps")){
			graphStatistics = stepsStats;
		}
		if(viewKey.equalsIgnoreCase("distance")){
			graphStatistics = distanceStats;
		}
		if(viewKey.equalsIgnoreCase("sleep")){
			graphStatistics = sleepStats;
		}
	}
}
