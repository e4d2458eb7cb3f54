/*
 * Stand-in for the Google Maps API's MapFragment, whose map is drawn through Google Play services,
 * a renderer that is not rebuilt here. It shows a blank view and hands out a GoogleMap that keeps
 * its markers, camera and click listener.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns an empty FrameLayout, whereas the real fragment returns a view that renders the
		// map.
		return new FrameLayout(inflater.getContext());
	}

	public final GoogleMap getMap() {
		// Always the same map, ready at once; the real getMap can return null until the map view
		// and Play services are ready.
		return map;
	}
}
