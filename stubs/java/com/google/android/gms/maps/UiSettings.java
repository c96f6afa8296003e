// Stand-in for Google Play services' UiSettings: keeps the zoom settings it is given.
package com.google.android.gms.maps;

public class UiSettings {
	public boolean zoomGesturesEnabled = true;
	public boolean zoomControlsEnabled = true;

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
