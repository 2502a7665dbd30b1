package com.synoria.bean.viator;

import java.util.List;

/**
 * Viator: the prices of a tour grade for one booking date.
 */
public class PricingMatrix implements java.io.Serializable {

    private String bookingDate;
    private List<AgeBandPrice> ageBandPrices;

    public String getBookingDate() {
        return bookingDate;
    }

    public List<AgeBandPrice> getAgeBandPrices() {
        return ageBandPrices;
    }
}
