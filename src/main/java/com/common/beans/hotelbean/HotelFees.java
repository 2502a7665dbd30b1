/*
 * Wraps the list of HotelFeeBean entries for a rate; the list may be null.
 */
package com.common.beans.hotelbean;

import java.io.Serializable;
import java.util.List;

public class HotelFees implements Serializable{
	public List<HotelFeeBean> HotelFee;
}
