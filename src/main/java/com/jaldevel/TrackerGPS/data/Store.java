/*
 * Holds one shared app state: points saved under their titles, the unit-system index, the layout
 * template index and a rate value. Static lookup tables map these small indices to layouts, icon
 * drawables and unit labels. Callers get the one instance through getInstance, which creates it
 * lazily. Points are added, removed, activated and listed through methods that work on the
 * title-keyed map. getJsonPoints serializes the settings and every point into the text that gets
 * saved. The template index is shared by the main and start layouts and also decides whether light
 * icons are used.
 */
package com.jaldevel.TrackerGPS.data;

import com.jaldevel.TrackerGPS.R;
import com.jaldevel.TrackerGPS.utils.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Store { // singleton
	public static Store instance = null;

	/**
	 * Points are keyed by title, so a second point with the same title replaces the first.
	 */
	public HashMap<String, Point> points;
	public Boolean updated;
	public int battery;
	public Boolean batteryLow;
	/**
	 * Unit-system index into the label tables: 0 gives km/h, m and km, and 1 gives mi/h, ft or yd,
	 * and mi.
	 */
	public int metrics;
	/**
	 * Template index 0 or 1, used for both mainTemplate and startTemplate; any nonzero value
	 * counts as the light version.
	 */
	public int templateId;
	public Point targetPoint;

	/**
	 * Written into the JSON, and limited to at most 1 by getMaximumPoints.
	 */
	public static int rate;
	public static final Boolean isFullVersion = false; // Paid or free

	public static final int maximumPoints = 1;

	public static final HashMap<Integer, Integer> mainTemplate = new HashMap<Integer, Integer>();
	static {
		mainTemplate.put(0, R.layout.main);
		mainTemplate.put(1, R.layout.main_light);
	}

	public static final HashMap<Integer, Integer> startTemplate = new HashMap<Integer, Integer>();
	static {
		startTemplate.put(0, R.layout.start);
		startTemplate.put(1, R.layout.start_light);
	}

	public static Boolean pause;

	/**
	 * The four icon tables all use icon indices 0 to 3, which are the values Point.getIcon is
	 * looked up with.
	 */
	public static HashMap<Integer, Integer> pointStatus;
	public static HashMap<Integer, Integer> pointStatusLight;
	public static HashMap<Integer, Integer> pointListStatus;
	public static HashMap<Integer, Integer> pointListStatusLight;
	public static HashMap<Integer, String> speedMetricSystem;
	public static HashMap<Integer, String> lengthShortMetricSystem;
	/**
	 * Same as lengthShortMetricSystem, except the imperial short length here is yards instead of
	 * feet.
	 */
	public static HashMap<Integer, String> lengthShortMetricLengthSystem;
	public static HashMap<Integer, String> lengthLongMetricSystem;

	private Point currentPoint;

	static {
		pause = false;

		pointStatus = new HashMap<Integer, Integer>();
		pointStatus.put(0, R.drawable.ic_action_location);
		pointStatus.put(1, R.drawable.ic_action_home);
		pointStatus.put(2, R.drawable.ic_action_car);
		pointStatus.put(3, R.drawable.ic_action_star_10);

		pointStatusLight = new HashMap<Integer, Integer>();
		pointStatusLight.put(0, R.drawable.ic_action_location_light);
		pointStatusLight.put(1, R.drawable.ic_action_home_light);
		pointStatusLight.put(2, R.drawable.ic_action_car_light);
		pointStatusLight.put(3, R.drawable.ic_action_star_10_light);

		pointListStatus = new HashMap<Integer, Integer>();
		pointListStatus.put(0, R.drawable.ic_action_location_list);
		pointListStatus.put(1, R.drawable.ic_action_home_list);
		pointListStatus.put(2, R.drawable.ic_action_car_list);
		pointListStatus.put(3, R.drawable.ic_action_star_10_list);

		pointListStatusLight = new HashMap<Integer, Integer>();
		pointListStatusLight.put(0, R.drawable.ic_action_location_list_light);
		pointListStatusLight.put(1, R.drawable.ic_action_home_list_light);
		pointListStatusLight.put(2, R.drawable.ic_action_car_list_light);
		pointListStatusLight.put(3, R.drawable.ic_action_star_10_list_light);

		speedMetricSystem = new HashMap<Integer, String>();
		speedMetricSystem.put(0, "km/h");
		speedMetricSystem.put(1, "mi/h");

		lengthShortMetricSystem = new HashMap<Integer, String>();
		lengthShortMetricSystem.put(0, "m");
		lengthShortMetricSystem.put(1, "ft");

		lengthShortMetricLengthSystem = new HashMap<Integer, String>();
		lengthShortMetricLengthSystem.put(0, "m");
		lengthShortMetricLengthSystem.put(1, "yd");

		lengthLongMetricSystem = new HashMap<Integer, String>();
		lengthLongMetricSystem.put(0, "km");
		lengthLongMetricSystem.put(1, "mi");
	}

	public Store() {
		updated = true;
	
		battery = 0;
		batteryLow = false;

		metrics = 0;
		templateId = 0;

		currentPoint = null;
		targetPoint = null;

		points = new HashMap<String, Point>();
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot each create their own
	 * Store.
	 */
	public static synchronized Store getInstance() {
		if (instance == null) {
			instance = new Store();
		}
		return instance;
	}

	public HashMap<String, Point> getPoints() {
		return this.points;
	}

	/**
	 * Returns 0 when the map is null.
	 */
	public int getPointsCount() {
		int res = 0;

		if (points != null) {
			res = points.size();
		}
		return res;
	}

	public Boolean hasPoint(String title) {

		// True only when the title is present and maps to a non-null point.
		return points.containsKey(title) && points.get(title) != null;
	}

	public void addPoint(Point point) {
		// A null point, or one with an empty title, is ignored without any error.
		if (point != null && !StringUtils.isEmpty(point.getTitle()) && this.points != null) {
			this.points.put(point.getTitle(), point);
		}
	}

	// Returns the active point; without one, the last iterated point is made active
	public Point getActivePoint() {
		// HashMap iteration order is unspecified, so with no active point the one made active is
		// arbitrary. An empty map returns null.
		Point point = null;

		if (this.points != null) {
			Iterator<Point> iterator = points.values().iterator();
			while (iterator.hasNext()) {
				point = iterator.next();
				if (point.getActive()) {
					break;
				}
			}
			
			if(point != null){
				point.setActive(true);
			}
		}

		return point;
		
		
	}

	/**
	 * Marks every point inactive; the adapter calls this before activating the chosen point.
	 */
	public void resetPointsStatus() {
		Point point;
		Iterator<Point> iterator = points.values().iterator();
		while (iterator.hasNext()) {
			point = iterator.next();
			point.setActive(false);
		}
	}

	public void removePoint(Point point) {
		// The point must be a stored value, but removal goes by its title key.
		if (point != null && points.containsValue(point)) {
			points.remove(point.getTitle());
		}
	}

	/**
	 * Copies the values into a new list in HashMap iteration order.
	 */
	public ArrayList<Point> getPointForAdapter() {
		ArrayList<Point> res = new ArrayList<Point>();
		Point point;

		Iterator<Point> iterator = points.values().iterator();
		while (iterator.hasNext()) {
			point = iterator.next();
			res.add(point);
		}

		return res;
	}

	/**
	 * Hand-built JSON; every point field, including numbers and booleans, is written as a quoted
	 * string, and the text fields are escaped by JSONObject.quote. With no points:
	 * {"response":{"metrics":0,"template":0,"rate":0,"points":[]}}.
	 */
	public String getJsonPoints() {
		Point point;
		String res = "{\"response\":{";
		res += "\"metrics\":" + metrics + ",";
		res += "\"template\":" + templateId + ",";
		res += "\"rate\":" + rate + ",";
		res += "\"points\":[";

		if (points != null && points.size() > 0) {
			Iterator<Point> iterator = points.values().iterator();
			while (iterator.hasNext()) {
				point = iterator.next();
				if (point != null) {
					res += "{";
					res += "\"title\":" + JSONObject.quote(point.getTitle()) + ",";
					res += "\"lat\":\"" + point.getLat() + "\",";
					res += "\"lon\":\"" + point.getLon() + "\",";
					res += "\"active\":\"" + point.getActive() + "\",";
					res += "\"country\":" + JSONObject.quote(point.getCountry()) + ",";
					res += "\"city\":" + JSONObject.quote(point.getCity()) + ",";
					res += "\"address\":" + JSONObject.quote(point.getAddress()) + ",";
					res += "\"accuracy\":\"" + point.getAccuracy() + "\",";
					res += "\"provider\":" + JSONObject.quote(point.getProvider()) + ",";
					res += "\"altitude\":\"" + point.getAltitude() + "\",";
					res += "\"bearing\":\"" + point.getBearing() + "\",";
					res += "\"speed\":\"" + point.getSpeed() + "\",";
					res += "\"icon\":\"" + point.getIcon() + "\"";
					
					
					res += "}";
					// A comma is added only when another point follows, so with two points the
					// output is [{...},{...}].
					if (iterator.hasNext()) {
						res += ",";
					}
				}
			}
		}
		res += "]";
		res += "}";
		res += "}";
		return res;
	}

	public Boolean getUpdated() {
		return updated;
	}

	public void setUpdated(Boolean updated) {
		this.updated = updated;
	}

	public int getMainTemplate() {

		return mainTemplate.get(this.templateId);
	}

	public int getStartTemplate() {

		return startTemplate.get(this.templateId);
	}
	
	/**
	 * Wraps with the two templates: 0 goes to 1, and 1 goes back to 0. It shares templateId with
	 * getNextStartTemplate, so calling both advances the index twice.
	 */
	public int getNextMainTemplate() {
		templateId++;
		if(templateId >= mainTemplate.size()){
			templateId = 0;
		}

		return mainTemplate.get(this.templateId);
	}

	public int getNextStartTemplate() {
		templateId++;
		if(templateId >= startTemplate.size()){
			templateId = 0;
		}

		return startTemplate.get(this.templateId);
	}
	
	
	

	public Point getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(Point currentPoint) {
		this.currentPoint = currentPoint;
	}

	public Boolean isLightVersion() {
		// Any template other than index 0 selects the light icon tables in the adapter.
		return this.templateId != 0;
	}

	public static int getMaximumPoints() {
		// This also rewrites rate as a side effect. For example, rate 0 returns 1, while rate 3 is
		// reset to 1 and returns 2.
		if(rate > 1){
			rate = 1;
		}
		return (rate + 1);
	}
}
