/*
 * Holds the build switches and server endpoints as static fields, plus three getters that pick a
 * URL from those switches. Fields declared final with constant values are compile-time constants,
 * while the others can be reassigned at run time by other code. DOWNLOADURL, ONLINEMAP_SERVICEURL
 * and VERSION_FILE_URL are computed once when the class initializes, from the switch values at
 * that moment. The getters read the switches again on every call.
 */
package com.common.utils.tools;

import com.common.JniMethods;

/**
 * 版本及服务器地址配置
 */
public class CommonVersionDef {
    /**
     * ONLINEMAP_SERVICEURL reads this only at class initialization, but getOnlineMapServiceUrl
     * reads it on every call. Setting it later therefore changes which branch that method takes
     * without recomputing the field.
     */
    public static boolean RELEASE_VERSION = false;

    /**
     * Also decides DOWNLOADURL once at initialization. getDownloadUrl and getOnlineMapDataUrl
     * check it again on each call, and there it takes priority over IS_LUSHAN_APP.
     */
    public static boolean IS_FOUR_DIMENSIONS = false;
    //四维 -- 集成第三方sdk --通用地图app
    public static final boolean SDK_LIBRARY = false;

    /**是否是预订的demo版本，true表示预订demo版本，false表示售卖版本*/
    public static final boolean VIATOR_DEMO_PURCHASE = false;

    //是否删除不兼容的地图
    public static boolean DELETE_UNCAMPATIBLE_MAP = false;
    //兼容的地图版本号，低于此版本号的认为是不兼容的
    public static final int CAMPATIBLE_MAP_MIN_VERSION = 50;
    /**
     * The Java compiler inlines static final constants like this one into the classes that read
     * them, so changing one needs those classes rebuilt too.
     */
    public static final boolean OPENTRACK_AUTO_SWITCH_MODE = false;

    //各种渠道版本区分
    public static String APP_CHANNEL = "DebugTest";

    /** application data version */
    public static final int SDK_MAPAPP_VERSION = 153;

    //是否启用MTA统计
    public static boolean ENABLE_MTA_STATISTIC = true;
    /** 弹出新版本对话框 */
    public static boolean SHOW_NEW_VERSION_DIALOG = false;
    /** 直接从google市场下载新版 */
    public static boolean GOOGLE_PLAY_VERSION = false;
    /** 显示出地图更新页面 */
    public static final boolean SHOW_MAPUPDATE_PAGE = true;
    /** 是否输出调试日志 */
    public static boolean DEBUG_LOG_OUTPUT = true;
    /***是否支持商品价格支付***/
    public static boolean ENABLE_PRODUCT_PRICE_PAYMENT = true;

    //是否打开opentrack
    public static boolean OPENTRACK = false;
    //是否使用AGPS定位
    public static final boolean OPEN_AGPS = true;
    /**关闭了tracker 上传boobuz位置*/
    public static final boolean CLOSE_UPLOAD_BOOBUZPOSITION = false;
    /**四维 相关区域资源 下载地址*/
    public static String DOWNLOADURL = IS_FOUR_DIMENSIONS ? "http://mdownload.mapfiles.example/mif/" : "http://mdownload.mapfiles.example/zip/";
    public static final boolean ASK_FIX_POS_PARIS = false;

    /** 车宝版 */
    public static final boolean VER_BOOBUZ_LITE = false;
    /**ecab 的owner 用户id(Administrator)*/
    public static final int ECAB_STATISTICES_RECEIVER_USERID = 369;
    public static final boolean IS_STATISTICES_ECAB = false;
    public static final boolean ECAB_TAXI = false;
    public static final boolean F1_TAXI_APP = false;
    public static final String F1_TAXI_APP_PGYERLINK = "https://www.pgyer.com/confidential";
    public static String SERVICEURL = "https://taxi.travelsvc.example:8087/TravelAction/outer/";
    /**
     * Starts as the development address because RELEASE_VERSION is false at initialization. Being
     * non-final, it can be replaced later, and it is what the release branch of
     * getOnlineMapServiceUrl returns.
     */
    public static String ONLINEMAP_SERVICEURL = RELEASE_VERSION ? "https://es.travelsvc.example:8453/es/" : "http://203.0.113.10:9090/es/";

    /** 是否使用推送测试服务器 */
    public static boolean bCompanyPushServerTest = false;

    /** mqtt服务器地址 */
    public static String MQTT_DOMAIN = "mqtt.travelsvc.example";
    public static String MQTT_DOMAIN_DEFAULT_IP = "203.0.113.20";

