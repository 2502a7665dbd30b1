package com.synoria.bean.viator;

import java.util.List;

/**
 * Viator: the prices of one age band and how many travellers of it a booking needs.
 */
public class AgeBandPrice implements java.io.Serializable {

    private long bandId;
    private int minimumCountRequired;
    private int maximumCountRequired;
    private List<ViatorPrice> prices;

    public long getBandId() {
        return bandId;
    }

    public int getMinimumCountRequired() {
        return minimumCountRequired;
    }

    public int getMaximumCountRequired() {
        return maximumCountRequired;
    }

    public List<ViatorPrice> getPrices() {
        return prices;
    }
}
