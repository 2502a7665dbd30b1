package com.synoria.map.bean;

/**
 * A menu row that opens a part of the app; msgType tells which (for example 100000012 the map
 * downloads, 100000003 the map).
 */
public class StartAppStateBean extends MenuBean {

	private int msgType;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
}
