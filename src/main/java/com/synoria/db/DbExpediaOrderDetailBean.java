package com.synoria.db;

/**
 * An Expedia booking kept on the device (table row): its itinerary as JSON text.
 */
public class DbExpediaOrderDetailBean {

    private int id;
    private String email;
    private long itineraryId;
    private String itineraryStr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(long itineraryId) {
        this.itineraryId = itineraryId;
    }

    public String getItineraryStr() {
        return itineraryStr;
    }

    public void setItineraryStr(String itineraryStr) {
        this.itineraryStr = itineraryStr;
    }
}
