/*
 * Carries one road segment's attributes as a serializable bean whose fields are all private and
 * reached through getter and setter pairs that return or assign the value unchanged. No value is
 * checked or derived here. Lengths, bounds, node ids, lane counts and the name strings stay
 * exactly as callers set them, and related fields are not kept in step with one another.
 */
package com.common.jnibean;

import java.io.Serializable;

public class SegBean implements Serializable {
	/**
	 * id and origninalId are separate longs that default to 0; setting one never updates the
	 * other.
	 */
	private long id;
	private long origninalId;
	/**
	 * localLang, taxiDir, dirLane, oppLane, toll and layer are signed bytes from -128 to 127, so
	 * callers holding an int must cast, and 200 cast to byte is stored as -56.
	 */
	private byte localLang;
	private byte taxiDir;
	private long adminId;
	/**
	 * startNodeId and endNodeId are ints while id and adminId are longs, so a node id beyond the
	 * int range cannot be held here.
	 */
	private int startNodeId;
	private int endNodeId;
	private float roadLengh;
	private float avgSpeed;
	private byte dirLane;
	private byte oppLane;
	private byte toll;
	private short roadForm;
	private byte layer;
	private short type;
	/**
	 * setName never touches nameLen, so whether it matches name depends entirely on the caller.
	 */
	private int nameLen;
	/**
	 * pointCount is likewise independent of poly and polyMec, and nothing here parses either
	 * string.
	 */
	private int pointCount;
	/**
	 * Nothing checks that rectXMin and rectYMin stay below rectXMax and rectYMax4; the four floats
	 * keep whatever is set.
	 */
	private float rectXMin;
	private float rectYMin;
	private float rectXMax;
	private float rectYMax4;
	/**
	 * poly and polyMec are separate strings with no conversion between them, and both start null.
	 */
	private String poly;
	private String polyMec;
	private String name;
	private String nameZH;
	private String nameEN;
	private String namePY;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOrigninalId() {
		return origninalId;
	}

	public void setOrigninalId(long origninalId) {
		this.origninalId = origninalId;
	}

	public byte getLocalLang() {
		return localLang;
	}

	public void setLocalLang(byte localLang) {
		this.localLang = localLang;
	}

	public byte getTaxiDir() {
		return taxiDir;
	}

	public void setTaxiDir(byte taxiDir) {
		this.taxiDir = taxiDir;
	}

	public long getAdminId() {
		return adminId;
	}

	public void setAdminId(long adminId) {
		this.adminId = adminId;
	}

	public int getStartNodeId() {
		return startNodeId;
	}

	public void setStartNodeId(int startNodeId) {
		this.startNodeId = startNodeId;
	}

	public int getEndNodeId() {
		return endNodeId;
	}

	public void setEndNodeId(int endNodeId) {
		this.endNodeId = endNodeId;
	}

	public float getRoadLengh() {
		return roadLengh;
	}

	public void setRoadLengh(float roadLengh) {
		this.roadLengh = roadLengh;
	}

	public float getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(float avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public byte getDirLane() {
		return dirLane;
	}

	public void setDirLane(byte dirLane) {
		this.dirLane = dirLane;
	}

	public byte getOppLane() {
		return oppLane;
	}

	public void setOppLane(byte oppLane) {
		this.oppLane = oppLane;
	}

	public byte getToll() {
		return toll;
	}

	public void setToll(byte toll) {
		this.toll = toll;
	}

	public short getRoadForm() {
		return roadForm;
	}

	public void setRoadForm(short roadForm) {
		this.roadForm = roadForm;
	}

	public byte getLayer() {
		return layer;
	}

	public void setLayer(byte layer) {
		this.layer = layer;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public int getNameLen() {
		return nameLen;
	}

	public void setNameLen(int nameLen) {
		this.nameLen = nameLen;
	}

	public int getPointCount() {
		return pointCount;
	}

	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
	}

	public float getRectXMin() {
		return rectXMin;
	}

	public void setRectXMin(float rectXMin) {
		this.rectXMin = rectXMin;
	}

	public float getRectYMin() {
		return rectYMin;
	}

	public void setRectYMin(float rectYMin) {
		this.rectYMin = rectYMin;
	}

	public float getRectXMax() {
		return rectXMax;
	}

	public void setRectXMax(float rectXMax) {
		this.rectXMax = rectXMax;
	}

	public float getRectYMax4() {
		return rectYMax4;
	}

	public void setRectYMax4(float rectYMax4) {
		this.rectYMax4 = rectYMax4;
	}

	public String getPoly() {
		return poly;
	}

	public void setPoly(String poly) {
		this.poly = poly;
	}

	public String getPolyMec() {
		return polyMec;
	}

	public void setPolyMec(String polyMec) {
		this.polyMec = polyMec;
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

}
