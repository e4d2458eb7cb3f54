/*
 * Stand-in for the Google Maps API's CameraUpdate: the target (null keeps the current one) and
 * the zoom that GoogleMap's stand-in moves its camera to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	/**
	 * The real class exposes nothing; here target and zoom are package fields that GoogleMap's
	 * stub reads in moveCamera.
	 */
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
