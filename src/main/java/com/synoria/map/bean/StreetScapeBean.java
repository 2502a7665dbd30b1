package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A street view (panorama) of a place: name, thumbnail, address and position.
 */
public class StreetScapeBean implements Serializable {

	private String idZh;
	private String idEn;
	private String idFr;
	private String dataUrl;
	private String name;
	private String thumb;
	private String url;
	private long x;
	private long y;

	public String getIdZh() {
		return idZh;
	}

	public void setIdZh(String idZh) {
		this.idZh = idZh;
	}

	public String getIdEn() {
		return idEn;
	}

	public void setIdEn(String idEn) {
		this.idEn = idEn;
	}

	public String getIdFr() {
		return idFr;
	}

	public void setIdFr(String idFr) {
		this.idFr = idFr;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getX() {
		return x;
	}

	public void setX(long x) {
		this.x = x;
	}

	public long getY() {
		return y;
	}

	public void setY(long y) {
		this.y = y;
	}
}
