/*
 * Static numeric helpers: the degree and radian converters wrap Math, the length converters
 * multiply by fixed factors, and the speed and rounding helpers turn numbers into strings with
 * DecimalFormat.
 */
package com.jaldevel.TrackerGPS.utils;

import java.text.DecimalFormat;

public class Converter {
    /**
     * Convert degrees to radians
     *
     * @param degrees (double): deg
     *
     * @return double
     */
    public static double degreesToRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    /**
     * Convert radians to degrees
     *
     * @param radians (double): rad
     *
     * @return double
     */
    public static double radiansToDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    public static Double kmToMeters(double km){
        return km * 1000;
    }

    public static Double kmToMiles(double km){
        return km * 0.621371192;
    }

    public static Double kmToFoot(double km){
        return km * 3280.8;
    }

    public static Double kmToYard(double km){
        return km * 1093.5;
    }

    public static Double ftToMiles(double ft){
        return ft * 0.000189393939;
    }

    public static Double meterToFoot(double meters){
        return  meters * 3.2808;
    }

    public static Double meterToYard(double meters){
        return  meters * 1.0935;
    }

    public static String getMilesPerHours(float milesPerSecond, String hour) {
        // The raw value is divided by 3.6E6 and always shown with two decimals, with the suffix
        // attached directly and no space; for example, 3.6E6 and "mph" give "1.00mph".
        double speedInMiles = milesPerSecond / 3.6E6;
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(speedInMiles) + hour;
    }

    public static String getKilometersPerHours(float milesPerSecond, String hour) {
        double speedIKm = milesPerSecond / 3.6E6;
        DecimalFormat df = new DecimalFormat("#0");
        // Results of 1 or more show no decimals, and results below 1 show two: 7.2E6 gives "2" and
        // 1.8E6 gives "0.50", before the suffix.
        if (speedIKm < 1) {
            df = new DecimalFormat("#0.00");
        }

        return df.format(speedIKm) + hour;
    }

    public static String round2Decimal(double value) {
        // Because the integer digit is optional, 0.5 formats as ".50"; DecimalFormat also uses the
        // default locale's decimal separator.
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(value);
    }

    public static String round1Decimal(double value) {
        DecimalFormat df = new DecimalFormat("#.0");
        return df.format(value);
    }

}
