/*
 * Feeds server messages to SocketServices over a real socket to a local peer. Each test checks
 * what a message does to preferences, timers, counters, notifications and started activities.
 * setUp connects Appconstants.socket and waits for the peer to see it; tearDown closes it and
 * clears the trip ids. receive relies on the app reading incoming data only as part of
 * pushRequests, so each message is first queued on the socket and then a PD write triggers its
 * handling. PICKUP and DROP are sample awards: a pickup trip with one employee and a drop trip
 * with two.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.handler.HandlerClass;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.net.Socket;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {

	/**
	 * Fields within a stop are separated by "~", stops by "|".
	 */
	static final String PICKUP = "[TAP|T100|1|Dec 16 2026  9:30AM|E1~Asha~Hill Road~Block A~12~17.41~78.41~1234~F~Dec 16 2026  9:00AM"
			+ "|Office~Tower 2~x~17.5~78.5~Dec 16 2026 10:00AM|1]";
	static final String DROP = "[TAD|T200|0|Dec 16 2026  6:00PM|E3~Mina~Park Street~Block C~4~17.43~78.43~9999~F~Dec 16 2026  6:40PM"
			+ "|E4~Ravi~Lake View~Block B~7~17.44~78.44~5678~M~Dec 16 2026  6:55PM|Office~Tower 2~x~17.5~78.5~Dec 16 2026  6:30PM|2]";

	private DispatchPeer peer;
	private Application app;
	private SocketServices services;

	@Before
	public void setUp() throws Exception {
		Appconstants.IPaddress = "127.0.0.1";
		Appconstants.DEVICE_ID = "220002";
		Appconstants.NoOfJobs = true;
		Appconstants.alTripIds.clear();
		app = RuntimeEnvironment.getApplication();
		peer = new DispatchPeer();
		Appconstants.socket = new Socket("127.0.0.1", 9000);
		// Waits up to 2 s for the peer to report the connection before anything is sent.
		assertTrue(peer.waitForDevice(2000));
		services = new SocketServices(app);
	}

	@After
	public void tearDown() throws Exception {
		Appconstants.socket.close();
		Appconstants.socket = null;
		Appconstants.alTripIds.clear();
		peer.close();
	}

	/** The server sends first; the app reads and handles it right after its next write. */
	private void receive(String message) throws Exception {
		peer.send(message);
		// Spins until bytes arrive; without this, pushRequests could find nothing and the message
		// would be handled one write later.
		while (Appconstants.socket.getInputStream().available() == 0) {
			Thread.sleep(10);
		}
		services.pushRequests(Appconstants.socket, "[PD|220002|1]");
	}

	/**
	 * schedule throws IllegalStateException once a timer is cancelled. On a live timer the probe
	 * is scheduled and the timer is then cancelled here, so checking a live timer cancels it.
	 */
	static boolean cancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			timer.cancel();
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	@Test
	public void awardIsSavedAcknowledgedAndOpensTheTripsList() throws Exception {
		receive(PICKUP);

		// The award is stored under its trip id in the job preferences.
		assertNotNull(app.getSharedPreferences(Appconstants.jobPrefName, Context.MODE_PRIVATE).getString("T100", null));
		assertTrue(peer.waitFor("[DR|220002|TAP|T100]", 15000));
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(JobslistActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Services", next.getStringExtra("from"));
		assertTrue(Appconstants.alTripIds.contains("T100"));
	}

	@Test
	public void acknowledgementsClearStoredRequestsAndRevokesAreAnswered() throws Exception {
		// Request type paired with the preference file it is stored in; an SR for that type and
		// trip must empty the file.
		String[][] stored = { { "SFP", Appconstants.sfpPrefName }, { "TSP", Appconstants.tspPrefName },
				{ "LSP", Appconstants.lspPrefName }, { "TEP", Appconstants.tepPrefName },
				{ "TED", Appconstants.tedPrefName }, { "NSP", Appconstants.nspPrefName }, { "NSD", Appconstants.nsdPrefName } };
		for (String[] kind : stored) {
			services.storeInPreferences(kind[0], "T100", "[" + kind[0] + "|220002|T100]");
			assertFalse(app.getSharedPreferences(kind[1], Context.MODE_PRIVATE).getAll().isEmpty());
			receive("[SR|220002|" + kind[0] + "|T100]");
			assertTrue(kind[0], app.getSharedPreferences(kind[1], Context.MODE_PRIVATE).getAll().isEmpty());
		}

		// New timers and counters of 2, so the SR messages below can be seen cancelling and
		// resetting them; the five counters start at a sum of 10.
		Appconstants.timer_sfd = new Timer();
		Appconstants.timer_rfp = new Timer();
		Appconstants.timer_rfd = new Timer();
		Appconstants.timer_tsd = new Timer();
		Appconstants.timer_led = new Timer();
		Appconstants.startedForDrop_count = Appconstants.reachedForPickup_count = Appconstants.reachedForDrop_count = 2;
		Appconstants.tripStartedForDrop_count = Appconstants.legEndForDrop_count = 2;
		receive("[SR|220002|SFD|T200]");
		// SFD cancels only its own timer; the RFD check then cancels timer_rfd itself as a side
		// effect.
		assertTrue(cancelled(Appconstants.timer_sfd));
		assertFalse(cancelled(Appconstants.timer_rfd));
		receive("[SR|220002|RFP|T100]");
		receive("[SR|220002|RFD|T200]");
		receive("[SR|220002|TSD|T200]");
		receive("[SR|220002|LED|T200]");
		assertTrue(cancelled(Appconstants.timer_rfp) && cancelled(Appconstants.timer_rfd) && cancelled(Appconstants.timer_tsd)
				&& cancelled(Appconstants.timer_led));
		assertEquals(0, Appconstants.startedForDrop_count + Appconstants.reachedForPickup_count + Appconstants.reachedForDrop_count
				+ Appconstants.tripStartedForDrop_count + Appconstants.legEndForDrop_count);

		// Both awards saved, so TRP and TRD can be seen removing one trip each.
		services.saveJobsInPreferences(HandlerClass.JobsList(PICKUP + DROP));
		receive("[TRP|T100]");
		assertTrue(peer.waitFor("[DR|220002|TRP|T100]", 15000));
		assertNull(app.getSharedPreferences(Appconstants.jobPrefName, Context.MODE_PRIVATE).getString("T100", null));
		// After T100 is revoked, T200 is the first remaining job.
		assertEquals("T200", services.getJobsFromPreferences().get(0).tripID);
		receive("[TRD|T200]");
		assertTrue(peer.waitFor("[DR|220002|TRD|T200]", 15000));
		assertTrue(services.getJobsFromPreferences().isEmpty());

		receive("[LRP|T100|E1]");
		receive("[LRD|T200|E3]");
		assertTrue(peer.waitFor("[DR|220002|LRD|T200,E3]", 15000));
		// The LRP acknowledgement is followed directly by the PD of the next receive, since
		// handling comes after each write.
		assertTrue(peer.received().contains("[DR|220002|LRP|T100,E1][PD|"));

		receive("[RSO|220009]");
		// RSO stores the new device id in preferences.
		assertEquals("220009", SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, Appconstants.deviceID));
		receive("[SM|Pick up at gate 2]");
		receive("[DSO]");
		// DSO is acknowledged and then the socket ends up closed.
		assertTrue(peer.waitFor("[DR|220002|SM|Pick up at gate 2][PD|", 15000));
		assertTrue(peer.waitFor("[DR|220002|DSO|", 15000));
		assertTrue(Appconstants.socket.isClosed());
	}

	@Test
	public void messagesBeyondOneReadAreHandledAtTheNextWrite() throws Exception {
		// "[SM|" + 2043 + "]" is 2048 characters and "[RSO|220011]" adds 12, so 2060 ASCII bytes.
		// The RSO lies beyond the first 2048, yet one pushRequests must handle it.
		char[] text = new char[2043];
		Arrays.fill(text, 'a');
		peer.send("[SM|" + new String(text) + "][RSO|220011]");
		while (Appconstants.socket.getInputStream().available() < 2060) {
			Thread.sleep(10);
		}
		services.pushRequests(Appconstants.socket, "[PD|220002|1]");
		assertEquals("220011", SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, Appconstants.deviceID));
	}
}
