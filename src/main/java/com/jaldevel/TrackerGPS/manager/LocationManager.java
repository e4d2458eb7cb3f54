/*
 * Declares a public class in the manager package that defines no fields, constructors or methods.
 */
package com.jaldevel.TrackerGPS.manager;

public class LocationManager {

}
