package com.jaldevel.TrackerGPS;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission name strings declared by the app.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE="com.jaldevel.TrackerGPS.permission.MAPS_RECEIVE";
    }
}
