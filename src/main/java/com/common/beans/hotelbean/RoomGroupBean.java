/*
 * Wraps the list of RoomInfo entries for a rate; the list may be null.
 */
package com.common.beans.hotelbean;

import java.io.Serializable;
import java.util.List;

public class RoomGroupBean implements Serializable{
	public List<RoomInfo> getRoom() {
		return Room;
	}
	public void setRoom(List<RoomInfo> room) {
		Room = room;
	}
	private List<RoomInfo> Room;
	

}
