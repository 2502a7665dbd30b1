package com.synoria.views.PoiDetailViews;

import android.content.Context;

import com.common.jnibean.MPoint;
import com.synoria.map.adapters.LoadViewCallBack;
import com.synoria.map.bean.InfoBarItem;

/**
 * Card of the places near a footprint item; reports "placeNearby" when loaded.
 */
public class NearbyPlaceView extends NearbyPoiListView {

    public NearbyPlaceView(Context context, InfoBarItem infoBarItem, MPoint point, LoadViewCallBack callBack) {
        super(context, infoBarItem, point, callBack);
    }

    @Override
    protected int titleRes() {
        return com.login.R.string.sPlaceNearby;
    }

    @Override
    protected int nearbyType() {
        return 5;
    }

    @Override
    protected String loadType() {
        return "placeNearby";
    }
}
