/*
 * Gathers the values handed over when one app opens another: the target action, the source
 * package, and map position, point-of-interest ids, share text and travel-book details. It is a
 * mutable bean with one getter and setter per field and no other logic. Whoever builds it fills
 * only what that jump needs, and the rest keep the Java defaults of 0, false or null. Because it
 * is Serializable, the whole bean can be passed as one object, and every field goes with it,
 * including the user-info list.
 */
package com.common.beans;

import java.io.Serializable;
import java.util.List;

/**
 * App互跳的时候包含数据
 */
public class AppJumpInfoBean implements Serializable {
	private String action;// 跳转到app 的action.
	private String fromPackageName;// 从那个app跳转过来的
	private int cityId;
	private long photoId;
    private long tripOrTravelBookId;
	/**
	 * navX and navY are doubles while lat and lng below are longs. Nothing here converts between
	 * the two pairs, so a reader must use the pair the sender actually filled.
	 */
	private double navX;
	private double navY;
	private float fx;
	private float fy;

	private String m_sStaticName;
	private String m_sOnlineRelativePath;
	private String navName;
	private int poiType;
	private long currentId;

	private long lat;
	private long lng;
	/**
	 * The array is stored and returned as the same object, not a copy. Edits the caller makes
	 * after setPoiIds are visible to anyone who reads it later.
	 */
	private long[] poiIds;
   //分享处数据
	private String shareJson;

	//游记处数据
	private String travelBookPoiIds;
	/**
	 * travelBookPoiIds and travelBookSubIds hold their ids as single strings rather than arrays.
	 * Any separator format is therefore set by whoever fills and reads them, and nothing here
	 * parses them.
	 */
	private String travelBookSubIds;
	private int clickJumpMapId;  // 游记次页到地图主页面后点击弹出poi详情的当前poi的mapId  旧版离线景点
	/**
	 * Like the fields above, it stays null until setTravelBookName runs, even though it sits among
	 * the accessors.
	 */
	private String travelBookName;

	public String getTravelBookName() {
		return travelBookName;
	}

	public void setTravelBookName(String travelBookName) {
		this.travelBookName = travelBookName;
	}

	/**
	 * Explicitly false by default. The accessor pair is isOnline and setOnline, which is the bean
	 * naming for a boolean property called online.
	 */
	private boolean isOnline = false;
	/**
	 * When this bean is serialized, the list and each of its elements are written with it. The
	 * element type must therefore be serializable for serialization to succeed.
	 */
	private List<AppJumpUserInfoBean> userInfoBeanList;

	public String getM_sOnlineRelativePath() {
		return m_sOnlineRelativePath;
	}

	public void setM_sOnlineRelativePath(String m_sOnlineRelativePath) {
		this.m_sOnlineRelativePath = m_sOnlineRelativePath;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean online) {
		isOnline = online;
	}



	public String getTravelBookPoiIds() {
		return travelBookPoiIds;
	}

	public void setTravelBookPoiIds(String travelBookPoiIds) {
		this.travelBookPoiIds = travelBookPoiIds;
	}


	public String getTravelBookSubIds() {
		return travelBookSubIds;
	}

	public void setTravelBookSubIds(String travelBookSubIds) {
		this.travelBookSubIds = travelBookSubIds;
	}

	private String poiSqeuence;  // 当前poi所处的poi序列

	public String getPoiSqeuence() {
		return poiSqeuence;
	}

	public void setPoiSqeuence(String poiSqeuence) {
		this.poiSqeuence = poiSqeuence;
	}

	public int getClickJumpMapId() {
		return clickJumpMapId;
	}

	public void setClickJumpMapId(int clickJumpMapId) {
		this.clickJumpMapId = clickJumpMapId;
	}



	public long getTripOrTravelBookId() {
		return tripOrTravelBookId;
	}

	public void setTripOrTravelBookId(long tripOrTravelBookId) {
		this.tripOrTravelBookId = tripOrTravelBookId;
	}

	public int getPoiType() {
		return poiType;
	}

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}

	public long[] getPoiIds() {
		return poiIds;
	}

	public void setPoiIds(long[] poiIds) {
		this.poiIds = poiIds;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public double getNavX() {
		return navX;
	}

	public void setNavX(double navX) {
		this.navX = navX;
	}

	public double getNavY() {
		return navY;
	}

	public void setNavY(double navY) {
		this.navY = navY;
	}

	public String getNavName() {
		return navName;
	}

	public void setNavName(String navName) {
		this.navName = navName;
	}

	/**
	 * Declared in the middle of the class; like the other ints, it is 0 until setLoadMoreType is
	 * called.
	 */
	private int loadMoreType;

	public int getLoadMoreType() {
		return loadMoreType;
	}

	public void setLoadMoreType(int loadMoreType) {
		this.loadMoreType = loadMoreType;
	}

	public float getFx() {
		return fx;
	}

	public void setFx(float fx) {
		this.fx = fx;
	}

	public float getFy() {
		return fy;
	}

	public void setFy(float fy) {
		this.fy = fy;
	}

	public long getLat() {
		return lat;
	}

	public void setLat(long lat) {
		this.lat = lat;
	}

	public long getLng() {
		return lng;
	}

	public void setLng(long lng) {
		this.lng = lng;
	}

	public String getM_sStaticName() {
		return m_sStaticName;
	}

	public void setM_sStaticName(String m_sStaticName) {
		this.m_sStaticName = m_sStaticName;
	}

	public long getCurrentId() {
		return currentId;
	}

	public void setCurrentId(long currentId) {
		this.currentId = currentId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getFromPackageName() {
		return fromPackageName;
	}

	public void setFromPackageName(String fromPackageName) {
		this.fromPackageName = fromPackageName;
	}

	public String getShareJson() {
		return shareJson;
	}

	public void setShareJson(String shareJson) {
		this.shareJson = shareJson;
	}

	public List<AppJumpUserInfoBean> getUserInfoBeanList() {
		return userInfoBeanList;
	}

	public void setUserInfoBeanList(List<AppJumpUserInfoBean> userInfoBeanList) {
		this.userInfoBeanList = userInfoBeanList;
	}
}
