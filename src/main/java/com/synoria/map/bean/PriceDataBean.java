package com.synoria.map.bean;

import java.io.Serializable;

/**
 * One price offer of the purchase screen as the server sends it ("priceData").
 */
public class PriceDataBean implements Serializable {

	private String extendParam;
	private String price;

	public String getExtendParam() {
		return extendParam;
	}

	public String getPrice() {
		return price;
	}
}
