/*
 * Plain data holder for one detail entry. It has public fields with preset defaults and no
 * methods, so callers read and write the fields directly, and any consistency between fields is up
 * to them.
 */
package com.synoria.bean;

import com.common.beans.hotelbean.HotelSummary;

public class DetailInfoBean 
{
	public String m_strTitle = "";
	public String m_strSummary = "";
	public int m_nPrice = 0;
	public int m_nUnit = -1;
	public int m_nPicId = 0;
	/**
	 * An int and a long picture id are kept side by side, and neither is derived from the other
	 * here.
	 */
	public long m_lPicId = 0;
	public float m_fPtX = 0.0f;
	public float m_fPtY = 0.0f;
	public long m_lItemId = 0;
	public int m_poiType = 0;
	public int m_nCoupon = 100;
	public int m_nPhotoNum = 0;
	public float m_fRank = 5.0f;
	public int m_nPackageId = 0;
	public String m_sZipFullPath = "";	
	public int m_nLikeNumber = 0;	
	public int m_nReadNumber = 0;	
	public int m_nReviewNumber = 0;	
	public long m_lDateTime = 0;
	public int m_nStarCuisine = 0;
	public boolean m_bHasStarCuisine = false;
	public String m_sOnlineRelativePath = "";
	public String m_sStaticName = "";
	public int m_nStaticLat = 0;
	public int m_nStaticLng = 0;
	
	
    /**
     * This field has no initializer, so it starts at 0.0f, and the flag below starts false.
     */
    public float m_fExpediaPrice;
    public boolean m_bHasExpediaPrice;

    /* für Hotel bookings */
    public HotelSummary hotelSummary;
	
	public String m_strAddress = "";
	
	public int m_OrigPoitype = 0;
	public int m_poiSponsorType = 0;
	public int m_poiRecommendedType = 0;
	public long tripId;
	/**
	 * This field and subPoiDirectory have no initializer, so they start null, unlike the earlier
	 * string fields, which start empty.
	 */
	public String top5POI;
	public int viewType;
	public boolean isOnLinePoi = false;
	public String subPoiDirectory;
}
