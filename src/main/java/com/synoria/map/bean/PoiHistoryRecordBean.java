package com.synoria.map.bean;

import java.io.Serializable;

/**
 * The last time a POI type was looked at, kept in the local table, one row per type.
 */
public class PoiHistoryRecordBean implements Serializable {

	private int id;
	private int nPoitype;
	private String recordTime;

	public int getId() {
		return id;
	}

	public int getnPoitype() {
		return nPoitype;
	}

	public void setnPoitype(int nPoitype) {
		this.nPoitype = nPoitype;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
}
