package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A hotel a Viator tour picks its travellers up at.
 */
public class PickupHotelBean implements Serializable {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
