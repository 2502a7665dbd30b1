package com.synoria.taxi.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * The account balance of a user, kept as text in its own table (PaymentOperDb).
 */
public class BalanceBean {
    @Id
    private int id;
    private long userId;
    private String balance = "0";

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
