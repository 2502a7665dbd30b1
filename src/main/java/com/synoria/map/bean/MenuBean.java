package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A row of the menu, notification and moment lists: chat sessions, notifications, moments and
 * customer service messages extend it; a plain MenuBean is a title row. viewMenuType tells the
 * row kind, childViewType which title (IS_NOTICE for notifications), time orders the rows.
 */
public class MenuBean implements Serializable {

	/** childViewType of the notification title row. */
	public static final int IS_NOTICE = 0;

	private int viewMenuType;
	private int childViewType;
	private long time;

	public int getViewMenuType() {
		return viewMenuType;
	}

	public void setViewMenuType(int viewMenuType) {
		this.viewMenuType = viewMenuType;
	}

	public int getChildViewType() {
		return childViewType;
	}

	public void setChildViewType(int childViewType) {
		this.childViewType = childViewType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
