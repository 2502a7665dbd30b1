/*
 * Connects the Android side of the app to the native map and navigation engine loaded from the
 * zorrogps library. Native code calls the Java* instance methods for device and SD card ids,
 * licence expiry dates, localized strings, network and GPS state, speech, sounds and blocking
 * dialogs. Java code calls the static native methods to drive the map, search, route planning and
 * rendering. Expiry dates for the navigation and traffic-info products are stored encoded and
 * bound to the current device or SD card id, either in shared preferences or in a file with one
 * line per category. Much engine work is posted to CommonApplication.zorroHandler so it runs on
 * that handler's thread; initNavSystem starts the engine and unInitNavSystem tears it down and
 * ends the process.
 */
package com.synoria;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.albetor.ndk.common.io.IoUtils;
import com.common.CommonApplication;
import com.common.beans.AppSharePositionBean;
import com.common.download.ParseJson;
import com.common.jnibean.IndoorMapBean;
import com.common.jnibean.MPoint;
import com.common.jnibean.MapPhotoPOI;
import com.common.jnibean.PolyBean;
import com.common.jnibean.RecommendPOIBean;
import com.common.jnibean.SearchCenterAndCity;
import com.common.jnibean.SearchResultItem;
import com.common.jnibean.WayPointInfo;
import com.common.utils.AndroidCode;
import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.CommonUtils;
import com.common.utils.tools.AppShareLastStatusTool;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.LikeDisLikeBean;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.bean.MrIconBean;
import com.synoria.bean.NavDestinationInfoBean;
import com.synoria.bean.NavRealTimeInfoBean;
import com.synoria.bean.NavStatisticBean;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.PhotoIdWithRangeBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.SubwayCityItemBean;
import com.synoria.bean.SubwayStationItemBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.FriendMomentOperDb;
import com.synoria.db.MapExpireTimeOperDb;
import com.synoria.db.NavigationRecordOper;
import com.synoria.db.OperDb;
import com.synoria.im.service.WSClientService;
import com.synoria.jnibean.AdminInfo;
import com.synoria.jnibean.BrandInfoBean;
import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.jnibean.RecomPOILoadResult;
import com.synoria.jnibean.ReviewRankInfo;
import com.synoria.jnibean.SubwayGuidanceInfo;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.WazeObj;
import com.synoria.map.AppVersionInfo;
import com.synoria.map.MapActivity;
import com.synoria.map.ShowDialogActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.MapDisplayStatusBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapDisplaySaveLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.map.logics.TTSManager;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.shopplatform.ui.activity.MainActivity;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GPSDataDef;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.MileRule;
import com.synoria.utils.RecordTools;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.ComplexPoibean;
import com.tencent.stat.StatService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The static GPS code reaches an instance through SynoriaApplication.m_topWnd. Most instance
 * methods dereference mAppVerInfo, and the personal-data methods use m_handler, without null
 * checks, so both must be set before those methods run.
 */
public class CTopWnd {
    private static final String TAG = "zorro";
    private static final String ASR_TAG = "JavaAsr";

    private static Object m_synobj = new Object();

    /**
     * Holds the answer to the last JavaGetPersonalData request. It is read after the wait on
     * m_handler ends, so whatever wakes that wait has to set it first, or the previous answer is
     * returned.
     */
    private String mKeyValue;

    /**
     * Billing provider codes that native code passes in as nBillingProvider; JavaBuyProduct only
     * writes that value to the log.
     */
    public static final int BILLINGPROVIDEGOOGLE = 0;
    public static final int BILLINGPROVIDEALI = 1;
    public static final int BILLINGPROVIDEUNIONPAY = 2;
    public static final int BILLINGPROVIDEPAYPAL = 3;

    public static final int PRODUCT_NAV_THREE_MONTHS = 1;
    public static final int PRODUCT_NAV_TWELVE_MONTHS = 2;
    public static final int PRODUCT_NAV_PERPETUAL = 3;
    public static final int PRODUCT_TRFCINFO_TWELVE_MONTHS = 4;
    public static final int PRODUCT_TRFCINFO_PERPETUAL = 5;

    /**
     * PRODUCT_INVALID and PRODUCT_CATEGORY_NAVIGATION share the value 0, so a category argument of
     * 0 selects navigation in every expiry and broken-sale method; categories other than 0 and 1
     * fall through to each method's default.
     */
    public static final int PRODUCT_INVALID = 0;
    public static final int PRODUCT_CATEGORY_NAVIGATION = 0;
    public static final int PRODUCT_CATEGORY_TRAFFICINFO = 1;

    /**
     * Result codes handed to the native OnBuyPremiumResult; this class itself only sends
     * PURCHASE_RESULT_SERVER_ERROR, when the expiry update in JavaBuyProduct returns an empty
     * string.
     */
    public static final int PURCHASE_RESULT_SUCCESSFUL = 0;
    public static final int PURCHASE_RESULT_PERPETUAL_PAID = 1;
    public static final int PURCHASE_RESULT_NONSUPPORT_V3 = 2;
    public static final int PURCHASE_RESULT_COMMITED = 3;
    public static final int PURCHASE_RESULT_FAILED = 4;
    public static final int PURCHASE_RESULT_SERVER_ERROR = 5;
    /**
     * Handler message codes; of these, this class sends MSG_SETPERSONALDATA and
     * MSG_GETPERSONALDATA to m_handler.
     */
    public static final int MSG_SETVOLUME = 2;
    public static final int MSG_GETVOLUME = 7;
    public static final int MSG_ROTATESCREEN = 3;
    public static final int MSG_SETBRIGHTLESS = 4;
    public static final int MSG_AUTOROTATESCREEN = 8;
    public static final int MSG_SETPERSONALDATA = 11;
    public static final int MSG_GETPERSONALDATA = 12;
    public static final int MSG_SETSCREENORIENTMODE = 10;
    public static final int MSG_CANCEL_PROGRESSDIALOG = 105;
    public static final int MSG_SHOW_PROGRESSDIALOG = 104;
    public static final int MSG_START_NETWORKGPS = 103;
    public static final int MSG_BUY_PRODUCT = 700;
    public static final int MSG_FINISH_NAV_BROKEN_SALE = 701;
    public static final int MSG_FINISH_TRFCINFO_BROKEN_SALE = 702;
    public static final int MSG_CONSUME_PRODUCT = 703;
    public static final int MSG_CHANGELANGUAGE = 812;
    /**
     * Shared preferences file that holds the encoded expiry dates on every build except the
     * Chinese SD card build.
     */
    private static final String PREFS_NAME = "com.hello.china.set";
    /**
     * Name of the file under the config path that holds the encoded expiry dates on the Chinese SD
     * card build, one line per product category, each character bitwise inverted.
     */
    private static final String SDCARD_EXPIRES_FILENAME = "89356";
    private static String mDeviceID = null;
    /**
     * Cache for getSdCardID: null means no lookup has run yet, and an empty string means the
     * lookup ran and found no readable card id. JavaGetSpecifiedSdCardID also overwrites it on
     * success.
     */
    private static String mSDCardID = null;
    
    private static final boolean ROTATION = true;
    /**
     * Set by SetIsPerpetualPaid and read by JavaIsPerpetualPaid, and there only on the Google Play
     * build.
     */
    private boolean mIsNavPerpetualPaid = false;
    private boolean mIsTrfcInfoPerpetualPaid = false;
    private boolean mIsCalling = false;
    public boolean m_bKeyboardOn = false;
    private int mCurVolume;
    
    private long mGPSTime = 0;

    /**
     * Last expiry values in milliseconds, refreshed by JavaGetExpireValue after a successful
     * decode and by JavaStoreExpireDate; reads always go back to storage rather than to these
     * fields.
     */
    private long mNavigationExpireDate = 0;
    private long mTrafficInfoExpireDate = 0;
    /**
     * Day counts set by SetBrokenSaleDays; 0 means the category has no broken sale.
     */
    private int mNavigationBrokenSaleDays = 0;
    private int mTrafficinfoBrokenSaleDays = 0;

    /**
     * Target of the personal-data messages, and also the monitor JavaGetPersonalData waits on, so
     * the wake-up must come from code that calls notify on this same object.
     */
    private Handler m_handler;

    /**
     * Created lazily by JavaIsGPSOpened on its first call.
     */
    private LocationManager mLocationManager = null;

    private AppVersionInfo mAppVerInfo = null;

    /**
     * Player for JavaPlaySound; non-null from the moment a sound starts loading until it finishes
     * or fails, and while it is set further play requests are ignored.
     */
    private MediaPlayer mMediaPlayer = null;

    // time of the last saved GPS data
    private static long dwTime;
    // time of the last recommend-travel broadcast
    public static long sendTime;

    static {
        // Loads the native library when the class is first initialised, before any native method
        // can be called. Both throttle timestamps start at 0, so the first valid GPS fix and the
        // first broadcast pass their one-minute checks at once.
        Debuglog.d("zorro", "----loadlibrary-----");
        System.loadLibrary("zorrogps");
        dwTime = 0;
        sendTime = 0;
    }

    /**
     * initNavSystem calls this with group 10, key 3 and true just before HandleInit.
     */
    public static native void setPrefValue(int nGroup, int nKey, boolean bVal);

    public native void SetRealDPI(int iDPI);

    public static native void SetPriorityLandmark(String strLandmark);

    /**
     * Must run before most Java* methods, which dereference mAppVerInfo without checking it.
     * JavaIsTrailAPK, JavaSaveLastGPSData and parts of JavaGetExpireValue and initNavSystem do
     * test it for null.
     */
    public void SetAppVerInfo(AppVersionInfo info)
    {
        mAppVerInfo = info;
    }

    /**
     * Chooses the id that expiry dates are bound to: the SD card id when the flag is set, the
     * device id otherwise. JavaGetExpireValue and JavaStoreExpireDate both pass isCnSdCardVer() as
     * the flag, so reading and writing use the same id.
     */
    public static String getDeviceIDOrSdCardID(Context context, boolean isGetSDCardId) {
        String deviceId = null;
        if (isGetSDCardId) {
            deviceId = getSdCardID();
        }else {
            deviceId = getDeviceID(context);
        }
        return deviceId;
    }


    public String JavaGetDeviceIDString() {
        Context context = SynoriaApplication.getInstance();
        return getDeviceID(context);
    }
    
    /**
     * Computes the id once through AndroidCode and saves it in SettingUtil; later calls return the
     * saved value, which keeps the id, and so every stored expiry date, stable across restarts. An
     * empty computed id is saved too, but the emptiness check makes the next call compute it
     * again.
     */
    public static String getDeviceID(Context context) {
        String deviceId = null;
        if (TextUtils.isEmpty(SettingUtil.getInstance().getDeviceId())){
            deviceId = AndroidCode.getDeivceId(context);
            SettingUtil.getInstance().saveDeviceId(deviceId);
        }else {
            deviceId = SettingUtil.getInstance().getDeviceId();
        }
        return deviceId;
    }
    
    private static String GetWifiMacAddress(Context context)
    {
        String strMacAddr = "";

        boolean bMobileHotspot = false;

        WifiManager wifiMng = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
        if (wifiMng == null)
            return "";
        bMobileHotspot = !wifiMng.isWifiEnabled();
        if (bMobileHotspot)
            wifiMng.setWifiEnabled(true);

        WifiInfo wifiInfo = wifiMng.getConnectionInfo();
        if (wifiInfo != null)
        {
            try
            {
                strMacAddr = wifiInfo.getMacAddress();
                strMacAddr = strMacAddr.replace(":", "").toUpperCase();
            }
            catch (Exception e)
            {
                strMacAddr = "";
            }
        }

        if (bMobileHotspot)
            wifiMng.setWifiEnabled(false);

        return strMacAddr;
    }

