package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A cuisine of the restaurant filter and whether it is selected.
 */
public class CuisineFilterBean implements Serializable {

	private int id;
	private String name;
	private String idStr;
	private boolean isSelected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIdStr(String idStr) {
		this.idStr = idStr;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
