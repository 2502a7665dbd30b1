package com.common.beans;

import java.io.Serializable;

/**
 * A map point (Mercator x, y) kept with the last map state that is shared between the apps.
 */
public class CommonMPoint implements Serializable {

    public float x;
    public float y;

    public CommonMPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