    public String JavaGetSdCardIDString() {
        return getSdCardID();
    }
    /**
     * Scans block devices from mmcblk10 down to mmcblk0 and uses the first whose cid file can be
     * read. The id is the fixed prefix "2014DC" plus characters 0-1 and 18-25 of the upper-cased
     * cid, 6 + 2 + 8 = 16 characters, the length the expiry encoding expects. The cid line needs
     * at least 26 characters for the two substrings.
     */
    public static String getSdCardID()
    {
        if (mSDCardID != null)
        {
            return mSDCardID;
        }
        File sdCardId;
        String sdCardID = "";

        // Set before the scan so that a scan finding nothing caches the empty string and later
        // calls return it without scanning again.
        mSDCardID = "";
        for (int i = 10; i >= 0; i--)
        {
            sdCardId = new File("/sys/block/mmcblk" + i + "/device/cid");
            if (sdCardId.exists())
            {
                try
                {
                    BufferedReader reader = new BufferedReader(new FileReader(sdCardId));
                    sdCardID = reader.readLine().toUpperCase();
                    reader.close();
                    mSDCardID = "2014DC" + sdCardID.substring(0, 2) + sdCardID.substring(18, 26);
                    break;
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return mSDCardID;
    }

    /**
     * Reads the cid of one given block device index and builds the same 16 character id as
     * getSdCardID. On success it also replaces the cached mSDCardID, so later getSdCardID and
     * expiry checks use this card. Returns an empty string when the file is absent or unreadable.
     */
    public String JavaGetSpecifiedSdCardID(int i)
    {
        File sdCardId;
        String sdCardID = "";

        sdCardId = new File("/sys/block/mmcblk" + i + "/device/cid");
        if (sdCardId.exists())
        {
            try
            {
                BufferedReader reader = new BufferedReader(new FileReader(sdCardId));
                sdCardID = reader.readLine().toUpperCase();
                reader.close();
                sdCardID = "2014DC" + sdCardID.substring(0, 2) + sdCardID.substring(18, 26);
                mSDCardID = sdCardID;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
        }
        return sdCardID;
    }
    
    public String JavaGetVersionName() {
        return mAppVerInfo.getAppVersionName();
    }
    
    /**
     * Non-release builds report a fixed version code of 1; release builds report the real code
     * from mAppVerInfo.
     */
    public int JavaGetVersionCode() {
        int vc = 1;
        if (VersionDef.RELEASE_VERSION)
            vc = mAppVerInfo.getAppVersionCode();
        
        return vc;
    }

    public boolean JavaIsNoShiftTrack() {
        return false;
    }

    /**
     * Records driven distance as a trial record for the world map package. The time argument is
     * treated as seconds and scaled to milliseconds, e.g. 1500 becomes 1500000.
     */
    public void JavaAddUserDis(int dis, int tdis, long time) {
        Debuglog.i("purchase", "nDis-->" + dis + ",nGPSTime-->" + time);
        MapPurchaseLogic.getInstance().addTryRecord(Constant.BUY_WORLD_MAP_PAGCKAGEID, dis, time * 1000L);
    }

    /**
     * Reads the value stored under the key ":userdis", the group being empty, through
     * JavaGetPersonalData, so it blocks in the same way. An empty answer gives 0, and a
     * non-numeric one throws NumberFormatException.
     */
    public int JavaGetUserDis() {
        String strDis = JavaGetPersonalData("", "userdis");
        int dis = 0;
        if (strDis.length() != 0)
            dis = Integer.valueOf(strDis).intValue();

        return dis;
    }

    public boolean JavaIsSdCardAPK() {
        return mAppVerInfo.isCnSdCardVer();
    }

    /**
     * Unlike the other build checks, this one tolerates an unset mAppVerInfo and answers false.
     */
    public boolean JavaIsTrailAPK()
    {
        if (mAppVerInfo != null)
        {
        	return mAppVerInfo.isTrialVer();
        }
        return false;
    }

    /**
     * Chinese payment covers the Chinese traveller and Chinese SD card builds; JavaIsAliPayPayment
     * adds the world list build, and JavaIsPaypalPayment covers the Google Play and foreign SD
     * card builds.
     */
    public boolean JavaIsChinesePayment() {
        return mAppVerInfo.isCnTravellerVer() || mAppVerInfo.isCnSdCardVer();
    }

    public boolean JavaIsAliPayPayment()
    {
        return mAppVerInfo.isCnTravellerVer() || mAppVerInfo.isCnSdCardVer() || mAppVerInfo.isWorldListVer();
    }
    
    public boolean JavaIsPaypalPayment() {
        return mAppVerInfo.isGooglePlayVer() || mAppVerInfo.isForeignSdCardVer();
    }
    
    /**
     * Builds one request per category in the form category:currentExpiry:30, e.g. "0:0:30" when
     * navigation has no stored expiry, and passes both to Utils.updateLocalExpires. The SD card id
     * is used for either SD card build and the device id otherwise. The map code is sent only for
     * the Chinese traveller and both SD card builds, else -1. The return value is whatever
     * updateLocalExpires gives back.
     */
    @SuppressWarnings("deprecation")
    public String JavaPrepareBuy() {
        Debuglog.d(TAG, "JavaPrepareBuy");
        ArrayList<String> strProduct = new ArrayList<String>();

        String strProductRequest0 = String.valueOf(PRODUCT_CATEGORY_NAVIGATION) + ":"
                        + String.valueOf(JavaGetExpireValue(PRODUCT_CATEGORY_NAVIGATION)) + ":" + String.valueOf(30);// 30天有效
        String strProductRequest1 = String.valueOf(PRODUCT_CATEGORY_TRAFFICINFO) + ":"
                        + String.valueOf(JavaGetExpireValue(PRODUCT_CATEGORY_TRAFFICINFO)) + ":" + String.valueOf(30);
        strProduct.add(strProductRequest0);
        strProduct.add(strProductRequest1);

        boolean isSdcardApk = mAppVerInfo.isCnSdCardVer() || mAppVerInfo.isForeignSdCardVer();

        return Utils.updateLocalExpires(SynoriaApplication.getInstance(), this, getDeviceIDOrSdCardID(SynoriaApplication.getInstance(),isSdcardApk), mAppVerInfo
                .getPackageName(), Utils.getVersionCode(SynoriaApplication.getInstance()), strProduct, 
                !mAppVerInfo.isCnTravellerVer()&&!mAppVerInfo.isCnSdCardVer()&&!mAppVerInfo.isForeignSdCardVer()?-1:mAppVerInfo.getMapCode());
    }

    /**
     * Acts only on the Chinese SD card and Chinese traveller builds. It sends the same two
     * category requests as JavaPrepareBuy, with map code -1, and reports
     * PURCHASE_RESULT_SERVER_ERROR for nProductCategory to native code when the update answers
     * with an empty string. nBillingProvider and strProductID only reach the log.
     */
    public void JavaBuyProduct(int nProductCategory, int nBillingProvider, String strProductID) {
        Debuglog.d(TAG, "JavaBuyProduct: " + nProductCategory + ", " + nBillingProvider + ", " + strProductID);
        if (mAppVerInfo.isCnSdCardVer() || mAppVerInfo.isCnTravellerVer()) {
            ArrayList<String> strProduct = new ArrayList<String>();

            String strProductRequest0 = String.valueOf(PRODUCT_CATEGORY_NAVIGATION) + ":"
                            + String.valueOf(JavaGetExpireValue(PRODUCT_CATEGORY_NAVIGATION)) + ":" + String.valueOf(30);// 30天有效
            String strProductRequest1 = String.valueOf(PRODUCT_CATEGORY_TRAFFICINFO) + ":"
                            + String.valueOf(JavaGetExpireValue(PRODUCT_CATEGORY_TRAFFICINFO)) + ":" + String.valueOf(30);
            strProduct.add(strProductRequest0);
            strProduct.add(strProductRequest1);
            
            StringBuilder strCMD = new StringBuilder("");
                strCMD.append(getDeviceIDOrSdCardID(SynoriaApplication.getInstance(), mAppVerInfo.isCnSdCardVer()));
                String strResult = Utils.updateLocalExpires(SynoriaApplication.getInstance(), this, strCMD.toString(),
                                SynoriaApplication.getInstance().getPackageName(), Utils.getVersionCode(SynoriaApplication.getInstance()),
                                strProduct, -1);
                if (strResult.length() == 0) {
                    OnBuyPremiumResult(PURCHASE_RESULT_SERVER_ERROR, nProductCategory);
                }
        }
    }

    /**
     * Google Play builds answer from the flags pushed in by SetIsPerpetualPaid. The Chinese
     * traveller and both SD card builds treat any expiry year above 2090 as perpetual. The date
     * comes back as MM-dd-yyyy, so the year is field 2 after splitting on "-". With no stored date
     * the empty string splits into one field, and the answer is false.
     */
    public boolean JavaIsPerpetualPaid(int nProductCategory) {
        boolean result = false;

        if (mAppVerInfo.isGooglePlayVer()) {
            if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION) {
                result = mIsNavPerpetualPaid;
            } else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO) {
                result = mIsTrfcInfoPerpetualPaid;
            }
        } else if (mAppVerInfo.isCnTravellerVer() || mAppVerInfo.isCnSdCardVer() || mAppVerInfo.isForeignSdCardVer()) {
            String strDate = JavaGetExpireDate(nProductCategory);

            String dateArray[] = strDate.split("-");
            if (dateArray.length != 3)
                return false;
            int year = Integer.valueOf(dateArray[2]).intValue();
            if (year > 2090)
                result = true;
        }

        return result;
    }

    public void SetIsPerpetualPaid(int nProductCategory, boolean val) {
        if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION) {
            mIsNavPerpetualPaid = val;
        }
        else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO) {
            mIsTrfcInfoPerpetualPaid = val;
        }
    }

    /**
     * True when JavaGetExpireValue gives a non-zero value; a missing, undecodable or id-mismatched
     * date gives 0 and so counts as no date.
     */
    public boolean JavaHasExpireDate(int nProductCategory) {
        boolean hasDate = (JavaGetExpireValue(nProductCategory) != 0);

        return hasDate;

    }

    /**
     * Formats the stored milliseconds as MM-dd-yyyy in the default time zone. A value of 0,
     * meaning no valid date, gives an empty string, which JavaIsPerpetualPaid turns into false.
     */
    public String JavaGetExpireDate(int nProductCategory) {
        long nDate = JavaGetExpireValue(nProductCategory);

        if (nDate != 0)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            String strDate = sdf.format(new Date(nDate));
            Debuglog.d("zorro", strDate);

            return strDate;
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the expiry for a category as epoch milliseconds, or 0 when it is absent, undecodable
     * or bound to another id. The Chinese SD card build reads an inverted line from the expiry
     * file. Other builds read shared preferences, under a per-package key on the world list build
     * and a fixed key otherwise. A successful read also refreshes the matching cached field.
     */
    public long JavaGetExpireValue(int nProductCategory) {
        String strDate = "";
        SharedPreferences settings = null;
        File expiresFile = null;
        if (mAppVerInfo != null && mAppVerInfo.isCnSdCardVer())
        {
            BufferedReader reader = null;
            String strLine = "";
            try
            {
                expiresFile = new File(mAppVerInfo.getConfigPath() + File.separator + SDCARD_EXPIRES_FILENAME);
                reader = new BufferedReader(new FileReader(expiresFile));
                // one line per product category
                for (int i = 0; i <= nProductCategory; i++)
                {
                    // Reading category + 1 lines leaves the category's own line in strLine, e.g.
                    // category 1 reads two lines and keeps the second; a file with fewer lines
                    // leaves null.
                    strLine = reader.readLine();
                }
                reader.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // the stored characters are bitwise inverted
            if (strLine != null && strLine.length() != 0)
            {
                for (int i = 0; i < strLine.length(); i++)
                {
                    // Inverting each char again restores it, since (char)~(char)~c equals c for
                    // any 16-bit char. This yields the 31 character coded text that decode
                    // expects.
                    strDate += (char) ~strLine.charAt(i);
                }
            }
        }
        else
        {
            String strKey = "";

            if (mAppVerInfo.isWorldListVer())
            {
                if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
                {
                    strKey = mAppVerInfo.getPackageName() + "_NavExpireDate";
                }
                else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
                {
                    strKey = mAppVerInfo.getPackageName() + "_TrfcInfoExpireDate";
                }
                else
                {
                    // Unknown categories return 0 before preferences are touched.
                    return 0;
                }
            }
            else
            {
                if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
                {
                    strKey = "Date:NavigationExpireDate";
                }
                else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
                {
                    strKey = "Date:TrafficInfoExpireDate";
                }
                else
                {
                    return 0;
                }
            }

            settings = SynoriaApplication.getInstance().getSharedPreferences(PREFS_NAME, 0);
            strDate = settings.getString(strKey, "");
        }
        // A missing key, a missing file or a missing line all end here with 0.
        if (strDate.length() == 0)
            return 0;

        // decoded value: 13 digit timestamp followed by the device or sd card id
        String strResult = decode(strDate);
        // decode returns null for text that is not 31 characters long or whose checksum does not
        // match.
        if (strResult == null)
            return 0;
        // The id part must equal the id this device produces now, so a date stored for another
        // device or card is rejected with 0. An id of a different length cannot match, because
        // code only accepts 13 + 16 = 29 characters.
        if (!strResult.substring(13).equals(getDeviceIDOrSdCardID(SynoriaApplication.getInstance(), mAppVerInfo.isCnSdCardVer())))
        {
            return 0;
        }
        else
            strResult = strResult.substring(0, 13);

        // The remaining 13 characters are parsed as milliseconds and cached for the category
        // before being returned.
        if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION) {
            mNavigationExpireDate = Long.parseLong(strResult);
            return mNavigationExpireDate;
        } else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO) {
            mTrafficInfoExpireDate = Long.parseLong(strResult);
            return mTrafficInfoExpireDate;
        }
        return 0;
    }

