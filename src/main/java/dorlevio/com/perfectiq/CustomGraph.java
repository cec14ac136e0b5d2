/*
 * Draws a line chart of a list of statistics onto an Android view. The chart has grey horizontal
 * gridlines with value labels on the left, grey vertical lines with weekday, day or month labels
 * along the bottom, a translucent green band at the goal height, and a red line through the
 * values. onDraw runs these steps in a fixed order. drawHorizontalLines computes absoluteBottom,
 * and drawGoalArea and drawRedLine then map a value to a y position as absoluteBottom minus
 * absoluteBottom times value over the graph's top. Sleep statistics arrive as HHMM digit strings
 * and are converted to minutes, while every other view parses them as plain numbers.
 */
package dorlevio.com.perfectiq;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Before the first draw, setWhichGraph must be given WEEK, MONTH or YEAR, because
 * drawSelectedGraph calls equalsIgnoreCase on it, and setTheCoordinates must supply the positions
 * and spacing.
 */
public class CustomGraph extends View {
	private static final String TAG = "CustomGraph";
	private Context context;
	/**
	 * scrollableWidth is the right end of the WEEK and MONTH gridlines and of the goal band, while
	 * YEAR gridlines end at rightPos.
	 */
	private int leftPos, topPos, rightPos, bottomPos, scrollableWidth;
	private String paintColor;
	/**
	 * horizontalLinesIncrement serves as both the vertical gap between gridlines and the
	 * horizontal gap between columns and red segments.
	 */
	private int horizontalLinesIncrement, verticalLinesIncrement;
	/**
	 * The y of the last horizontal gridline, written by drawHorizontalLines on each draw and read
	 * as the zero level by the goal band, the vertical lines and the red line.
	 */
	private int absoluteBottom;
	/**
	 * One entry per plotted point. For sleep, the padding in topOfGraphForSleep and
	 * graphingStatsForSleep rewrites shorter entries in this same array, which is the
	 * constructor's argument, e.g. "730" becomes "0730".
	 */
	private String[] selectedStatistics;
	private String selectedGoal;
	private String viewKey;
	private String whichGraph;
	/**
	 * Kept because drawNumbersOnTheGraph draws through this field, not through a parameter.
	 */
	private Canvas canvas;
	private Paint paint;
	/**
	 * Reset to the number of statistics on every draw by drawSelectedGraph.
	 */
	private int numGraphLines;

	public CustomGraph(Context context, String[] selectedStatistics, String selectedGoal, String viewKey, int scrollableWidth) {
		super(context);
		this.context = context;
		this.selectedStatistics = selectedStatistics;
		this.selectedGoal = selectedGoal;
		this.viewKey = viewKey;
		this.scrollableWidth = scrollableWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The grid paint is rebuilt every draw, and dynamicDraw must set its colour and width
		// before any gridline uses it.
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// any specific functions get called here
		this.canvas = canvas;
		dynamicDraw();
		// This call must precede drawRedLine, which relies on absoluteBottom and numGraphLines set
		// here; the red line is also drawn last so it sits above the grid.
		drawSelectedGraph(whichGraph);
		drawRedLine(canvas, getNumGraphLines());
	}

	public void dynamicDraw() {
		paint.setColor(Color.parseColor("#CCCCCC"));
		paint.setStrokeWidth(5);
	}

