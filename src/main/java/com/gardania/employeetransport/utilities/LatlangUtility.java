/*
 * Holds one Play services LocationClient for the whole process and passes its last known location
 * to a single registered listener. Callers get the instance, set a listener and, through
 * getlocationClient, manage the client's connection; this class never connects it. getLatLang then
 * reports the location through onsuccess, or calls onfail.
 */
package com.gardania.employeetransport.utilities;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;

/**
 * The one Play services location client of the app. getLatLang reports the client's last
 * location to the listener, or onfail when it has none.
 */
public class LatlangUtility implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Built from the application context, so the single instance does not hold on to any activity.
	 */
	private static LatlangUtility latlangUtility;
	private LocationClient locationClient;
	/**
	 * Only one listener at a time; setListner replaces the previous one.
	 */
	private onConnectionSuccessful listner;

	private LatlangUtility(Context context) {
		locationClient = new LocationClient(context, this, this);
	}

	public static synchronized LatlangUtility getInstance(Context context) {
		if (latlangUtility == null) {
			latlangUtility = new LatlangUtility(context.getApplicationContext());
		}
		return latlangUtility;
	}

	public void setListner(onConnectionSuccessful listner) {
		this.listner = listner;
	}

	public LocationClient getlocationClient() {
		return locationClient;
	}

	public void getLatLang() {
		// The client must already be connected by a caller, and a listener must be set before this
		// runs.
		Location location = locationClient.getLastLocation();
		if (location != null) {
			// Passes the position, its fix time in milliseconds and its speed in m/s, which
			// BaseActivity.convertSpeed can turn into km/h.
			listner.onsuccess(new LatLng(location.getLatitude(), location.getLongitude()), location.getTime(),
					location.getSpeed());
		} else {
			listner.onfail();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Guarded here, unlike getLatLang, because a connection can fail before any listener is
		// set.
		if (listner != null) {
			listner.onfail();
		}
	}
}
