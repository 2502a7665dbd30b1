/*
 * Declares the native entry points for map styling, offline search, region-id lookup from the map
 * centre, grid lookup by coordinate, POI type splitting, name formatting, key validation,
 * travel-book links and storage keys. Every method is static native and has no Java body. The JVM
 * binds each one to native code at runtime, and a call made before the matching library is loaded
 * throws UnsatisfiedLinkError.
 */
package com.common;

import com.common.jnibean.AmazonKey;
import com.common.jnibean.GridXYZ;
import com.common.jnibean.SearchResultItem;
import com.common.jnibean.TravelBookLinkBean;
import com.common.jnibean.ValidateInfo;

import java.util.HashMap;

/**
 * 所有Jni接口汇总的类
 */
public class JniMethods {

    /**
     * 底图相关
     */
    public static native void SetMapColorScriptPath(String path);

    /**
     * Like SetMapColorScriptPath, this only passes a file path to the native side, here for the
     * guidance script.
     */
    public static native void SetGuidanceScriptPath(String path);

    /**
     *
     * 以下是离线搜索
     *
     **/

    public static native void Set3DPicDisplay(boolean isDisplay);

    /**
     * The two booleans choose whether offline admin data and offline network addresses are
     * searched, and searchType is passed through unchanged.
     */
    public static native SearchResultItem[] Search(String key, boolean isOffLineAdmin,
                                                   boolean isOfflineNetAddr,
                                                   int searchType);
    // 设置内核缓存路径用于下载行政区数据
    public static native void SetOnlineAdminCache(int admin1Id, int admin2Id,
                                                  int admin3Id, float min_lat, float min_lng,
                                                  String filePath, String md5);

    // 获取地图中心点对应的城市区域id
    public static native int GetAdminIdByMapCenter();

    // 获取地图中心点对应的城市国别id
    public static native int GetCountryIdByMapCenter();

    // 获取地图中心点对应的城市省份id
    public static native int GetProvinceIdByMapCenter();

    // 通过区域Id获取城市国别id
    public static native int GetCountryIdByAdminId(int admin1ID);

    //通过经纬度获取移师数据的栅格包含的栅格
    public static native GridXYZ[] GetGridNumsByPt(float lng,float lat);

    /**
     * Splits one merged POI type value into the array of individual type codes returned by the
     * native side.
     */
    public static native int[] SplitMergedPoiType(int poiType);

    /**
     * Takes names keyed by string and returns them keyed by integer, shaped by the given level and
     * current country id.
     */
    public static native HashMap<Integer,String> FormatOnlineResultNames(HashMap<String,String> names,int level,int currentCountryId);

    /**
     * Sends the SDK key string to the native side and returns its validation result as a
     * ValidateInfo object.
     */
    public static native ValidateInfo validateSDKKey(String key);

    //向J2C传递旅行用区域ID 行政区ID，包含所有包含区域编号
    //比如在中国 传递的首位 为中国   然后是省  在然后才是市  后续以此类推
    //只有当某个区域有下级城市且下级城市有可以在旅行书中查看时 他才需要包含下级城市
    //    e.g.:    [460000, 420000, 420100, -1]
    public static native TravelBookLinkBean[] ParseTravelBookLinks(String travelBook, long areaId);

    //获取Amazon S3的加密Key
    //param false Amazon S3 Public
    public static native AmazonKey GetAmazonS3Key(boolean isTest);
}
