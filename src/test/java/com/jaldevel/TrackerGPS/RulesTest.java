/*
 * Checks the rules below the screens directly, with no activity running. The store keeps points by
 * title with one active point, and the point limit rises with rating. The theme layouts alternate.
 * The save JSON parses back into equal points, and the haversine and time tools give the expected
 * numbers.
 */
package com.jaldevel.TrackerGPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaldevel.TrackerGPS.data.Point;
import com.jaldevel.TrackerGPS.data.Store;
import com.jaldevel.TrackerGPS.utils.PointsParser;
import com.jaldevel.TrackerGPS.utils.ToolsGps;

import org.json.JSONException;
import org.junit.Test;

import java.util.HashMap;

/** The store's, the parser's and the GPS tools' rules, which the screens rest on. */
public class RulesTest extends AppTestBase {

	@Test
	public void storeKeepsOnePointATitleAndAnActiveOne() {
		// An empty store has no active point.
		assertNull(store.getActivePoint());
		Point untitled = new Point();
		// A point without a title is not stored.
		store.addPoint(untitled);
		assertEquals(0, store.getPointsCount());

		Point first = titled("A"), second = titled("B");
		store.addPoint(first);
		store.addPoint(second);
		// With points stored, one is marked active, and the same one comes back on repeated calls.
		Point active = store.getActivePoint();
		assertTrue(active.getActive());
		assertSame(active, store.getActivePoint());

		// After clearing all flags, marking one point makes it the active one.
		store.resetPointsStatus();
		second.setActive(true);
		assertSame(second, store.getActivePoint());
		assertFalse(first.getActive());

		Point again = titled("A");
		// A point with an existing title replaces the stored one, so the count stays 2.
		store.addPoint(again);
		assertEquals(2, store.getPointsCount());
		// removePoint with the replaced object changes nothing; only the stored object removes the
		// title.
		store.removePoint(first);
		assertEquals(2, store.getPointsCount());
		store.removePoint(again);
		assertFalse(store.hasPoint("A"));
	}

	@Test
	public void pointLimitRisesOnceWithRatingAndTemplatesCycle() {
		assertEquals(1, Store.getMaximumPoints());
		Store.rate = 3;
		// A rate of 3 still gives a limit of 2, and the rate is put back to 1.
		assertEquals(2, Store.getMaximumPoints());
		assertEquals(1, Store.rate);

		// Each call to getNextMainTemplate switches between the light and dark layouts, and
		// isLightVersion follows.
		assertEquals(R.layout.main_light, store.getNextMainTemplate());
		assertTrue(store.isLightVersion());
		assertEquals(R.layout.main, store.getNextMainTemplate());
		assertEquals(R.layout.start, store.getStartTemplate());
	}

	@Test
	public void savedJsonParsesBackIntoTheSamePoints() throws Exception {
		// Quotes and a backslash in the title and address check that the saved JSON escapes them.
		Point p = titled("Car \"B\" \\ 2");
		p.setAddress("Main St. \"5\"");
		p.setLat(-33.8688);
		p.setLon(151.2093);
		p.setActive(true);
		p.setAccuracy(4.5f);
		p.setProvider("gps");
		p.setAltitude(58);
		p.setBearing(12.5f);
		p.setSpeed(3.25f);
		p.setIcon(2);
		store.addPoint(p);
		store.metrics = 1;
		store.templateId = 1;
		Store.rate = 1;
		String json = store.getJsonPoints();

		// Clears all state, so every value checked below comes only from the JSON.
		newProcess();
		PointsParser.parse(json);
		Point back = store.getPoints().get("Car \"B\" \\ 2");
		assertEquals("Main St. \"5\"", back.getAddress());
		assertEquals(-33.8688, back.getLat(), 0);
		assertEquals(151.2093, back.getLon(), 0);
		assertTrue(back.getActive());
		assertEquals(4.5f, back.getAccuracy(), 0);
		assertEquals("gps", back.getProvider());
		assertEquals(58, back.getAltitude(), 0);
		assertEquals(12.5f, back.getBearing(), 0);
		assertEquals(3.25f, back.getSpeed(), 0);
		assertEquals(2, back.getIcon());
		assertEquals(R.drawable.ic_action_car, back.getIconBitmapId());
		assertEquals(R.drawable.ic_action_car_light, back.getIconBitmapLightId());
		assertEquals(1, store.metrics);
		assertEquals(1, store.templateId);
		assertEquals(1, Store.rate);
	}

	@Test
	public void parserStripsDegreeSignsDefaultsTheIconAndNeedsPoints() throws Exception {
		// Degree signs are stripped, and a point without an icon gets 0.
		PointsParser.parse("{\"response\":{\"points\":[{\"title\":\"X\",\"lat\":\"10.5°\",\"lon\":\"-3.25°\"}]}}");
		Point x = store.getPoints().get("X");
		assertEquals(10.5, x.getLat(), 0);
		assertEquals(-3.25, x.getLon(), 0);
		assertEquals(0, x.getIcon());
		try {
			// A response without a points array makes parse throw.
			PointsParser.parse("{\"response\":{\"metrics\":1}}");
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void haversineGivesKilometresAndBearingFromNorth() {
		// One degree of longitude at the equator is about 111.19 km, with a bearing of 90 going
		// east and 270 going west.
		HashMap<String, Double> east = ToolsGps.haversineFormula(0, 0, 0, 1);
		assertEquals(111.19, east.get("d"), 0.01);
		assertEquals(90, east.get("c"), 1e-9);
		assertEquals(270, ToolsGps.haversineFormula(0, 1, 0, 0).get("c"), 1e-9);
		// The distance from a point to itself is exactly 0.
		assertEquals(0, ToolsGps.haversineFormula(10, 10, 10, 10).get("d"), 0);

		// 1.5 h stays in hours, while 0.25 h is shown as 15.0 min.
		assertEquals("1.5 h", ToolsGps.getTime(1.5, "h", "min"));
		assertEquals("15.0 min", ToolsGps.getTime(0.25, "h", "min"));
	}

	private static Point titled(String title) {
		Point p = new Point();
		p.setTitle(title);
		return p;
	}
}
