/*
 * Groups the seckill goods listed under one time value, with accessors, two constructors and a
 * toString that prints both fields.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

public class SeckillTimeBean implements Serializable {

    /**
     * A boxed Long, so it is null until set and getTime can return null; unboxing that into a long
     * throws NullPointerException.
     */
    private Long time;
    private List<SecKillBean> goodsMsItem;

    public SeckillTimeBean(Long time, List<SecKillBean> goodsMsItem) {
        this.time = time;
        this.goodsMsItem = goodsMsItem;
    }

    public SeckillTimeBean() {
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public List<SecKillBean> getGoodsMsItem() {
        return goodsMsItem;
    }

    public void setGoodsMsItem(List<SecKillBean> goodsMsItem) {
        this.goodsMsItem = goodsMsItem;
    }

    @Override
    public String toString() {
        return "SeckillTimeBean{" +
                "time=" + time +
                ", goodsMsItem=" + goodsMsItem +
                '}';
    }
}
