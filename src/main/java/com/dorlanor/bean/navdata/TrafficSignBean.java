/*
 * Holds one traffic sign record for a segment: type, direction and speed limit codes, house number
 * data, a lane count for each direction with four lane slots each, and a float x/y position. Every
 * field is a primitive, so unset values read as 0 rather than null. No setter validates a range or
 * links one field to another.
 */
package com.dorlanor.bean.navdata;

/**@Title trafficSign
 */

public class TrafficSignBean {
 	private long segId;
 	private int type;
 	private int direction;
 	private int speedLimit;
 	private int houseType;
 	private int houseNum;
 	/**
 	 * posLaneCount and negLaneCount are not tied to the slot fields. A count above four has no
 	 * matching slots, and with a count below four the unused slots keep whatever was set, 0 by
 	 * default.
 	 */
 	private int posLaneCount;
 	private int negLaneCount;
 	/**
 	 * x and y are floats, which keep only about seven significant decimal digits, so coordinate
 	 * values with more digits are rounded when stored.
 	 */
 	private float x;
 	private float y;
 	/**
 	 * posLane1 to posLane4 and negLane1 to negLane4 are fixed slots, one field each rather than an
 	 * array, so holding more lanes means adding fields and accessors.
 	 */
 	private int posLane1;
 	private int posLane2;
 	private int posLane3;
 	private int posLane4;
 	private int negLane1;
 	private int negLane2;
 	private int negLane3;
 	private int negLane4;
 	/**
 	 * houseLeftS, houseLeftE, houseRightS and houseRightE are four independent ints, and no
 	 * ordering between the S and E values of a side is checked.
 	 */
 	private int houseLeftS;
 	private int houseLeftE;	
 	private int houseRightS;
 	private int houseRightE;
	public long getSegId() {
		return segId;
	}
	public void setSegId(long segId) {
		this.segId = segId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public int getSpeedLimit() {
		return speedLimit;
	}
	public void setSpeedLimit(int speedLimit) {
		this.speedLimit = speedLimit;
	}
	public int getHouseType() {
		return houseType;
	}
	public void setHouseType(int houseType) {
		this.houseType = houseType;
	}
	public int getHouseNum() {
		return houseNum;
	}
	public void setHouseNum(int houseNum) {
		this.houseNum = houseNum;
	}
	public int getPosLaneCount() {
		return posLaneCount;
	}
	public void setPosLaneCount(int posLaneCount) {
		this.posLaneCount = posLaneCount;
	}
	public int getNegLaneCount() {
		return negLaneCount;
	}
	public void setNegLaneCount(int negLaneCount) {
		this.negLaneCount = negLaneCount;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}
	public int getPosLane1() {
		return posLane1;
	}
	public void setPosLane1(int posLane1) {
		this.posLane1 = posLane1;
	}
	public int getPosLane2() {
		return posLane2;
	}
	public void setPosLane2(int posLane2) {
		this.posLane2 = posLane2;
	}
	public int getPosLane3() {
		return posLane3;
	}
	public void setPosLane3(int posLane3) {
		this.posLane3 = posLane3;
	}
	public int getPosLane4() {
		return posLane4;
	}
	public void setPosLane4(int posLane4) {
		this.posLane4 = posLane4;
	}
	public int getNegLane1() {
		return negLane1;
	}
	public void setNegLane1(int negLane1) {
		this.negLane1 = negLane1;
	}
	public int getNegLane2() {
		return negLane2;
	}
	public void setNegLane2(int negLane2) {
		this.negLane2 = negLane2;
	}
	public int getNegLane3() {
		return negLane3;
	}
	public void setNegLane3(int negLane3) {
		this.negLane3 = negLane3;
	}
	public int getNegLane4() {
		return negLane4;
	}
	public void setNegLane4(int negLane4) {
		this.negLane4 = negLane4;
	}
	public int getHouseLeftS() {
		return houseLeftS;
	}
	public void setHouseLeftS(int houseLeftS) {
		this.houseLeftS = houseLeftS;
	}
	public int getHouseLeftE() {
		return houseLeftE;
	}
	public void setHouseLeftE(int houseLeftE) {
		this.houseLeftE = houseLeftE;
	}
	public int getHouseRightS() {
		return houseRightS;
	}
	public void setHouseRightS(int houseRightS) {
		this.houseRightS = houseRightS;
	}
	public int getHouseRightE() {
		return houseRightE;
	}
	public void setHouseRightE(int houseRightE) {
		this.houseRightE = houseRightE;
	}
	
}
