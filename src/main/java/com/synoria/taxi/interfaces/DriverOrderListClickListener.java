package com.synoria.taxi.interfaces;

/**
 * A tap on an order of the driver's nearby order list: the order id and its position.
 */
public interface DriverOrderListClickListener {
    void driverOrderListClick(long id, int pos);
}
