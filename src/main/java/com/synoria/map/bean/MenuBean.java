package com.synoria.map.bean;

import java.io.Serializable;

public class MenuBean implements Serializable {

	private int childViewType;
	private long time;
	private int viewMenuType;
	public /*??*/Object IS_NOTICE;

	public int getChildViewType() {
		return childViewType;
	}

	public void setChildViewType(int childViewType) {
		this.childViewType = childViewType;
	}

	public long getTime() {
		return time;
	}

	public int getViewMenuType() {
		return viewMenuType;
	}

	public void setViewMenuType(int viewMenuType) {
		this.viewMenuType = viewMenuType;
	}
}
