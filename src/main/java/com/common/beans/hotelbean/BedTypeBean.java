package com.common.beans.hotelbean;

import java.io.Serializable;

/**
 * A bed type a room offers ("BedType" of the hotel room answer).
 */
public class BedTypeBean implements Serializable {
    private String id;
    private String description;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
