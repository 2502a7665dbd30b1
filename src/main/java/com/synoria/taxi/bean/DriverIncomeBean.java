package com.synoria.taxi.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * One entry of a driver bill (BillOperDb keeps them by userId): money in or out.
 */
public class DriverIncomeBean {
    @Id
    private int id;
    private long userId;
    private int type; // STYLE_INCOME or STYLE_EXPENDITURE
    private float value;
    private long createTime;

    public static final int STYLE_INCOME = 1;
    public static final int STYLE_EXPENDITURE = 2;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
