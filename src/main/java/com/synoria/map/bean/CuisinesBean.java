package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A cuisine of a cuisine list and whether it is checked.
 */
public class CuisinesBean implements Serializable {

	private String name;
	private boolean isChecked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
