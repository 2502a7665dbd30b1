package com.synoria.map.bean;

/**
 * EventBus event posted by the location service once the current position is known, with the map
 * package (city) it lies in.
 */
public class LocationSuccessBean {

	private int packageId;

	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}
}
