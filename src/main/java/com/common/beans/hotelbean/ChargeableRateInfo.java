package com.common.beans.hotelbean;

import java.io.Serializable;

/**
 * The rate as it is charged ("ChargeableRateInfo"): average nightly rate before and after
 * promotions, currency, gross profit, total of the nights, surcharges and the total.
 */
public class ChargeableRateInfo implements Serializable {
    private String averageRate;
    private String averageBaseRate;
    private String currencyCode;
    private String grossProfitOnline;
    private String nightlyRateTotal;
    private String surchargeTotal;
    private float total;
    private Surcharges Surcharges;
    private NightlyRatesPerRoom NightlyRatesPerRoom;

    public String getAverageRate() {
        return averageRate;
    }

    public String getAverageBaseRate() {
        return averageBaseRate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getGrossProfitOnline() {
        return grossProfitOnline;
    }

    public String getNightlyRateTotal() {
        return nightlyRateTotal;
    }

    public String getSurchargeTotal() {
        return surchargeTotal;
    }

    public float getTotal() {
        return total;
    }

    public Surcharges getSurcharges() {
        return Surcharges;
    }

    public NightlyRatesPerRoom getNightlyRatesPerRoom() {
        return NightlyRatesPerRoom;
    }
}
