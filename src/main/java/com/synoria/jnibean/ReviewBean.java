package com.synoria.jnibean;

import java.io.Serializable;

/**
 * Serializable review record that keeps user, title and content as raw byte arrays. It offers
 * accessors that turn each into a String, along with rank, like count, timestamp and photo and
 * package references.
 */
public class ReviewBean implements Serializable {
	public byte[] m_byteUser;
	public long m_nUserPhotoPicId;
	public String m_sUserPhotoZipFullPath;
	public byte[] m_byteTitle;
	public byte[] m_byteContent;
	public float m_fRank;
	public int m_nPackageId;
	public String m_sZipFullPath;
	public String m_sOnlineRelativePath;
	public int m_nLikeNumber;
	public long m_lDateTime;
	public long[] m_lLocalPhotoIds;
	public ReviewBean() {
		m_byteUser = null;
		m_nUserPhotoPicId = 0;
		m_sUserPhotoZipFullPath = "";
		m_byteTitle = null;
		m_byteContent = null;
		m_fRank = 0.0f;
		m_nPackageId = 0;
		m_sZipFullPath = "";
		m_sOnlineRelativePath = "";
		m_nLikeNumber = 0;
		m_lDateTime = 0;
		m_lLocalPhotoIds = null;
	}
	
	/**
	 * Decodes the bytes with the platform default charset. A null array gives an empty string
	 * rather than null, so callers never need to null-check the result.
	 */
	public String GetUserName() {
		if(m_byteUser == null) 
			return "";
		else 
			return new String(m_byteUser);
	}

	/**
	 * Follows the same rule as GetUserName: null bytes give "", otherwise the bytes are decoded
	 * with the default charset.
	 */
	public String GetTitle() {
		if(m_byteTitle == null)
			return "";
		else
			return new String(m_byteTitle);
	}
	
	/**
	 * Follows the same rule again for the content bytes.
	 */
	public String GetContent() {
		if(m_byteContent == null)
			return "";
		else
			return new String(m_byteContent);

	}
}
