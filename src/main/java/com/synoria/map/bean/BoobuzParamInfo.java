package com.synoria.map.bean;

import java.io.Serializable;

/**
 * One online POI to ask about (poiId, poiResourceType), sent to the server as JSON.
 */
public class BoobuzParamInfo implements Serializable {

	private long poiId;
	private int poiResourceType;

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public void setPoiResourceType(int poiResourceType) {
		this.poiResourceType = poiResourceType;
	}
}
