package com.common.beans;

/**
 * A navigation run (departure, destination, mode and length), kept in the statistics table until the server takes it.
 */
public class NavigationEventBean extends StaticRouteEventBean {
    private String navMode;
    private float pathLength;

    public String getNavMode() {
        return navMode;
    }

    public void setNavMode(String navMode) {
        this.navMode = navMode;
    }

    public float getPathLength() {
        return pathLength;
    }

    public void setPathLength(float pathLength) {
        this.pathLength = pathLength;
    }
}
