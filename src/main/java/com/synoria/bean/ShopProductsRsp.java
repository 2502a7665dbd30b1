/*
 * Serializable response that holds a merchant id with its product categories and product items,
 * read and written through plain getters and setters.
 */
package com.synoria.bean;

import com.synoria.ShopItemBean;

import java.io.Serializable;
import java.util.List;

public class ShopProductsRsp implements Serializable{
	/***
	 * int : 商家ID
	 */
	private int id;
	/***
	 * List<ShopCategoryBean> : 商品目录
	 */
	private List<ShopCategoryBean> shopCategoryList;
	/***
	 * List<ShopItemBean> : 商品
	 */
	private List<ShopItemBean> shopItemList;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * The getters return the stored list itself, so a caller's changes affect this object. Both
	 * lists are null until set.
	 */
	public List<ShopCategoryBean> getShopCategoryList() {
		return shopCategoryList;
	}
	public void setShopCategoryList(List<ShopCategoryBean> shopCategoryList) {
		this.shopCategoryList = shopCategoryList;
	}
	public List<ShopItemBean> getShopItemList() {
		return shopItemList;
	}
	public void setShopItemList(List<ShopItemBean> shopItemList) {
		this.shopItemList = shopItemList;
	}
	/**
	 * Lists print through List.toString, which calls each element's own toString; an unset list
	 * prints as null.
	 */
	@Override
	public String toString() {
		return "ShopProductsRsp{" +
				"id=" + id +
				", shopCategoryList=" + shopCategoryList +
				", shopItemList=" + shopItemList +
				'}';
	}
}
