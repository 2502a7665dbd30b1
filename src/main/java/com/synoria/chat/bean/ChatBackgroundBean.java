package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * The background picture chosen for one chat, keyed by the user id (single chat) or room id (group chat) (ChatBackgroundOperDb).
 */
public class ChatBackgroundBean implements Serializable {

	private int id;
	private long userIdOrRoomId;
	private String background;

	public long getUserIdOrRoomId() {
		return userIdOrRoomId;
	}

	public void setUserIdOrRoomId(long userIdOrRoomId) {
		this.userIdOrRoomId = userIdOrRoomId;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}
}
