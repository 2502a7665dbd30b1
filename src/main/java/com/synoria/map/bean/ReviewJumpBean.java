/*
 * Gathers what a review screen for one POI needs: the POI detail bean, coordinates, overall rank,
 * review count and per-rank totals, and several lists of recommendations kept apart by source. It
 * also holds navigation state such as the click position, the info-bar item, trip, product and
 * experience ids, and several boolean flags. Many fields are public and also have accessors, so a
 * direct write and a setter change the same value. Every list setter keeps the caller's reference
 * rather than a copy. It is Serializable, so the beans it holds must be serializable too.
 */
package com.synoria.map.bean;

import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.jnibean.ReviewRankInfo;

import java.io.Serializable;
import java.util.List;

public class ReviewJumpBean  implements Serializable{
	private POIDetailInfoBean poiDetailInfoBean;
	/**
	 * The position is held twice: fx and fy as doubles and lat and lng as ints. No method here
	 * converts one pair into the other or keeps them in step.
	 */
	private double fx;
	private double fy;
	public String fullZipPath; 
	/**
	 * Public with a getter and a setter further down, so writes can bypass setM_fRank. It starts
	 * at 0 until set.
	 */
	public float m_fRank=0 ;
	private int lat;
	private int lng;
	/**
	 * Four recommendation lists, plus onLineNativeBeanList below, are stored separately and never
	 * merged here; each stays null until its setter runs.
	 */
	private List <RecommendationBean> recommendationBeans;
	private long poiId;
	private int poiType;
	private String poiName;
	private String title;
	private List<RecommendationBean> onLineBeanList;
	private List<RecommendationBean> offLineBeanList;
	private List<RecommendationBean> dataBaseBeanList;
	/**
	 * No accessor in this class derives the rank info from the count fields or the reverse; each
	 * is set on its own.
	 */
	private ReviewRankInfo reviewRankInfo;
	/**
	 * A private flag read through isOnLine and setOnLine. It is separate from the public
	 * isOnlineInfo further down, even though the two names differ only slightly.
	 */
	private boolean isOnLine;
	private boolean isFlushScore;
	private boolean isClickTitle;
	private long experienceId;
	/**
	 * The review count and five rank totals start at 0. Nothing here checks that the totals add up
	 * to m_nReviewNum.
	 */
	public int m_nReviewNum=0;
	public int m_nRank1Total=0;
	public int m_nRank2Total=0;
	public int m_nRank3Total=0;
	public int m_nRank4Total=0;
	public int m_nRank5Total=0;
	private InfoBarItem mInfoBarItem;
	public int clickPos=0;
	private List<RecommendationBean> onLineNativeBeanList;
	/**
	 * Its setter is setOnlineInfo, while setOnLine writes the other flag, isOnLine, so choosing
	 * the wrong one of the two leaves this value unchanged.
	 */
	public boolean isOnlineInfo = false;

	public boolean isOnlineInfo() {
		return isOnlineInfo;
	}
	public void setOnlineInfo(boolean onlineInfo) {
		isOnlineInfo = onlineInfo;
	}

	public long tripId;
	public long getTripId() {
		return tripId;
	}
	public void setTripId(long tripId) {
		this.tripId = tripId;
	}


