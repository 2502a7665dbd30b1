package com.synoria.jnibean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class TravelBookLinkBean implements Serializable {
	public String m_strName;
	public long m_nItemId;
	public boolean m_bSubBook;
	public boolean m_bSubGlobalBook;
	public String m_strHTMLPos;
	public long m_photoId;
	public int m_nPackageId;
	public String m_sZipFullPath;
	public String m_sOnlineRelativePath;
	
	public float m_fPtX;
	public float m_fPtY;
	
	
	public TravelBookLinkBean() {
		m_strName = "";
		m_nItemId = 0;
		// Both sub-book flags start true, while every other field starts at zero or empty.
		m_bSubBook = true;
		m_bSubGlobalBook = true;
		m_strHTMLPos = "";
		m_photoId = 0;
		m_nPackageId = 0;
		m_sZipFullPath = "";
		m_sOnlineRelativePath = "";
		m_fPtX = 0;
		m_fPtY = 0;
	}
}
