package com.synoria.map.bean;

/**
 * A subway station the user picked, kept in the local table; rows are matched by subwayName and
 * mapPackageId and listed by recordTime.
 */
public class SubwayHistoryBean extends SubwayBean {

	private int id;
	private int mapPackageId;
	private int stationId;
	private String subwayName;
	private long recordTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}
}
