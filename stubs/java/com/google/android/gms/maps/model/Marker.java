// Stand-in for Google Play services' Marker: draws nothing, keeps its MarkerOptions.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
	public final MarkerOptions options;
	private final List<Marker> owner;

	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public void remove() {
		owner.remove(this);
	}
}
