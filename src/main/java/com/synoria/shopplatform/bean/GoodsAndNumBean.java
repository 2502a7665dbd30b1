package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * A goods item chosen for the cart or an order: the goods, the chosen SKU and the count.
 */
public class GoodsAndNumBean implements Serializable {
    private int id;
    private int typeId;
    private String name;
    private String type;
    private String imgUrl;
    private float price;
    private int num;
    private String goodsSkuId;
    private String attr;
    private GoodsSkuRsp goodsSkuRsp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getGoodsSkuId() {
        return goodsSkuId;
    }

    public void setGoodsSkuId(String goodsSkuId) {
        this.goodsSkuId = goodsSkuId;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public GoodsSkuRsp getGoodsSkuRsp() {
        return goodsSkuRsp;
    }

    public void setGoodsSkuRsp(GoodsSkuRsp goodsSkuRsp) {
        this.goodsSkuRsp = goodsSkuRsp;
    }
}
