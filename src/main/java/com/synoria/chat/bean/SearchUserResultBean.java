package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * A user found by a user search (server or XMPP user directory), passed to the contact page as the
 * "searchresult" extra. type 0 is a user, 7 a group chat.
 */
public class SearchUserResultBean implements Serializable {

	private long userId;
	private String nickName;
	private String avatarUrl;
	private String email;
	private int type;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getType() {
		return type;
	}
}
