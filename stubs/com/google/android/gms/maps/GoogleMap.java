/*
 * Stand-in for the Google Maps API's GoogleMap: it keeps its markers, its camera and its click
 * listener, and draws nothing. The host reports a tap by calling the listener's onMapClick.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2.0f;
	private OnMapClickListener onMapClickListener;

	/**
	 * The marker is kept only in a private list; no method here reads that list or takes markers
	 * out again.
	 */
	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public final void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		// The zoom is stored as given, whereas the real map keeps it within its minimum and
		// maximum zoom levels.
		cameraZoom = update.zoom;
	}

	/**
	 * Nothing is drawn, so the camera reaches its end at once.
	 */
	public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// durationMs is ignored, and onFinish runs before this call returns, whereas the real map
		// calls it once the animation ends.
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		// Only stored: no touch ever reaches it here, unlike the real map, which calls it on each
		// tap.
		onMapClickListener = listener;
	}
}
