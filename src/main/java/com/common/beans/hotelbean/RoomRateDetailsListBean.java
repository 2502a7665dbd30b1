/*
 * Wraps the list of RoomRateDetails entries; the getter and setter pass the list object through
 * unchanged.
 */
package com.common.beans.hotelbean;

import java.io.Serializable;
import java.util.List;

public class RoomRateDetailsListBean implements Serializable{
	private List<RoomRateDetails> RoomRateDetails;

	public List<RoomRateDetails> getRoomRateDetails() {
		return RoomRateDetails;
	}

	public void setRoomRateDetails(List<RoomRateDetails> roomRateDetails) {
		RoomRateDetails = roomRateDetails;
	}
	
}
