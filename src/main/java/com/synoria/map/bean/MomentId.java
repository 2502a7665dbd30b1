package com.synoria.map.bean;

import java.io.Serializable;

public class MomentId implements Serializable {

	public /*??*/Object momentId;
	public /*??*/Object momentType;
}
