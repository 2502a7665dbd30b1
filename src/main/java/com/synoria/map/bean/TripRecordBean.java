package com.synoria.map.bean;

import java.io.Serializable;

/**
 * One of the user's trips (place and time), kept in the local table; its stops are TripDetailBean rows.
 */
public class TripRecordBean implements Serializable {

	private int id;
	private long tripTime;
	private String tPlaceName;
	private long userId;

	public int getId() {
		return id;
	}

	public long getTripTime() {
		return tripTime;
	}

	public void setTripTime(long tripTime) {
		this.tripTime = tripTime;
	}

	public String gettPlaceName() {
		return tPlaceName;
	}

	public void settPlaceName(String tPlaceName) {
		this.tPlaceName = tPlaceName;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
