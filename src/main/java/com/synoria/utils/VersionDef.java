/*
 * Central table of build switches and server settings for the app. Some flags are fixed here,
 * while most values are copied from CommonVersionDef when this class is first initialized. The
 * final booleans and ints cannot change at runtime. The non-final static Strings, ints and the
 * push-test boolean are plain mutable fields, so code may point the app at other hosts by
 * reassigning them.
 */
package com.synoria.utils;

import com.common.utils.tools.CommonVersionDef;

public class VersionDef
{
    /**
     * These three switches are set in this class itself rather than mirrored from
     * CommonVersionDef, so changing them means editing this line.
     */
    public final static boolean MQTT_1MINUTE_RECONNECT     = true;
    public final static boolean OPEN_AGPS                  = true;
    public final static boolean SHOW_MAPUPDATE_PAGE        = true;

    /**
     * Each mirrored field takes CommonVersionDef's value once, when VersionDef is initialized; a
     * later change to a non-final CommonVersionDef field is not seen here.
     */
    public final static boolean DEBUG_LOG_OUTPUT           = CommonVersionDef.DEBUG_LOG_OUTPUT;
    public final static boolean RELEASE_VERSION            = CommonVersionDef.RELEASE_VERSION;
    public final static boolean GOOGLE_PLAY_VERSION        = CommonVersionDef.GOOGLE_PLAY_VERSION;
    public final static boolean DELETE_UNCAMPATIBLE_MAP    = CommonVersionDef.DELETE_UNCAMPATIBLE_MAP;


    public final static boolean SHOW_NEW_VERSION_DIALOG    = CommonVersionDef.SHOW_NEW_VERSION_DIALOG;
    public final static int CAMPATIBLE_MAP_MIN_VERSION     = 50;
    /** Where the self-update downloads the new APK (UpdateApkService and the update dialogs). */
    public static String NEW_APK_URL                       = "https://openbox.mobilem.360.cn/index/d/sid/1744046";
    public final static boolean ENABLE_MTA_STATISTIC       = CommonVersionDef.ENABLE_MTA_STATISTIC;

    /**
     * Non-final copy: assigning VersionDef.DOWNLOADURL or SERVICEURL changes only this field, not
     * CommonVersionDef, so readers of the two classes can then see different values.
     */
    public static String DOWNLOADURL                       = CommonVersionDef.DOWNLOADURL;
    public final static boolean OPENTRACK                  = CommonVersionDef.OPENTRACK;
    public static String SERVICEURL                        = CommonVersionDef.SERVICEURL;

    ///MQTT
    public static boolean bCompanyPushServerTest           = CommonVersionDef.bCompanyPushServerTest;
    public static String MQTT_DOMAIN                       = CommonVersionDef.MQTT_DOMAIN;
    public static String MQTT_DOMAIN_DEFAULT_IP            = CommonVersionDef.MQTT_DOMAIN_DEFAULT_IP;
    public static String MQTT_TEST_HOST                    = CommonVersionDef.MQTT_TEST_HOST;

    public static String UPLOADSERVICEURL                  = CommonVersionDef.UPLOADSERVICEURL;
    public static String SERVICEURL_STATISTIC              = CommonVersionDef.SERVICEURL_STATISTIC;
    public static String MAPPURCHASEURL                    = CommonVersionDef.MAPPURCHASEURL;
    public static String UPLOADFILEURL                     = CommonVersionDef.UPLOADFILEURL;
    public static String XMPP_HOST                         = CommonVersionDef.XMPP_HOST;
    public static int XMPP_PORT                            = CommonVersionDef.XMPP_PORT;
    public static String XMPP_SERVICE_NAME                 = CommonVersionDef.XMPP_SERVICE_NAME;

    /**
     * The customer service endpoint is defined here, not in CommonVersionDef, as a host name plus
     * a separate integer port.
     */
    public static String CUSTOMER_SERVICE_HOST             = "cloudservice.example";
    public static int CUSTOMER_SERVICE_PORT                = 6666;
    /** STUN/TURN server of voice and video calls (CallActivity). */
    public static String CALL_ICE_HOST                     = "203.0.113.10";

    /**
     * From here to the end the feature switches are local constants with fixed values; only
     * ENABLE_PRODUCT_PRICE_PAYMENT still comes from CommonVersionDef.
     */
    public final static boolean ADMIN_DELETE_SNAPSHOT      = false;
    public final static int ECAB_STATISTICES_RECEIVER_USERID = 369;
    public final static boolean IS_STATISTICES_ECAB              = false;
    public final static boolean ENABLE_PRODUCT_PRICE_PAYMENT        = CommonVersionDef.ENABLE_PRODUCT_PRICE_PAYMENT;
    public final static boolean CLOSE_UPLOAD_BOOBUZPOSITION         = false;
    public final static boolean NO_SHIFT_TRACK                      = false;
    public final static boolean VIATOR_DEMO_PURCHASE                         = false;
    public final static boolean ENABLE_CHAT_FUNCTION                = true;
    public final static boolean ASK_FIX_POS_PARIS                = false;

    public final static boolean F1_TAXI_APP = false;
    public final static String  F1_TAXI_APP_PGYERLINK = "https://www.pgyer.com/confidential";
}
