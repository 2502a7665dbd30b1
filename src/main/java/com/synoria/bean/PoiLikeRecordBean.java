/*
 * Holds a small record with an int id that ties a POI name and integer coordinates to a user id,
 * with plain getters and setters.
 */
package com.synoria.bean;

import com.synoria.utils.SettingUtil;

public class PoiLikeRecordBean
{
	private int id;
	private String staticName;
	private int staticLat;
	private int staticLng;
	private long selfId;
	
	/**
	 * selfId is read from the SettingUtil singleton's current user id when the object is built, so
	 * a different owner must be set afterwards with setSelfId. staticName stays null until set.
	 */
	public PoiLikeRecordBean(){
		staticLat = 0;
		staticLng = 0;
		selfId = SettingUtil.getInstance().getUserId();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStaticName() {
		return staticName;
	}

	public void setStaticName(String staticName) {
		this.staticName = staticName;
	}

	public int getStaticLat() {
		return staticLat;
	}

	public void setStaticLat(int staticLat) {
		this.staticLat = staticLat;
	}

	public int getStaticLng() {
		return staticLng;
	}

	public void setStaticLng(int staticLng) {
		this.staticLng = staticLng;
	}

	public long getSelfId() {
		return selfId;
	}

	public void setSelfId(long selfId) {
		this.selfId = selfId;
	}
}
