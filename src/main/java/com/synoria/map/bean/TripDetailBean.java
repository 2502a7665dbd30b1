package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A stop of one of the user's trips (parentID is the trip's TripRecordBean id, rank the order),
 * kept in the local table.
 */
public class TripDetailBean implements Serializable {

	private int id;
	public int m_OrigPoitype;
	private long m_PoiId;
	private int m_nPackageId;
	private long m_nPicId;
	private int m_nStaticLat;
	private int m_nStaticLng;
	public int m_poiRecommendedType;
	public int m_poiSponsorType;
	private int m_poiType;
	public String m_sOnlineRelativePath;
	private String m_sStaticName;
	public String m_sZipFullPath;
	private String name;
	private String poiAddress;
	private double pointx;
	private double pointy;
	private String simpleName;
	private String street;
	private String cityName;
	private long m_lServerPoiId;
	private int parentID;
	private int rank;
	private boolean bOnlinePOI;

	public int getId() {
		return id;
	}

	public int getM_OrigPoitype() {
		return m_OrigPoitype;
	}

	public void setM_OrigPoitype(int m_OrigPoitype) {
		this.m_OrigPoitype = m_OrigPoitype;
	}

	public long getM_PoiId() {
		return m_PoiId;
	}

	public void setM_PoiId(long m_PoiId) {
		this.m_PoiId = m_PoiId;
	}

	public int getM_nPackageId() {
		return m_nPackageId;
	}

	public void setM_nPackageId(int m_nPackageId) {
		this.m_nPackageId = m_nPackageId;
	}

	public long getM_nPicId() {
		return m_nPicId;
	}

	public void setM_nPicId(long m_nPicId) {
		this.m_nPicId = m_nPicId;
	}

	public int getM_nStaticLat() {
		return m_nStaticLat;
	}

	public void setM_nStaticLat(int m_nStaticLat) {
		this.m_nStaticLat = m_nStaticLat;
	}

	public int getM_nStaticLng() {
		return m_nStaticLng;
	}

	public void setM_nStaticLng(int m_nStaticLng) {
		this.m_nStaticLng = m_nStaticLng;
	}

	public int getM_poiRecommendedType() {
		return m_poiRecommendedType;
	}

	public void setM_poiRecommendedType(int m_poiRecommendedType) {
		this.m_poiRecommendedType = m_poiRecommendedType;
	}

	public int getM_poiSponsorType() {
		return m_poiSponsorType;
	}

	public void setM_poiSponsorType(int m_poiSponsorType) {
		this.m_poiSponsorType = m_poiSponsorType;
	}

	public int getM_poiType() {
		return m_poiType;
	}

	public void setM_poiType(int m_poiType) {
		this.m_poiType = m_poiType;
	}

	public String getM_sOnlineRelativePath() {
		return m_sOnlineRelativePath;
	}

	public void setM_sOnlineRelativePath(String m_sOnlineRelativePath) {
		this.m_sOnlineRelativePath = m_sOnlineRelativePath;
	}

	public String getM_sStaticName() {
		return m_sStaticName;
	}

	public void setM_sStaticName(String m_sStaticName) {
		this.m_sStaticName = m_sStaticName;
	}

	public String getM_sZipFullPath() {
		return m_sZipFullPath;
	}

	public void setM_sZipFullPath(String m_sZipFullPath) {
		this.m_sZipFullPath = m_sZipFullPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoiAddress() {
		return poiAddress;
	}

	public void setPoiAddress(String poiAddress) {
		this.poiAddress = poiAddress;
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

	public String getSimpleName() {
		return simpleName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setM_lServerPoiId(long m_lServerPoiId) {
		this.m_lServerPoiId = m_lServerPoiId;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setbOnlinePOI(boolean bOnlinePOI) {
		this.bOnlinePOI = bOnlinePOI;
	}



	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * The same place: the same POI id, or for stops without one (0) the same position.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TripDetailBean)) {
			return false;
		}
		TripDetailBean other = (TripDetailBean) obj;
		if (m_PoiId != other.m_PoiId) {
			return false;
		}
		return m_PoiId != 0 || (Double.compare(pointx, other.pointx) == 0 && Double.compare(pointy, other.pointy) == 0);
	}

	@Override
	public int hashCode() {
		int result = (int) (m_PoiId ^ (m_PoiId >>> 32));
		if (m_PoiId == 0) {
			long x = Double.doubleToLongBits(pointx);
			long y = Double.doubleToLongBits(pointy);
			result = 31 * result + (int) (x ^ (x >>> 32));
			result = 31 * result + (int) (y ^ (y >>> 32));
		}
		return result;
	}
}