	/**
	 * The three branches differ only in the right end of the gridlines: YEAR uses rightPos and the
	 * others use scrollableWidth. Any other value draws no grid and no goal band.
	 */
	private void drawSelectedGraph(String whichGraph) {
		if (whichGraph.equalsIgnoreCase("WEEK")) {
			setNumGraphLines(selectedStatistics.length);
			drawHorizontalLines(canvas, leftPos, topPos, scrollableWidth, numGraphLines);
			drawVerticalLines(canvas, leftPos, topPos, absoluteBottom, numGraphLines);
			drawGoalArea(canvas, leftPos);
		} else if (whichGraph.equalsIgnoreCase("MONTH")) {
			setNumGraphLines(selectedStatistics.length);
			drawHorizontalLines(canvas, leftPos, topPos, scrollableWidth, numGraphLines);
			drawVerticalLines(canvas, leftPos, topPos, absoluteBottom, numGraphLines);
			drawGoalArea(canvas, leftPos);
		} else if (whichGraph.equalsIgnoreCase("YEAR")) {
			setNumGraphLines(selectedStatistics.length);
			drawHorizontalLines(canvas, leftPos, topPos, rightPos, numGraphLines);
			drawVerticalLines(canvas, leftPos, topPos, absoluteBottom, numGraphLines);
			drawGoalArea(canvas, leftPos);
		}
	}

	/**
	 * topPos is stepped locally down the chart, and its final value becomes absoluteBottom.
	 * Example: WEEK with 8 stats, topPos 20 and increment 50 steps only while i < 6, so the rows
	 * fall at 20, 70 … 320, the last two rows share y 320, and absoluteBottom is 320.
	 */
	private void drawHorizontalLines(Canvas canvas, int leftPos, int topPos, int rightPos, int numGraphLines) {
		Paint textPaint = new Paint();
		textPaint.setTextSize(18);
		textPaint.setColor(Color.BLACK);
		double[] numbersForGraphLines = new double[numGraphLines];
		String[] numbersAsStrings = new String[numGraphLines];
		// The two fresh arrays only carry the size; for sleep a new array of "H … M" strings
		// replaces numbersAsStrings.
		numbersAsStrings = getNumbersForGraphlines(numbersForGraphLines, numbersAsStrings);

		for (int i = 0; i < numGraphLines; i++) {
			drawNumbersOnTheGraph(i, numbersAsStrings[i], textPaint, topPos);
			canvas.drawLine(leftPos, topPos, rightPos, topPos, paint);
			if (numGraphLines > 12) {
				topPos = getIncrementedPositionForMonthlyGraph(i, topPos);
			} else {
				topPos = getIncrementedPositionForYearlyOrWeekly(i, numGraphLines, topPos);
			}
		}

		absoluteBottom = topPos;
	}

	private String[] getNumbersForGraphlines(double[] numbersForGraphLines, String[] numbersAsStrings) {
		if (!viewKey.equalsIgnoreCase("sleep")) {
			double[] labelValues = numbersForGraphLines();
			for (int i = 0; i < numbersAsStrings.length; i++) {
				// Non-sleep labels are String.valueOf of the two-decimal values, e.g. "109.09".
				numbersAsStrings[i] = String.valueOf(labelValues[i]);
			}
		} else {
			numbersAsStrings = numbersForGraphlineSleep();
		}
		return numbersAsStrings;
	}

	private void drawNumbersOnTheGraph(int i, String theNumber, Paint textPaint, int topPos) {
		if (i == 0) {
			// The top label sits at 2.5 times topPos using integer division, e.g. topPos 20 gives
			// 60 - 10 = 50, and at x one quarter of leftPos.
			canvas.drawText(theNumber, (leftPos / 4), (topPos * 3) - (topPos / 2), textPaint);
		} else if (i < 12) { // only the first 12 lines get a label
			if (whichGraph.equalsIgnoreCase("WEEK")) {
				// WEEK skips its last index because that row shares a y with the one before, which
				// already has a label.
				if (i < numGraphLines - 1) {
					canvas.drawText(theNumber, (leftPos / 4), topPos, textPaint);
				}
			} else {
				canvas.drawText(theNumber, (leftPos / 4), topPos, textPaint);
			}
		}
	}

	/**
	 * Used when there are more than 12 rows: the step stops after index 10, so at most 12 distinct
	 * rows appear and every later row lands on the bottom one.
	 */
	private int getIncrementedPositionForMonthlyGraph(int i, int position) {
		int topPos = position;
		if (i < 11) { // makes the graph not run off the bottom
			topPos = topPos + horizontalLinesIncrement;
		}
		return topPos;
	}

