/*
 * Holds one search result as a mutable, serializable record that extends BaseSearchItem with text,
 * highlight positions, coordinates, ids, type codes and display flags. Most state sits in public
 * fields, and each getter or setter here only returns or assigns one field with no checks, copies
 * or side effects. Writing a field directly and calling its setter therefore have the same effect.
 * A few fields are private and reachable only through accessors, while travelBookSubIds and
 * travelBookPoiIds have no accessors at all. toString builds a one-line summary from part of the
 * state.
 */
package com.common.jnibean;

import com.common.beans.BaseSearchItem;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Serialization covers every non-transient field declared here. With no serialVersionUID declared,
 * Java derives one from the class shape, so adding, removing or retyping a field changes it and
 * instances serialized before the change no longer read back.
 */
public class SearchResultItem extends BaseSearchItem implements Serializable {

	/**
	 * The String fields from here to m_strEndImageName start as null, while m_strAddress,
	 * m_sBookingId, m_iconName and m_sZipFullPath start as empty strings. Code reading an item
	 * that was never filled must handle null for the first group but gets "" for the second.
	 */
	public String m_strSimpleName = null;
	public String m_strResultText = null;
	public String m_strDistance = null;
	/**
	 * Holds whatever int array is assigned, with no length or order enforced, and stays null until
	 * set.
	 */
	public int[] m_arrHighLightPos = null;
	public String m_strBeginImageName = null;
	public String m_strEndImageName = null;
	/**
	 * This and the type and count fields below are plain ints with no range check, so any value is
	 * stored as given and 0 stands for never assigned.
	 */
	public int m_eItemCategory = 0;
	public int m_nViewMoreCount = 0;
	public boolean m_bContainHouseNumber = false;
	public boolean m_bPureDigitHouseBlock = false;
	public boolean m_bIsStreet = false;
	/**
	 * m_fx and m_fy are floats defaulting to 0, while staticLng and staticLat further down are
	 * ints; nothing here converts between the two pairs.
	 */
	public float m_fx = 0f;
	public float m_fy = 0f;
	/**
	 * m_poiId and onlinePoiId below are separate longs; setting one leaves the other at its old
	 * value.
	 */
	public long m_poiId = 0;
	public long m_lTripId = 0;
	public String m_strAddress = "";
	public int m_poitype = 0;
	public int m_OrigPoitype = 0;
	public String m_sBookingId = "";
	public int m_poiSponsorType = 0;
	public int m_poiRecommendedType = 0;
	public int m_poisubtype = 0;
	public String m_iconName = "";
	public int m_brandtype = 0;
	public long m_lSmallPicId = 0;
	public int m_nPackageId = 0;
	public String m_sZipFullPath = "";
	/**
	 * m_nLikeNum through m_nUnit have no lower bound, so a negative number is kept as passed.
	 */
	public int m_nLikeNum = 0;
	public int m_nDisLikeNum = 0;
	public int m_nPrice = 0;
	public int m_nUnit = 0;
	/**
	 * Unlike every other boolean field here, which starts false, this one starts true, so an item
	 * nobody sets keeps true.
	 */
	public boolean m_bBoobuzMale = true;
	public int m_nBoobuzProfileType = 0;
	public int m_nNormalResultIndex = 0;
	/**
	 * Like onlineType, twoRoadId, segIds, showbox and showMuchLines below, the private fields from
	 * here to HNFlag can be read or changed from outside only through their getters and setters.
	 */
	private String onlineResultText;
	private int nAdminId;
	private int nAdminLevel;
	private int HNFlag;
	/**
	 * Has no access modifier, so classes in com.common.jnibean can read and write it directly as
	 * well as through getProvinceId and setProvinceId.
	 */
	long provinceId;

	/**
	 * tourSize and navSize are held as strings, not numbers, and start as null.
	 */
	public String tourSize;
	public String navSize;

