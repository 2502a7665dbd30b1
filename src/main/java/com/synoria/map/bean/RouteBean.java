package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A point added to the route plan: position, POI id and names.
 */
public class RouteBean implements Serializable {

	private long poiId;
	private double x;
	private double y;
	private String name;
	private int staticLat;
	private int staticLng;
	private String staticName;

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStaticLat(int staticLat) {
		this.staticLat = staticLat;
	}

	public void setStaticLng(int staticLng) {
		this.staticLng = staticLng;
	}

	public void setStaticName(String staticName) {
		this.staticName = staticName;
	}
}
