/*
 * Records app start events. addRecord fills a StaticStartRecordBean on a new background thread,
 * inserts it through StaticStartRecordDb to get its id, and hands it to updateRecord with the
 * caller's wifi flag. updateRecord returns early without wifi. Otherwise it turns the fields into
 * a string map, signs it with an MD5 over the key-sorted key@value pairs enclosed in a salt
 * string, and calls queryaddStartRecord. sendAllRecords fetches every stored start row and resends
 * each one, passing its own wifi flag through, so a false flag sends nothing.
 */
package com.common.staticrecord;

import com.common.beans.StaticStartRecordBean;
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

public class StartRecordLogic {

    /**
     * The only instance, built lazily. It is volatile so the unlocked first check in getInstance
     * reads a complete object.
     */
    private static volatile StartRecordLogic instance = null;

    public static StartRecordLogic getInstance() {
        // Double-checked locking: the unlocked check keeps later calls cheap, and the check under
        // the class lock makes sure only one instance is ever assigned.
        if (instance == null)
            synchronized (StartRecordLogic.class) {
                if (instance == null) {
                    instance = new StartRecordLogic();
                }
            }
        return instance;
    }

    public synchronized void addRecord(final boolean isWifi, final long userId, final String deviceId, final float lat, final float lng,
                      final int cityId, final int countryId, final String appChannel, final String appVersion,
                      final int platform, final String phoneBrand, final String phoneModel, final long createDate, final int type) {

        if (!CommonVersionDef.RELEASE_VERSION)//只在正式版本记录
            return;

        // The synchronized lock ends when this method returns, so it covers the release check and
        // thread start but not the database insert or the upload that follow.
        Runnable myRun = new Runnable() {
            @Override
            public void run() {
                StaticStartRecordBean bean = new StaticStartRecordBean();
                bean.setDeviceId(deviceId);
                bean.setLat(lat);
                bean.setLng(lng);
                bean.setUserId(userId);
                bean.setCityId(cityId);
                bean.setCountryId(countryId);
                bean.setAppChannel(appChannel);
                bean.setAppVersion(appVersion);
                bean.setPlatform(platform);
                bean.setPhoneBrand(phoneBrand);
                bean.setPhoneModel(phoneModel);
                bean.setCreateDate(createDate);
                bean.setType(type);
                long id = StaticStartRecordDb.getInstance().insert(bean);
                // The insert's id goes onto the bean first, so that a failed upload can find and
                // delete this exact row.
                bean.setId(id);
                updateRecord(isWifi, bean);
            }
        };
        Thread myThread = new Thread(myRun);
        myThread.start();
    }

    public void sendAllRecords(boolean isWifi) {
        List<StaticStartRecordBean> list = StaticStartRecordDb.getInstance().getAllRecords();
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            StaticStartRecordBean bean = list.get(i);
            // Unlike the registration and search variants, the caller's wifi flag is passed on.
            // With false, every call returns at once and no row is sent.
            updateRecord(isWifi, bean);
        }
    }

    public static void updateRecord(boolean isWifi, final StaticStartRecordBean bean) {
        // Returning here skips the upload only. The row written by addRecord remains in the
        // database.
        if (!isWifi)
            return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", bean.getDeviceId());
        // lat and lng are floats, so Float.toString gives their text. For example, 31.5f becomes
        // "31.5" in both the request and the signature.
        map.put("lat", bean.getLat() + "");
        map.put("lng", bean.getLng() + "");
        map.put("cityId", bean.getCityId() + "");
        map.put("countryId", bean.getCountryId() + "");

        map.put("appChannel", bean.getAppChannel());
        map.put("appVersion", bean.getAppVersion());
        map.put("platform", bean.getPlatform() + "");
        map.put("phoneBrand", bean.getPhoneBrand());
        map.put("phoneModel", bean.getPhoneModel());
        map.put("userId", bean.getUserId() + "");
        map.put("createDate", bean.getCreateDate() + "");
        map.put("type", bean.getType() + "");

        String sign = "YOUR_SIGN_SALT";
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                map.entrySet());
        // Sorting by key with case-sensitive String.compareTo gives a stable order. For example,
        // appChannel comes before appVersion, which comes before cityId.
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });
        for (Map.Entry<String, String> str : list) {
            // Builds salt + key@value& for each pair in sorted order, and a null value becomes
            // "null". For example, type=2 alone would add "type@2&".
            sign += str.getKey() + "@" + str.getValue() + "&";
        }
        // Cuts the trailing ampersand and appends the salt a second time. This is sound because
        // the map always has entries, so the last character is that ampersand.
        String sub = sign.substring(0, sign.length() - 1) + "YOUR_SIGN_SALT";
        sign = sub;
        sign = Md5.md5(sign);
        // The signature is put in the map after hashing, so it is excluded from the signed text.
        map.put("sign", sign);

        CommonSynoriaHttpUtils.queryaddStartRecord(map, new SynoriaStringBack() {
            @Override
            public void onComplete(String result, boolean success) {
                // The success branch is empty. Only a failed upload changes storage, by deleting
                // the row with the bean's id.
                if (success) {
                } else {
                    StaticStartRecordDb.getInstance().deleteById(bean.getId() + "");

                }
            }

        });
    }
}
