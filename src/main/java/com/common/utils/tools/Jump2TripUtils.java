package com.common.utils.tools;

import android.content.Context;

import com.common.beans.AppJumpInfoBean;

/**
 * 跳转到Trip App
 */
public class Jump2TripUtils {

    private static final String PACKAGE_TRIP = "com.synoria.trip";

    /**
     * Opens the trip app on its list of recommended places of the type around the point
     * (Mercator x, y).
     */
    public static void jump2TripRecList(Context context, int type, float x, float y) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_rec_list_jump");
        appJumpInfoBean.setFromPackageName(context.getPackageName());
        appJumpInfoBean.setPoiType(type);
        appJumpInfoBean.setFx(x);
        appJumpInfoBean.setFy(y);
        SwitchAppUtils.jump2OtherAppWithContent(context, PACKAGE_TRIP, appJumpInfoBean);
    }
}
