/*
 * Gets a device location and delivers it through a caller-supplied LocationResult callback.
 * getLocation checks which of the GPS and network providers are enabled and returns false if
 * neither is. Otherwise it starts a GetLastLocation thread and registers both listeners. Each
 * listener stores every fix in lastLocation, forwards fixes under 100 metres accuracy, and wakes
 * the thread through lock. After at most 3 seconds the thread reports lastLocation, or else the
 * newer of the providers' last known fixes, or null, so the callback can be called several times
 * per request.
 */
package com.gardania.employeetransport.utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class LocationUtility {

	private static final String TAG = LocationUtility.class.getSimpleName();

	private Context context;

	/**
	 * Updates need at least 1 metre of movement.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;
	/**
	 * 1000 * 2 * 1 = 2000 ms, so each provider updates at most every 2 seconds.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 2 * 1;
	private Location lastLocation = null;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	private LocationManager lm;
	private LocationResult locationResult;
	/**
	 * Monitor shared by both listeners, which notify it on each fix, and GetLastLocation, which
	 * waits on it.
	 */
	private Object lock = new Object();

	public LocationUtility(Context context) {
		this.context = context;
	}

	public boolean getLocation(LocationResult result) {

		// The requestLocationUpdates overload used below needs a Looper on the calling thread.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		// I use LocationResult callback class to pass location value from
		// LocationUtility to user code.
		lastLocation = null;
		// lastLocation is cleared above so a fix from an earlier request is not reported by the
		// new fallback thread.
		locationResult = result;
		if (lm == null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// exceptions will be thrown if provider is not permitted.
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!gps_enabled && !network_enabled) {
				return false;
			}
		} catch (Exception ex) {
			// After an exception the flags keep whatever values they already had, and the method
			// goes on and returns true.
			Log.w(TAG, "Exception checking location manager status", ex);
		}

		(new Thread(new GetLastLocation())).start();

		// The fallback thread is started first and may already be waiting; a fix arriving before
		// it waits does not shorten its 3 second wait.
		synchronized (lock) {

			if (gps_enabled)
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListenerGps);
			if (network_enabled)
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListenerNetwork);
		}

		// The location arrives later through the callback, possibly on the fallback thread rather
		// than the caller's.
		return true;
	}

	public void stopGpsLocUpdation() {
		if (lm != null) {
			if (locationListenerGps != null) {
				lm.removeUpdates(locationListenerGps);
			}
			if (locationListenerNetwork != null) {
				lm.removeUpdates(locationListenerNetwork);
			}
		}
		// Clearing lm makes a fallback thread that has not read it yet skip getLastKnownLocation,
		// and the next getLocation fetches the service again.
		lm = null;
	}

	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location loc) {
			lastLocation = loc;

			// getAccuracy is in metres; a fix with accuracy 150 is stored in lastLocation but not
			// forwarded here, and the fallback thread reports it later.
			if (loc != null && loc.getAccuracy() < 100.0f && locationResult != null && lastLocation != null) {
				locationResult.gotLocation(lastLocation);
			}

			// Wakes GetLastLocation early so it reports lastLocation without the full 3 second
			// wait.
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		public void onProviderDisabled(String provider) {
			Toast.makeText(context, "GPS disble", Toast.LENGTH_SHORT).show();
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.AVAILABLE:
				Toast.makeText(context, "GPS Status Changed: Available", Toast.LENGTH_SHORT).show();
				break;
			case LocationProvider.OUT_OF_SERVICE:
				Toast.makeText(context, "GPS Status Changed: Out of Service", Toast.LENGTH_SHORT).show();
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Toast.makeText(context, "GPS Status Changed: Temporarily Unavailable", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location loc) {

			lastLocation = loc;

			if (loc != null && loc.getAccuracy() < 100.0 && locationResult != null && lastLocation != null) {
				locationResult.gotLocation(loc);
			}

			synchronized (lock) {
				lock.notifyAll();
			}

		}

		public void onProviderDisabled(String provider) {
			Toast.makeText(context, "Network disble", Toast.LENGTH_SHORT).show();
		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.AVAILABLE:
				Toast.makeText(context, "Network Status Changed: Available", Toast.LENGTH_SHORT).show();
				break;
			case LocationProvider.OUT_OF_SERVICE:
				Toast.makeText(context, "Network Status Changed: Out of Service", Toast.LENGTH_SHORT).show();
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Toast.makeText(context, "Network Status Changed: Temporarily Unavailable", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	public interface LocationResult {
		public void gotLocation(Location location);
	}

	class GetLastLocation implements Runnable {
		@Override
		public void run() {
			try {
				synchronized (lock) {
					// Ends after 3000 ms, on a listener's notify, or on an interrupt; each case
					// falls through to the same reporting code.
					lock.wait(3000);
				}
			} catch (InterruptedException ex) {

			}

			Location net_loc = null, gps_loc = null;
			// Read once: a listener, getLocation or stopGpsLocUpdation may change the fields meanwhile.
			Location lastLocation = LocationUtility.this.lastLocation;
			LocationManager lm = LocationUtility.this.lm;

			// Any fix a listener stored wins, whatever its accuracy.
			if ((lastLocation != null)) {
				locationResult.gotLocation(lastLocation);
			} else {
				if (gps_enabled && lm != null) {
					gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (network_enabled && lm != null) {
					net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

				// if there are both values use the latest one
				if (gps_loc != null && net_loc != null) {
					// Times are epoch milliseconds; with GPS at 1000 and network at 900 the GPS
					// fix is sent, and equal times choose the network fix.
					if (gps_loc.getTime() > net_loc.getTime()) {
						LogUtils.errorLog("last", "GS");
						locationResult.gotLocation(gps_loc);
					} else {
						LogUtils.errorLog("last", "NP");
						locationResult.gotLocation(net_loc);
					}
					return;
				}

				if (net_loc != null) {
					locationResult.gotLocation(net_loc);
					return;
				}
				if (gps_loc != null) {
					locationResult.gotLocation(gps_loc);
					return;
				}
				// Reached when neither listeners nor last known fixes yielded a location.
				locationResult.gotLocation(null);
			}
		}

	}
}
