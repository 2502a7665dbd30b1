/*
 * Holds the summary record of one guide item: a hotelId and linkPoiId, several int counters and
 * codes, a float rank, a mainPhoto id with a separate photoPath, and a summary text. Every field
 * is stored exactly as given. Nothing here derives rank from the counts or keeps photoPath in step
 * with mainPhoto. Numeric fields read 0 until set and String fields read null.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class GuidBaseInfo implements Serializable{

	private long hotelId;
	private long linkPoiId;// 公共栏目id poi/van id
	 
	private int type;// 导览类型
	private int cuisine;// 是否有菜单
	private int star;// 酒店星级
	/**
	 * Counters are plain ints with no bounds check, so a negative value or a value that has
	 * already wrapped past 2147483647 is kept as given.
	 */
	private int like;// 喜欢的数量
	private int reviewNumber;// 评论的数量
	private int readNumber;// 阅读量
	/**
	 * The float rank stores the nearest float to the given score: 4.7f prints as 4.7, but widened
	 * to double it is 4.699999809265137, so compare with a tolerance.
	 */
	private float rank;//评分
	
	/**
	 * mainPhoto is a numeric id and photoPath a String, and setting one does not update the other.
	 */
	private long mainPhoto;// 主图
	private String photoPath;
	
	private String summary;//简介
	public long getHotelId() {
		return hotelId;
	}
	public void setHotelId(long hotelId) {
		this.hotelId = hotelId;
	}
	public long getLinkPoiId() {
		return linkPoiId;
	}
	public void setLinkPoiId(long linkPoiId) {
		this.linkPoiId = linkPoiId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCuisine() {
		return cuisine;
	}
	public void setCuisine(int cuisine) {
		this.cuisine = cuisine;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public int getLike() {
		return like;
	}
	public void setLike(int like) {
		this.like = like;
	}
	public int getReviewNumber() {
		return reviewNumber;
	}
	public void setReviewNumber(int reviewNumber) {
		this.reviewNumber = reviewNumber;
	}
	public int getReadNumber() {
		return readNumber;
	}
	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}
	public float getRank() {
		return rank;
	}
	public void setRank(float rank) {
		this.rank = rank;
	}
	
	public long getMainPhoto() {
		return mainPhoto;
	}
	public void setMainPhoto(long mainPhoto) {
		this.mainPhoto = mainPhoto;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
}
