// Stand-in for the Baidu Location SDK's Poi: a place near a location.
package com.baidu.location;

public class Poi {
    private final String mName;

    public Poi(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