	private int getIncrementedPositionForYearlyOrWeekly(int i, int numGraphLines, int position) {
		int topPos = position;
		if (whichGraph.equalsIgnoreCase("WEEK")) {
			// WEEK stops one step earlier than YEAR, which is why its last two rows coincide.
			if (i < numGraphLines - 2) { // makes the graph not run off the bottom
				topPos = topPos + horizontalLinesIncrement;
			}
		} else {
			if (i < numGraphLines - 1) { // makes the graph not run off the bottom
				topPos = topPos + horizontalLinesIncrement;
			}
		}
		return topPos;
	}

	/**
	 * bottomPos receives absoluteBottom. The first column sits at leftPos + 60, and each later
	 * column is one increment further right, e.g. leftPos 100 and increment 50 give 160, 210, 260.
	 * WEEK has 8 labels and YEAR has 12, so those views need no more statistics than that.
	 */
	private void drawVerticalLines(Canvas canvas, int leftPos, int topPos, int bottomPos, int numGraphLines) {
		String[] verticalBottomTextbaseOnGraph = verticalBottomTextbaseOnGraph(getWhichGraph());
		Paint textPaint = new Paint();
		textPaint.setTextSize(30);
		textPaint.setColor(Color.BLACK);

		for (int i = 0; i < numGraphLines; i++) {
			if (i == 0) {
				canvas.drawLine(leftPos + 60, topPos, leftPos + 60, bottomPos, paint); // first line is offset by 60
				// Labels sit 40 px below the bottom line, and every column after the first is
				// shifted 10 px left.
				canvas.drawText(verticalBottomTextbaseOnGraph[0], (leftPos + 60), bottomPos + 40, textPaint);
				leftPos = leftPos + horizontalLinesIncrement + 60;
			} else if (getWhichGraph().equalsIgnoreCase("MONTH")) {
				// special case that i have to deal with because there will be a hanging 1 on the
				// end: the last line is the next month's first day, February's too
				if (i == numGraphLines - 1) {
					canvas.drawLine(leftPos, topPos, leftPos, bottomPos, paint);
					// The last MONTH column is labelled "1" instead of its title; no step is
					// needed since the loop ends here.
					canvas.drawText("1", leftPos - 10, (bottomPos + 40), textPaint);
				} else {
					canvas.drawLine(leftPos, topPos, leftPos, bottomPos, paint);
					canvas.drawText(verticalBottomTextbaseOnGraph[i], (leftPos - 10), bottomPos + 40, textPaint);
					leftPos = leftPos + horizontalLinesIncrement;
				}
			} else {
				canvas.drawLine(leftPos, topPos, leftPos, bottomPos, paint);
				canvas.drawText(verticalBottomTextbaseOnGraph[i], (leftPos - 10), bottomPos + 40, textPaint);
				leftPos = leftPos + horizontalLinesIncrement;
			}
		}
	}

	/**
	 * leftPos is the unstepped field, so the band spans from the left edge to scrollableWidth.
	 */
	private void drawGoalArea(Canvas canvas, int leftPos) {
		double goalPercentage;
		if(viewKey.equalsIgnoreCase("sleep")){
			User user = User.getInstance(context);
			String hours = user.retrieveSavedPreference("sleepHours");
			String minutes = user.retrieveSavedDisplay("sleepMinutes");
			if(hours.length() < 2){
				hours = "0" + hours;
			}
			if(minutes.length() < 2){
				minutes = "0" + minutes;
			}
			double HRS = Double.parseDouble(hours);
			double MINS = Double.parseDouble(minutes);
			for (int i = 0; i < HRS; i++){
				// Adding 60 per hour turns the goal into minutes, e.g. 7 h 30 gives 450.
				MINS += 60;
			}
			goalPercentage = (MINS/topOfGraphForSleepMeasurement());
		}else{
			double goal = Double.parseDouble(selectedGoal);
			// For weight and body fat the top is doubled, so a goal equal to the largest value
			// sits halfway up.
			goalPercentage = (goal/topOfTheGraph());
		}
		
		// Example: absoluteBottom 320, goal 450 and top 600 give 320 - 240 = 80. A goal at or
		// above the top gives y ≤ 0, which is moved to 10 so the 10 px band stays on screen.
		float YDrawPoint = (float) (absoluteBottom-(absoluteBottom*goalPercentage));
		if(YDrawPoint == 0 || YDrawPoint < 0){
			YDrawPoint = 10;
		}
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#00DD00"));
		paint.setAlpha(50);
		canvas.drawRect(leftPos, YDrawPoint, scrollableWidth, YDrawPoint + 10, paint);
	}

