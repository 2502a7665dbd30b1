package com.synoria.taxi.bean;

/**
 * The full information reply of a place: {"information":{...}}.
 */
public class GetPOIFullInforBean {
    public PoiInfoBean information;

    public PoiInfoBean getInformation() {
        return information;
    }
}
