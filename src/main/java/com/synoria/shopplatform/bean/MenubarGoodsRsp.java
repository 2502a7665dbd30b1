package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * A goods item of a menu bar list of the mall.
 */
public class MenubarGoodsRsp implements Serializable {
    private int id;
    private String name;
    private String image;
    private double price;
    private double marketPrice;
    private GoodsShopInfoBean goodsShopInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getPrice() {
        return price;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public GoodsShopInfoBean getGoodsShopInfo() {
        return goodsShopInfo;
    }
}
