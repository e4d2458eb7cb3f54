/*
 * Stand-in for the Google Maps API's Marker: it keeps the options it was added with and its
 * position, and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;
	private LatLng position;

	public Marker(MarkerOptions options) {
		this.options = options;
		this.position = options.position;
	}

	public void setPosition(LatLng position) {
		// Only records the position, which nothing reads back; the real marker moves on the map
		// and offers getPosition, which is absent here.
		this.position = position;
	}
}
