package com.synoria.jnibean;

import java.io.Serializable;

/**
 * Serializable summary of one route: its line names and per-line details, time, distance, station
 * counts, walking distance, and the first and last station and line names.
 */
public class PublicRouteBean implements Serializable {
	public int nPathId;
	public String[] vLineNames;
	public PublicRouteLineBean[] vLineinfo;
	public int nTime;
	public int nDistance;
	public int nRailStationNum;
	public int nBusStationNum;
	public int nFootDistance;
	public String sFirstStation;
	public String sFirstLine;
	public String sLastStation;
	public String sLastLine;
	/**
	 * Every string starts empty and both arrays start null. Callers can read the strings directly
	 * but must null-check vLineNames and vLineinfo.
	 */
	public PublicRouteBean() {
		nPathId = 0;
		vLineNames = null;
		vLineinfo = null;
		nTime = 0;
		nDistance = 0;
		nRailStationNum = 0;
		nBusStationNum = 0;
		nFootDistance = 0;
		sFirstStation = "";
		sFirstLine = "";
		sLastStation = "";
		sLastLine = "";
	}
}
