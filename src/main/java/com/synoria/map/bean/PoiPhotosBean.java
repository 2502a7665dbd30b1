package com.synoria.map.bean;

/**
 * A POI photos waiting in the local table to be sent.
 */
public class PoiPhotosBean {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
