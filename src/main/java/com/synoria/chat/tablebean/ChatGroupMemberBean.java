package com.synoria.chat.tablebean;

import java.io.Serializable;

/**
 * A member of a group chat, as the room service lists it (JSON) and as stored for the member list
 * and member search: a row per room, member and owning user (ownerId, the logged-in user).
 */
public class ChatGroupMemberBean implements Serializable {

	private int id;
	private long roomId;
	private long userId;
	private long ownerId;
	private String nickName;
	private String imgUrl;
	private long createTime;

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public long getCreateTime() {
		return createTime;
	}
}
