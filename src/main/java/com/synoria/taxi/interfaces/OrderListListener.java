package com.synoria.taxi.interfaces;

import com.synoria.taxi.bean.OrderBean;

import java.util.List;

/**
 * Receives a page of orders; null when they could not be had.
 */
public interface OrderListListener {
    List<OrderBean> getOrderList(List<OrderBean> orderBeanList);
}
