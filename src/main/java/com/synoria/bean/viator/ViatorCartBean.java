/*
 * Plain serializable bean pairing an age band id and name with an adult flag, a float price and a
 * count, exposed only through getters and setters with no validation.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class ViatorCartBean implements Serializable {

	private boolean isAdult;
	private long bandId;
	private float price;
	private String bandName;
	private int count;

	public boolean isAdult() {
		return isAdult;
	}

	/**
	 * This setter and the isAdult getter follow the boolean bean convention, so the property is
	 * named adult.
	 */
	public void setAdult(boolean isAdult) {
		this.isAdult = isAdult;
	}

	public long getBandId() {
		return bandId;
	}

	public void setBandId(long bandId) {
		this.bandId = bandId;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getBandName() {
		return bandName;
	}

	public void setBandName(String bandName) {
		this.bandName = bandName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
