package com.synoria.shopplatform.bean;

/**
 * A goods item of a search result.
 */
public class GoodsBean {
    private int id;
    private String name;
    private String image;
    private double price;
    private int appraiseNum;
    private int appraiseRatio;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }

    public int getAppraiseNum() {
        return appraiseNum;
    }

    public int getAppraiseRatio() {
        return appraiseRatio;
    }
}
