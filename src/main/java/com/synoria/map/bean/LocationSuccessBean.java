package com.synoria.map.bean;

import java.io.Serializable;

public class LocationSuccessBean implements Serializable {

	private int packageId;

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}
}
