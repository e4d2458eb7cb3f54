/*
 * Stand-in for the Google Maps API's CameraUpdateFactory, with the two updates MapActivity asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	/**
	 * Both methods work without the maps initialization that the real factory needs and otherwise
	 * throws for.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}
}
