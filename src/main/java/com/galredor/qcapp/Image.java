package com.galredor.qcapp;

import java.io.Serializable;

/**
 * One item photo of a visit: its path, its camera name and the "lat,long" where it was taken.
 * Serializable so it can travel in a Bundle.
 */
public class Image implements Serializable {

	String path, camname, latlong;

	public Image(String path, String camname, String latlong) {
		this.path = path;
		this.camname = camname;
		this.latlong = latlong;
	}

	public String getPath() {
		return path;
	}

	public String getCamname() {
		return camname;
	}

	public String getLatlong() {
		return latlong;
	}
}
