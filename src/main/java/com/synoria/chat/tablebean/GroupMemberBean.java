package com.synoria.chat.tablebean;

import java.io.Serializable;

/**
 * A member of a group chat room as used for the group avatar: the room service lists the members
 * (JSON), and each row keeps the local copy of the member's picture (nativeImgUrl).
 */
public class GroupMemberBean implements Serializable {

	private int id;
	private long roomId;
	private long userId;
	private String nickName;
	private String imgUrl;
	private String nativeImgUrl;

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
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

	public String getNativeImgUrl() {
		return nativeImgUrl;
	}

	public void setNativeImgUrl(String nativeImgUrl) {
		this.nativeImgUrl = nativeImgUrl;
	}
}
