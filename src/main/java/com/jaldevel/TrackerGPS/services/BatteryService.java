/*
 * Runs a battery-changed listener from service creation to destruction and turns each broadcast
 * into an integer percentage in the shared store; it offers no binding and is only started.
 */
package com.jaldevel.TrackerGPS.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.jaldevel.TrackerGPS.data.Store;

/**
 * Keeps Store.battery at the battery level in percent while it runs; the main screen reads it on
 * each sensor event.
 */
public class BatteryService extends Service {

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Integer percentage: level 50 on scale 100 gives 50, and level 50 on scale 200 gives
			// 25; the missing-extra default of 100 keeps a missing scale from dividing by zero.
			Store.getInstance().battery = level * 100 / scale;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Battery-changed is a sticky broadcast, so the current level arrives right after
		// registering.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		// Once unregistered, later broadcasts no longer change Store.battery, which keeps the last
		// value.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
