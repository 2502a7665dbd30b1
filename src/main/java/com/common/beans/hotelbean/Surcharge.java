package com.common.beans.hotelbean;

import java.io.Serializable;

/**
 * A surcharge of a rate (tax, service fee ...): its type and amount.
 */
public class Surcharge implements Serializable {
    private String type;
    private float amount;

    public String getType() {
        return type;
    }

    public float getAmount() {
        return amount;
    }
}
