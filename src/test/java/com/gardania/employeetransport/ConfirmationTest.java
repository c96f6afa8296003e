/*
 * Checks ConfirmationActivity opened from "Available". The first test checks the thanks text. It
 * then checks that the PollingData service starts within one second of main-looper time and that
 * the app connects to the local DispatchPeer. Last, it checks that the exit button finishes the
 * screen and goes to the home launcher. The second test checks the heading the screen computes
 * from two sensor readings, that a location fix at 0,0 leaves the trip distance unchanged, and
 * that a paused screen no longer listens to sensors. Both tests share static Appconstants state,
 * which setUp and tearDown reset.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.dataaccesslayer.LocationDA;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.utilities.SharedPrefUtils;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationTest {

	private DispatchPeer peer;

	@Before
	public void setUp() throws Exception {
		// These statics are shared across tests in the JVM. The address points the app's socket at
		// the local peer, and clearing the socket means the screen starts with no connection left
		// from another test.
		Appconstants.IPaddress = "127.0.0.1";
		Appconstants.socket = null;
		// The peer is built before the activity so port 9000 is already listening when the app
		// connects.
		peer = new DispatchPeer();
	}

	@After
	public void tearDown() throws Exception {
		// Closes and clears whatever socket the app opened, so the next test starts with none.
		if (Appconstants.socket != null) {
			Appconstants.socket.close();
			Appconstants.socket = null;
		}
		peer.close();
	}

	@Test
	public void thanksThenPollingStartsAndExitGoesHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The stored language is set before the screen reads it. The expected text is taken from
		// the app's own string resource, not hard-coded.
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.Type_Language, "English"));
		Intent intent = new Intent(app, ConfirmationActivity.class).putExtra("from", "Available");
		ConfirmationActivity activity = Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.thanksforconforamtion), ((TextView) activity.findViewById(R.id.tvconfirmation)).getText());

		// Moves the paused main looper one second ahead so delayed start-up work runs. The polling
		// service is expected to have been started within that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(PollingData.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The connection is made off the main thread, so this waits up to 5 s of real time.
		assertTrue(peer.waitForDevice(5000));

		// The exit button must both finish the screen and start a MAIN/HOME intent.
		activity.findViewById(R.id.btnAvailableSave).performClick();
		assertTrue(activity.isFinishing());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	/** Lying flat, magnetic north ahead and to the left: a heading of 333 degrees. */
	static void turnTo333(SensorEventListener listener) {
		// Gravity lies entirely along z, so the device reads as lying flat. The listener gets both
		// readings before the heading is checked.
		listener.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
				new float[] { 0, 0, 9.81f }).build());
		listener.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD),
				new float[] { -10, 20, -40 }).build());
	}

	@Test
	public void headingZeroFixAndFixesAfterTheScreenCloses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A database in the app's files directory, plus a LocationDA in the static slot, gives the
		// fix handler somewhere to store points.
		Appconstants.DATABASE_PATH = app.getFilesDir() + "/";
		new DatabaseHelper(app).createDataBase();
		Appconstants.locationDA = new LocationDA(app);
		// Meter status 5 is the state in which fixes add to the trip distance (see
		// LocationTrackingTest). That makes the 0,0 fix below a real check that such a fix is not
		// counted.
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.METER_STATUS, "5"));
		ActivityController<ConfirmationActivity> controller = Robolectric.buildActivity(ConfirmationActivity.class,
				new Intent(app, ConfirmationActivity.class).putExtra("from", "Available")).setup();
		ConfirmationActivity activity = controller.get();
		turnTo333(activity);
		assertEquals("333", Appconstants.direction);

		activity.onsuccess(new LatLng(17.385, 78.4867), 1781600000000L, 0);
		double distance = Appconstants.TravellingDistance;
		// Same timestamp, position 0,0: the distance recorded after the first fix must stay
		// exactly the same.
		activity.onsuccess(new LatLng(0, 0), 1781600000000L, 0);
		assertEquals(distance, Appconstants.TravellingDistance, 1e-9);

		// After pause, a late fix must still be handled without error, and the screen must no
		// longer be registered with the sensor manager.
		controller.pause();
		activity.onsuccess(new LatLng(17.385, 78.4867), 1781600000000L, 0);
		assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity));
		// The static distance outlives this test, so it is reset here.
		Appconstants.TravellingDistance = 0;
	}
}
