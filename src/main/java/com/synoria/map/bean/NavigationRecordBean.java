package com.synoria.map.bean;

import java.io.Serializable;

public class NavigationRecordBean implements Serializable {

	private int kilometers;
	private int countryId;

	public int getKilometers() {
		return kilometers;
	}

	public void setKilometers(int kilometers) {
		this.kilometers = kilometers;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
}
