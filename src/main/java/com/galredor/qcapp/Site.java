package com.galredor.qcapp;

/**
 * A row of the Site List: the site id and the path of its photo.
 */
public class Site {

	String siteid, imgname;

	public Site(String siteid, String imgname) {
		this.siteid = siteid;
		this.imgname = imgname;
	}

	public String getSiteid() {
		return siteid;
	}

	public String getImgname() {
		return imgname;
	}
}
