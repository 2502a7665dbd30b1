package com.synoria.jnibean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class TravelBookDetailBean implements Serializable {
	public long[] m_lLocalPhotoIds;
	public int m_nPackageId;
	public String m_sZipFullPath;
	public String m_sOnlineRelativePath;
	public String m_strUser;
	public long m_nUserPhotoPicId;
	public com.common.jnibean.TravelBookLinkBean[] m_4OverView;
	public com.common.jnibean.TravelBookLinkBean[] m_5PopularDestinations;
	public TravelSummaryPartBean[] m_Summary;
	
	/**
	 * The field initializer sets this before the constructor body runs. The constructor then
	 * leaves it untouched, so it starts false.
	 */
	public boolean isOnline = false;

	public TravelBookDetailBean() {
		m_lLocalPhotoIds = null;
		m_nPackageId = 0;
		m_sZipFullPath = "";
		m_sOnlineRelativePath = "";
		m_strUser = "";
		m_nUserPhotoPicId = 0;
		m_4OverView = null;
		m_5PopularDestinations = null;
		m_Summary = null;
	}
}