    /**
     * Caches the value, then stores it bound to the current id. The 13 digit time plus the 16
     * character id go through code, which gives null for any other total than 29. On the Chinese
     * SD card build each coded char is also inverted and written into the category's line of the
     * expiry file. Other builds put the coded text into shared preferences under the same keys
     * JavaGetExpireValue reads. Unknown categories store nothing.
     */
    public void JavaStoreExpireDate(int nProductCategory, long nDate)
    {
        if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
        {
            mNavigationExpireDate = nDate;
        }
        else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
        {
            mTrafficInfoExpireDate = nDate;
        }

        String strDate = String.valueOf(nDate) + getDeviceIDOrSdCardID(SynoriaApplication.getInstance(), mAppVerInfo.isCnSdCardVer());
        strDate = code(strDate);
        String strKey = "";
        SharedPreferences.Editor editor = null;

        if (mAppVerInfo.isCnSdCardVer())
        {
            String expiresStr = "";
            try {
                File expiresFile = new File(mAppVerInfo.getConfigPath() + File.separator + SDCARD_EXPIRES_FILENAME);
                // An empty file is created when it is missing, so the read loop below finds no
                // lines and pads with newlines.
                if(!expiresFile.exists()){
                    expiresFile.createNewFile();
                }
                BufferedReader reader = new BufferedReader(new FileReader(expiresFile));
                // Copies the lines before the category, writing an empty line for each one that is
                // missing. Storing category 1 into an empty file, for example, gives a blank first
                // line followed by the inverted coded date.
                for (int i = 0; i < nProductCategory;i++){
                    String strLine = reader.readLine();
                    if (strLine!=null){
                        expiresStr+=strLine;
                    }
                    expiresStr+="\n";
                }
                String encodedDate = "";
                for (int i = 0; i < strDate.length(); i++)
                {
                    encodedDate += (char) ~strDate.charAt(i);
                }
                expiresStr += encodedDate;
                String right = "";
                while ((right=reader.readLine())!=null){
                    expiresStr+="\n"+right;
                }
                reader.close();

                // The file is rewritten in full from the rebuilt text; read and write failures are
                // only logged.
                BufferedWriter writer = new BufferedWriter(new FileWriter(expiresFile));
                writer.write(expiresStr);
                writer.flush();
                writer.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } 
        }
        else{
            if (mAppVerInfo.isWorldListVer())
            {
                if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
                {
                    strKey = mAppVerInfo.getPackageName() + "_NavExpireDate";
                }
                else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
                {
                    strKey = mAppVerInfo.getPackageName() + "_TrfcInfoExpireDate";
                }
                else
                {
                    return;
                }
            }
            else
            {
                if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
                {
                    strKey = "Date:NavigationExpireDate";
                }
                else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
                {
                    strKey = "Date:TrafficInfoExpireDate";
                }
                else
                {
                    return;
                }
            }
            // commit writes synchronously, so the value is on disk before the method returns.
            SharedPreferences settings = SynoriaApplication.getInstance().getSharedPreferences(PREFS_NAME, 0);
            
            editor = settings.edit();
            editor.putString(strKey, strDate);
            editor.commit();
        }
    }

    /**
     * Reports whether SetBrokenSaleDays gave the category a non-zero day count; unknown categories
     * answer false.
     */
    public boolean JavaHasBrokenSale(int nProductCategory) {
        boolean result = false;

        if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
        {
            result = (mNavigationBrokenSaleDays != 0);
        }
        else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
        {
            result = (mTrafficinfoBrokenSaleDays != 0);
        }

        return result;
    }

    public int JavaGetBrokenSaleDays(int nProductCategory) {
        int nDays = 0;

        if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
        {
            nDays = mNavigationBrokenSaleDays;
        }
        else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
        {
            nDays = mTrafficinfoBrokenSaleDays;
        }

        return nDays;
    }

    public void SetBrokenSaleDays(int nProductCategory, int nDays) {
        if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
        {
            mNavigationBrokenSaleDays = nDays;
        }
        else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
        {
            mTrafficinfoBrokenSaleDays = nDays;
        }
    }

    public void JavaFinishBrokenSale(int nProductCategory) {}

    /**
     * Start time of the current render wait in JavaUpdate, used for its 5 second limit.
     */
    private long lastTime;
    /**
     * Caches JavaIsExpired answers for the life of the process under keys of the form id_type,
     * e.g. "12_0". Once an answer is cached it is returned without reading the database again, so
     * later changes to the expiry table or the driven distance are not seen unless something
     * clears this public map.
     */
    public static Map<String, Boolean> expireMap = new HashMap<String, Boolean>();
    /**
     * Returns false on non-release builds. Otherwise it looks up the expiry stored for "country_"
     * plus the first argument, passing type == 0 as the lookup flag, and compares it with
     * compareTime, which is given in seconds. A time before the expiry, or on the same day, is not
     * expired. A later time is expired when the kilometers recorded for that id exceed 100000 or
     * an expiry exists at all, e.g. no stored expiry (0) and 500 km answers false.
     */
    public boolean JavaIsExpired(int currentTime, long compareTime , int type) {
        if (!VersionDef.RELEASE_VERSION)
            return false;

        if (expireMap.containsKey(currentTime + "_" + type)){
            return expireMap.get(currentTime + "_" + type);
        }

        long[] expiListTime = MapExpireTimeOperDb.getInstance().getExpireTimeByCountryId("country_" + currentTime,type == 0);
        long expiTime = expiListTime[0];
        // Seconds to milliseconds to match the stored expiry, e.g. 1000 becomes 1000000.
        compareTime *= 1000;
        if (compareTime < expiTime){
            expireMap.put(currentTime + "_" + type,false);
            return false;
        }
        if (Tools.isSameDay(new java.util.Date(expiTime),new java.util.Date(compareTime))){
            expireMap.put(currentTime + "_" + type,false);
            return false;
        }
        int km = NavigationRecordOper.getInstance().getKilometersByCountryId(currentTime);

        if (km > 100000 || expiListTime[0] != 0){
            expireMap.put(currentTime + "_" + type,true);
            return true;
        }
        expireMap.put(currentTime + "_" + type,false);
        return false;
    }

    /**
     * Stores the flag as the text "true" or "false" under the key "Flag:UpdateFailFlag";
     * JavaHasUpdateFailFlag treats any non-empty value other than "false" as set.
     */
    public void JavaSetUpdateFailFlag(boolean val)
    {
        JavaSetPersonalData("Flag", "UpdateFailFlag", String.valueOf(val));
    }

    public boolean JavaHasUpdateFailFlag()
    {
        String strFlag = JavaGetPersonalData("Flag", "UpdateFailFlag");

        boolean result = false;
        if (strFlag.length() != 0 && !String.valueOf(false).equals(strFlag))
        {
            result = true;
        }

        return result;
    }

    public String JavaGetPackageName() {
        return SynoriaApplication.getInstance().getPackageName();
    }

    public void SetCurrentGPSTime(long nTime) {
        mGPSTime = nTime;
    }

    /**
     * Asks whether the GPS provider is enabled; any exception, including a null service, answers
     * false.
     */
    public boolean JavaIsGPSOpened() {
        boolean result = false;

        try {
            if (mLocationManager == null)
            {
                mLocationManager = (LocationManager) SynoriaApplication.getInstance().getSystemService(
                                Context.LOCATION_SERVICE);
            }
            result = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Opens the location source settings as a new task, since the application context has no
     * activity stack; when no activity handles that action it falls back to the general settings
     * screen.
     */
    public void JavaOpenGPSSetting() {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            SynoriaApplication.getInstance().startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            SynoriaApplication.getInstance().startActivity(intent);
        }
    }

    public void JavaStartNetworkGPS() {
        Debuglog.d(TAG, "JavaStartNetworkGPS");
    }

    public void JavaOpenURL(String strUrl) {
        if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://"))
        {
            strUrl = "http://" + strUrl;
        }
        try {
            SynoriaApplication.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        catch (Exception e) {
            e.printStackTrace();
            Debuglog.d("zorro", "JavaOpenURL Exception");
        }
    }

    /**
     * Monitor that JavaShowDialog waits on; a waiting caller stays blocked until some code calls
     * notify or notifyAll on this public object.
     */
    public static Object mDialogSyncLock = new Object();
    /**
     * Starts ShowDialogActivity with the title, message, cancel flag and dialog id as extras, then
     * blocks the caller inside the lock until notified. wait releases the monitor, so several
     * callers can be waiting at once and a single notify wakes only one of them. A caller on the
     * main thread would keep that thread blocked while the dialog activity needs it to start.
     */
    public void JavaShowDialog(String strTitleName, String strMessage, boolean hasCancel, int dialogID)
    {
        synchronized (mDialogSyncLock)
        {
            Debuglog.d("zorro", "JavaShowDialog: " + strMessage);
            Intent intent = new Intent();
            intent.setClass(SynoriaApplication.getInstance(), ShowDialogActivity.class);
            intent.putExtra("title", strTitleName);
            intent.putExtra("message", strMessage);
            intent.putExtra("hasCancel", hasCancel);
            intent.putExtra("option", dialogID);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SynoriaApplication.getInstance().startActivity(intent);
            try {
                mDialogSyncLock.wait();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            
        }
    }

    public int JavaGetAPKMapCode()
    {
        return mAppVerInfo.getMapCode();
    }

    /**
     * Returns at once after queuing the key "group:key" and the value on m_handler. A later
     * JavaGetPersonalData goes through the same queue in send order, so it is handled after this
     * set.
     */
    public void JavaSetPersonalData(String strGroup, String strKey, String strValue) {
        Message msg = new Message();
        msg.what = MSG_SETPERSONALDATA;
        Bundle data = new Bundle();
        data.putString("key", strGroup + ":" + strKey);
        data.putString("data", strValue);
        msg.setData(data);
        m_handler.sendMessage(msg);
    }

    /**
     * Turns the handler round trip into a blocking call: it sends MSG_GETPERSONALDATA with the key
     * "group:key", waits on m_handler's monitor, then returns mKeyValue. The caller stays blocked
     * until something calls notify on m_handler, so a call from m_handler's own thread could not
     * return. An interrupt ends the wait early, and whatever mKeyValue holds is returned.
     */
    public String JavaGetPersonalData(String strGroup, String strKey) {
        synchronized (m_handler) {
            Message msg = new Message();
            msg.what = MSG_GETPERSONALDATA;
            Bundle data = new Bundle();
            data.putString("key", strGroup + ":" + strKey);

            msg.setData(data);
            m_handler.sendMessage(msg);
            try {
                m_handler.wait();
            }
            catch (InterruptedException e) {
            }
        }

        return mKeyValue;
    }

    /**
     * Only the world list build reports anything here. With statistics enabled it sends a
     * "locateRecord" event whose detail is deviceId_mapCode_1 inside the map or _0 outside it,
     * then a second event whose name depends on the same flag.
     */
    public void JavaSetLocationArea(boolean bInMap)
    {
        if (mAppVerInfo.isWorldListVer())
        {
            Properties eventValues = new Properties();
            eventValues.setProperty("detail", Utils.getDeviceID(SynoriaApplication.getInstance()) + '_'
                            + mAppVerInfo.getMapCode() + '_' + (bInMap?'1':'0'));
            if (VersionDef.ENABLE_MTA_STATISTIC)
            {
                StatService.trackCustomKVEvent(SynoriaApplication.getInstance(), "locateRecord", eventValues);
            }

            eventValues = new Properties();
            eventValues.setProperty("device_id", Utils.getDeviceID(SynoriaApplication.getInstance()));
            eventValues.setProperty("map_code", String.valueOf(mAppVerInfo.getMapCode()));
            if (VersionDef.ENABLE_MTA_STATISTIC)
            {
                if (bInMap)
                {
                    StatService.trackCustomKVEvent(SynoriaApplication.getInstance(),
                                    "locateInMapArea", eventValues);
                }
                else
                {
                    StatService.trackCustomKVEvent(SynoriaApplication.getInstance(),
                                    "locateOutOfMap", eventValues);
                }
            }
        }
    }

    public void JavaProcessComment()
    {
    }
    
    public void JavaUnInitTTS()
    {
    }

    /**
     * Loads the speaker through TTSManager, passing this instance along, and answers true whatever
     * the outcome.
     */
    public boolean JavaLoadSpeaker(String strConfigPath, String strConfigTool, String strVoiceName, String strInitXML, String strInitName)
    {
        Debuglog.i("JavaLoadSpeaker", "JavaLoadSpeaker");
        TTSManager.getInstance().javaLoadSpeaker(this, strConfigPath, strConfigTool, strVoiceName, strInitXML, strInitName);
        return true;
    }

    /**
     * Speech requests go to the TTSManager singleton with the text and priority unchanged.
     */
    public void JavaSpeak(String strText, int nPriority)
    {
        TTSManager.getInstance().JavaSpeak(strText, nPriority);
    }
    
    public void JavaStopTTS() {
        TTSManager.getInstance().JavaStopTTS();
    }

    public boolean JavaIsSpeaking()
    {
        return TTSManager.getInstance().JavaIsSpeaking();
    }
    
    /**
     * Plays one sound at a time; a call while mMediaPlayer is set returns without playing. prepare
     * is synchronous, so a remote URL keeps the caller waiting until it is buffered. On completion
     * the listener releases the player and clears the field, and on a setup error
     * releaseSoundPlayer does the same, so the next call can play.
     */
    public void JavaPlaySound(String strURL) {
        if (mMediaPlayer != null)
            return;

        try {
            Debuglog.d(TAG, "JavaPlaySound");
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(strURL);
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    Debuglog.d(TAG, "onPlaySoundCompletion");
                    player.release();
                    mMediaPlayer = null;
                }
            });
            mMediaPlayer.start();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            releaseSoundPlayer();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            releaseSoundPlayer();
        }
        catch (IOException e) {
            e.printStackTrace();
            releaseSoundPlayer();
        }
    }

