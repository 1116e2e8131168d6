/*
 * Holds the server endpoints the app calls. Each one is the shared baseUrl plus an api path, so
 * changing baseUrl moves every endpoint together.
 */
package com.galredor.qcapp;

public interface ApplicationConstants 
{
	public String baseUrl = "https://qcserver.example:8000/";
public String loginURL = baseUrl +"api/user";
public String syncitemURL = baseUrl +"api/syncitem";
public String visitURL = baseUrl + "api/qcapp";
public String trackerurl = baseUrl + "api/trackinfo";
public String loc_updateurl = baseUrl + "api/updatesite";
public String siteimageURL = baseUrl + "api/updateimage";
public String syncURL = baseUrl + "api/syncfromserver";
public String sendprofile = baseUrl +"api/profileimage";
}
