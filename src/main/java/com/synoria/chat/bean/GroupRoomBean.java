package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * A group chat room as the XMPP room service describes it (JSON, read by field name): its id,
 * its JID, its name, and whether the current user owns it.
 */
public class GroupRoomBean implements Serializable {

	private long roomID;
	private String roomJid;
	private String roomName;
	private boolean roomOwer;

	public long getRoomID() {
		return roomID;
	}

	public String getRoomJid() {
		return roomJid;
	}

	public String getRoomName() {
		return roomName;
	}

	public boolean isRoomOwer() {
		return roomOwer;
	}
}
