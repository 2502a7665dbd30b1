package com.common.beans.hotelbean;

import java.io.Serializable;

/**
 * A room of a rate ("Room" of "RoomGroup"), and a room to book: the guest, bed type, people and
 * smoking preference, sent as JSON with the booking.
 */
public class RoomInfo implements Serializable {
    private String rateKey;
    private String firstName;
    private String lastName;
    private String bedTypeId;
    private int numberOfAdults;
    private int numberOfChildren;
    private String childAges;
    private String smokingPreference;

    public String getRateKey() {
        return rateKey;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBedTypeId(String bedTypeId) {
        this.bedTypeId = bedTypeId;
    }

    public void setNumberOfAdults(int numberOfAdults) {
        this.numberOfAdults = numberOfAdults;
    }

    public void setNumberOfChildren(int numberOfChildren) {
        this.numberOfChildren = numberOfChildren;
    }

    public void setChildAges(String childAges) {
        this.childAges = childAges;
    }

    public void setSmokingPreference(String smokingPreference) {
        this.smokingPreference = smokingPreference;
    }
}
