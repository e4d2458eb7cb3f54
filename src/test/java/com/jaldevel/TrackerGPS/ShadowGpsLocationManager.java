/*
 * A Robolectric shadow of LocationManager that accepts GpsStatus listeners instead of refusing
 * them, always reporting success and dropping a listener again on removal.
 */
package com.jaldevel.TrackerGPS;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part for an app that targets 30 or lower: Robolectric refuses the GpsStatus
 * listener on SDK 35 whatever the target, a device keeps it.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

	/**
	 * Adding the same listener twice stores it twice, and one removal takes out only the first
	 * copy; this class never calls the listeners, but tests in the package can read the list.
	 */
	final List<GpsStatus.Listener> gpsListeners = new ArrayList<GpsStatus.Listener>();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.remove(listener);
	}
}
