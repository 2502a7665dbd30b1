package com.synoria.taxi.bean;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * A bound credit card of a user (PaymentOperDb keeps them by userId, style and cardNum).
 */
public class CreditCardBean implements Serializable {
    @Id
    private int id;
    private long userId;
    private int style;
    private String cardNum;
    private String firstName;
    private String lastName;
    private int securityCode;
    private long expireTime;
    private long creatTime;
    private long updateTime;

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

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSecurityCode(int securityCode) {
        this.securityCode = securityCode;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
