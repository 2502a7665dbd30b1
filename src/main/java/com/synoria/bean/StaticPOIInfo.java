package com.synoria.bean;

import java.io.Serializable;

/**
 * The lasting key of a POI of the offline maps: its static name and position (the engine maps it
 * to and from the POI id of a map version).
 */
public class StaticPOIInfo implements Serializable {

    public String m_sStaticName;
    public int m_nStaticLat;
    public int m_nStaticLng;
}
