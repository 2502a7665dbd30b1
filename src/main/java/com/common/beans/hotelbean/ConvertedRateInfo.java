package com.common.beans.hotelbean;

import java.io.Serializable;

/**
 * The rate converted into the user's currency ("ConvertedRateInfo"): the gross profit per night.
 */
public class ConvertedRateInfo implements Serializable {
    private float grossProfitOnline;

    public float getGrossProfitOnline() {
        return grossProfitOnline;
    }
}
