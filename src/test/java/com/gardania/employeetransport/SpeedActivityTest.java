/*
 * Checks that SpeedActivity shows GPS speed in km/h with the highest speed so far, and that
 * destroying it removes its location listener. fix builds a GPS fix with a given latitude and
 * speed at a fixed longitude. text reads the first child of the content view.
 */
package com.gardania.employeetransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpeedActivityTest {

	private Location fix(double latitude, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(78.4867);
		location.setSpeed(speed);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void showsCurrentAndHighestSpeedInKmh() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<SpeedActivity> controller = Robolectric.buildActivity(SpeedActivity.class).setup();
		SpeedActivity activity = controller.get();

		shadowOf(manager).simulateLocation(fix(17.385, 10));
		// Idles so the location callback runs before the next fix arrives.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(manager).simulateLocation(fix(17.386, 5));
		shadowOf(Looper.getMainLooper()).idle();
		// 10 m/s × 3.6 = 36.0 km/h stays the maximum; the later 5 m/s gives 18.0 current. The text
		// begins with a newline.
		assertEquals("\nCurrent speed: 18.0 km/h, Max speed: 36.0 km/h", text(activity));

		controller.destroy();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Takes the activity's content to be a TextView as the first child of android.R.id.content.
	 */
	private String text(SpeedActivity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}
}