    /** mqtt测试服务器地址 */
    public static String MQTT_TEST_HOST = "";

    public static String UPLOADSERVICEURL = "https://social.travelsvc.example:6002/SocialAction/";
    public static String UPLOADSERVICEURLTEMP = "http://192.168.16.238:6001/SocialAction/";
    public static String SERVICEURL_STATISTIC = "http://192.168.16.234:7001/Statistics/outer/";

    //地图购买服务器
    public static String MAPPURCHASEURL = "https://purchase.travelsvc.example:7002/MapPurchaseService/mapPurchase/";
    /**上传文件url*/
    public static String UPLOADFILEURL = "https://ftp.travelsvc.example:8002/FileServer/";
    /** chat server */
    public static String XMPP_HOST = "chat.travelsvc.example";
    /**
     * 5222 is the standard XMPP client port.
     */
    public static int XMPP_PORT = 5222;
    public static String XMPP_SERVICE_NAME = "chatcn.travelsvc-alt.example";
    /** S3 endpoints of the upload clients (CommonAmazonS3Util): Frankfurt, and the one of the China region */
    public static String S3_FRANKFURT_ENDPOINT = "s3-eu-central-1.amazonaws.com";
    public static String S3_CHINA_ENDPOINT = "s3.cn-north-1.amazonaws.com.cn";

    /** online map data download url */
    public static String ONLINEMAP_DATA = "http://map.travelsvc.example:8091/";

    /** expedia picture url */
    public static String EXPEDIA_PICTURE_URL = "http://images.trvl-media.com";

    //最新版本号文件地址
    public static String VERSION_FILE_URL = getDownloadUrl() + "Version_16.json";

    /**
     * 获取在线地图服务器地址
     *
     * @return 在线地图服务器住址
     */
    public static String getOnlineMapServiceUrl() {
        String serviceUrl = "";
        if (RELEASE_VERSION) {
            // The release server is the one the Application sets.
            serviceUrl = ONLINEMAP_SERVICEURL;
        } else {
            if (IS_FOUR_DIMENSIONS) {
                // Queries the native map on each call for the country at the map center. Id 1
                // selects the first development server, and every other id selects the second,
                // which is also the choice when IS_FOUR_DIMENSIONS is false.
                int MapCenterCountryId = JniMethods.GetCountryIdByMapCenter();
                if (MapCenterCountryId == 1)
                    serviceUrl = "https://devesopen.travelsvc.example:9684/es/";
                else
                    serviceUrl = "https://deves.travelsvc.example:9453/es/";
            } else
                serviceUrl = "https://deves.travelsvc.example:9453/es/";
        }
        return serviceUrl;
    }

    /**
     * 获取在线地图下载地址
     *
     * @return 在线地图下载地址
     */
    public static String getOnlineMapDataUrl() {
        String downloadUrl = "";
        // Returns the four-dimensions data server, or else the same value ONLINEMAP_DATA is
        // initialized with; ONLINEMAP_DATA itself does not follow this flag.
        if (IS_FOUR_DIMENSIONS)
            downloadUrl = "http://map.travelsvc.example:8071/";
        else
            downloadUrl = "http://map.travelsvc.example:8091/";
        return downloadUrl;
    }

    /**
     * 获取下载地址
     *
     * @return 下载地址
     */
    public static String getDownloadUrl() {
        String downloadUrl = "";
        // IS_FOUR_DIMENSIONS is checked before IS_LUSHAN_APP, so with both true the
        // four-dimensions path wins. VERSION_FILE_URL calls this during class initialization, when
        // IS_LUSHAN_APP, declared further down, still holds its default false.
        if (IS_FOUR_DIMENSIONS) {
            downloadUrl = "http://mdownload.mapfiles.example/mif/";
        } else if (IS_LUSHAN_APP) {
            downloadUrl = "http://mdownload.mapfiles.example/huiyoujiujiang/";
        } else
            downloadUrl = "http://mdownload.mapfiles.example/zip/";
        return downloadUrl;
    }

    /** 庐山版本 */
    public static boolean IS_LUSHAN_APP = false;

    public static final boolean NO_SHIFT_TRACK = false;

    public static final boolean MQTT_1MINUTE_RECONNECT = true;//自动重链功能

    public static final boolean ENABLE_CHAT_FUNCTION = true;
    public static final boolean ADMIN_DELETE_SNAPSHOT = false;// 仅为管理员保留删除快照功能
    public static final boolean WIFI_CACHE = true;


}
