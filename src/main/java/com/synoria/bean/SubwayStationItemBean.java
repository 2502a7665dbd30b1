package com.synoria.bean;

import com.synoria.map.bean.SubwayBean;

/**
 * A subway station as the engine gives it: id, name, the positions of the name to highlight in a
 * search, and the names and colours of its lines.
 */
public class SubwayStationItemBean extends SubwayBean {

    public int m_nId;
    public String strName;
    public int[] m_arrHighLightPos;
    public String[] vLineName;
    public int[] vLineColor;
}
