package com.synoria.map.bean;

import java.io.Serializable;

/**
 * The general information of an online POI: contacts, position and properties (opening times as text).
 */
public class PoiGenInfoBean implements Serializable {

	private String email;
	private String property;
	private String telephone;
	private String webSite;
	private float x;
	private float y;

	public String getEmail() {
		return email;
	}

	public String getProperty() {
		return property;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getWebSite() {
		return webSite;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}


	public void setEmail(String email) {
		this.email = email;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}
}
