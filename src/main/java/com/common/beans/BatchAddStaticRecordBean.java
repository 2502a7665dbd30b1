/*
 * Stores one record of an int id, a latitude and longitude pair, a creation time and an optional
 * code. It can be created empty and filled through setters, or filled all at once through the
 * five-argument constructor. It is Serializable and has no logic beyond toString.
 */
package com.common.beans;

import java.io.Serializable;

public class BatchAddStaticRecordBean implements Serializable {

	private int id;
	private double  lat;
	private double lng;
	private long createDate;
	/**
	 * A boxed Integer, so unlike the other fields it can be null, in which case toString prints
	 * optionCode=null.
	 */
	private Integer optionCode;

	public BatchAddStaticRecordBean() {
	}

	public BatchAddStaticRecordBean(int id, double lat, double lng, long createDate, Integer optionCode) {
		this.id = id;
		this.lat = lat;
		this.lng = lng;
		this.createDate = createDate;
		this.optionCode = optionCode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public Integer getOptionCode() {
		return optionCode;
	}

	public void setOptionCode(Integer optionCode) {
		this.optionCode = optionCode;
	}

	/**
	 * For example, id 1, lat 2.5, lng 3.0, createDate 10 and no code print as
	 * BatchAddStaticRecordBean{id=1, lat=2.5, lng=3.0, createDate=10, optionCode=null}.
	 */
	@Override
	public String toString() {
		return "BatchAddStaticRecordBean{" +
				"id=" + id +
				", lat=" + lat +
				", lng=" + lng +
				", createDate=" + createDate +
				", optionCode=" + optionCode +
				'}';
	}
}
