package com.synoria.map.bean;

import java.io.Serializable;

public class TravellerAgeBandsBean implements Serializable {

	private /*??*/Object ageBandId;
	private /*??*/Object count;
	private String description;
	private /*??*/Object pluralDescription;

	public /*??*/Object getAgeBandId() {
		return ageBandId;
	}

	public /*??*/Object getCount() {
		return count;
	}

	public String getDescription() {
		return description;
	}

	public /*??*/Object getPluralDescription() {
		return pluralDescription;
	}
}
