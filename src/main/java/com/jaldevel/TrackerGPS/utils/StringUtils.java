/*
 * A stateless helper with a single static text check.
 */
package com.jaldevel.TrackerGPS.utils;

public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
