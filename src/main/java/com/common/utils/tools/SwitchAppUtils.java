package com.common.utils.tools;

import android.content.Context;
import android.content.Intent;

import com.common.beans.AppJumpInfoBean;
import com.common.utils.CommonUtils;
import com.google.gson.Gson;

/**
 * Opens the maker's other apps (the map app, the trip app). What to show there travels as the
 * "jumpInfo" extra, the AppJumpInfoBean as JSON, which JumpUtils.dealJumpLogic reads on the
 * other side. An app that is not installed is offered in the app market.
 */
public class SwitchAppUtils {

    private static final String APP_TYPE_MAP = "Boobuz_Map";
    private static final String APP_TYPE_TRIP = "Boobuz_Trip";
    private static final String PACKAGE_MAP = "com.synoria.worldlist";
    private static final String PACKAGE_TRIP = "com.synoria.trip";

    /**
     * Opens the app of the package with the bean as its "jumpInfo" extra.
     */
    public static void jump2OtherAppWithContent(Context context, String packageName, AppJumpInfoBean appJumpInfoBean) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            CommonUtils.jump2AppMarket(context, packageName);
            return;
        }
        if (appJumpInfoBean != null) {
            intent.putExtra("jumpInfo", new Gson().toJson(appJumpInfoBean));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the app of the package as it starts by itself.
     */
    public static void jump2OtherBoobuApp(Context context, String packageName) {
        jump2OtherAppWithContent(context, packageName, null);
    }

    /**
     * Opens the app a shared-app chat message names ("Boobuz_Map" or "Boobuz_Trip"); any other
     * name opens nothing.
     */
    public static void jump2OtherBoobuAppByAppType(Context context, String appType) {
        if (APP_TYPE_MAP.equals(appType)) {
            jump2OtherBoobuApp(context, PACKAGE_MAP);
        } else if (APP_TYPE_TRIP.equals(appType)) {
            jump2OtherBoobuApp(context, PACKAGE_TRIP);
        }
    }
}
