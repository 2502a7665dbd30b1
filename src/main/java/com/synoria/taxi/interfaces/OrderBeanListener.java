package com.synoria.taxi.interfaces;

import com.synoria.taxi.bean.OrderBean;

/**
 * Receives an order fetched by its id.
 */
public interface OrderBeanListener {
    OrderBean setOrderBean(OrderBean orderBean);
}
