/*
 * Stand-in for Google Play services' availability check. The maps stand-in beside it needs no
 * Play services on the device, so they always count as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static final int SUCCESS = 0;

	/**
	 * The context is ignored; the real check can also return codes such as SERVICE_MISSING, which
	 * this stub never does.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}
}
