package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

/**
 * A user (boobuz) as the server sends it, also kept in the local table; the photo list is stored
 * there as JSON text in photoJson.
 */
public class BoobuzInfoBean implements Serializable {

	private String avatar;
	private String category;
	private String city;
	private String country;
	private int followerCounts;
	private int gender;
	private long id;
	private String image;
	private Boolean isMyFollower = false;
	private double lat;
	private int likeNum;
	private double lng;
	private int miles;
	private String nickname;
	private List<PhotoInfo> photo;
	private String photoJson;
	private int poiId;
	@Id
	private int primaryId;
	private float rank;
	private int readNum;
	private String summary;
	private int talkNum;
	private long updateTime;
	private boolean visible;
	private boolean visibleToFriends;

	public String getAvatar() {
		return avatar;
	}

	public String getCategory() {
		return category;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public int getFollowerCounts() {
		return followerCounts;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Boolean getIsMyFollower() {
		return isMyFollower;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getMiles() {
		return miles;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public List<PhotoInfo> getPhoto() {
		return photo;
	}

	public void setPhoto(List<PhotoInfo> photo) {
		this.photo = photo;
	}

	public String getPhotoJson() {
		return photoJson;
	}

	public int getPoiId() {
		return poiId;
	}

	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}

	public int getPrimaryId() {
		return primaryId;
	}

	public float getRank() {
		return rank;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getTalkNum() {
		return talkNum;
	}

	public void setTalkNum(int talkNum) {
		this.talkNum = talkNum;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isVisibleToFriends() {
		return visibleToFriends;
	}


	public void setPhotoJson(String photoJson) {
		this.photoJson = photoJson;
	}

	public void setPrimaryId(int primaryId) {
		this.primaryId = primaryId;
	}
}
