package com.synoria.taxi.bean;

/**
 * The contact information of a place.
 */
public class POIGenInforBean {
    private String telephone;
    private String email;
    private String website;

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }
}
