/*
 * Serializable record of a saved place: name, x/y point, POI ids and type codes, int static
 * coordinates, package and picture ids, a record time and spare string slots. Most fields are
 * private behind get/set pairs, while some are public and also have accessors, so both routes
 * reach the same value. toString prints a fixed subset of the fields.
 */
package com.synoria.bean;

import java.io.Serializable;

public class CommUseAddrBean implements Serializable {
	public String sPlaceName;// 地点
	public double pointx;// x点
	public double pointy;// y点

	/**
	 * expand1 also serves as the online photo path: setOnlinePhotoPath and getOnlinePhotoPath read
	 * and write it.
	 */
	public String expand1;// 扩展字段1
	public String expand2;// 扩展字段2
	public String expand3;// 扩展字段3
	public String expand4;// 扩展字段4
	public String expand5;// 扩展字段5
	/**
	 * No accessor here reads or writes expan6.
	 */
	public String expan6;
	public long m_PoiId;
	/**
	 * No accessor reaches m_poiType: getM_poiType and setM_poiType work on m_OrigPoitype instead.
	 */
	public int m_poiType;
	/**
	 * Written by both setM_poiType and setM_OrigPoitype, so setM_poiType(5) makes
	 * getM_OrigPoitype() return 5 as well.
	 */
	public  int m_OrigPoitype=0;
	public  int m_poiSponsorType=0;
	public  int m_poiRecommendedType=0;
    public  String m_sZipFullPath="";
	public  long m_nSmallPicId;
	public  int m_nPackageId;
	/**
	 * Int static coordinates kept apart from the double pointx and pointy; nothing here converts
	 * between the two.
	 */
	private int m_nStaticLat;
	private int m_nStaticLng;
	private int id;
	private int type;
	private String simpleName;
	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Declared after the accessors above, which has no effect in Java; it stays 0 until
	 * setRecordTime is called.
	 */
	private long recordTime;//存储时间

	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}

	public String getsPlaceName() {
		return sPlaceName;
	}

	public void setsPlaceName(String sPlaceName) {
		this.sPlaceName = sPlaceName;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}


	/**
	 * Starts as "", unlike simpleName and sPlaceName, which stay null until set.
	 */
	private String m_sStaticName="";


	public int getM_nStaticLng() {
		return m_nStaticLng;
	}

	public void setM_nStaticLng(int m_nStaticLng) {
		this.m_nStaticLng = m_nStaticLng;
	}

	public int getM_nStaticLat() {
		return m_nStaticLat;
	}

	public void setM_nStaticLat(int m_nStaticLat) {
		this.m_nStaticLat = m_nStaticLat;
	}

	public double getPointx() {
		return pointx;
	}

	public void setPointx(double pointx) {
		this.pointx = pointx;
	}

	public double getPointy() {
		return pointy;
	}

	public void setPointy(double pointy) {
		this.pointy = pointy;
	}

	public long getM_nSmallPicId() {
		return m_nSmallPicId;
	}

	public void setM_nSmallPicId(long m_nSmallPicId) {
		this.m_nSmallPicId = m_nSmallPicId;
	}

	public int getM_nPackageId() {
		return m_nPackageId;
	}

	public void setM_nPackageId(int m_nPackageId) {
		this.m_nPackageId = m_nPackageId;
	}


	public long getM_PoiId() {
		return m_PoiId;
	}

	public void setM_PoiId(long m_PoiId) {
		this.m_PoiId = m_PoiId;
	}

	public int getM_poiType() {
		return m_OrigPoitype;
	}

	public void setM_poiType(int m_poiType) {
		this.m_OrigPoitype = m_poiType;
	}

	@Override
	public String toString() {
		// Prints id, name, time, point, type, ids, static fields and package id; the expand slots,
		// m_poiType, the sponsor and recommended types and the zip path are left out. The value
		// shown as m_OrigPoitype is what getM_poiType returns.
		return "CommUseAddrBean [id=" + id + ", sPlaceName=" + sPlaceName + ", recordTime=" + recordTime + ", pointx=" + pointx + ", pointy=" + pointy+
				", type=" + type + ", m_OrigPoitype=" + m_OrigPoitype + ", m_PoiId=" + m_PoiId +", simpleName=" +simpleName +
				", m_nSmallPicId=" + m_nSmallPicId + ", m_lServerPoiId=" + m_lServerPoiId + ", bOnlinePOI=" + bOnlinePOI +
				", m_sStaticName=" + m_sStaticName + ", m_nStaticLng=" + m_nStaticLng + ", m_nStaticLat=" + m_nStaticLat +
				", m_nPackageId=" + m_nPackageId +
						"]";
	}
	private  long m_lServerPoiId;

	public long getM_lServerPoiId() {
		return m_lServerPoiId;
	}

	public void setM_lServerPoiId(long m_lServerPoiId) {
		this.m_lServerPoiId = m_lServerPoiId;
	}

	public boolean isbOnlinePOI() {
		return bOnlinePOI;
	}

	public void setbOnlinePOI(boolean bOnlinePOI) {
		this.bOnlinePOI = bOnlinePOI;
	}

	public String getM_sStaticName() {
		return m_sStaticName;
	}

	public void setM_sStaticName(String m_sStaticName) {
		this.m_sStaticName = m_sStaticName;
	}

	/**
	 * Defaults to false until setbOnlinePOI is called.
	 */
	private boolean bOnlinePOI;



	public void setOnlinePhotoPath(String onlinePhotoPath) {
		this.expand1 = onlinePhotoPath;
	}

	public String getOnlinePhotoPath(){
		return  expand1;
	}


	public int getM_OrigPoitype() {
		return m_OrigPoitype;
	}

	public void setM_OrigPoitype(int m_OrigPoitype) {
		this.m_OrigPoitype = m_OrigPoitype;
	}

	public int getM_poiSponsorType() {
		return m_poiSponsorType;
	}

	public void setM_poiSponsorType(int m_poiSponsorType) {
		this.m_poiSponsorType = m_poiSponsorType;
	}

	public int getM_poiRecommendedType() {
		return m_poiRecommendedType;
	}

	public void setM_poiRecommendedType(int m_poiRecommendedType) {
		this.m_poiRecommendedType = m_poiRecommendedType;
	}

	public String getM_sZipFullPath() {
		return m_sZipFullPath;
	}

	public void setM_sZipFullPath(String m_sZipFullPath) {
		this.m_sZipFullPath = m_sZipFullPath;
	}
}
