package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * A product of a trade order: its id, price and count.
 */
public class ProductPriceBean implements Serializable {
    private long productId;
    private float price;
    private int count;

    public ProductPriceBean(long productId, float price, int count) {
        this.productId = productId;
        this.price = price;
        this.count = count;
    }
}
