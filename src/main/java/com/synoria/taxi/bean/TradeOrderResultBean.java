package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * The reply to a trade order: the orders to pay.
 */
public class TradeOrderResultBean {



    /** An order to pay: its number and the amount. */
    public static class Order implements Serializable {
        private String orderNo;
        private float payAmount;

        public String getOrderNo() {
            return orderNo;
        }

        public float getPayAmount() {
            return payAmount;
        }
    }
}
