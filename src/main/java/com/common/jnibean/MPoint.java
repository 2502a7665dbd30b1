package com.common.jnibean;

import java.io.Serializable;

/**
 * A point as the map engine hands it over: Mercator coordinates, or screen pixels for the
 * screen conversions. The engine fills x and y directly.
 */
public class MPoint implements Serializable {

    public float x = 0;
    public float y = 0;

    public MPoint() {
    }

    public MPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