	/**
	 * With the accessors isbProduct and setbProduct, bean tools see this as a property named
	 * bProduct.
	 */
	public boolean bProduct;
	public boolean isbProduct() {
		return bProduct;
	}
	public void setbProduct(boolean bProduct) {
		this.bProduct = bProduct;
	}
	public long productId;
	public long getProductId() {
		return productId;
	}
	public void setProductId(long productId) {
		this.productId = productId;
	}
	public int getClickPos() {
		return clickPos;
	}
	public void setClickPos(int clickPos) {
		this.clickPos = clickPos;
	}
	/**
	 * The lowercase m after get makes bean tools read the property as mInfoBarItem.
	 */
	public InfoBarItem getmInfoBarItem() {
		return mInfoBarItem;
	}
	public void setmInfoBarItem(InfoBarItem mInfoBarItem) {
		this.mInfoBarItem = mInfoBarItem;
	}
	public POIDetailInfoBean getPoiDetailInfoBean() {
		return poiDetailInfoBean;
	}
	public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean) {
		this.poiDetailInfoBean = poiDetailInfoBean;
	}
	public double getFx() {
		return fx;
	}
	public void setFx(double fx) {
		this.fx = fx;
	}
	public double getFy() {
		return fy;
	}
	public void setFy(double fy) {
		this.fy = fy;
	}
	public String getFullZipPath() {
		return fullZipPath;
	}
	public void setFullZipPath(String fullZipPath) {
		this.fullZipPath = fullZipPath;
	}
	public float getM_fRank() {
		return m_fRank;
	}
	public int getLat() {
		return lat;
	}
	public void setLat(int lat) {
		this.lat = lat;
	}
	public int getLng() {
		return lng;
	}
	public void setLng(int lng) {
		this.lng = lng;
	}
	public void setM_fRank(float m_fRank) {
		this.m_fRank = m_fRank;
	}
	public int getM_nReviewNum() {
		return m_nReviewNum;
	}
	public void setM_nReviewNum(int m_nReviewNum) {
		this.m_nReviewNum = m_nReviewNum;
	}
	public int getM_nRank1Total() {
		return m_nRank1Total;
	}
	public void setM_nRank1Total(int m_nRank1Total) {
		this.m_nRank1Total = m_nRank1Total;
	}
	public int getM_nRank2Total() {
		return m_nRank2Total;
	}
	public void setM_nRank2Total(int m_nRank2Total) {
		this.m_nRank2Total = m_nRank2Total;
	}
	public int getM_nRank3Total() {
		return m_nRank3Total;
	}
	public void setM_nRank3Total(int m_nRank3Total) {
		this.m_nRank3Total = m_nRank3Total;
	}
	public int getM_nRank4Total() {
		return m_nRank4Total;
	}
	public void setM_nRank4Total(int m_nRank4Total) {
		this.m_nRank4Total = m_nRank4Total;
	}
	public int getM_nRank5Total() {
		return m_nRank5Total;
	}
	public void setM_nRank5Total(int m_nRank5Total) {
		this.m_nRank5Total = m_nRank5Total;
	}
	public List<RecommendationBean> getOffLineBeanList() {
		return offLineBeanList;
	}
	public void setOffLineBeanList(List<RecommendationBean> offLineBeanList) {
		this.offLineBeanList = offLineBeanList;
	}
	public List<RecommendationBean> getOnLineBeanList() {
		return onLineBeanList;
	}
	public void setOnLineBeanList(List<RecommendationBean> onLineBeanList) {
		this.onLineBeanList = onLineBeanList;
	}
	public List<RecommendationBean> getDataBaseBeanList() {
		return dataBaseBeanList;
	}
	public void setDataBaseBeanList(List<RecommendationBean> dataBaseBeanList) {
		this.dataBaseBeanList = dataBaseBeanList;
	}
	public ReviewRankInfo getReviewRankInfo() {
		return reviewRankInfo;
	}
	public void setReviewRankInfo(ReviewRankInfo reviewRankInfo) {
		this.reviewRankInfo = reviewRankInfo;
	}
	public long getExperienceId() {
		return experienceId;
	}
	public void setExperienceId(long experienceId) {
		this.experienceId = experienceId;
	}
	public boolean isOnLine() {
		return isOnLine;
	}
	public void setOnLine(boolean isOnLine) {
		this.isOnLine = isOnLine;
	}
	public boolean isFlushScore() {
		return isFlushScore;
	}
	public void setFlushScore(boolean isFlushScore) {
		this.isFlushScore = isFlushScore;
	}
	public List<RecommendationBean> getRecommendationBeans() {
		return recommendationBeans;
	}
	public void setRecommendationBeans(
			List<RecommendationBean> recommendationBeans) {
		this.recommendationBeans = recommendationBeans;
	}
	public boolean isClickTitle() {
		return isClickTitle;
	}
	public void setClickTitle(boolean isClickTitle) {
		this.isClickTitle = isClickTitle;
	}


	public long getPoiId() {
		return poiId;
	}
	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}
	public int getPoiType() {
		return poiType;
	}
	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}
	public String getPoiName() {
		return poiName;
	}
	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<RecommendationBean> getOnLineNativeBeanList() {
		return onLineNativeBeanList;
	}
	public void setOnLineNativeBeanList(
			List<RecommendationBean> onLineNativeBeanList) {
		this.onLineNativeBeanList = onLineNativeBeanList;
	}
}
