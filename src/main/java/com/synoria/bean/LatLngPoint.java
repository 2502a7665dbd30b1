/*
 * Serializable point keeping int static lat/lng behind accessors and public double dlat/dlng;
 * nothing here converts between the two forms.
 */
package com.synoria.bean;

import java.io.Serializable;

public class LatLngPoint implements Serializable {

	private int nStaticLat;
	private int nStaticLng;
	public double dlat;
	public double dlng;

	public int getnStaticLat() {
		return nStaticLat;
	}

	public void setnStaticLat(int nStaticLat) {
		this.nStaticLat = nStaticLat;
	}

	public int getnStaticLng() {
		return nStaticLng;
	}

	public void setnStaticLng(int nStaticLng) {
		this.nStaticLng = nStaticLng;
	}
}
