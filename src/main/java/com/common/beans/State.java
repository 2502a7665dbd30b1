package com.common.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A continent of the map download list, with its countries.
 */
public class State implements Serializable {
    private int id;
    private String stateName;
    private List<Country> countryList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public List<Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<Country> countryList) {
        this.countryList = countryList;
    }
}
