/*
 * Base for Robolectric tests that resets the app's statics before each test and gives helpers to
 * drive it. The helpers write the save file, push location fixes, sensor events and battery
 * broadcasts, tap views and read back text and image ids. Every helper that triggers work idles
 * the main looper afterwards, so assertions see the result.
 */
package com.jaldevel.TrackerGPS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevel.TrackerGPS.adapter.PointsAdapter;
import com.jaldevel.TrackerGPS.data.Store;
import com.jaldevel.TrackerGPS.utils.FileUtils;
import com.jaldevel.TrackerGPS.utils.PointsParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * Runs the app in Robolectric as a fresh process would: the app's static state is cleared before
 * each test, and the host's parts (location, orientation sensor, files) are at hand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Save-file name shared by writeFile and readFile, matching the file the app reads at start
	 * and writes on changes.
	 */
	static final String FILE = "akm_tracker_gsp_jaldevel.txt";
	// HOME is about 5 km north-east of HERE
	static final double HERE_LAT = 52.2000, HERE_LON = 21.0000;
	static final double HOME_LAT = 52.2320, HOME_LON = 21.0560;

	/**
	 * The store built fresh for the current test.
	 */
	protected Store store;

	@Before
	public void newProcess() throws Exception {
		// Nulls every static, non-final, non-primitive field in these classes, using FALSE for
		// Boolean fields so that unboxing them cannot throw; static primitives are skipped and
		// reset by hand below.
		for (Class<?> c : new Class<?>[] { MainActivity.class, NewPointPopUp.class, PointsAdapter.class, PointsParser.class }) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, f.getType() == Boolean.class ? Boolean.FALSE : null);
				}
			}
		}
		// Dropping the singleton makes getInstance below build a new store for this test.
		Store.instance = null;
		store = Store.getInstance();
		// PointsParser holds its own static store reference, which the loop just nulled, so it is
		// pointed at this test's store.
		Field parserStore = PointsParser.class.getDeclaredField("store");
		parserStore.setAccessible(true);
		parserStore.set(null, store);
		// Static primitives the reflective loop leaves alone.
		Store.rate = 0;
		Store.pause = false;
		// The emulated sensor manager has no orientation sensor by default; adding one lets the
		// main screen register for it and lets turn reach that listener.
		shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static MainActivity startMain() {
		// setup drives the activity through create, start and resume, so its listeners are
		// registered on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void writeFile(String json) {
		FileUtils.saveFile(app(), FILE, json);
	}

	static String readFile() {
		return FileUtils.openFile(app(), FILE);
	}

	static String point(String title, double lat, double lon, boolean active, int icon) {
		// Every value, numbers and booleans included, is written as a JSON string, e.g.
		// point("Home", 52.232, 21.056, true, 1) gives
		// {"title":"Home","lat":"52.232","lon":"21.056","active":"true","icon":"1"}.
		return "{\"title\":\"" + title + "\",\"lat\":\"" + lat + "\",\"lon\":\"" + lon + "\",\"active\":\"" + active + "\",\"icon\":\"" + icon + "\"}";
	}

	static String saved(int metrics, int template, int rate, String... points) {
		// Wraps the points in {"response":{...}}, with metrics, template and rate as bare numbers.
		return "{\"response\":{\"metrics\":" + metrics + ",\"template\":" + template + ",\"rate\":" + rate + ",\"points\":[" + String.join(",", points) + "]}}";
	}

	static void locate(Activity a, String provider, double lat, double lon, float speed) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speed);
		// A 12.7 m accuracy shows on screen as "± 12.0 m", or as "± 13.0 yd" in imperial units.
		l.setAccuracy(12.7f);
		l.setAltitude(100);
		// The app asks for at most one fix each 3 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// The timestamp is taken after the clock has moved forward, so the fix reads as new.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/** One orientation-sensor event with the given azimuth. */
	static void turn(float azimuth) {
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Values[0] is the azimuth; the main screen redraws its readouts on these events.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { azimuth, 0, 0 }).build());
	}

	/** A battery-changed broadcast of level of 100. */
	static void battery(int level) {
		// The scale is 100, so BatteryService stores the level unchanged as the percentage.
		app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	static AlertDialog dialog() {
		// Idling first lets a dialog that was posted to the looper actually show; the latest
		// dialog is returned even if it has since closed.
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static int image(Activity a, int id) {
		// Gives the resource id the drawable was built from, so tests can compare against
		// R.drawable constants.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
