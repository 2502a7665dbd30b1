/*
 * Wraps the app's shared preferences in a lazily created singleton with typed getters and setters
 * for login and profile values. Each pair reads and writes one key through the PreferenceUtil
 * helpers, and each getter returns a fixed default when its key is absent.
 */
package com.common.utils.tools;

import android.content.Context;

/**
 * SharePreference存取工具
 *
 */
public class CommonSettingUtil extends PreferenceUtil {

    private static CommonSettingUtil instance = null;

    public CommonSettingUtil(Context c) {
        super(c);
    }

    /**
     * Only the Context of the first call builds the instance, and later calls ignore their
     * argument. The constructor is public, so an instance made directly is separate from this one.
     */
    public static CommonSettingUtil getInstance(Context c){
        if(instance == null){
            instance = new CommonSettingUtil(c);
        }

        return instance;
    }

    /**
     * 清空本地SharedPreference保存数据
     */
    public void clear() {
        // Removes every key this helper stores, including USER_ID and AUTH, so getUserId falls
        // back to -1 and getAuth to an empty string afterwards.
        edit().clear().commit();
    }

    public final static String USER_ID = "userId";
    public void setUserId(long userId) {
        putLong(USER_ID, userId);
    }
    public long getUserId(){
        // A result of -1 means no user id has been stored.
        return getLong(USER_ID, -1L);
    }

    public final static String USER_HEADER = "userHeader";
    public void setUserHeader(String userHeader) {
        putString(USER_HEADER, userHeader);
    }
    public String getUserHeader(){
        return getString(USER_HEADER, "");
    }

    public final static String IPINFO = "ipInfo";
    public void saveIpInfo(String info) {
        putString(IPINFO, info);
    }
    public String getIpInfo() {
        return getString(IPINFO, "");
    }

    public final static String TranslationId = "translationId";
    public void setTranslationId(String translationId){
        putString(TranslationId, translationId);
    }

    public String getTranslationId(){
        return getString(TranslationId, "");
    }

    private static final String IS_GET_CUSTOMER_HISTORY_RECORD = "isGetCustomerHistoryRecord";

    public void setIsGetCustomerHistoryRecord(boolean isGet) {
        putBool(IS_GET_CUSTOMER_HISTORY_RECORD, isGet);
    }

    public boolean isGetCustomerHistoryRecord(){
        return getBool(IS_GET_CUSTOMER_HISTORY_RECORD, false);
    }

    public final static String AUTH = "auth";
    /**
     * The token the login answer hands out, sent as Authorization with later requests.
     */
    public void setAuth(String auth) {
        putString(AUTH, auth);
    }

    public String getAuth() {
        return getString(AUTH, "");
    }
}
