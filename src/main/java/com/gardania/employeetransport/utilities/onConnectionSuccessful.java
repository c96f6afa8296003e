/*
 * Callback reporting a position with time and distance, or failure.
 */
package com.gardania.employeetransport.utilities;

import com.google.android.gms.maps.model.LatLng;

public interface onConnectionSuccessful {
	void onsuccess(LatLng latLng, long time, double distance);

	void onfail();
}
