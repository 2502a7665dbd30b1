/*
 * Stores the app's settings and user data as key/value pairs in the SharedPreferences file
 * "com.synoria". Callers reach it through one lazily created shared instance, and it reads and
 * writes through the get/put helpers inherited from PreferenceUtil. Most members are getter/setter
 * pairs over a fixed key, with a default returned when the key is absent. Several display setters
 * also post a CTopWnd.setPrefValue call to CommonApplication.zorroHandler, so the map side follows
 * the stored flag, and restoreSP drives those setters to write a set of defaults. Some user fields
 * are written here but read back from UserInfoOperDb, and a few keys are prefixed with the current
 * user id so that each user keeps separate flags.
 */
package com.synoria.utils;

import android.content.Context;
import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.file.FileUtil;
import com.google.gson.Gson;
import com.synoria.CTopWnd;
import com.synoria.buz.login.utils.UserUtils;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.logics.MapLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.DesUtils;
import com.synoria.views.StreetView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Inherits from PreferenceUtil the putX/getX/edit/delete helpers that this class uses to read and
 * write the preference file.
 */
public class SettingUtil extends PreferenceUtil {

    // 保存到SP中的 SharedPreferences的name
    private final static String SP_NAME = "com.synoria";

    /**
     * Public, so extra instances can be built; each one is built with the same file name as the
     * shared instance.
     */
    public SettingUtil() {
        super(SP_NAME);
    }

    /**
     * Shared instance returned by getInstance; null until the first call.
     */
    private static SettingUtil instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SettingUtil getInstance() {
        if (instance == null) {
            instance = new SettingUtil();
        }
        return instance;
    }

    @Override
    protected Context getAppContext() {
        return SynoriaApplication.getInstance();
    }

    /**
     * Removes every key in the file and writes the change through commit, so afterwards each
     * preference getter returns its default: getThemeValue gives 1, getLanguage gives -1,
     * getSearchHistoryKey gives "". Per-user keys and shopping JSON entries are removed as well.
     */
    public void clear() {
        edit().clear().commit();
    }

    /**
     * restore the sp file to its default values.
     */
    public void restoreSP() {
        // Each setter writes its own key, and the ones that post to zorroHandler also queue a
        // CTopWnd update, so several CTopWnd calls are still pending on that handler when this
        // method returns. Keys not listed here, such as language, currency, token, user info or
        // the 3D landmark flag, keep their current values.
        this.saveLightColumnState(true);
        this.saveSnapshotTrafficshotShowState(true);
        this.saveWifiAutoState(true);
        this.setIsShowWelcomePage(true);
        this.setIs4GLiveFuncOpen(true);
        this.setIsShowPedPos(true);
        this.setIsShowTaxiPos(true);
        this.saveRoadShowState(true);
        this.saveTourTvbState(false);
        this.saveTourTTsState(false);
        this.saveTaxiPathTvbState(false);
        this.setIsShowNaviGuide(true);
        this.setIsShowSnapshort(true);
        this.setIsShowWorldMoment(false);
        this.setIsShowBoobuz(false);
        this.setIsShowHelicopter(true);
        this.saveShowLocalNameState(false);
        // Called directly on the caller's thread rather than posted like the calls made by the
        // neighbouring setters, and no preference key is written for it.
        CTopWnd.setPrefValue(4, 0, false);
        this.setIsShow3DMapName(true);
        this.setIsShow3DBuilding(true);
        this.setIsShowMapPhoto(true);
        this.setIsShowSponsorPoi(true);

        //default route plan options
        this.saveRoutePlanOption("PATHOPT_EXPRESS", 1);
        this.saveRoutePlanOption("PATHOPT_EXPRESS_MOTO", 1);
        this.saveRoutePlanOption("PATHOPT_HIGHWAY", 0);
        this.saveRoutePlanOption("PATHOPT_HIGHWAY_MOTO", 0);
        this.saveRoutePlanOption("PATHOPT_TOLL", 0);
        this.saveRoutePlanOption("PATHOPT_TOLL_MOTO", 0);
        this.saveRoutePlanOption("PATHOPT_TURN", 1);
        this.saveRoutePlanOption("PATHOPT_TURN_MOTO", 1);
        this.saveRoutePlanOption("PATHOPT_FERRY", 0);
        this.saveRoutePlanOption("PATHOPT_FERRY_MOTO", 0);
        this.saveRoutePlanOption("PATHOPT_PAVE", 1);
        this.saveRoutePlanOption("PATHOPT_PAVE_MOTO", 1);
        this.saveRoutePlanOption("PATHOPT_TURN_BICYCLE", 1);
        this.saveRoutePlanOption("PATHOPT_BICYCLE_DIRECTION", 0);
        this.saveRoutePlanOption("PATHOPT_PEDESTRIAN", 0);
        this.saveRoutePlanOption("PATHOPT_PUB_MRTRO", 0);
        this.saveRoutePlanOption("PATHOPT_PUB_TRAM", 0);
        this.saveRoutePlanOption("PATHOPT_PUB_BUS", 0);
        this.saveRoutePlanOption("PATHOPT_PUB_TRAIN", 0);

        // These counters and state ints go back to 0, which is also the value their getters return
        // when the key is absent.
        this.setVirtual3DState(0);
        this.setCityVirtualState(0);
        this.setShareAppTimes(0);
        this.setAppRegistState(0);
        this.setPublicTransportState(0);
        this.setMetroState(0);
        this.setDownLoadMapState(0);
    }

