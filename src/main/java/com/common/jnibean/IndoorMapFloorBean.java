/*
 * Serializable floor entry holding a floor number, display name and indoor id.
 */
package com.common.jnibean;

import java.io.Serializable;

public class IndoorMapFloorBean implements Serializable {
    public int nFloorNumber = 0;
    public String strFloorName = "";
    public int nIndoorId = 0;
}