    private void releaseSoundPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Returns available memory in bytes, clamped so that anything at or above 2147483647 bytes
     * (about 2 GiB) reads as Integer.MAX_VALUE.
     */
    public int JavaGetAvailMem() {
        ActivityManager am = (ActivityManager) SynoriaApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return (int) Math.min(mi.availMem, Integer.MAX_VALUE);
    }

    /**
     * Turns the 29 character text (13 digit time plus 16 character id) into 31 capital letters.
     * Digits map to 6..15 and letters to their offset from 'A', so "A".."F" become 0..5. The last
     * and third-to-last values act as keys that mix into the first 26 values. The last three
     * values are kept in positions 26 to 28, and a base-16 checksum of the 26 mixed values fills
     * positions 29 and 30. A second pass mixes the checksum into positions 0 to 28. Any other
     * length returns null.
     */
    private String code(String strToBeEncrypted)
    {
        if (strToBeEncrypted.length() != 29)
            return null;

        int encrypeDate[] = new int[29];
        for (int i = 0; i < encrypeDate.length; i++)
        {
            // '0' (48) becomes 48 + 23 - 65 = 6 and '9' becomes 15, while 'A' becomes 0.
            if (strToBeEncrypted.charAt(i) >= '0' && strToBeEncrypted.charAt(i) <= '9')
            {
                encrypeDate[i] = strToBeEncrypted.charAt(i) + 23 - 'A';
            }
            else
            {
                encrypeDate[i] = strToBeEncrypted.charAt(i) - 'A';
            }
        }

        int encrypeKey0 = encrypeDate[encrypeDate.length - 1]; // the 29th char
        int encrypeKey1 = encrypeDate[encrypeDate.length - 2]; // the 28th char
        int encrypeKey2 = encrypeDate[encrypeDate.length - 3]; // the 27th char

        // counter is the output length: 26 mixed values, 3 kept key values and 2 checksum digits.
        int counter = 31;
        int packDate[] = new int[counter];
        int sum = 0;
        for (int i = 0; i <= counter - 6; i++)
        {
            packDate[i] = (encrypeDate[i] + encrypeKey0 * (i + 1) + encrypeKey0 * i * i + encrypeKey2) % 16;
            sum += packDate[i];
        }

        packDate[counter - 3] = encrypeDate[encrypeDate.length - 1];
        packDate[counter - 4] = encrypeDate[encrypeDate.length - 2];
        packDate[counter - 5] = encrypeDate[encrypeDate.length - 3];
        // sum is at most 26 * 15 = 390, so sum / 16 ranges from 0 to 24 and sum % 16 from 0 to 15.
        packDate[counter - 2] = sum / 16;
        packDate[counter - 1] = sum % 16;

        // Positions 29 and 30 are left unmixed so that decode can read the checksum digits before
        // undoing this pass.
        for (int i = 0; i < counter - 2; i++)
        {
            packDate[i] = (packDate[i] + packDate[counter - 2] * (i + 2) + packDate[counter - 1] * i * i) % 16;
        }

        char packDateChar[] = new char[counter];
        for (int i = 0; i < packDateChar.length; i++)
        {
            packDateChar[i] = (char) (packDate[i] + 'A');
        }

        return String.valueOf(packDateChar, 0, counter);
    }

    /**
     * Reverses code for a 31 character input. It first removes the checksum mixing from positions
     * 0 to 28 using positions 29 and 30, then sums the first 26 values and compares the sum with
     * those two digits, returning null on a mismatch or a wrong length. On a match it removes the
     * key mixing and maps each value back to a character, giving the 29 character plain text.
     */
    private String decode(String strToBeDecrypted)
    {
        if (strToBeDecrypted.length() != 31)
            return null;

        int decrypeDate[] = new int[31];
        for (int i = 0; i < decrypeDate.length; i++)
        {
            decrypeDate[i] = strToBeDecrypted.charAt(i) - 'A';
        }

        int counter = 29;
        for (int i = 0; i <= counter - 1; i++)
        {
            decrypeDate[i] = decrypeDate[i] - (decrypeDate[counter] * (i + 2) + decrypeDate[counter + 1] * i * i);
            // Adding 16 until the value is non-negative, then taking % 16, gives a modulo that
            // also works for negative differences, e.g. -21 becomes -5 and then 11.
            while (decrypeDate[i] < 0)
            {
                decrypeDate[i] = decrypeDate[i] + 16;
            }
            decrypeDate[i] = decrypeDate[i] % 16;
        }

        int sum = 0;
        for (int i = 0; i < counter - 3; i++)
        {
            sum += decrypeDate[i];
        }

        int decrypeKey0 = decrypeDate[decrypeDate.length - 3]; // the 29th char
        int decrypeKey1 = decrypeDate[decrypeDate.length - 4]; // the 28th char
        int decrypeKey2 = decrypeDate[decrypeDate.length - 5]; // the 27th char

        int decryeDatePrim[] = new int[counter];
        // the last two chars hold the checksum
        if (sum / 16 == decrypeDate[decrypeDate.length - 2] && sum % 16 == decrypeDate[decrypeDate.length - 1])
        {
            for (int i = 0; i < counter - 1; i++)
            {
                decryeDatePrim[i] = decrypeDate[i] - (decrypeKey0 * (i + 1) + decrypeKey0 * i * i + decrypeKey2);
                while (decryeDatePrim[i] < 0)
                {
                    decryeDatePrim[i] = decryeDatePrim[i] + 16;
                }

                decryeDatePrim[i] = decryeDatePrim[i] % 16 + 'A';
            }

            // Positions 26 to 28 are the kept key values, which the key mixing never touched, so
            // they are restored straight from the checksum-unmixed values and overwrite what the
            // loop above wrote to 26 and 27.
            decryeDatePrim[counter - 1] = decrypeDate[counter - 1] + 'A';
            decryeDatePrim[counter - 2] = decrypeDate[counter - 2] + 'A';
            decryeDatePrim[counter - 3] = decrypeDate[counter - 3] + 'A';

            char decryeDateChar[] = new char[counter];
            for (int i = 0; i < decryeDateChar.length; i++)
            {
                // "G".."P" is 'A' + 6 to 'A' + 15, the range code gave to digits, so subtracting
                // 23 turns e.g. 'G' (71) into '0' (48).
                if (decryeDatePrim[i] >= 'G' && decryeDatePrim[i] <= 'P')
                {
                    decryeDateChar[i] = (char) (decryeDatePrim[i] - 23);
                }
                else
                {
                    decryeDateChar[i] = (char) (decryeDatePrim[i]);
                }
            }

            return String.valueOf(decryeDateChar, 0, counter);
        }
        else
            return null;
    }

    /**
     * Passes every fix to the native engine and may send the recommend-travel broadcast. When the
     * fix is valid it also saves the last GPS data through SynoriaApplication.m_topWnd, throttled
     * by the static dwTime shared by all callers. Valid fixes at 0 s, 30 s and 61 s, for example,
     * save at 0 s and 61 s.
     */
    public static void SetSaveGPSData(boolean isValid, long time, double altitude, float speed, float bearing, float accuracy,
            double latitude, double longitude, boolean isOpen, boolean isGPS, int satelliteNum) {
        SetGPSData(isValid, time, altitude, speed, bearing, accuracy, latitude, longitude, isOpen, isGPS, satelliteNum);
        sendPosition();
        Debuglog.i("Taggg", "start SetSaveGPSData");
        long curTime = System.currentTimeMillis();
        // save the last valid GPS data at most once a minute
        if (isValid && curTime - dwTime > 60000L) {
            dwTime = curTime;
            SynoriaApplication.m_topWnd.JavaSaveLastGPSData();
        }
    }

    /**
     * Sends the recommend-travel broadcast at most once a minute, and only while MapActivity is
     * the top activity; a fix that arrives with another activity on top leaves sendTime unchanged.
     */
    private static void sendPosition() {
        if (ActivityUtils.getTopActivity() instanceof MapActivity) {
            long curTime = System.currentTimeMillis();
            if (curTime - sendTime > 60000L) {
                sendTime = curTime;
                Intent intent = new Intent();
                intent.setAction("com.synoria.action.service.recommend.travel");
                SynoriaApplication.getInstance().sendBroadcast(intent);
            }
        }
    }

    public static void javaHandleSimuTimer() {
        Debuglog.i("Taggg", "start javaHandleSimuTimer");
        HandleSimuTimer();
        Debuglog.i("Taggg", "end javaHandleSimuTimer");
    }

    /**
     * Sets SynoriaApplication.isFilterMapReFresh around the native animation call, so a JavaUpdate
     * made during the animation takes the render path that does not wait; JavaUpdate clears the
     * flag itself when it reads it.
     */
    public static void javaChangeMapAnimation(float fSX, float fSY, float fEX, float fEY, int nDuration) {
        SynoriaApplication.isFilterMapReFresh = true;
        ChangeMapAnimation(fSX, fSY, fEX, fEY, nDuration);
        SynoriaApplication.isFilterMapReFresh = false;
    }

    /**
     * Converts the native bytes with the platform default charset and turns null into an empty
     * string.
     */
    public static String RevertJSONPhotoSequence(String sequence) {
        byte[] result = RevertPhotoSequence(sequence);
        return result == null ? "" : new String(result);
    }

