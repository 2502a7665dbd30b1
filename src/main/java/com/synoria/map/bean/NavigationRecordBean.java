package com.synoria.map.bean;

import java.io.Serializable;

/**
 * The kilometres driven with navigation in one country, kept in the local table.
 */
public class NavigationRecordBean implements Serializable {

	private int id;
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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
