package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user and the online POIs to ask about for that user.
 */
public class BoobuzParameter implements Serializable {

	private List<BoobuzParamInfo> idArray;
	private long userId;

	public List<BoobuzParamInfo> getIdArray() {
		return idArray;
	}

	public void setIdArray(List<BoobuzParamInfo> idArray) {
		this.idArray = idArray;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
