/*
 * Robolectric tests of the Reports list and the detailed report it opens. setUp stores a fixed set
 * of goals in the User preferences, and each test inserts daily rows through DatabaseHandler for
 * dates made by date(). openDetailedReport then starts the app, taps a list row, checks that the
 * recorded intent targets ReportsActivity, and builds that activity from the intent. Assertions
 * search the text AppStart.describe returns, the values a CustomGraph was given (read by
 * reflection), or the labels it draws onto a recording Canvas. The row field is set by
 * openDetailedReport and read afterwards by the sleep test.
 */
package dorlevio.com.perfectiq.reports;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import dorlevio.com.perfectiq.CustomBar;
import dorlevio.com.perfectiq.CustomGraph;
import dorlevio.com.perfectiq.DatabaseHandler;
import dorlevio.com.perfectiq.R;
import dorlevio.com.perfectiq.User;
import dorlevio.com.perfectiq.start.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private Application app;
    private User user;
    private DatabaseHandler db;
    /**
     * The list row view tapped by the last openDetailedReport call, kept so a test can check what
     * that row showed before the report opened.
     */
    private View row;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        user = User.getInstance(app);
        db = new DatabaseHandler(app);
        // These goals feed the worked numbers in the tests. 10000 steps less 3500 leaves 6500, and
        // 2500 calories over 2000 is 500 extra. A 4.50 distance less 1.25 leaves 3.25, and 7 hours
        // of sleep against 8 hr 0 min is 1 hr 0 min behind.
        String[][] prefs = {{"splashInfo", "ON"}, {"device", "0"}, {"weight", "160"}, {"totalWeightGoal", "170"},
                {"bodyFat", "20"}, {"bodyFatGoal", "25"}, {"stepsGoal", "10000"}, {"caloriesGoal", "2000"},
                {"distanceGoal", "4.50"}, {"sleepHours", "08"}, {"sleepMinutes", "00"}, {"sleepGoal", "8 hr 0 min"}};
        for (String[] pref : prefs) {
            user.saveInPreferences(pref[0], pref[1]);
        }
    }

    /**
     * Locale.ENGLISH keeps month names English even while distanceLeftShowsUnderACommaLocale
     * changes the default locale; a day comes out shaped like the fixed February 10, 2025 used
     * below.
     */
    private static String date(Calendar day) {
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).format(day.getTime());
    }

    /** Starts the app (it rests on the Reports page), taps a row and opens the detailed report. */
    private Activity openDetailedReport(int position) throws Exception {
        ListView list = (ListView) AppStart.startApp().findViewById(android.R.id.list);
        // getView with no recycled view builds the row for this position; in these tests position
        // 3 leads to steps, 4 to distance and 5 to sleep.
        row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        // Under Robolectric the click records the activity it would start instead of starting it,
        // so the intent is taken from the application's shadow and checked before it is used.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportsActivity.class.getName(), next.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its views and fragments
        // exist before the test reads them.
        return Robolectric.buildActivity(ReportsActivity.class, next).setup().get();
    }

    @Test
    public void dayShowsStoredValuesAndWhatIsLeft() throws Exception {
        // Today's row and the steps preference both hold 3500, so the day view shows 3500 taken
        // and 10000 - 3500 = 6500 to go.
        db.insertRowsIntoDB("160", "20", "1200", "3500", "1.25 mi", "06 hr 00 min", user.getCurrentDate());
        user.saveInPreferences("steps", "3500");
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DAY_OF_MONTH, -3);
        // An older row with different values, its weight stored with an upper-case unit, which the
        // weight view later shows as 175 lbs.
        db.insertRowsIntoDB("175 LBS", "22", "2500", "9000", "4.00 mi", "07 hr 00 min", date(before));

        Activity reports = openDetailedReport(3);
        String screen = AppStart.describe(reports);
        assertTrue(screen, screen.contains("3500 steps taken") && screen.contains("goal: 10000 steps")
                && screen.contains("6500 steps to go"));

        DetailedReportsFragment fragment = (DetailedReportsFragment) reports.getFragmentManager()
                .findFragmentById(R.id.reportsContainer);
        // Calling onActivityResult directly hands the fragment a date as a picker's result would,
        // with the fragment's own request code and RESULT_OK, so the report moves to the row three
        // days back.
        fragment.onActivityResult(DetailedReportsFragment.REPORT_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("theDate", date(before)));
        screen = AppStart.describe(reports);
        // For that day, 9000 steps against the 10000 goal leaves 1000 to go.
        assertTrue(screen, screen.contains(date(before)) && screen.contains("9000 steps taken")
                && screen.contains("1000 steps to go"));
        // The dash images sit in this layout in a fixed order; clicking one switches the detailed
        // view to that measure for the day shown.
        ViewGroup dashes = (ViewGroup) reports.findViewById(R.id.reportDashImagesLayout);
        dashes.getChildAt(2).performClick(); // calories
        screen = AppStart.describe(reports);
        // 2500 burned against the 2000 goal gives 500 extra.
        assertTrue(screen, screen.contains("2500 calories burned") && screen.contains("500 extra calories"));
        dashes.getChildAt(0).performClick(); // weight
        screen = AppStart.describe(reports);
        assertTrue(screen, screen.contains("175 lbs") && screen.contains("goal: 170 lbs"));
    }

    @Test
    public void weekMonthAndYearGraphsGetTheStoredValuesOfTheirDays() throws Exception {
        Calendar today = Calendar.getInstance();
        // weekIndex is today's slot in a week that starts on Sunday, from 0 on Sunday up to 6 on
        // Saturday.
        int weekIndex = today.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // monthIndex is 0 unless today is the 1st, and the row goes on day monthIndex + 1, so it
        // never lands on today. On the 15th it goes on the 1st, slot 0; on the 1st it goes on the
        // 2nd, slot 1.
        int monthIndex = today.get(Calendar.DAY_OF_MONTH) > 1 ? 0 : 1;
        Calendar weekDay = (Calendar) today.clone();
        // A day of the same week that is not today: yesterday, or tomorrow when today is Sunday.
        // On a Wednesday (weekIndex 3) the row goes on Tuesday and is checked in slot 2; on a
        // Sunday it goes on Monday, slot 1.
        weekDay.add(Calendar.DAY_OF_MONTH, weekIndex > 0 ? -1 : 1);
        Calendar monthDay = (Calendar) today.clone();
        monthDay.set(Calendar.DAY_OF_MONTH, monthIndex + 1);
        db.insertRowsIntoDB("0", "0", "0", "1234", "0.00", "00 hr 00 min", date(weekDay));
        db.insertRowsIntoDB("0", "0", "0", "1234", "0.00", "00 hr 00 min", date(monthDay));

        Activity reports = openDetailedReport(3);
        reports.findViewById(R.id.weekReportsButton).performClick();
        assertEquals("1234", graphed(reports)[weekIndex > 0 ? weekIndex - 1 : 1]);
        reports.findViewById(R.id.monthReportsButton).performClick();
        assertEquals("1234", graphed(reports)[monthIndex]);
        Thread.sleep(1500); // YearlyStatsThread preloads the current year
        reports.findViewById(R.id.yearReportsButton).performClick();
        // The year graph has one slot per month, indexed like Calendar.MONTH from 0 for January;
        // the month row always lies in the current month.
        assertEquals("1234", graphed(reports)[today.get(Calendar.MONTH)]);
    }

    private static CustomGraph graph(Activity reports) {
        View view = reports.findViewById(R.id.mainReportLinearLayout);
        // Follows first children down from the report layout until it meets the graph; every view
        // on that path must be a ViewGroup, or the cast fails.
        while (!(view instanceof CustomGraph)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (CustomGraph) view;
    }

    private static String[] graphed(Activity reports) {
        // Reflection reads the per-slot values in selectedStatistics, so the tests check what the
        // graph was handed rather than inspecting pixels.
        return ReflectionHelpers.getField(graph(reports), "selectedStatistics");
    }

    @Test
    public void aGraphDrawnTwiceStartsAtTheSamePlace() throws Exception {
        Activity reports = openDetailedReport(3);
        reports.findViewById(R.id.weekReportsButton).performClick();
        CustomGraph graph = graph(reports);
        // The left edge is read once before and once after two draws on a 100 by 100 bitmap;
        // drawing must not move it.
        int left = graph.getLeftPos();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        graph.draw(canvas);
        graph.draw(canvas);
        assertEquals(left, graph.getLeftPos());
    }

    /** A locale whose decimal mark is a comma still shows what is left of the distance goal. */
    @Test
    public void distanceLeftShowsUnderACommaLocale() throws Exception {
        db.insertRowsIntoDB("160", "20", "0", "0", "1.25 mi", "00 hr 00 min", user.getCurrentDate());
        // The row and the preference both hold 1.25, so 4.50 - 1.25 = 3.25 mi is left.
        user.saveInPreferences("distance", "1.25");
        // The default locale is JVM-wide, so the finally block puts it back for the tests that
        // follow; under Germany the text must still read 3.25 with a dot.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            String screen = AppStart.describe(openDetailedReport(4));
            assertTrue(screen, screen.contains("3.25 mi to go"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void februarysMonthGraphEndsOnTheFirstOfMarch() throws Exception {
        // A fixed February in 2025, which is not a leap year, so its month graph should label day
        // 28 and no day 29.
        db.insertRowsIntoDB("0", "0", "0", "0", "0.00", "00 hr 00 min", "February 10, 2025");
        Activity reports = openDetailedReport(3);
        ((DetailedReportsFragment) reports.getFragmentManager().findFragmentById(R.id.reportsContainer)).onActivityResult(
                DetailedReportsFragment.REPORT_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("theDate", "February 10, 2025"));
        // The result above has moved the report to February 10, 2025, so the month button graphs
        // February.
        reports.findViewById(R.id.monthReportsButton).performClick();
        final java.util.List<String> labels = new java.util.ArrayList<>();
        // The anonymous Canvas records each string passed to drawText instead of drawing it, so
        // the graph's day labels can be checked.
        graph(reports).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                labels.add(text);
            }
        });
        assertTrue(labels.toString(), labels.contains("28") && !labels.contains("29"));
    }

    /**
     * The qualifiers run this test with a German (Germany) configuration, where the decimal
     * separator is a comma. There is no assertion, so the test passes when drawing the week graph
     * throws nothing.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void aGraphDrawsWhereTheDecimalSeparatorIsAComma() throws Exception {
        Activity reports = openDetailedReport(3);
        reports.findViewById(R.id.weekReportsButton).performClick();
        graph(reports).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void sleepRowReadsATwoDigitNight() throws Exception {
        // Sleep stored without leading zeros on yesterday's row; row 5 of the list must still read
        // and show it.
        db.insertRowsIntoDB("0", "0", "0", "0", "0.00", "7 hr 5 min", user.getThePreviousDay());
        ListView list = (ListView) AppStart.startApp().findViewById(android.R.id.list);
        View sleep = list.getAdapter().getView(5, null, list);
        assertEquals("7 hr 5 min", ((TextView) sleep.findViewById(R.id.reportsUserStats)).getText().toString());
        // The bar length is 66% of the list width scaled by the night against the goal: 7 hr 5 min
        // is 425 minutes of the 480 in 8 hr 0 min, with 1 of tolerance for rounding.
        assertEquals(Math.round(list.getWidth() * 0.66 * 425 / 480),
                ((CustomBar) sleep.findViewById(R.id.reportsProgressBar)).getTheDistance(), 1);
    }

    @Test
    public void lastNightsSleepComesFromYesterdaysRow() throws Exception {
        db.insertRowsIntoDB("0", "0", "0", "0", "0.00", "07 hr 00 min", user.getThePreviousDay());
        // Yesterday holds 7 hours and today 2. Last night's sleep must come from yesterday's row,
        // so both the row and the report show 07 hr 00 min, 1 hr 0 min short of 8 hr 0 min.
        db.insertRowsIntoDB("0", "0", "0", "0", "0.00", "02 hr 00 min", user.getCurrentDate());

        Activity reports = openDetailedReport(5);
        assertEquals("07 hr 00 min", ((TextView) row.findViewById(R.id.reportsUserStats)).getText().toString());
        assertEquals("#990000", ((CustomBar) row.findViewById(R.id.reportsProgressBar)).getHexadecimalColor());
        String screen = AppStart.describe(reports);
        assertTrue(screen, screen.contains("07 hr 00 min") && screen.contains("1 hr 0 min behind")
                && screen.contains(user.getThePreviousDay()));
    }
}
