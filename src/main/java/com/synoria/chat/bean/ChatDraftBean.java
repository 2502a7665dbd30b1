package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * The unsent text left in the input box of one chat, keyed by the user id (single chat) or room id (group chat) (ChatDraftOperDb).
 */
public class ChatDraftBean implements Serializable {

	private int id;
	private long userIdOrRoomId;
	private String draft;

	public long getUserIdOrRoomId() {
		return userIdOrRoomId;
	}

	public void setUserIdOrRoomId(long userIdOrRoomId) {
		this.userIdOrRoomId = userIdOrRoomId;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}
}
