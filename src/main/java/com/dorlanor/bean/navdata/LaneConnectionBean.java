/*
 * Describes lane connection data for one segment: int laneMarker and direction codes, plus a
 * segment list and a lane list that are each kept as one String.
 */
package com.dorlanor.bean.navdata;

public class LaneConnectionBean {
	private  long 	segId;
	private  int 		laneMarker;
	private  int 		direction;
	/**
	 * Neither list string is split or validated here, so its format is whatever the caller stored.
	 */
	private  String	segIdList;
	private  String    laneList;
	public long getSegId() {
		return segId;
	}
	public void setSegId(long segId) {
		this.segId = segId;
	}
	public int getLaneMarker() {
		return laneMarker;
	}
	public void setLaneMarker(int laneMarker) {
		this.laneMarker = laneMarker;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public String getSegIdList() {
		return segIdList;
	}
	public void setSegIdList(String segIdList) {
		this.segIdList = segIdList;
	}
	public String getLaneList() {
		return laneList;
	}
	public void setLaneList(String laneList) {
		this.laneList = laneList;
	}
	
	
}
