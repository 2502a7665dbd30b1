package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A station the user set as a common one (type tells which, e.g. home or company) for one city's
 * subway map, kept in the local table.
 */
public class CommonSubwayBean implements Serializable {

	private int id;
	private int type;
	private int mapPackageId;
	private int stationId;
	private String subwayName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMapPackageId() {
		return mapPackageId;
	}

	public void setMapPackageId(int mapPackageId) {
		this.mapPackageId = mapPackageId;
	}

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public String getSubwayName() {
		return subwayName;
	}

	public void setSubwayName(String subwayName) {
		this.subwayName = subwayName;
	}
}
