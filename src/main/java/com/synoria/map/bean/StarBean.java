package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A hotel star level of the star filter and whether it is checked.
 */
public class StarBean implements Serializable {

	private int starNum;
	private boolean isChecked;
	private int listViewPos;

	public int getStarNum() {
		return starNum;
	}

	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setListViewPos(int listViewPos) {
		this.listViewPos = listViewPos;
	}
}
