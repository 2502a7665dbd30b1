/*
 * Records user actions identified by an option code. addRecord builds a StaticRecordBean on a new
 * background thread, inserts it through StaticStartRecordDb, attaches the returned id, and passes
 * it to updateRecord. updateRecord converts the fields to strings when the wifi flag is true,
 * signs them with an MD5 over the key-sorted key@value pairs set between two copies of a salt
 * string, and sends them with queryaddStaticRecord. sendAllRecords reads the stored rows and runs
 * each through updateRecord with the caller's flag.
 */
package com.common.staticrecord;

import com.common.beans.StaticRecordBean;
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

public class StaticRecordLogic {

    /**
     * Lazily built shared instance. It is volatile so that the double-checked read in getInstance
     * is correct across threads.
     */
    private static volatile StaticRecordLogic instance = null;

    public static StaticRecordLogic getInstance() {
        // The unlocked check skips the lock once the instance exists. The locked check ensures
        // that racing first callers create it only once.
        if (instance == null)
            synchronized (StaticRecordLogic.class) {
                if (instance == null) {
                    instance = new StaticRecordLogic();
                }
            }
        return instance;
    }

    public synchronized void addRecord(final boolean isWifi, final long userId, final String deviceId, final double lat, final double lng,
                                       final String appChannel, final String appVersion,
                                       final int platform, final String phoneBrand, final String phoneModel, final long createDate, final int optionCode) {

        if (!CommonVersionDef.RELEASE_VERSION)//只在正式版本记录
            return;

        // The method lock is released once the thread starts, so concurrent calls may insert and
        // upload at the same time on separate threads.
        Runnable myRun = new Runnable() {
            @Override
            public void run() {
                StaticRecordBean bean = new StaticRecordBean();
                bean.setDeviceId(deviceId);
                bean.setLat(lat);
                bean.setLng(lng);
                bean.setUserId(userId);
                bean.setAppChannel(appChannel);
                bean.setAppVersion(appVersion);
                bean.setPlatform(platform);
                bean.setPhoneBrand(phoneBrand);
                bean.setPhoneModel(phoneModel);
                bean.setCreateDate(createDate);
                bean.setOptionCode(optionCode);
                long id = StaticStartRecordDb.getInstance().insert(bean);
                // The id is set before upload because the failure callback deletes the row by this
                // id.
                bean.setId(id);
                updateRecord(isWifi, bean);
            }
        };
        Thread myThread = new Thread(myRun);
        myThread.start();
    }

    public void sendAllRecords(boolean isWifi) {
        List<StaticRecordBean> list = StaticStartRecordDb.getInstance().getStaticRecords();
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            StaticRecordBean bean = list.get(i);
            // The caller's flag is passed through unchanged, so a false flag leaves all stored
            // rows unsent.
            updateRecord(isWifi, bean);
        }
    }

    public static void updateRecord(boolean isWifi, final StaticRecordBean bean) {
        // Without wifi the upload is skipped and the inserted row is left in place.
        if (!isWifi)
            return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", bean.getUserId() + "");
        map.put("deviceId", bean.getDeviceId());
        map.put("lat", bean.getLat() + "");
        map.put("lng", bean.getLng() + "");
        map.put("appChannel", bean.getAppChannel());
        map.put("appVersion", bean.getAppVersion());
        map.put("platform", bean.getPlatform() + "");
        map.put("phoneBrand", bean.getPhoneBrand());
        map.put("phoneModel", bean.getPhoneModel());
        map.put("createDate", bean.getCreateDate() + "");
        map.put("optionCode", bean.getOptionCode() + "");

        String sign = "YOUR_SIGN_SALT";
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                map.entrySet());
        // The sorted key order used for signing is appChannel, appVersion, createDate, deviceId,
        // lat, lng, optionCode, phoneBrand, phoneModel, platform, userId. String.compareTo puts
        // phoneModel before platform because h sorts before l.
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });
        for (Map.Entry<String, String> str : list) {
            // Each sorted pair appends key@value&, and a null value appears as "null". For
            // example, optionCode=4 contributes "optionCode@4&".
            sign += str.getKey() + "@" + str.getValue() + "&";
        }
        // Strips the last ampersand and appends the salt again. The map always holds eleven
        // entries here, so the trailing character is an ampersand.
        String sub = sign.substring(0, sign.length() - 1) + "YOUR_SIGN_SALT";
        sign = sub;
        sign = Md5.md5(sign);
        // The signature is added after hashing, so it is not part of its own input.
        map.put("sign", sign);

        CommonSynoriaHttpUtils.queryaddStaticRecord(map, new SynoriaStringBack() {
            @Override
            public void onComplete(String result, boolean success) {
                // Success changes nothing. Failure deletes the stored row with this bean's id.
                if (success) {
                } else {
                    StaticStartRecordDb.getInstance().deleteStaticRecordById(bean.getId() + "");

                }
            }

        });
    }
}
