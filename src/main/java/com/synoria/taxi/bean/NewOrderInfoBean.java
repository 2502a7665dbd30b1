package com.synoria.taxi.bean;

import java.util.List;

/**
 * A payment of one or more orders.
 */
public class NewOrderInfoBean {
    private long userId;
    private String orderType;
    private String currency;
    private String totalAmount;
    private String receiptAmount;
    private List<NewOrderBean> list;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getReceiptAmount() {
        return receiptAmount;
    }

    public void setReceiptAmount(String receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public List<NewOrderBean> getList() {
        return list;
    }

    public void setList(List<NewOrderBean> list) {
        this.list = list;
    }
}
