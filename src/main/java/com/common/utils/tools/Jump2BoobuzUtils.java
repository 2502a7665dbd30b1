/*
 * Opens another app by package name and passes it an AppJumpInfoBean tagged with an action string.
 * Each non-empty public method sets an action and this app's package name as the sender, then goes
 * through jump2BoobuzApp. That method hands the fixed target package and the bean to
 * SwitchAppUtils.jump2OtherAppWithContent. Some methods fill a bean the caller passes in, while
 * others build a fresh one.
 */
package com.common.utils.tools;

import android.content.Context;

import com.common.beans.AppJumpInfoBean;

/**
 * 跳转到车宝App
 */
public class Jump2BoobuzUtils {

    private static void jump2BoobuzApp(Context context, AppJumpInfoBean appJumpInfoBean){
        // Every jump targets this one package, so changing it redirects every public method of
        // this class.
        String packageName = "com.synoria.worldlist";
        SwitchAppUtils.jump2OtherAppWithContent(context,
                packageName,
                appJumpInfoBean);
    }

    /**
     * 跳转到车宝个人主页
     * @param context
     * @param appJumpInfoBean
     */
    public static void jump2BoobuzPersonalPage(Context context,
                                               AppJumpInfoBean appJumpInfoBean){
        // Writes into the caller's bean: its action and sender package are overwritten, any
        // earlier values are lost, and the caller sees the changes after return.
        appJumpInfoBean.setAction("click_boobuz_jump");
        appJumpInfoBean.setFromPackageName(context.getPackageName());
        jump2BoobuzApp(context, appJumpInfoBean);
    }

    /**
     * 跳转到车宝的Moment
     * @param context
     * @param appJumpInfoBean
     */
    public static void jump2BoobuzMoment(Context context, AppJumpInfoBean appJumpInfoBean){
        // Differs from jump2BoobuzPersonalPage only in the action string; the caller's bean is
        // likewise modified in place.
        appJumpInfoBean.setAction("click_moment_jump");
        appJumpInfoBean.setFromPackageName(context.getPackageName());
        jump2BoobuzApp(context, appJumpInfoBean);
    }

    /**
     * 跳转到车宝分享
     * @param context
     * @param shareJson 需要分享到Moment中的Json数据
     */
    public static void jump2BoobuzShare(Context context, String shareJson){
        // Builds a new bean, so only the action, share JSON and sender package are set; every
        // other field keeps the bean's defaults.
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_share_jump");
        appJumpInfoBean.setShareJson(shareJson);
        appJumpInfoBean.setFromPackageName(context.getPackageName());

        jump2BoobuzApp(context, appJumpInfoBean);
    }

    /**
     * 跳转到车宝客服中心
     * @param context
     */
    public static void jump2BoobuzCallCenter(Context context){
        // No payload is set beyond the action and sender package; the three call-center methods
        // differ only in their action string.
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_call_center_jump");
        appJumpInfoBean.setFromPackageName(context.getPackageName());

        jump2BoobuzApp(context, appJumpInfoBean);
    }

    /**
     * 跳转到车宝Expedia客服中心
     * @param context
     */
    public static void jump2BoobuzExpediaCallCenter(Context context){
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_call_center_expedia_jump");
        appJumpInfoBean.setFromPackageName(context.getPackageName());

        jump2BoobuzApp(context, appJumpInfoBean);
    }

    /**
     * 跳转到车宝Viator客服中心
     * @param context
     */
    public static void jump2BoobuzViatorCallCenter(Context context){
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_call_center_viator_jump");
        appJumpInfoBean.setFromPackageName(context.getPackageName());

        jump2BoobuzApp(context, appJumpInfoBean);
    }

    /**
     * 跳转到邀请，当前为空实现
     *@param context
     */
    public static void jump2BoobuzTripShare(Context context) {

    }

    /**
     * 跳转到车宝的Near by
     * @param context
     */
    public static void jump2BoobuzNearby(Context context){
        // Like the call-center jumps, sends a fresh bean carrying only the action and sender
        // package.
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_boobuz_nearby_jump");
        appJumpInfoBean.setFromPackageName(context.getPackageName());
        jump2BoobuzApp(context, appJumpInfoBean);
    }
}
