package com.synoria.jnibean;

import com.synoria.jnibean.ReviewBean;

/**
 * The rank of a POI: review count, average rank, the count of each rank and the reviews.
 */
public class ReviewRankInfo implements java.io.Serializable {

    public int m_nReviewNum;
    public float m_fRank;
    public int m_nRank1Total;
    public int m_nRank2Total;
    public int m_nRank3Total;
    public int m_nRank4Total;
    public int m_nRank5Total;
    public ReviewBean[] m_reviews;
}