	private int onlineType;
	/**
	 * Being public, this flag can change without setOnline; isOnline() and setOnline give it the
	 * bean property name online.
	 */
	public boolean isOnline;
	public String onlinePhotoPath;
	public String top5POI;
	public String directory;
	public String poiSequence;
	public int staticLng;
	public int staticLat;
	public String staticName;
	public String localAddress;
	public long onlinePoiId;

	private long twoRoadId;
	/**
	 * Stays null until setSegIds is called, and getSegIds returns this same array object, so
	 * editing its elements edits this item.
	 */
	private int[] segIds;

	private boolean showbox;

	private boolean showMuchLines;
	
	/**
	 * travelBookSubIds and travelBookPoiIds have no initializer and no accessors, so they start
	 * null and are used only as public fields.
	 */
	public String travelBookSubIds;
	
	public String travelBookPoiIds;

	public boolean isShowbox() {
		return showbox;
	}

	public void setShowbox(boolean showbox) {
		this.showbox = showbox;
	}

	public boolean isShowMuchLines() {
		return showMuchLines;
	}

	public void setShowMuchLines(boolean showMuchLines) {
		this.showMuchLines = showMuchLines;
	}

	public String getM_strAddress() {
		return m_strAddress;
	}

	/**
	 * Accepts null, which replaces the empty-string default, so getM_strAddress can return null
	 * afterwards.
	 */
	public void setM_strAddress(String m_strAddress) {
		this.m_strAddress = m_strAddress;
	}

	public int getM_poisubtype() {
		return m_poisubtype;
	}

	public void setM_poisubtype(int m_poisubtype) {
		this.m_poisubtype = m_poisubtype;
	}

	public int[] getSegIds() {
		return segIds;
	}

	/**
	 * Keeps the caller's array reference rather than a copy, so later writes through that
	 * reference show up in this item.
	 */
	public void setSegIds(int[] segIds) {
		this.segIds = segIds;
	}

	public long getTwoRoadId() {
		return twoRoadId;
	}

	public void setTwoRoadId(long twoRoadId) {
		this.twoRoadId = twoRoadId;
	}

	public String getM_strResultText() {
		return m_strResultText;
	}

	public void setM_strResultText(String m_strResultText) {
		this.m_strResultText = m_strResultText;
	}

	public int getM_nNormalResultIndex() {
		return m_nNormalResultIndex;
	}

	public void setM_nNormalResultIndex(int m_nNormalResultIndex) {
		this.m_nNormalResultIndex = m_nNormalResultIndex;
	}

	public String getM_strDistance() {
		return m_strDistance;
	}

	public void setM_strDistance(String m_strDistance) {
		this.m_strDistance = m_strDistance;
	}

	/**
	 * Returns the stored array itself, so the caller shares it with this item.
	 */
	public int[] getM_arrHighLightPos() {
		return m_arrHighLightPos;
	}

	public void setM_arrHighLightPos(int[] m_arrHighLightPos) {
		this.m_arrHighLightPos = m_arrHighLightPos;
	}

	public String getM_strBeginImageName() {
		return m_strBeginImageName;
	}

	public void setM_strBeginImageName(String m_strBeginImageName) {
		this.m_strBeginImageName = m_strBeginImageName;
	}

	public String getM_strEndImageName() {
		return m_strEndImageName;
	}

	public void setM_strEndImageName(String m_strEndImageName) {
		this.m_strEndImageName = m_strEndImageName;
	}

	public int getM_eItemCategory() {
		return m_eItemCategory;
	}

	public void setM_eItemCategory(int m_eItemCategory) {
		this.m_eItemCategory = m_eItemCategory;
	}

	public int getM_nViewMoreCount() {
		return m_nViewMoreCount;
	}

	public void setM_nViewMoreCount(int m_nViewMoreCount) {
		this.m_nViewMoreCount = m_nViewMoreCount;
	}

	public boolean isM_bContainHouseNumber() {
		return m_bContainHouseNumber;
	}

	public void setM_bContainHouseNumber(boolean m_bContainHouseNumber) {
		this.m_bContainHouseNumber = m_bContainHouseNumber;
	}

