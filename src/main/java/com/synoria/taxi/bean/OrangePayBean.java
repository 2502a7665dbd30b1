package com.synoria.taxi.bean;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * A bound payment account other than a card (PaymentOperDb keeps them by userId, style and accountNumber).
 */
public class OrangePayBean implements Serializable {
    @Id
    private int id;
    private long userId;
    private int style;
    private String accountNumber;

    public int getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
