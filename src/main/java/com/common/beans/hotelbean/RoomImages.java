package com.common.beans.hotelbean;

import java.io.Serializable;
import java.util.List;

/**
 * The list is public and stays null when no images were assigned.
 */
public class RoomImages implements Serializable{

	/**
	 * The "RoomImage" element describes additional room image information
	 */
	public List<RoomImageBean> RoomImage;
	

}