	public boolean isM_bPureDigitHouseBlock() {
		return m_bPureDigitHouseBlock;
	}

	public void setM_bPureDigitHouseBlock(boolean m_bPureDigitHouseBlock) {
		this.m_bPureDigitHouseBlock = m_bPureDigitHouseBlock;
	}

	public boolean isM_bIsStreet() {
		return m_bIsStreet;
	}

	public void setM_bIsStreet(boolean m_bIsStreet) {
		this.m_bIsStreet = m_bIsStreet;
	}

	public float getM_fx() {
		return m_fx;
	}

	public void setM_fx(float m_fx) {
		this.m_fx = m_fx;
	}

	public float getM_fy() {
		return m_fy;
	}

	public void setM_fy(float m_fy) {
		this.m_fy = m_fy;
	}

	public long getM_poiId() {
		return m_poiId;
	}

	public void setM_poiId(long m_poiId) {
		this.m_poiId = m_poiId;
	}

	public long getM_lTripId() {
		return m_lTripId;
	}

	public void setM_lTripId(long m_lTripId) {
		this.m_lTripId = m_lTripId;
	}

	public String getM_strSimpleName() {
		return m_strSimpleName;
	}

	public void setM_strSimpleName(String m_strSimpleName) {
		this.m_strSimpleName = m_strSimpleName;
	}

	public int getHNFlag() {
		return HNFlag;
	}

	/**
	 * No this. is needed because the parameter hNFlag differs in case from the field HNFlag, so it
	 * does not shadow the field.
	 */
	public void setHNFlag(int hNFlag) {
		HNFlag = hNFlag;
	}

	public long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(long provinceId) {
		this.provinceId = provinceId;
	}

	public int getM_poitype() {
		return m_poitype;
	}

