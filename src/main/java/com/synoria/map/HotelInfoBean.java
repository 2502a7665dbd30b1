package com.synoria.map;

import java.io.Serializable;
import com.synoria.map.bean.HotelListBean;

/**
 * An Expedia hotel list answer ("HotelListResponse"): the hotels, and the cache key and location
 * to page on while more results are available.
 */
public class HotelInfoBean implements Serializable {

	private String cacheKey;
	private String cacheLocation;
	private HotelListBean HotelList;
	private boolean moreResultsAvailable;

	public String getCacheKey() {
		return cacheKey;
	}

	public String getCacheLocation() {
		return cacheLocation;
	}

	public HotelListBean getHotelList() {
		return HotelList;
	}

	public void setHotelList(HotelListBean hotelList) {
		this.HotelList = hotelList;
	}

	public boolean isMoreResultsAvailable() {
		return moreResultsAvailable;
	}

	public void setMoreResultsAvailable(boolean moreResultsAvailable) {
		this.moreResultsAvailable = moreResultsAvailable;
	}
}
