package com.synoria.bean.viator;

/**
 * Viator: a price and its formatted text.
 */
public class ViatorPrice implements java.io.Serializable {

    private float price;
    private String priceFormatted;
    private String currencyCode;

    public float getPrice() {
        return price;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
