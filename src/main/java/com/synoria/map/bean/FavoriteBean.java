/*
 * Holds one saved favorite place as a serializable record. It carries a full name and a short
 * name, a record time, a pair of double coordinates, several POI ids and type codes, a
 * static-place name with integer coordinates, and free string slots. Callers fill it through
 * setters and public fields and read it back through getters. Each setter writes only the field it
 * names, except that the POI-type pair and the original-type pair share one field. Two checks
 * derive yes/no flags from the text in expand1 and expand2, not from the stored boolean.
 */
package com.synoria.map.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class FavoriteBean implements Serializable {
	private int id;
	private String sPlaceName;
	private long recordTime;
	private double pointx;
	private double pointy;
	private int m_poiType;
	private String simpleName;
	private long m_lServerPoiId;
	/**
	 * Read and written only through isbOnlinePOI and setbOnlinePOI; isOnLinePoi never consults it,
	 * so the two can disagree.
	 */
	private boolean bOnlinePOI;
	private long m_poiId;
	/**
	 * Starts as an empty string rather than null, so getM_sStaticName returns non-null until a
	 * caller stores null.
	 */
	private String m_sStaticName = "";
	private int m_nStaticLng;
	private int m_nStaticLat;
	/**
	 * Public string slots with no fixed meaning in this class; only expand1 and expand2 are read
	 * here, by the two flag checks.
	 */
	public String expand1;
	public String expand2;
	public String expand3;
	public String expand4;
	public String expand5;
	public String expan6;
	/**
	 * Defaults to false; only setModifyName changes it.
	 */
	private boolean isModifyName = false;
	public long m_nSmallPicId;
	public int m_nPackageId;
	public String m_sZipFullPath = "";
	/**
	 * Backs both getM_OrigPoitype/setM_OrigPoitype and getM_poiType/setM_poiType, so a write
	 * through either pair is seen by both getters.
	 */
	public int m_OrigPoitype = 0;
	public int m_poiSponsorType = 0;
	public int m_poiRecommendedType = 0;
	
	public boolean isOnLinePoi() {
		// TextUtils.isEmpty treats null and zero length alike, so a null expand1 returns false
		// instead of throwing; only the exact string "1" counts, so "01" or " 1" give false.
		if(!TextUtils.isEmpty(expand1) && expand1.equals("1")){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isExpedia(){
		// Case-sensitive exact match against the lowercase literal; a capitalized or padded value
		// returns false.
		if(!TextUtils.isEmpty(expand2) && expand2.equals("expedia")){
			return true;
		}else{
			return false;
		}
	}

	public String getExpand2() {
		return expand2;
	}

	public void setExpand2(String expand2) {
		this.expand2 = expand2;
	}

	public String getExpand1() {
		return expand1;
	}

	public void setExpand1(String expand1) {
		this.expand1 = expand1;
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

	public String getM_sStaticName() {
		return m_sStaticName;
	}

	public void setM_sStaticName(String m_sStaticName) {
		this.m_sStaticName = m_sStaticName;
	}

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

	public long getM_poiId() {
		return m_poiId;
	}

	public void setM_poiId(long m_poiId) {
		this.m_poiId = m_poiId;
	}

	public boolean isbOnlinePOI() {
		return bOnlinePOI;
	}

	public void setbOnlinePOI(boolean bOnlinePOI) {
		this.bOnlinePOI = bOnlinePOI;
	}

	public long getM_lServerPoiId() {
		return m_lServerPoiId;
	}

	public void setM_lServerPoiId(long m_lServerPoiId) {
		this.m_lServerPoiId = m_lServerPoiId;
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


	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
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

	/**
	 * Reads m_OrigPoitype, not the m_poiType field; for example, setM_OrigPoitype(5) makes this
	 * return 5.
	 */
	public int getM_poiType() {
		return m_OrigPoitype;
	}

	public void setM_poiType(int m_poiType) {
		this.m_OrigPoitype = m_poiType;
	}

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

	@Override
	public String toString() {
		// Lists ids, coordinates and static-place data only; the expand slots, modify flag, zip
		// path and the sponsor, recommended and original type codes are left out.
		return "FavoriteBean [id=" + id + ", sPlaceName=" + sPlaceName
				+ ", recordTime=" + recordTime + ", pointx=" + pointx
				+ ", pointy=" + pointy + ", m_poiType=" + m_poiType
				+ ", simpleName=" + simpleName + ", m_lServerPoiId="
				+ m_lServerPoiId + ", bOnlinePOI=" + bOnlinePOI + ", m_poiId="
				+ m_poiId + ", m_sStaticName=" + m_sStaticName
				+ ", m_nStaticLng=" + m_nStaticLng + ", m_nStaticLat="
				+ m_nStaticLat + ", m_nSmallPicId=" + m_nSmallPicId
				+ ", m_nPackageId=" + m_nPackageId + "]";
	}

	public boolean isModifyName() {
		return isModifyName;
	}

	public void setModifyName(boolean isModifyName) {
		this.isModifyName = isModifyName;
	}
}
