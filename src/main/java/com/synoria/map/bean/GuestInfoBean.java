/*
 * Carries one guest's details for a booking: first and last name, a description, a band name and
 * numeric band id, and a BedTypeBean choice. Each value is read and written through a plain getter
 * and setter, with no checks.
 */
package com.synoria.map.bean;

import com.common.beans.hotelbean.BedTypeBean;

import java.io.Serializable;

public class GuestInfoBean implements Serializable {
    private String descriptionName;
    private String bandName;
    /**
     * Held by reference; Java serialization of this object also writes it, which requires
     * BedTypeBean to be Serializable whenever the field is non-null.
     */
    private BedTypeBean bedTypeBean;
    private String firstName;
    private String lastName;
    private int bandId;
    public String getDescriptionName() {
        return descriptionName;
    }
    public void setDescriptionName(String descriptionName) {
        this.descriptionName = descriptionName;
    }
    public String getBandName() {
        return bandName;
    }
    public void setBandName(String bandName) {
        this.bandName = bandName;
    }
    public BedTypeBean getBedTypeBean() {
        return bedTypeBean;
    }
    public void setBedTypeBean(BedTypeBean bedTypeBean) {
        this.bedTypeBean = bedTypeBean;
    }
    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public String getLastName() {
        return lastName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public int getBandId() {
        return bandId;
    }
    public void setBandId(int bandId) {
        this.bandId = bandId;
    }
}
