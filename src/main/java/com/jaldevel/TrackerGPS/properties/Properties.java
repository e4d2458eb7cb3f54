/*
 * Holds shared string constants: two store links using the market scheme, a custom broadcast
 * action name, and the name of a text file.
 */
package com.jaldevel.TrackerGPS.properties;

public class Properties {

    public static final String MARKET_PRO_VERSION = "market://details?id=com.sappzpro.TrackerGPS";
    public static final String MARKET_VOTE_DEMO = "market://details?id=com.jaldevel.TrackerGPS";

    public static final String INTENT_SAVE_DATA = "com.jaldevel.TrackerGPS.saveData";
    public static final String FILE_STORE = "akm_tracker_gsp_jaldevel.txt";
}
