package com.synoria.bean.viator;

/**
 * A traveller of a Viator booking (sent as JSON).
 */
public class ViatorTraveller implements java.io.Serializable {

    private long bandId;
    private String firstname;
    private String surname;
    private boolean leadTraveller;

    public void setBandId(long bandId) {
        this.bandId = bandId;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setLeadTraveller(boolean leadTraveller) {
        this.leadTraveller = leadTraveller;
    }
}
