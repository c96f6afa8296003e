package com.gardania.employeetransport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.net.Socket;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PollingDataTest {

	private DispatchPeer peer;
	private ServiceController<PollingData> controller;
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void setUp() throws Exception {
		// Saved so tearDown can put back the process-wide default, whatever the service run leaves
		// installed.
		handler = Thread.getDefaultUncaughtExceptionHandler();
		Appconstants.IPaddress = "127.0.0.1";
		// Cleared so the service never picks up a socket left over from another test.
		Appconstants.socket = null;
		Appconstants.TravellingDistance = 0;
		peer = new DispatchPeer();
	}

	@After
	public void tearDown() throws Exception {
		// Only set when a test started the service; the second test destroys its service itself
		// and nulls this field.
		if (controller != null) {
			controller.destroy();
		}
		Thread.setDefaultUncaughtExceptionHandler(handler);
		if (Appconstants.socket != null) {
			Appconstants.socket.close();
			Appconstants.socket = null;
		}
		Appconstants.TravellingDistance = 0;
		peer.close();
	}

	@Test
	public void sendsPollingAndStoredRequestsAtOnceAndReconnects() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefUtils.setValue(app, Appconstants.devicePrefName, new KeyValue(Appconstants.IP_address, "127.0.0.1"));
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.METER_STATUS, "4"));
		// One stored NSD request for trip T77, so the first burst must resend it; the third
		// waitFor expects exactly this text.
		new SocketServices(app).storeInPreferences("NSD", "T77", "[NSD|" + Appconstants.DEVICE_ID + "|T77]");
		// Expected on the wire as "|2.500|", so the distance is written with three decimals.
		Appconstants.TravellingDistance = 2.5;
		// Opened before the service starts, so the first poll goes out over this existing
		// connection.
		Appconstants.socket = new Socket("127.0.0.1", 9000);

		controller = Robolectric.buildService(PollingData.class, new Intent(app, PollingData.class)).create().startCommand(0, 1);
		// Each wait allows 15 s; peer.received() is the failure message, so a miss shows
		// everything the peer got.
		assertTrue(peer.received(), peer.waitFor("[PD|" + Appconstants.DEVICE_ID + "|1|", 15000));
		assertTrue(peer.received(), peer.waitFor("|2.500|", 15000));
		assertTrue(peer.received(), peer.waitFor("[NSD|" + Appconstants.DEVICE_ID + "|T77]", 15000));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(Appconstants.NOTIFICATION_POLLING));
		assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

		// The global is nulled before the close, so the next start command finds no socket rather
		// than a closed one.
		Socket gone = Appconstants.socket;
		Appconstants.socket = null;
		gone.close();
		controller.startCommand(0, 2);
		Socket again = null;
		// Polls up to 750 × 20 ms, about 15 s, for the service to publish a new socket in
		// Appconstants.
		for (int i = 0; i < 750 && again == null; i++) {
			Thread.sleep(20);
			again = Appconstants.socket;
		}
		assertTrue(again != null && again.isConnected());
	}

	@Test
	public void nonEnglishDeviceSendsDigitTimeAndDestroyReleasesSensors() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Locale locale = Locale.getDefault();
		// Tamil-India default locale, restored in finally even when the wait fails.
		Locale.setDefault(new Locale("ta", "IN"));
		try {
			Appconstants.socket = new Socket("127.0.0.1", 9000);
			controller = Robolectric.buildService(PollingData.class, new Intent(app, PollingData.class)).create().startCommand(0, 1);
			assertTrue(peer.received(), peer.waitFor("[PD|", 15000));
		} finally {
			Locale.setDefault(locale);
		}
		// Java's \d matches only ASCII 0-9 by default, so the timestamp must be twelve Western
		// digits despite the locale.
		assertTrue(Appconstants.timestamp, Appconstants.timestamp.matches("\\d{12}"));

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The service object itself is the registered listener; destroy must unregister it.
		assertTrue(shadowOf(sensors).hasListener(controller.get()));
		controller.destroy();
		assertFalse(shadowOf(sensors).hasListener(controller.get()));
		// Nulled so tearDown does not destroy the service a second time.
		controller = null;
	}
}
