package com.synoria.map.bean;

import java.io.Serializable;

public class ViatorAgeBand implements Serializable {

	private long bandId;
	private String description;
	private String displayStr;
	private boolean adult;

	public long getBandId() {
		return bandId;
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayStr() {
		return displayStr;
	}

	public boolean isAdult() {
		return adult;
	}
}
