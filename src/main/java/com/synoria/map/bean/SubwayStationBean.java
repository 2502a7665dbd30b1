package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A subway station for the search filter; strName holds ';'-separated names.
 */
public class SubwayStationBean implements Serializable {

	public String strName;
}
