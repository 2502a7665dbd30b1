package com.common.beans.hotelbean;

import java.io.Serializable;

/**
 * A service included with a rate (breakfast, parking ...), as its description.
 */
public class ValueAdd implements Serializable {
    private String description;

    public String getDescription() {
        return description;
    }
}
