package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * A country of the country list: its id (as in the sCountry_<id> strings) and its shown name.
 */
public class CountryBean implements Serializable {
    private int id;
    private String countryName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
