package com.synoria.map.bean;

import java.io.Serializable;

public class MapExpireTimeBean implements Serializable {

	private long beginTime;
	private /*??*/Object deviceId;
	private long expireTime;
	private int optionType;
	private String packageId;
	private int purchaseDays;
	private int type;

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public /*??*/Object getDeviceId() {
		return deviceId;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public int getOptionType() {
		return optionType;
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public int getPurchaseDays() {
		return purchaseDays;
	}

	public void setPurchaseDays(int purchaseDays) {
		this.purchaseDays = purchaseDays;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


	public void setDeviceId(Object deviceId) {
		this.deviceId = deviceId;
	}
}
