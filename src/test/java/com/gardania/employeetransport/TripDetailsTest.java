/*
 * Runs the job details screen for a drop trip against a local socket peer, checking the trip
 * header, the map markers and the employee list, then the message each button or selection sends.
 * setUp resets the drop counters and location in Appconstants, creates a fresh database, stores
 * device id 220002 and driver id 220116, and opens Appconstants.socket to port 9000, where
 * DispatchPeer listens; the expected messages carry those two ids around the trip id T200.
 * tearDown cancels the three drop timers and restores the static counters, location, database path
 * and socket, so nothing carries into the next test. await polls the peer while idling the main
 * looper.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.handler.HandlerClass;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.SharedPrefUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.net.Socket;
import java.util.Arrays;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TripDetailsTest {

	private DispatchPeer peer;
	private Application app;
	private String dbPath;

	@Before
	public void setUp() throws Exception {
		Appconstants.IPaddress = "127.0.0.1";
		Appconstants.latitude = 17.4;
		Appconstants.longitude = 78.4;
		Appconstants.startedForDrop_count = Appconstants.reachedForDrop_count = Appconstants.tripStartedForDrop_count = 0;
		app = RuntimeEnvironment.getApplication();
		// Kept so tearDown can put the shared static path back after the test points it at this
		// app's files directory.
		dbPath = Appconstants.DATABASE_PATH;
		Appconstants.DATABASE_PATH = app.getFilesDir() + "/";
		new DatabaseHelper(app).createDataBase();
		SharedPrefUtils.setValue(app, Appconstants.devicePrefName, new KeyValue(Appconstants.device_Id, "220002"));
		SharedPrefUtils.setValue(app, Appconstants.devicePrefName, new KeyValue(Appconstants.driver_Id, "220116"));
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.Type_Language, "English"));
		peer = new DispatchPeer();
		// The peer is constructed first because connecting to a port with no listener throws.
		Appconstants.socket = new Socket("127.0.0.1", 9000);
		// setUp fails here if the peer does not see the device connect within the given wait.
		assertTrue(peer.waitForDevice(2000));
	}

	@After
	public void tearDown() throws Exception {
		// A timer is only non-null if the test started it; cancelling stops further ticks from
		// running after the test ends.
		for (Timer timer : new Timer[] { Appconstants.timer_sfd, Appconstants.timer_rfd, Appconstants.timer_tsd }) {
			if (timer != null) {
				timer.cancel();
			}
		}
		Appconstants.startedForDrop_count = Appconstants.reachedForDrop_count = Appconstants.tripStartedForDrop_count = 0;
		Appconstants.latitude = Appconstants.longitude = 0;
		Appconstants.DATABASE_PATH = dbPath;
		Appconstants.socket.close();
		Appconstants.socket = null;
		peer.close();
	}

	/** Timer ticks reach the screen through runOnUiThread. */
	private void await(String part) throws Exception {
		// Up to 750 polls 20 ms apart, about 15 seconds, and each poll idles the main looper so
		// the posted work that writes the message can run.
		for (int i = 0; i < 750 && !peer.received().contains(part); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The expected text doubles as the failure message, naming what never arrived.
		assertTrue(part, peer.received().contains(part));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void nonAcDropTripRunsFromOnTheWayToStart() throws Exception {
		// T101, saved first, is also the first trip read back from the stored jobs.
		new SocketServices(app).saveJobsInPreferences(
				HandlerClass.JobsList(ServerMessagesTest.PICKUP.replace("T100", "T101") + ServerMessagesTest.DROP));
		// The intent matches what the trip list sends from the all-trips screen, carrying the drop
		// job T200 as JobObject.
		Intent intent = new Intent(app, JobDetailsActivity.class).putExtra("Type", "Drop").putExtra("From", "AllTrip")
				.putExtra("JobObject", HandlerClass.JobsList(ServerMessagesTest.DROP).get(0));
		JobDetailsActivity details = Robolectric.buildActivity(JobDetailsActivity.class, intent).setup().get();
		View screen = details.getWindow().getDecorView();

		// Header fields joined in order: trip id, vehicle type, start time and end time.
		assertEquals("T200 Non A/C 6:00 PM 6:30 PM", text(screen, R.id.tvTripId) + " " + text(screen, R.id.tvTripVehicleType)
				+ " " + text(screen, R.id.tvStartingTime) + " " + text(screen, R.id.tvEndTime));
		GoogleMap map = ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Three markers are expected; the third is Ravi's, at latitude 17.44.
		assertEquals(3, map.markers.size());
		assertEquals("Ravi", map.markers.get(2).options.title);
		assertEquals(17.44, map.markers.get(2).options.position.latitude, 1e-9);
		ListView employees = (ListView) details.findViewById(R.id.lvTripEmp);
		// Mina's row view is kept because its checkbox and the row itself are clicked later in the
		// test.
		View mina = employees.getAdapter().getView(0, null, employees);
		assertEquals("Mina 6:40 PM", text(mina, R.id.tvEmpName) + " " + text(mina, R.id.tvEmppickTime));

		ConfirmationTest.turnTo333(details);
		mina.findViewById(R.id.cbSelect).performClick();
		// Ticking Mina's checkbox sends DCE with device, trip, driver and employee E3.
		await("[DCE|220002|T200|220116|E3|");
		assertTrue(peer.received().contains("|333|"));
		// All Trips opens the trip list and tells it, through the "from" extra, that it came from
		// this screen.
		details.findViewById(R.id.tvAllTrips).performClick();
		Intent all = shadowOf(details).getNextStartedActivity();
		assertEquals(JobslistActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("JobDetails", all.getStringExtra("from"));

		// On the way sends SFD and moves METER_STATUS to "4"; Arrived then sends RFD and reveals
		// the Start button.
		details.findViewById(R.id.llTripOnTheWay).performClick();
		await("[SFD|220002|T200|220116|");
		assertEquals("4", SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, Appconstants.METER_STATUS));
		details.findViewById(R.id.llTripArrived).performClick();
		await("[RFD|220002|T200|220116|");
		assertEquals(View.VISIBLE, details.findViewById(R.id.llTripStart).getVisibility());

		// The row is tapped before Start; the confirmation Start then opens names Ravi.
		mina.performClick();
		details.findViewById(R.id.llTripStart).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Is Ravi not travelling? Are you sure?", text(confirm.getWindow().getDecorView(), R.id.tvOnly));
		// Confirming sends NSD for E4 and then TSD, and opens EmployeeMap with type "[TAD" and E4
		// as its one name.
		confirm.findViewById(R.id.btnMinimumOk).performClick();
		await("[NSD|220002|T200|220116|E4|");
		await("[TSD|220002|T200|220116|");
		Intent mapScreen = shadowOf(details).getNextStartedActivity();
		assertEquals(EmployeeMap.class.getName(), mapScreen.getComponent().getClassName());
		assertEquals("[TAD", mapScreen.getStringExtra("Type"));
		assertEquals(Arrays.asList("E4"), mapScreen.getSerializableExtra("Names"));
	}

	@Test
	public void returningToTheScreenAndTappingARedrawnRow() throws Exception {
		Intent intent = new Intent(app, JobDetailsActivity.class).putExtra("Type", "Drop").putExtra("From", "AllTrip")
				.putExtra("JobObject", HandlerClass.JobsList(ServerMessagesTest.DROP).get(0));
		ActivityController<JobDetailsActivity> controller = Robolectric.buildActivity(JobDetailsActivity.class, intent).setup();
		JobDetailsActivity details = controller.get();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		details.findViewById(R.id.tvAllTrips).performClick();
		// Pausing must unregister the activity as a sensor listener and resuming must register it
		// again.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(details));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(details));
		// All Trips, clicked before the pause, is still enabled after resume.
		assertTrue(details.findViewById(R.id.tvAllTrips).isEnabled());

		// These clicks are not awaited; the test only needs the screen in the arrived state before
		// tapping rows.
		details.findViewById(R.id.llTripOnTheWay).performClick();
		details.findViewById(R.id.llTripArrived).performClick();
		ListView employees = (ListView) details.findViewById(R.id.lvTripEmp);
		employees.getAdapter().getView(0, null, employees).performClick();
		// drawn again as selected; a tap takes Mina out of the selection and shows her unselected
		View mina = employees.getAdapter().getView(0, null, employees);
		mina.performClick();
		// The second tap must leave Mina with the gray female icon.
		assertEquals(R.drawable.gray_female_icon, shadowOf(mina.findViewById(R.id.ivGender).getBackground()).getCreatedFromResId());
	}
}
