package com.synoria.map.bean;

import java.io.Serializable;

public class HttpReqCountBean implements Serializable {

	private /*??*/Object count;
	private /*??*/Object methodName;
	private /*??*/Object totalSize;

	public /*??*/Object getCount() {
		return count;
	}

	public /*??*/Object getMethodName() {
		return methodName;
	}

	public /*??*/Object getTotalSize() {
		return totalSize;
	}
}
