package com.synoria.map.bean;

import java.io.Serializable;

public class PoiHistoryRecordBean implements Serializable {

	private /*??*/Object id;
	private int nPoitype;
	private String recordTime;

	public /*??*/Object getId() {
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
