package com.synoria.shopplatform.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A goods item of a discovery label list; itemType picks its row layout in the multi-type list.
 */
public class DiscoveryLabelBean implements MultiItemEntity {
    private String commodityName;
    private String imgUrl;
    private String productDetailsPicture;
    private String videoUrl;
    private double commodityPrice;
    private String title;
    private int itemType;

    public DiscoveryLabelBean(String commodityName, String imgUrl, String productDetailsPicture, String videoUrl,
                              double commodityPrice, String title, int itemType) {
        this.commodityName = commodityName;
        this.imgUrl = imgUrl;
        this.productDetailsPicture = productDetailsPicture;
        this.videoUrl = videoUrl;
        this.commodityPrice = commodityPrice;
        this.title = title;
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getProductDetailsPicture() {
        return productDetailsPicture;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public double getCommodityPrice() {
        return commodityPrice;
    }

    public String getTitle() {
        return title;
    }
}
