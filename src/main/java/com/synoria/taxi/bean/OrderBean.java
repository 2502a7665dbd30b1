package com.synoria.taxi.bean;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * A taxi order, as the order services send it (Gson, field names are the JSON keys) and as the
 * order table keeps it (TaxiOperDb). state holds the server code until OrderLogic.getOrders rewrites
 * it to the UI code.
 */
public class OrderBean implements Serializable {
    @Id
    private int id; // row id in the order table
    private long orderId;
    private long fromUserId;
    private long toUserId;
    private int state;
    private int orderType;
    private Integer passengerNum;
    private String depAdd;
    private String desAdd;
    private double depX;
    private double depY;
    private double desX;
    private double desY;
    private long time;
    private long createTime;
    private float price;
    private int currency;
    private String message;
    private String cancleReason;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public Integer getPassengerNum() {
        return passengerNum;
    }

    public void setPassengerNum(Integer passengerNum) {
        this.passengerNum = passengerNum;
    }

    public String getDepAdd() {
        return depAdd;
    }

    public void setDepAdd(String depAdd) {
        this.depAdd = depAdd;
    }

    public String getDesAdd() {
        return desAdd;
    }

    public void setDesAdd(String desAdd) {
        this.desAdd = desAdd;
    }

    public double getDepX() {
        return depX;
    }

    public void setDepX(double depX) {
        this.depX = depX;
    }

    public double getDepY() {
        return depY;
    }

    public void setDepY(double depY) {
        this.depY = depY;
    }

    public double getDesX() {
        return desX;
    }

    public void setDesX(double desX) {
        this.desX = desX;
    }

    public double getDesY() {
        return desY;
    }

    public void setDesY(double desY) {
        this.desY = desY;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancleReason(String cancleReason) {
        this.cancleReason = cancleReason;
    }
}
