package com.synoria.taxi.bean;

import java.util.List;

/**
 * Posted on the EventBus when the price options of a product were edited.
 */
public class MultiplePriceEvent {
    private List<ProductDetail> mutiplePrice;

    public MultiplePriceEvent(List<ProductDetail> mutiplePrice) {
        this.mutiplePrice = mutiplePrice;
    }

    public List<ProductDetail> getMutiplePrice() {
        return mutiplePrice;
    }
}
