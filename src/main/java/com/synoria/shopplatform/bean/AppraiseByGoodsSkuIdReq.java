/*
 * Request object holding one goodsSkuId string, shaped like the one-key JSON sample inside the
 * class.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;

public class AppraiseByGoodsSkuIdReq implements Serializable {
    /*
    {"goodsSkuId":"3ac06da1ab9b45f6ab3f55fbea8e7c1b"}
     */

    private String goodsSkuId;

    public String getGoodsSkuId() {
        return goodsSkuId;
    }

    public void setGoodsSkuId(String goodsSkuId) {
        this.goodsSkuId = goodsSkuId;
    }
}
