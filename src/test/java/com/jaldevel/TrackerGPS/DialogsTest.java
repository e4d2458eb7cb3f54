/*
 * Drives the app's dialogs through taps on the main screen and checks the store, the save file and
 * the screen afterwards. The dialogs are the new-point form, the rating prompt, the no-location
 * prompt, the map picker, the points list and the drop-down menu. Each test starts with a fresh
 * store and often with a save file written first. Dialogs are opened and read through the
 * base-class helpers, and private fields are read by reflection where no getter exists.
 */
package com.jaldevel.TrackerGPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.jaldevel.TrackerGPS.data.Point;
import com.jaldevel.TrackerGPS.data.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class DialogsTest extends AppTestBase {

	@Test
	public void newPointFormSavesCurrentPositionUnderTitleAndIcon() throws Exception {
		MainActivity main = startMain();
		// With no fix yet, the big arrow only shows a toast and opens no form.
		click(main.findViewById(R.id.bigArrow));
		assertEquals("Can't locate current position", ShadowToast.getTextOfLatestToast());
		locate(main, LocationManager.GPS_PROVIDER, HERE_LAT, HERE_LON, 0);

		click(main.findViewById(R.id.newPointButton));
		AlertDialog form = dialog();
		click(form.findViewById(R.id.cancel));
		assertFalse(form.isShowing());

		// After a fix, the big arrow opens the same form as the new-point button.
		click(main.findViewById(R.id.bigArrow));
		form = dialog();
		assertTrue(form instanceof NewPointPopUp);
		assertEquals("Point 1", text(form.getWindow().getDecorView(), R.id.newPointTitle));
		// "1/1" is the number the new point would have over the limit, which is 1 while the app is
		// unrated.
		assertEquals("1/1", text(form.getWindow().getDecorView(), R.id.pointsCount));
		((EditText) form.findViewById(R.id.newPointTitle)).setText("");
		click(form.findViewById(R.id.saveNewPoint));
		assertEquals(0, store.getPointsCount());

		form = openForm(main);
		click(form.findViewById(R.id.newStatusCar));
		// The picked icon fades to full alpha and the others fade to 0.3.
		assertEquals(1f, toAlpha(form.findViewById(R.id.newStatusCar)), 0);
		assertEquals(0.3f, toAlpha(form.findViewById(R.id.newStatusHome)), 0.001f);
		((EditText) form.findViewById(R.id.newPointTitle)).setText("Parking");
		click(form.findViewById(R.id.saveNewPoint));
		assertFalse(form.isShowing());
		Point saved = store.getPoints().get("Parking");
		// The car button is icon index 2.
		assertEquals(2, saved.getIcon());
		assertEquals(HERE_LAT, saved.getLat(), 0);
		// The saved point is a separate object from the live position, so later fixes do not move
		// it.
		assertNotSame(store.getCurrentPoint(), saved);
		assertTrue(readFile().contains("\"title\":\"Parking\""));
		// The new point becomes the main screen's target straight away.
		assertEquals("Parking", text(main, R.id.targetTitle));
		assertEquals(R.drawable.ic_action_car, image(main, R.id.targetIcon));
	}

	@Test
	public void limitShowsNoMorePointsWhoseRatingAllowsOneMoreOnly() {
		// One saved point with rate 0 already fills the limit of 1.
		writeFile(saved(0, 0, 0, point("Home", HOME_LAT, HOME_LON, true, 1)));
		MainActivity main = startMain();
		locate(main, LocationManager.GPS_PROVIDER, HERE_LAT, HERE_LON, 0);
		AlertDialog form = openForm(main);
		// "2/1": a second point against a limit of 1.
		assertEquals("2/1", text(form.getWindow().getDecorView(), R.id.pointsCount));
		click(form.findViewById(R.id.saveNewPoint));
		AlertDialog noMore = dialog();
		assertTrue(noMore instanceof NoMorePoints);
		// The rating prompt opens over the form without closing it.
		assertTrue(form.isShowing());
		// Rating opens the store page and saves rate 1 to the file, which raises the limit to 2.
		click(noMore.findViewById(R.id.rateOkButton));
		assertEquals("market://details?id=com.jaldevel.TrackerGPS", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(readFile().contains("\"rate\":1"));
		click(noMore.findViewById(R.id.cancel));
		assertFalse(noMore.isShowing());

		// With the limit now 2, the same save goes through.
		click(form.findViewById(R.id.saveNewPoint));
		assertEquals(2, store.getPointsCount());

		// A third point is refused even after rating again, because the limit never passes 2.
		form = openForm(main);
		click(form.findViewById(R.id.saveNewPoint));
		noMore = dialog();
		click(noMore.findViewById(R.id.rateOkButton));
		click(form.findViewById(R.id.saveNewPoint));
		assertEquals(2, store.getPointsCount());
		assertEquals(2, Store.getMaximumPoints());

		// No app for market: URIs: a toast, no crash
		shadowOf(main.getApplication()).checkActivities(true);
		click(noMore.findViewById(R.id.rateOkButton));
		// The toast carries the exception's name, and the prompt stays open for another try.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ActivityNotFoundException"));
		assertTrue(noMore.isShowing());
	}

	@Test
	public void saveWithoutLocationShowsNoCurrentLocation() {
		MainActivity main = startMain();
		AlertDialog form = openForm(main);
		click(form.findViewById(R.id.saveNewPoint));
		// Saving with no fix opens the no-location prompt instead of storing anything.
		AlertDialog noLocation = dialog();
		assertTrue(noLocation instanceof NoCurrentLocation);
		// The location-settings button launches settings but leaves the prompt open.
		click(noLocation.findViewById(R.id.turnOnGps));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(noLocation.isShowing());
		click(noLocation.findViewById(R.id.close));
		assertFalse(noLocation.isShowing());
		assertEquals(0, store.getPointsCount());
	}

	@Test
	public void mapPickGoesToTheFormAndTheSavedPoint() throws Exception {
		MainActivity main = startMain();
		locate(main, LocationManager.GPS_PROVIDER, HERE_LAT, HERE_LON, 0);
		AlertDialog form = openForm(main);

		// Cancelling the map leaves the form on the live position, shown with a degree sign ("Lat:
		// 52.2°").
		MapActivity map = openMap(main, form);
		click(map.findViewById(R.id.cancelMapPosition));
		returnResult(main, map);
		assertEquals("Lat: 52.2°", text(form.getWindow().getDecorView(), R.id.newLat));

		map = openMap(main, form);
		// Reads the map's private marker position by reflection; the marker starts at the live
		// position.
		Field marker = MapActivity.class.getDeclaredField("marker");
		marker.setAccessible(true);
		Field position = marker.getType().getDeclaredField("position");
		position.setAccessible(true);
		assertEquals(HERE_LAT, ((LatLng) position.get(marker.get(map))).latitude, 0);
		// A map tap moves the marker to the tapped spot.
		map.onMapClick(new LatLng(HOME_LAT, HOME_LON));
		assertEquals(HOME_LAT, ((LatLng) position.get(marker.get(map))).latitude, 0);
		click(map.findViewById(R.id.getMapPosition));
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		returnResult(main, map);
		// A picked position is shown without the degree sign: 52.232 gives "Lat: 52.232".
		assertEquals("Lat: 52.232", text(form.getWindow().getDecorView(), R.id.newLat));
		assertEquals("Lon: 21.056", text(form.getWindow().getDecorView(), R.id.newLon));
		// Returning from the map clears the pause flag that opening it set.
		assertFalse(Store.pause);

		click(form.findViewById(R.id.saveNewPoint));
		// The stored point takes the picked coordinates while the live position stays at HERE.
		assertEquals(HOME_LON, store.getPoints().get("Point 1").getLon(), 0);
		assertEquals(HERE_LAT, store.getCurrentPoint().getLat(), 0);
		// Readouts refresh only on a sensor event, so one is sent before reading the distance from
		// HERE to the saved HOME point.
		turn(0);
		assertEquals("5 km", text(main, R.id.distText));
	}

	@Test
	public void pointsListMakesTappedRowActiveAndOpensMaps() {
		// Home is active with icon 1; Star is inactive with icon 3.
		writeFile(saved(0, 0, 0, point("Home", HOME_LAT, HOME_LON, true, 1), point("Star", HERE_LAT, HERE_LON, false, 3)));
		MainActivity main = startMain();
		click(main.findViewById(R.id.myPointsButton));
		AlertDialog list = dialog();
		View star = row(list, "Star"), home = row(list, "Home");
		// Inactive rows show their icon at half alpha.
		assertEquals(0.5f, ((ImageView) star.findViewById(R.id.pointIcon)).getAlpha(), 0);
		assertEquals(1f, ((ImageView) home.findViewById(R.id.pointIcon)).getAlpha(), 0);
		assertEquals(R.drawable.ic_action_star_10_list, shadowOf(((ImageView) star.findViewById(R.id.pointIcon)).getDrawable()).getCreatedFromResId());

		click(star.findViewById(R.id.map));
		// The map button opens a maps query with the row's lat and lon, "52.2,21.0" for Star.
		assertEquals("http://maps.google.com/maps?q=52.2,21.0", shadowOf(main).getNextStartedActivity().getDataString());
		// Tapping a row makes it the only active point, closes the list, saves the file and
		// retargets the main screen.
		click(star);
		assertFalse(list.isShowing());
		assertTrue(store.getPoints().get("Star").getActive());
		assertFalse(store.getPoints().get("Home").getActive());
		assertTrue(readFile().contains("\"title\":\"Star\",\"lat\":\"52.2\",\"lon\":\"21.0\",\"active\":\"true\""));
		assertEquals("Star", text(main, R.id.targetTitle));

		click(main.findViewById(R.id.myPointsButton));
		list = dialog();
		click(list.findViewById(R.id.cancel));
		assertFalse(list.isShowing());
	}

	@Test
	public void pointsListDeleteAsksThenRemovesAndClosesWhenEmpty() {
		// Template 1 selects the light icons, so Home's icon 0 shows the light list location
		// drawable.
		writeFile(saved(0, 1, 0, point("Home", HOME_LAT, HOME_LON, true, 0), point("Star", HERE_LAT, HERE_LON, false, 3)));
		MainActivity main = startMain();
		click(main.findViewById(R.id.myPointsButton));
		AlertDialog list = dialog();
		View home = row(list, "Home");
		assertEquals(R.drawable.ic_action_location_list_light, shadowOf(((ImageView) home.findViewById(R.id.pointIcon)).getDrawable()).getCreatedFromResId());

		click(home.findViewById(R.id.delete));
		// The negative answer keeps the point; the positive answer below removes it and rewrites
		// the file.
		click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(2, store.getPointsCount());
		click(home.findViewById(R.id.delete));
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(1, store.getPointsCount());
		assertFalse(readFile().contains("Home"));
		// With a point left, the list stays open and shrinks to one row.
		assertTrue(list.isShowing());
		assertEquals(1, ((ListView) list.findViewById(R.id.pointsList)).getAdapter().getCount());

		click(row(list, "Star").findViewById(R.id.delete));
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, store.getPointsCount());
		// Deleting the last point closes the list.
		assertFalse(list.isShowing());
	}

	@Test
	public void menuPopupEntriesAndToggles() {
		MainActivity main = startMain();
		AlertDialog menu = openMenu(main);
		// With metrics 0 and template 0, both toggles show their left state.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.metricsToggleLeft).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.metricsToggleRight).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.styleToggleLeft).getVisibility());
		// The metrics toggle closes the menu, sets metrics to 1 and saves it.
		click(menu.findViewById(R.id.metricsToggle));
		assertFalse(menu.isShowing());
		assertEquals(1, store.metrics);
		assertTrue(readFile().contains("\"metrics\":1"));

		menu = openMenu(main);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.metricsToggleRight).getVisibility());
		click(menu.findViewById(R.id.styleToggle));
		// The style toggle switches to the light background and saves template 1.
		assertEquals(0xFFF2F2F2, ((ColorDrawable) main.findViewById(R.id.body).getBackground()).getColor());
		assertTrue(readFile().contains("\"template\":1"));

		menu = openMenu(main);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.styleToggleRight).getVisibility());
		assertEquals(R.drawable.right_light, shadowOf(((ImageView) menu.findViewById(R.id.styleToggleRight)).getDrawable()).getCreatedFromResId());
		// The menu's new-point entry closes the menu and opens the form with light icons.
		click(menu.findViewById(R.id.newPointButtonMenu));
		assertFalse(menu.isShowing());
		AlertDialog form = dialog();
		assertTrue(form instanceof NewPointPopUp);
		assertEquals(R.drawable.ic_action_home_light, shadowOf(((ImageView) form.findViewById(R.id.newStatusHome)).getDrawable()).getCreatedFromResId());

		click(openMenu(main).findViewById(R.id.myPointsButtonMenu));
		assertTrue(dialog() instanceof MyPointsList);
		click(openMenu(main).findViewById(R.id.myRateButtonMenu));
		assertEquals("market://details?id=com.jaldevel.TrackerGPS", shadowOf(main).getNextStartedActivity().getDataString());
		// Rating from the menu also sets Store.rate to 1.
		assertEquals(1, Store.rate);
		click(openMenu(main).findViewById(R.id.buyProButtonMenu));
		// The pro entry opens another package's store page.
		assertEquals("market://details?id=com.sappzpro.TrackerGPS", shadowOf(main).getNextStartedActivity().getDataString());
	}

	private static AlertDialog openForm(MainActivity main) {
		click(main.findViewById(R.id.newPointButton));
		return dialog();
	}

	private static AlertDialog openMenu(MainActivity main) {
		click(main.findViewById(R.id.dropMenuTab));
		return dialog();
	}

	/**
	 * The form's map button starts MapActivity for a result; the test builds that activity from
	 * the captured intent and checks that the pause flag is set while it is open.
	 */
	private static MapActivity openMap(MainActivity main, AlertDialog form) {
		click(form.findViewById(R.id.openMap));
		ShadowActivity.IntentForResult forMap = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MapActivity.class.getName(), forMap.intent.getComponent().getClassName());
		MapActivity map = Robolectric.buildActivity(MapActivity.class, forMap.intent).setup().get();
		assertTrue(Store.pause);
		return map;
	}

	private static void returnResult(MainActivity main, MapActivity map) {
		// Feeds the map's result code and intent back to the main screen, as if the map had
		// finished.
		shadowOf(main).receiveResult(new Intent(main, MapActivity.class), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		idle();
	}

	/**
	 * Builds each row afresh from the adapter and returns the first one whose title matches; it
	 * fails if no row matches.
	 */
	private static View row(AlertDialog list, String title) {
		ListView view = (ListView) list.findViewById(R.id.pointsList);
		assertEquals(View.VISIBLE, view.getVisibility());
		ListAdapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, view);
			if (text(row, R.id.listPointTitle).equals(title)) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * The icons are faded by an animation rather than setAlpha, so the target alpha is read from
	 * the animation's private field.
	 */
	private static float toAlpha(View v) throws Exception {
		Field to = AlphaAnimation.class.getDeclaredField("mToAlpha");
		to.setAccessible(true);
		return to.getFloat(v.getAnimation());
	}
}