    public int getTransSpecies() {

        // Returns 0 when nothing has been saved.
        return this.getInt("transSpecies", 0);
    }

    public void saveTransSpecies(int value) {
        this.putInt("transSpecies", value);
    }

    public void saveRoadShowState(boolean value) {
        // The flag is written before the CTopWnd update is queued. The posted Runnable runs later
        // on zorroHandler's thread, so getRoadShowState called right after this already returns
        // the new value even if CTopWnd has not received it yet.
        this.putBool("roadShowState", value);
        // true is passed to setPrefValue as 1 and false as 0. The first argument, here 1, is fixed
        // per setter, and each display setter in this class uses a different number.
        if (value) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(1, 1, false);
                }
            });

        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(1, 0, false);
                }
            });

        }

    }

    public boolean getRoadShowState() {
        // Defaults to true, the same value restoreSP writes.
        return this.getBool("roadShowState", true);
    }

    public void saveSnapshotTrafficshotShowState(boolean value) {
        this.putBool("snapshotTrafficshotShowState", value);

    }

    public boolean getSnapshotTrafficshotShowState() {
        return this.getBool("snapshotTrafficshotShowState", true);

    }

    public void saveWifiAutoState(boolean value) {
        putBool("isWifiAuto", value);
    }

    public boolean isWifiAutoState() {
        return getBool("isWifiAuto", true);
    }

    public void saveLightColumnState(boolean value) {
        this.putBool("lightColumnState", value);
    }


    public boolean getLightColumnState() {
        return this.getBool("lightColumnState", true);
    }

    public void saveThemeValue(int value) {
        this.putInt("theme_selected", value);
    }

    public int getThemeValue() {
        // The theme defaults to 1, not 0, when nothing is stored.
        return this.getInt("theme_selected", 1);
    }

    public void saveLanguage(int value) {
        // The static field is set before the write, so code that reads
        // CommonApplication.currentLanguage sees the new value at once. getLanguage returns -1
        // until a language has been saved.
        CommonApplication.currentLanguage = value;
        this.putInt("language", value);
    }

    public void saveShopping(int value) {
        this.putInt("shopping", value);
    }

    public int getShopping() {
        return this.getInt("shopping", 0);
    }

    public int getLanguage() {
        return this.getInt("language", -1);
    }

    public void saveCurrency(int value) {
        // Same order as saveLanguage: the static field changes first, and getCurrency returns -1
        // until a currency has been saved.
        CommonApplication.currentCurrency = value;
        this.putInt("currency", value);
    }

    public int getCurrency() {
        return this.getInt("currency", -1);
    }

    public void saveTourTTsState(boolean value) {
        this.putBool("tourTTSState", value);
    }

    public boolean getTourTTsState() {
        return this.getBool("tourTTSState", false);
    }

    public void saveTourTvbState(boolean value) {
        // Stored under "tourIvbState", the key that getTourTvbState also reads, so the two must
        // change together. The posted value uses preference number 3.
        this.putBool("tourIvbState", value);
        if (value) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(3, 1, false);
                }
            });

        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(3, 0, false);
                }
            });

        }
    }

    public boolean getTourTvbState() {
        return this.getBool("tourIvbState", false);
    }

    public void saveTaxiPathTvbState(boolean value) {
        // Uses the key "taxiPathState" and preference number 8, following the same store-then-post
        // order as saveRoadShowState.
        this.putBool("taxiPathState", value);
        if (value) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(8, 1, false);
                }
            });

        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(8, 0, false);
                }
            });

        }
    }

    public boolean getTaxiPathTvbState() {
        return this.getBool("taxiPathState", false);
    }

    public void saveShowLocalNameState(boolean value) {
        this.putBool("localNameState", value);
    }

    public boolean getShowLocalNameState() {
        return this.getBool("localNameState", false);
    }

    public boolean getIsShowWelcomePage() {
        return this.getBool("isShowWelcomPage", true);
    }

    public void setIsShowWelcomePage(boolean value) {
        this.putBool("isShowWelcomPage", value);
    }

    /**
     * The key is supplied by the caller and shares the file with every fixed key in this class, so
     * it must not equal one of them.
     */
    public void saveRoutePlanOption(String key, int value) {
        putInt(key, value);
    }

    public int getRoutePlanOption(String key, int defValue) {
        return getInt(key, defValue);
    }

    public int getGly() {
        return this.getInt("gly", 0);
    }

    public void setGly(int gly) {
        this.putInt("gly", gly);
    }

    public void saveSearchPagerPos(int value) {
        this.putInt("pagerPos", value);
    }

    public int getSearchPagerPos() {
        return this.getInt("pagerPos", 0);
    }

    public void saveUserCertify(int value) {
        this.putInt("userCertify", value);
    }

    public int getUserCertify() {
        return this.getInt("userCertify", 0);
    }


    public void saveUserType(int value) {
        // Merges bits instead of replacing them. With 1 stored, saveUserType(2) stores 3, and
        // saving 2 again leaves 3. Bits can only be added here; removing one needs saveBitUserType
        // or clear.
        int originalType = this.getInt("userType", 0);
        this.putInt("userType", originalType | value);
    }

    public void saveBitUserType(int bitUserType) {
        // Overwrites the whole bit set, unlike saveUserType.
        this.putInt("userType", bitUserType);
    }

    public int getBitUserType() {
        return this.getInt("userType", 0);
    }

    public boolean isUserType(int type) {
        int bitUserType = this.getInt("userType", 0);
        // True only when every bit of type is set. With 3 stored, type 2 gives true and type 6
        // gives false; type 0 always gives true.
        boolean isDetailType = (bitUserType & type) == type;
        return isDetailType;
    }

    public boolean isDriverUI(){
        int bitUserType = this.getInt("userType", 0);
        int certify = this.getUserCertify();
        // Needs bit 2 of the user type and a certify value of exactly 1. Stored type 3 with
        // certify 1 gives true; type 2 with certify 0 gives false.
        boolean isDriver = (bitUserType & 2) == 2;
        boolean isCertified = (certify == 1);
        return isDriver && isCertified;
    }

    public void saveIsShowNoticepay(Context context, boolean value) {
        // The key is the current UserInfoOperDb user id followed by a fixed suffix, for example
        // "42isShowNoticepay", so each user keeps a separate flag.
        this.putBool(getInstance().getUserId() + "isShowNoticepay", value);
    }

    public boolean isShowNoticePay() {
        // A user who has never saved this flag reads true.
        return this.getBool(getInstance().getUserId() + "isShowNoticepay", true);
    }

    public void setIsSameDeviceValue(int value) {
        // Only value 0 has an effect. It then stores true for every id in Constant.moduleValues,
        // under the id's decimal string as the key, which are the same keys isReq and setIsReq
        // use. Any other value leaves the stored flags unchanged.
        if (value == 0) {
            int[] moduleValues = Constant.moduleValues;
            for (int i : moduleValues) {
                this.putBool(i + "", true);
            }
        }
    }

    public boolean isReq(int id) {
        // Only ids 100 and 101 consult storage, with a default of true. Every other id returns
        // false, even if setIsReq stored true for it.
        switch (id) {
            case 100:
            case 101:
                return this.getBool(id + "", true);

            default:
                return false;

        }
    }

    public void setIsReq(int what, boolean value) {
        // The key is the decimal form of the id, so setIsReq(100, false) writes "100".
        this.putBool(what + "", value);
    }

    public boolean isDayNight() {
        return this.getBool("isDayNight", true);
    }

    public void setDayNight(boolean value) {
        this.putBool("isDayNight", value);
    }

    public void setIsDuskOrDawn(boolean value) {
        this.putBool("isDuskDawn", value);
    }

    public boolean isDuskOrDawn() {
        return this.getBool("isDuskDawn", false);
    }

    public void saveRegionCodeMobile(String value) {
        this.putString("regionCodeMobile", value);
    }

    public String getRegionCodeMobile() {
        // Returns "" when no region code has been saved.
        return this.getString("regionCodeMobile", "");
    }

    public void setIs4GLiveFuncOpen(boolean value) {
        this.putBool("is4GLiveFuncOpen", value);
    }

    public boolean is4GLiveFuncOpen() {
        return this.getBool("is4GLiveFuncOpen", true);
    }

    public void setIsShowPedPos(boolean value) {
        this.putBool("isShowPedPos", value);
    }

    public boolean isShowPedPos() {
        return this.getBool("isShowPedPos", true);
    }

    public void setIsShowTaxiPos(boolean value) {
        this.putBool("isShowTaxiPos", value);
    }

    public boolean isShowTaxiPos() {
        return this.getBool("isShowTaxiPos", true);
    }

    public void setIsShowNaviGuide(boolean value) {
        this.putBool("isShowNaviGuide", value);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The posted Runnable captures value, so the CTopWnd update uses the value passed
                // in even though it runs later.
                CTopWnd.setPrefValue(5, (value ? 1 : 0), false);
            }
        });

    }

    public boolean isShowNaviGuide() {
        return this.getBool("isShowNaviGuide", true);
    }

    public int getReqCount() {
        return this.getInt("reqCount", 0);
    }

    public void setReqCount(int count) {
        this.putInt("reqCount", count);
    }

    public long getTime() {
        return this.getLong("time", 0);
    }

    public void setTime(long datetime) {
        this.putLong("time", datetime);
    }

    public String getWeChatPayResult() {
        // Returns "01" when no result has been stored.
        return this.getString("weChatPayResult", "01");
    }

    public void setWeChatPayResult(String value) {
        this.putString("weChatPayResult", value);
    }

    public boolean getIsDriver() {
        return this.getBool("isDriver", false);
    }

    public void setIsDriver(boolean value) {
        this.putBool("isDriver", value);
    }

    public boolean getIsPublic() {
        return this.getBool("isPublic", false);
    }

    public void setIsPublic(boolean value) {
        this.putBool("isPublic", value);
    }

    public int getMiles() {
        return this.getInt("miles", 0);
    }

    public void setMiles(int value) {
        // A nonzero value is added to the stored total, while 0 resets it. With 10 stored,
        // setMiles(5) stores 15 and setMiles(0) stores 0. setUserMiles writes the same "miles" key
        // without adding.
        if (value != 0)
            value = getMiles() + value;
        this.putInt("miles", value);
    }

    public String getGuidVersion() {
        return this.getString("guideversion", "");
    }

    public void setGuidVersion(String value) {
        this.putString("guideversion", value);
    }

    public void setIsOpenHelpPage(boolean value) {
        this.putBool("isOpenHelp", value);
    }

    public boolean isOpenHelpPage() {
        return this.getBool("isOpenHelp", false);
    }

    public long loginSuccess() {
        // Returns the UserInfoOperDb user id and stores nothing.
        return getUserId();
    }

    public void setIsAleardyUploadInfo(boolean value) {
        this.putBool("isUploadInfo", value);
    }

    public boolean getIsAlerdyUploadInfo() {
        return this.getBool("isUploadInfo", false);
    }

    public String getBoobuz() {
        return this.getString("boobuz", "");
    }

    public void setBoobuz(String value) {
        this.putString("boobuz", value);
    }

    public boolean getSuccessBoobuz() {
        return this.getBool("isSuccessBoobuz", false);
    }

    public void setSuccessBoobuz(boolean value) {
        this.putBool("isSuccessBoobuz", value);
    }

    public void setBoobuInfozSuccess(boolean value) {
        this.putBool("isSuccessBoobuzInfo", value);
    }

    public void setBoobuPhotozSuccess(boolean value) {
        this.putBool("isSuccessBoobuzPhoto", value);
    }

    public void setIsFilledBoobuzInfo(boolean value) {
        this.putBool("isFilledBoobuzInfo", value);
    }

    /**
     * True when the user's boobuz has photos. setBoobuzFilled stores the same flag.
     */
    public void setIsFilledBoobuzPhoto(boolean value) {
        this.putBool("isFilledBoobuzPhoto", value);
    }

    public void setBoobuzFilled(boolean value) {
        setIsFilledBoobuzPhoto(value);
    }

    public String getAvatar() {
        return this.getString("avatar", "");
    }

    public void setAvatar(String value) {
        // Shares the "avatar" key with setBoobuzAvatar, so either call replaces the other's value.
        this.putString("avatar", value);
    }

    public String getUserCategory() {
        return this.getString("category", "");
    }

    public void setUserCategory(String value) {
        this.putString("category", value);
    }

    public void setAddUserState(int value) {
        this.putInt("adduser", value);
    }

    public int getAddUserState() {
        return this.getInt("adduser", 0);
    }

    /**
     * The keys "0tips" to "3tips" each hold one counter per tip index, and each counter starts at
     * 0.
     */
    public int getBottom0TipsTimes() {
        return this.getInt("0tips", 0);
    }

    public void setBottom0TipsTimes(int value) {
        this.putInt("0tips", value);
    }

    public int getBottom1TipsTimes() {
        return this.getInt("1tips", 0);
    }

    public void setBottom1TipsTimes(int value) {
        this.putInt("1tips", value);
    }

    public int getBottom2TipsTimes() {
        return this.getInt("2tips", 0);
    }

    public void setBottom2TipsTimes(int value) {
        this.putInt("2tips", value);
    }

    public int getBottom3TipsTimes() {
        return this.getInt("3tips", 0);
    }

    public void setBottom3TipsTimes(int value) {
        this.putInt("3tips", value);
    }

    public void saveAppRunnTime(int timeLength) {
        // Accumulates the total: with 120 stored, saveAppRunnTime(30) stores 150. The sum is an
        // int, so it wraps to a negative value once it passes Integer.MAX_VALUE.
        int total = getAppRunnTime() + timeLength;
        this.putInt("appRunnTime", total);
    }

    public int getAppRunnTime() {
        return this.getInt("appRunnTime", 0);

    }

    public void saveAppStartRunnTime() {
        // Stores the current wall-clock time in milliseconds; getAppStartRunnTime reads 0 until
        // this is first called.
        this.putLong("startRunnTime", System.currentTimeMillis());

    }

    public long getAppStartRunnTime() {
        return this.getLong("startRunnTime", 0);

    }

    public void saveAppRunnCount() {
        // Each call adds exactly 1 to the stored count.
        int total = getAppRunnCount() + 1;
        this.putInt("appRunnCount", total);
    }

    public int getAppRunnCount() {
        return this.getInt("appRunnCount", 0);
    }

    public void saveVersionCode(int version) {
        this.putInt("versionCode", version);
    }

    public int getVersionCode() {
        return this.getInt("versionCode", 0);

    }

    public int getMinMapVersion() {
        // Returns the larger of the stored value (default 1) and the integer in the
        // "CAMPATIBLE_MAP_MIN_VERSION" file. Stored 3 with file "5" gives 5; with file "2" it
        // gives 3. An empty file gives the stored value, and any exception from reading or
        // parsing, such as non-numeric text, is printed and also falls back to the stored value.
        int version = this.getInt("minMapVersion", 1);
        try {
            CharSequence cs = FileUtil.readString("CAMPATIBLE_MAP_MIN_VERSION");
            String tmp = cs.toString();
            if (TextUtils.isEmpty(tmp))
                return version;
            int parseInt = Integer.parseInt(tmp);
            return parseInt > version ? parseInt : version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public void setMinMapVersion(int version) {
        this.putInt("minMapVersion", version);
        try {
            // The preference is written before the file. A failed file write still leaves the
            // preference updated, so getMinMapVersion returns at least this version.
            FileUtil.writeString(version + "", "CAMPATIBLE_MAP_MIN_VERSION");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //company test flag
    public void setIsCompanyTest(boolean value) {
        this.putBool("isCompanyTest", value);
    }

    public boolean isCompanyTest() {
        return this.getBool("isCompanyTest", false);
    }

    public String getMqttHost() {
        return this.getString("mqttHost", "");
    }

    public void setMqttHost(String value) {
        this.putString("mqttHost", value);
    }

    public boolean getSyncStatus() {
        return this.getBool("isSync", false);
    }

    public void setSyncStatus(boolean syncStatus) {
        this.putBool("isSync", syncStatus);
    }

    public void isStartDownload(boolean state) {
        this.putBool("isStartDownload", state);
    }

    /**
     * isStartDownload is the method that stores the flag read here.
     */
    public boolean isHaveStartDownload() {
        return this.getBool("isStartDownload", false);
    }

    public int getSelectService() {
        return this.getInt("service", 0);
    }

    public void setSelectService(int service) {
        this.putInt("service", service);
    }

    public int getSelectPos() {
        return this.getInt("selectPos", 0);
    }

    public void putSelectPos(int pos) {
        this.putInt("selectPos", pos);
    }

    public void putChangeStorageInfo(String info) {
        this.putString("changeStorageInfo", info);
    }

    public String getChangeStroageInfo() {
        return this.getString("changeStorageInfo", "");
    }

    public long getDownloadMapSize() {
        return this.getLong("downloadMapSize", 0);
    }
    public void saveDownloadMapSize(long size) {
        this.putLong("downloadMapSize", size);
    }

    public long getSendDownloadSizeTime() {
        return this.getLong("sendTime", 0);
    }

    public void putSendDownloadSizeTime(long time) {
        this.putLong("sendTime", time);
    }


    public boolean isGetContactSuccess() {
        long userId = this.getUserId();
        // A user id of -1 returns false without reading storage. Otherwise the per-user key
        // "<id>contact" is read with a default of false.
        if (userId == -1) {
            return false;
        } else {
            return this.getBool(this.getUserId() + "contact", false);
        }
    }

    public void setGetContactSuccess() {
        // Does not check for -1, so with id -1 it writes "-1contact", a key that
        // isGetContactSuccess never reads.
        this.putBool(this.getUserId() + "contact", true);
    }

    public boolean isContinentComplete() {
        return this.getBool("isContinentComplete", false);
    }

    public void setContinentComplete(boolean isComplete) {
        this.putBool("isContinentComplete", isComplete);
    }

    public void addMapExpiredTipTimes() {
        // Adds one to the stored count, starting from 0.
        this.putInt("MapExpiredTip", getMapExpiredTipTimes() + 1);
    }

    public int getMapExpiredTipTimes() {
        return this.getInt("MapExpiredTip", 0);
    }

    public long getMapExpiredTipLastTime() {
        return this.getLong("MapExpiredTimes", 0);
    }

    public void setMapExpiredTipLastTime(long time) {
        this.putLong("MapExpiredTimes", time);
    }

    public boolean getVisibleTip() {
        return this.getBool("visible", false);
    }

    public void setVisibleTip(boolean value) {
        // Shares the "visible" key with setBoobuzVisible. getBoobuzVisible reads UserInfoOperDb,
        // not this key.
        this.putBool("visible", value);
    }

    public boolean isShowMeOnMap() {
        // Per-user key "<id>isShow", which defaults to true.
        return this.getBool(this.getUserId() + "isShow", true);
    }

    public void setShowMeOnMap(boolean value) {
        this.putBool(this.getUserId() + "isShow", value);
    }

    public void saveIpInfo(String info) {
        this.putString("ipInfo", info);
    }

    public String getIpInfo() {
        return this.getString("ipInfo", "");
    }

    public long getLastShowChatNotiTime() {
        // With no stored value this returns the current time, so a caller that subtracts it from
        // now sees roughly zero elapsed time on first use.
        return this.getLong("showTime", System.currentTimeMillis());
    }

    public void setLastShowChatNotiTime(long time) {
        this.putLong("showTime", time);
    }

    public boolean getShowSnapshortState() {
        // The absent-key default is false, while restoreSP stores true.
        return this.getBool("isShowSnapshort", false);
    }

    public void setIsShowSnapshort(boolean isShow) {
        this.putBool("isShowSnapshort", isShow);
        if (isShow) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(6, 1, false);
                }
            });

        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(6, 0, false);
                }
            });

        }
    }

    public boolean getShowWorldMomentState() {
        return this.getBool("isShowWorldMoments", false);
    }


    public void setIsShowWorldMoment(boolean isShow) {
        this.putBool("isShowWorldMoments", isShow);
        if (isShow) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(10, 1, false);
                }
            });

        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(10, 0, false);
                }
            });

        }
    }

    public boolean getShowMapPhotoState() {
        return this.getBool("isShowMapPhoto", true);
    }

    public void setIsShowMapPhoto(boolean isShow) {
        this.putBool("isShowMapPhoto", isShow);
        if (isShow) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(11, 1, false);
                }
            });

        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(11, 0, false);
                }
            });

        }
    }


    public boolean getShowSponsorPoiState() {
        return this.getBool("isShowSponsorInHighLevel", true);
    }

    public void setIsShowSponsorPoi(boolean isShow) {
        this.putBool("isShowSponsorInHighLevel", isShow);
        if (isShow) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(14, 1, false);
                }
            });

        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(14, 0, false);
                }
            });

        }
    }

    public boolean getShowHelicopterState() {
        return this.getBool("isShowHelicopter", true);
    }

    public void setIsShowHelicopter(boolean isShow) {
        this.putBool("isShowHelicopter", isShow);
        if (isShow) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(9, 1,false);
                }
            });
        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(9, 0,false);
                }
            });
        }
    }

    public void setIsShowBoobuz(boolean isShow) {
        this.putBool("isShowBoobuz", isShow);
        if (isShow) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(7, 1,false);
                }
            });
        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(7, 0,false);
                }
            });
        }
    }

    public boolean getShowBoobuzState() {
        return this.getBool("isShowBoobuz", false);
    }


    public void setIsShow3DMapName(boolean isShow) {
        // Stored under "isSho3DMapName", the key getShow3DMapNameState also reads, so the two must
        // stay identical.
        this.putBool("isSho3DMapName", isShow);
        if (isShow) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(12, 1,false);
                }
            });

        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(12, 0,false);
                }
            });

        }
    }



    public boolean getShow3DMapNameState() {
        return this.getBool("isSho3DMapName", true);
    }

    public void setIsShow3DBuilding(boolean isShow) {
        this.putBool("isShow3DBuilding", isShow);
        if (isShow) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(15, 1, false);
                }
            });

        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.setPrefValue(15, 0,false);
                }
            });

        }
    }

    public boolean getShow3DBuilding() {
        return this.getBool("isShow3DBuilding", true);
    }

    public void setIsShow3DLandmark(boolean isShow) {
        this.putBool("isShow3DLandmark", isShow);
        // Unlike the other display setters, this posts CTopWnd.SetLandmarkRenderFlag and then
        // MapLogic.refreshMap, in that order, on zorroHandler. restoreSP does not reset this flag.
        if (isShow) {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.SetLandmarkRenderFlag(true);
                    MapLogic.refreshMap();
                }
            });

        } else {
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.SetLandmarkRenderFlag(false);
                    MapLogic.refreshMap();
                }
            });

        }
    }



    public boolean isShow3DLandmark() {
        return this.getBool("isShow3DLandmark", true);
    }


    public boolean getIsDelFilterBean() {
        return this.getBool("isDeleteFilter", true);
    }

    public void setIsDelFilterBean(boolean isOpen) {
        this.putBool("isDeleteFilter", isOpen);
    }

    public long getUpdateApkTime() {
        return this.getLong("updateApkTime", 0);
    }

    public void setUpdateApkTime(long time) {
        this.putLong("updateApkTime", time);
    }

    public int getUpdateApkRemainTime() {
        // Returns 5 when no remaining count has been saved.
        return this.getInt("remainTime", 5);
    }

    public void setUpdateApkRemainTime(int remainTime) {
        this.putInt("remainTime", remainTime);
    }

    public int getShareAppTimes() {
        return this.getInt("ShareAppTimes", 0);
    }

    public void setShareAppTimes(int shareAppTimes) {
        this.putInt("ShareAppTimes", shareAppTimes);
    }

    public int getAppRegistState() {
        return this.getInt("AppRegistState", 0);
    }

    public void setAppRegistState(int appRegistState) {
        this.putInt("AppRegistState", appRegistState);

    }

    public int getVirtual3DState() {
        return this.getInt("Virtual3DState", 0);
    }

    public void setVirtual3DState(int virtual3DState) {
        this.putInt("Virtual3DState", virtual3DState);
    }

    public int getCityVirtualState() {
        return this.getInt("CityVirtualState", 0);
    }

    public void setCityVirtualState(int cityVirtualState) {
        this.putInt("CityVirtualState", cityVirtualState);
    }

    public int getMetroState() {
        return this.getInt("MetroState", 0);
    }

    public void setMetroState(int metroState) {
        this.putInt("MetroState", metroState);
    }

    public int getPublicTransportState() {
        return this.getInt("PublicTransportState", 0);
    }

    public void setPublicTransportState(int publicTransportState) {
        this.putInt("PublicTransportState", publicTransportState);
    }

    public int getDownLoadMapState() {
        return this.getInt("DownLoadMapState", 0);
    }

    public void setDownLoadMapState(int downLoadMapState) {
        this.putInt("DownLoadMapState", downLoadMapState);
    }

    public boolean isFirstRunApp() {
        return this.getBool("isFirstRunApp", true);
    }

    public void setFirstRunApp(boolean isFirstRunApp) {
        this.putBool("isFirstRunApp", isFirstRunApp);
    }

    public boolean isSendFirstPositionRecord() {
        return this.getBool("SendFirstPositionRecord", false);
    }

    public void setSendFirstPositionRecord(boolean isSendFirstPositionRecord) {
        this.putBool("SendFirstPositionRecord", isSendFirstPositionRecord);
    }

    public boolean isCopyPoiType() {
        return this.getBool("isCopyPoiType", false);
    }

    public void setCopyPoiType(boolean isCopyPoiType) {
        this.putBool("isCopyPoiType", isCopyPoiType);
    }

    public boolean isClickedGuidePageButton() {
        return this.getBool("isClickedGuidePageButton", false);
    }

    public void setClickedGuidePageButton(boolean isClickedGuidePageButton) {
        this.putBool("isClickedGuidePageButton", isClickedGuidePageButton);
    }

    //user info
    public String getUserInfo() {
        return this.getString("userInfo", "");
    }

    public void setUserInfo(String userInfo) {
        // The value is written to preferences and then passed to UserUtils.write. An empty string
        // is forwarded too, which is what setUserInfoBean sends for a null bean.
        this.putString("userInfo", userInfo);
        UserUtils.write(userInfo);
    }

    /**
     * The "userInfo" JSON read as a bean; null when nothing is stored.
     */
    public UserInfoBean getUserInfoBean() {
        String userInfo = getUserInfo();
        if (TextUtils.isEmpty(userInfo))
            return null;
        // Malformed JSON makes Gson throw, and nothing here catches it.
        return new Gson().fromJson(userInfo, UserInfoBean.class);
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        setUserInfo(userInfoBean == null ? "" : new Gson().toJson(userInfoBean));
    }

    public String getFestivalInfo() {
        // Both the key and the default value come from Constant.
        return this.getString(Constant.FESTIVAL, Constant.FESTIVAL_DEFAULT);
    }

    //user images
    public synchronized String getUserImgUrl() {
        // Reads from UserInfoOperDb, not from the "userImage" key that setUserImgUrl writes. The
        // method is synchronized on this instance.
        return UserInfoOperDb.getInstance().getUserImage();
    }

    public void setUserImgUrl(String userImgUrl) {
        this.putString("userImage", userImgUrl);
    }

    //nick
    public String getUserNick() {
        // The nick, mobile, gender, email and login id getters all read UserInfoOperDb, while
        // their setters write preference keys.
        return UserInfoOperDb.getInstance().getUserNickName();
    }

    public void setUserNick(String nick) {
        this.putString("nickName", nick);
    }

    //mobile
    public String getMobile() {
        return UserInfoOperDb.getInstance().getUserMobile();
    }

    public void setMobile(String mobile) {
        this.putString("mobile", mobile);
    }

    //gender
    public int getGender() {
        return UserInfoOperDb.getInstance().getUserGender();
    }

    public void setGender(int gender) {
        this.putInt("gender", gender);
    }

    //email
    public String getEmail() {
        return UserInfoOperDb.getInstance().getUserEmail();
    }

    public void setEmail(String email) {
        this.putString("email", email);
    }

    //user id
    public long getUserId() {
        // The id comes from UserInfoOperDb and is the prefix of the per-user keys used by
        // isShowNoticePay, isGetContactSuccess and isShowMeOnMap.
        return UserInfoOperDb.getInstance().getUserId();
    }

    public void setUserId(long userId) {
        this.putLong("userId", userId);
    }

    //token
    public String getToken() {
        // Returns "" when no token has been saved.
        return this.getString("token", "");
    }

    public void setToken(String str) {
        this.putString("token", str);
    }

    //login id
    public String getLoginId() {
        return UserInfoOperDb.getInstance().getUserLoginId();
    }

    public void setLoginId(String loginId) {
        this.putString("loginId", loginId);
    }

    //default mobile
    public String getDefaultMobile() {
        return this.getString("defaultMobile", "");
    }

    public void setDefaultMobile(String defMobile) {
        this.putString("defaultMobile", defMobile);
    }

    //boobuz
    public String getBoobuzAvatar() {
        return UserInfoOperDb.getInstance().getAvatar();
    }

    public void setBoobuzAvatar(String boobuzAvatar) {
        this.putString("avatar", boobuzAvatar);
    }


    public boolean getBoobuzVisible() {
        return UserInfoOperDb.getInstance().getVisible();
    }

    public void setBoobuzVisible(boolean visible) {
        this.putBool("visible", visible);
    }

    //the user's password
    public String getUserPwd() {
        return UserInfoOperDb.getInstance().getUserPwd();
    }

    public void setUserPwd(String userPwd) {
        try {
            // A non-empty password is encrypted with DesUtils before it is stored, and an empty or
            // null one is stored as "". If encryption throws, the exception is printed and the
            // previously stored value stays.
            this.putString("pwd", TextUtils.isEmpty(userPwd) ? "" : new DesUtils().encrypt(userPwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //total miles
    public int getUserMiles() {
        // Reads UserInfoOperDb, while setUserMiles and setMiles both write the "miles" preference.
        return UserInfoOperDb.getInstance().getUserMiles();
    }

    public void setUserMiles(int userMiles) {
        this.putInt("miles", userMiles);
    }

    //deviceId
    public void saveDeviceId(String deviceId) {
        this.putString("deviceId", deviceId);
    }

    public String getDeviceId() {
        return this.getString("deviceId", "");
    }

    public synchronized int getHistorySessionStatus() {
        return this.getInt("getsessionstatus", 0);
    }

    public synchronized void setHistorySessionStatus(int historySessionStatus) {
        // Synchronized on this instance, like the getter, so the two cannot run at the same time
        // on the shared instance.
        this.putInt("getsessionstatus", historySessionStatus);
    }

    //save draft message
    public String getCSDraft() {
        return this.getString("csDraft", "");
    }

    public void setCSDraft(String csDraft) {
        this.putString("csDraft", csDraft);
    }

    //saved point x and y
    public float getPointX() {
        // Returns 0 when no point has been saved; getPointY behaves the same way for "y".
        return this.getFlost("x", 0F);
    }

    public void setPointX(float x) {
        this.putFlost("x", x);
    }

    public float getPointY() {
        return getFlost("y", 0);
    }

    public void setPointY(float y) {
        this.putFlost("y", y);
    }

    public int getNaviCompassMode() {
        return getInt("navi_compass_mode", 0);
    }

    public void setNaviCompassMode(int mode) {
        this.putInt("navi_compass_mode", mode);
    }

    public boolean getShowTaxiRoute() {
        return this.getBool("taxiRoute", false);
    }

    public void saveShowTaxiRoute(boolean value) {
        this.putBool("taxiRoute", value);
    }

    public boolean getShowSatelliteState() {
        return this.getBool("SatelliteState", false);
    }

    public void setShowSatelliteState(boolean isSelect) {
        this.putBool("SatelliteState", isSelect);
    }

    public boolean getShowStreetState() {
        return this.getBool("streetState", false);
    }

    public void setShowStreetState(final boolean isSelect) {
        this.putBool("streetState", isSelect);
        // The flag is stored first. The posted Runnable then switches CTopWnd's street view mode,
        // asks m_topWnd for a Java update and posts a StreetView.StreetEvent on the default
        // EventBus, in that order, all on zorroHandler's thread.
        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                CTopWnd.SetStreetViewMode(isSelect);
                SynoriaApplication.m_topWnd.requestJavaUpdate();
                EventBus.getDefault().post(new StreetView.StreetEvent());
            }
        });

    }

    public String getShoppingJson(String productPackageId) {
        // The package id itself is the key, in the same key space as the fixed keys, and "" is
        // returned when no JSON is stored.
        return this.getString(productPackageId, "");
    }

    public void setShoppingJson(String productPackageId, String value) {
        this.putString(productPackageId, value);
    }

    public void deleteShoppingJson(String productPackageId) {
        // Removes the key, so getShoppingJson then returns "".
        this.delete(productPackageId);
    }

    public String getxAuthoToken() {
        return this.getString("xAuthToken", "");
    }

    public void setxAuthoToken(String value) {
        this.putString("xAuthToken", value);

    }

    public String getHuaweiPushToken() {
        return this.getString("huaweiToken", "");
    }

    public void setHuaweiPushToken(String value) {
        this.putString("huaweiToken", value);
    }

    //save search history key
    public void saveSearchHistoryKey(boolean clear, String key) {
        // The history is one string of keys joined by ";", newest first, holding at most 16
        // entries.
        if (clear) {
            // Clearing stores "" and ignores key.
            this.putString("searc_history_key", "");
        } else {
            // An empty or null key changes nothing.
            if (!TextUtils.isEmpty(key)) {
                String allKey = this.getString("searc_history_key", "");
                // With an empty history the key skips this block and is stored on its own.
                if (!TextUtils.isEmpty(allKey)) {
                    // A key that itself contains ";" is split into separate entries on the next
                    // save.
                    String[] keys = allKey.split(";");
                    List list = new ArrayList(Arrays.asList(keys));
                    // A key already present moves to the front: stored "a;b;c" with key "b"
                    // becomes "b;a;c".
                    if (list.contains(key)) {
                        int index = list.indexOf(key);
                        list.remove(index);
                        list.add(0, key);
                        int length = list.size();
                        // Keeps at most 16 entries and drops anything after that.
                        if (length > 16) length = 16;
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < length; i++) {
                            // The separator goes only between entries, so no trailing ";" is
                            // written.
                            if (i == length - 1)
                                sb.append(list.get(i));
                            else
                                sb.append(list.get(i) + ";");
                        }
                        key = sb.toString();
                    } else {
                        // A new key is prepended: "a;b;c" with key "d" becomes "d;a;b;c". If that
                        // makes 17 entries, the oldest is dropped to keep 16.
                        key += ";" + allKey;
                        String[] capped = key.split(";");
                        if (capped.length > 16)
                            key = TextUtils.join(";", Arrays.copyOf(capped, 16));
                    }
                }
                this.putString("searc_history_key", key);
            }
        }
    }

    //get search history key
    public String getSearchHistoryKey() {
        // Returns the ";"-joined keys, newest first, or "" when the history is empty.
        return this.getString("searc_history_key", "");
    }

}
