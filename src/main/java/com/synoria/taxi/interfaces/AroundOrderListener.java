package com.synoria.taxi.interfaces;

import com.synoria.taxi.bean.AroundOrderBean;

import java.util.List;

/**
 * Receives the orders waiting near a driver; null when they could not be had.
 */
public interface AroundOrderListener {
    void getAroundOrderList(List<AroundOrderBean> aroundOrderBeans);
}
