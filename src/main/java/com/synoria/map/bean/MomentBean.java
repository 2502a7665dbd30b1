package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.util.List;

/**
 * A moment (post) of a user with its place, text, photos and counters, as the server sends it;
 * shown as a row of the moment lists.
 */
public class MomentBean extends MenuBean {

	private String address;
	private List<PhotoInfo> attachments;
	private String city;
	private int commentNum;
	private String content;
	private long createTime;
	private int likeNum;
	private long momentId;
	private int momentType;
	private float posX;
	private float posY;
	private float rank;
	private int shareNum;
	private long updateTime;
	private long userId;
	private int viewNum;
	private int viewType;

	public String getAddress() {
		return address;
	}

	public List<PhotoInfo> getAttachments() {
		return attachments;
	}

	public String getCity() {
		return city;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public long getMomentId() {
		return momentId;
	}

	public int getMomentType() {
		return momentType;
	}

	public float getPosX() {
		return posX;
	}

	public float getPosY() {
		return posY;
	}

	public float getRank() {
		return rank;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public long getUserId() {
		return userId;
	}

	public int getViewNum() {
		return viewNum;
	}

	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
