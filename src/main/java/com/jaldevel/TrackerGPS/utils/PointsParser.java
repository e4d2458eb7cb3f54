/*
 * Turns a JSON reply into Point objects for the shared Store singleton. parse removes degree
 * signs, reads the "response" object, copies the optional metrics, template and rate values into
 * the store, then builds one Point per entry of "points", setting only the keys present. The
 * intermediate JSON values live in static fields, so they are shared by every call.
 */
package com.jaldevel.TrackerGPS.utils;

import com.jaldevel.TrackerGPS.data.Point;
import com.jaldevel.TrackerGPS.data.Store;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsParser {

    /**
     * These fields are static; parse clears points first, so if json is empty or lacks
     * "response", nothing is added to the store.
     */
    protected static Store store = Store.getInstance();
    protected static JSONObject response = null;
    protected static JSONArray points = null;
    protected static JSONObject metrics = null;

    /**
     * Because this has a void return type, it is an ordinary instance method and not a
     * constructor; the class still has Java's default constructor.
     */
    public void PointsParser() {
    }

    public static void parse(String json) throws Exception {

        // Reset on each call, so an empty string or a reply without "response" adds nothing
        // instead of reusing the previous call's array.
        points = null;
        if (!StringUtils.isEmpty(json)) {
            // Degree signs are removed throughout the text before parsing, including inside string
            // values.
            String s = json.replace("°", "");
            JSONObject parser = new JSONObject(s);

            if (parser != null && parser.has("response")) {
                response = parser.getJSONObject("response");
                // getJSONArray throws when "points" is missing or is not an array, so such a
                // response fails the whole call; parse lets the exception propagate.
                points = response.getJSONArray("points");

                if (response.has("metrics")) {
                    store.metrics = response.getInt("metrics");
                }
                if (response.has("template")) {
                    store.templateId = response.getInt("template");
                }
                if (response.has("rate")) {
                    // rate is written through the Store class, while metrics and templateId are
                    // written on the singleton instance.
                    Store.rate = response.getInt("rate");
                }
            }

        }

        if (points != null && points.length() > 0) {
            for (int i = 0; i < points.length(); i += 1) {
                // The cast fails if any array entry is not a JSON object, which stops parsing
                // partway through; points already added stay in the store.
                JSONObject node = (JSONObject) points.get(i);
                Point point = new Point();

                if (node.has("title")) {
                    point.setTitle(node.getString("title"));
                }
                if (node.has("country")) {
                    point.setCountry(node.getString("country"));
                }
                if (node.has("city")) {
                    point.setCity(node.getString("city"));
                }
                if (node.has("address")) {
                    point.setAddress(node.getString("address"));
                }
                if (node.has("lat")) {
                    point.setLat(node.getDouble("lat"));
                }
                if (node.has("lon")) {
                    point.setLon(node.getDouble("lon"));
                }
                if (node.has("active")) {
                    point.setActive(node.getBoolean("active"));
                }
                if (node.has("accuracy")) {
                    // Accuracy, bearing and speed are read as doubles and narrowed to float.
                    point.setAccuracy((float) node.getDouble("accuracy"));
                }
                if (node.has("provider")) {
                    point.setProvider(node.getString("provider"));
                }
                if (node.has("altitude")) {
                    point.setAltitude(node.getDouble("altitude"));
                }
                if (node.has("bearing")) {
                    point.setBearing((float) node.getDouble("bearing"));
                }
                if (node.has("speed")) {
                    point.setSpeed((float) node.getDouble("speed"));
                }

                if (node.has("icon")) {
                    point.setIcon(node.getInt("icon"));
                } else {
                    // Only the icon gets an explicit default when its key is missing; other
                    // missing keys leave whatever value a new Point already holds.
                    point.setIcon(0);
                }

                // Each built point is passed to addPoint; parse itself never removes points from
                // the store.
                store.addPoint(point);
            }
        }
    }
}
