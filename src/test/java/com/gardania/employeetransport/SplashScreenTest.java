/*
 * Launches SplashScreen against a config XML in a temporary file and checks which screen it opens
 * and what it copies from the config. setUp writes a full config (IP, port, unit id, cab number,
 * driver id and name) and points Appconstants.ConfigPath at it. tearDown resets the globals the
 * splash overwrites and deletes the file. launch runs the activity, lets 2 s of looper time pass
 * and returns the activity it started. The cases are a saved trip, meter status 2 or 3, a missing
 * config and a config naming another port. In the saved-trip and other-port cases PollingData is
 * expected to be started.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.object.JobsObject;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.services.SocketServices;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private Application app;
	private String configPath;
	/**
	 * Tests rewrite or delete this file to change what the splash reads.
	 */
	private File config;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Appconstants.IPaddress = "127.0.0.1";
		configPath = Appconstants.ConfigPath;
		config = File.createTempFile("ConfigDtl", ".xml");
		FileWriter writer = new FileWriter(config);
		writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ConfigDtl>\n\t<IP>127.0.0.1</IP>\n\t<Port>9000</Port>\n"
				+ "\t<UnitID>220007</UnitID>\n\t<No>TS09UB1234</No>\n\t<DriverId>330001</DriverId>\n"
				+ "\t<DriverName>Ravi Kumar</DriverName>\n</ConfigDtl>\n");
		writer.close();
		Appconstants.ConfigPath = config.getAbsolutePath();
	}

	@After
	public void tearDown() throws Exception {
		if (Appconstants.socket != null) {
			Appconstants.socket.close();
			Appconstants.socket = null;
		}
		Appconstants.ConfigPath = configPath;
		Appconstants.DEVICE_ID = "220002";
		Appconstants.DRIVER_ID = "220116";
		Appconstants.CabNo = "AP28VA0017";
		Appconstants.DriverName = "";
		Appconstants.Port = 9000;
		config.delete();
	}

	private Intent launch() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advances the looper clock 2 s so posts delayed by up to that long run; the splash must
		// be finishing by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private String device(String key) {
		return SharedPrefUtils.getKeyValue(app, Appconstants.devicePrefName, key);
	}

	@Test
	public void savedTripOpensTripsListWithConfigAndEnglish() throws Exception {
		// Hindi stored beforehand; the splash sets the language back to English.
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.Type_Language, "Hindi"));
		JobsObject job = new JobsObject();
		job.tripID = "T100";
		ArrayList<JobsObject> jobs = new ArrayList<JobsObject>();
		jobs.add(job);
		// A single saved job with trip id T100 is enough to open JobslistActivity.
		new SocketServices(app).saveJobsInPreferences(jobs);
		try (DispatchPeer peer = new DispatchPeer()) {
			Intent next = launch();
			assertEquals(JobslistActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("splash", next.getStringExtra("from"));
			assertEquals("English",
					SharedPrefUtils.getKeyValue(app, Appconstants.myPrefName, Appconstants.Type_Language));
			// The globals come from the config file, and the next assertion finds the same six
			// values in the device preferences.
			assertEquals("220007 330001 TS09UB1234 127.0.0.1 9000 Ravi Kumar", Appconstants.DEVICE_ID + " "
					+ Appconstants.DRIVER_ID + " " + Appconstants.CabNo + " " + Appconstants.IPaddress + " "
					+ Appconstants.Port + " " + Appconstants.DriverName);
			assertEquals("220007 330001 TS09UB1234 127.0.0.1 9000 Ravi Kumar", device(Appconstants.device_Id) + " "
					+ device(Appconstants.driver_Id) + " " + device(Appconstants.cab_No) + " "
					+ device(Appconstants.IP_address) + " " + device(Appconstants.port_No) + " "
					+ device(Appconstants.driver_Name));
			// The splash connected to the local peer.
			assertTrue(peer.waitForDevice(5000));
			Intent service = null;
			// Polls up to 750 × 20 ms, about 15 s, for a started service to be recorded.
			for (int i = 0; i < 750 && service == null; i++) {
				Thread.sleep(20);
				service = shadowOf(app).getNextStartedService();
			}
			assertEquals(PollingData.class.getName(), service.getComponent().getClassName());
		}
	}

	@Test
	public void meterStatusAndMissingConfigPickTheScreen() throws Exception {
		// Meter status 2 opens ConfirmationActivity and 3 opens AvailableActivity.
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.METER_STATUS, "2"));
		try (DispatchPeer peer = new DispatchPeer()) {
			Intent next = launch();
			assertEquals(ConfirmationActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("splash", next.getStringExtra("from"));
			assertTrue(peer.waitForDevice(5000));
		}

		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.METER_STATUS, "3"));
		assertEquals(AvailableActivity.class.getName(), launch().getComponent().getClassName());

		config.delete();
		// With the config gone, LoginActivity opens even though meter status is still "3".
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void connectsToTheConfiguredPort() throws Exception {
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.METER_STATUS, "2"));
		// Port 0 picks a free port on loopback. Writing it into the config shows the splash
		// connects to the configured port, not 9000.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			FileWriter writer = new FileWriter(config);
			writer.write("<ConfigDtl><IP>127.0.0.1</IP><Port>" + server.getLocalPort() + "</Port></ConfigDtl>");
			writer.close();
			launch();
			// accept waits at most 15 s and throws if no connection comes.
			server.setSoTimeout(15000);
			server.accept().close();
			Intent service = null;
			for (int i = 0; i < 750 && service == null; i++) {
				Thread.sleep(20);
				service = shadowOf(app).getNextStartedService();
			}
			assertEquals(PollingData.class.getName(), service.getComponent().getClassName());
		}
	}
}