    /**
     * Returns the coordinates unchanged in a new LatLngPoint.
     */
    public static LatLngPoint ShiftPosition(double dlat, double dlng) {
        LatLngPoint point = new LatLngPoint();
        point.dlat = dlat;
        point.dlng = dlng;
        return point;
    }

    public static native void AddRemovePackage(int nId, boolean add, boolean calculatePara);
    public static native void SetTaxiIcon(MrIconBean[] vIcons);
    public static native void SetDemoTaxiIcon(MrIconBean[] vIcons);
    public static native void SetBoobuzIcon(MrBoobuzIconBean[] vIcons);
    /**
     * Answers 1 for Wi-Fi, 2 for another working network and 0 when neither check passes; Wi-Fi is
     * reported when both are up.
     */
    public int JavaGetNetworkStatus()
    {
        final int STATE_DISCONNECT = 0;
        final int STATE_NET = 2;
        final int STATE_WLAN = 1;

        int netType = STATE_DISCONNECT;

        if(Utils.isWifiOk()){
            netType = STATE_WLAN;
        }else if(Utils.isNetworkOK(SynoriaApplication.getInstance())){
            netType = STATE_NET;
        }else{
            netType = STATE_DISCONNECT;
        }

        return netType;
    }

    public void JavaAskAvoidHW(String strHW)
    {
        DialogShowLogic.showAskAvoidDialog(ActivityUtils.getTopActivity(), "synoria", strHW);
    }
    
    /**
     * Forwards the shifted position to PositionLogic with altitude 0 and the last flag false.
     */
    public void JavaOnNewShiftedPos(float latitude, float longitude, float heading, boolean available, int provider,int source) {
        PositionLogic.SendMyShiftPosition(latitude, longitude, 0, heading, available, provider,source,false);
    }
    
    /**
     * Serializes the POIs to JSON and asks OnlineMapLogic for matching online POIs. Each result
     * whose id CommonSynoriaHttpUtils.isExistTagRequest does not report gets a photo file in the
     * top POI photo folder. An existing file triggers NotifyTopPoiPhotoReady right away; otherwise
     * the photo is downloaded with the id as its tag, decoded and passed to Utils.composPic, and
     * then the notice follows. Notices are posted to zorroHandler, so the native call runs on that
     * handler's thread. Offline results and failures do nothing.
     */
    public void JavaDownloadPoiPhotoForMap(MapPhotoPOI[] pois ) {
        String input = new Gson().toJson(pois);
        Debuglog.i("JavaDownloadPoiPhotoForMap","skdsdk="+input);
        OnlineMapLogic.getInstance().asyncSerchPoiByPositionNames(input, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object result, boolean isOnLineResult) {
                if (isOnLineResult){
                    BasePoiSearcBean basePoiBean = (BasePoiSearcBean) result;
                    Map<String,Object> map = (Map<String, Object>) basePoiBean.getObj();
                    List<ComplexPoibean> poiBeans = (List<ComplexPoibean>)map.get("pois");
                    if (poiBeans!=null && poiBeans.size()>0){
                        for (final ComplexPoibean poiBean : poiBeans){
                            final long poiId = poiBean.getId();
                            if (!CommonSynoriaHttpUtils.isExistTagRequest(poiId + "")) {
                                // The name joins the id and the review count, e.g. POI 42 with 7
                                // reviews gives "42_7.peng", so a changed review count leads to a
                                // new file instead of reusing the old one.
                                String fileName = poiId + "_" + poiBean.getGuidebase().getReviewNumber() + ".peng";
                                Debuglog.i("JavaDownloadPoiPhotoForMap",  "fileName="+fileName);
                                if(new File(Tools.getTopPoiPhotoFolderPath() + fileName).exists()){
                                    CommonApplication.zorroHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            NotifyTopPoiPhotoReady(poiId);
                                        }
                                    });
                                    continue;
                                }
                                String url = Tools.getOnlinePicUrl(poiBean.getGuidebase().getPhotoPath(), poiBean.getGuidebase().getMainPhoto() + "", true);
                                Debuglog.i("JavaDownloadPoiPhotoForMap",  "imgURL="+url+",filename="+fileName);
                                CommonSynoriaHttpUtils.downloadFile(url,poiId+"",new FileCallback(Tools.getTopPoiPhotoFolderPath(),fileName) {
                                    @Override
                                    public void onSuccess(Response<File> response) {
                                        if (response.isSuccessful() && response.code() == 200) {
                                            File file = response.body();
                                            // The downloaded file only feeds the decoder: it is
                                            // deleted after decoding, and composPic writes the
                                            // final image under the same name.
                                            if (file.exists()) {
                                                Bitmap photoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                                file.delete();
                                                if (photoBitmap != null) {
                                                    Utils.composPic(SynoriaApplication.getInstance(), photoBitmap, Tools.getTopPoiPhotoFolderPath() + fileName, false);
                                                    CommonApplication.zorroHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            NotifyTopPoiPhotoReady(poiId);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                    @Override
                                    public void onError(Response<File> response) {
                                        super.onError(response);
                                        int statusCode = response.code();
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception exception, String errorMsg) {

            }
        });
    }

    /**
     * Broadcasts the native path calculation state as the "state" extra of the action
     * "action.calculate.path.state".
     */
    public void JavaOnLinePathCalEvent(int nMsgType) {
        Intent intent = new Intent();
        intent.setAction("action.calculate.path.state");
        intent.putExtra("state", nMsgType);
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }
    
    public static native void SwitchAuxiliaryRoad(int emMode);
    public static native void SetNavigationMode(int mode);

    /**
     * HandleInit and HandleUnInit are private and are reached only through initNavSystem and
     * unInitNavSystem, which run them on zorroHandler's thread.
     */
    public native void HandleOnSize(int cx, int cy);
    private native void HandleInit(String resorucesPath, String dataPath);
    private native void HandleUnInit();
    
    public static native void SetupGraphics(int cx,int cy, int radio,int nResID);
    public static native void SetPosition(float shiftLong, float shiftLat);
    public static native void SetLevel(float level);
    public static native void SetAngle(float angle);
    public static native void SetMode(int iMode);
    public static native MPoint MecatToScreen(float nX, float nY);
    public static native MPoint ScreenToMecat(int nX, int nY);
    public static native void InitDefaultSpeedValue();
    
    public static native int SimuControl(int Type);
    public static native void ExitNaviSimu(boolean isrestart);
    static public native void  SetNaviMode(int mMode);
    public static native void HandleSimuTimer();

    public static native void OnClick(int screenX, int screenY);
    public static native void OnDoubleClick(int screenX, int screenY);
    public static native void OnMapStartScroll(int startX, int startY);
    public static native void OnMapScroll(float velocityX, float velocityY, int timestamp);
    public static native void OnMapEndScroll(int startX, int startY, int duration);
    public static native void OnMapStartRotating(float focusX);
    public static native void OnMapRotating(float angle);
    public static native void OnMapEndRotating();
    public static native void OnMapStartPanning();
    public static native void OnMapPan(float velocityY);
    public static native void OnMapEndPanning();
    public static native void OnMapStartZooming(float focusX);
    public static native void OnMapZoom(float zoom);
    public static native void OnMapEndZoom();
    public static native void SetCenterRatio(float rationX, float rationY);

    public static native void ProcessSubwayClickForRoutePlanById(int stationId, int stationType);

    public static native void SetPathStartTime(long timeStamp);
    
    public static native boolean ProcessClickForRoutePlan(int poiType, float mecatX, float mecatY,long rieId, String strName);
    public static native boolean CalculatePath(float mecatX, float mecatY, long poiId, int ptType);
            
    public static native boolean ReCalculatePath(int txtType, boolean keepResult);
    public static native void SetPowerConnect(boolean isCharging);
    public static native void SetLandmarkRenderFlag(boolean bTransparent);
    public static native boolean GetLandmarkRenderFlag();
    public static native void SetOrthoMode(boolean bOrthoMode);

    public static native void SetPosStyle(int nStyle);
    public static native int GetPosStyle();
    public static native boolean IsPathCalcSupported(float PointL , float PointR);
    public static native SearchResultItem GetBoobuzInfoByUserId(long uid);
    
    public static native void CopyFromNavigationPath();

    public static native void Apply();

    /**
     * Answers true when zorroHandler's message queue is not idle; MessageQueue.isIdle needs API
     * 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isRendering() {
        Debuglog.i("pointerCount","isisRendering=-----------------------------"+!isQuenEmpty());
        if (!isQuenEmpty()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Any failure to query the queue counts as idle.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isQuenEmpty(){
        boolean idle = true;
        try {
            idle = CommonApplication.zorroHandler.getLooper().getQueue().isIdle();
        } catch (Throwable a) {
            a.printStackTrace();
            idle = true;
        }
        return idle;
    }

    /**
     * On API 23 and above, a request made while zorroHandler still has queued work is dropped, so
     * a burst of requests leads to one update. Otherwise Apply and JavaUpdate(0) are posted to run
     * on that handler's thread. Older devices post every request.
     */
    public void requestJavaUpdate(){
        if(Build.VERSION.SDK_INT >= 23){
            if(!CommonApplication.zorroHandler.getLooper().getQueue().isIdle()){
                return;
            }
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                Debuglog.i("Taggg","JavaUpdate=---------------noRefreshJavaUpdate");
                Apply();
                JavaUpdate(0);
            }
        });

    }

    /**
     * Triggers one GL frame. It returns early unless the map is shown and the surface view exists,
     * is not paused and has been recreated. In the filter case it only requests a render when none
     * is running. Otherwise it requests one and waits on the calling thread until the renderer
     * clears bRendering, then broadcasts "re_runn_surface" when the renderer has set isCorrect.
     * synchronized keeps two callers from overlapping.
     */
    public synchronized void JavaUpdate(int type) {
        // Read and cleared first, so a flag set by javaChangeMapAnimation affects only this one
        // call, even when the call returns early.
        boolean isFilterMapReFresh = SynoriaApplication.isFilterMapReFresh;
        SynoriaApplication.isFilterMapReFresh = false;

        Debuglog.i("pointerCount","JavaUpdate");
        if (!SynoriaApplication.isMap){
            Debuglog.i("Taggg","isMap=="+SynoriaApplication.isMap);
            return;
        }
        if (SynoriaApplication.mGLSurfaceview == null)return;
        if (SynoriaApplication.mGLSurfaceview.isPause){
            return;
        }
        if (!SynoriaApplication.mGLSurfaceview.isViewReCreate) {
            Debuglog.i("Taggg","JavaUpdate,noRefresh");
            return;
        }
        if (isFilterMapReFresh) {
            if (!SynoriaApplication.mGLSurfaceview.m_renderer.bRendering) {
                SynoriaApplication.mGLSurfaceview.m_renderer.isSysn = true;
                Debuglog.i("Taggg","JavaUpdate##################################,issync="+SynoriaApplication.mGLSurfaceview.m_renderer.isSysn+",threadname="+Thread.currentThread().getName());
                SynoriaApplication.mGLSurfaceview.m_renderer.bRendering = true;
                SynoriaApplication.mGLSurfaceview.m_renderer.isCorrect = false;
                SynoriaApplication.mGLSurfaceview.requestRender();
            }
        } else {
            if (SynoriaApplication.mGLSurfaceview.m_renderer.bRendering) {
                return;
            }
            Debuglog.i("Taggg","JavaUpdate#########no");
            // isCorrect is set false before the request, so only the renderer can turn the
            // broadcast below on for this frame.
            SynoriaApplication.mGLSurfaceview.m_renderer.isSysn = true;
            SynoriaApplication.mGLSurfaceview.m_renderer.bRendering = true;
            SynoriaApplication.mGLSurfaceview.m_renderer.isCorrect = false;
            SynoriaApplication.mGLSurfaceview.requestRender();
            lastTime = DateUtils.getCurrTime();
            // wait for the renderer, giving up after 5 seconds
            while (SynoriaApplication.mGLSurfaceview.m_renderer.bRendering) {
                long curTime = DateUtils.getCurrTime();
                long diff = curTime - lastTime;
                // After 5000 ms the loop clears bRendering itself and the wait ends; in that case
                // no broadcast is sent unless the renderer had already set isCorrect.
                if (diff > 5000){
                    SynoriaApplication.mGLSurfaceview.m_renderer.bRendering = false;
                }
            }
            if (SynoriaApplication.mGLSurfaceview.m_renderer.isCorrect) {
                Intent intent = new Intent();
                intent.setAction("re_runn_surface");
                SynoriaApplication.getInstance().sendBroadcast(intent);
            }
            Debuglog.i("Taggg","JavaUpdate#########no end");
        }
    }
    
    public void JavaMultiUpdate()
    {
        MapLogic.refreshMap();
    }
    
    /**
     * This and the next two methods post the native data call to zorroHandler instead of running
     * it on the caller's thread; the posted Runnable captures the arguments.
     */
    public void JavaProcessTMC(int nMsgID) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                ProcessTMCData(nMsgID);
            }
        });
    }

