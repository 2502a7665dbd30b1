/*
 * Holds one POI category number together with an array of POI type numbers.
 */
package com.synoria.jnibean;

public class BrandPoiTypes {

	public int m_nPoiCategory;
	public int[] m_PoiTypes;
	
	public BrandPoiTypes(){
		m_nPoiCategory = 0;
		// The array stays null until set, so readers must null-check it.
		m_PoiTypes = null;
	}

	public int getM_nPoiCategory() {
		return m_nPoiCategory;
	}

	public void setM_nPoiCategory(int m_nPoiCategory) {
		this.m_nPoiCategory = m_nPoiCategory;
	}

	public int[] getM_PoiTypes() {
		// Hands out the stored array reference itself, so changes made through it affect this
		// bean.
		return m_PoiTypes;
	}

	public void setM_PoiTypes(int[] m_PoiTypes) {
		this.m_PoiTypes = m_PoiTypes;
	}
	
}
