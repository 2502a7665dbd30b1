package com.synoria;

import com.common.jnibean.MPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The map engine's position for tests (the engine isn't rebuilt: its natives answer default
 * values, and a null position is an answer the real engine never gives). The map keeps the
 * position it was last set to, (0, 0) at first.
 */
@Implements(CTopWnd.class)
public class ShadowMapEngine {

    private static float x;
    private static float y;

    @Implementation
    protected static void SetPosition(float shiftLong, float shiftLat) {
        x = shiftLong;
        y = shiftLat;
    }

    @Implementation
    protected static MPoint GetPosition() {
        return new MPoint(x, y);
    }
}
