/*
 * Carries a single int, noticen, with a plain getter and setter.
 */
package com.synoria.map.bean;

public class NewMapNoticenBean {

	int noticen;

	public int getNoticen() {
		return noticen;
	}
	public void setNoticen(int noticen) {
		this.noticen = noticen;
	}
}
