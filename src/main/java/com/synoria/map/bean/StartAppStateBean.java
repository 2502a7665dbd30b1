package com.synoria.map.bean;

import java.io.Serializable;

public class StartAppStateBean implements Serializable {

	private /*??*/Object msgType;

	public /*??*/Object getMsgType() {
		return msgType;
	}
}
