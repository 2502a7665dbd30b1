package com.synoria.bean;

/**
 * A hotel near a trip item, as the engine gives it.
 */
public class HotelBean implements java.io.Serializable {

    public String m_strTitle;
    public String m_strSummary;
    public float m_fPtX;
    public float m_fPtY;
    public float m_fRank;
    public int m_nReviewNumber;
    public int m_nLikeNumber;
    public int m_nReadNumber;
    public int m_nPrice;
    public int m_nUnit;
    public int m_nCoupon;
    public int m_nPicId;
    public int m_nPackageId;
    public int m_poiType;
    public boolean m_bHasStar;
    public int m_nStar;
}
