package com.synoria.bean;

/**
 * A place near a trip item, as the engine gives it.
 */
public class PlaceNearbyBean implements java.io.Serializable {

    public String m_strTitle;
    public String m_strContent;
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
}
