/*
 * Static helpers for the map download feature. They fetch a remote version descriptor and parse it
 * into CommonApplication.apkVersionInfo, look up map metadata in the shared world-city trees, and
 * read the packages stored on disk under the storage root. They also build and refresh the rows in
 * the downloading container and move DownloadInfo entries between the shared download, downloading
 * and waiting queues. Shared state lives in static fields of CommonApplication, in files on disk
 * and in the DownloadOperDb store, so the methods coordinate only through these. Until
 * setVersionCode has filled apkVersionInfo, the size, version and update lookups return empty
 * strings, zero or false. The int download state on DownloadInfo drives both the queue transitions
 * and the row appearance set by showState.
 */
package com.common.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.ApkVersionInfo;
import com.common.beans.CityItemInfo;
import com.common.beans.CommonDownloadInfoSaveBean;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.MapDownloadEvent;
import com.common.beans.MapUpdateBean;
import com.common.beans.State;
import com.synoria.map.adapters.ClickCallBack;
import com.common.callback.DownloadingViewClickBack;
import com.common.callback.IsDownloadMapCallBack;
import com.common.callback.SetVersionCodeCallBack;
import com.common.db.DownloadOperDb;
import com.common.file.FileUtil;
import com.common.utils.CommonConstant;
import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.R;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.map.logics.DialogShowLogic;
import com.common.utils.tools.Tools;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadMapUtils {
    /**
     * Resolves a string resource through the application context, so it can be used from
     * background threads and helpers that have no Activity; CommonApplication.mContext must
     * already be set.
     */
    public static String getDownloadString(int stringResId) {
        return CommonApplication.mContext.getString(stringResId);
    }

    /**
     * Deletes any previous Version.json under path and downloads a fresh copy. It reads the file
     * back as UTF-8 and hands the joined text to setApkVersionInfo, which parses it on its own
     * thread. callBack may be null; it gets setVersion(false) from onError or from a parse
     * failure, and setVersion(true) only after a complete parse.
     */
    public static void setVersionCode(String path, final SetVersionCodeCallBack callBack) {

        final String url = CommonVersionDef.VERSION_FILE_URL;
        Log.i("!!@@", "VersionCodeUrl-->" + url);
        String file = path + "Version.json";
        File f = new File(file);
        // Removing the old copy first means the file read in onSuccess can only be the one this
        // request just wrote.
        if (f.exists())
            f.delete();
        CommonSynoriaHttpUtils.downloadFile(CommonVersionDef.VERSION_FILE_URL, url, new FileCallback(path, "Version.json") {
            @Override
            public void onSuccess(Response<File> response) {
                // Only an HTTP 200 response whose body file exists is parsed; any other successful
                // outcome falls through without calling callBack.
                if (response.isSuccessful() && response.code() == 200) {
                    File file = response.body();
                    if (file.exists()) {
                        try {
                            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "utf-8");
                            BufferedReader reader = new BufferedReader(inputStreamReader);

                            StringBuilder strbuild = new StringBuilder();
                            String str = null;
                            while ((str = reader.readLine()) != null) {
                                // Each line is trimmed and appended without a separator. Lines "{
                                // " and "  \"versioninfo\": {" therefore join as
                                // "{\"versioninfo\": {", so the descriptor must not depend on line
                                // breaks or edge spaces inside string values.
                                str = str.trim();
                                strbuild.append(str);
                            }
                            // Closing the InputStreamReader also closes the FileInputStream it
                            // wraps.
                            inputStreamReader.close();
                            setApkVersionInfo(strbuild.toString(), callBack);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                // Reports failure after the library's own error handling; a null callBack is
                // allowed because isNewVersion and preDownloadJudge start a fetch without one.
                if (callBack != null)
                    callBack.setVersion(false);
            }
        });

    }

    /**
     * Runs the JSON parse on a new thread, so callBack.setVersion is invoked off the main thread
     * and any UI work in it must be posted back. Expected shape: a versioninfo object holding
     * appversion, basepackagesize, per-package basepackageversion_* and checknewversion_* objects,
     * updateinfo.language and maps.map. Every value is read from a key starting with "-", such as
     * "-value" or "-id".
     */
    private static void setApkVersionInfo(final String str, final SetVersionCodeCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject jsonObject = new JSONObject(str);
                    JSONObject root = jsonObject.getJSONObject("versioninfo");
                    JSONObject appversionJson = root.getJSONObject("appversion");
                    ApkVersionInfo apkVersionInfo = new ApkVersionInfo();
                    String appversion = appversionJson.getString("-value");
                    // appversion must be an integer string; a NumberFormatException is caught
                    // below and reported as setVersion(false).
                    int apkVersion = Integer.parseInt(appversion);
                    apkVersionInfo.setApkVersion(apkVersion);
                    String packName = CommonApplication.mContext.getPackageName();
                    JSONObject bpsize = root.optJSONObject("basepackagesize");
                    String basepackagesize = bpsize.getString("-value");
                    JSONObject bPackageversions = null;
                    JSONObject checkversions = null;
                    // The key suffix depends on the running package. One listed package name reads
                    // the _trip objects; the other listed name and any unlisted package read the
                    // _map objects. The default branch uses getJSONObject, so a missing
                    // basepackageversion_map throws and reports failure, while the listed packages
                    // use optJSONObject and fall to the null check below.
                    switch (packName) {
                        case "com.synoria.trip":
                            checkversions = root.optJSONObject("checknewversion_trip");
                            bPackageversions = root.optJSONObject("basepackageversion_trip");
                            break;
                        case "com.synoria.worldlist":
                            checkversions = root.optJSONObject("checknewversion_map");
                            bPackageversions = root.optJSONObject("basepackageversion_map");
                            break;
                        default:
                            bPackageversions = root.getJSONObject("basepackageversion_map");
                            checkversions = root.optJSONObject("checknewversion_map");
                    }

                    // When either object is absent, nothing is stored and callBack is not called
                    // at all.
                    if (checkversions != null && bPackageversions != null) {

                        String basePackageversion = bPackageversions.getString("-value");
                        String checkversion = checkversions.getString("-value");
                        apkVersionInfo.setCheckNewVersion(Integer.parseInt(checkversion));
                        apkVersionInfo.setBasePackageVerson(Integer.parseInt(basePackageversion));

                        JSONObject updateJsons = root.getJSONObject("updateinfo");
                        // The language list is optional; when it is absent or empty,
                        // setUpdateInfos is never called and apkVersionInfo keeps whatever default
                        // the bean has.
                        JSONArray languages = updateJsons.optJSONArray("language");
                        List<ApkVersionInfo.LanguageInfo> updateInfos = new LinkedList<>();
                        if (languages != null && languages.length() > 0) {
                            for (int i = 0; i < languages.length(); i++) {
                                ApkVersionInfo.LanguageInfo languageInfo = new ApkVersionInfo.LanguageInfo();
                                JSONObject jsonObject1 = (JSONObject) languages.get(i);
                                String type = jsonObject1.getString("-type");
                                String sInfo = jsonObject1.getString("-content");
                                languageInfo.setLanType(type);
                                languageInfo.setUpdateInfo(sInfo);
                                updateInfos.add(languageInfo);
                            }
                            apkVersionInfo.setUpdateInfos(updateInfos);
                        }
                        // maps.map is required, since getJSONObject and getJSONArray throw when
                        // the key is missing. Each element must carry -id, -version, -tourversion,
                        // -navsize and -toursize; -date and -mergeversion are read with optString
                        // and become "" when absent.
                        JSONObject mapsJson = root.getJSONObject("maps");

                        JSONArray mapArray = mapsJson.getJSONArray("map");
                        if (mapArray != null && mapArray.length() > 0) {
                            List<ApkVersionInfo.MapVersionInfo> mapVersionInfos = new LinkedList<>();
                            for (int i = 0; i < mapArray.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) mapArray.get(i);
                                ApkVersionInfo.MapVersionInfo mapVersionInfo = new ApkVersionInfo.MapVersionInfo();
                                String mapId = jsonObject1.getString("-id");
                                String mapVersion = jsonObject1.getString("-version");
                                String tourVersion = jsonObject1.getString("-tourversion");
                                String mapSize = jsonObject1.getString("-navsize");
                                String tourSize = jsonObject1.getString("-toursize");
                                String date = jsonObject1.optString("-date");
                                String mergeVersion = jsonObject1.optString("-mergeversion");
                                mapVersionInfo.setMergeVersion(mergeVersion);
                                mapVersionInfo.setTourVersion(tourVersion);
                                mapVersionInfo.setTourSize(tourSize);
                                mapVersionInfo.setNaviVersion(mapVersion);
                                mapVersionInfo.setNaviSize(mapSize);
                                // The single top-level basepackagesize is copied onto every map
                                // entry, so all entries report the same base size.
                                mapVersionInfo.setBasepackagesize(basepackagesize);
                                mapVersionInfo.setDate(date);
                                // -id must parse as an int; getMapSize, getDownloadInfoById and
                                // the other lookups match cities against this value.
                                mapVersionInfo.setMapId(Integer.parseInt(mapId));
                                mapVersionInfos.add(mapVersionInfo);
                            }
                            apkVersionInfo.setMapVersionInfos(mapVersionInfos);
                        }
                        // Assigned only after every entry has been built, so an exception anywhere
                        // above leaves the previous apkVersionInfo in place.
                        CommonApplication.apkVersionInfo = apkVersionInfo;
                        // Sizes are pushed into the city trees before the callback fires, so a
                        // caller reacting to setVersion(true) already sees onlineMapSize filled
                        // in.
                        changeMapSize();
                        if (callBack != null)
                            callBack.setVersion(true);
                    }

                } catch (Exception e) {
                    // Catches JSON errors, number-format errors and null dereferences alike, and
                    // turns them all into setVersion(false).
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.setVersion(false);
                    }
                }
            }
        }).start();

    }

    /**
     * Rebuilds the city data for CommonApplication.currentLanguage through ParseJson.
     */
    public static void changeLanguage() {
        ParseJson.reParseTotalCity(CommonApplication.currentLanguage);
    }

    /**
     * Walks both city trees, showWordCity then allWordCity, state by country by city, and stamps
     * each city's onlineMapSize from the descriptor's navsize plus " MB". A navsize of "35"
     * becomes "35 MB". Cities with no descriptor entry keep their previous value, and a null tree
     * or list at any level is skipped.
     */
    public static void changeMapSize() {
        if (CommonApplication.showWordCity != null) {
            List<State> stateList = CommonApplication.showWordCity.getStateList();
            if (stateList != null) {
                int stateCount = stateList.size();
                if (stateCount > 0) {
                    for (int i = 0; i < stateCount; i++) {
                        List<Country> countryList = stateList.get(i).getCountryList();
                        if (countryList != null) {
                            int countryCount = countryList.size();
                            if (countryCount > 0) {
                                for (int j = 0; j < countryCount; j++) {
                                    List<CityItemInfo> cityItemInfoList = countryList.get(j).getCityItemInfoList();
                                    if (cityItemInfoList != null) {
                                        int cityCount = cityItemInfoList.size();
                                        if (cityCount > 0) {
                                            for (int k = 0; k < cityCount; k++) {
                                                // getMapSize scans the whole map list for each city,
                                                // so one pass costs cities times descriptor entries.
                                                String mapSize = getMapSize(cityItemInfoList.get(k).getCityId());
                                                if (!TextUtils.isEmpty(mapSize)) {
                                                    mapSize = mapSize + " MB";
                                                    cityItemInfoList.get(k).setOnlineMapSize(mapSize);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Repeats the same pass for allWordCity, the full tree that getDownloadInfoById and
        // getCountryIcon search.
        if (CommonApplication.allWordCity != null) {
            List<State> stateList = CommonApplication.allWordCity.getStateList();
            if (stateList != null) {
                int stateCount = stateList.size();
                if (stateCount > 0) {
                    for (int i = 0; i < stateCount; i++) {
                        List<Country> countryList = stateList.get(i).getCountryList();
                        if (countryList != null) {
                            int countryCount = countryList.size();
                            if (countryCount > 0) {
                                for (int j = 0; j < countryCount; j++) {
                                    List<CityItemInfo> cityItemInfoList = countryList.get(j).getCityItemInfoList();
                                    if (cityItemInfoList != null) {
                                        int cityCount = cityItemInfoList.size();
                                        if (cityCount > 0) {
                                            for (int k = 0; k < cityCount; k++) {
                                                String mapSize = getMapSize(cityItemInfoList.get(k).getCityId());
                                                if (!TextUtils.isEmpty(mapSize)) {
                                                    mapSize = mapSize + " MB";
                                                    cityItemInfoList.get(k).setOnlineMapSize(mapSize);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan with no early exit: if the descriptor lists an id twice, the last entry's
     * navsize wins. Returns "" when no descriptor is loaded or the id is not listed.
     */
    public static String getMapSize(int mapId) {
        String mapSize = "";
        if (CommonApplication.apkVersionInfo != null) {
            for (int i = 0; i < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); i++) {
                if (CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapId() == mapId) {
                    mapSize = CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getNaviSize();
                }
            }
        }
        return mapSize;
    }

    public static void downloadBasePackage(DownloadInfo info) {
    }

    /**
     * The base package counts as downloaded as soon as folder "1" exists under the app data
     * directory on the storage root; its contents are not checked.
     */
    public static boolean isBasePackageDownloaded() {
        return new File(CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + "/1").exists();
    }

    /**
     * 返回单个文件的大小
     */
    public static long getFileSize(String strPathName) {
        File file = new File(strPathName);
        if (file.exists()) {
            // A missing file and an empty file both yield 0, so callers cannot tell them apart.
            return file.length();
        }
        return 0;
    }

    /**
     * Formats a second count as HH:MM:SS, zero-padding each field below 10; hours are not wrapped
     * at 24. For 3725 s: minuteCount = 62, hour = 1, min = 2, sec = 5, giving "01:02:05". For
     * 90000 s the result is "25:00:00".
     */
    public static String second2String(long secondCount) {
        StringBuilder stringBuilder = new StringBuilder();
        long minuteCount = secondCount / 60;
        long hour = minuteCount / 60;
        long min = minuteCount % 60;
        long sec = secondCount % 60;
        if (hour < 10) {
            stringBuilder.append(0);
            stringBuilder.append(hour);
            stringBuilder.append(":");
        } else {
            stringBuilder.append(hour);
            stringBuilder.append(":");
        }

        if (min < 10) {
            stringBuilder.append(0);
            stringBuilder.append(min);
            stringBuilder.append(":");
        } else {
            stringBuilder.append(min);
            stringBuilder.append(":");
        }
        if (sec < 10) {
            stringBuilder.append(0);
            stringBuilder.append(sec);
        } else {
            stringBuilder.append(sec);
        }
        return stringBuilder.toString();

    }

    /**
     * Only the three language names listed map to a voice file. Unlike the other path helpers,
     * this one builds the directory from Tools.getPackageName() and the caller's storage root
     * rather than CommonConstant.mapAppPath.
     */
    public static boolean isTTSAvailable(String language, String keyDownloadStorageRoot) {
        String vcf_file_name = "";
        if (language.equals("Chinese")) {
            vcf_file_name = "Yanping.vcf";
        } else if (language.equals("English")) {
            vcf_file_name = "Kate.vcf";
        } else if (language.equals("French")) {
            vcf_file_name = "Juliette.vcf";
        }
        String file_path = keyDownloadStorageRoot + "/Android/data/" + Tools.getPackageName() + "/Personal/tts/data/" + vcf_file_name;
        return new File(file_path).exists();
    }

    public static void checkNewVersion() {
    }

    /**
     * Checks the persisted download list from DownloadOperDb, not the in-memory queues. It reports
     * whether the currently selected TTS id has a stored entry; the stored state is not examined,
     * so any state counts.
     */
    public static boolean isExistDownloadingTTS() {
        int ttsId = DownloadTTSUtils.getCurrentTTSId();
        List<DownloadInfo> downloadInfos = getDatabaseDownloadList();
        if (downloadInfos != null) {
            for (int i = 0; i < downloadInfos.size(); i++) {
                if (isTTSId(downloadInfos.get(i).getMapId())) {
                    if (downloadInfos.get(i).getMapId() == ttsId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String getDownloadMapPackageVersion(int mapId) {
        String versionName = "";
        if (CommonApplication.apkVersionInfo != null) {
            // Id 9999 is the base package entry, as built by getBasePacakgeDownloadInfo; it
            // reports the descriptor's base package version. Other ids get the mergeversion of the
            // first matching entry, or "" when none matches or no descriptor is loaded.
            if (mapId == 9999) {
                versionName = CommonApplication.apkVersionInfo.getBasePackageVerson() + "";
            } else {
                for (int i = 0; i < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); i++) {
                    if (CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapId() == mapId) {
                        versionName = CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getMergeVersion();
                        break;
                    }
                }
            }
        }
        return versionName;
    }

    /**
     * 添加国家旗帜
     */
    public static void addCountryIcon(final Context context, final ImageView icon, final String iconUrl) {
        try {
            // The drawable name is the icon file name up to its first dot, lowercased, so
            // "France.png" looks up drawable "france". Any failure is swallowed and leaves the
            // ImageView unchanged: a name without a dot makes substring throw, and an unknown name
            // resolves to id 0, which getDrawable rejects.
            String countryName = iconUrl.substring(0, iconUrl.indexOf("."));
            int countryId = context.getResources().getIdentifier(
                    countryName.toLowerCase(), "drawable", context.getPackageName());
            icon.setImageDrawable(context.getResources().getDrawable(countryId));

        } catch (Exception e) {

        }

    }

    /**
     * size is taken in KB and divided by 1024 to get MB. Above 1024 MB the result is GB with two
     * decimals, whatever isGlobal says. Otherwise isGlobal keeps two decimals in MB, while the
     * other mode floors to whole MB with a minimum of 1. Examples: 2048 gives "2.00 MB" or "2 MB";
     * 500 gives 0.49 MB, shown as "1 MB" in the whole-MB mode; 3145728 gives "3.00 GB".
     * DecimalFormat rounds half-even and uses the default locale's decimal separator.
     */
    public static String getDownloadMapSize(long size, boolean isGlobal) {
        double mapSize = (double) size / 1024;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        if (mapSize > 1024) {
            mapSize = mapSize / 1024;
            return decimalFormat.format(mapSize) + " GB";
        } else {
            if (isGlobal)
                return decimalFormat.format(mapSize) + " MB";
            else {
                if (mapSize < 1) {
                    mapSize = 1;
                }
                return (int) mapSize + " MB";
            }
        }
    }

    // ids reserved for TTS voice packages
    public static boolean isTTSId(int i) {
        // Callers use this to route an id to DownloadTTSUtils and its TTS queues instead of the
        // map queues, and to skip country flags.
        return i == 9998 || i == 9997 || 9996 == i;
    }

    /**
     * Builds the synthetic base package entry: id 9999, state 0, the localized base-package title
     * and a map size of "30". showState renders that size as "30 MB" through its mapSize fallback.
     * The entry is not linked to any city tree, so it has no state, country or city positions.
     */
    public static DownloadInfo getBasePacakgeDownloadInfo() {

        DownloadInfo info = new DownloadInfo();
        CityItemInfo cityItemInfo = new CityItemInfo();
        cityItemInfo.setTitle(CommonApplication.mContext.getString(R.string.sBasePackage));
        cityItemInfo.setMapSize("30");
        info.setCityItemInfo(cityItemInfo);
        info.setMapId(9999);
        info.setDownloadState(0);
        return info;
    }

    /**
     * Finds the city whose id equals mapId in allWordCity and records its state, country and city
     * indices and the country name. It then adds the local version and date read from disk and the
     * remote sizes and versions from apkVersionInfo. It returns null only when allWordCity is
     * null; an unknown id still yields an info with no CityItemInfo, which callers test for.
     */
    public static DownloadInfo getDownloadInfoById(int mapId) {
        if (CommonApplication.allWordCity == null) {
            return null;
        }
        List<State> states = CommonApplication.allWordCity.getStateList();
        int stateCount = states.size();
        DownloadInfo info = new DownloadInfo();
        boolean isBreak = false;
        boolean isBreak1 = false;
        for (int i = 0; i < stateCount; i++) {
            List<Country> countries = states.get(i).getCountryList();
            int countryCount = countries.size();
            for (int j = 0; j < countryCount; j++) {
                Country country = countries.get(j);
                // Written for every country visited, so after the loops it holds the matched
                // city's country id; when nothing matches it is left at the last country scanned.
                info.setCountryId(country.getCountryId());
                if (country.getCityItemInfoList() != null) {
                    List<CityItemInfo> cityItemInfos = country.getCityItemInfoList();
                    int cityCount = cityItemInfos.size();
                    for (int k = 0; k < cityCount; k++) {
                        CityItemInfo cityItemInfo = cityItemInfos.get(k);
                        if (cityItemInfo.getCityId() == mapId) {
                            isBreak1 = true;
                            info.setCityItemInfo(cityItemInfo);
                            info.setMapId(mapId);
                            info.setStatePos(i);
                            info.setCountryPos(j);
                            info.setCityPos(k);
                            info.setCountryName(country.getCountryName());
                            break;
                        }
                    }
                }
                // The two flags carry the inner break out through the country and state loops once
                // the city is found.
                if (isBreak1) {
                    isBreak = true;
                    break;
                }

            }
            if (isBreak)
                break;
        }

        String date = getNativeMapDate(mapId);
        int nativeMapVersion = getNativeMapVersion(mapId);
        // A local version of 0 means the map folder is absent, and 1 means the folder exists
        // without a package.version file; see getNativeMapVersion.
        info.setNaviVersion(nativeMapVersion + "");
        info.setNaviveDate(date);
        if (CommonApplication.apkVersionInfo != null) {
            List<ApkVersionInfo.MapVersionInfo> mapVersionInfos = CommonApplication.apkVersionInfo.getMapVersionInfos();
            int mapVersionInfoSize = mapVersionInfos.size();
            if (mapVersionInfoSize > 0) {
                for (int i = 0; i < mapVersionInfoSize; i++) {
                    ApkVersionInfo.MapVersionInfo mapVersionInfo = mapVersionInfos.get(i);
                    if (mapId == mapVersionInfo.getMapId()) {
                        String version = mapVersionInfo.getMergeVersion();
                        String version1 = mapVersionInfo.getTourVersion();
                        try {
                            if (!TextUtils.isEmpty(version)) {
                                int packageVersion = Integer.parseInt(version);
                                // The flag is cleared only when the remote merge version is
                                // numeric and greater than the local one. With a local version of
                                // 3 and a remote "5", setNewVersion(false) is called; otherwise
                                // the flag keeps DownloadInfo's default. A non-numeric remote
                                // version is ignored by the catch.
                                if (packageVersion > nativeMapVersion) {
                                    info.setNewVersion(false);
                                }
                            }
                        } catch (Exception e) {

                        }
                        info.setPackageVersion(version);
                        info.setPackageTripVersion(version1);
                        info.setNaviMapSize(mapVersionInfo.getNaviSize());
                        info.setTripSize(mapVersionInfo.getTourSize());
                        info.setOnlineDate(mapVersionInfo.getDate());
                        break;
                    }
                }
            }
        }
        return info;
    }

    public static int getMapVersion(int cityId) {
        // Resolves to the same 0/<cityId> folder that get0FolderPath builds, so it returns the
        // same value as getNativeMapVersion.
        return GetMapPackageVersion(CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + "/0/" + cityId);
    }

    /**
     * Returns 0 when the folder is missing, 1 when the folder exists without package.version, and
     * otherwise the trimmed first line as an int; a first line of " 7 " gives 7. An empty or
     * non-numeric file leaves 0, because the NullPointerException or NumberFormatException is
     * caught.
     */
    public static int GetMapPackageVersion(String mapPath) {
        int version = 0;
        File folder = new File(mapPath);
        if (!folder.exists()) {
            return version;
        }
        File versionFile = new File(mapPath, "package.version");
        if (!versionFile.exists()) {
            return 1;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(versionFile));
            String versionStr = reader.readLine().toString();
            reader.close();
            version = Integer.valueOf(versionStr.trim()).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return version;
    }

    /**
     * If a download is already running, the map is marked 3 and appended to the waiting queue.
     * Otherwise it is marked 1 and flagged to start. In both cases it is added to downloadQueue;
     * this method does not start a transfer itself.
     */
    public static DownloadInfo clickMapItem(DownloadInfo info) {
        if (CommonApplication.downloadingQueue.size() != 0) {
            info.setDownloadState(3);
            DownloadQueueUtils.addWaittingQueue(info);
        } else {
            info.setDownloadState(1);
            info.setStartDownload(true);
        }
        DownloadQueueUtils.addDownloadQueue(info);
        return info;
    }

    public static void addBasePackageView(Context context, DownloadingViewClickBack back) {
        DownloadInfo info = getBasePacakgeDownloadInfo();
        if (CommonApplication.mapDownloadingContainer != null) {
            // The row's view id is the map id, here 9999, so findViewById tells whether the base
            // row is already shown and repeated calls add only one row.
            View view = CommonApplication.mapDownloadingContainer.findViewById(9999);
            if (view == null) {
                view = getMapDownloadingView(context, info, back);
                view.setId(9999);
                CommonApplication.mapDownloadingContainer.addView(view);
            }
        }
    }

    /**
     * Builds a row for a map that another app is downloading; the hint text names that app
     * according to fromPackageName. A click forwards the captured info unchanged, and a long press
     * is consumed by returning true.
     */
    public static View getOtherApkDownloadView(Context context, final DownloadInfo downloadInfo, final DownloadingViewClickBack clickBack) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_download_other_layout, null);
        ImageView flag = (ImageView) view.findViewById(R.id.city_icon);
        String countryIcon = getCountryIcon(downloadInfo);
        addCountryIcon(context, flag, countryIcon);
        view.setBackgroundDrawable(null);
        view.setId(downloadInfo.getMapId());
        CityItemInfo cityItemInfo = downloadInfo.getCityItemInfo();
        if (cityItemInfo != null) {
            TextView cityTxt = (TextView) view.findViewById(R.id.city_name);
            cityTxt.setText(cityItemInfo.getTitle());
            TextView cityListInfo = (TextView) view.findViewById(R.id.city_list_info);
            String hint = getOtherApkDownloadStr(downloadInfo.getFromPackageName());
            cityListInfo.setText(hint);
            TextView countryText = (TextView) view.findViewById(R.id.country_name);
            // The country label is hidden when it is empty or equal to the city title, so a city
            // that is its own country is not named twice.
            if (!TextUtils.isEmpty(downloadInfo.getCountryName()) && !downloadInfo.getCountryName().equals(cityItemInfo.getTitle())) {
                countryText.setText(downloadInfo.getCountryName());
            } else {
                countryText.setVisibility(View.GONE);
            }
        }
        if (clickBack != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickBack.onClick(downloadInfo, false);
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickBack.onLongClick(downloadInfo);
                    return true;
                }
            });

        }
        return view;
    }

    /**
     * packageName must not be null, since a switch on a null String throws NullPointerException.
     * An unlisted package returns "".
     */
    public static String getOtherApkDownloadStr(String packageName) {
        String hint = "";
        switch (packageName) {
            case "com.synoria.worldlist":
                hint = String.format(getDownloadString(R.string.sDownloadingInxxx), getDownloadString(R.string.sBoobuzMap));
                break;
            case "com.synoria.trip":
                hint = String.format(getDownloadString(R.string.sDownloadingInxxx), getDownloadString(R.string.sBoobuzTrip));
                break;
        }
        return hint;
    }

    /**
     * Inflates a downloading row whose view id is the map id, which lets flushDownloadQueueState
     * and removeDownloadingView find it later. Country flags are skipped for the base package and
     * TTS ids because they belong to no country.
     */
    public static View getMapDownloadingView(Context context, final DownloadInfo downloadInfo, final DownloadingViewClickBack clickBack) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_download_downloading_layout, null);
        ImageView flag = (ImageView) view.findViewById(R.id.city_icon);
        if (downloadInfo.getMapId() != 9999 && !DownloadMapUtils.isTTSId(downloadInfo.getMapId())) {
            String countryIcon = DownloadMapUtils.getCountryIcon(downloadInfo);
            addCountryIcon(context, flag, countryIcon);
        }

        view.setBackgroundDrawable(null);
        view.setId(downloadInfo.getMapId());
        CityItemInfo cityItemInfo = downloadInfo.getCityItemInfo();
        if (cityItemInfo != null) {
            TextView cityTxt = (TextView) view.findViewById(R.id.city_name);

            View downloadBtn = view.findViewById(R.id.download_map_btn);
            downloadBtn.setBackgroundDrawable(null);
            cityTxt.setText(cityItemInfo.getTitle());
            TextView cityListInfo = (TextView) view.findViewById(R.id.city_list_info);
            cityListInfo.setText(cityItemInfo.getCityList());
            TextView downloadingText = (TextView) view.findViewById(R.id.downloading_text);
            TextView downloadingSize = (TextView) view.findViewById(R.id.downloading_size_text);
            downloadingSize.setText(cityItemInfo.getMapSize());
            // The static labels are filled first; showState then applies the state-dependent
            // visibility, icons and size text.
            showState(downloadInfo, view);
        }
        if (clickBack != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a click the live queue entry is looked up by id, so the callback gets the
                    // current object, whose state may have changed since the row was built. The
                    // captured info is used only when the id is no longer queued.
                    DownloadInfo info;
                    if (isTTSId(downloadInfo.getMapId())) {
                        info = DownloadTTSUtils.getDownloadQueueById(downloadInfo.getMapId());
                    } else {
                        info = DownloadQueueUtils.getDownloadQueueById(downloadInfo.getMapId());
                    }
                    if (info != null) {
                        clickBack.onClick(info, false);
                    } else
                        clickBack.onClick(downloadInfo, false);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DownloadInfo info;
                    if (isTTSId(downloadInfo.getMapId())) {
                        info = DownloadTTSUtils.getDownloadQueueById(downloadInfo.getMapId());
                    } else {
                        info = DownloadQueueUtils.getDownloadQueueById(downloadInfo.getMapId());
                    }
                    // When no queue entry exists, a long press is delivered as an ordinary onClick
                    // with the captured info.
                    if (info != null) {
                        clickBack.onLongClick(info);
                    } else
                        clickBack.onClick(downloadInfo, false);
                    return true;
                }
            });
        }
        return view;
    }

    /**
     * Updates one row from info's state. 0 shows the download icon and online size. 1 shows the
     * progress bar, "done / total" text and the pause icon. 3 shows the waiting text, 4 the
     * completed text, and 7 and 8 the network-error-paused text. 9 shows the click-to-unzip text,
     * 10 decompressing, 11 decompress completed and 12 decompress error. Other states only update
     * titles and sizes.
     */
    public static void showState(DownloadInfo info, View view) {

        if (info != null) {
            int state = info.getDownloadState();
            // The theme TypedArray supplies the state icons; it is recycled before the early
            // return below and at the end of the view branch.
            TypedArray publicLib = Tools.getViewTyped(CommonApplication.mActivity);
            if (view != null) {
                TextView downloadingSizeText = (TextView) view.findViewById(R.id.downloading_size_text);
                TextView downloadingStateText = (TextView) view.findViewById(R.id.downloading_state_text);
                ProgressBar downloadBar = (ProgressBar) view.findViewById(R.id.downloading_progressbar);
                TextView downloadingTimerText = (TextView) view.findViewById(R.id.downloading_remain_time_text);

                ImageView downloadingImage = (ImageView) view.findViewById(R.id.download_map_btn);
                TextView mapSize = (TextView) view.findViewById(R.id.map_size_text);
                downloadingImage.setVisibility(View.VISIBLE);

                CityItemInfo cityItemInfo = info.getCityItemInfo();
                if (cityItemInfo == null) {
                    publicLib.recycle();
                    return;
                }
                TextView countryText = (TextView) view.findViewById(R.id.country_name);
                TextView cityTxt = (TextView) view.findViewById(R.id.city_name);
                if (!TextUtils.isEmpty(info.getCountryName()) && !info.getCountryName().equals(cityItemInfo.getTitle())) {
                    countryText.setText(info.getCountryName());
                } else {
                    countryText.setVisibility(View.GONE);
                }
                // The map under the current map centre gets the localized current-map suffix after
                // its title.
                if (info.getMapId() == info.getCurrentMapCenterId()) {
                    cityTxt.setText(cityItemInfo.getTitle() + " " + getDownloadString(R.string.sCurrentMap));
                } else
                    cityTxt.setText(cityItemInfo.getTitle());

                // State 0 shows the city list line; any other state hides it and reveals the
                // progress area.
                if (state == 0) {
                    TextView cityListInfo = (TextView) view.findViewById(R.id.city_list_info);
                    cityListInfo.setText(cityItemInfo.getCityList());
                } else {
                    ((TextView) view.findViewById(R.id.city_list_info)).setVisibility(View.GONE);
                    view.findViewById(R.id.downloading_layout).setVisibility(View.VISIBLE);
                }

                // completeSize is kept in bytes, so it is divided by 1024 to match
                // getDownloadMapSize's KB input: 52428800 bytes gives 51200 KB, shown as "50.00
                // MB".
                String completeSize = getDownloadMapSize((int) (cityItemInfo.getCompleteSize() / 1024), true);

                // The total is chosen in priority order: onlineMapSize, which already ends in "
                // MB"; then totalSize in bytes, formatted like completeSize; then mapSize plus "
                // MB"; then "250 MB" for city id 9999; otherwise it stays empty.
                String onlineSize = "";
                if (!TextUtils.isEmpty(cityItemInfo.getOnlineMapSize())) {
                    onlineSize = cityItemInfo.getOnlineMapSize();
                } else if (cityItemInfo.getTotalSize() != 0) {
                    onlineSize = getDownloadMapSize((int) (cityItemInfo.getTotalSize() / 1024), true);
                } else if (!TextUtils.isEmpty(cityItemInfo.getMapSize())) {
                    onlineSize = cityItemInfo.getMapSize() + " MB";
                } else if (cityItemInfo.getCityId() == 9999) {
                    onlineSize = "250 MB";
                }
                mapSize.setText(onlineSize);
                // Produces text such as " 12.50 MB / 35 MB", used by the downloading and waiting
                // states.
                String downloadSize = " " + completeSize + " / " + onlineSize;
                if (state == 0) {
                    downloadingImage.setImageDrawable(publicLib.getDrawable(R.styleable.myView_icon_map_download));
                    mapSize.setVisibility(View.VISIBLE);
                } else if (state == 1) {
                    downloadBar.setVisibility(View.VISIBLE);
                    downloadingSizeText.setVisibility(View.VISIBLE);
                    mapSize.setVisibility(View.GONE);
                    downloadingSizeText.setText(downloadSize);
                    downloadingStateText.setText(R.string.downloading);
                    downloadingImage.setImageDrawable(publicLib.getDrawable(R.styleable.myView_icon_map_pause));
                } else if (state == 4) {
                    downloadingStateText.setText(getDownloadString(R.string.sCompleted));
                    downloadingSizeText.setVisibility(View.GONE);
                    downloadingImage.setImageDrawable(publicLib.getDrawable(R.styleable.myView_icon_map_download_finish));
                    mapSize.setVisibility(View.GONE);
                } else if (state == 3) {

                    downloadBar.setVisibility(View.VISIBLE);
                    downloadingStateText.setText(getDownloadString(R.string.waiting));
                    downloadingSizeText.setText(downloadSize);
                    mapSize.setVisibility(View.GONE);
                    downloadingSizeText.setVisibility(View.VISIBLE);

                    downloadingImage.setImageDrawable(publicLib.getDrawable(R.styleable.myView_icon_map_pause));
                } else if (state == 7) {

                    downloadingStateText.setText(getDownloadString(R.string.network_error_paused));
                    downloadingSizeText.setVisibility(View.GONE);
                    downloadingImage.setImageDrawable(publicLib.getDrawable(R.styleable.myView_icon_map_pause));
                    mapSize.setVisibility(View.GONE);
                } else if (state == 8) {

                    downloadingStateText.setText(getDownloadString(R.string.network_error_paused));
                    downloadingSizeText.setVisibility(View.GONE);
                    downloadingTimerText.setVisibility(View.GONE);

                    downloadingImage.setImageDrawable(publicLib.getDrawable(R.styleable.myView_icon_map_pause));
                    mapSize.setVisibility(View.GONE);
                } else if (state == 9) {

                    downloadingSizeText.setVisibility(View.GONE);
                    downloadingStateText.setText(getDownloadString(R.string.sClickToUnzip));
                    downloadingImage.setImageDrawable(publicLib.getDrawable(R.styleable.myView_icon_map_download_finish));
                    mapSize.setVisibility(View.GONE);
                } else if (state == 10) {

                    downloadingStateText.setText(getDownloadString(R.string.decompressing_wait));
                    downloadingSizeText.setVisibility(View.GONE);
                    downloadingImage.setImageDrawable(publicLib.getDrawable(R.styleable.myView_icon_map_download_finish));
                    downloadBar.setVisibility(View.GONE);
                    downloadingTimerText.setVisibility(View.GONE);
                    mapSize.setVisibility(View.GONE);

                } else if (state == 11) {

                    downloadingSizeText.setVisibility(View.GONE);
                    downloadingStateText.setText(getDownloadString(R.string.decompress_completed));
                    downloadingImage.setImageDrawable(publicLib.getDrawable(R.styleable.myView_icon_map_download_finish));
                    mapSize.setVisibility(View.GONE);

                } else if (state == 12) {
                    downloadingStateText.setText(getDownloadString(R.string.decompress_error));
                    downloadingSizeText.setVisibility(View.GONE);
                    downloadingImage.setImageDrawable(publicLib.getDrawable(R.styleable.myView_icon_map_download_finish));
                    mapSize.setVisibility(View.GONE);

                }
                publicLib.recycle();
            }
        }
    }

    /**
     * Searches allWordCity for the city with info's map id and returns that country's icon name,
     * or null. The break only leaves the innermost loop, so scanning continues, and if the id
     * occurs under several countries the last match wins. Every state and country must have
     * non-null lists.
     */
    public static String getCountryIcon(DownloadInfo info) {
        String countryIcon = null;
        if (info != null && CommonApplication.allWordCity != null) {
            for (int i = 0; i < CommonApplication.allWordCity.getStateList().size(); i++) {
                for (int m = 0; m < CommonApplication.allWordCity.getStateList().get(i).getCountryList().size(); m++) {
                    for (int j = 0; j < CommonApplication.allWordCity.getStateList().get(i).getCountryList().get(m).getCityItemInfoList().size(); j++) {
                        if (CommonApplication.allWordCity.getStateList().get(i).getCountryList().get(m).getCityItemInfoList().get(j).getCityId() == info.getMapId()) {
                            countryIcon = CommonApplication.allWordCity.getStateList().get(i).getCountryList().get(m).getCountryIcon();
                            break;
                        }
                    }
                }
            }

        }
        return countryIcon;
    }

    /**
     * Reuses the indices recorded by getDownloadInfoById; the icon is read only when a city
     * matched, that is when the info has a CityItemInfo.
     */
    public static String getCountryIcon(int mapId) {
        String countryIcon = null;
        DownloadInfo info = getDownloadInfoById(mapId);
        if (info != null && info.getCityItemInfo() != null && CommonApplication.allWordCity != null) {
            countryIcon = CommonApplication.allWordCity.getStateList().get(info.getStatePos()).getCountryList().get(info.getCountryPos()).getCountryIcon();
        }
        return countryIcon;
    }

    /**
     * Queues a map without user action unless another app's saved download list already holds that
     * city id. It also skips maps already in downloadQueue with a non-zero state. When something
     * is downloading, the map is added to the waiting queue as well; otherwise it only sits in
     * downloadQueue, and its state is left unchanged.
     */
    public static void autoDownload(DownloadInfo info) {
        boolean hasAlready = false;
        List<ApkDownloadMapInfo> mapInfos = SaveFileDownloadUtils.getOtherApkDownloadMap();
        if (mapInfos != null && mapInfos.size() > 0) {
            for (ApkDownloadMapInfo m : mapInfos) {
                for (int j = 0; j < m.getMapInfos().size(); j++) {
                    if (m.getMapInfos().get(j).getCityId() == info.getMapId()) {
                        hasAlready = true;
                        break;
                    }
                }
            }
        }
        if (hasAlready)
            return;
        Debuglog.i("下载地图", "DownloadMapUtils+DownloadMapUtils" + info.getMapId());

        int pos = DownloadQueueUtils.getDownloadQueuePos(info.getMapId());
        // An entry already queued in state 0 (idle) may be queued again; any other state means it
        // is already being handled.
        if (pos != -1) {
            if (CommonApplication.downloadQueue.get(pos).getDownloadState() != 0) {
                return;
            }
        }

        DownloadQueueUtils.addDownloadQueue(info);
        if (CommonApplication.downloadingQueue.size() > 0) {
            DownloadQueueUtils.addWaittingQueue(info);
        }
    }

    /**
     * Handles a tap on a row. The base package goes to clickBasePackageView. For other maps,
     * states 0, 7 and 8 are queued again, and join the waiting queue when a download is running.
     * State 1 pauses the transfer, state 3 leaves the waiting queue, and states such as 4 and 9 to
     * 12 do nothing. The same info object is returned.
     */
    public static DownloadInfo clickDownloadingView(DownloadInfo info) {
        if (info.getMapId() == 9999) {
            clickBasePackageView(info);
        } else {
            switch (info.getDownloadState()) {
                case 0:
                case 7:
                case 8:
                    DownloadQueueUtils.addDownloadQueue(info);
                    if (CommonApplication.downloadingQueue.size() != 0) {
                        DownloadQueueUtils.addWaittingQueue(info);
                    }
                    break;
                case 1:
                    pauseDownload(info.getMapId());
                    break;
                case 3:
                    pauseWaittingDownload(info);
                    break;
            }
        }

        return info;

    }

    /**
     * States 0, 7 and 8 start the base package through downloadBasePackage. State 1 pauses every
     * map task, cancels any pending retry timer for the base package and marks it 8, since
     * pauseAllTask leaves id 9999 untouched.
     */
    public static void clickBasePackageView(DownloadInfo info) {
        switch (info.getDownloadState()) {
            case 0:
            case 7:
            case 8:
                downloadBasePackage(info);
                break;
            case 1:
                pauseAllTask();
                deleteAutoDownloadTask(info.getMapId());
                DownloadQueueUtils.changeDownloadQueueState(info.getMapId(), 8);
                break;
        }
    }

    /**
     * True only when the container exists and holds a row whose view id is 9999.
     */
    public static boolean isBaseViewExist() {
        if (CommonApplication.mapDownloadingContainer != null) {
            View view = CommonApplication.mapDownloadingContainer.findViewById(9999);
            if (view != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Copies the queue entry into a CommonDownloadInfoSaveBean and stores it through
     * DownloadOperDb. Sizes, title and city list are copied only when a CityItemInfo is attached.
     * The navi map size is saved as the bean's map size, which getDatabaseDownloadList restores
     * into CityItemInfo.mapSize.
     */
    public static void saveDownloadInfo(DownloadInfo info) {

        CommonDownloadInfoSaveBean downloadInfoSaveBean = new CommonDownloadInfoSaveBean();
        if (info.getCityItemInfo() != null) {
            downloadInfoSaveBean.setCompleteSize(info.getCityItemInfo().getCompleteSize());
            downloadInfoSaveBean.setTotalSize(info.getCityItemInfo().getTotalSize());
            downloadInfoSaveBean.setCityList(info.getCityItemInfo().getCityList());
            downloadInfoSaveBean.setTitle(info.getCityItemInfo().getTitle());
        }
        downloadInfoSaveBean.setDownloadState(info.getDownloadState());
        downloadInfoSaveBean.setMapSize(info.getNaviMapSize());
        downloadInfoSaveBean.setCityId(info.getMapId());

        downloadInfoSaveBean.setStatePos(info.getStatePos());
        downloadInfoSaveBean.setCountryPos(info.getCountryPos());
        downloadInfoSaveBean.setCityPos(info.getCityPos());
        downloadInfoSaveBean.setPackageVersion(info.getPackageVersion());
        downloadInfoSaveBean.setCountryName(info.getCountryName());
        downloadInfoSaveBean.setTTS(info.isTTS());

        DownloadOperDb.getInstance().saveDownloadData(downloadInfoSaveBean);
    }

    /**
     * Rebuilds DownloadInfo objects from the saved beans, each with a fresh CityItemInfo that is
     * not part of either city tree. Fields not saved, such as the country id and the remote sizes
     * and versions, come back at their defaults. The list is never null and is empty when the
     * store returns null.
     */
    public static List<DownloadInfo> getDatabaseDownloadList() {
        List<CommonDownloadInfoSaveBean> commonDownloadInfoSaveBeans = DownloadOperDb.getInstance().getDownloadData();

        List<DownloadInfo> list = new LinkedList<>();
        if (commonDownloadInfoSaveBeans != null) {
            for (int i = 0; i < commonDownloadInfoSaveBeans.size(); i++) {
                CommonDownloadInfoSaveBean bean = commonDownloadInfoSaveBeans.get(i);
                DownloadInfo info = new DownloadInfo();
                CityItemInfo cityItemInfo = new CityItemInfo();
                cityItemInfo.setCompleteSize(bean.getCompleteSize());
                cityItemInfo.setTotalSize(bean.getTotalSize());
                cityItemInfo.setCityList(bean.getCityList());
                cityItemInfo.setDownloadState(bean.getDownloadState());

                cityItemInfo.setMapSize(bean.getMapSize());
                cityItemInfo.setTitle(bean.getTitle());
                cityItemInfo.setCityId(bean.getCityId());
                info.setMapId(bean.getCityId());
                info.setStatePos(bean.getStatePos());
                info.setCountryPos(bean.getCountryPos());
                info.setCityPos(bean.getCityPos());
                info.setDownloadState(bean.getDownloadState());
                info.setPackageVersion(bean.getPackageVersion());
                info.setCountryName(bean.getCountryName());
                info.setTTS(bean.isTTS());
                info.setCityItemInfo(cityItemInfo);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 下载失败
     */
    public static void downloadFailed(int cityId) {
        // The notification and queue state switch to 8 first. A base package failure pauses every
        // task. For another map, pauseDownload runs and the next waiting map is promoted only if
        // the failed map was not the active one, because pauseDownload already promotes when it
        // was. Rows are then refreshed and a retry is scheduled.
        MapDownloadNotificationUtils.changeNotificationState(8);
        DownloadQueueUtils.changeDownloadQueueState(cityId, 8);
        if (cityId == 9999) {
            pauseAllTask();
            DownloadQueueUtils.changeDownloadQueueState(cityId, 8);
        } else {
            // Must be read before pauseDownload, which clears downloadingQueue and would make
            // every map look inactive.
            boolean wasActive = CommonApplication.downloadingQueue.size() > 0 && CommonApplication.downloadingQueue.get(0).getMapId() == cityId;
            pauseDownload(cityId);
            DownloadQueueUtils.changeDownloadQueueState(cityId, 8);
            if (!wasActive)
                startWaittingList();
        }
        flushDownloadQueueState();
        Tools.addDebuglog("下载失败了" + cityId);
        // addAutoDownloadQueue ignores the call when a retry task for this map is already listed,
        // so repeated failures do not stack timers.
        addAutoDownloadQueue(cityId);
    }

    /**
     * Schedules a DownloadFailedTask for the map after 10 seconds, once per map.
     */
    public static void addAutoDownloadQueue(int mapId) {
        // Tasks are matched by task id; each new task gets its own Timer, which it receives, and
        // stays in downloadFailedList until deleteAutoDownloadTask removes it.
        boolean isExist = false;
        for (int i = 0; i < CommonApplication.downloadFailedList.size(); i++) {
            if (CommonApplication.downloadFailedList.get(i).getTaskId() == mapId) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            Timer timer = new Timer();
            DownloadFailedTask task = new DownloadFailedTask(mapId, timer);
            timer.schedule(task, 10000);
            CommonApplication.downloadFailedList.add(task);
        }
    }

    /**
     * Cancels the matching retry task and drops it from downloadFailedList, which lets
     * addAutoDownloadQueue schedule a new one later.
     */
    public static void deleteAutoDownloadTask(int mapId) {
        if (CommonApplication.downloadFailedList != null && CommonApplication.downloadFailedList.size() > 0) {
            for (int i = 0; i < CommonApplication.downloadFailedList.size(); i++) {
                DownloadFailedTask task = CommonApplication.downloadFailedList.get(i);
                if (task.getTaskId() == mapId) {
                    task.cancel();
                    CommonApplication.downloadFailedList.remove(i);
                }
            }
        }
    }

    public static void pauseStartDownload(int mapId) {
        // Sends a MapDownloadEvent for the map to MapUpdateLogic, flagged existDownload when the
        // map is already in downloadQueue.
        if (DownloadQueueUtils.getDownloadQueuePos(mapId) == -1) {
            MapDownloadEvent event = new MapDownloadEvent();
            event.setCityId(mapId);
            MapUpdateLogic.getInstance().notification(event);
        } else {
            MapDownloadEvent event = new MapDownloadEvent();
            event.setCityId(mapId);
            event.setExistDownload(true);
            MapUpdateLogic.getInstance().notification(event);
        }
    }

    /**
     * 下载成功
     */
    public static void downloadSuccess(final int cityId) {
        // On success only the download notification is removed; cityId is not used here.
        MapDownloadNotificationUtils.removeNotification();
    }

    public static void sendBroadCast(int cityId, String action) {
        // Broadcasts action through the application context with the map id under the "cityId"
        // extra.
        Intent intent = new Intent();
        intent.putExtra("cityId", cityId);
        intent.setAction(action);
        CommonApplication.mContext.sendBroadcast(intent);
    }

    /**
     * True when folder 0 has any entry at all, including files and hidden folders, whereas
     * getDownloadedMaplist counts only numeric directories. A missing folder makes listFiles
     * return null, so the result is false.
     */
    public static boolean isExistDownloadMap() {
        String path = get0FolderPath();
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            return false;
        }
        if (files.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * "New" means the installed version code is at least the descriptor's appversion: installed
     * 120 against remote 125 gives false, and 125 against 125 gives true. With no descriptor
     * loaded it starts a fetch and returns false for now.
     */
    public static boolean isNewVersion() {
        int versionCode = Tools.getVersionCode();
        boolean isNewVersion = false;
        if (CommonApplication.apkVersionInfo != null) {
            if (versionCode < CommonApplication.apkVersionInfo.getApkVersion()) {

            } else {
                isNewVersion = true;
            }
        } else {
            setVersionCode(DownloadMapUtils.getZipFolderPath(), null);
        }
        return isNewVersion;
    }

    /**
     * True whenever a network is connected; the result of Tools.isMobileOk() does not change the
     * return value.
     */
    public static boolean netWorkJudge() {
        boolean isOK = false;
        if (Tools.isNetworkConnected()) {
            Tools.isMobileOk();
            isOK = true;
        }
        return isOK;
    }

    /**
     * 判断是否能够下载
     */
    public static void preDownloadJudge(Context context, final IsDownloadMapCallBack clickCallBack) {
        // The checks run in order: context, network, descriptor loaded, app up to date, then
        // confirmation on a non-Wi-Fi connection. Each failing check calls isDownload(false) once
        // and returns. A null context returns without calling the callback.
        if (context == null)
            return;
        if (!DownloadMapUtils.netWorkJudge()) {
            CommonTools.showToast(R.string.sAlertNetError);
            if (clickCallBack != null)
                clickCallBack.isDownload(false);
            return;
        }
        if (CommonApplication.apkVersionInfo == null) {
            // The fetch starts without a callback, so the user has to try again after it
            // completes.
            setVersionCode(DownloadMapUtils.getZipFolderPath(), null);
            CommonTools.showToast(R.string.sGettingDownloadInfo);
            if (clickCallBack != null)
                clickCallBack.isDownload(false);
            return;
        }
        if (!isNewVersion()) {
            showUpdateApkDialog(context);
            if (clickCallBack != null)
                clickCallBack.isDownload(false);
            return;
        }
        // On a connected non-Wi-Fi network, isDownload(true) is reported only from the dialog's
        // callback, for any type it passes; on Wi-Fi it is reported at once.
        if (Tools.isNetworkConnected() && !Tools.isWifiOk()) {
            DialogShowLogic.showUse4GDialog(R.string.sUsing4G, context, new ClickCallBack() {
                @Override
                public void onCallBack(int type) {
                    if (clickCallBack != null)
                        clickCallBack.isDownload(true);
                }
            });
        } else {
            if (clickCallBack != null)
                clickCallBack.isDownload(true);
        }
    }

    /**
     * A non-cancelable dialog, so back and outside taps do not close it. The positive button calls
     * the registered updateApkCallBack if there is one, and AlertDialog buttons dismiss the dialog
     * themselves.
     */
    public static void showUpdateApkDialog(final Context context) {

        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(context.getString(R.string.sUpdateMapAndApkTip))
                .setPositiveButton(context.getString(R.string.sUpdate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CommonApplication.updateApkCallBack != null) {
                            CommonApplication.updateApkCallBack.updateApk();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.sCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * KB转MB
     */
    public static String kb2Mb(long kb) {
        // kb is first divided by 1024 with integer truncation, then divided by 1024 again as a
        // BigDecimal rounded up to two places. For kb = 5242880: mb = 5120, 5120 / 1024 = 5.00,
        // and floatValue renders it, so the result is "5.0 MB".
        long mb = kb / 1024;
        BigDecimal bigDecimal = new BigDecimal(mb);
        BigDecimal GB_RATE = new BigDecimal(1024 * 1024);
        double GB = bigDecimal.divide(GB_RATE, 2, BigDecimal.ROUND_UP).floatValue();
        BigDecimal MB_RATE = new BigDecimal(1024);
        return bigDecimal.divide(MB_RATE, 2, BigDecimal.ROUND_UP).floatValue() + " MB";
    }

    /**
     * Marks every non-base entry in downloadQueue as 8, both directly and through
     * changeDownloadQueueState. It then empties the waiting and downloading queues and cancels the
     * active handler. Entries stay in downloadQueue, and the base package's state is left for the
     * caller to set.
     */
    public static void pauseAllTask() {
        for (int i = 0; i < CommonApplication.downloadQueue.size(); i++) {
            if (CommonApplication.downloadQueue.get(i).getMapId() != 9999) {
                CommonApplication.downloadQueue.get(i).setDownloadState(8);
                DownloadQueueUtils.changeDownloadQueueState(CommonApplication.downloadQueue.get(i).getMapId(), 8);
            }
        }
        CommonApplication.waittingQueue.clear();
        CommonApplication.downloadingQueue.clear();
        if (CommonApplication.mapDownloadHandler != null) {
            CommonApplication.mapDownloadHandler.cancel();
            CommonApplication.mapDownloadHandler = null;
        }
    }

    /**
     * If mapId is the active download, the handler is cancelled, downloadingQueue is cleared, the
     * map and notification are marked 8 and the next waiting map is promoted. The map is then
     * removed from the waiting queue if present and marked 8, so a map paused while waiting also
     * ends in state 8.
     */
    public static void pauseDownload(int mapId) {
        if (CommonApplication.downloadingQueue.size() == 0) {

        } else {
            if (CommonApplication.downloadingQueue.get(0).getMapId() == mapId) {
                if (CommonApplication.mapDownloadHandler != null) {
                    CommonApplication.mapDownloadHandler.cancel();
                    CommonApplication.mapDownloadHandler = null;
                }
                CommonApplication.downloadingQueue.clear();
                DownloadQueueUtils.changeDownloadQueueState(mapId, 8);
                MapDownloadNotificationUtils.changeNotificationState(8);
                startWaittingList();
            }
        }
        int pos = DownloadQueueUtils.getWaittingQueuePos(mapId);
        if (pos != -1) {
            CommonApplication.waittingQueue.remove(pos);
        }
        DownloadQueueUtils.changeDownloadQueueState(mapId, 8);
    }

    /**
     * Removes the matching map from the waiting queue and marks it 7; the active download is not
     * touched.
     */
    public static void pauseWaittingDownload(DownloadInfo downloadInfo) {
        if (CommonApplication.waittingQueue.size() == 0) {

        } else {
            for (int i = 0; i < CommonApplication.waittingQueue.size(); i++) {
                if (CommonApplication.waittingQueue.get(i).getMapId() == downloadInfo.getMapId()) {
                    CommonApplication.waittingQueue.remove(i);
                    DownloadQueueUtils.changeDownloadQueueState(downloadInfo.getMapId(), 7);
                }
            }

        }

    }


    /**
     * 开始下等待队列
     */
    public static void startWaittingList() {
        // Promotes the head of the waiting queue in first-in, first-out order: it is removed,
        // marked 1 and passed to startDownload. An empty queue does nothing.
        if (CommonApplication.waittingQueue.size() == 0) {

        } else {
            DownloadInfo downloadInfo = CommonApplication.waittingQueue.get(0);
            CommonApplication.waittingQueue.remove(0);
            DownloadQueueUtils.changeDownloadQueueState(downloadInfo.getMapId(), 1);
            startDownload(downloadInfo);
        }

    }

    /**
     * Removes a row. If the map is downloading it is paused first; for the base package that means
     * pausing every task and refreshing all rows. The view, the downloadQueue entry and the
     * notification are then removed, whatever the state.
     */
    public static void deleteDownloadingView(DownloadInfo info) {
        if (info.getMapId() == 9999) {
            switch (info.getDownloadState()) {
                case 1:
                    pauseAllTask();
                    flushDownloadQueueState();
                    break;
            }

        } else {
            switch (info.getDownloadState()) {
                case 1:
                    pauseDownload(info.getMapId());
                    break;
            }
        }
        removeDownloadingView(info);
        DownloadQueueUtils.deleteDownloadQueue(info.getMapId());
        MapDownloadNotificationUtils.removeNotification();
    }

    /**
     * 刷新下载队列状态
     */
    public static void flushDownloadQueueState() {
        // Re-renders the row of each entry in downloadQueue, found by its map-id view id; entries
        // without a row are skipped. Exceptions are swallowed, so a failed refresh never breaks
        // the queue operation that called it.
        try {
            if (CommonApplication.mapDownloadingContainer != null) {
                for (int i = 0; i < CommonApplication.downloadQueue.size(); i++) {
                    DownloadInfo downloadInfo = CommonApplication.downloadQueue.get(i);
                    if (CommonApplication.mapDownloadingContainer != null) {
                        View view = CommonApplication.mapDownloadingContainer.findViewById(downloadInfo.getMapId());
                        if (view != null) {
                            showState(downloadInfo, view);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 删除正在下载的view
     */
    public static void removeDownloadingView(DownloadInfo info) {
        if (CommonApplication.mapDownloadingContainer != null && info != null) {
            View view = CommonApplication.mapDownloadingContainer.findViewById(info.getMapId());
            if (view != null) {
                CommonApplication.mapDownloadingContainer.removeView(view);
            }
        }
    }

    /**
     * Puts a city back into showWordCity at its recorded state, country and city indices. It
     * returns false for null input, a map already on disk, a city already present, or a state or
     * country index out of range. A city index past the end appends instead: cityPos 5 in a 3-item
     * list adds at index 3.
     */
    public static boolean addCityItem(DownloadInfo downloadInfo) {
        if (downloadInfo == null)
            return false;
        if (isMapDownloaded(downloadInfo.getMapId())) {
            return false;
        }
        boolean isExist = false;
        for (int i = 0; i < CommonApplication.showWordCity.getStateList().size(); i++) {
            for (int j = 0; j < CommonApplication.showWordCity.getStateList().get(i).getCountryList().size(); j++) {
                // The break only leaves the innermost loop; the outer loops keep scanning, but
                // isExist stays true.
                for (int m = 0; m < CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size(); m++) {
                    if (CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(m).getCityId() == downloadInfo.getMapId()) {
                        isExist = true;
                        break;
                    }
                }
            }
        }
        if (isExist)
            return false;
        int statePos = downloadInfo.getStatePos();
        int countryPos = downloadInfo.getCountryPos();
        int cityPos = downloadInfo.getCityPos();

        if (statePos >= CommonApplication.showWordCity.getStateList().size()) {
            return false;
        }

        if (countryPos >= CommonApplication.showWordCity.getStateList().get(statePos).getCountryList().size()) {
            return false;
        }

        List<CityItemInfo> cityList = CommonApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList();
        if (cityList.size() == 0) {
            CommonApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().add(downloadInfo.getCityItemInfo());
        } else {
            if (cityPos >= cityList.size()) {
                CommonApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().add(downloadInfo.getCityItemInfo());
            } else
                CommonApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().add(cityPos, downloadInfo.getCityItemInfo());
        }
        return true;
    }

    /**
     * Removes the first city with this id from each country's list in showWordCity, since the
     * break only ends the inner loop. showWordCity must be non-null; exceptions are swallowed and
     * the result reflects the removals made before them.
     */
    public static boolean removeCityItemById(int mapId) {
        boolean isFind = false;
        if (CommonApplication.showWordCity.getStateList() == null) {
            return false;
        }
        try {
            for (int i = 0; i < CommonApplication.showWordCity.getStateList().size(); i++) {
                for (int j = 0; j < CommonApplication.showWordCity.getStateList().get(i).getCountryList().size(); j++) {
                    for (int m = 0; m < CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size(); m++) {
                        if (CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(m).getCityId() == mapId) {
                            CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().remove(m);
                            isFind = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return isFind;
    }

    /**
     * Runs once per process: the flag is set before the Wi-Fi check, so a start off Wi-Fi is not
     * retried. Persisted entries with id 0 are skipped. TTS ids go to the TTS queues, where a
     * state-1 entry restarts only when no TTS download is running. For maps, state 1 is queued
     * only when nothing is downloading and is not started, state 3 joins the waiting queue, and
     * other states are only listed.
     */
    public static void recoveryDownload() {
        if (CommonApplication.isRecoveryDownload) {
            return;
        }
        CommonApplication.isRecoveryDownload = true;
        if (Tools.isWifiOk()) {
            List<DownloadInfo> downloadInfos = getDatabaseDownloadList();
            for (int i = 0; i < downloadInfos.size(); i++) {
                DownloadInfo info = downloadInfos.get(i);
                if (info.getMapId() != 0) {
                    if (isTTSId(info.getMapId())) {
                        if (info.getDownloadState() == 1) {
                            if (CommonApplication.ttsDownloadingQueue.size() == 0) {
                                DownloadTTSUtils.addDownloadQueue(info);
                                DownloadTTSUtils.startDownloadTTS(info);
                            }
                        } else if (info.getDownloadState() == 3) {
                            DownloadTTSUtils.addDownloadQueue(info);
                            DownloadTTSUtils.addWaittingQueue(info);
                        } else {
                            DownloadTTSUtils.addDownloadQueue(info);
                        }
                    } else if (info.getDownloadState() == 1) {
                        if (CommonApplication.downloadingQueue.size() == 0) {
                            DownloadQueueUtils.addDownloadQueue(info);
                        }
                    } else if (info.getDownloadState() == 3) {
                        DownloadQueueUtils.addDownloadQueue(info);
                        DownloadQueueUtils.addWaittingQueue(info);
                    } else {
                        DownloadQueueUtils.addDownloadQueue(info);
                    }
                }
            }
        }
    }

    /**
     * True when any entry in the other-app download queue has this map id.
     */
    public static boolean isInOtherApkDownload(int mapId) {
        boolean isInOtherApkDownload = false;
        for (int i = 0; i < CommonApplication.otherApkDownloadQueue.size(); i++) {
            if (CommonApplication.otherApkDownloadQueue.get(i).getMapId() == mapId) {
                isInOtherApkDownload = true;
                break;
            }
        }
        return isInOtherApkDownload;
    }

    /**
     * TTS ids are ignored. The map's own folder is deleted synchronously and the package callback
     * is told. Meanwhile a background thread checks whether any other downloaded map shares the
     * same country; if none does, it deletes the folder named by the country id and notifies the
     * callback for it.
     */
    public static void deleteDownloadedCompleteItemById(Context context, final int mapId) {
        if (isTTSId(mapId)) {
            return;
        }
        final String countryPath = get0FolderPath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean haveOther = false;
                DownloadInfo info = getDownloadInfoById(mapId);
                if (info != null) {
                    final int countryId = info.getCountryId();
                    ArrayList<Integer> mapIds = getDownloadedMaplist();
                    for (int i = 0; i < mapIds.size(); i++) {
                        DownloadInfo downloadInfo = getDownloadInfoById(mapIds.get(i));
                        if (downloadInfo != null) {
                            if (downloadInfo.getMapId() != 0) {
                                // The folder named by the country id and the map being removed are
                                // both excluded, so only other maps of the same country keep the
                                // country folder. This holds whether or not the synchronous delete
                                // has already run.
                                if (downloadInfo.getMapId() != countryId && downloadInfo.getMapId() != mapId) {
                                    if (downloadInfo.getCountryId() == countryId) {
                                        haveOther = true;
                                    }
                                }
                            }
                        }
                    }
                    if (!haveOther) {
                        String filePath = countryPath + countryId;
                        File file = new File(filePath);
                        if (file.exists()) {
                            if (CommonApplication.operMapCallBack != null) {
                                CommonApplication.operMapCallBack.AddRemovePackage(countryId, false, true);
                            }
                            FileUtil.delFolder(filePath);
                        }
                    }
                }
            }
        }).start();

        String filePath = countryPath + mapId;
        File file = new File(filePath);
        if (file.exists()) {
            FileUtil.delFolder(filePath);
        }
        if (CommonApplication.operMapCallBack != null) {
            CommonApplication.operMapCallBack.AddRemovePackage(mapId, false, true);
        }
    }

    /**
     * The map branch marks waiting maps 7 and the active map 8, clears both queues, cancels the
     * handler, posts a pause-all event and refreshes the rows. The TTS branch does the same on the
     * TTS queues through DownloadTTSUtils but posts no event.
     */
    public static void netError(boolean isTTS) {
        if (!isTTS) {
            for (int i = 0; i < CommonApplication.waittingQueue.size(); i++) {
                DownloadQueueUtils.changeDownloadQueueState(CommonApplication.waittingQueue.get(i).getMapId(), 7);
            }
            if (CommonApplication.downloadingQueue.size() > 0)
                DownloadQueueUtils.changeDownloadQueueState(CommonApplication.downloadingQueue.get(0).getMapId(), 8);

            CommonApplication.downloadingQueue.clear();
            CommonApplication.waittingQueue.clear();
            if (CommonApplication.mapDownloadHandler != null) {
                CommonApplication.mapDownloadHandler.cancel();
                CommonApplication.mapDownloadHandler = null;
            }
            MapDownloadEvent event = new MapDownloadEvent();
            event.setPauseAll(true);
            MapUpdateLogic.getInstance().notification(event);

            flushDownloadQueueState();
        } else {
            for (int i = 0; i < CommonApplication.ttsWaittingQueue.size(); i++) {
                DownloadTTSUtils.changeDownloadQueueState(CommonApplication.ttsWaittingQueue.get(i).getMapId(), 7);
            }
            if (CommonApplication.ttsDownloadingQueue.size() > 0)
                DownloadTTSUtils.changeDownloadQueueState(CommonApplication.ttsDownloadingQueue.get(0).getMapId(), 8);

            CommonApplication.ttsDownloadingQueue.clear();
            CommonApplication.ttsWaittingQueue.clear();
            if (CommonApplication.ttsDownloadHandler != null) {
                CommonApplication.ttsDownloadHandler.cancel();
                CommonApplication.ttsDownloadHandler = null;
            }
            DownloadTTSUtils.flushDownloadQueueState();
        }
    }

    /**
     * True when folder 0 contains a numeric directory named after the map id; getDownloadedMaplist
     * never returns null.
     */
    public static boolean isMapDownloaded(int mapId) {
        boolean isExist = false;
        ArrayList<Integer> mapList = getDownloadedMaplist();
        if (mapList == null)
            return false;
        for (int i = 0; i < mapList.size(); i++) {
            if (mapId == mapList.get(i)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Same test against folder 0t; get0tFolderPath creates that folder if it is missing.
     */
    public static boolean isTravelMapDownloaded(int mapId) {
        ArrayList<Integer> tripMap = getDownloadedTripMaplist();
        boolean isExist = false;
        if (tripMap == null)
            return false;
        for (int i = 0; i < tripMap.size(); i++) {
            if (mapId == tripMap.get(i)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public static void buyMap(DownloadInfo info) {
        // Purchase is delegated to the registered callback; with none registered, nothing happens.
        if (CommonApplication.mapPurchaseCallBack != null) {
            CommonApplication.mapPurchaseCallBack.purchaseMap(info);
        }
    }

    /**
     * True as soon as any downloaded map's local version is lower than its remote merge version.
     * Empty or non-numeric values count as 0: local 2 against remote "3" returns true, while local
     * 1 against an empty remote version does not. Downloaded ids missing from allWordCity are
     * skipped.
     */
    public static boolean isHaveMapUpdate() {
        if (CommonApplication.apkVersionInfo == null) {
            return false;
        }
        ArrayList<Integer> mapIdList = getDownloadedMaplist();
        boolean haveNew = false;
        for (int i = 0; i < mapIdList.size(); i++) {
            DownloadInfo info = getDownloadInfoById(mapIdList.get(i));
            if (info != null) {
                if (info.getCityItemInfo() != null) {

                    String naviVersion = info.getNaviVersion();
                    String packageVersion = info.getPackageVersion();
                    int navi = 0;
                    int pack = 0;
                    try {
                        if (!TextUtils.isEmpty(naviVersion))
                            navi = Integer.parseInt(naviVersion);
                    } catch (Exception e) {

                    }
                    try {
                        if (!TextUtils.isEmpty(packageVersion))
                            pack = Integer.parseInt(packageVersion);
                    } catch (Exception e) {

                    }
                    if (navi < pack) {
                        return true;
                    }

                }
            }
        }
        return haveNew;
    }

    /**
     * Returns the raw first line of package.date, not parsed, or "" when the folder or file is
     * missing. An empty file makes readLine return null, and the resulting exception is caught,
     * leaving "".
     */
    public static String getNativeMapDate(int mapId) {
        String newVersion = "";
        String mapPath = get0FolderPath() + mapId;
        File Folder = new File(mapPath);
        if (!Folder.exists()) {
            return newVersion;
        }
        String strVerPackFileName = "package.date";
        String strVerPackFilePath = mapPath;
        File VerPackFile = new File(strVerPackFilePath, strVerPackFileName);
        if (!VerPackFile.exists()) {
            return newVersion;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(VerPackFile));
            String tempString = reader.readLine().toString();
            reader.close();
            newVersion = tempString;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return newVersion;
    }

    /**
     * Same rules as GetMapPackageVersion: 0 without a folder, 1 without package.version, otherwise
     * the parsed first line. An empty file appends the text "null", which fails to parse and
     * leaves 0.
     */
    public static int getNativeMapVersion(int cityId) {
        int oldVersion = 0;
        String oldVerPackPath = get0FolderPath() + cityId;
        File Folder = new File(oldVerPackPath);
        if (!Folder.exists()) {
            return oldVersion;
        }
        String strVerPackFileName = "package.version";
        String oldVerPackPathF = oldVerPackPath;
        File oldVerPackFile = new File(oldVerPackPathF, strVerPackFileName);
        if (!oldVerPackFile.exists()) {

            return 1;
        }

        BufferedReader reader = null;
        String newVersion = "";
        try {
            reader = new BufferedReader(new FileReader(oldVerPackFile));
            String tempString = null;
            StringBuffer oldVerPackCode = new StringBuffer("");

            tempString = reader.readLine();
            oldVerPackCode.append(tempString);
            reader.close();
            newVersion = oldVerPackCode.toString();
            oldVersion = Integer.valueOf(newVersion.trim()).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return oldVersion;
    }

    /**
     * Fills the bean from the last descriptor entry with this id, since the loop does not stop at
     * a match. With no descriptor or no match, an empty bean is returned.
     */
    public static MapUpdateBean getUpdateMapDownloadInfo(int mapId) {
        MapUpdateBean bean = new MapUpdateBean();
        if (CommonApplication.apkVersionInfo == null) {
            return bean;
        }
        List<ApkVersionInfo.MapVersionInfo> mapVersionInfo = CommonApplication.apkVersionInfo.getMapVersionInfos();

        for (int i = 0; i < mapVersionInfo.size(); i++) {
            try {
                ApkVersionInfo.MapVersionInfo info = mapVersionInfo.get(i);
                if (info.getMapId() == mapId) {
                    bean.setMapSize(info.getNaviSize());
                    bean.setMapVersion(info.getMergeVersion());
                    bean.setDate(info.getDate());
                    bean.setMapId(info.getMapId());
                }

            } catch (Exception e) {

            }
        }
        return bean;
    }

    /**
     * Parses the input with the dotted year.month.day pattern. Language 0 reformats it with the
     * same pattern, which zero-pads month and day. Languages 1 and 2 use
     * CommonConstant.TIME_FORMAT_TWO. Other languages and unparsable input return the string
     * unchanged.
     */
    public static String getDate(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        int language = CommonApplication.currentLanguage;
        try {
            Date date = formatter.parse(dateStr);
            switch (language) {
                case 0:
                    dateStr = formatter.format(date);
                    break;
                case 1:
                case 2:
                    formatter = new SimpleDateFormat(CommonConstant.TIME_FORMAT_TWO);
                    dateStr = formatter.format(date);
                    break;
            }
        } catch (Exception e) {

        }

        return dateStr;
    }

    public static void deleteZipPackage(DownloadInfo info) {
        if (info == null)
            return;
        // Temp archives are named "<mapId>_<packageVersion>.ziptemp" in the zip folder; map 12 at
        // version "3" gives "12_3.ziptemp".
        String zipPath = getZipFolderPath() + info.getMapId() + "_" + info.getPackageVersion() + ".ziptemp";
        File file = new File(zipPath);
        if (file.exists())
            file.delete();

    }

    public static String getTTSPath() {
        // All path helpers share the prefix storage root + "/Android/data/" +
        // CommonConstant.mapAppPath; this one adds the TTS voice directory.
        return CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + "/Personal/tts/";
    }

    public static String getSubWayPath() {
        return CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + "/14/";
    }

    public static void autoDownloadBasePackage() {
    }

    public static String get0FolderPath() {
        return CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + "/0/";
    }

    public static String get0tFolderPath() {
        // Created on demand so getDownloadedTripMaplist lists an existing directory rather than
        // getting null from listFiles.
        File file = new File(CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + "/0t/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + "/0t/";
    }

    public static String getBasePackagePath() {
        return CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + "/";
    }

    /**
     * One of the two listed package names stores archives under /storageDiskTrip/; every other
     * package, listed or not, uses /storageDiskMap/.
     */
    public static String getZipFolderPath() {
        String zipPath = "";
        switch (CommonApplication.mContext.getPackageName()) {
            case "com.synoria.worldlist":
                zipPath = "/storageDiskMap/";
                break;
            case "com.synoria.trip":
                zipPath = "/storageDiskTrip/";
                break;
            default:
                zipPath = "/storageDiskMap/";
        }
        return CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + zipPath;
    }

    public static String getDownloadFilePath() {
        return CommonApplication.keyDownloadStorageRoot + "/Android/data/" + CommonConstant.mapAppPath + "/";
    }

    /**
     * Collects the numeric directory names in folder 0t as map ids. Paths containing "/." (hidden
     * entries) and names that do not parse as ints are skipped.
     */
    public static ArrayList<Integer> getDownloadedTripMaplist() {
        ArrayList<Integer> mapList = new ArrayList<Integer>();
        File file = new File(get0tFolderPath());
        File[] files = file.listFiles();
        if (files == null) return new ArrayList<>();
        String cityId;
        for (int i = 0; i < files.length; i++) {
            File subFile = files[i];
            if (subFile.isDirectory() && subFile.getPath().indexOf("/.") == -1) {
                cityId = subFile.getName();
                try {
                    mapList.add(Integer.parseInt(cityId));
                } catch (Exception e) {

                }
            }
        }
        return mapList;
    }

    /**
     * Same scan over folder 0; a missing folder yields an empty list, so callers never see null.
     */
    public static ArrayList<Integer> getDownloadedMaplist() {
        ArrayList<Integer> mapList = new ArrayList<Integer>();
        File file = new File(get0FolderPath());
        File[] files = file.listFiles();
        if (files == null)
            return new ArrayList<>();
        String cityId;
        for (int i = 0; i < files.length; i++) {
            File subFile = files[i];
            if (subFile.isDirectory() && subFile.getPath().indexOf("/.") == -1) {
                cityId = subFile.getName();
                try {
                    mapList.add(Integer.parseInt(cityId));
                } catch (Exception e) {

                }
            }
        }
        return mapList;
    }

    public static void startDownload(DownloadInfo info) {
    }

    public static void stopMapDownloadService() {
    }
}
