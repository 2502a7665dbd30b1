/*
 * Holds a user id, a currency number, a pay type and a list of OrderInfoBean entries as one
 * Serializable object.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;
import java.util.List;

public class TradeOrderBean implements Serializable {
    private long userId;
    private int useCurrency;
    private int payType;
    private List<OrderInfoBean> orderInfor;

    public TradeOrderBean() {
    }

    /**
     * The short id widens into useCurrency. The Short payType is unboxed into an int, which throws
     * NullPointerException when payType is null. The list is kept by reference, so later changes
     * made by the caller show through getOrderInfor.
     */
    public TradeOrderBean(long userId, short id, Short payType, List<OrderInfoBean> orderInfoList) {
        this.userId = userId;
        this.useCurrency = id;
        this.payType = payType;
        this.orderInfor = orderInfoList;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getUseCurrency() {
        return useCurrency;
    }

    public void setUseCurrency(int useCurrency) {
        this.useCurrency = useCurrency;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public List<OrderInfoBean> getOrderInfor() {
        return orderInfor;
    }

    public void setOrderInfor(List<OrderInfoBean> orderInfor) {
        this.orderInfor = orderInfor;
    }
}
