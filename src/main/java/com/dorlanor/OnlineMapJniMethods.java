package com.dorlanor;

/**
 * Online-map entry points of the map engine (the zorrogps library, which CTopWnd loads too).
 */
public class OnlineMapJniMethods {

    static {
        System.loadLibrary("zorrogps");
    }

    /**
     * Whether the engine calculates routes online.
     */
    public static native boolean IsOnlineCalcPath();

    /**
     * The version of the online map data the engine uses.
     */
    public static native String getMapVersion();
}
