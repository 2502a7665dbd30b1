package com.synoria.taxi.bean;

import java.util.List;

/**
 * The order list reply: {"orders":[...]}.
 */
public class OrderJson {
    private List<OrderBean> orders;

    public List<OrderBean> getOrders() {
        return orders;
    }
}
