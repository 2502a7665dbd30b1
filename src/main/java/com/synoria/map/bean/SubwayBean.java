package com.synoria.map.bean;

import java.io.Serializable;

/**
 * Common type of the rows in the subway station list: the engine's stations
 * (com.synoria.bean.SubwayStationItemBean) and the stored search history (SubwayHistoryBean).
 */
public class SubwayBean implements Serializable {
}
