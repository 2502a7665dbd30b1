package com.synoria.map.bean;

import java.io.Serializable;

/**
 * The guests of one hotel room: adults, children and the children's ages.
 */
public class HotelPeopleSetBean implements Serializable {

	private int adultCount;
	private String childAge;
	private int childCount;

	public int getAdultCount() {
		return adultCount;
	}

	public void setAdultCount(int adultCount) {
		this.adultCount = adultCount;
	}

	public String getChildAge() {
		return childAge;
	}

	public void setChildAge(String childAge) {
		this.childAge = childAge;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}
}
