/*
 * Describes one purchasable map package offer: package id, order name, days, option type and a buy
 * flag. Its price is held either as a float or, with the second constructor, as text together with
 * a product id.
 */
package com.synoria.map.bean;

public class MapPriceBean {

	public MapPriceBean() {
    }



	public MapPriceBean(String packageId, String orderName, float price,
                        int optionType, int days,boolean canBuy) {
		this.packageId = packageId;
		this.orderName = orderName;
		this.price = price;
		this.optionType = optionType;
		this.days = days;
		this.bCanBuy = canBuy;
	}

	/**
	 * Sets isGooglePlay to true, which no other constructor does. After this constructor the float
	 * price stays 0 and the price text is held in googlePrice.
	 */
	public MapPriceBean(String packageId, String orderName, String price,
                        int optionType, int days,boolean canBuy, String productId) {
		this.packageId = packageId;
		this.orderName = orderName;
		this.googlePrice = price;
		this.optionType = optionType;
		this.days = days;
		this.bCanBuy = canBuy;
		this.productId = productId;
		this.isGooglePlay=true;
	}

	private String packageId;// 地图包id
	private String orderName;// 订单编号
	private float price;// 订单总价

	/**
	 * False after the no-argument and float-price constructors; only the text-price constructor or
	 * setGooglePlay sets it.
	 */
	private boolean isGooglePlay=false;
	private String googlePrice;// Google订单总价
	private String productId;// 商品编号

	private int optionType;
	/**
	 * Defaults to true, so an item made with the no-argument constructor reports true until
	 * setbCanBuy(false) is called.
	 */
	private boolean bCanBuy=true;

	public int getOptionType() {
		return optionType;
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public boolean isGooglePlay() {
		return isGooglePlay;
	}

	public void setGooglePlay(boolean isGooglePlay) {
		this.isGooglePlay = isGooglePlay;
	}

    public String getGooglePrice() {
        return googlePrice;
    }

    public void setGooglePrice(String googlePrice) {
        this.googlePrice = googlePrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}



	public boolean isbCanBuy() {
		return bCanBuy;
	}

	public void setbCanBuy(boolean bCanBuy) {
		this.bCanBuy = bCanBuy;
	}

	private int days;

	
}
