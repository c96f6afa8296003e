// Stand-in for Google Play services' BitmapDescriptor: keeps a drawable resource id.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
