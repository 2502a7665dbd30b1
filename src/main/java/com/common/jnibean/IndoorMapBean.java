/*
 * Serializable indoor map description: presence flag, indoor id, default floor and an array of
 * floor entries.
 */
package com.common.jnibean;

import java.io.Serializable;

public class IndoorMapBean implements Serializable {
    public boolean bHasIndoorMap = false;
	public int nIndoorId= 0;
	public int nDefaultFloor = 0;
	public IndoorMapFloorBean[] vtFloors= null;
}
