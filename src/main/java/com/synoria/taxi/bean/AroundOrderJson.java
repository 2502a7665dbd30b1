package com.synoria.taxi.bean;

import java.util.List;

/**
 * The nearby order list reply: {"orders":[...]}.
 */
public class AroundOrderJson {
    private List<AroundOrderBean> orders;

    public List<AroundOrderBean> getOrders() {
        return orders;
    }
}
