package com.synoria.jnibean;

import java.io.Serializable;

/**
 * Serializable record of a POI id with x/y floats and price and booking strings.
 */
public class PoiIdPosBean implements Serializable {
	public long m_nPoiId;
	public float m_fx;
	public float m_fy;
	public String m_sPrice;
	public  String bookingId;
	public PoiIdPosBean(){
		m_nPoiId = 0;
		m_fx = 0;
		m_fy = 0;
		// bookingId is not set here, so it stays null while m_sPrice starts empty.
		m_sPrice = "";
	}
}
