package com.synoria.im.tablebean;

import com.synoria.utils.SettingUtil;

import java.io.Serializable;

/**
 * A chat background picture, a row of the IM database (ImDb; the fields are the columns).
 * backgroundType 1 is the background of all chats, 2 the background of one conversation (rid,
 * ctype). isDeleted marks a removed personal background (kept with an empty path until the next
 * all-chats background is set). selfId is the user logged in when the row was made.
 */
public class ImChatBackgroundBean implements Serializable {

	private int id;
	private long rid;
	private int ctype;
	private int backgroundType;
	private String path;
	private boolean isDeleted;
	private long selfId = SettingUtil.getInstance().getUserId();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getBackgroundType() {
		return backgroundType;
	}

	public void setBackgroundType(int backgroundType) {
		this.backgroundType = backgroundType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
}
