package com.synoria.bean;

/**
 * A city with a subway map.
 */
public class SubwayCityItemBean implements java.io.Serializable {

    public int nCityId;
    public String strCityName;
}
