package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * The shop that sells a goods item: its name, picture, owner (puId) and kind (1 a user shop, 2 a place).
 */
public class GoodsShopInfoBean implements Serializable {
    private String name;
    private String image;
    private String puId;
    private int type;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPuId() {
        return puId;
    }

    public int getType() {
        return type;
    }
}
