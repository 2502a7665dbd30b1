package com.synoria.map.bean;

import java.io.Serializable;

/**
 * How many travellers of one age band an item of a Viator itinerary holds ("travellerAgeBands").
 */
public class TravellerAgeBandsBean implements Serializable {

	private long ageBandId;
	private int count;
	private String description;
	private String pluralDescription;

	public long getAgeBandId() {
		return ageBandId;
	}

	public int getCount() {
		return count;
	}

	public String getDescription() {
		return description;
	}

	public String getPluralDescription() {
		return pluralDescription;
	}
}
