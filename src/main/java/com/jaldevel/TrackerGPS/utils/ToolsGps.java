package com.jaldevel.TrackerGPS.utils;

import android.location.Location;

import com.jaldevel.TrackerGPS.data.Point;

import java.util.HashMap;

public class ToolsGps {

    /**
     * In kilometres, so every distance "d" computed below is in km.
     */
    public static final int EARTH_RADIUS = 6371;   // earth radius in Km

    /**
     * Haversine formula.
     * @param lat1 (double): Latitude of the first point
     * @param lon1 (double): Longitude of the first point
     * @param lat2 (double): Latitude of the second point
     * @param lon2 (double): Longitude of the second point
     * @return {HashMap} Has keys:
     *      a => value of the variable a (Haversine formula),
     *      c => bearing from the first to the second point (degrees),
     *      d => distance between two points(km)
     */
    public static HashMap<String, Double> haversineFormula(double lat1, double lon1, double lat2, double lon2) {
        HashMap<String, Double> res = new HashMap<String, Double>();
        double dLat = Converter.degreesToRadians((lat2 - lat1));
        double dLon = Converter.degreesToRadians((lon2 - lon1));
        double lat1Rad = Converter.degreesToRadians(lat1);
        double lat2Rad = Converter.degreesToRadians(lat2);
        double lon1Rad = Converter.degreesToRadians(lon1);
        double lon2Rad = Converter.degreesToRadians(lon2);

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(lat1Rad) * Math.cos(lat2Rad);

        // Worked: identical points give a = 0, so c = 0 and d = 0 km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = EARTH_RADIUS * c;

        res.put("a", a);
        // Key "c" holds the bearing from angle(), not the central angle c computed above.
        res.put("c", angle(lat1Rad, lon1Rad, lat2Rad, lon2Rad));
        res.put("d", d);

        return res;
    }

    /**
     * Return the initial bearing in degrees (0-360) from the first to the second point.
     * @param lat1rad (double): Latitude of the first point in radians
     * @param lon1rad (double): Longitude of the first point in radians
     * @param lat2rad (double): Latitude of the second point in radians
     * @param lon2rad (double): Longitude of the second point in radians
     * @return double
     */
    public static double angle(double lat1rad, double lon1rad, double lat2rad, double lon2rad) {

        double y = Math.sin(lon2rad - lon1rad) * Math.cos(lat2rad);
        double x = Math.cos(lat1rad) * Math.sin(lat2rad) - Math.sin(lat1rad) * Math.cos(lat2rad) * Math.cos((lon2rad - lon1rad));

        double res = Math.atan2(y,x);
        // atan2 yields -180..180 degrees; adding 360 and taking modulo maps this to 0..360, e.g.
        // -90 becomes 270.
        return (Converter.radiansToDegrees(res) + 360) % 360;
    }

    public static Point convertLocationToPoint(Location location){
        Point point = new Point();

        // A null location yields a Point holding only its default values.
        if(location != null){
            point.setLat(location.getLatitude());
            point.setLon(location.getLongitude());
            point.setProvider(location.getProvider());
            point.setSpeed(location.getSpeed());
            point.setBearing(location.getBearing());
            point.setAccuracy(location.getAccuracy());
            point.setAltitude(location.getAltitude());
        }

        return point;
    }

    public static String getTime(double time, String hour, String min) {
        String t = Converter.round1Decimal(time) + " " + hour;

        // Below 1, time is multiplied by 60 and labelled with min: 0.5 gives "30.0 min", and 0.999
        // rounds to "60.0 min".
        if (time < 1) {
            t = Converter.round1Decimal(Math.round(time * 60)) + " " + min;
        }
        return t;
    }
}
