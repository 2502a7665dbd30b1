package com.synoria.map.bean;

/**
 * A POI information change waiting in the local table to be sent.
 */
public class PoiInfoBean {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
