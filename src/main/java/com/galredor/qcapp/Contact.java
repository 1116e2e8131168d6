/*
 * Holds one synced site as eight strings, set once in the constructor and only read afterwards
 * through the getters. Coordinates and radius stay text, so any caller that needs numbers must
 * parse and check them itself.
 */
package com.galredor.qcapp;

/**
 * One site row: the eight strings in the order mainActivity's convertContact passes them.
 */
public class Contact {

	/**
	 * Every field is a String, and none is checked here for null or format.
	 */
	String siteid, sitename, location, latitude, longitude, ownername, contactno, radius;

	public Contact(String siteid, String sitename, String location, String latitude, String longitude,
			String ownername, String contactno, String radius) {
		this.siteid = siteid;
		this.sitename = sitename;
		this.location = location;
		this.latitude = latitude;
		this.longitude = longitude;
		this.ownername = ownername;
		this.contactno = contactno;
		this.radius = radius;
	}

	public String getSiteid() {
		return siteid;
	}

	public String getSitename() {
		return sitename;
	}

	public String getLocation() {
		return location;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getOwnername() {
		return ownername;
	}

	public String getContactno() {
		return contactno;
	}

	public String getRadius() {
		return radius;
	}
}
