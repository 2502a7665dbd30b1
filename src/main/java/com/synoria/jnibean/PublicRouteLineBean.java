package com.synoria.jnibean;

import java.io.Serializable;

/**
 * Serializable holder for a line's colour, type and name.
 */
public class PublicRouteLineBean implements Serializable {
	public int nLineColor;
	public int nLineType;
	public String sLineName;
	/**
	 * The constructor sets nothing, so both ints are 0 and sLineName is null.
	 */
	public PublicRouteLineBean() {
	}
}
