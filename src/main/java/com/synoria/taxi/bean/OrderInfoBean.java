package com.synoria.taxi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One order of a trade (TradeOrderBean.orderInfor): the seller, the products and the amounts.
 */
public class OrderInfoBean implements Serializable {
    private long toUserId;
    private int productType;
    private int currency;
    private float totalAmount;
    private float receiptAmount;
    private List<ProductPriceBean> productInfor;

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setReceiptAmount(float receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public void setProductInfor(List<ProductPriceBean> productInfor) {
        this.productInfor = productInfor;
    }
}
