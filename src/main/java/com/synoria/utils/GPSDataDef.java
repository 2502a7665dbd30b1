package com.synoria.utils;

/**
 * The last GPS fix of a map package, handed to and from the native engine (SetLastGPS /
 * GetLastGPS) and kept in the database by OperDb, one row per mapName. The fields follow the
 * engine's SetGPSData arguments and the gps_data table.
 */
public class GPSDataDef {

	private int id;
	private boolean bValid;
	private long nTime;
	private double dAtl;
	private float fSpeed;
	private float fheading;
	private double dlat;
	private double dlong;
	private boolean bNetworkPos;
	private boolean bBaiduNetworkPos;
	private int nRadius;
	private boolean bMMValid;
	private float fMMHeading;
	private String mapName;

	public GPSDataDef() {
	}

	public GPSDataDef(int id, boolean bValid, long nTime, double dAtl, float fSpeed, float fheading,
			double dlat, double dlong, boolean bNetworkPos, boolean bBaiduNetworkPos, int nRadius,
			boolean bMMValid, float fMMHeading, String mapName) {
		this.id = id;
		this.bValid = bValid;
		this.nTime = nTime;
		this.dAtl = dAtl;
		this.fSpeed = fSpeed;
		this.fheading = fheading;
		this.dlat = dlat;
		this.dlong = dlong;
		this.bNetworkPos = bNetworkPos;
		this.bBaiduNetworkPos = bBaiduNetworkPos;
		this.nRadius = nRadius;
		this.bMMValid = bMMValid;
		this.fMMHeading = fMMHeading;
		this.mapName = mapName;
	}

	public long GetTime() {
		return nTime;
	}

	public void setTime(long time) {
		this.nTime = time;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}
}
