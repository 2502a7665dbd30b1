package com.synoria;

import com.common.jnibean.MPoint;
import com.common.jnibean.SearchCenterAndCity;
import com.synoria.bean.NavRealTimeInfoBean;
import com.synoria.bean.RoadbookInfoBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The map engine's position for tests (the engine isn't rebuilt: its natives answer default
 * values, and a null position is an answer the real engine never gives). The map keeps the
 * position it was last set to, (0, 0) at first; the car (no GPS fix here) is at (0, 0).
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

    @Implementation
    protected static MPoint GetCarPosition() {
        return new MPoint();
    }

    /** The engine's reordering of the photos in a place's JSON: here the JSON stays as it came. */
    @Implementation
    protected static byte[] RevertPhotoSequence(String sequence) {
        return sequence == null ? null : sequence.getBytes();
    }

    /** The figures of a drive: no GPS fix here, and no speed limit known for the road (-1). */
    @Implementation
    protected static NavRealTimeInfoBean GetNavRealTimeInfo() {
        NavRealTimeInfoBean info = new NavRealTimeInfoBean();
        info.setbGPSValid(false);
        info.setnSpeedLimit(-1);
        return info;
    }

    /** The road book of the path: the engine here has no map data, so the path has no entries. */
    @Implementation
    protected static RoadbookInfoBean[] GetRoadbookInfo() {
        return new RoadbookInfoBean[0];
    }

    /** The place at a point: the engine here has no map data, so no named place or city. */
    @Implementation
    protected static SearchCenterAndCity GetSearchCenterAndCity(float x, float y) {
        return new SearchCenterAndCity();
    }
}
