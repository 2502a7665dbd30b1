package com.dorlanor.bean;

import java.io.Serializable;

/**
 * The nearest POI the online search found for a position.
 */
public class NearestPoiBean implements Serializable {
}