	/**
	 * Segment i runs from value i to value i+1 between column i and column i+1, matching the x
	 * positions of drawVerticalLines. The last index starts no segment.
	 */
	private void drawRedLine(Canvas canvas, int numGraphLines) {
		Paint redPaint = new Paint();
		redPaint.setColor(Color.RED);
		redPaint.setStrokeWidth(5);
		int leftPos = this.leftPos; // stepped locally, as drawVerticalLines does, so the field keeps its value between draws
		double[] graphingStats = graphingStats(); //get the array of stats to be graphed
		double topDivisior;
		if(!viewKey.equalsIgnoreCase("sleep")){
			topDivisior = topOfTheGraph(); //standardize the amount
		}else{
			topDivisior = topOfGraphForSleepMeasurement(); //standardize the time in minutes
			// Sleep values and the divisor are both in minutes, so the ratio matches the minute
			// labels.
			graphingStats = graphingStatsForSleep();
		}
		for (int i = 0; i < graphingStats.length; i++) { //for all of the statistics
			double startingStat = graphingStats[i]; //get the stat
			double endingStat;
			if(i < numGraphLines-1){
				endingStat = graphingStats[i+1]; //get the next stat
			}else{
				endingStat = graphingStats[i];
			}
			double startPercentage = (startingStat/topDivisior); // get the percentage of each/top value
			double endPercentage = (endingStat/topDivisior); // get the percentage of each/top value
			float startPoint = (float) (absoluteBottom-(absoluteBottom*startPercentage)); //get the y value to draw
			float endPoint = (float) (absoluteBottom-(absoluteBottom*endPercentage)); //get the y value to draw
			if(startPoint == 0){
				startPoint = 10;
			}
			if(endPoint == 0){
				endPoint = 10;
			}
			if (i == 0) {
				// A point exactly on absoluteBottom means a value of zero, and any segment
				// touching one is left out, which leaves gaps for empty days.
				if(startPoint != absoluteBottom && endPoint != absoluteBottom){
					canvas.drawLine(leftPos + 60, startPoint, leftPos + 60 + horizontalLinesIncrement, endPoint, redPaint);
				}
				leftPos = leftPos + horizontalLinesIncrement + 60;
			} else if (i < graphingStats.length - 1 ) { // if the stat isn't the first or last draw its line
				if(startPoint != absoluteBottom && endPoint != absoluteBottom){
					canvas.drawLine(leftPos, startPoint, leftPos + horizontalLinesIncrement, endPoint, redPaint);	
				}
				leftPos = leftPos + horizontalLinesIncrement;
			}
		}
	}

	private double[] numbersForGraphLines() {
		double[] numbersForGraphLines = new double[numGraphLines];
		double decrementingNumber = topOfTheGraph();
		int theDecrement;

		if (whichGraph.equalsIgnoreCase("WEEK"))
			theDecrement = 6;
		else
			theDecrement = 11;

		// WEEK spreads the top over 6 steps for its 7 label rows, and the others use 11 steps for
		// 12 rows. Example: top 120 for YEAR steps by about 10.909, giving 120, 109.09, 98.18 and
		// so on.
		double decrement = topOfTheGraph() / theDecrement;

		for (int i = 0; i < numbersForGraphLines.length; i++) {
			if (i == 0) {
				numbersForGraphLines[i] = topOfTheGraph();
			} else {
				decrementingNumber = decrementingNumber - decrement;
				// Locale.US forces a dot as the decimal separator, so parseDouble can read the
				// formatted text back. Only the stored label is rounded; decrementingNumber keeps
				// full precision.
				DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
				numbersForGraphLines[i] = Double.parseDouble(df.format(decrementingNumber));
			}
		}

		return numbersForGraphLines;
	}

