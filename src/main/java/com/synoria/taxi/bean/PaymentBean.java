package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * The fare of a taxi order: total, its time and distance parts, and the payment state.
 */
public class PaymentBean implements Serializable {
    private long orderId;
    private long userId;
    private int state;
    private float price;
    private int currency;
    private float timePrice;
    private float distancePrice;
    private long driverTime;
    private float driverDistance;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public float getTimePrice() {
        return timePrice;
    }

    public float getDistancePrice() {
        return distancePrice;
    }

    public long getDriverTime() {
        return driverTime;
    }

    public float getDriverDistance() {
        return driverDistance;
    }
}
