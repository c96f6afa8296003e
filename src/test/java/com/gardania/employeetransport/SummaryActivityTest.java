/*
 * Drives the summary screen and SummaryDA through Robolectric against a database created fresh in
 * the app's files directory. setUp points Appconstants at that directory, creates the database and
 * sets English before building SummaryDA, so the activity and every SummaryDA call here work on
 * the same store. The first test saves two jobs and summary rows dated relative to today, then
 * clicks the today, yesterday and last-week tabs to check which rows the list shows and when the
 * no-data text replaces it. The second uses fixed dates to check one day's rows and the per-day
 * kilometre totals with their running month-to-date sums.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.dataaccesslayer.SummaryDA;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.handler.HandlerClass;
import com.gardania.employeetransport.object.LastWeekObject;
import com.gardania.employeetransport.object.TodayObject;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.CalenderUtils;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The summary screen over the saved summary rows, and SummaryDA's day and month totals.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

	private Application app;
	private SummaryDA summaryDA;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Appconstants.IPaddress = "127.0.0.1";
		// The helper and SummaryDA are both built after this assignment, so they see the test's
		// files directory as the database path.
		Appconstants.DATABASE_PATH = app.getFilesDir() + "/";
		new DatabaseHelper(app).createDataBase();
		// The assertions compare English strings such as "No data available", so the language must
		// be set before any screen is built.
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.Type_Language, "English"));
		summaryDA = new SummaryDA(app);
	}

	/**
	 * Steps back one day at a time from today through getPreviousDate, so daysAgo(0) is today and
	 * daysAgo(3) applies it three times; the result is in the same format that insertJobs receives
	 * below.
	 */
	private String daysAgo(int days) {
		String date = CalenderUtils.getTodayDate();
		for (int i = 0; i < days; i++) {
			date = CalenderUtils.getPreviousDate(date);
		}
		return date;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void todayYesterdayAndLastWeek() {
		// One job body reused for two trips: it is prefixed with two trip ids below to give two
		// jobs in a single JobsList input.
		String award = "|0|Dec 16 2026  9:30AM|E1~Asha~A~B~1~17.4~78.3~1~F~Dec 16 2026  9:45AM|H~T~x~17.4~78.3~Dec 16 2026 10:30AM|1]";
		// Saving these two jobs is what makes the screen's trip count read "2" below.
		new SocketServices(app).saveJobsInPreferences(HandlerClass.JobsList("[TAP|T100" + award + "[TAD|T200" + award));
		// Rows one, three and nine days back; the nine-day row falls outside the last-week view,
		// which must show only the other two.
		summaryDA.insertJobs(daysAgo(1), "6:30 PM", "Drop", "Hitec", "Kondapur", 4.5);
		summaryDA.insertJobs(daysAgo(3), "9:30 AM", "Pickup", "Madhapur", "Hitec", 2.0);
		summaryDA.insertJobs(daysAgo(9), "9:30 AM", "Pickup", "Madhapur", "Hitec", 7.0);

		SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class,
				new Intent(app, SummaryActivity.class)).setup().get();
		ListView lvData = (ListView) summary.findViewById(R.id.lvData);
		TextView tvdata = (TextView) summary.findViewById(R.id.tvdata);
		// No row inserted so far is dated today, and the screen opens with the message shown and
		// the list hidden.
		assertEquals(View.VISIBLE, tvdata.getVisibility());
		assertEquals(View.GONE, lvData.getVisibility());
		assertEquals("No data available", tvdata.getText().toString());
		assertEquals("2", summary.tvnooftrips.getText().toString());

		// Yesterday holds only the 4.5 km Drop row; the kilometres come back as the text "4.5".
		summary.findViewById(R.id.llyesterdayclick).performClick();
		assertEquals(View.VISIBLE, lvData.getVisibility());
		assertEquals(1, lvData.getAdapter().getCount());
		View row = lvData.getAdapter().getView(0, null, lvData);
		assertEquals("Drop", text(row, R.id.tvTrip));
		assertEquals("Hitec", text(row, R.id.tvStartingPoint));
		assertEquals("Kondapur", text(row, R.id.tvEndPoint));
		assertEquals("4.5", text(row, R.id.tvNoOfKms));

		summary.findViewById(R.id.lllastweekclick).performClick();
		// Ordered oldest first: three days back, then one day back, with 2.0 shown as "2.0".
		assertEquals(2, lvData.getAdapter().getCount());
		row = lvData.getAdapter().getView(0, null, lvData);
		assertEquals(daysAgo(3), text(row, R.id.tvDate));
		assertEquals("2.0", text(row, R.id.tvNoOfKms));
		assertEquals(daysAgo(1), text(lvData.getAdapter().getView(1, null, lvData), R.id.tvDate));

		// Inserted after the screen was built; clicking today must query again, so the new row
		// appears and the message hides.
		summaryDA.insertJobs(daysAgo(0), "9:30 AM", "Pickup", "Madhapur", "Hitec", 3.25);
		summary.findViewById(R.id.lltodayclick).performClick();
		assertEquals(View.GONE, tvdata.getVisibility());
		assertEquals(1, lvData.getAdapter().getCount());
		assertEquals("Pickup", text(lvData.getAdapter().getView(0, null, lvData), R.id.tvTrip));
	}

	@Test
	public void summaryDaDaysAndMonthToDate() {
		// The dates straddle the end of March so the month-to-date totals can be seen restarting
		// in April.
		summaryDA.insertJobs("2026-03-20", "8:00 AM", "Pickup", "A", "B", 10.0);
		summaryDA.insertJobs("2026-03-30", "8:00 AM", "Pickup", "A", "B", 5.0);
		summaryDA.insertJobs("2026-03-31", "7:00 PM", "Drop", "B", "C", 2.0);
		summaryDA.insertJobs("2026-03-31", "8:00 AM", "Pickup", "C", "B", 1.5);
		summaryDA.insertJobs("2026-04-01", "8:00 AM", "Pickup", "A", "B", 4.0);
		summaryDA.insertJobs("2026-04-02", "8:00 AM", "Pickup", "A", "B", 3.0);
		summaryDA.insertJobs("2026-04-03", "8:00 AM", "Pickup", "A", "B", 6.0);

		Vector<TodayObject> day = summaryDA.getCurrentJobs("2026-03-31");
		assertEquals(2, day.size());
		// The 7:00 PM Drop comes before the 8:00 AM Pickup, which is also the order they were
		// inserted.
		assertEquals("7:00 PM", day.get(0).TodayTime);
		assertEquals("Drop", day.get(0).TodayTrip);
		assertEquals("Pickup", day.get(1).TodayTrip);
		// A date with no rows gives an empty vector, not null.
		assertEquals(0, summaryDA.getCurrentJobs("2026-03-29").size());

		// End date first, then start date; the range 03-26 to 04-02 holds rows on four distinct
		// days, so four entries, one per day, while 03-20 and 04-03 fall outside.
		Vector<LastWeekObject> week = summaryDA.getLastWeekJobs("2026-04-02", "2026-03-26");
		assertEquals(4, week.size());
		assertEquals("2026-03-30", week.get(0).LastweekDate);
		assertEquals(5.0, week.get(0).LastweekKms, 1e-9);
		// 15.0 is 10.0 from 03-20, which lies before the range but in the same month, plus 5.0 for
		// 03-30, so the month-to-date sum counts every row of the month up to that day.
		assertEquals(15.0, week.get(0).MTD, 1e-9);
		assertEquals("2026-03-31", week.get(1).LastweekDate);
		// Both 03-31 rows are summed, 2.0 + 1.5 = 3.5, and the month-to-date sum becomes 15.0 +
		// 3.5 = 18.5.
		assertEquals(3.5, week.get(1).LastweekKms, 1e-9);
		assertEquals(18.5, week.get(1).MTD, 1e-9);
		assertEquals(4.0, week.get(2).LastweekKms, 1e-9);
		// April starts a new month, so the running sum restarts at that day's own 4.0.
		assertEquals(4.0, week.get(2).MTD, 1e-9);
		assertEquals("2026-04-02", week.get(3).LastweekDate);
		// 4.0 from 04-01 plus 3.0 from 04-02.
		assertEquals(7.0, week.get(3).MTD, 1e-9);
	}
}
