package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A SKU of a goods item: its attribute values, prices, pictures and detail page.
 */
public class GoodsSkuRsp implements Serializable {
    private String id;
    private double price;
    private double marketPrice;
    private String details;
    private List<Integer> goodsAttrId;
    private List<GoodsSkuAlbum> goodsSkuAlbum;

    public String getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public String getDetails() {
        return details;
    }

    public List<Integer> getGoodsAttrId() {
        return goodsAttrId;
    }

    public List<GoodsSkuAlbum> getGoodsSkuAlbum() {
        return goodsSkuAlbum;
    }
}
