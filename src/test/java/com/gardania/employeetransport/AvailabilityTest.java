package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.utilities.CalenderUtils;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {

	/**
	 * Set once per test in setUp.
	 */
	private Application app;
	/**
	 * Saves the default time zone so tearDown can restore it, since setClock changes a
	 * process-wide setting.
	 */
	private TimeZone zone;
	private DispatchPeer peer;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		Appconstants.IPaddress = "127.0.0.1";
		Appconstants.socket = null;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.Type_Language, "English"));
		SharedPrefUtils.setValue(app, Appconstants.devicePrefName, new KeyValue(Appconstants.IP_address, "127.0.0.1"));
		peer = new DispatchPeer();
	}

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		// Closes the socket the screen opened, so the next test starts with none.
		if (Appconstants.socket != null) {
			Appconstants.socket.close();
			Appconstants.socket = null;
		}
		peer.close();
	}

	/** Makes the local time, as Calendar.getInstance() reads it, the start of the minute given. */
	private static void setClock(int hour, int minute) {
		long day = 24 * 3600000L;
		// Finds the zone offset that makes the local time read hour:minute now, wrapped into one
		// day and then into the range of -12 h to +12 h. Example: at 22:00 UTC with a target of
		// 10:30, the offset is 10.5 h minus 22 h, which is -11.5 h; this wraps to 12.5 h, and
		// since that is at least half a day it becomes -11.5 h, so the local clock reads 10:30.
		long offset = ((hour * 3600000L + minute * 60000L - System.currentTimeMillis() % day) % day + day) % day;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "Test"));
	}

	private AvailableActivity start() throws Exception {
		AvailableActivity activity = Robolectric.buildActivity(AvailableActivity.class,
				new Intent(app, AvailableActivity.class)).setup().get();
		// The screen counts as started only once the peer has received a line beginning "[SO|",
		// waiting up to 15 seconds.
		assertTrue(peer.waitFor("[SO|", 15000));
		return activity;
	}

	private String text(AvailableActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void nightShiftIsBookedInTheMorningAndTheDayShiftHasExpired() throws Exception {
		setClock(10, 30);
		AvailableActivity activity = start();
		assertEquals("Are you available on", text(activity, R.id.tvavailable));
		assertEquals(CalenderUtils.getCurrentDate() + "?", text(activity, R.id.tvtodaydate));
		// The pattern accepts 5 hrs with 20 to 39 minutes, which leaves room for the seconds that
		// pass after setClock.
		assertTrue(text(activity, R.id.tvexpires), text(activity, R.id.tvexpires).matches("Expires in 5hrs [23]\\dmins"));

		activity.findViewById(R.id.btnDayShift).performClick();
		// At 10:30 the day shift is refused with an alert.
		assertEquals("Time for this shift has expired.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		activity.findViewById(R.id.btnNightShift).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Are you available for the night shift?", ((TextView) dialog.findViewById(R.id.tvshifttype)).getText());
		assertEquals("6:00 PM to 6:00 AM", ((TextView) dialog.findViewById(R.id.tvshifttime)).getText());
		// Read before "yes" is tapped, because the sent request must carry this timestamp.
		String time = Appconstants.timestamp;
		dialog.findViewById(R.id.btnyes).performClick();
		// Night shift is sent as "1" after the device id. The third test expects "0" for the day
		// shift.
		assertTrue(peer.waitFor("[AR|" + Appconstants.DEVICE_ID + "|1|" + Appconstants.DRIVER_ID + "|", 15000));
		assertTrue(peer.received().contains("|" + time + "|1|A]"));

		Intent next = null;
		// Polls for up to 750 × 20 ms = 15 s, idling the main looper each time so work posted from
		// the socket thread can run and start the next screen.
		for (int i = 0; i < 750 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(ConfirmationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Available", next.getStringExtra("from"));
		assertTrue(activity.isFinishing());
		assertEquals("2", SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, Appconstants.METER_STATUS));
		assertEquals("1", SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, Appconstants.shiftType));
		// The stored shift date must equal characters 2 and 3 of the timestamp that was sent.
		assertEquals(time.substring(2, 4), SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, Appconstants.shiftdate));
	}

	@Test
	public void stopExportsTheTrackToCsvAndEmptiesTheTable() throws Exception {
		AvailableActivity activity = start();
		File csv = new File(Environment.getExternalStorageDirectory(), "VLINK.csv");
		csv.delete();
		SQLiteDatabase database = null;
		// Retries for up to 15 s until the database opens and tbLatLon can be queried; the query
		// throws until the table exists.
		for (int i = 0; i < 750 && database == null; i++) {
			Thread.sleep(20);
			try {
				database = DatabaseHelper.openDataBase();
				database.rawQuery("select * from tbLatLon", null).close();
			} catch (Exception notYet) {
				database = null;
			}
		}
		// Two points 0.01° of latitude apart: the first is stored with Distance 0, the second with
		// about 1.11 km.
		Appconstants.locationDA.insertLatLon(17.385, 78.4867);
		Appconstants.locationDA.insertLatLon(17.395, 78.4867);

		// Storage that cannot be written: the export fails and the track stays.
		File storage = Environment.getExternalStorageDirectory();
		// createTempFile makes a regular file, so "sdcard" under it cannot become a directory and
		// the export fails.
		ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("file", "").toPath().resolve("sdcard"));
		activity.findViewById(R.id.btstop).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waits up to 15 s for the stop action's progress dialog to close.
		for (int i = 0; i < 750 && progress.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Cursor kept = database.rawQuery("select count(*) from tbLatLon", null);
		kept.moveToFirst();
		// After a failed export both rows must still be in tbLatLon.
		assertEquals(2, kept.getLong(0));
		kept.close();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());

		activity.findViewById(R.id.btstop).performClick();
		long rows = 2;
		// After storage is restored, the second stop is polled until tbLatLon is empty.
		for (int i = 0; i < 750 && rows > 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			Cursor cursor = database.rawQuery("select count(*) from tbLatLon", null);
			cursor.moveToFirst();
			rows = cursor.getLong(0);
			cursor.close();
		}
		database.close();
		assertEquals(0, rows);
		List<String> lines = Files.readAllLines(csv.toPath());
		// A header line plus one line per stored point.
		assertEquals(3, lines.size());
		assertEquals("\"Latitude\",\"Longitude\",\"Distance\"", lines.get(0));
		assertEquals("\"17.385\",\"78.4867\",\"0\"", lines.get(1));
		// About 1.112 km, so only the leading "1.1" is fixed.
		assertTrue(lines.get(2), lines.get(2).matches("\"17.395\",\"78.4867\",\"1\\.1\\d*\""));
	}

	@Test
	public void atFourPmTheDayShiftIsForTomorrowAndTheCountdownRuns() throws Exception {
		setClock(16, 0);
		AvailableActivity activity = start();
		// At 16:00 the day shift offered is tomorrow's, and the countdown reads 11 or 12 hours.
		assertEquals("Are you available tomorrow,", text(activity, R.id.tvavailable));
		assertEquals(CalenderUtils.getNextDate() + "?", text(activity, R.id.tvtodaydate));
		assertTrue(text(activity, R.id.tvexpires), text(activity, R.id.tvexpires).matches("Expires in 1[12]hrs \\d+mins"));

		activity.findViewById(R.id.btnNightShift).performClick();
		assertEquals("Time for this shift has expired.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		activity.findViewById(R.id.btnDayShift).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Are you available for the day shift?", ((TextView) dialog.findViewById(R.id.tvshifttype)).getText());
		dialog.findViewById(R.id.btnyes).performClick();
		// The time sent for the day shift is read from AvailableActivity's static nextdaytime.
		String tomorrow = AvailableActivity.nextdaytime;
		assertTrue(peer.waitFor("[AR|" + Appconstants.DEVICE_ID + "|0|", 15000));
		assertTrue(peer.received().contains("|" + tomorrow + "|1|A]"));
		// The first eight characters of the sent time must match the same formatter applied to
		// this moment plus 24 hours.
		assertTrue(tomorrow.startsWith(AvailableActivity.converttotwentyfourhours(System.currentTimeMillis() + 24 * 3600000L).substring(0, 8)));
	}
}
