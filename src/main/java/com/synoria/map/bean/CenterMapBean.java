/*
 * Pairs an MPoint with a name string in two public, unchecked fields.
 */
package com.synoria.map.bean;

import com.common.jnibean.MPoint;

public class CenterMapBean {
	public MPoint mPoint;
	public String centerMapName;
}
