/*
 * Pairs a single position x, y with two roads. For each road it keeps an id, a road name in four
 * variants (plain, ZH, EN and PY) and an admin name in the same four variants. Fields labelled 1
 * belong to the first road and fields labelled 2 to the second. No code here orders the two roads
 * or ties their fields together, so the code that fills an instance must keep both sides
 * consistent. Since every field is a long, float or String, an instance can go through Java
 * serialization as is.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class CrossroadBean implements Serializable{

	/**
	 * Road ids read 0 until set, so this class alone cannot tell an unset id from an id of 0.
	 */
	private long roadId1;
	private long roadId2;
	/**
	 * Coordinates are floats, which keep about seven significant digits. For example, 12345678.9
	 * is stored as 12345679.0, so precision drops as magnitudes grow.
	 */
	private float x;
	private float y;
	private String roadName1;
	/**
	 * Road names put the road number before the language tag (roadName1ZH), while admin names put
	 * it after (adminNameZH1), so check accessor names carefully when adding a variant.
	 */
	private String roadName1ZH;
	private String roadName1EN;
	private String roadName1PY;
	private String adminName1;
	private String adminNameZH1;
	private String adminNameEN1;
	private String adminNamePY1;
	private String roadName2;
	private String roadName2ZH;
	private String roadName2EN;
	private String roadName2PY;
	private String adminName2;
	private String adminNameZH2;
	private String adminNameEN2;
	private String adminNamePY2;
	
	public long getRoadId1() {
		return roadId1;
	}
	public void setRoadId1(long roadId1) {
		this.roadId1 = roadId1;
	}
	public long getRoadId2() {
		return roadId2;
	}
	public void setRoadId2(long roadId2) {
		this.roadId2 = roadId2;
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
	public String getRoadName1() {
		return roadName1;
	}
	public void setRoadName1(String roadName1) {
		this.roadName1 = roadName1;
	}
	public String getRoadName1ZH() {
		return roadName1ZH;
	}
	/**
	 * The assignment has no this. because the parameter differs from the field only in case.
	 * Renaming the parameter to roadName1ZH would make it a self-assignment that leaves the field
	 * null, and the same holds for the other case-shifted setters below.
	 */
	public void setRoadName1ZH(String roadName1zh) {
		roadName1ZH = roadName1zh;
	}
	public String getRoadName1EN() {
		return roadName1EN;
	}
	public void setRoadName1EN(String roadName1en) {
		roadName1EN = roadName1en;
	}
	public String getRoadName1PY() {
		return roadName1PY;
	}
	public void setRoadName1PY(String roadName1py) {
		roadName1PY = roadName1py;
	}
	public String getAdminName1() {
		return adminName1;
	}
	public void setAdminName1(String adminName1) {
		this.adminName1 = adminName1;
	}
	public String getAdminNameZH1() {
		return adminNameZH1;
	}
	public void setAdminNameZH1(String adminNameZH1) {
		this.adminNameZH1 = adminNameZH1;
	}
	public String getAdminNameEN1() {
		return adminNameEN1;
	}
	public void setAdminNameEN1(String adminNameEN1) {
		this.adminNameEN1 = adminNameEN1;
	}
	public String getAdminNamePY1() {
		return adminNamePY1;
	}
	public void setAdminNamePY1(String adminNamePY1) {
		this.adminNamePY1 = adminNamePY1;
	}
	public String getRoadName2() {
		return roadName2;
	}
	public void setRoadName2(String roadName2) {
		this.roadName2 = roadName2;
	}
	public String getRoadName2ZH() {
		return roadName2ZH;
	}
	public void setRoadName2ZH(String roadName2zh) {
		roadName2ZH = roadName2zh;
	}
	public String getRoadName2EN() {
		return roadName2EN;
	}
	public void setRoadName2EN(String roadName2en) {
		roadName2EN = roadName2en;
	}
	public String getRoadName2PY() {
		return roadName2PY;
	}
	public void setRoadName2PY(String roadName2py) {
		roadName2PY = roadName2py;
	}
	public String getAdminName2() {
		return adminName2;
	}
	public void setAdminName2(String adminName2) {
		this.adminName2 = adminName2;
	}
	public String getAdminNameZH2() {
		return adminNameZH2;
	}
	public void setAdminNameZH2(String adminNameZH2) {
		this.adminNameZH2 = adminNameZH2;
	}
	public String getAdminNameEN2() {
		return adminNameEN2;
	}
	public void setAdminNameEN2(String adminNameEN2) {
		this.adminNameEN2 = adminNameEN2;
	}
	public String getAdminNamePY2() {
		return adminNamePY2;
	}
	public void setAdminNamePY2(String adminNamePY2) {
		this.adminNamePY2 = adminNamePY2;
	}
	
}
