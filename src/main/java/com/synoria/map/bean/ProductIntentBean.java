/*
 * Carries what is needed to open a product or booking view for one POI: a static name and
 * position, check-in and check-out values, booking-info beans, the trip id and several type flags.
 * All fields are public and have no accessors, so callers read and write them directly.
 */
package com.synoria.map.bean;

import com.synoria.bean.POIDetailBookInfoBean;

import java.io.Serializable;

public class ProductIntentBean implements Serializable{
	public String staticName;
	public double staticLat;
	public double staticLng;
	public long checkIn;
	public long checkOut;
	public long poiId;
	public long smallPicId;
	public POIDetailBookInfoBean currBookInfoBean;
	public POIDetailBookInfoBean []bookInfoBeans;
	public POIDetailBookInfoBean []otherBookInfoBeans;
	public long m_lTripId;
	public String hotelImgURL;
	public String iconName;
	public String title;
	public int packageId;
	public String hotelPhoneNumber;
	public FilterConditionBean filterBean;
	public int cityId;
	/**
	 * The resource type starts at 1, while origPoitype, poiSponsorType and poiRecommendedType
	 * start at 0.
	 */
	public int poiResourceType = 1;
	public int origPoitype =0;
	public String expediaBookingId;
	public boolean bPayNow;
	public int poiSponsorType =0;
	public int poiRecommendedType=0;
}
