package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A panorama node of the discovery search (type 0 a street view): its position, heading, pictures
 * and the nodes it leads to.
 */
public class FindPanoramicBean implements Serializable {

	private int id;
	private int type;
	private float x;
	private float y;
	private double dir;
	private String pictureBig;
	private String pictureSmall;
	private List<NextDir> nextDir;

	public int getId() {
		return id;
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

	public double getDir() {
		return dir;
	}

	public String getPictureBig() {
		return pictureBig;
	}

	public String getPictureSmall() {
		return pictureSmall;
	}

	public List<NextDir> getNextDir() {
		return nextDir;
	}

	/**
	 * A node reachable from this one.
	 */
	public static class NextDir implements Serializable {

		private String nodeId;

		public String getNodeId() {
			return nodeId;
		}
	}
}
