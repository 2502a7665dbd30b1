/*
 * Wraps a list of HotelSummary entries; the setter stores the caller's list itself, not a copy.
 */
package com.synoria.map.bean;

import com.common.beans.hotelbean.HotelSummary;

import java.util.List;

public class HotelListBean {
    private List<HotelSummary> HotelSummary;

    public List<HotelSummary> getHotelSummary() {
        return HotelSummary;
    }

    public void setHotelSummary(List<HotelSummary> hotelSummary) {
        this.HotelSummary = hotelSummary;
    }

}
