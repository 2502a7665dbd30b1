/*
 * Wraps a list of OnlineBatchFavoriteBean entries as tripArr; the setter keeps the caller's list
 * reference rather than a copy.
 */
package com.synoria.map.bean;

import com.dorlanor.bean.OnlineBatchFavoriteBean;

import java.util.List;

public class MyTripBean {
	private List<OnlineBatchFavoriteBean> tripArr;

	public void setTripArr(List<OnlineBatchFavoriteBean> tripArr) {
		this.tripArr = tripArr;
	}

	public List<OnlineBatchFavoriteBean> getTripArr() {
		return tripArr;
	}
	
}
