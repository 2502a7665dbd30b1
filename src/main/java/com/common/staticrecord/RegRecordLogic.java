/*
 * Records registration events. addRecord builds a StaticRegRecordBean on a new background thread,
 * stores it through StaticStartRecordDb to get a row id, then passes it to updateRecord.
 * updateRecord uploads the bean only when the wifi flag is set. Before sending, it signs the
 * request: it sorts the parameters by key, joins them as key@value pairs between two copies of a
 * salt string, and takes the MD5 of that text. sendAllRecords replays every stored registration
 * row through the same upload path, and the row id ties each bean back to the row the callback may
 * delete.
 */
package com.common.staticrecord;

import com.common.beans.StaticRegRecordBean;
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

public class RegRecordLogic {

    /**
     * Lazily created single instance. It is volatile so that the unlocked read in getInstance
     * never sees a partly constructed object.
     */
    private static volatile RegRecordLogic instance = null;

    public static RegRecordLogic getInstance() {
        // The first check skips locking once the instance exists. The second check, made under the
        // class lock, stops two racing threads from each creating one.
        if (instance == null)
            synchronized (RegRecordLogic.class) {
                if (instance == null) {
                    instance = new RegRecordLogic();
                }
            }
        return instance;
    }

    public synchronized void addRecord(final boolean isWifi, final String deviceId, final long userId, final String countryCode, final int gender,
                                       final String appChannel, final String appVersion,
                                       final int platform, final String phoneBrand, final String phoneModel, final long createDate) {

        if (!CommonVersionDef.RELEASE_VERSION)//只在正式版本记录
            return;

        // The method lock covers only the release check and the start of the thread. The insert
        // and the upload run later on the new thread, and each call starts its own thread.
        Runnable myRun = new Runnable() {
            @Override
            public void run() {
                StaticRegRecordBean bean = new StaticRegRecordBean();
                bean.setDeviceId(deviceId);
                bean.setUserId(userId);
                bean.setCountryCode(countryCode);
                bean.setGender(gender);
                bean.setAppChannel(appChannel);
                bean.setAppVersion(appVersion);
                bean.setPlatform(platform);
                bean.setPhoneBrand(phoneBrand);
                bean.setPhoneModel(phoneModel);
                bean.setCreateDate(createDate);
                long id = StaticStartRecordDb.getInstance().insert(bean);
                // The id must be set before updateRecord, so that the failure callback deletes
                // this bean's own row rather than whatever id the bean held.
                bean.setId(id);
                updateRecord(isWifi, bean);
            }
        };
        Thread myThread = new Thread(myRun);
        myThread.start();
    }

    public void sendAllRecords() {
        List<StaticRegRecordBean> list = StaticStartRecordDb.getInstance().getRegRecordRecords();
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            StaticRegRecordBean bean = list.get(i);
            // Always passes true for the wifi flag, so every stored row is offered for upload
            // whatever the connection.
            updateRecord(true, bean);
        }
    }

    public static void updateRecord(boolean isWifi, final StaticRegRecordBean bean) {
        // With the flag off nothing is sent, and the row that addRecord inserted stays in the
        // database.
        if (!isWifi)
            return;
        // Fields are sent as strings. Concatenating with "" turns a number into its decimal text,
        // for example userId 7 into "7".
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", bean.getDeviceId());
        map.put("userId", bean.getUserId() + "");
        map.put("countryCode", bean.getCountryCode() + "");
        map.put("gender", bean.getGender() + "");
        map.put("appChannel", bean.getAppChannel());
        map.put("appVersion", bean.getAppVersion());
        map.put("platform", bean.getPlatform() + "");
        map.put("phoneBrand", bean.getPhoneBrand());
        map.put("phoneModel", bean.getPhoneModel());
        map.put("createDate", bean.getCreateDate() + "");
        map.put("type", bean.getType() + "");

        String sign = "YOUR_SIGN_SALT";
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                map.entrySet());
        // Keys are ordered with String.compareTo, which is case-sensitive by character code, so
        // both sides must list keys in the same order.
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });
        for (Map.Entry<String, String> str : list) {
            // A null value is added as the text "null". For example, the pairs appChannel=a and
            // userId=7 give salt + "appChannel@a&userId@7&".
            sign += str.getKey() + "@" + str.getValue() + "&";
        }
        // Drops the trailing ampersand left by the loop. The map always holds entries here, so the
        // last character is that ampersand.
        String sub = sign.substring(0, sign.length() - 1) + "YOUR_SIGN_SALT";
        sign = sub;
        sign = Md5.md5(sign);
        // The signature is added only after hashing, so it is never part of its own input.
        map.put("sign", sign);

        CommonSynoriaHttpUtils.queryaddRegRecord(map, new SynoriaStringBack() {
            @Override
            public void onComplete(String result, boolean success) {
                // A successful upload leaves the stored row alone. A failed upload deletes the row
                // by its id.
                if (success) {
                } else {
                    StaticStartRecordDb.getInstance().deleteStaticRegRecordById(bean.getId() + "");

                }
            }

        });
    }
}
