package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A user the current user has banned, as the ban list answers it.
 */
public class BannedBean implements Serializable {

	private String imageUrl;
	private String nickName;
	private long userId;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public long getUserId() {
		return userId;
	}
}
