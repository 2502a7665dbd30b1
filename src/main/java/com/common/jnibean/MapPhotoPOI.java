/*
 * Mutable point record with an id, a name, float x/y position and integer static coordinates.
 */
package com.common.jnibean;

public class MapPhotoPOI {
    public long m_lPoiId = 0;
    public String name = "";
    public float x = 0.0f;
    public float y = 0.0f;
    public int m_nStaticLat = 0;
    public int m_nStaticLng = 0;
}
