package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * A price option of a product: its description, price, discount (percent paid) and stock.
 */
public class ProductDetail implements Serializable {
    private String size_desc;
    private float price;
    private int discount;
    private int count;

    public String getSize_desc() {
        return size_desc;
    }

    public void setSize_desc(String size_desc) {
        this.size_desc = size_desc;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
