// Stand-in for the Baidu Location SDK's BDAbstractLocationListener: receives each location.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
