package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class FindPanoramicBean implements Serializable {

	private double dir;
	private /*??*/Object id;
	private List nextDir;
	private String pictureBig;
	private String pictureSmall;
	private int type;
	private float x;
	private float y;

	public double getDir() {
		return dir;
	}

	public /*??*/Object getId() {
		return id;
	}

	public List getNextDir() {
		return nextDir;
	}

	public String getPictureBig() {
		return pictureBig;
	}

	public String getPictureSmall() {
		return pictureSmall;
	}

	public int getType() {
		return type;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
