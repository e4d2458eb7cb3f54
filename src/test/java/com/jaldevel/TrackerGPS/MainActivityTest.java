/*
 * Exercises the main screen end to end: GPS indicators, location source, readouts and arrows
 * driven by fixes and sensor events. It also covers the battery service, the options menu, the
 * restore from the save file, the drop-down menu and the manifest's screen receiver. Fixes and
 * sensor events come from the base-class helpers. The readouts are checked only after a sensor
 * event, because that is when the screen redraws them.
 */
package com.jaldevel.TrackerGPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;

import com.jaldevel.TrackerGPS.data.Store;
import com.jaldevel.TrackerGPS.receivers.onRestartReceiver;
import com.jaldevel.TrackerGPS.services.BatteryService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class MainActivityTest extends AppTestBase {

	@Test
	public void mainScreenShowsMyPositionSourceIconAndGpsIndicators() {
		// The controller is kept so the test can pause and resume the activity later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// Before any fix or saved point, the target is the live position under "my position".
		assertEquals("my position", text(main, R.id.targetTitle));
		assertEquals(R.drawable.plus_center, image(main, R.id.bigArrow));
		assertEquals(R.drawable.compass, image(main, R.id.compass));
		View off = main.findViewById(R.id.gpsIsOff), searching = main.findViewById(R.id.gpsSearching);
		assertEquals(View.VISIBLE, searching.getVisibility());

		// Turning GPS off swaps the searching indicator for the off indicator, which leads to
		// location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertEquals(View.VISIBLE, off.getVisibility());
		assertEquals(View.GONE, searching.getVisibility());
		click(off);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		idle();
		assertEquals(View.GONE, off.getVisibility());
		assertEquals(View.VISIBLE, searching.getVisibility());

		locate(main, LocationManager.NETWORK_PROVIDER, HERE_LAT, HERE_LON, 0);
		// A network fix shows the network source icon.
		assertEquals(R.drawable.net_icon, image(main, R.id.locationSourceIcon));
		// The GPS status listeners the screen registered, as kept by the ShadowGpsLocationManager
		// shadow; a first-fix event hides both indicators.
		for (GpsStatus.Listener l : ((ShadowGpsLocationManager) Shadow.extract(lm)).gpsListeners) {
			l.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
		}
		assertEquals(View.GONE, off.getVisibility());
		assertEquals(View.GONE, searching.getVisibility());
		turn(0);
		assertEquals("52.2°", text(main, R.id.targetLat));
		assertEquals("21.0°", text(main, R.id.targetLon));
		assertEquals(R.drawable.ic_action_location, image(main, R.id.targetIcon));

		locate(main, LocationManager.GPS_PROVIDER, HOME_LAT, HOME_LON, 0);
		turn(0);
		assertEquals("52.232°", text(main, R.id.targetLat));
		assertEquals("21.056°", text(main, R.id.targetLon));

		// Paused, the screen lets go of GPS; resumed, it follows the fixes again
		controller.pause();
		// Pausing removes both the location listener and the GPS status listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertTrue(((ShadowGpsLocationManager) Shadow.extract(lm)).gpsListeners.isEmpty());
		controller.resume();
		// After resuming, the screen is back to searching until the next fix.
		assertEquals(View.VISIBLE, searching.getVisibility());
		locate(main, LocationManager.GPS_PROVIDER, HERE_LAT, HERE_LON, 0);
		turn(0);
		assertEquals("52.2°", text(main, R.id.targetLat));
	}

	@Test
	public void sensorEventTurnsCompassAndArrowAndFillsReadouts() throws Exception {
		writeFile(saved(0, 0, 0, point("Home", HOME_LAT, HOME_LON, true, 1)));
		MainActivity main = startMain();
		// The saved active point is the target as soon as the screen starts, before any fix.
		assertEquals("Home", text(main, R.id.targetTitle));
		assertEquals("52.232°", text(main, R.id.targetLat));
		assertEquals(R.drawable.ic_action_home, image(main, R.id.targetIcon));

		// A speed of 10 m/s shows as 36 km/h, and the roughly 5 km distance to HOME at that speed
		// is shown as "9.0 min".
		locate(main, LocationManager.GPS_PROVIDER, HERE_LAT, HERE_LON, 10);
		turn(90);
		assertEquals("5 km", text(main, R.id.distText));
		assertEquals("36 km/h", text(main, R.id.footerSpeed));
		assertEquals("100 m", text(main, R.id.footerAlt));
		assertEquals("\u00b1 12.0 m", text(main, R.id.footerRange));
		assertEquals("9.0 min", text(main, R.id.footerTime));
		assertEquals(R.drawable.azimut_fon, image(main, R.id.bigArrow));
		// The compass turns by minus the azimuth: an azimuth of 90 gives -90°.
		assertEquals(-90f, degrees(main.findViewById(R.id.compass)), 0.001f);
		// The arrow turns to the bearing from HERE to HOME, about 46.97°, minus the azimuth.
		assertEquals(46.97f - 90f, degrees(main.findViewById(R.id.bigArrow)), 0.1f);

		// 0.001° of latitude is about 111 m, and with speed 0 the time readout shows "--".
		locate(main, LocationManager.GPS_PROVIDER, HOME_LAT - 0.001, HOME_LON, 0);
		turn(0);
		assertEquals("111 m", text(main, R.id.distText));
		assertEquals("--", text(main, R.id.footerTime));
	}

	@Test
	public void batteryServiceKeepsFooterReadoutAndLowIcon() {
		MainActivity main = startMain();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
		// The test builds and starts the service itself from the intent the main screen sent.
		ServiceController<BatteryService> service = Robolectric.buildService(BatteryService.class, started).create().startCommand(0, 1);

		battery(50);
		turn(0);
		assertEquals("50%", text(main, R.id.footerBattery));
		assertEquals(R.drawable.battery_stat, image(main, R.id.batterIcon));
		battery(10);
		turn(0);
		assertEquals("10%", text(main, R.id.footerBattery));
		// 10% switches to the low-battery icon while 50% keeps the normal one.
		assertEquals(R.drawable.battery_stat_low, image(main, R.id.batterIcon));

		service.destroy();
		battery(80);
		// After destroy the receiver is gone, so the 80% broadcast leaves the stored 10.
		assertEquals(10, store.battery);
	}

	@Test
	public void optionsMenuSwitchesUnitsRatesAndStyle() {
		writeFile(saved(0, 0, 0, point("Home", HOME_LAT, HOME_LON, true, 1)));
		MainActivity main = startMain();
		// Menu items are found by the ids 101, 102 and 103.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("Switch to mi/h", menu.findItem(101).getTitle());
		assertEquals("Rate the app to get one more point", menu.findItem(102).getTitle());
		assertEquals("Switch style", menu.findItem(103).getTitle());

		// In imperial units, the same 5 km reads "3 mi", 36 km/h reads "22 mi/h" and 100 m reads
		// "328 ft".
		main.onOptionsItemSelected(menu.findItem(101));
		locate(main, LocationManager.GPS_PROVIDER, HERE_LAT, HERE_LON, 10);
		turn(0);
		assertEquals("3 mi", text(main, R.id.distText));
		assertEquals("22 mi/h", text(main, R.id.footerSpeed));
		assertEquals("328 ft", text(main, R.id.footerAlt));
		assertEquals("\u00b1 13.0 yd", text(main, R.id.footerRange));
		assertTrue(readFile().contains("\"metrics\":1"));
		menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("Switch to km/h", menu.findItem(101).getTitle());

		main.onOptionsItemSelected(menu.findItem(102));
		assertEquals("market://details?id=com.jaldevel.TrackerGPS", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(readFile().contains("\"rate\":1"));

		main.onOptionsItemSelected(menu.findItem(103));
		assertEquals(0xFFF2F2F2, ((ColorDrawable) main.findViewById(R.id.body).getBackground()).getColor());
		assertTrue(readFile().contains("\"template\":1"));
		turn(0);
		assertEquals("3 mi", text(main, R.id.distText));
		assertEquals(R.drawable.azimut_fon_light, image(main, R.id.bigArrow));
		locate(main, LocationManager.GPS_PROVIDER, HOME_LAT - 0.001, HOME_LON, 0);
		turn(0);
		// 111 m reads "122 yd".
		assertEquals("122 yd", text(main, R.id.distText));

		// No app for market: URIs: a toast, no crash, no rating counted
		shadowOf(main.getApplication()).checkActivities(true);
		main.onOptionsItemSelected(menu.findItem(102));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ActivityNotFoundException"));
		// The failed launch does not count as a rating, so Store.rate stays 1.
		assertEquals(1, Store.rate);

		// With no active network, the rating item is left out of the menu.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(102));
	}

	@Test
	public void savedFileBringsBackPointsUnitsStyleAndRate() throws Exception {
		// A file with metrics 1, template 1 and rate 1 brings back imperial units, the light theme
		// and a limit of 2.
		writeFile(saved(1, 1, 1, point("Car", HOME_LAT, HOME_LON, true, 2), point("Star", HERE_LAT, HERE_LON, false, 3)));
		Robolectric.buildActivity(StartActivity.class).setup();
		MainActivity main = startMain();
		assertEquals("Car", text(main, R.id.targetTitle));
		assertEquals(R.drawable.ic_action_car_light, image(main, R.id.targetIcon));
		assertEquals(R.drawable.compass_light, image(main, R.id.compass));
		assertEquals(R.drawable.gps_search_anim_light, shadowOf(main.findViewById(R.id.gpsSearching).getBackground()).getCreatedFromResId());
		assertEquals(2, Store.getMaximumPoints());
		assertEquals(3, store.getPoints().get("Star").getIcon());

		locate(main, LocationManager.GPS_PROVIDER, HERE_LAT, HERE_LON, 0);
		turn(0);
		assertEquals("3 mi", text(main, R.id.distText));

		// A fresh process with a truncated save file: the parse error is shown as a toast and the
		// screen falls back to the live position.
		newProcess();
		writeFile("{\"response\":{\"points\":[");
		main = startMain();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception"));
		assertEquals("my position", text(main, R.id.targetTitle));
	}

	@Test
	public void dropDownMenuToastsPickedTitle() {
		MainActivity main = startMain();
		// The drop-down has three items, and picking one toasts its title.
		DropDownMenu drop = new DropDownMenu(main, main.findViewById(R.id.dropMenuTab));
		drop.show();
		Menu menu = drop.getMenu();
		assertEquals(3, menu.size());
		assertTrue(drop.onMenuItemClick(menu.findItem(R.id.menu2)));
		assertEquals("Second", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restartReceiverFromManifestLogsScreenBroadcasts() {
		Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
		// The manifest routes screen-off broadcasts to onRestartReceiver.
		assertEquals(new ComponentName(app(), onRestartReceiver.class),
				new ComponentName(app(), app().getPackageManager().queryBroadcastReceivers(screenOff, 0).get(0).activityInfo.name));
		app().sendBroadcast(screenOff);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		// Each of the two screen broadcasts logs "onRestartReceiver" once under the DEBUG tag.
		assertEquals(2, ShadowLog.getLogsForTag("DEBUG").stream().filter(l -> l.msg.equals("onRestartReceiver")).count());
	}

	/**
	 * Reads the start angle of the view's current rotation animation from its private field.
	 */
	private static float degrees(View v) throws Exception {
		Animation a = v.getAnimation();
		Field from = a.getClass().getDeclaredField("mFromDegrees");
		from.setAccessible(true);
		return from.getFloat(a);
	}
}
