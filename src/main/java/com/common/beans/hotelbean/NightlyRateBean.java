package com.common.beans.hotelbean;

import java.io.Serializable;

/**
 * The rate of one night of a stay ("NightlyRate"), as the server writes it.
 */
public class NightlyRateBean implements Serializable {
    private String rate;

    public String getRate() {
        return rate;
    }
}
