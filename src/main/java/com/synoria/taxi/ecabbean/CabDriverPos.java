package com.synoria.taxi.ecabbean;

/**
 * The position of an ECab taxi, from the taxis-around reply.
 */
public class CabDriverPos {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
