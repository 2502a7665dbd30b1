/*
 * Holds the value-add options for a room together with a separately stored size, and joins the
 * options' descriptions into one display text.
 */
package com.common.beans.hotelbean;

import java.io.Serializable;
import java.util.List;

public class ValueAdds implements Serializable{


	/**
	 * The "ValueAdd" element describes value add options.
	 */
	private List<ValueAdd> ValueAdd;
	/**
	 * Set only through setSize; nothing here derives it from the ValueAdd list, so it can differ
	 * from the list's length.
	 */
	private int size;
	
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public List<ValueAdd> getValueAdd() {
		return ValueAdd;
	}
	public void setValueAdd(List<ValueAdd> valueAdd) {
		ValueAdd = valueAdd;
	}
	
	/**
	 * Joins each description with a newline between entries and none after the last; for example
	 * "Breakfast" and "Parking" give "Breakfast\nParking", and an empty list gives "". The list
	 * must be set first.
	 */
	public String getAdditioinalBenefits() {
		StringBuffer ab = new StringBuffer();
		for (int i = 0; i < ValueAdd.size() ;i++) {
			ab.append(ValueAdd.get(i).getDescription());
			if (i != ValueAdd.size()-1) {
				ab.append("\n");
			}
		}
		return ab.toString();
	}
}
