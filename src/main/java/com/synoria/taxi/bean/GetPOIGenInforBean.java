package com.synoria.taxi.bean;

/**
 * The general information reply of a place: {"information":{...}}.
 */
public class GetPOIGenInforBean {
    public POIGenInforBean information;
}
