/*
 * Holds the online record of one POI: its id and resource type, the owning user id, a profile,
 * photos, general info, activity counters and timestamps. It is only a data holder, and every
 * accessor reads or writes its field directly. It is Serializable, so serializing an instance also
 * serializes the profile, photo and general-info objects it holds, and those must be serializable
 * too.
 */
package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

public class PoiOnlineInfoBean implements Serializable {
	 private long userId ;
     private long poiId ;
     private int poiResourceType ;
     private  ProfileBean profile; 
     private List<PhotoInfo> poiPhotos ;
     private PoiGenInfoBean genInfo ;  //baseInfo
     /**
      * The counters default to 0 and no accessor checks their range, so negative values pass
      * through unchanged.
      */
     private int readNum;
     private int checkInNum;
     private int talkNum ;
     private int likeNum ;
     private  int  rank;
 	private long createTime;
	private long updateTime;
	private int shareNum;
    
     
     public long getUserId() {
 		return userId;
 	}
 	public void setUserId(long userId) {
 		this.userId = userId;
 	}
 	public long getPoiId() {
 		return poiId;
 	}
 	public void setPoiId(long poiId) {
 		this.poiId = poiId;
 	}
 	public int getPoiResourceType() {
 		return poiResourceType;
 	}
 	public void setPoiResourceType(int poiResourceType) {
 		this.poiResourceType = poiResourceType;
 	}
	/**
	 * The accessor pair is named photos while the field is poiPhotos, so tools that map bean
	 * properties by getter name see a property called photos, not poiPhotos.
	 */
	public List<PhotoInfo> getPhotos() {
 		return poiPhotos;
 	}
 	public void setPhotos(List<PhotoInfo> photos) {
 		this.poiPhotos = photos;
 	}
 	public ProfileBean getProfile() {
 		return profile;
 	}
 	public void setProfile(ProfileBean profile) {
 		this.profile = profile;
 	}
 	public PoiGenInfoBean getGenInfo() {
 		return genInfo;
 	}
 	public void setGenInfo(PoiGenInfoBean genInfo) {
 		this.genInfo = genInfo;
 	}
 	public int getReadNum() {
 		return readNum;
 	}
 	public void setReadNum(int readNum) {
 		this.readNum = readNum;
 	}
 	public int getCheckInNum() {
 		return checkInNum;
 	}
 	public void setCheckInNum(int checkInNum) {
 		this.checkInNum = checkInNum;
 	}
 	public int getTalkNum() {
 		return talkNum;
 	}
 	public void setTalkNum(int talkNum) {
 		this.talkNum = talkNum;
 	}
 	public int getLikeNum() {
 		return likeNum;
 	}
 	public void setLikeNum(int likeNum) {
 		this.likeNum = likeNum;
 	}
 	public int getRank() {
 		return rank;
 	}
 	public void setRank(int rank) {
 		this.rank = rank;
 	}
 	/**
 	 * Returned exactly as stored, unlike MyOrderBean.getCreateTime, which divides by 1000 before
 	 * returning.
 	 */
 	public long getCreateTime() {
 		return createTime;
 	}
 	public void setCreateTime(long createTime) {
 		this.createTime = createTime;
 	}
 	public long getUpdateTime() {
 		return updateTime;
 	}
 	public void setUpdateTime(long updateTime) {
 		this.updateTime = updateTime;
 	}
	public int getShareNum() {
		return shareNum;
	}
	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

}
