/*
 * Runs the trip list screen against a local socket peer. The tests check that stored jobs are
 * listed in start order, that each queued trip id is acknowledged, and that only the first row
 * opens details. They also check what happens as the stored jobs are cleared and saved again.
 * setUp creates a fresh database in the files directory, stores device 220002 and driver 220116,
 * sets English, empties Appconstants.TripNo and opens a socket to the peer on port 9000. tearDown
 * also empties the static trip-id list and sets NoOfJobs back to true, since statics outlive the
 * activity. After changing the job preferences, the tests advance the main looper's clock by
 * seconds to let the list react.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.handler.HandlerClass;
import com.gardania.employeetransport.object.JobsObject;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TripsListTest {

	private DispatchPeer peer;
	private Application app;
	private String dbPath;

	@Before
	public void setUp() throws Exception {
		Appconstants.IPaddress = "127.0.0.1";
		Appconstants.TripNo = "";
		app = RuntimeEnvironment.getApplication();
		dbPath = Appconstants.DATABASE_PATH;
		Appconstants.DATABASE_PATH = app.getFilesDir() + "/";
		new DatabaseHelper(app).createDataBase();
		SharedPrefUtils.setValue(app, Appconstants.devicePrefName, new KeyValue(Appconstants.device_Id, "220002"));
		SharedPrefUtils.setValue(app, Appconstants.devicePrefName, new KeyValue(Appconstants.driver_Id, "220116"));
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.Type_Language, "English"));
		peer = new DispatchPeer();
		Appconstants.socket = new Socket("127.0.0.1", 9000);
		assertTrue(peer.waitForDevice(2000));
	}

	@After
	public void tearDown() throws Exception {
		Appconstants.socket.close();
		Appconstants.socket = null;
		// Both are static and would otherwise carry into the next test.
		Appconstants.alTripIds.clear();
		Appconstants.NoOfJobs = true;
		Appconstants.DATABASE_PATH = dbPath;
		peer.close();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Joins each circle's time with a trailing comma, as in "6:00 PM,6:30 PM,", so both the order
	 * and the number of stops are checked.
	 */
	private static String stopTimes(View row) {
		ViewGroup circles = (ViewGroup) row.findViewById(R.id.llJobCircles);
		String times = "";
		for (int i = 0; i < circles.getChildCount(); i++) {
			times += text(circles.getChildAt(i), R.id.tvTime) + ",";
		}
		return times;
	}

	@Test
	public void listsTripsInStartOrderAndOpensOnlyTheFirst() throws Exception {
		// The drop is saved before the pickup, yet the pickup T100 is listed first because it
		// starts at 9:30 AM, before 6:00 PM.
		new SocketServices(app).saveJobsInPreferences(HandlerClass.JobsList(ServerMessagesTest.DROP + ServerMessagesTest.PICKUP));
		// The screen sends a JV for each queued id, in queue order, and the list must be empty
		// afterwards.
		Appconstants.alTripIds.add("T200");
		Appconstants.alTripIds.add("T100");
		JobslistActivity list = Robolectric.buildActivity(JobslistActivity.class,
				new Intent(app, JobslistActivity.class).putExtra("from", "Services")).setup().get();

		assertTrue(peer.waitFor("[JV|220002|T200|220116]", 15000));
		assertTrue(peer.waitFor("[JV|220002|T100|220116]", 15000));
		assertTrue(Appconstants.alTripIds.isEmpty());
		assertEquals("2", list.tvnooftrips.getText().toString());
		ListView lv = Appconstants.lvJobs;
		View pick = lv.getAdapter().getView(0, null, lv);
		View drop = lv.getAdapter().getView(1, null, lv);
		assertEquals("T100", text(pick, R.id.tvJobId));
		// Pickup ids are drawn in jobpink and drop ids in jobblue.
		assertEquals(app.getColor(R.color.jobpink), ((TextView) pick.findViewById(R.id.tvJobId)).getCurrentTextColor());
		// The start time is split over three views, with the hour padded to "09"; the first circle
		// shows "09:30 AM" while later stops keep unpadded hours.
		assertEquals("09:30AM", text(pick, R.id.tvStartedTimeHours) + ":" + text(pick, R.id.tvStartedTimeMinitues)
				+ text(pick, R.id.tvStartedTimeMaridien));
		assertEquals("09:30 AM,9:00 AM,10:00 AM,", stopTimes(pick));
		assertEquals("Hill Road > Office", text(pick, R.id.tvJobLocationFrom) + " > " + text(pick, R.id.tvJobLocationTo));
		assertEquals("T200", text(drop, R.id.tvJobId));
		assertEquals(app.getColor(R.color.jobblue), ((TextView) drop.findViewById(R.id.tvJobId)).getCurrentTextColor());
		assertEquals("6:00 PM,6:30 PM,6:40 PM,6:55 PM,", stopTimes(drop));
		assertEquals("Office > Lake View", text(drop, R.id.tvJobLocationFrom) + " > " + text(drop, R.id.tvJobLocationTo));

		// This shift-complete tap comes while trips are listed; the check after the list empties
		// shows it sent no UR.
		list.llshiftcomplete.performClick();
		// Tapping the second row starts nothing even after a second of looper time; only the first
		// row opens details.
		drop.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(list).getNextStartedActivity());
		pick.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(JobDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The pickup row opens details with type "Pick", source "AllTrip" and the T100 job object.
		assertEquals("Pick", details.getStringExtra("Type"));
		assertEquals("AllTrip", details.getStringExtra("From"));
		assertEquals("T100", ((JobsObject) details.getSerializableExtra("JobObject")).tripID);

		// commit writes synchronously, so five seconds of looper time later the list has reacted
		// and the no-data view shows.
		app.getSharedPreferences(Appconstants.jobPrefName, Context.MODE_PRIVATE).edit().clear().commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvNodata).getVisibility());
		assertFalse(peer.received().contains("[UR|"));
		// With no trips left, shift complete sends UR, opens AvailableActivity and sets
		// METER_STATUS to "1".
		list.llshiftcomplete.performClick();
		assertTrue(peer.waitFor("[UR|220002|", 15000));
		Intent available = shadowOf(list).getNextStartedActivity();
		assertEquals(AvailableActivity.class.getName(), available.getComponent().getClassName());
		assertEquals("1", SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, Appconstants.METER_STATUS));
	}

	@Test
	public void refreshShowsTripsAgainAfterNoneAndStopsWithTheScreen() throws Exception {
		SocketServices services = new SocketServices(app);
		services.saveJobsInPreferences(HandlerClass.JobsList(ServerMessagesTest.PICKUP));
		ActivityController<JobslistActivity> controller = Robolectric.buildActivity(JobslistActivity.class,
				new Intent(app, JobslistActivity.class).putExtra("from", "Services")).setup();
		// The jobs are cleared right after setup, so the list must hide and then show again once
		// the jobs are saved anew.
		app.getSharedPreferences(Appconstants.jobPrefName, Context.MODE_PRIVATE).edit().clear().commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, Appconstants.lvJobs.getVisibility());
		services.saveJobsInPreferences(HandlerClass.JobsList(ServerMessagesTest.PICKUP));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, Appconstants.lvJobs.getVisibility());

		// After destroy, clearing the jobs no longer changes the list, which stays visible, so the
		// updates stop with the screen.
		controller.pause().stop().destroy();
		app.getSharedPreferences(Appconstants.jobPrefName, Context.MODE_PRIVATE).edit().clear().commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, Appconstants.lvJobs.getVisibility());
	}
}
