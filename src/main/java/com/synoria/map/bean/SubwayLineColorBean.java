package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A subway line name.
 */
public class SubwayLineColorBean implements Serializable {

	public String strLineName;
}
