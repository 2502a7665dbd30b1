/*
 * Carries the outcome of an operation on an experience record, such as a send, upload, deletion,
 * contact removal or history load, as one mutable object. Getters and setters store and return
 * values directly. The two list setters keep the caller's list reference rather than a copy. Most
 * flags are independent, so a sender sets only those that apply and a reader checks only the ones
 * it handles.
 */
package com.synoria.chat.bean;

import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;

import java.util.List;

public class SendExperienceSuccessEvent {
	
	private int dataBaseId;
	
	private boolean sending; 
	
	/**
	 * Accepts any int through setSendState. It is stored apart from the sending boolean, and no
	 * method keeps the two consistent.
	 */
	private int sendState;//0,发送成功 1,升级失败 2,升级成功,3,正在上传送中, 4,加载更多的历史经历
	
	private long flagTime;
	
	private long createTime;   
	
	private List<PhotoInfo> photoInfos;
	
	private int expId;
	
	private boolean isDelete;
	
	private long loadMoreTime;

	/**
	 * Explicitly starts false, as do isHaveFriendAdd and loadMoreSuccess; the other booleans get
	 * the same default implicitly.
	 */
	private boolean isLoadMore = false;
	
	private boolean isDeleteContact;
	
	/**
	 * A long, unlike the int expId and dataBaseId, so user and record identifiers are not
	 * interchangeable without a cast.
	 */
	private long deleteUserId;
	
	private boolean isHaveFriendAdd = false;
	
	private String userString;
	
	private boolean loadMoreSuccess = false;

	private boolean isReceiveSuccess;
	
	private List<InfoBarItem> mInfoList;
	
	public boolean isLoadMoreSuccess() {
		return loadMoreSuccess;
	}

	public void setLoadMoreSuccess(boolean loadMoreSuccess) {
		this.loadMoreSuccess = loadMoreSuccess;
	}

	public boolean isReceiveSuccess() {
		return isReceiveSuccess;
	}

	public void setReceiveSuccess(boolean isReceiveSuccess) {
		this.isReceiveSuccess = isReceiveSuccess;
	}

	public String getUserString() {
		return userString;
	}

	public void setUserString(String userString) {
		this.userString = userString;
	}

	public boolean isHaveFriendAdd() {
		return isHaveFriendAdd;
	}

	public void setHaveFriendAdd(boolean isHaveFriendAdd) {
		this.isHaveFriendAdd = isHaveFriendAdd;
	}

	public boolean isDeleteContact() {
		return isDeleteContact;
	}

	public void setDeleteContact(boolean isDeleteContact) {
		this.isDeleteContact = isDeleteContact;
	}

	public long getDeleteUserId() {
		return deleteUserId;
	}

	public void setDeleteUserId(long deleteUserId) {
		this.deleteUserId = deleteUserId;
	}

	public List<InfoBarItem> getmInfoList() {
		return mInfoList;
	}

	/**
	 * Stores the given list itself, so later changes made by the caller are visible through
	 * getmInfoList; null is accepted as is.
	 */
	public void setmInfoList(List<InfoBarItem> mInfoList) {
		this.mInfoList = mInfoList;
	}

	public boolean isLoadMore() {
		return isLoadMore;
	}

	public void setLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}

	public long getLoadMoreTime() {
		return loadMoreTime;
	}

	public void setLoadMoreTime(long loadMoreTime) {
		this.loadMoreTime = loadMoreTime;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public int getExpId() {
		return expId;
	}

	public void setExpId(int expId) {
		this.expId = expId;
	}

	public List<PhotoInfo> getPhotoInfos() {
		return photoInfos;
	}

	/**
	 * Also keeps the caller's list reference unchanged, with no copy and no null check.
	 */
	public void setPhotoInfos(List<PhotoInfo> photoInfos) {
		this.photoInfos = photoInfos;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getFlagTime() {
		return flagTime;
	}

	public void setFlagTime(long flagTime) {
		this.flagTime = flagTime;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}

	public int getDataBaseId() {
		return dataBaseId;
	}

	public void setDataBaseId(int dataBaseId) {
		this.dataBaseId = dataBaseId;
	}
	

}