	private String[] numbersForGraphlineSleep() {
		double hours = 0;
		double minutes = 0;
		String[] sleepNumbers = new String[numGraphLines];
		// The top is an HHMM-style number, split below by digit count. For example, 830 becomes 8
		// H 30 M and 1045 becomes 10 H 45 M, while two or one digits count as minutes only.
		int decrementingNumber = (int) topOfGraphForSleep();
		String decrementingNumberAsString = String.valueOf(decrementingNumber);
		int theDecrement;
		if (whichGraph.equalsIgnoreCase("WEEK"))
			theDecrement = 6;
		else
			theDecrement = 11;
		if (decrementingNumberAsString.length() > 3) {
			hours = Integer.parseInt(String.valueOf(decrementingNumberAsString.charAt(0)) + String.valueOf(decrementingNumberAsString.charAt(1)));
			minutes = Integer.parseInt(String.valueOf(decrementingNumberAsString.charAt(2)) + String.valueOf(decrementingNumberAsString.charAt(3)));
		} else if (decrementingNumberAsString.length() == 3) {
			hours = Integer.parseInt(String.valueOf(decrementingNumberAsString.charAt(0)));
			minutes = Integer.parseInt(String.valueOf(decrementingNumberAsString.charAt(1)) + String.valueOf(decrementingNumberAsString.charAt(2)));
		} else if (decrementingNumberAsString.length() == 2) {
			minutes = Integer.parseInt(String.valueOf(decrementingNumberAsString.charAt(0)) + String.valueOf(decrementingNumberAsString.charAt(1)));
		} else if (decrementingNumberAsString.length() == 1) {
			minutes = Integer.parseInt(String.valueOf(decrementingNumberAsString.charAt(0)));
		}
		sleepNumbers[0] = (int) hours + " H " + (int) minutes + " M";
		for (int i = 0; i < hours; i++) {
			minutes += 60;
		}
		// Example: 8 H 30 M is 510 minutes, and 510 / 11 truncates to 46, so the next label is 464
		// minutes, shown as 7 H 44 M. WEEK divides by 6 instead, giving a step of 85.
		int totalDecrement = (int) (minutes / theDecrement);
		for (int i = 1; i < numGraphLines; i++) {
			minutes -= totalDecrement;
			int theHours = 0;
			int theMinutes = (int) minutes;
			while (theMinutes >= 60) {
				theMinutes -= 60;
				theHours++;
			}
			sleepNumbers[i] = theHours + " H " + theMinutes + " M";
		}
		return sleepNumbers;
	}

	/**
	 * Builds the goal as HHMM by concatenating the padded hours and minutes, e.g. "07" + "30"
	 * gives 730, and returns it or any larger stat compared as HHMM numbers. It also pads each
	 * stat in place to four digits, which graphingStatsForSleep relies on when it reads characters
	 * 0 to 3.
	 */
	private double topOfGraphForSleep() {
		User user = User.getInstance(context);
		String hours = user.retrieveSavedPreference("sleepHours");
		String minutes = user.retrieveSavedDisplay("sleepMinutes");
		if (hours.length() < 2)
			hours = "0" + hours;
		if (minutes.length() < 2)
			minutes = "0" + minutes;

		/*
		 * since the goal will be set by the user set this number to the top of the
		 * graph, then loop through all of the numbers to see if any are bigger than
		 * this. If yes, set that number as the top
		 */
		double sleepgoal = Double.parseDouble(hours + minutes);
		double topOfGraphSleep = sleepgoal;
		double[] statsAsNumbers = new double[selectedStatistics.length];
		int i;
		for (i = 0; i < statsAsNumbers.length; i++) {
			statsAsNumbers[i] = Double.parseDouble(selectedStatistics[i]);
			if (selectedStatistics[i].length() == 3)
				selectedStatistics[i] = "0" + selectedStatistics[i];
			else if (selectedStatistics[i].length() == 2)
				selectedStatistics[i] = "00" + selectedStatistics[i];
			else if (selectedStatistics[i].length() == 1)
				selectedStatistics[i] = "000" + selectedStatistics[i];
		}

		for (i = 0; i < statsAsNumbers.length; i++) {
			if (statsAsNumbers[i] > topOfGraphSleep) {
				topOfGraphSleep = statsAsNumbers[i];
			}
		}
		return topOfGraphSleep;
	}

