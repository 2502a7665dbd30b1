package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A review or reply with photos written at a place, kept in the local table until it is sent;
 * the photo paths are stored as comma-separated text in sPhotosString.
 */
public class SPhotoTextBean implements Serializable {

	public int id;
	public long nPoiId;
	public long m_nUserId;
	public int m_nType;
	public long parentId;
	public String m_StrTime;
	public long lDateTime;
	public float nRank;
	public String sTitle;
	public String sContent;
	public String sPhotosString;
	public List<PhotoInfo> uploadImageBeans;
}
