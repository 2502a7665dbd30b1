/*
 * Holds the address of one room image.
 */
package com.common.beans.hotelbean;

import java.io.Serializable;

public class RoomImageBean implements Serializable{
	/**
	 * Room image url
	 */
	public String url;
	
}
