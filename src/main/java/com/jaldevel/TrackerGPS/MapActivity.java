/*
 * Lets the user pick a map position and returns it to the calling activity as a result. onCreate
 * wires both buttons to one click handler. It then puts a single marker on the store's current
 * point, or on the fixed default when there is none, and listens for taps on the map. Each tap
 * moves the marker and records the tapped position. The pick button returns the last recorded
 * position as "lat" and "lon" double extras with RESULT_OK, and the cancel button returns
 * RESULT_CANCELED.
 */
package com.jaldevel.TrackerGPS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaldevel.TrackerGPS.data.Store;

public class MapActivity extends Activity implements GoogleMap.OnMapClickListener {
	/**
	 * Static, so once a current point is copied here it stays the default for later instances of
	 * this activity, even after the store no longer has a current point.
	 */
	static LatLng TARGET = new LatLng(53.551, 9.993);
	private GoogleMap map;
	private Store store = Store.getInstance();

	private Marker marker = null;

	private Button getMapPosition = null;
	private Button cancelMapPosition = null;

	private View.OnClickListener listener = null;
	
	/**
	 * Stays null until the store has a current point or the user taps the map; while it is null,
	 * the pick button finishes without setting a result.
	 */
	private LatLng position = null;

	private Intent result = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);

		// The availability result is ignored, so setup goes on whatever it reports.
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		listener = new View.OnClickListener() {
			public void onClick(View v) {
				onClickGetter(v);
			}
		};

		getMapPosition = (Button) findViewById(R.id.getMapPosition);
		cancelMapPosition = (Button) findViewById(R.id.cancelMapPosition);

		if (getMapPosition != null) {
			getMapPosition.setOnClickListener(listener);
		}
		if (cancelMapPosition != null) {
			cancelMapPosition.setOnClickListener(listener);
		}

		// Getting reference to the MapFragment of the layout
		MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(
				R.id.googleMap);

		// Getting GoogleMap object from the fragment
		map = fm.getMap();

		// With no map object, the marker, the camera moves and the tap listener are all skipped,
		// so taps are never recorded.
		if (map != null) {
			String ttl = getString(R.string.targetPosTtl);
			if (store.getCurrentPoint() != null) {
				TARGET = new LatLng(store.getCurrentPoint().getLat(), store
						.getCurrentPoint().getLon());
				position = TARGET;
			}

			marker = map.addMarker(new MarkerOptions()
					.position(TARGET)
					.title(ttl)
					.snippet(this.getString(R.string.targetPos))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.anim_gps_no)));

			// Jumps straight to zoom 15 on the target, then animates a zoom to 15 over 2000 ms
			// with no completion callback.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(TARGET, 15.0f));
			// Zoom in, animating the camera.
			map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

			map.setOnMapClickListener(this);
		}

		// Sets the store's static pause flag whether or not a map was found.
		Store.pause = true;
	}

	@Override
	public void onMapClick(LatLng pos) {
		
		
		position = pos;
		// marker is non-null here because this listener is registered only after the marker was
		// added.
		this.marker.setPosition(pos);
	}
	
	private void onClickGetter(View v) {

		switch (v.getId()) {

		case R.id.getMapPosition:
			// When no position was ever set, finish runs without setResult, so the caller receives
			// RESULT_CANCELED with no data.
			if(position != null){
				result = new Intent();
				result.putExtra("lat", position.latitude);
				result.putExtra("lon", position.longitude);
				setResult(Activity.RESULT_OK, result);
			}
			finish();

			break;

		case R.id.cancelMapPosition:
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			break;

		}

	}


}
