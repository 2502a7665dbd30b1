package com.synoria.jnibean;

/**
 * A brand shown in the nearby lists: name, sort name, ids and its picture type.
 */
public class BrandInfoBean implements java.io.Serializable {

    public String m_sName;
    public String m_sSortName;
    public int m_nBrandId;
    public int m_nSponsorId;
    public boolean m_bSponsor;
    public int m_nPoiTypePicId;
}
