/*
 * Records search events. addRecord copies the search details into a StaticSearchEventBean on a new
 * background thread, inserts it through StaticStartRecordDb, keeps the returned id on the bean,
 * and passes it to updateRecord. updateRecord sends only when the wifi flag is true. It converts
 * each field to a string, signs the parameter set with an MD5 over the key-sorted key@value pairs
 * wrapped in a salt string, and posts it with queryaddSearchEvent. sendAllRecords loads the stored
 * search rows and pushes each one through the same signing and upload path.
 */
package com.common.staticrecord;

import com.common.beans.StaticSearchEventBean;
import com.common.callback.SynoriaStringBack;
import com.common.db.StaticStartRecordDb;
import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.Md5;
import com.common.utils.tools.CommonVersionDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchEvenLogic {

    /**
     * Single shared instance, created on first use. It is volatile so the double-checked read in
     * getInstance is safe across threads.
     */
    private static volatile SearchEvenLogic instance = null;

    public static SearchEvenLogic getInstance() {
        // The outer check avoids taking the class lock on every call. The inner check, made under
        // the lock, keeps a second thread from building another instance.
        if (instance == null)
            synchronized (SearchEvenLogic.class) {
                if (instance == null) {
                    instance = new SearchEvenLogic();
                }
            }
        return instance;
    }

    public synchronized void addRecord(final boolean isWifi, final String deviceId, final long userId, final double lat, final double lng,
                                       final int cityId, final int countryId, final String appChannel, final String appVersion,
                                       final int platform, final String keywords, final String result, final long createDate, final String resultText) {

        if (!CommonVersionDef.RELEASE_VERSION)//只在正式版本记录
            return;

        // The lock on this method only guards the release check and starting the thread. Storing
        // and sending happen later, on a fresh thread for each call.
        Runnable myRun = new Runnable() {
            @Override
            public void run() {
                StaticSearchEventBean bean = new StaticSearchEventBean();
                bean.setDeviceId(deviceId);
                bean.setUserId(userId);
                bean.setLat(lat);
                bean.setLng(lng);
                bean.setCityId(cityId);
                bean.setCountryId(countryId);
                bean.setAppChannel(appChannel);
                bean.setAppVersion(appVersion);
                bean.setPlatform(platform);
                bean.setKeywords(keywords);
                bean.setResult(result);
                bean.setCreateDate(createDate);
                bean.setResultText(resultText);
                long id = StaticStartRecordDb.getInstance().insert(bean);
                // The database id is stored on the bean before upload, because the failure
                // callback deletes the row by bean.getId().
                bean.setId(id);
                updateRecord(isWifi, bean);
            }
        };
        Thread myThread = new Thread(myRun);
        myThread.start();
    }

    public void sendAllRecords() {
        List<StaticSearchEventBean> list = StaticStartRecordDb.getInstance().SearchEventRecords();
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            StaticSearchEventBean bean = list.get(i);
            // The flag is always true here, so all stored search rows are sent regardless of
            // connection type.
            updateRecord(true, bean);
        }
    }

    public static void updateRecord(boolean isWifi, final StaticSearchEventBean bean) {
        // When the flag is false the method returns before building anything. The inserted row is
        // kept.
        if (!isWifi)
            return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", bean.getDeviceId());
        map.put("userId", bean.getUserId() + "");
        // Doubles become text through Double.toString, so lat 0.0 is sent and signed as "0.0".
        map.put("lat", bean.getLat() + "");
        map.put("lng", bean.getLng() + "");
        map.put("cityId", bean.getCityId() + "");
        map.put("countryId", bean.getCountryId() + "");

        map.put("appChannel", bean.getAppChannel());
        map.put("appVersion", bean.getAppVersion());
        map.put("platform", bean.getPlatform() + "");
        map.put("keywords", bean.getKeywords());
        map.put("result", bean.getResult());
        map.put("createDate", bean.getCreateDate() + "");
        // Appending "" makes a null resultText the text "null". The keywords and result values, by
        // contrast, go into the map as they are.
        map.put("resultText", bean.getResultText() + "");

        String sign = "YOUR_SIGN_SALT";
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                map.entrySet());
        // The sort is by key only, using case-sensitive String.compareTo. This gives a fixed order
        // for the signed text whatever order HashMap iterates in.
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });
        for (Map.Entry<String, String> str : list) {
            // Each pair adds key@value&. For example, cityId=3 then countryId=1 gives
            // "cityId@3&countryId@1&" after the leading salt, and a null value appears as "null".
            sign += str.getKey() + "@" + str.getValue() + "&";
        }
        // Removes the final ampersand, then closes the text with the salt again. The map is never
        // empty, so that last character is always an ampersand.
        String sub = sign.substring(0, sign.length() - 1) + "YOUR_SIGN_SALT";
        sign = sub;
        sign = Md5.md5(sign);
        // The sign entry is added after the hash is computed, so the signature does not cover
        // itself.
        map.put("sign", sign);

        CommonSynoriaHttpUtils.queryaddSearchEvent(map, new SynoriaStringBack() {
            @Override
            public void onComplete(String result, boolean success) {
                // Nothing is done on success. On failure the stored search row with this id is
                // deleted.
                if (success) {
                } else {
                    StaticStartRecordDb.getInstance().deleteStaticSearchEventById(bean.getId() + "");

                }
            }

        });
    }
}
