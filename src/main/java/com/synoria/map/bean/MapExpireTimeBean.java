package com.synoria.map.bean;

import java.io.Serializable;

/**
 * The purchase or trial period of one map package (packageId, optionType) as the server records
 * it, kept in the local table.
 */
public class MapExpireTimeBean implements Serializable {

	private int id;
	private long beginTime;
	private String deviceId;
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

	public String getDeviceId() {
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


	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
