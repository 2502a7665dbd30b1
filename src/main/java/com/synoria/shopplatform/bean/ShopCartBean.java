package com.synoria.shopplatform.bean;

/**
 * An entry of the shop cart.
 */
public class ShopCartBean {
    private int id;
    private String goodsSkuId;
    private String name;
    private String image;
    private String attr;
    private float price;
    private int number;

    public int getId() {
        return id;
    }

    public String getGoodsSkuId() {
        return goodsSkuId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getAttr() {
        return attr;
    }

    public float getPrice() {
        return price;
    }

    public int getNumber() {
        return number;
    }
}
