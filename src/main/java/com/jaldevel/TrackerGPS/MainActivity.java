/*
 * Runs the main screen of a GPS tracker: it shows the device's position and, when the shared Store
 * has an active target point, the distance, direction arrow, time to arrive, speed, altitude and
 * accuracy for that target. Fixes from the GPS, network and passive providers are written into the
 * Store, and the Store's updated flag is set. Orientation sensor events then drive redraws:
 * onSensorChanged refreshes the battery text, re-reads the target once per new fix, applies the
 * azimuth and calls updateInterface. init binds the layout's views into static fields and
 * registers location updates; onPause unregisters them and onResume registers them again. Points
 * are kept as JSON in a file through saveData and loadData, and Store.pause stops redraws until
 * closePopup or onActivityResult clears it.
 */
package com.jaldevel.TrackerGPS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.jaldevel.TrackerGPS.adapter.PointsAdapter;
import com.jaldevel.TrackerGPS.data.Point;
import com.jaldevel.TrackerGPS.data.Store;
import com.jaldevel.TrackerGPS.properties.Properties;
import com.jaldevel.TrackerGPS.services.BatteryService;
import com.jaldevel.TrackerGPS.utils.Converter;
import com.jaldevel.TrackerGPS.utils.FileUtils;
import com.jaldevel.TrackerGPS.utils.PointsParser;
import com.jaldevel.TrackerGPS.utils.StringUtils;
import com.jaldevel.TrackerGPS.utils.ToolsGps;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity implements SensorEventListener, GpsStatus.Listener {

	/**
	 * Item ids for the options menu, matched in onOptionsItemSelected.
	 */
	private static final int IDM_METRIC = 101;
	private static final int IDM_RATE = 102;
	private static final int IDM_STYLE = 103;

	/**
	 * openMap passes MAP_OK_RESULT as the request code; onActivityResult reads only the result
	 * code and never the request code.
	 */
	public static final int MAP_OK_RESULT = 1;
	public static final int MAP_NO_RESULT = 2;
	
	/**
	 * Views and animations are static, so they are shared by every instance of the activity; init
	 * rebinds each view after every setContentView.
	 */
	private static AnimationSet animationSet;
	private static RotateAnimation compassAnimation;
	private static RotateAnimation azimuthAnimation;

	private static LocationManager locationManager = null;
	/**
	 * Latest known position, null until a fix arrives or a last known location is found; most
	 * redraw paths do nothing while it is null.
	 */
	private static Point currentPoint = null;
	private static TextView distText = null;
	private static TextView footerRangeText = null;
	private static TextView targetLat = null;
	private static TextView targetLon = null;
	private static TextView footerBattery = null;
	private static TextView targetTitle = null;
	private static TextView footerTime = null;
	private static TextView footerAlt = null;
	private static TextView footerSpeed = null;
	private static RelativeLayout dropMenuTab = null;
	private static RelativeLayout newPointButton = null;
	private static RelativeLayout myPointsButton = null;
	private static LinearLayout mainMenuList = null;
	private static RelativeLayout bodyLayout = null;
	private static DropDownMenu dropDownMenu = null;

	private static AdView adBlock = null;

	private static ImageView bigArrow = null;
	private static ImageView compassImage = null;
	private static ImageView targetIcon = null;
	private static ImageView locationSourceIcon = null;
	private static ImageView footerAltIcon = null;
	private static ImageView footerBatteryIcon = null;
	private static ImageView gpsIsOff = null;
	private static ImageView gpsSearching = null;

	private static AnimationDrawable gpsSearchingAnimation = null;
	private static AnimationDrawable gpsOffAnimation = null;

	/**
	 * Only closePopup touches this flag, and it only resets it to false.
	 */
	private static Boolean popupInUse = false;
	private static AlertDialog currentPopup = null;
	private static AlertDialog dropMenu = null;
	private static Criteria criteria = null;
	/**
	 * Degrees the big arrow is turned: the haversine angle to the target minus the device azimuth.
	 */
	private static float directionAngle = 0;
	private static float fromDegree = 0;
	private static float currentDegree = 0;

	/**
	 * Layout resource id of the current theme, taken from the Store's template list.
	 */
	private static int themeId = R.layout.main;

	OnClickListener listener = null;

	private SensorManager sensorManager;
	private Sensor compass;
	private int screenWidth = 100;
	private int screenHeight = 100;

	private Store store = Store.getInstance();
	private PointsAdapter adapter = null;
	private Point targetPoint = null;

	/**
	 * Unit system index: 0 shows kilometres and metres, 1 converts to miles, yards and feet; it
	 * also indexes the Store's abbreviation lists.
	 */
	private int metricSystem = 0;

	/**
	 * These show "--" until updateMetrics fills them from the Store.
	 */
	private String speedAbr = "--";
	private String lengthShortAbr = "--";
	private String lengthLongAbr = "--";
	private String lengthShortLengthAbr = "--";

	private Typeface pfDinRegularTypeFace = null;
	private Typeface pfDinMediumTypeFace = null;
	private Typeface pfDinBoldTypeFace = null;

	/**
	 * Shared by all three providers registered in getLocationManager, so the newest fix from any
	 * provider wins.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			// The location callback stores the new point, marks the store updated and updates the
			// source icon; the header, distances and the arrow pick it up on the next sensor event.
			currentPoint = ToolsGps.convertLocationToPoint(location);
			store.setCurrentPoint(currentPoint);
			store.setUpdated(true);
			updateLocationSource();

		}

		// Only the GPS provider switches the indicator; the network or passive provider turning
		// off is ignored.
		public void onProviderDisabled(String provider) {
			if (provider != null && provider.equals(LocationManager.GPS_PROVIDER))
				setGpsIsOff();
		}

		public void onProviderEnabled(String provider) {
			if (provider != null && provider.equals(LocationManager.GPS_PROVIDER))
				setGpsIsOn();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Asks for a 32-bit RGBA window surface for the layout's images.
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;

		// The theme must be chosen before setContentView, because init looks up the views in this
		// layout.
		themeId = store.getMainTemplate();
		setContentView(themeId);

		// Create the points file on first start
		try {
			// Opening the file only tests that it exists; when that fails, saveData writes the
			// Store's current points as JSON.
			InputStream f = openFileInput(Properties.FILE_STORE);
			f.close();
		} catch (Exception e) {
			// This runs before init. updateTarget, called inside saveData, skips its view work
			// while bigArrow is still null.
			saveData();
		}

		init();

			// Clears any pause left from earlier, so sensor events redraw the screen again.
			Store.pause = false;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Every event refreshes the battery footer, even while paused. A level of 14 shows the low
	 * icon, and 15 shows the normal one. The rest runs only when not paused and a position exists.
	 */
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		if (footerBattery != null) {
			int lvl = store.battery;
			footerBattery.setText(lvl + "%");
			if (lvl < 15)
				footerBatteryIcon.setImageResource(getBatteryLowIconRes());
			else
				footerBatteryIcon.setImageResource(R.drawable.battery_stat);
		}
		if (!Store.pause) {
			if (currentPoint != null) {
				// The location listener raises this flag on each fix. The target views are rebuilt
				// once per fix instead of on every sensor event, and then the flag is cleared.
				if (store.getUpdated()) {
					updateTarget();
					store.setUpdated(false);
				}
				// values[0] of the orientation event is the azimuth in degrees.
				if (sensorType == Sensor.TYPE_LINEAR_ACCELERATION) {
					changeSpeed(event);
				} else if (sensorType == Sensor.TYPE_ORIENTATION) {
					changeAzimuth(event.values[0]);
				}
				// Runs for every event type, so the screen is redrawn at the sensor's rate.
				updateInterface();
			}
		}
	}

	private void changeSpeed(SensorEvent event) {

	}

	/**
	 * The azimuth is rounded to whole degrees before it is stored on the point. For example, 123.6
	 * is stored as 124.
	 */
	private void changeAzimuth(float azimuth) {
		if (currentPoint != null) {
			currentPoint.setAzimuth(Math.round(azimuth));
		}
	}

	/**
	 * Does nothing without a target. The haversine call returns a map: "d" is a distance in
	 * kilometres, and "c" is an angle from which the azimuth is subtracted. With c = 90 and an
	 * azimuth of 30, the arrow turns 60 degrees.
	 */
	private void updateInterface() {
		if (targetPoint != null) {
			double speed = 0;
			double dist = 0;
			double alt = 0;
			double accuracy = 0;

			bigArrow.setImageResource(getAzimuthImgRes());
			HashMap<String, Double> res = ToolsGps.haversineFormula(currentPoint.getLat(), currentPoint.getLon(), targetPoint.getLat(), targetPoint.getLon());
			directionAngle = res.get("c").floatValue() - currentPoint.getAzimuth();
			dist = res.get("d");
			alt = currentPoint.getAltitude();
			accuracy = currentPoint.getAccuracy();
			// The fix gives metres per second; the footer and the time use km/h.
			speed = currentPoint.getSpeed() * 3.6;
			String timeStr = "--";

			String distAbbr = lengthLongAbr;

			// Time is distance over speed in hours. For example, 9 km at 5 m/s (18 km/h) gives 0.5
			// hours, which goes to getTime. At zero speed the footer keeps "--".
			if (speed > 0)
				timeStr = ToolsGps.getTime(dist / speed, getString(R.string.hourAbr), getString(R.string.minAbr));

			// In metric, a distance under 1 km is converted to metres and shown with the short
			// length abbreviation. For example, 0.42 km takes this branch.
			if (metricSystem == 0 && dist < 1) {
				dist = Converter.kmToMeters(dist);
				distAbbr = this.lengthShortLengthAbr;
			}
			// In imperial units the under-1 test uses the converted miles. The short distance is
			// then recomputed as yards from the original kilometres in res, not from the miles.
			// Speed, accuracy and altitude are converted here too.
			if (metricSystem == 1) {
				dist = Converter.kmToMiles(dist);
				speed = Converter.kmToMiles(speed);
				accuracy = Converter.meterToYard(accuracy);
				if (dist < 1) {
					dist = Converter.kmToYard(res.get("d"));
					distAbbr = this.lengthShortLengthAbr;
				}
				alt = Converter.meterToFoot(alt);
			}
			// Accuracy stays a double after flooring, so the footer prints it with a decimal, such
			// as 12.0.
			accuracy = Math.floor(accuracy);
			// A getTime result that begins with a comma is shown as "<1".
			if (timeStr.startsWith(","))
				timeStr = "<1";
			footerTime.setText(timeStr);
			footerSpeed.setText(Math.round(speed) + " " + speedAbr);
			footerAlt.setText(Math.round(alt) + " " + lengthShortAbr);
			footerRangeText.setText("\u00b1 " + accuracy + " " + lengthShortLengthAbr);
			distText.setText(Math.round(dist) + " " + distAbbr);
			// The start and end angles are equal, so the animation only holds a fixed rotation.
			// fillAfter keeps it applied, and the dial turns by minus the azimuth around its
			// centre.
			compassAnimation = new RotateAnimation(-currentPoint.getAzimuth(), -currentPoint.getAzimuth(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			compassAnimation.setFillAfter(true);
			compassAnimation.setInterpolator(new LinearInterpolator());
			compassImage.startAnimation(compassAnimation);

			// The arrow is held at directionAngle in the same way, so it points toward the target
			// relative to where the device faces.
			azimuthAnimation = new RotateAnimation(directionAngle, directionAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			azimuthAnimation.setFillAfter(true);
			azimuthAnimation.setInterpolator(new LinearInterpolator());
			bigArrow.startAnimation(azimuthAnimation);
			return;
		}
	}

	/**
	 * Walks the enabled providers in the order getProviders returns them. The first non-null last
	 * known location is kept, and later ones are skipped even if they are newer. Returns null when
	 * no provider has one.
	 */
	private Location getLastKnownLocation() {
		List<String> providers = locationManager.getProviders(true);
		Location bestLocation = null;
		Iterator<String> iterator = providers.iterator();
		while (iterator.hasNext()) {
			String provider = iterator.next();
			if (locationManager.isProviderEnabled(provider)) {
				Location l = locationManager.getLastKnownLocation(provider);
				if ((l == null) || (bestLocation != null))
					continue;
				bestLocation = l;
			}
		}
		return bestLocation;
	}

	/**
	 * The sensor and location listeners are registered in onResume and removed here, so no
	 * sensor-driven updates happen and GPS stops while the activity is in the background.
	 */
	protected void onPause() {
		super.onPause();
		// Stops orientation events, so no redraws or battery refreshes happen while the activity
		// is in the background.
		sensorManager.unregisterListener(this);
		locationManager.removeUpdates(locationListener);
		locationManager.removeGpsStatusListener(this);
		// Clearing the static manager makes getLocationManager register the providers again in
		// onResume.
		locationManager = null;
	}

	protected void onResume() {
		super.onResume();
		// GPS starts again, so it searches until a new first fix.
		locationManager = getLocationManager();
		// The GPS indicator goes back to searching only when the provider is on.
		if (isGpsEnabled())
			setGpsIsOn();
		// compass is null on devices without an orientation sensor; then no sensor events arrive
		// and the screen is not redrawn by sensors.
		if ((sensorManager != null) && (compass != null))
			sensorManager.registerListener(this, compass, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Re-reads the active point from the Store. With a target, the target's icon, title and
	 * coordinates are shown. Without one, the plus image is shown, the arrow rotation is dropped,
	 * the device's own coordinates are shown when known, and the distance is blanked. Only
	 * bigArrow is null-checked; the other views are assumed bound whenever it is.
	 */
	private void updateTarget() {
		targetPoint = store.getActivePoint();
		if (bigArrow != null) {
			bigArrow.setOnClickListener(listener);
			if (targetPoint != null) {
				bigArrow.setImageResource(getAzimuthImgRes());
				targetIcon.setImageResource(getTargetIconRes());
				targetTitle.setText(targetPoint.getTitle());
				targetLat.setText(targetPoint.getLatString());
				targetLon.setText(targetPoint.getLonString());
			} else {
				bigArrow.setImageResource(getPlusImgRes());
				bigArrow.clearAnimation();
				targetTitle.setText(R.string.myPositionText);
				if (currentPoint != null && targetLat != null && targetLon != null) {
					targetLat.setText(currentPoint.getLatString());
					targetLon.setText(currentPoint.getLonString());
					if (this.store.isLightVersion()) {
						targetIcon.setImageResource(R.drawable.ic_action_location_light);
					} else
						targetIcon.setImageResource(R.drawable.ic_action_location);
				}
				distText.setText("");
			}
		}
	}

	/**
	 * A GPS fix shows the target icon; a fix from any other provider, network or passive, shows
	 * the network icon.
	 */
	private void updateLocationSource() {
		if (currentPoint != null) {
			if (currentPoint.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				locationSourceIcon.setImageResource(R.drawable.target_stat);
			} else {
				locationSourceIcon.setImageResource(R.drawable.net_icon);
			}

		}

	}

	/**
	 * Saves first, which also refreshes the target views. Then it picks the four unit
	 * abbreviations by index, so store.metrics must be a valid index into each Store list.
	 */
	public void updateMetrics() {
		saveData();
		metricSystem = store.metrics;

		speedAbr = Store.speedMetricSystem.get(metricSystem);
		lengthShortAbr = Store.lengthShortMetricSystem.get(metricSystem);
		lengthLongAbr = Store.lengthLongMetricSystem.get(metricSystem);
		lengthShortLengthAbr = Store.lengthShortMetricLengthSystem.get(metricSystem);
	}

	/**
	 * The manager is static, so providers are registered once while it is set, even when the theme
	 * is switched; onPause clears it. Each provider reports at most every 3000 ms and after 2 m of
	 * movement.
	 */
	private LocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 2f, locationListener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 2f, locationListener);
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 3000, 2f, locationListener);
			locationManager.addGpsStatusListener(this);
		}
		return locationManager;
	}

	/**
	 * Built once and cached in the static field; later calls return the same object with fine
	 * accuracy, low power, and no altitude, bearing or speed required.
	 */
	public static Criteria createCoarseCriteria() {
		if (criteria == null) {
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
		}
		return criteria;
	}

	/**
	 * Each popup replaces currentPopup, which closePopup later dismisses.
	 */
	public void showNewPointForm(View view) {

		currentPopup = new NewPointPopUp(view.getContext());
		currentPopup.show();
	}

	public void showPointsList(View view) {

		currentPopup = new MyPointsList(view.getContext(), adapter);
		currentPopup.show();
	}

	/**
	 * Routes clicks by view id. A tap on the arrow opens the new-point form only when no points
	 * are stored, GPS is enabled and a position exists; without a position it only shows a toast.
	 * The settings screen opens as a new task. The drop-down menu is kept in dropMenu, not
	 * currentPopup, so closePopup does not dismiss it.
	 */
	private void onClickGetter(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.bigArrow:
			if (currentPoint == null) {
				Toast.makeText(getBaseContext(), "Can't locate current position", Toast.LENGTH_SHORT).show();

			}
			if (this.store.getPointsCount() == 0 && isGpsEnabled() && currentPoint != null) {
				showNewPointForm(view);
			}
			break;
		case R.id.gpsIsOff: {
			Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
			break;
		}
		case R.id.newPointButton:
			showNewPointForm(view);
			break;
		case R.id.dropMenuTab: {
			dropMenu = new MenuPopUp(view.getContext());
			dropMenu.show();
			break;

		}
		case R.id.myPointsButton:
			showPointsList(view);
			break;
		}

	}

	/**
	 * Refreshes the target views before writing all Store points as JSON to the store file.
	 */
	public void saveData() {		
		updateTarget();

		String data = store.getJsonPoints();
		FileUtils.saveFile(getApplicationContext(), Properties.FILE_STORE, data);

	}

	/**
	 * A missing or empty file is skipped. Otherwise the text is handed to PointsParser, and any
	 * Throwable from parsing or the refresh is shown as a toast instead of being thrown.
	 */
	public void loadData() {

		String data = FileUtils.openFile(getApplicationContext(), Properties.FILE_STORE);
		try {
			if (!StringUtils.isEmpty(data)) {
				PointsParser.parse(data);
				updateTarget();

			}
		} catch (Throwable t) {
			Toast.makeText(this, "Exception: " + t.toString(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The unit item's label offers the other unit. The rate item appears only when a network is up
	 * and Store.isFullVersion is false.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (metricSystem == 0)
			menu.add(Menu.NONE, IDM_METRIC, Menu.NONE, getString(R.string.toMlPrHour)).setAlphabeticShortcut('c');
		else if (metricSystem == 1) {
			menu.add(Menu.NONE, IDM_METRIC, Menu.NONE, getString(R.string.toKmPrHour)).setAlphabeticShortcut('c');
		}

		if (isOnline() && !Store.isFullVersion) {
			menu.add(Menu.NONE, IDM_RATE, Menu.NONE, getString(R.string.rateToGetPoint)).setAlphabeticShortcut('r');
		}
		menu.add(Menu.NONE, IDM_STYLE, Menu.NONE, getString(R.string.styleTheme)).setAlphabeticShortcut('s');
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The unit toggle turns 0 into 1 and any other value into 0.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;
		case IDM_METRIC:
			if (metricSystem == 0)
				metricSystem = 1;
			else
				metricSystem = 0;
			// updateMetrics reads store.metrics back, so the Store must be written first.
			store.metrics = metricSystem;
			updateMetrics();
			break;
		case IDM_RATE:
			doRate();
			break;
		case IDM_STYLE:
			switchTheme();
			break;
		}

		return true;
	}

	/**
	 * Saves with the old views still bound, then inflates the next layout; init rebinds every view
	 * and listener. The static location manager is still set, so providers are not registered
	 * twice.
	 */
	public void switchTheme() {
		themeId = store.getNextMainTemplate();

		saveData();
		setContentView(themeId);
		init();
	}

	/**
	 * Like the other getters below, this picks the light or dark resource by store.isLightVersion.
	 */
	public int getAzimuthImgRes() {
		return this.store.isLightVersion() ? R.drawable.azimut_fon_light : R.drawable.azimut_fon;
	}

	public int getPlusImgRes() {
		return this.store.isLightVersion() ? R.drawable.plus_center_light : R.drawable.plus_center;
	}

	public int getPointsListItemRes() {
		return this.store.isLightVersion() ? R.layout.point_list_item_light : R.layout.point_list_item;
	}

	public int getCompassRes() {
		return this.store.isLightVersion() ? R.drawable.compass_light : R.drawable.compass;

	}

	/**
	 * Needs a non-null targetPoint; updateTarget calls it only inside its null check.
	 */
	public int getTargetIconRes() {
		return this.store.isLightVersion() ? this.targetPoint.getIconBitmapLightId() : this.targetPoint.getIconBitmapId();
	}

	public int getAltIconRes() {
		return this.store.isLightVersion() ? R.drawable.alt_icon : R.drawable.alt_dark;
	}

	public int getBatteryLowIconRes() {
		return this.store.isLightVersion() ? R.drawable.battery_stat_low_light : R.drawable.battery_stat_low;
	}

	public int getGpsIsOffRes() {
		return this.store.isLightVersion() ? R.drawable.anim_gps_no_light : R.drawable.anim_gps_no;
	}

	/**
	 * Returns true when an active network is connected or connecting, and false when there is
	 * none.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * The indicator has three states: off (this), searching (setGpsIsOn) and fixed (both hidden).
	 * Each animation is started through post, so it runs after the view is attached.
	 */
	public void setGpsIsOff() {
		if (gpsIsOff != null) {
			gpsIsOff.setVisibility(View.VISIBLE);
			gpsIsOff.post(new GpsOffAnimationRun());
		}
		if (gpsSearching != null) {
			gpsSearching.setVisibility(View.GONE);
		}
	}

	public void setGpsIsOn() {
		if (gpsIsOff != null) {
			gpsIsOff.setVisibility(View.GONE);
		}
		if (gpsSearching != null) {
			gpsSearching.setVisibility(View.VISIBLE);
			gpsSearching.post(new GpsSearchingAnimationRun());
		}
	}

	public void setSatelliteIsFounded() {
		if (gpsIsOff != null) {
			gpsIsOff.setVisibility(View.GONE);
		}
		if (gpsSearching != null) {
			gpsSearching.setVisibility(View.GONE);
		}
	}

	/**
	 * Dismisses the tracked popup if any and resumes sensor-driven redraws.
	 */
	public void closePopup() {
		if (currentPopup != null) {
			currentPopup.dismiss();
		}
		currentPopup = null;
		popupInUse = false;
		Store.pause = false;
	}

	/**
	 * Only the first fix changes the indicator; every other GPS status event is ignored.
	 */
	public void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			setSatelliteIsFounded();
			break;
		default:
			break;
		}

	}

	/**
	 * Order matters. The sensor and points are loaded first, then location is registered and views
	 * are bound. Next, updateMetrics saves and sets units, the fonts and compass image are
	 * applied, the position is seeded from the last known location, and the target is shown.
	 * Listeners and animations are attached last.
	 */
	private void init() {
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		compass = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Parsing happens before the views are bound; updateTarget at the end of init shows the
		// result in the new layout.
		loadData();

		criteria = createCoarseCriteria();
		locationManager = getLocationManager();

		Display display = getWindowManager().getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// One listener serves every clickable view and forwards to onClickGetter.
		listener = new OnClickListener() {
			public void onClick(View v) {

				onClickGetter(v);
			}
		};

		targetTitle = (TextView) findViewById(R.id.targetTitle);
		distText = (TextView) findViewById(R.id.distText);
		footerRangeText = (TextView) findViewById(R.id.footerRange);
		footerTime = (TextView) findViewById(R.id.footerTime);
		footerAlt = (TextView) findViewById(R.id.footerAlt);
		footerSpeed = (TextView) findViewById(R.id.footerSpeed);
		targetLat = (TextView) findViewById(R.id.targetLat);
		targetLon = (TextView) findViewById(R.id.targetLon);
		footerBattery = (TextView) findViewById(R.id.footerBattery);
		bigArrow = (ImageView) findViewById(R.id.bigArrow);
		compassImage = (ImageView) findViewById(R.id.compass);
		dropMenuTab = (RelativeLayout) findViewById(R.id.dropMenuTab);
		newPointButton = (RelativeLayout) findViewById(R.id.newPointButton);
		myPointsButton = (RelativeLayout) findViewById(R.id.myPointsButton);
		mainMenuList = (LinearLayout) findViewById(R.id.mainMenuList);
		targetIcon = (ImageView) findViewById(R.id.targetIcon);
		locationSourceIcon = (ImageView) findViewById(R.id.locationSourceIcon);
		footerAltIcon = (ImageView) findViewById(R.id.altIcon);
		footerBatteryIcon = (ImageView) findViewById(R.id.batterIcon);
		gpsIsOff = (ImageView) findViewById(R.id.gpsIsOff);
		gpsSearching = (ImageView) findViewById(R.id.gpsSearching);
		bodyLayout = (RelativeLayout) findViewById(R.id.body);

		// Runs after the views are bound, because its saveData call writes to the target views.
		updateMetrics();

		pfDinRegularTypeFace = Typeface.createFromAsset(getAssets(), "fonts/pfdin_text_pro_regular.ttf");

		pfDinMediumTypeFace = Typeface.createFromAsset(getAssets(), "fonts/pfdin_text_pro_medium.ttf");

		pfDinBoldTypeFace = Typeface.createFromAsset(getAssets(), "fonts/pfdin_text_pro_bold.ttf");

		// targetTitle is set twice, so the medium face set last is the one that stays.
		if (pfDinRegularTypeFace != null) {
			targetTitle.setTypeface(pfDinRegularTypeFace);
			distText.setTypeface(pfDinMediumTypeFace);
			footerRangeText.setTypeface(pfDinMediumTypeFace);
			footerTime.setTypeface(pfDinMediumTypeFace);
			footerAlt.setTypeface(pfDinMediumTypeFace);
			footerSpeed.setTypeface(pfDinMediumTypeFace);
			targetLat.setTypeface(pfDinMediumTypeFace);
			targetLon.setTypeface(pfDinMediumTypeFace);
			targetTitle.setTypeface(pfDinMediumTypeFace);
		}

		compassImage.setImageResource(getCompassRes());
		// Seeds the position so the screen can show coordinates before the first fix of this run.
		Location currentLocation = getLastKnownLocation();
		if (currentLocation != null) {
			currentPoint = ToolsGps.convertLocationToPoint(currentLocation);
			store.setCurrentPoint(currentPoint);
		}

		updateTarget();
		// The battery service is started again on every init, including after a theme switch.
		startService(new Intent(this, BatteryService.class));

		if (newPointButton != null) {
			newPointButton.setOnClickListener(listener);
		}
		if (myPointsButton != null) {
			myPointsButton.setOnClickListener(listener);
		}
		if (dropMenuTab != null) {
			dropMenuTab.setOnClickListener(listener);
		}
		if (footerAltIcon != null) {
			footerAltIcon.setBackgroundResource(getAltIconRes());
		}
		if (gpsSearching != null) {
			// The layout must give these views an animation-list background, or the cast throws
			// ClassCastException.
			gpsSearchingAnimation = (AnimationDrawable) gpsSearching.getBackground();
		}
		if (gpsIsOff != null) {
			gpsIsOff.setOnClickListener(listener);
			gpsOffAnimation = (AnimationDrawable) gpsIsOff.getBackground();
			// The off animation starts on every init; setGpsIsOn below swaps to the searching
			// indicator when GPS is on.
			gpsIsOff.post(new GpsOffAnimationRun());
		}
		if (locationManager != null) {
			if (isGpsEnabled()) {

				setGpsIsOn();
			}
		}

	}

	/**
	 * A non-empty list of allowed providers is shown in a toast; an empty one opens the security
	 * settings screen.
	 */
	private void CheckEnableGPS() {
		String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (!provider.equals("")) {
			// GPS Enabled
			Toast.makeText(this, "GPS Enabled: " + provider, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			startActivity(intent);
		}
	}

	/**
	 * Returns false while the manager is null, such as between onPause and onResume.
	 */
	private Boolean isGpsEnabled() {
		Boolean res = false;
		if (locationManager != null) {
			res = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		return res;
	}

	/**
	 * On ACTION_DOWN it starts a drag with the view as local state and hides the view; other
	 * actions are not consumed.
	 */
	private final class MyTouchListener implements OnTouchListener {
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				ClipData data = ClipData.newPlainText("", "");
				DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
				view.startDrag(data, shadowBuilder, view, 0);
				view.setVisibility(View.INVISIBLE);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns true for every action, so the view keeps receiving drag events, but no action
	 * changes anything.
	 */
	class MyDragListener implements OnDragListener {

		public boolean onDrag(View v, DragEvent event) {
			switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				break;
			case DragEvent.ACTION_DROP:
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				break;
			default:
				break;
			}
			return true;
		}

	}

	/**
	 * Run through post; it does nothing when the layout has no GPS-off animation.
	 */
	class GpsOffAnimationRun implements Runnable {
		public void run() {
			if (gpsOffAnimation != null) {
				gpsOffAnimation.start();
			}
		}

	}

	class GpsSearchingAnimationRun implements Runnable {
		public void run() {
			if (gpsSearchingAnimation != null) {
				gpsSearchingAnimation.start();
			}
		}
	}

	/**
	 * The rate counter is incremented and saveData runs right after opening the store page; without
	 * an app for market: URIs a toast tells of it and nothing is counted.
	 */
	public void doRate() {

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Properties.MARKET_VOTE_DEMO));

		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Exception: " + e.toString(), Toast.LENGTH_SHORT).show();
			return;
		}

		Store.rate++;

		saveData();
	}

	/**
	 * Opens the pro version page; unlike doRate it counts nothing and saves nothing.
	 */
	public void doBuy() {

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Properties.MARKET_PRO_VERSION));

		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Exception: " + e.toString(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * doCloseMenu only hides the menu list, while doSwitchMenu toggles it between visible and
	 * gone.
	 */
	public void doCloseMenu() {
		if (mainMenuList != null) {
			mainMenuList.setVisibility(View.GONE);
		}
	}

	private void doSwitchMenu() {
		if (mainMenuList != null) {
			if (mainMenuList.getVisibility() == View.VISIBLE) {
				mainMenuList.setVisibility(View.GONE);
			} else {
				mainMenuList.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The result comes back to onActivityResult, which resumes updates whatever the outcome.
	 */
	public void openMap() {

		Intent mainIntent = new Intent();
		mainIntent.setClass(this, MapActivity.class);
		startActivityForResult(mainIntent, MAP_OK_RESULT);
	}

	/**
	 * Map coordinates default to 0 when an extra is missing. The cast fails when the open popup is
	 * not a new-point form or there is none; that exception is swallowed and the position is
	 * dropped. Either result resumes the updates that MapActivity paused.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Store.pause = false;

		// Only RESULT_OK carries coordinates; any other result only clears the pause.
		if (resultCode == RESULT_OK) {
			double lat = data.getDoubleExtra("lat", 0);
			double lon = data.getDoubleExtra("lon", 0);

			try {

				((NewPointPopUp) currentPopup).setNewPosition(lat, lon);
			} catch (Exception e) {
			}

		}

	}

}
