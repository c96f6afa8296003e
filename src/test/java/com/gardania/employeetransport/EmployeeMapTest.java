/*
 * Drives EmployeeMap through whole trips, with the activity started from a parsed award exactly as
 * startMap builds its extras. Each test clicks the arrive/end button, types OTPs into the dialog
 * and presses its buttons. It then waits for the app's messages to reach the DispatchPeer on port
 * 9000 and checks screen state, stored preferences and the day's summary rows. The awaitSent
 * helper idles the main looper between polls because timer-driven sends are posted there. setUp
 * and tearDown reset the static Appconstants fields every test relies on, such as ids, position,
 * distance, socket and timers. One test also runs a local directions service and checks the route,
 * the markers and the position refresh.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.dataaccesslayer.SummaryDA;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.handler.HandlerClass;
import com.gardania.employeetransport.object.EmpObject;
import com.gardania.employeetransport.object.JobsObject;
import com.gardania.employeetransport.object.TodayObject;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.utilities.CalenderUtils;
import com.gardania.employeetransport.utilities.SharedPrefUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The trip on the map screen, started as JobDetailsActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeMapTest {

	/**
	 * Employee fields are separated by '~': id, name, area, subarea, door number, latitude,
	 * longitude, OTP, gender and time. The OTPs 1234 and 5678 are the ones the tests type in.
	 */
	private static final String EMP1 = "E1~Asha~Madhapur~Road 5~12~17.44~78.38~1234~F~Dec 16 2026  9:45AM";
	private static final String EMP2 = "E2~Ravi~Kondapur~Road 9~7~17.46~78.36~5678~M~Dec 16 2026 10:00AM";
	/**
	 * Drop fields are area, subarea, a field the tests never check, latitude, longitude and drop
	 * time. The area becomes the trip's end in the summary.
	 */
	private static final String DROP = "Hitec City~Cyber Towers~x~17.45~78.37~Dec 16 2026 10:30AM";

	private Application app;
	private DispatchPeer peer;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Appconstants.IPaddress = "127.0.0.1";
		// no route service in these tests unless one starts its own
		Appconstants.DirectionsURL = "http://127.0.0.1:1/";
		// Each test gets a fresh database copy in the app's files directory before any screen
		// opens it.
		Appconstants.DATABASE_PATH = app.getFilesDir() + "/";
		new DatabaseHelper(app).createDataBase();
		// Both ids appear in every expected message header. For example,
		// [RFP|220002|T100|220116|E1| holds the message type, device, trip, driver and employee.
		Appconstants.DEVICE_ID = "220002";
		Appconstants.DRIVER_ID = "220116";
		// The starting position; the route test expects the first marker here.
		Appconstants.latitude = 17.40;
		Appconstants.longitude = 78.40;
		Appconstants.TravellingDistance = 0;
		Appconstants.reachedForPickup_count = 0;
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.Type_Language, "English"));
		// The peer must be listening on 9000 before this socket connects, or the connect fails.
		peer = new DispatchPeer();
		Appconstants.socket = new Socket("127.0.0.1", 9000);
	}

	@After
	public void tearDown() throws Exception {
		// The resend timer would keep running past the test if left alone. timer_led is cancelled
		// by the one test that starts it.
		if (Appconstants.timer_rfp != null) {
			Appconstants.timer_rfp.cancel();
		}
		Appconstants.socket.close();
		Appconstants.socket = null;
		Appconstants.btnPopUpStart = null;
		Appconstants.latitude = 0;
		Appconstants.longitude = 0;
		Appconstants.TravellingDistance = 0;
		// Restores the public directions endpoint that setUp replaced.
		Appconstants.DirectionsURL = "https://maps.googleapis.com/maps/api/directions/";
		peer.close();
	}

	private EmployeeMap startMap(String award, String... names) {
		// The award text is parsed the same way server text is, and only its first job is used.
		// Type carries the command id with its bracket ("[TAP" or "[TAD"), and Names carries the
		// ids the caller lists.
		JobsObject job = HandlerClass.JobsList(award).get(0);
		Bundle b = new Bundle();
		b.putSerializable("obj", job);
		Intent intent = new Intent(app, EmployeeMap.class);
		intent.putExtras(b);
		intent.putExtra("Count", job.arrEmpObjects.size());
		intent.putExtra("Type", job.commanID);
		intent.putExtra("Names", new ArrayList<String>(Arrays.asList(names)));
		return Robolectric.buildActivity(EmployeeMap.class, intent).setup().get();
	}

	/** Runs the main looper until the app has written the part (timer work is posted to it). */
	private void awaitSent(String part) throws InterruptedException {
		// Runs up to 750 rounds of 20 ms (about 15 s), idling the main looper each round so timer
		// work can run. The final waitFor turns a timeout into a failed assertion.
		for (int i = 0; i < 750 && !peer.received().contains(part); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(peer.waitFor(part, 15000));
	}

	private Dialog arrive(EmployeeMap map) throws InterruptedException {
		map.findViewById(R.id.llEndArrived).performClick();
		awaitSent("[RFP|220002|T100|220116|E1|");
		// The OTP dialog opened by the arrival is the latest dialog.
		return ShadowDialog.getLatestDialog();
	}

	private void enterOtp(Dialog dialog, String otp) {
		((TextView) dialog.findViewById(R.id.etEnterotp)).setText(otp);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void pickupTripWithOneEmployee() throws Exception {
		EmployeeMap map = startMap("[TAP|T100|0|Dec 16 2026  9:30AM|" + EMP1 + "|" + DROP + "|1]");
		TextView label = (TextView) map.findViewById(R.id.tvEndArrived);
		assertEquals("Arrived", label.getText().toString());
		Dialog dialog = arrive(map);
		// The heading is set just before the call, so the call message must carry 333.
		ConfirmationTest.turnTo333(map);
		dialog.findViewById(R.id.btn_call_passenger).performClick();
		assertTrue(peer.waitFor("[DCE|220002|T100|220116|E1|", 15000));
		assertTrue(peer.received().contains("|333|"));
		// 1234 matches Asha's OTP field. So the trip-start and pickup messages go out, the dialog
		// closes, meter status becomes 5 and the button reads End trip.
		enterOtp(dialog, "1234");
		assertTrue(peer.waitFor("[TSP|220002|T100|220116|", 15000));
		assertTrue(peer.waitFor("[LSP|220002|T100|220116|E1|", 15000));
		assertFalse(dialog.isShowing());
		assertEquals("5", SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, Appconstants.METER_STATUS));
		assertEquals("End trip", label.getText().toString());

		// The distance is set directly so its value is known. 3.5 shows as "3.50" and is stored in
		// today's summary row, with the first employee's area as the start and the drop area as
		// the end.
		Appconstants.TravellingDistance = 3.5;
		map.findViewById(R.id.llEndArrived).performClick();
		assertTrue(peer.waitFor("[TEP|220002|0|T100|", 15000));
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("Distance Travelled : 3.50 kms",
				((TextView) popup.findViewById(R.id.tvDistanceTravelled)).getText().toString());
		assertEquals("No. of employees picked  : 1",
				((TextView) popup.findViewById(R.id.tvnoofEmployeesDroped)).getText().toString());
		Vector<TodayObject> rows = new SummaryDA(app).getCurrentJobs(CalenderUtils.getTodayDate());
		assertEquals(1, rows.size());
		assertEquals("Pickup", rows.get(0).TodayTrip);
		assertEquals("Madhapur", rows.get(0).TodayStart);
		assertEquals("Hitec City", rows.get(0).TodayEnd);
		assertEquals(3.5, rows.get(0).TodayKms, 0.001);
	}

	@Test
	public void wrongOtpAndNoShowThenStartBroadcast() throws Exception {
		EmployeeMap map = startMap("[TAP|T100|0|Dec 16 2026  9:30AM|" + EMP1 + "|" + EMP2 + "|" + DROP + "|2]");
		Dialog dialog = arrive(map);
		// 9999 differs from Asha's 1234, so only an alert appears, the dialog stays open and no
		// pickup message is sent.
		enterOtp(dialog, "9999");
		assertEquals("Please Enter OTP correctly.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(dialog.isShowing());
		assertFalse(peer.received().contains("[LSP"));

		Button start = (Button) dialog.findViewById(R.id.btn_no_show);
		// No-show relabels the button Start and keeps it disabled until StartEnabledReceiver is
		// broadcast. Pressing Start then closes the dialog, shows the next employee and records E1
		// in alNoshow.
		start.performClick();
		assertTrue(peer.waitFor("[NSP|220002|T100|220116|E1|", 15000));
		assertEquals("Start", start.getText().toString());
		assertFalse(start.isEnabled());

		app.sendBroadcast(new Intent(app, StartEnabledReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(start.isEnabled());

		start.performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Ravi", ((TextView) map.findViewById(R.id.tv_eName)).getText().toString());
		assertTrue(Appconstants.alNoshow.contains("E1"));
	}

	@Test
	public void laterArrivalStopsTheEarlierResendsAndTheLastNoShowHidesTheCall() throws Exception {
		EmployeeMap map = startMap("[TAP|T100|0|Dec 16 2026  9:30AM|" + EMP1 + "|" + EMP2 + "|" + DROP + "|2]");
		enterOtp(arrive(map), "1234");
		// The first arrival's resend timer is kept so it can be checked after the second arrival.
		Timer first = Appconstants.timer_rfp;
		map.findViewById(R.id.llEndArrived).performClick();
		awaitSent("[RFP|220002|T100|220116|E2|");
		assertTrue(ServerMessagesTest.cancelled(first));

		// E2 is the last employee, so marking E2 a no-show hides the call icon.
		Button start = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_show);
		start.performClick();
		app.sendBroadcast(new Intent(app, StartEnabledReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		start.performClick();
		assertEquals(View.GONE, map.findViewById(R.id.ivEmployeeCall).getVisibility());
	}

	@Test
	public void dropTripCountsListedEmployeesOnceAndStopsTheEarlierResends() throws Exception {
		// The shared static list starts empty.
		Appconstants.list = new ArrayList<EmpObject>();
		// Four drop employees. E3 and E4 copy E1's and E2's fields, OTPs included, and E1 and E2
		// are passed as Names. So the first drop goes to E3 with 1234 and the second to E4 with
		// 5678.
		EmployeeMap map = startMap("[TAD|T300|0|Dec 16 2026  6:00PM|" + EMP1 + "|" + EMP2 + "|" + EMP1.replace("E1~", "E3~")
				+ "|" + EMP2.replace("E2~", "E4~") + "|" + DROP + "|4]", "E1", "E2");
		map.findViewById(R.id.llEndArrived).performClick();
		enterOtp(ShadowDialog.getLatestDialog(), "1234");
		awaitSent("[LED|220002|T300|220116|E3|");
		Timer first = Appconstants.timer_led;
		map.findViewById(R.id.llEndArrived).performClick();
		enterOtp(ShadowDialog.getLatestDialog(), "5678");
		awaitSent("[LED|220002|T300|220116|E4|");
		assertTrue(ServerMessagesTest.cancelled(first));
		// two dropped and two listed employees
		assertEquals(4, map.noOfEmpChecked);
		// tearDown cancels only timer_rfp, so the drop resend timer is stopped here.
		Appconstants.timer_led.cancel();
	}

	@Test
	public void routeMarkersAndPositionRefresh() throws Exception {
		// A directions service on a free loopback port. It records each query string and answers
		// with one route made of one leg and one step.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final StringBuffer queries = new StringBuffer();
		server.createContext("/directions/json", exchange -> {
			queries.append(exchange.getRequestURI().getQuery());
			byte[] body = ("{\"routes\":[{\"legs\":[{\"distance\":{\"value\":2500},\"duration\":{\"value\":420},"
					+ "\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}}]}]}]}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Appconstants.DirectionsURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/directions/";
			EmployeeMap map = startMap("[TAP|T100|0|Dec 16 2026  9:30AM|" + EMP1 + "|" + EMP2 + "|" + DROP + "|2]");
			GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// The route arrives off the main thread. This waits up to about 15 s for its polyline,
			// idling the looper so the result can be drawn.
			for (int i = 0; i < 750 && googleMap.polylines.isEmpty(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The route query runs from the first employee's coordinates to the second's.
			assertEquals("origin=17.44,78.38&destination=17.46,78.36&sensor=false", queries.toString());
			assertEquals(1, googleMap.polylines.size());
			assertEquals(2, googleMap.polylines.get(0).points.size());
			assertEquals(new LatLng(40.7, -120.95), googleMap.polylines.get(0).points.get(1));
			// Three markers: the current position from setUp comes first, followed by the
			// employees with Asha first.
			assertEquals(3, googleMap.markers.size());
			assertEquals(new LatLng(17.40, 78.40), googleMap.markers.get(0).options.position);
			assertEquals("Asha", googleMap.markers.get(1).options.title);

			// Pressing the current-location button with a new latitude leaves two markers right
			// away. Three seconds of looper time later, a third marker stands at 17.43, 78.40.
			Appconstants.latitude = 17.43;
			map.findViewById(R.id.ivcurrentloc).performClick();
			assertEquals(2, googleMap.markers.size());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(new LatLng(17.43, 78.40), googleMap.markers.get(2).options.position);
		} finally {
			// Stops the server even when an assertion fails, freeing its port.
			server.stop(0);
		}
	}
}
