package com.dorlanor.bean;

/**
 * The envelope of every online map search answer: whether it succeeded, the result object
 * ("obj", typed by the request) and extra attributes such as paging ("attributes").
 */
public class BasePoiSearcBean<T> {
    private boolean success;
    private T obj;
    private Object attributes;

    public boolean isSuccess() {
        return success;
    }

    public T getObj() {
        return obj;
    }

    public Object getAttributes() {
        return attributes;
    }

    /**
     * A travel book in a list keyed "TBlist".
     */
    public static class BasePOITravelBookBean extends TravelbookBaseDetail {
    }

    /**
     * A trip in a list keyed "Triplist".
     */
    public static class BasePOITripBean extends TripBaseDetail {
    }
}
