/*
 * Collects app usage records in local databases and uploads them in signed batches.
 * insertPageRecord stores one page-stay record on a background thread, stamped with the app
 * version, channel, device brand and model, and a city id from native code. sendAllReCords and
 * sendAllPageReCords later read every stored row of their table and post it as JSON along with
 * device and user fields. They delete those same rows only when the server answers with success
 * true. Both uploads sign their parameters through getSign and an MD5 hash, and share the lazily
 * loaded packageInfo and the per-process startId.
 */
package com.synoria.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.common.JniMethods;
import com.common.beans.PageRecordInfo;
import com.common.callback.SynoriaStringBack;
import com.common.db.BatchAddStaticRecordOperDb;
import com.common.db.PageRecordOperDb;
import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.Md5;
import com.common.utils.tools.CommonVersionDef;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录页面停留时间
 */

public class RecordTools {
    public RecordTools() {
    }

    /**
     * Generated once when the class loads, so every page upload during one process run carries the
     * same 16-character id, and a new run gets a new one.
     */
    private static String startId;

    static {
        startId = getRandomString(16);
    }

    /**
     * Does nothing unless VersionDef.RELEASE_VERSION is true, so other builds store no page
     * records; the database write runs on a new thread, off the caller's thread.
     */
    public static void insertPageRecord(final String pageName, final long time) {
        if (!VersionDef.RELEASE_VERSION)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PageRecordInfo pageRecordInfo = new PageRecordInfo();
                // packageInfo is filled lazily on first use, because its versionName is read a few
                // lines below.
                if (packageInfo == null) {
                    getInfo();
                }
                // The creation time is taken when the thread runs, not when the method was called,
                // so it can trail the caller slightly.
                pageRecordInfo.setCreateDate(System.currentTimeMillis());
                pageRecordInfo.setPageName(pageName);
                pageRecordInfo.setPageTime(time);
                pageRecordInfo.setAppVersion(packageInfo.versionName);
                pageRecordInfo.setAppChannel(CommonVersionDef.APP_CHANNEL);
                pageRecordInfo.setPhoneBrand(Build.BRAND);
                pageRecordInfo.setPhoneModel(Build.MODEL);
                pageRecordInfo.setPlatform("1");
                pageRecordInfo.setCityId(JniMethods.GetAdminIdByMapCenter());
                PageRecordOperDb.getInstance().savePageRecordBean(pageRecordInfo);
            }
        }).start();


    }

    /**
     * Cached package info of the running app, shared by the record and upload methods; once a
     * lookup succeeds it is not looked up again.
     */
    private static PackageInfo packageInfo;

    /**
     * Looks up the app's own package with no extra flags. On NameNotFoundException it only prints
     * the trace and leaves packageInfo null, so a later call tries again.
     */
    private static void getInfo() {
        if (packageInfo == null)
            try {
                packageInfo = SynoriaApplication.getInstance().getPackageManager().getPackageInfo(SynoriaApplication.getInstance().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

    }

    /**
     * Draws each character uniformly from a 62-character alphabet of letters and digits; a len of
     * 0 yields an empty string.
     */
    public static String getRandomString(int len) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        String ZIMU = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        for (int i = 0; i < len; i++) {
            int number = random.nextInt(ZIMU.length());
            sb.append(ZIMU.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Builds the plain string that callers MD5-hash into the request signature. Entries are sorted
     * by key, so HashMap iteration order does not matter. Each entry becomes key@value&, the final
     * & is cut off, and the string is wrapped in a fixed prefix and suffix. Example: entries b=2
     * and a=1 give the prefix, then a@1&b@2, then the suffix. The callers here always pass at
     * least one entry, so the character removed is an ampersand.
     */
    public static String getSign(Set<Map.Entry<String, String>> entryseSet) {
        String sign = "synoria";
        List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(entryseSet);
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });

        for (Map.Entry<String, String> sortmap : infoIds) {
            sign += sortmap.getKey() + "@" + sortmap.getValue() + "&";
        }
        sign = sign.substring(0, sign.length() - 1);
        sign += "synoria";
        return sign;
    }

    /**
     * Uploads every stored batch static record in one request; when the table is empty or null,
     * nothing is sent.
     */
    public static void sendAllReCords() {
        final List allBatchAddStaticRecordBean = BatchAddStaticRecordOperDb.getInstance().getAllBatchAddStaticRecordBean();

        if (allBatchAddStaticRecordBean != null && allBatchAddStaticRecordBean.size() > 0) {
            long userId = SettingUtil.getInstance().getUserId();
            // A stored user id of -1 is sent as 0.
            if (-1 == userId) {
                userId = 0;
            }
            if (packageInfo == null)
                getInfo();
            final Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId + "");
            map.put("deviceId", Tools.getIemi());
            map.put("appChannel", CommonVersionDef.APP_CHANNEL);
            map.put("appVersion", packageInfo.versionName);
            map.put("platform", "1");
            map.put("phoneBrand", Build.BRAND);
            map.put("phoneModel", Build.MODEL);


            // The whole list is serialized into one body field, which is added before signing so
            // the signature covers it.
            String body = new Gson().toJson(allBatchAddStaticRecordBean);
            map.put("body", body);

            // The sign is computed before it is put into the map, so it is not part of its own
            // input.
            String temp = getSign(map.entrySet());
            String sign = Md5.md5(temp);
            map.put("sign", sign);

            CommonSynoriaHttpUtils.sendBatchAddStaticRecord(map, new SynoriaStringBack() {
                @Override
                public void onComplete(String result, boolean error) {
                    try {
                        if (!error) {
                            JSONObject jsonObject = new JSONObject(result);
                            // optBoolean gives false when success is missing, so the rows stay
                            // stored for a later attempt; a network error or an unparseable reply
                            // has the same effect.
                            boolean success = jsonObject.optBoolean("success");
                            if (success) {
                                // Deletes only the rows captured in the list before the request,
                                // so records inserted while the request was in flight are kept.
                                BatchAddStaticRecordOperDb.getInstance().deleteAllBatchAddStaticRecordBean(allBatchAddStaticRecordBean);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    /**
     * Same flow as sendAllReCords, but for page records; the signed fields are user id, device id,
     * startId and body, without top-level version, channel, platform or device model fields.
     */
    public static void sendAllPageReCords() {
        final List<PageRecordInfo> allPageRecordBean = PageRecordOperDb.getInstance().getAllPageRecordBean();

        if (allPageRecordBean != null && allPageRecordBean.size() > 0) {
            long userId = SettingUtil.getInstance().getUserId();
            if (-1 == userId) {
                userId = 0;
            }
            if (packageInfo == null)
                try {
                    packageInfo = SynoriaApplication.getInstance().getPackageManager().getPackageInfo(SynoriaApplication.getInstance().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            final Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId + "");
            map.put("deviceId", Tools.getIemi());
            map.put("startId", startId);

            String body = new Gson().toJson(allPageRecordBean);
            map.put("body", body);

            String temp = getSign(map.entrySet());
            String sign = Md5.md5(temp);
            map.put("sign", sign);

            CommonSynoriaHttpUtils.sendPageRecord(map, new SynoriaStringBack() {
                @Override
                public void onComplete(String result, boolean error) {
                    try {
                        if (!error) {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");
                            if (success) {
                                PageRecordOperDb.getInstance().deleteAllPageRecordBean(allPageRecordBean);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }
}
