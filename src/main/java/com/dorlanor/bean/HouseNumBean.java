/*
 * Holds one house-number entry. It keeps the segment it lies on (segId plus segName in plain, ZH,
 * EN and PY variants), a position x, y, the number's own name in the same four variants, and
 * adminName in four variants. Every value is stored and returned as given, with no fallback
 * between variants: if nameZH is null, getNameZH still returns null rather than name, so callers
 * choose which variant to show.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class HouseNumBean implements Serializable{

	/**
	 * segId reads 0 until set, so this class alone cannot tell a missing segment from segment 0.
	 */
	private long segId;
	/**
	 * x and y are floats with about seven significant digits. For example, 12345678.9 becomes
	 * 12345679.0.
	 */
	private float x;
	private float y;
	
	private String segName;
	private String segNameZH;
	private String segNameEN;
	private String segNamePY;
	
	private String name;//实际门牌，用改字段显示；
	private String nameZH;
	private String nameEN;
	private String namePY;
	private String adminName;
	private String adminNameZH;
	private String adminNameEN;
	private String adminNamePY;
	
	public long getSegId() {
		return segId;
	}
	public void setSegId(long segId) {
		this.segId = segId;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNameZH() {
		return nameZH;
	}
	public void setNameZH(String nameZH) {
		this.nameZH = nameZH;
	}
	public String getNameEN() {
		return nameEN;
	}
	public void setNameEN(String nameEN) {
		this.nameEN = nameEN;
	}
	public String getNamePY() {
		return namePY;
	}
	public void setNamePY(String namePY) {
		this.namePY = namePY;
	}
	public String getSegName() {
		return segName;
	}
	public void setSegName(String segName) {
		this.segName = segName;
	}
	public String getSegNameZH() {
		return segNameZH;
	}
	public void setSegNameZH(String segNameZH) {
		this.segNameZH = segNameZH;
	}
	public String getSegNameEN() {
		return segNameEN;
	}
	public void setSegNameEN(String segNameEN) {
		this.segNameEN = segNameEN;
	}
	public String getSegNamePY() {
		return segNamePY;
	}
	public void setSegNamePY(String segNamePY) {
		this.segNamePY = segNamePY;
	}
	public String getAdminName() {
		return adminName;
	}
	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}
	public String getAdminNameZH() {
		return adminNameZH;
	}
	public void setAdminNameZH(String adminNameZH) {
		this.adminNameZH = adminNameZH;
	}
	public String getAdminNameEN() {
		return adminNameEN;
	}
	public void setAdminNameEN(String adminNameEN) {
		this.adminNameEN = adminNameEN;
	}
	public String getAdminNamePY() {
		return adminNamePY;
	}
	public void setAdminNamePY(String adminNamePY) {
		this.adminNamePY = adminNamePY;
	}
	
}
