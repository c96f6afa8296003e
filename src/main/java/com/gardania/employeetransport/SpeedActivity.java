package com.gardania.employeetransport;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Shows the current and highest GPS speed in km/h in a single TextView.
 */
public class SpeedActivity extends Activity{
	double maxSpeed, mySpeed;

	private LocationManager lm;
	private LocationListener ll;
	private final String TAG = null;
	private TextView tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "working1 ");
		super.onCreate(savedInstanceState);

	

		tv = new TextView(this);
		setContentView(tv);
		mySpeed = 0;
		maxSpeed = 0;

		Log.i(TAG, "working1 ");

		// //////////////////////////////////////////////////////////////////////////////
		// Location information service
		// //////////////////////////////////////////////////////////////////////////////
		// Define location manager object
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Define listener for GPS actions
		ll = new SpeedoActionListener();

		// Time in ms and distance in m // Register the listener with the
		// Location Manager to receive location updates
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, ll);
	}

	@Override
	protected void onDestroy() {
		lm.removeUpdates(ll);
		super.onDestroy();
	}

	// The following class contains methods for handling the location updates
	private class SpeedoActionListener implements LocationListener {

		/**
		 * Called for every GPS fix, since updates were requested with 0 ms and 0 m minimums.
		 */
		public void onLocationChanged(Location location) {
			Log.i(TAG, "working2 ");

			if (location != null) {
				// Fixes without a speed leave the text unchanged. Speed is converted as m/s × 3.6,
				// so 10 m/s shows as 36 km/h.
				if (location.hasSpeed()) {

					// getSpeed() is in m/s
					mySpeed = location.getSpeed() * 3.6;
					// The maximum only rises. It resets only when the activity is created again.
					if (mySpeed > maxSpeed) {
						maxSpeed = mySpeed;
					}

					tv.setText("\nCurrent speed: " + mySpeed + " km/h, Max speed: "
							+ maxSpeed + " km/h");
				}
			}
			Log.i(TAG, "working3 ");

		}

		public void onProviderDisabled(String provider) {
			// Methoden für unsere Zwecke nicht notwendig aber trotzdem
			// implementiert.
		}

		public void onProviderEnabled(String provider) {
			// Methoden für unsere Zwecke nicht notwendig aber trotzdem
			// implementiert.
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Methoden für unsere Zwecke nicht notwendig aber trotzdem
			// implementiert.
		}

	}

}
