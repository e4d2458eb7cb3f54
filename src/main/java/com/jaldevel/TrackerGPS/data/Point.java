/*
 * Holds one position, saved or live, as plain fields with setters that store values unchecked. The
 * string fields start as "" rather than null. The icon index picks a dark or light drawable
 * through lookup tables kept in Store. clone gives an independent copy that can be saved while the
 * live point keeps changing.
 */
package com.jaldevel.TrackerGPS.data;

/**
 * A saved or current GPS position with its title, icon index (0 to 3) and active flag.
 */
public class Point implements Cloneable {

	/**
	 * Starts as "", so callers can read it without a null check until someone sets null.
	 */
	private String title = "";
	private double lat;
	private double lon;
	private boolean active;
	private String country = "";
	private String city = "";
	private String address = "";
	private float accuracy;
	private String provider = "";
	private double altitude;
	private float bearing;
	private float speed;
	/**
	 * Index into Store.pointStatus and Store.pointStatusLight; no range check is done here.
	 */
	private int icon;
	private int azimuth;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * Decimal degrees followed by the degree sign, which PointsParser strips again.
	 */
	public String getLatString() {
		// Uses Java's default double-to-text form, so 52.2 gives "52.2°" and 21.0 gives "21.0°",
		// never a fixed number of decimals.
		return lat + "°";
	}

	public String getLonString() {
		return lon + "°";
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(int azimuth) {
		this.azimuth = azimuth;
	}

	public int getIconBitmapId() {
		// Looks up the dark-theme drawable for the icon index; for example, index 2 yields the car
		// icon.
		return Store.pointStatus.get(icon);
	}

	public int getIconBitmapLightId() {
		return Store.pointStatusLight.get(icon);
	}

	@Override
	public Point clone() {
		try {
			return (Point) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, because the class implements Cloneable; the AssertionError only
			// satisfies the checked exception.
			throw new AssertionError(e);
		}
	}
}
