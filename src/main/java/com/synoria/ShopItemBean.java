package com.synoria;

import java.io.Serializable;

/**
 * One product of a shop, as the shop products reply (ShopProductsRsp) lists it.
 */
public class ShopItemBean implements Serializable {

	private long id;
	private String name;
	private String image;
	private String describe;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getDescribe() {
		return describe;
	}

	@Override
	public String toString() {
		return "ShopItemBean{" +
				"id=" + id +
				", name='" + name + '\'' +
				", image='" + image + '\'' +
				", describe='" + describe + '\'' +
				'}';
	}
}