	/**
	 * Each entry is parsed as a number; a sleep entry such as "0730" would read as 730, not
	 * minutes.
	 */
	private double[] graphingStats() {
		double[] graphingStats = new double[selectedStatistics.length];
		for (int i = 0; i < graphingStats.length; i++) {
			graphingStats[i] = Double.parseDouble(selectedStatistics[i]);
		}
		return graphingStats;
	}

	/**
	 * Each entry must be numeric with at most four digits. Example: "730" is padded to "0730" and
	 * split into 7 hours and 30 minutes, giving 450.
	 */
	private double[] graphingStatsForSleep() {
		double[] graphingStats = new double[selectedStatistics.length];
		for (int i = 0; i < selectedStatistics.length; i++) {
			if (selectedStatistics[i].length() == 3) {
				selectedStatistics[i] = "0" + selectedStatistics[i];
			} else if (selectedStatistics[i].length() == 2) {
				selectedStatistics[i] = "00" + selectedStatistics[i];
			} else if (selectedStatistics[i].length() == 1) {
				selectedStatistics[i] = "000" + selectedStatistics[i];
			}
			double hours = Double.parseDouble(String.valueOf(selectedStatistics[i].charAt(0)) + String.valueOf(selectedStatistics[i].charAt(1)));
			double minutes = Double.parseDouble(String.valueOf(selectedStatistics[i].charAt(2)) + String.valueOf(selectedStatistics[i].charAt(3)));
			for (int j = 0; j < hours; j++) {
				minutes += 60;
			}
			graphingStats[i] = minutes;
		}
		return graphingStats;
	}
	
	private double topOfGraphForSleepMeasurement() {
		// This is the larger of the goal and the largest stat, in minutes: the same top as the
		// axis labels of topOfGraphForSleep.
		double theTop = totalSleepInMinutes();
		// Example: a goal of 450 minutes and stats of 420 and 510 give a top of 510.
		for (int i = 0; i < graphingStatsForSleep().length; i++) {
			if (theTop < graphingStatsForSleep()[i]) {
				theTop = graphingStatsForSleep()[i];
			}
		}
		return theTop;
	}

	/**
	 * The view starts from the goal and takes any larger stat. Example: goal "100" and stats 80
	 * and 130 return 130.0, or 260.0 for weight and body fat.
	 */
	private double topOfTheGraph() {
		String topOfTheGraph = selectedGoal; //set it as the goal first, if it isn't bigger than the statistics then keep it the same
		double originalTopOfTheGraph;
		if(!viewKey.equalsIgnoreCase("sleep")){
			originalTopOfTheGraph = Double.parseDouble(selectedGoal);
		}else{
			originalTopOfTheGraph = totalSleepInMinutes();
		}
		//find the biggest number from the statistics to be graphed
		for (int i = 0; i < graphingStats().length; i++) {
			if (graphingStats()[i] > originalTopOfTheGraph) {
				originalTopOfTheGraph = graphingStats()[i];
				topOfTheGraph = String.valueOf(graphingStats()[i]);
			}
		}
		
		//weight and body fat graphs get double the top value
		return !viewKey.equalsIgnoreCase("weight") && !viewKey.equalsIgnoreCase("body fat") ? Double.parseDouble(topOfTheGraph) : Double.parseDouble(topOfTheGraph) * 2;
	}

