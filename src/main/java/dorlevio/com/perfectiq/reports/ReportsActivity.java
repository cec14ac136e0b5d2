/*
 * Inflates the reports layout and, on a fresh start only, places a DetailedReportsFragment built
 * with 0 in the container; after recreation the fragment manager restores the existing fragment.
 */
package dorlevio.com.perfectiq.reports;

import android.app.Activity;
import android.os.Bundle;

import dorlevio.com.perfectiq.R;

/**
 * ReportsActivity
 *
 * Hosts DetailedReportsFragment, which reads the "VIEWKEY" extra from this activity's intent.
 */
public class ReportsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.reportsContainer, DetailedReportsFragment.newInstance(0)).commit();
		}
	}
}
