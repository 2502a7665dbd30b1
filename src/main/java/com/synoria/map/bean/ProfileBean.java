package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

/**
 * The description of an online POI: summary, content and photos.
 */
public class ProfileBean implements Serializable {

	private String content;
	private long inforId;
	private List<PhotoInfo> photos;
	private String summary;

	public String getContent() {
		return content;
	}

	public long getInforId() {
		return inforId;
	}

	public List<PhotoInfo> getPhotos() {
		return photos;
	}

	public String getSummary() {
		return summary;
	}
}
