/*
 * Wraps the list of RateInfoBean entries; the getter and setter hand back and store the same list
 * object.
 */
package com.common.beans.hotelbean;

import java.io.Serializable;
import java.util.List;

/**
 * Rate Info
 *
 */
public class RateInfo implements Serializable{

	/*
	 * Rate Info
	 */
	public List<RateInfoBean> RateInfo; 


	public List<RateInfoBean> getRateInfo() {
		return RateInfo;
	}

	public void setRateInfo(List<RateInfoBean> rateInfo) {
		RateInfo = rateInfo;
	}
	
}
