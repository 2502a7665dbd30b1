package com.synoria.views.PoiDetailViews;

import android.content.Context;

import com.common.jnibean.MPoint;
import com.synoria.map.adapters.LoadViewCallBack;
import com.synoria.map.bean.InfoBarItem;

/**
 * Card of the partners near a footprint item; reports "partnerNearby" when loaded.
 */
public class NearbyPartnerView extends NearbyPoiListView {

    public NearbyPartnerView(Context context, InfoBarItem infoBarItem, MPoint point, LoadViewCallBack callBack) {
        super(context, infoBarItem, point, callBack);
    }

    @Override
    protected int titleRes() {
        return com.login.R.string.sPartnerNearby;
    }

    @Override
    protected int nearbyType() {
        return 12;
    }

    @Override
    protected String loadType() {
        return "partnerNearby";
    }
}
