package com.synoria.map.bean;

import java.io.Serializable;

public class DeleteDiscoveryReviewEvent implements Serializable {

	public /*??*/Object deletePos;
	public /*??*/Object isDiscovery;
	public /*??*/Object userId;
}
