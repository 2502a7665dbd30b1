package com.synoria.map.bean;

import java.io.Serializable;

/**
 * An age band of a Viator product ("ageBands"): id, name, ages and whether it counts as adult.
 */
public class ViatorAgeBand implements Serializable {

	private long bandId;
	private String description;
	private int ageFrom;
	private int ageTo;
	private boolean adult;

	public long getBandId() {
		return bandId;
	}

	public String getDescription() {
		return description;
	}

	public boolean isAdult() {
		return adult;
	}

	/**
	 * The band's name with its age range, for example "Child (4-11)".
	 */
	public String getDisplayStr() {
		if (ageFrom == 0 && ageTo == 0) {
			return description;
		}
		return description + " (" + ageFrom + "-" + ageTo + ")";
	}
}