	/**
	 * Adds 60 per saved hour to the saved minutes, e.g. 8 and 15 give 495.
	 */
	private double totalSleepInMinutes() {
		User user = User.getInstance(context);
		int hours = Integer.parseInt(user.retrieveSavedPreference("sleepHours"));
		int minutes = Integer.parseInt(user.retrieveSavedPreference("sleepMinutes"));
		for (int i = 0; i < hours; i++) {
			minutes += 60;
		}
		double totalMinutes = minutes;
		Log.d(TAG, "total sleep in minutes = " + totalMinutes);
		return totalMinutes;
	}

	/**
	 * Returns null for any value other than WEEK, MONTH or YEAR.
	 */
	private String[] verticalBottomTextbaseOnGraph(String whichGraph) {
		String[] graphTitles = null;
		if (whichGraph.equalsIgnoreCase("WEEK")) {
			graphTitles = new String[] { "S", "M", "T", "W", "T", "F", "S", "S" };
		} else if (whichGraph.equalsIgnoreCase("MONTH")) {
			graphTitles = new String[selectedStatistics.length];
			for (int i = 0; i < graphTitles.length; i++) {
				graphTitles[i] = String.valueOf(i + 1);
				// the trailing entry after the month's last day gets no title
				if (i == 31) {
					graphTitles[i] = "";
				} else if (selectedStatistics.length == 31 && i == 30) {
					graphTitles[i] = "";
				}
			}
		} else if (whichGraph.equalsIgnoreCase("YEAR")) {
			graphTitles = new String[12];
			for (int i = 0; i < graphTitles.length; i++) {
				graphTitles[i] = String.valueOf(i + 1);
			}
		}
		return graphTitles;
	}

	/**
	 * spaceIncrement becomes the single spacing used for both gridline rows and columns.
	 */
	public void setTheCoordinates(int leftPos, int topPos, int rightPos, int bottomPos, int spaceIncrement) {
		setLeftPos(leftPos);
		setTopPos(topPos);
		setRightPos(rightPos);
		setBottomPos(bottomPos);
		setHorizontalLinesIncrement(spaceIncrement);
	}

	// setters and getters
	public int getLeftPos() {
		return leftPos;
	}

	public void setLeftPos(int leftPos) {
		this.leftPos = leftPos;
	}

	public int getTopPos() {
		return topPos;
	}

	public void setTopPos(int topPos) {
		this.topPos = topPos;
	}

	public int getRightPos() {
		return rightPos;
	}

	public void setRightPos(int rightPos) {
		this.rightPos = rightPos;
	}

	public int getBottomPos() {
		return bottomPos;
	}

	public void setBottomPos(int bottomPos) {
		this.bottomPos = bottomPos;
	}

	public String getPaintColor() {
		return paintColor;
	}

	public void setPaintColor(String paintColor) {
		this.paintColor = paintColor;
	}

	public int getHorizontalLinesIncrement() {
		return horizontalLinesIncrement;
	}

	public void setHorizontalLinesIncrement(int horizontalLinesIncrement) {
		this.horizontalLinesIncrement = horizontalLinesIncrement;
	}

	public int getVerticalLinesIncrement() {
		return verticalLinesIncrement;
	}

	public void setVerticalLinesIncrement(int verticalLinesIncrement) {
		this.verticalLinesIncrement = verticalLinesIncrement;
	}

	public String getWhichGraph() {
		return whichGraph;
	}

	public void setWhichGraph(String whichGraph) {
		this.whichGraph = whichGraph;
	}

	public int getNumGraphLines() {
		return numGraphLines;
	}

	public void setNumGraphLines(int numGraphLines) {
		this.numGraphLines = numGraphLines;
	}
}
