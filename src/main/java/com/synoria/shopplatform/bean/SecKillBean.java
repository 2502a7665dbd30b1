package com.synoria.shopplatform.bean;

/**
 * A goods item of a flash sale: the sale price, the normal price, the stock and how much was sold.
 */
public class SecKillBean {
    private int goodsId;
    private String name;
    private String image;
    private String tag;
    private double msPrice;
    private double price;
    private int num;
    private int salesNum;

    public int getGoodsId() {
        return goodsId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getTag() {
        return tag;
    }

    public double getMsPrice() {
        return msPrice;
    }

    public double getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public int getSalesNum() {
        return salesNum;
    }
}