    public void JavaProcessSHP(int nGPSData,byte nTargetFlag ) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                ProcessSHPData(nGPSData,nTargetFlag);
            }
        });
    }
    
    public void JavaProcessGPRS(int nMsgType) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                ProcessGPRSData(nMsgType);
            }
    });
    }
    
    public static native void AnswerAvoidHW(boolean isTrue);
    
    public void JavaAddMiles(int nID,int nType) {
        MileRule.addMiles(nID, nType, SynoriaApplication.getInstance(), SettingUtil.getInstance().getUserId());
    }

    public void SetScreenSize(int nX,int nY) {
        Debuglog.i(TAG, "SetScreenSize"+nX+"  "+nY);
        HandleOnSize(nX, nY);
    }

    /**
     * unInitNavSystem ends the process through System.exit on zorroHandler, so the timers, GL
     * flags, tracking service and last GPS save are handled before it is called.
     */
    public void QuitApplication() {
        PositionLogic.cancelAllTimer();
        SynoriaApplication.isGlOnDestory = true;
        SynoriaApplication.isGlOnCreate = true;

        Tools.closeTrackServise();

        SynoriaApplication.m_topWnd.JavaSaveLastGPSData();
        unInitNavSystem();
    }

    public String JavaGetStringPinyin(String strChn) {
        return Tools.getPinYin(strChn);
    }
    /**
     * Looks up a string resource by name and returns its text, or the name itself when no such
     * resource exists. A name starting with a digit gets an "s" prefix first, e.g. "3d_view" is
     * looked up as "s3d_view". On Android N and later the top activity's resources are used when
     * there is one, so that activity's configuration applies. Null input or any exception gives an
     * empty string.
     */
    public String JavaGetStringbyName(String strName) {
        try {
            if(strName != null ){
                String v = strName;
                // resource names cannot start with a digit
                for(int i = 0; i < 10 ; i++) {
                    if(v.startsWith(i+"")) {
                        v = "s"+v;
                        break;
                    }
                }
                Debuglog.i("JavaGetStringbyName","v="+v);
                int resid = SynoriaApplication.getInstance().getResources().getIdentifier(v, "string",
                        SynoriaApplication.getInstance().getPackageName());
                if (resid == 0) {
                    return v;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ActivityUtils.getTopActivity() != null){
                        return ActivityUtils.getTopActivity().getResources().getString(resid);
                    } else {
                        return SynoriaApplication.getInstance().getApplicationContext().getResources().getString(resid);
                    }

                }
            } else
                return "";
        }
        catch (Exception e) {
            return "";
        }
    }
    /**
     * nLanguage is ignored and the current locale applies.
     */
    public String JavaGetStringbyNameLanguage(String strName,int nLanguage) {
        return JavaGetStringbyName(strName);
    }
    /**
     * Resolves many names in one language. A task on the main thread switches the app locale to
     * Chinese for 4, French for 10 and English otherwise, resolves each name with the same "s"
     * prefix rule, and restores the app locale. The calling thread loops until the last slot is
     * filled, so a call from the main thread would never see the task run. Missing resources, null
     * names and errors give empty strings.
     */
    public String[] JavaGetMultiString(final String[] strNames, final int nLanguage) {
        if (null == strNames || strNames.length == 0) {
            return new String[0];
        }
        final String[] strValues = new String[strNames.length];
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            Locale setLocale = Locale.ENGLISH;
            switch (nLanguage) {
                case 4:
                    setLocale = new Locale("zh", "CN");
                    break;
                case 10:
                    setLocale = new Locale("fr", "FR");
                    break;
                default:
                    setLocale = Locale.ENGLISH;
                    break;
            }
            Tools.resetLocale(setLocale);
            for (int i=0; i<strNames.length; ++i) {
                try {
                    String v = strNames[i];
                    for (int j = 0; j < 10; ++j) {
                        if (v.startsWith(j + "")) {
                            v = "s" + v;
                            break;
                        }
                    }

                    int resid = SynoriaApplication.getInstance().getResources().getIdentifier(v, "string",
                            SynoriaApplication.getInstance().getPackageName());
                    if (resid == 0)
                        strValues[i] = "";
                    else
                        strValues[i] = SynoriaApplication.getInstance().getString(resid);
                } catch (Exception ex) {
                    strValues[i] = "";
                }
            }
            Tools.resetLocale(Tools.getAppLocale());
            } });
            // the values are filled in order on the main thread
            while (strValues[strValues.length-1] == null) {
                try {
                    Thread.sleep(0);
                } catch (Exception ex) {}
            }
            return strValues;
    }

    public void JavaSetUnitByMap(int nUnit) {
        SynoriaApplication.getInstance().setUnit(nUnit);
    }

    /**
     * Cancels the current theme alarms before storing the new times, then schedules the day and
     * dawn alarms from dayTime and the night and dusk alarms from nightTime.
     */
    public void JavaSetDayNightTime(int dayTime, int nightTime) {
        ThemeChangeLogic.cancelThemeAlarm();
        SynoriaApplication.dayTime = dayTime;
        SynoriaApplication.nightTime = nightTime;
        Debuglog.i("dayandNight", "JavaSetDayNightTime night value="+nightTime);
        ThemeChangeLogic.sendDayAlarm(SynoriaApplication.getInstance(), dayTime);
        ThemeChangeLogic.sendDawnAlarm(SynoriaApplication.getInstance(), dayTime);
        ThemeChangeLogic.sendNightAlarm(SynoriaApplication.getInstance(), nightTime);
        ThemeChangeLogic.sendDuskAlarm(SynoriaApplication.getInstance(), nightTime);
    }

    /**
     * Loads the saved GPS data for this package from the database, or a default record when there
     * is none, and hands it to the native engine.
     */
    public void JavaAskForLastGPSData() {
        String packageName = mAppVerInfo.getPackageName();
        GPSDataDef gpsDataDef = OperDb.getInstance().getGPSDataDef(packageName);
        if (gpsDataDef == null) {
            gpsDataDef = new GPSDataDef(1, false, 0L, 0.0, 0.0F, 0.0F, 0.0, 0.0, false, false, 0, false, 0.0F, packageName);
        }
        SetLastGPS(gpsDataDef);
    }

    /**
     * Tags the engine's last GPS data with the package name, so each package keeps its own record
     * for JavaAskForLastGPSData; nothing is saved when the data or mAppVerInfo is missing.
     */
    public void JavaSaveLastGPSData() {
        GPSDataDef gpsDataDef = GetLastGPS();
        if (gpsDataDef != null && mAppVerInfo != null) {
            gpsDataDef.setMapName(mAppVerInfo.getPackageName());
            OperDb.getInstance().saveGpsData(gpsDataDef);
        }
    }

    public static native void OnMapViewStyleChanged(int nStyle);
    /**
     * Before the native navigation mode changes, mode 6 sets four fixed path options of type 5,
     * and mode 4 applies the options saved under Constant.PATHOPT_PUB_SAVE_NAME, each saved value
     * being an index into its row of PATHOPT_PUB_ARRNAME, e.g. a saved 1 for option i sends
     * PATHOPT_PUB_ARRNAME[i][1]. Apply commits the change. Mode 9 then shows nearby taxis and
     * saves the taxi path state as true; other modes hide the map icons and save false.
     */
    public static void SetNaviModeAndIcon(int nModel)
    {
        if (nModel == 6)
        {
            SetPathOption(5, 301, 1);
            SetPathOption(5, 302, 0);
            SetPathOption(5, 303, 0);
            SetPathOption(5, 304, 0);
        }
        else if (nModel == 4)
        {
            for(int i=0; i<Constant.PATHOPT_PUB_SAVE_NAME.length; ++i) {
                int nVal = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i], Constant.PATHOPT_PUB_DEFAULT[i]);
                SetPathOption(5, Constant.PATHOPT_PUB_NAME[i], Constant.PATHOPT_PUB_ARRNAME[i][nVal]);
            }
        }

        SetNaviMode(nModel);
        Apply();
        if(9 == nModel) {
            PositionLogic.showTaxiAround();
        }else{
            PositionLogic.hideAllIconOnMap();
        }

        if (nModel == 9)
        {
            SettingUtil.getInstance().saveTaxiPathTvbState(true);
        }
        else
        {
            SettingUtil.getInstance().saveTaxiPathTvbState(false);
        }
    }

    public static native void SetLevelCenterForRouteplan();

    public static native void SetNewMapStateAinmation(float fSX, float fSY,float fEX, float fEY, int nDuration);

    public static native int ResetRoadLabelLoadRegion();

    public static native void DrawAdminBorder(String sDistName, int nAdminLevel, int nBorderType);
    public static native void ClearAdminBorder();

    public static native void SetCurAdmin(float fPointMecatX, float fPointMecatY);
    public static native AdminInfo[] GetAdminLevels();

    public static native int GetNextPtType();
    public static native int GetCountryIdByMapCenter();
    public static native int GetCityIdByPosition(float fMECX, float fMECT);
    public static native POIDetailInfoBean GetPoiDetailById(long nID, float x, float y, long nOnLineID, int type, long nPackageID,long nOnlineOrgID);
    public static native SubwayCityItemBean[] GetSubwayCities();
    public static native String FormatOfflineString(String sTravelBookEn, String sTravelBookSchool,
                    String sTravelBook, String sArea, String sStreat, int nCurrLanguage);
    public static native boolean SetPathCalPoint(float departureLon,float departureLat,long departureID,int departureType,String startPointName,String phoneNum,String extraInformation,String extraName);
    public static native void SetPathOption(int nType, int nOptional, int nOption);
    public static native void ReduceBoobuzIconBeforeAdd();
    public static native SubwayCityItemBean EnableSubwayByCityId(int nCityId);
    public static native void DisableSubway();
    public static native boolean IsSubwayEnabled();
    public static native boolean IsShowLocalAddressBtn();
    public static native void SetFlagPoiPhoto(int nId, int nType, int nLabelId,float fX, float fY, int nPoiType, String sPicPath);
    public static native void SetFlagPosition(int nId, float fX, float fY);
    public static native void SetFlagValid(int nId, boolean bValid);
    public static native void SetSearchedPoiId(long nSearchedPoiId);
    public static native void SetSearchPosition(float x,float y);
    public static native void ClearSearchPosition();
    public static native String GetCityNameByPosition(float fLongit, float fLatit);
    public static native SearchCenterAndCity GetSearchCenterAndCity(float fLongit, float fLatit);
    public static native String GetSearchCenterName();
    public static native String GetECabAddressByPosition(int nType,float fLongit, float fLatit);
    public static native boolean HasResultInLastSearch();
    public static native boolean IsTrafficDataAvailable();

    public static native void HandleTest(int nTestType, int nPargram);
    // 180 degree panorama
    public static native boolean GetPanoramicPoiSwitch();
    public static native void SetPanoramicPoiSwitch(boolean enable);
    public static native void SetPanoramicMode(boolean enalbe);
    public static native boolean GetPanoramicMode();
    public static native void SetPanoramicAngle(float fAngle);
    public static native float GetPanoYAngle();
    public static native void SetPanoramicImageFullPath(String sPath);
    public static native void ResetPanoramicAngle();
    
    public static native int AddWorldSnapshot(WazeObj[] paObj);
    public static native float GetAngle();

    public static native NavDestinationInfoBean GetNavDestinationInfo();

    public static native NavRealTimeInfoBean GetNavRealTimeInfo();

    public static native RoadbookInfoBean[] GetRoadbookInfo();

    public static native NavStatisticBean GetNavStatistic();

	public static native void ResetNavStatistic();

    public static native int GetCountryIdByPt(float fMecatX, float fMecatY);

    public static native String GetCountryISO3CodeByCarPosition();
    public static native String GetPoliceNumByCarPosition();

    public static native void SetSearchCenter(float x,float y);
    public static native StaticPOIInfo GetStaticInfoByPoiID(long lPoiId);
    public static native ReviewRankInfo GetReviewRankInfo(long poiId, int review_rank_num);

    public static native void SetUserId(int nUserID);
    public static native void SendItemByType(int nPagetype,int nTag);
    public static native boolean IsTrailExpired();
    public static native void SetDayNight(boolean isDay,boolean isCircle);

    /**
     * Starts the engine in stages. Settings and the update check run on the calling thread, and a
     * background thread copies the POI types once and loads the city list. A task on zorroHandler
     * checks map versions after an upgrade, initialises the native engine from the data and config
     * paths, restores the last map view and starts location. It then opens either the shop
     * MainActivity or MapActivity and finishes ac, before starting the background services.
     */
    public void initNavSystem(Activity ac, Intent intent, boolean isSetJumpClass) {
        SettingUtil.getInstance().setShowStreetState(false);
        Tools.checkAppUpdate();
        CommonApplication.keyDownloadStorageRoot = Utils.getConfig("storageDiskBoobuz");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!SettingUtil.getInstance().isCopyPoiType()) {
                    SettingUtil.getInstance().setCopyPoiType(true);
                    Tools.copyPoiType();
                }
                ParseJson.getTotalCity(Utils.getConfig("storageDiskBoobuz"), SettingUtil.getInstance().getLanguage());
                Tools.setVersionCode();
            }
        }).start();
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (CommonVersionDef.RELEASE_VERSION) {
                    SetChinaMapClose(true);
                } else {
                    SetChinaMapClose(false);
                }
                // The package "com.synoria.wd.sd" skips the map version check. Otherwise a saved
                // code of 0 counts as a first run: the current code is saved and the check gets 0.
                // A changed code saves the new one and passes the old one to the check.
                if (!SynoriaApplication.getInstance().getPackageName().equals("com.synoria.wd.sd")) {
                    int savedVersionCode = SettingUtil.getInstance().getVersionCode();
                    if (savedVersionCode == 0) {
                        SettingUtil.getInstance().saveVersionCode(Tools.getVersionCode());
                        Tools.checkDownloadedMapVersion(savedVersionCode);
                    } else {
                        int oldVersionCode = SettingUtil.getInstance().getVersionCode();
                        int curVersionCode = Tools.getVersionCode();
                        if (curVersionCode != oldVersionCode) {
                            SettingUtil.getInstance().saveVersionCode(curVersionCode);
                            Tools.checkDownloadedMapVersion(oldVersionCode);
                        }
                    }
                }
                // Pre-init file handling and creating the data folder come before HandleInit
                // receives the data path; without mAppVerInfo the engine is not initialised here.
                if (mAppVerInfo != null) {
                    CommonUtils.handleFilesBeforeInit(mAppVerInfo.getDataPath());
                    setPrefValue(10, 3, true);
                    Utils.createAFolder(mAppVerInfo.getDataPath());
                    HandleInit(mAppVerInfo.getDataPath(), mAppVerInfo.getConfigPath());
                    Debuglog.i("sdkpath", "path=" + mAppVerInfo.getDataPath() + ",oo=" + mAppVerInfo.getConfigPath());
                }
                // Restores the last saved view position and zoom before the map screen opens.
                MapDisplayStatusBean lastMapStatus = MapDisplaySaveLogic.getInstance().getLastMapStatus();
                SetPosition(lastMapStatus.getFx(), lastMapStatus.getFy());
                SetPosStyle(2);
                SetLevel(lastMapStatus.getfZoomLevel());
                if (!CommonVersionDef.OPENTRACK) {
                    SetCarDisplay(false);
                }
                Apply();
                LocationService.actionStart();
                if (CommonVersionDef.IS_LUSHAN_APP) {
                    com.synoria.shopplatform.utils.Constant.SHOPPING_TYPE = 23000;
                    Intent shopIntent = new Intent(ac, MainActivity.class);
                    shopIntent.putExtra("mtype", com.synoria.shopplatform.utils.Constant.SHOPPING_TYPE);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isHome", true);
                    shopIntent.putExtras(bundle);
                    ac.startActivity(shopIntent);
                    ac.finish();
                    // The shop build moves the map to fixed coordinates at zoom 3 after starting
                    // the shop screen.
                    SetPosition(1.2909107E07F, 3.4265932E06F);
                    SetLevel(3.0F);
                    SetPosStyle(2);
                    SetMode(1);
                } else {
                    Intent mapIntent = new Intent(ac, MapActivity.class);
                    mapIntent.putExtra("realIntent", intent);
                    mapIntent.putExtra("isSetJumpClass", isSetJumpClass);
                    mapIntent.setAction("android.intent.action.MAIN");
                    mapIntent.putExtra("isAddGpsPrompt", true);
                    ac.startActivity(mapIntent);
                    ac.finish();
                }
                Tools.initSettingValue();
                SetUserId((int) SettingUtil.getInstance().getUserId());
                Tools.setPowerConnection();
                SynoriaApplication.isAlreadyStart = true;
                JumpUtils.jump2OtherPage(ac);
                // Everything below relies on mAppVerInfo, so without it the task stops after the
                // jump.
                if (mAppVerInfo == null) {
                    return;
                }
                // Upload and reset work runs on the shared executor; the record uploads run only
                // on Wi-Fi.
                SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        SocketServiceImp.resetDBSnapShot();
                        SocketServiceImp.resetDbMoment();
                        CartUtils.getCartList();
                        ExperienceUtils.autoSendExperience();
                        SendReviewUtils.resetReview();
                        if (Utils.isWifiOk()) {
                            StaticRecordLogic.getInstance().sendAllRecords();
                            RecordTools.sendAllReCords();
                            RecordTools.sendAllPageReCords();
                        }
                    }
                });
                float downloadMb = UnitConvert.getDownloadMb(SettingUtil.getInstance().getDownloadMapSize());
                long curTime = System.currentTimeMillis();
                // Whole days since the last download-size report, e.g. 2.5 days of milliseconds
                // gives 2. The size is reported and reset only when it is non-zero and days > 1,
                // which means at least 48 hours.
                long days = (curTime - SettingUtil.getInstance().getSendDownloadSizeTime()) / 86400000L;
                if (downloadMb != 0.0F && days > 1L) {
                    if (VersionDef.ENABLE_MTA_STATISTIC) {
                        StatService.trackCustomEvent(ac, "map_download_size", "" + downloadMb);
                    }
                    SettingUtil.getInstance().saveDownloadMapSize(0L);
                    SettingUtil.getInstance().putSendDownloadSizeTime(curTime);
                }
                Constant.bInitNavSystem = true;
                if (SettingUtil.getInstance().getIsDelFilterBean()) {
                    FriendMomentOperDb.getInstance().deleteDbFilterbean();
                    SettingUtil.getInstance().setIsDelFilterBean(false);
                }
                copyJVCSSFile();
                // Reconnects chat only for a logged-in user with no existing XMPP connection; the
                // websocket service starts whether the profile request succeeds or fails.
                if (SettingUtil.getInstance().loginSuccess() > 0L && SynoriaApplication.xmppConnection == null) {
                    Debuglog.i("asmackException", "initNavSystem startChatConnected");
                    XmppTools.startChatConnected();
                    HttpServicesImp.getInstance().getMyselfInfoById(SettingUtil.getInstance().getUserId(),
                            new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            Debuglog.i("loginwebs", "ctopw suc");
                            WSClientService.actionStart();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Debuglog.i("loginwebs", "ctopw faile");
                            WSClientService.actionStart();
                        }
                    });
                }
                AppStatusService.actionStart();
                // Runs 2000 ms later on the same handler, after the rest of this startup task.
                CommonApplication.zorroHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResetRoadLabelLoadRegion();
                    }
                }, 2000L);
                // Adopts the view left by another package when its position style is 2, then
                // writes "com.synoria.worldlist" as the last package, so the same shared view is
                // applied only once.
                AppSharePositionBean lastStatus = AppShareLastStatusTool.getLastStatus();
                if (lastStatus != null && !"com.synoria.worldlist".equals(lastStatus.getLastPackageName())
                        && lastStatus.getLastPosStyle() == 2) {
                    SetPosStyle(2);
                    SetPosition(lastStatus.getLastPoint().x, lastStatus.getLastPoint().y);
                    SetMode(lastStatus.getLastMapMode());
                    SetAngle(lastStatus.getLastAngle());
                    SetLevel(lastStatus.getLastZoomLevel());
                    MapLogic.refreshMap();
                    lastStatus.setLastPackageName("com.synoria.worldlist");
                    AppShareLastStatusTool.saveLastStatus(lastStatus);
                }
                if (SettingUtil.getInstance().getShowSatelliteState()) {
                    SetOrthoMode(true);
                }
                SetLoadDataRangeOfARMode(300.0F);
            }
        });
    }

    /**
     * Posts the teardown to the front of zorroHandler's queue, so it runs before engine work
     * already queued there. TTS is released, the native engine uninitialised, the message loop
     * thread's looper quit, and the process exits. Nothing happens when zorroHandler is null.
     */
    public void unInitNavSystem() {
        if (CommonApplication.zorroHandler != null) {
            CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    TTSManager.getInstance().release();
                    HandleUnInit();
                    if (SynoriaApplication.msgloopthread != null) {
                        SynoriaApplication.msgloopthread.getLooper().quit();
                    }
                    System.exit(0);
                }
            });
        }
    }

    /**
     * Copies customcolors.css from the assets into the data path; an existing file is left as it
     * is, so the copy happens at most once per file.
     */
    private void copyJVCSSFile() {
        File dataDir = new File(mAppVerInfo.getDataPath());
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        File cssFile = new File(mAppVerInfo.getDataPath() + "/customcolors.css");
        if (!cssFile.exists()) {
            try {
                cssFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AssetManager assets = SynoriaApplication.getInstance().getAssets();
            InputStream input = null;
            FileOutputStream output = null;
            try {
                input = assets.open("customcolors.css");
                output = new FileOutputStream(cssFile);
                byte[] buffer = new byte[1444];
                long startTime = System.currentTimeMillis();
                int total = 0;
                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    System.out.println(total);
                    output.write(buffer, 0, read);
                }
                Debuglog.i("writecss", "" + (System.currentTimeMillis() - startTime));
                input.close();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(output);
            }
        }
    }

    public static native boolean GetChinaMapIsClose();
    public static native void SetChinaMapClose(boolean isClose);
    /**
     * Lets any thread run Apply on zorroHandler's thread.
     */
    public static void ApplyMapSetup() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                Apply();
            }
        });
    }

    public static native void addWaypoint();
    public static native void deleteWaypoint(int label);

    public static native SearchResultItem[] Load3NearestPlace();

    public static native float GetLevel();
    public static native float GetLastNearbySearchRange();
    public static native boolean GetOrthoMode();
    public static native void CalcPathWithMultiPt (final RecommendPOIBean[] beans);

    public static native void ShowPickingTaxiOnMap(float nMecatXStart, float nMecatYStart);

	public static native void ShowTripOnMap(long[] tripId);

    public static native void NotifyTopPoiPhotoReady(long id);

    public static native void ResetFriendMapPhoto(int[] photoIds);
    public static native String GetTourRouteDetail(int tourId);
    public static native String GetSubTourIntro(int nId);
    public static native String GetTourIntro();
    public static native TripPoiInfoBean GetTourPoiDescById(long nPoiId);
    public static native byte[] RevertPhotoSequence(String sequence);
    public static native byte[] DirectSocketFunctionBytes(int pamode, String data);
	/**
	 * Converts the native bytes with the platform default charset; null becomes an empty string.
	 */
	public static String DirectSocketFunction(int pamode, String data) {
        byte[] result = DirectSocketFunctionBytes(pamode, data);
        return result == null ? "" : new String(result);
    }

    public static native void ShowMultiPOIonMap(PoiIdPosBean[] aPTPosID , boolean bCheckSameSample,boolean needCheckLocal);
    
    /**
     * SetLastGPS and GetLastGPS move GPSDataDef records between the engine and
     * JavaAskForLastGPSData and JavaSaveLastGPSData.
     */
    public static native void SetLastGPS( GPSDataDef gpsDef );		
	public static native GPSDataDef GetLastGPS();	
    public static native MapPackageInfoBean[] SearchPackageByKeyword(String keyword);
    public static native SubwayStationItemBean[] SearchSubwayStation(String keyword);

    public static native int GetRoutePtTypeForSubwayNavigation();
    public static native int GetSubwayCityId();
    public static native SubwayGuidanceInfo GetSubwayGuidanceInfo(boolean hasLanInfo);

    /**
     * Native callback that receives a PURCHASE_RESULT_ code; JavaBuyProduct passes the product
     * category as nPid.
     */
    public native void OnBuyPremiumResult(int nResult, int nPid);

    public static native void EnterChatShareLocation();
    public static native void ExitChatShareLocation();

    public static native int GetPathTime();
    public static native int GetPathDistance();

	public static native String GetPathDescription();
    public static native int GetExpireDays();
    public static native SearchResultItem InputHouseNum(int housenum);

    public static native void ModifyMyselfBoobuz(long userId,int boobuztype);

    public static native SearchResultItem[] SelectMapPoint(int x,int y);
    public static native void SetBrandShowType(int type,int level);

    public static native SearchResultItem[] ComplementarySearch( String sKeyWord ,boolean bshowCategory, int nPageNum,boolean bCleanPage);
    public static native SearchResultItem[] SelectMapStreetPoint(int x,int  y, boolean bforLongClick);
    public static native SearchResultItem[] SearchMore( String sKeyWord ,int nWordLength, boolean bshowCategory,boolean bFilterOutFault);

    /**
     * Refreshes the map right after switching the ortho mode, so the change is drawn.
     */
    public static void javaSetOrthoMode(boolean isOrthoMode) {
        SetOrthoMode(isOrthoMode);
        MapLogic.refreshMap();
    }

    public static synchronized PolyBean[] JavaGetFillMapPolygonElements() {
        return new PolyBean[0];
    }

    public static native void AddOnLineMapPOI(RecommendPOIBean[] beans, int count);
    public static native void ChangeMapAnimation(float fSX, float fSY, float fEX, float fEY, int nDuration);
    public static native void ChangeMapZoomAndRotaionAnimation(float fSX, float fSY, float fEX, float fEY, int nDuration);
    public static native void ClearRoutePlanPath();
    public static native void ClearSubwayPath();
    public static native int ConvertMergePoiTypeToMainType(int poiType);
    public static native String ConvertTrainSubwayIcons(int type, int lineId, int cityId);
    public static native SearchResultItem[] CrossRoadSearch(int index, boolean isNext);
    public static native boolean DeleteRoadBookItem(int index);
    public static native String Get3rdPartSearchLangType();
    public static native boolean Get720DiscoverySwitch();
    public static native String GetAddressByPosition(float fX, float fY);
    public static native String GetAddressDBstr(long poiId, float fX, float fY);
    public static native String GetAddressFromDBstr(String strDB);
    public static native String GetAddressFromDBstrWithPos(String strDB, float fX, float fY);
    public static native float GetBirdeyeAngleDynamic();
    public static native String GetBrandNameByBrandType(int brandType);
    public static native BrandPoiTypes[] GetBrandPoiTypes();
    public static native BrandInfoBean[] GetBrandTypeByPoiType(int poiType);
    public static native float GetCarAngle();
    public static native MPoint GetCarPosition();
    public static native CommUseAddrBean GetCarPositionInfo();
    public static native int GetCategoryInfoPoiTypes(int category, boolean isAll);
    public static native int GetCurrentPathIndex();
    public static native MPoint GetDeparturePt();
    public static native MPoint GetDestinationPt();
    public static native GuidanceInfoBean GetGuidanceInfo();
    public static native byte[] GetHeliPoiTTSIntroById(String heliId, long poiId);
    public static native String GetHouseNumRange(int index, boolean isStart);
    public static native IndoorMapBean GetIndoorMapBymapCenter();
    public static native float GetLoadDataRangeOfARMode();
    public static native int GetLocalLanguage();
    public static native int GetMapCenterPackageId();
    public static native MPoint GetMapOffsetByScreenPoint(int fromX, int fromY, int toX, int toY);
    public static native MPoint[] GetMapRect();
    public static native int GetMode();
    public static native int GetNavigationMode();
    public static native SearchResultItem[] GetNearbyBrandByType(int poiType, int brandType, float fRange);
    public static native SearchResultItem[] GetNearbyPoiByType(int poiType, float fRange);
    public static native String GetNewTravelbookById(long id);
    public static native NewTripBean GetNewTripById(long id);
    public static native int GetOnLinePoiId(long poiId);
    public static native RecommendPOIBean[] GetPOINearbyInfo(long poiId, float fX, float fY, int type, float fRange);
    public static native MPoint GetPackageCenterPt(int packageId);
    public static native int GetPackageIdByPt(float fX, float fY);
    public static native int GetParentPoiCategoryByType(int poiType);
    public static native int GetPoiIDByStaticInfo(StaticPOIInfo info);
    public static native long GetPoiIdByOnLineId(long onlineId);
    public static native byte[] GetPoiTTSIntroById(long poiId);
    public static native int GetPoiTypeFromRecomm(int recommType);
    public static native int[] GetPoiTypesByCategory(int category);
    public static native MPoint GetPosition();
    public static native POIDetailBookInfoBean[] GetProducts(long poiId, int type, int count);
    public static native PublicRoadbookBean[] GetPublicRoadbookByIndex(int index);
    public static native PublicRouteBean[] GetPublicRoutes();
    public static native RecommendPOIBean[] GetRecommendInfoByPoiIds(long[] poiIds);
    public static native RecommendPOIBean[] GetRecommendPOIsByOriginalId(long[] originalIds);
    public static native RecommendPOIBean[] GetRecommendPOIsByType(int type, float fX, float fY, float fRange);
    public static native RecommendPOIBean[] GetRecommendPOIsByTypeSorted(int type, int sortType, int offset, int count, int filter);
    public static native RecomPOILoadResult GetRecommendPOIsByTypeWithSortFilter(int type, int sortType, int filter, int offset, int count,
            int extra1, int extra2);
    public static native String[] GetRoutePlanList();
    public static native float GetStreetViewCarAngle();
    public static native MPoint GetStreetViewCarPos();
    public static native boolean GetStreetViewCarVisible();
    public static native boolean GetStreetViewMode();
    public static native SubwayStationItemBean[] GetSubwayStations();
    public static native String[] GetTaxiRoutePlanList();
    public static native TripPoiInfoBean[] GetTourPoiDescByIds(long[] poiIds);
    public static native RecommendPOIBean[] GetTravelbookById(int id);
    public static native RecommendPOIBean[] GetTravelbookByPageType(int pageType);
    public static native TravelBookDetailBean GetTravelbookDetailInfoById(long id);
    public static native RecommendPOIBean[] GetTripById(int id);
    public static native RecommendPOIBean[] GetTripsByPageType(float fX, float fY, int pageType);
    public static native String GetWarningIconAliasName(int iconType);
    public static native WayPointInfo[] GetWayPointList();
    public static native boolean IsDepDestSet();
    public static native boolean IsDepartureSet();
    public static native boolean IsGPSUsedOnRoute();
    public static native int IsOnlineSubwayNeedDownload();
    public static native boolean IsSubwayAvailable();
    public static native boolean IsTaxiAvailable();
    public static native HeliVisitBean[] LoadHelicopterdata(String path);
    public static native SearchResultItem[] LoadSponsorNearby();
    public static native void OnNaviSimu(boolean isStart, boolean isNext);
    public static native void ProcessSubwayClickForRoutePlan(int stationIndex, int stationType);
    public static native void ReCalculateAvoidTMC(boolean isAvoid);
    public static native void RemoveAllFlags();
    public static native boolean RenderFrame(boolean isForce);
    public static native void ResetSearchState();
    public static native SearchResultItem[] SearchMoreMaps(String keyword);
    public static native RecommendPOIBean[] SearchRecommendPOIsByCategory(int category, String keyword);
    public static native SearchResultItem[] SecondPageSearch(int index, boolean isNext);
    public static native void SendLikeDisLike(boolean isLike, long poiId);
    public static native void Set720DiscoveryData(String data);
    public static native void Set720DiscoveryNode(String node);
    public static native void Set720DiscoverySwitch(boolean enable);
    public static native boolean SetBirdeyeAngleDynamic(float angle);
    public static native void SetCarAngle(float angle);
    public static native void SetCarDisplay(boolean isDisplay);
    public static native void SetCarPosition(float fX, float fY);
    public static native void SetCarType(int carType);
    public static native void SetCompassMode(int compassMode);
    public static native void SetGPSData(boolean isValid, long time, double altitude, float speed, float bearing, float accuracy,
            double latitude, double longitude, boolean isOpen, boolean isGPS, int satelliteNum);
    public static native void SetHighlight720DiscoveryNode(long nodeId);
    public static native void SetIndoorDisplay(boolean isDisplay);
    public static native void SetIndoorMapFloor(int buildingId, int floor);
    public static native void SetLoadDataRangeOfARMode(float fRange);
    public static native void SetPoiShowType(int showType);
    public static native void SetPublicRouteByIndex(int index);
    public static native void SetRecalculateAllowed(boolean isAllowed);
    public static native void SetRoutePlanDisplayArea(float left, float top, float right, float bottom);
    public static native void SetStreetViewCarAngle(float angle);
    public static native void SetStreetViewCarPos(float fX, float fY);
    public static native void SetStreetViewCarVisible(boolean isVisible);
    public static native void SetStreetViewMode(boolean isStreetView);
    public static native void ShowDestinationMap();
    public static native void ShowMultiNearbyPOIonMap(PoiIdPosBean[] pois);
    public static native void ShowNavigationPath();
    public static native void ShowNavigationWholePathOnMap();
    public static native void ShowRoadViewByIndex(int index);
    public static native void ShowRouteplanPathOnMap();
    public static native void ShowTourOnMap(int tourId);
    public static native void StopChatShareLocation(long userId);
    public static native void StopSearch();
    public static native void SubwayMapClick(float fX, float fY);
    public static native void SubwayMapRecenter();
    public static native void deleteUnSetWayPoints();
    public static native boolean hasValidPathForItinerary();
    public static native boolean isPtInPolygon(MPoint[] polygon, float fX, float fY);
    public static native void releaseOpenGL();
    public static native boolean startRoutePlanPathCalculation();
    public static native void swapWaypoint(int from, int to);
    public static native void swapWholePath();

    // Engine calls in the form screens of the earlier interface make them (snapshot, photo and
    // nearby lists, the live POI page, the nearby search screen, the trip details page).
    public static native SearchResultItem[] ListPoiTypeByCategory(int category, boolean isOnlyShowSelected);
    public static native SearchResultItem[] Search(String keyword, boolean isNewSearch, boolean isShowOnMap);
    public static native RecommendPOIBean[] GetOfflinePhotos(float fRange);
    public static native PhotoIdWithRangeBean GetSnapPhotoAroundV2(float fX, float fY, int nRange, int nCount);
    public static native void ProcessSnapPhoto();
    public static native PoiPriceBean GetAttractionPriceByPoiId(long poiId);
    public static native LikeDisLikeBean GetLikeDisLikeNum(long poiId);
    public static native POIDetailInfoBean GetLivePoiDetailByIdWithUrl(long poiId);
    public static native POIDetailInfoBean GetPoiDetailById(boolean isTopDetail, long nID, float x, float y, long nOnLineID, int type, long nPackageID, long nOnlineOrgID);
    public static native void EnableOtherMap(long tripId);

    /**
     * Engine entry points that the Java Process* wrappers post to zorroHandler.
     */
    public native void ProcessGPRSData(int nMsgType);
    public native void ProcessSHPData(int nGPSData, byte nTargetFlag);
    public native void ProcessTMCData(int nMsgID);
}
