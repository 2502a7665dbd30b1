package com.synoria.worldlist.cityinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A country of the city list, with its cities.
 */
public class Country {

    private List<CityItemInfo> cityItemInfoList = new ArrayList<CityItemInfo>();

    public List<CityItemInfo> getCityItemInfoList() {
        return cityItemInfoList;
    }
}
