/*
 * Holds one travel book link as a serializable set of public fields with no methods; m_bSubBook
 * and m_bSubGlobalBook start true, strings empty.
 */
package com.common.jnibean;

import java.io.Serializable;

public class TravelBookLinkBean implements Serializable{
	public String m_strName = "";
	public long m_nItemId = 0;
	public boolean m_bSubBook = true;
	public  boolean m_bSubGlobalBook = true;
	public String m_strHTMLPos = ""; //html:Param;
	public long m_photoId = 0;
	public int m_nPackageId = 0;
	public String m_sZipFullPath = "";
	public String m_sOnlineRelativePath = "";
	public float m_fPtX = 0;
	public float m_fPtY = 0;
	public int m_OrigPoitype;
	public int m_poiSponsorType;
	public int m_poiRecommendedType;
	public boolean isOnline = false;
}
