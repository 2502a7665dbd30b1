package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class ProfileBean implements Serializable {

	private String content;
	private long inforId;
	private List photos;
	private String summary;

	public String getContent() {
		return content;
	}

	public long getInforId() {
		return inforId;
	}

	public List getPhotos() {
		return photos;
	}

	public String getSummary() {
		return summary;
	}
}
