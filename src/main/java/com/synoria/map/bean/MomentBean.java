package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class MomentBean implements Serializable {

	private String address;
	private List attachments;
	private String city;
	private int commentNum;
	private String content;
	private long createTime;
	private int likeNum;
	private long momentId;
	private int momentType;
	private /*??*/Object posX;
	private /*??*/Object posY;
	private float rank;
	private int shareNum;
	private /*??*/Object updateTime;
	private /*??*/Object userId;
	private int viewNum;
	private int viewType;

	public String getAddress() {
		return address;
	}

	public List getAttachments() {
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

	public /*??*/Object getPosX() {
		return posX;
	}

	public /*??*/Object getPosY() {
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

	public /*??*/Object getUpdateTime() {
		return updateTime;
	}

	public /*??*/Object getUserId() {
		return userId;
	}

	public int getViewNum() {
		return viewNum;
	}

	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
