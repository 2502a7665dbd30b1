/*
 * Holds a room's code with a short and a long description as plain string fields; nothing is
 * checked or defaulted, so any unset value reads as null.
 */
package com.common.beans.hotelbean;

import java.io.Serializable;

public class RoomType implements Serializable{
	
	private String roomCode;
	private String descriptionLong;
	private String description;

	public String getRoomCode() {
		return roomCode;
	}

	public void setRoomCode(String roomCode) {
		this.roomCode = roomCode;
	}

	public String getDescriptionLong() {
		return descriptionLong;
	}

	public void setDescriptionLong(String descriptionLong) {
		this.descriptionLong = descriptionLong;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
}
