package com.synoria.map.bean;

import java.io.Serializable;

/**
 * One offline POI to ask the server about, by its static name and position; sent as JSON.
 */
public class OfflinePoiParamInfo implements Serializable {

	private int poiLat;
	private int poiLng;
	private String poiName;

	public void setPoiLat(int poiLat) {
		this.poiLat = poiLat;
	}

	public void setPoiLng(int poiLng) {
		this.poiLng = poiLng;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}
}
