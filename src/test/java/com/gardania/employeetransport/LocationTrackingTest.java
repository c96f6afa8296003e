/*
 * Checks how location fixes reach JobslistActivity opened from the splash screen. Fixes must set
 * the static position, speed and timestamp. Points must be stored from meter status 4 on, and the
 * trip distance must grow only under status 5. When only the platform provider reports, its fixes
 * must still apply, and one with latitude 0 must be ignored. LocationDA's own per-step and running
 * distance is also checked directly. Statics and the LatlangUtility singleton are reset per test
 * so results don't leak between tests.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.gardania.employeetransport.common.Appconstants;
import com.gardania.employeetransport.dataaccesslayer.LocationDA;
import com.gardania.employeetransport.database.DatabaseHelper;
import com.gardania.employeetransport.objects.KeyValue;
import com.gardania.employeetransport.utilities.LatlangUtility;
import com.gardania.employeetransport.utilities.SharedPrefUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Fixes reach the trips list (opened from the splash screen), which tracks the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

	private Application app;
	private LocationManager locationManager;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Appconstants.IPaddress = "127.0.0.1";
		Appconstants.DATABASE_PATH = app.getFilesDir() + "/";
		new DatabaseHelper(app).createDataBase();
		Appconstants.TravellingDistance = 0;
		// Trip ids are a static list, so they are cleared before each test.
		Appconstants.alTripIds.clear();
		// the singleton keeps the Application of the test that made it first
		Field instance = LatlangUtility.class.getDeclaredField("latlangUtility");
		instance.setAccessible(true);
		instance.set(null, null);
		// Permissions are granted and GPS is enabled so the app's location requests are accepted.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void tearDown() {
		Appconstants.DEVICE_ID = "220002";
		Appconstants.DRIVER_ID = "220116";
		Appconstants.latitude = 0;
		Appconstants.longitude = 0;
		Appconstants.TravellingDistance = 0;
	}

	/**
	 * One fixed fix time, so the expected timestamp can be computed.
	 */
	private static final long TIME = 1781600000000L;

	private void fix(double lat, double lon, int seconds) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(10f);
		location.setTime(TIME);
		// The fix is served as GPS's last known location. The looper is then advanced so periodic
		// reads pick it up.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void meterStatus(String status) {
		SharedPrefUtils.setValue(app, Appconstants.myPrefName, new KeyValue(Appconstants.METER_STATUS, status));
	}

	@Test
	public void fixesSetPositionAndGrowTheTripDistance() throws Exception {
		Robolectric.buildActivity(JobslistActivity.class,
				new Intent(app, JobslistActivity.class).putExtra("from", "splash")).setup();
		fix(17.385, 78.4867, 3);
		assertEquals(17.385, Appconstants.latitude, 1e-9);
		assertEquals(78.4867, Appconstants.longitude, 1e-9);
		// Speed of 10 m/s times 3.6 gives 36 km/h.
		assertEquals(36.0, Appconstants.speed, 1e-6);
		assertEquals(new SimpleDateFormat("MMddyyHHmmss").format(new Date(TIME)), Appconstants.timestamp);
		LocationDA locationDA = new LocationDA(app);
		// Nothing is stored while no meter status is set.
		assertEquals(0, locationDA.getpreviousLat(), 0);

		// on the way (JobDetailsActivity) sets meter status 4, an OTP on the map 5
		meterStatus("4");
		fix(17.395, 78.4867, 9);
		// Status 4 stores the point but adds no distance.
		assertEquals(17.395, locationDA.getpreviousLat(), 1e-9);
		assertEquals(0, Appconstants.TravellingDistance, 1e-9);
		meterStatus("5");
		// Under status 5, a point 0.01 degree of latitude further north adds about 1.107 km from
		// the stored one.
		fix(17.405, 78.4867, 9);
		assertEquals(1.107, Appconstants.distance, 0.005);
		assertEquals(1.107, Appconstants.TravellingDistance, 0.005);
	}

	private void simulate(double lat, double lon) throws InterruptedException {
		// Two seconds of looper time first, so the app's listeners are registered before the
		// simulated fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		// LocationUtility's waiting thread also reports the fix once
		Thread.sleep(100);
	}

	@Test
	public void withoutAFusedFixThePlatformListenersTakeOver() throws Exception {
		Robolectric.buildActivity(JobslistActivity.class,
				new Intent(app, JobslistActivity.class).putExtra("from", "splash")).setup();
		// Idles first, as in the other test, so no fused fix arrives and the platform listeners
		// are the ones used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		meterStatus("5");
		simulate(17.385, 78.4867);
		assertEquals(17.385, Appconstants.latitude, 1e-9);
		simulate(17.395, 78.4867);
		assertEquals(17.395, Appconstants.latitude, 1e-9);
		assertEquals(1.107, Appconstants.TravellingDistance, 0.005);
		// A fix at latitude 0 is dropped whole: the longitude and distance keep their previous
		// values as well.
		simulate(0, 78.5);
		assertEquals(17.395, Appconstants.latitude, 1e-9);
		assertEquals(78.4867, Appconstants.longitude, 1e-9);
		assertEquals(1.107, Appconstants.TravellingDistance, 0.005);
	}

	@Test
	public void locationDaDistance() {
		LocationDA locationDA = new LocationDA(app);
		// Starts from 1.0 to show that each step adds to the running total rather than replacing
		// it.
		Appconstants.TravellingDistance = 1.0;
		// No earlier point, so the first insert returns 0.
		assertEquals(0, locationDA.insertLatLon(17.385, 78.4867), 0);
		assertEquals(1.107, locationDA.insertLatLon(17.395, 78.4867), 0.005);
		// A 0.01 degree longitude step shrinks by the cosine of the latitude. At 17.395 that is
		// about 1.063 km, against 1.107 for latitude.
		assertEquals(1.063, locationDA.insertLatLon(17.395, 78.4967), 0.005);
		assertEquals(1.0 + 1.107 + 1.063, Appconstants.TravellingDistance, 0.01);
		assertEquals(17.395, locationDA.getpreviousLat(), 1e-9);
		assertEquals(78.4967, locationDA.getPreviouslongs(), 1e-9);

		// Deleting the stored points makes the next insert a first point again, returning 0.
		locationDA.deleteRecords();
		assertEquals(0, locationDA.getpreviousLat(), 0);
		assertEquals(0, locationDA.insertLatLon(17.5, 78.5), 0);
	}
}
