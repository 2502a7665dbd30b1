package com.synoria.bean;

/**
 * A travel book written by a partner or friend, as the engine gives it.
 */
public class NewTravelBookBean implements java.io.Serializable {

    public String m_strTitle;
    public String m_strSummary;
    public String m_strCity;
    public String m_strUser;
    public String m_sZipFullPath;
    public long m_lDateTime;
    public float m_fRank;
    public int m_nLikeNumber;
    public int m_nReadNumber;
    public int m_nPicId;
    public int m_nPackageId;
}
