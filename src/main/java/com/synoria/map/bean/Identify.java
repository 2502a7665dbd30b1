/*
 * Identifies one POI by name, integer latitude and longitude, id and resource type, and can be
 * built empty or from a StaticPOIInfo.
 */
package com.synoria.map.bean;

import com.synoria.bean.StaticPOIInfo;

import java.io.Serializable;

public class Identify implements Serializable{
	private String poiName;
	private int poiLat;
	private int poiLng;
	private long poiId;
	private int poiResourceType;
	public Identify(){}
	/**
	 * Copies only the static latitude, longitude and name from poi; poiId and poiResourceType stay
	 * 0, and a null poi throws NullPointerException.
	 */
	public Identify(StaticPOIInfo poi){
		poiLat = poi.m_nStaticLat;
		poiLng = poi.m_nStaticLng;
		poiName = poi.m_sStaticName;
	}
	public String getPoiName() {
		return poiName;
	}
	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}
	public int getPoiLat() {
		return poiLat;
	}
	public void setPoiLat(int poiLat) {
		this.poiLat = poiLat;
	}
	public int getPoiLng() {
		return poiLng;
	}
	public void setPoiLng(int poiLng) {
		this.poiLng = poiLng;
	}
	public long getPoiId() {
		return poiId;
	}
	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}
	public int getPoiResourceType() {
		return poiResourceType;
	}
	public void setPoiResourceType(int poiResourceType) {
		this.poiResourceType = poiResourceType;
	}
}