	public void setM_poitype(int m_poitype) {
		this.m_poitype = m_poitype;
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

	public String getM_sBookingId() {
		return m_sBookingId;
	}

	public void setM_sBookingId(String m_sBookingId) {
		this.m_sBookingId = m_sBookingId;
	}

	public String getM_iconName() {
		return m_iconName;
	}

	public void setM_iconName(String m_iconName) {
		this.m_iconName = m_iconName;
	}

	public int getM_brandtype() {
		return m_brandtype;
	}

	public void setM_brandtype(int m_brandtype) {
		this.m_brandtype = m_brandtype;
	}

	public long getM_lSmallPicId() {
		return m_lSmallPicId;
	}

	public void setM_lSmallPicId(long m_lSmallPicId) {
		this.m_lSmallPicId = m_lSmallPicId;
	}

	public int getM_nPackageId() {
		return m_nPackageId;
	}

	public void setM_nPackageId(int m_nPackageId) {
		this.m_nPackageId = m_nPackageId;
	}

	public String getM_sZipFullPath() {
		return m_sZipFullPath;
	}

	public void setM_sZipFullPath(String m_sZipFullPath) {
		this.m_sZipFullPath = m_sZipFullPath;
	}

	public int getM_nLikeNum() {
		return m_nLikeNum;
	}

	public void setM_nLikeNum(int m_nLikeNum) {
		this.m_nLikeNum = m_nLikeNum;
	}

	public int getM_nDisLikeNum() {
		return m_nDisLikeNum;
	}

	public void setM_nDisLikeNum(int m_nDisLikeNum) {
		this.m_nDisLikeNum = m_nDisLikeNum;
	}

	public String getTourSize() {
		return tourSize;
	}

	public void setTourSize(String tourSize) {
		this.tourSize = tourSize;
	}

	public String getNavSize() {
		return navSize;
	}

	public void setNavSize(String navSize) {
		this.navSize = navSize;
	}

	public int getM_nPrice() {
		return m_nPrice;
	}

	public void setM_nPrice(int m_nPrice) {
		this.m_nPrice = m_nPrice;
	}

	public int getM_nUnit() {
		return m_nUnit;
	}

	public void setM_nUnit(int m_nUnit) {
		this.m_nUnit = m_nUnit;
	}

	public boolean isM_bBoobuzMale() {
		return m_bBoobuzMale;
	}

	public void setM_bBoobuzMale(boolean m_bBoobuzMale) {
		this.m_bBoobuzMale = m_bBoobuzMale;
	}

	public int getM_nBoobuzProfileType() {
		return m_nBoobuzProfileType;
	}

	public void setM_nBoobuzProfileType(int m_nBoobuzProfileType) {
		this.m_nBoobuzProfileType = m_nBoobuzProfileType;
	}

	public String getOnlineResultText() {
		return onlineResultText;
	}

	public void setOnlineResultText(String onlineResultText) {
		this.onlineResultText = onlineResultText;
	}

	public int getnAdminId() {
		return nAdminId;
	}

	public void setnAdminId(int nAdminId) {
		this.nAdminId = nAdminId;
	}

	public int getnAdminLevel() {
		return nAdminLevel;
	}

	public void setnAdminLevel(int nAdminLevel) {
		this.nAdminLevel = nAdminLevel;
	}

	public int getOnlineType() {
		return onlineType;
	}

	public void setOnlineType(int onlineType) {
		this.onlineType = onlineType;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getOnlinePhotoPath() {
		return onlinePhotoPath;
	}

	public void setOnlinePhotoPath(String onlinePhotoPath) {
		this.onlinePhotoPath = onlinePhotoPath;
	}

	public String getTop5POI() {
		return top5POI;
	}

	public void setTop5POI(String top5POI) {
		this.top5POI = top5POI;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getPoiSequence() {
		return poiSequence;
	}

	public void setPoiSequence(String poiSequence) {
		this.poiSequence = poiSequence;
	}

	public int getStaticLng() {
		return staticLng;
	}

	public void setStaticLng(int staticLng) {
		this.staticLng = staticLng;
	}

	public int getStaticLat() {
		return staticLat;
	}

	public void setStaticLat(int staticLat) {
		this.staticLat = staticLat;
	}

	public String getStaticName() {
		return staticName;
	}

	public void setStaticName(String staticName) {
		this.staticName = staticName;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	public long getOnlinePoiId() {
		return onlinePoiId;
	}

	public void setOnlinePoiId(long onlinePoiId) {
		this.onlinePoiId = onlinePoiId;
	}

	@Override
	public String toString() {
		// Joins a fixed subset of fields into one line, and BaseSearchItem's state is not
		// included. Null strings print as "null", and the highlight array goes through
		// Arrays.toString, which also prints "null" when unset. Fields such as m_strAddress,
		// m_poitype, provinceId, the online fields and segIds are left out, so a new field appears
		// here only if it is added to this expression.
		return "SearchResultItem [m_strResultText=" + m_strResultText
				+ ", m_strDistance=" + m_strDistance + ", m_arrHighLightPos="
				+ Arrays.toString(m_arrHighLightPos) + ", m_strBeginImageName="
				+ m_strBeginImageName + ", m_strEndImageName="
				+ m_strEndImageName + ", m_eItemCategory=" + m_eItemCategory
				+ ", m_bContainHouseNumber=" + m_bContainHouseNumber
				+ ", m_bPureDigitHouseBlock=" + m_bPureDigitHouseBlock
				+ ", m_bIsStreet=" + m_bIsStreet + ", m_fx=" + m_fx
				+ ", m_fy=" + m_fy + ", m_poiId=" + m_poiId
				+ ", m_strSimpleName=" + m_strSimpleName + ", m_OrigPoitype="
				+ m_OrigPoitype + ", m_iconName=" + m_iconName
				+ ", m_brandtype=" + m_brandtype + ", m_nSmallPicId="
				+ m_lSmallPicId + ", m_nPackageId=" + m_nPackageId
				+ ", m_nLikeNum=" + m_nLikeNum + ", m_nDisLikeNum="
				+ m_nDisLikeNum + "]";
	}

}
