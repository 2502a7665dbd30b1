package com.synoria.chat.bean;

import com.synoria.shopplatform.bean.PhotoInfo;

import java.io.Serializable;
import java.util.List;

/**
 * One attachment of an experience: a position (x, y; 0 on either axis means no position) and the
 * photos taken there. Stored as JSON {"x":..,"y":..,"photos":[{"photoId","thumUrl","url","videoUrl"}]}.
 */
public class ExperienceAttachmentBean implements Serializable {

	private float x;
	private float y;
	private List<PhotoInfo> photos;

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

	public List<PhotoInfo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<PhotoInfo> photos) {
		this.photos = photos;
	}
}
