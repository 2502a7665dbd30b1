package com.synoria.tripsharing.bean;

/**
 * The order a buyer places for a sharing, sent as the JSON of "orderInfo".
 */
public class BuyerBuyBean {
    private String id;
    private String orderType;

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
