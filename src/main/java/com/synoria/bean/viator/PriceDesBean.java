package com.synoria.bean.viator;

/**
 * A line of the price description: an age band (adult or not), its price and the counts it allows.
 */
public class PriceDesBean implements java.io.Serializable {

    private long bandId;
    private String bandName;
    private boolean adult;
    private float price;
    private int minRequestCount;
    private int maxRequestCount;

    public void setBandId(long bandId) {
        this.bandId = bandId;
    }

    public String getBandName() {
        return bandName;
    }

    public void setBandName(String bandName) {
        this.bandName = bandName;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getMinRequestCount() {
        return minRequestCount;
    }

    public void setMinRequestCount(int minRequestCount) {
        this.minRequestCount = minRequestCount;
    }

    public int getMaxRequestCount() {
        return maxRequestCount;
    }

    public void setMaxRequestCount(int maxRequestCount) {
        this.maxRequestCount = maxRequestCount;
    }
}
