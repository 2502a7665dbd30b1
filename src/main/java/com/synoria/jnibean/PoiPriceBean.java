package com.synoria.jnibean;

import java.io.Serializable;

/**
 * poi price
 */
public class PoiPriceBean implements Serializable {
	public long m_nPoiId;		// poi id
	public int m_nPrice;		// poi price
	public int m_nUnit;			// unit of price
	public int m_nCoupon;		// percent
	public PoiPriceBean() {
		m_nPoiId = 0;
		m_nPrice = 0;
		m_nUnit = 0;
		// Coupon starts at 100 percent, not 0.
		m_nCoupon = 100;
	}
}
