/*
 * Serializable carrier for one place's detail view: title, summary, online and offline text,
 * contact strings, ids, type codes, a photo list, two recommended POI arrays, opening times and an
 * online info bean. The place's position can be held four ways, as an MPoint, string lat/lng, int
 * static lat/lng and float x/y, and nothing here converts between them. Apart from a few public
 * fields, each value sits behind a plain get/set pair.
 */
package com.synoria.bean;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also writes mPoint, onLinePhotoList, coffeeBean, somethingBean and
 * poiOnlineInfoBean, so whenever these are non-null, they and their contents must be serializable
 * too.
 */
public class InformationJumpBean implements Serializable{
	private List<PhotoInfo> onLinePhotoList;
	/**
	 * String fields given "" here return empty rather than null until set; openTimeJson,
	 * offlineOpentime and every object or array field start null.
	 */
	private String title = "";
	private String onLineInfoContent = "";
	private String infoSummary = "";//地址概述
	private String offLineInfoContent = "";
	/**
	 * reourceType, tripId and boobuzUserId are plain values with no checks, and each defaults to
	 * 0.
	 */
	private int reourceType;
	private long tripId;
	private long boobuzUserId;
	private MPoint mPoint;
	/**
	 * Lat and lng as strings, separate from the int m_nStaticLat and m_nStaticLng below; setting
	 * one pair leaves the other unchanged.
	 */
	private String staticLat = "";
	private String staticLng = "";
	private String staticPoiName = "";
	private int packageId;
	private long poiId;
	private boolean bLocalInfo;
	private String tel = "";
	private String webSite = "";
	private String email = "";
	/**
	 * serverId and poiId are separate longs, and setPoiId does not touch serverId.
	 */
	private long  serverId;
	private boolean isShowShare;
	/**
	 * Public and also behind getM_nStaticLat/setM_nStaticLat, so direct writes and setters change
	 * the same value; both start at 0.
	 */
	public int m_nStaticLat=0;
	public int m_nStaticLng=0;

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	/**
	 * Declared after their accessors, which Java allows; x and y start at 0.0f.
	 */
	private float x,y;

	public String getM_sZipFullPath() {
		return m_sZipFullPath;
	}

	public void setM_sZipFullPath(String m_sZipFullPath) {
		this.m_sZipFullPath = m_sZipFullPath;
	}

	public String getM_sOnlineFolderPath() {
		return m_sOnlineFolderPath;
	}

	public void setM_sOnlineFolderPath(String m_sOnlineFolderPath) {
		this.m_sOnlineFolderPath = m_sOnlineFolderPath;
	}

	public boolean isM_bOnlinePOI() {
		return m_bOnlinePOI;
	}

	public void setM_bOnlinePOI(boolean m_bOnlinePOI) {
		this.m_bOnlinePOI = m_bOnlinePOI;
	}

	/**
	 * Public fields that also have accessors above; m_sZipFullPath and m_sOnlineFolderPath start
	 * as "", and m_bOnlinePOI starts as false.
	 */
	public  boolean m_bOnlinePOI=false;
	public String m_sZipFullPath="";
	public String m_sOnlineFolderPath="";
	private int m_nRecommendedType;

	private int m_nOrigPoiType;

	/**
	 * Public with no accessor, and distinct from openTimeJson, which is private.
	 */
	public  String offlineOpentime;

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

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}



	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public MPoint getmPoint() {
		return mPoint;
	}

	public void setmPoint(MPoint mPoint) {
		this.mPoint = mPoint;
	}

	public int getM_nOrigPoiType() {
		return m_nOrigPoiType;
	}

	public void setM_nOrigPoiType(int m_nOrigPoiType) {
		this.m_nOrigPoiType = m_nOrigPoiType;
	}

	public int getM_nRecommendedType() {
		return m_nRecommendedType;
	}

	public void setM_nRecommendedType(int m_nRecommendedType) {
		this.m_nRecommendedType = m_nRecommendedType;
	}

	public List<PhotoInfo> getOnLinePhotoList() {
		return onLinePhotoList;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it show through
	 * getOnLinePhotoList.
	 */
	public void setOnLinePhotoList(List<PhotoInfo> onLinePhotoList) {
		this.onLinePhotoList = onLinePhotoList;
	}

	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public boolean isbLocalInfo() {
		return bLocalInfo;
	}

	public void setbLocalInfo(boolean bLocalInfo) {
		this.bLocalInfo = bLocalInfo;
	}

	public String getOffLineInfoContent() {
		return offLineInfoContent;
	}

	public void setOffLineInfoContent(String offLineInfoContent) {
		this.offLineInfoContent = offLineInfoContent;
	}

	public String getOnLineInfoContent() {
		return onLineInfoContent;
	}

	public void setOnLineInfoContent(String onLineInfoContent) {
		this.onLineInfoContent = onLineInfoContent;
	}

	public long getBoobuzUserId() {
		return boobuzUserId;
	}

	public void setBoobuzUserId(long boobuzUserId) {
		this.boobuzUserId = boobuzUserId;
	}

	public long getTripId() {
		return tripId;
	}

	public void setTripId(long tripId) {
		this.tripId = tripId;
	}

	public int getReourceType() {
		return reourceType;
	}

	public void setReourceType(int reourceType) {
		this.reourceType = reourceType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfoSummary() {
		return infoSummary;
	}

	public void setInfoSummary(String infoSummary) {
		this.infoSummary = infoSummary;
	}

	public String getStaticLat() {
		return staticLat;
	}

	public void setStaticLat(String staticLat) {
		this.staticLat = staticLat;
	}

	public String getStaticLng() {
		return staticLng;
	}

	public void setStaticLng(String staticLng) {
		this.staticLng = staticLng;
	}

	public String getStaticPoiName() {
		return staticPoiName;
	}

	public void setStaticPoiName(String staticPoiName) {
		this.staticPoiName = staticPoiName;
	}



	public RecommendPOIBean[] getCoffeeBean() {
		return coffeeBean;
	}

	/**
	 * Keeps the caller's array reference, as setSomethingBean does; neither copies the elements.
	 */
	public void setCoffeeBean(RecommendPOIBean[] coffeeBean) {
		this.coffeeBean = coffeeBean;
	}

	// 满足什么需求
	public RecommendPOIBean[] getSomethingBean() {
		return somethingBean;
	}

	public void setSomethingBean(RecommendPOIBean[] somethingBean) {
		this.somethingBean = somethingBean;
	}

	private RecommendPOIBean[] coffeeBean;

	private RecommendPOIBean[] somethingBean;



    public String getOpenTimeJson() {
        return openTimeJson;
    }

    public void setOpenTimeJson(String openTimeJson) {
        this.openTimeJson = openTimeJson;
    }

    public PoiOnlineInfoBean getPoiOnlineInfoBean() {
        return poiOnlineInfoBean;
    }

    public void setPoiOnlineInfoBean(PoiOnlineInfoBean poiOnlineInfoBean) {
        this.poiOnlineInfoBean = poiOnlineInfoBean;
    }

    /**
     * Private, declared after its accessors, and starts null.
     */
    private String openTimeJson;



    private  PoiOnlineInfoBean poiOnlineInfoBean;

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public boolean isShowShare() {
		return isShowShare;
	}

	/**
	 * The setter drops the "is" prefix while the field keeps it; isShowShare() reads the same
	 * field.
	 */
	public void setShowShare(boolean showShare) {
		isShowShare = showShare;
	}



}
