package com.synoria.utils;

import android.os.Bundle;

/**
 * A position broadcast by LocationService ("com.synoria.action.service.position"), read from the
 * broadcast's extras.
 */
public class MyLocation {

    private final float speed;

    public MyLocation(Bundle extras) {
        speed = extras != null ? extras.getFloat("speed", 0f) : 0f;
    }

    /** Speed in metres per second, 0 when the fix had none. */
    public float getSpeed() {
        return speed;
    }
}
