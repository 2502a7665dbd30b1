package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * An order waiting near a driver, from the nearby order list (AroundOrderJson).
 */
public class AroundOrderBean implements Serializable {
    private long orderId;
    private long userId;
    private int orderType;
    private int passengeNum;
    private String depAdd;
    private String desAdd;
    private double depX;
    private double depY;
    private double desX;
    private double desY;
    private long time;

    public long getOrderId() {
        return orderId;
    }

    public long getUserId() {
        return userId;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getPassengeNum() {
        return passengeNum;
    }

    public String getDepAdd() {
        return depAdd;
    }

    public String getDesAdd() {
        return desAdd;
    }

    public double getDepX() {
        return depX;
    }

    public double getDepY() {
        return depY;
    }

    public double getDesX() {
        return desX;
    }

    public double getDesY() {
        return desY;
    }

    public long getTime() {
        return time;
    }
}
