/*
 * Logs page events. addRecord starts a thread that fills a StaticPageRecordBean, including an
 * event type, inserts it through StaticStartRecordDb and keeps the returned id. updateRecord signs
 * the fields with an MD5 digest over the key-sorted pairs and sends them through
 * CommonSynoriaHttpUtils. The row is deleted by id once the callback reports no error. Rows that
 * were never sent, or whose send failed, are retried by sendAllRecords. addRecord returns at once
 * unless CommonVersionDef.RELEASE_VERSION is true.
 */
package com.common.staticrecord;

import com.common.beans.StaticPageRecordBean;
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

/**
 * 页面事件
 * @ClassName: PageRecordLogic
 */
public class PageRecordLogic {

    /**
     * Volatile so that the double-checked locking in getInstance publishes only a fully
     * constructed instance.
     */
    private static volatile PageRecordLogic instance;

    public static PageRecordLogic getInstance(){
        if(instance == null){
            synchronized (PageRecordLogic.class){
                if(instance == null){
                    instance = new PageRecordLogic();
                }
            }
        }
        return instance;
    }

    /**
     * @param isWifiOk  是否连上wifi
     * @param deviceId 描述：设备ID
     * @param userId 描述：用户ID
     * @param pageName 描述：页面名称或者位置
     * @param appChannel 描述：应用来源渠道
     * @param appVersion 描述：当前应用版本
     * @param platform 描述：平台
     * @param phoneBrand 描述：手机品牌
     * @param phoneModel 描述：手机型号
     * @param type 事件类型
     * @param createDate 描述：创建时间（精确）
     */
    public synchronized void addRecord(boolean isWifiOk, final String deviceId, final long userId, final String pageName, final String appChannel, final String appVersion,
                                       final int platform, final String phoneBrand, final String phoneModel,final int type,final long createDate){
        // The synchronized lock covers only this check and starting the thread. Storing and
        // sending happen later on that thread.
        if(!CommonVersionDef.RELEASE_VERSION){
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                StaticPageRecordBean bean = new StaticPageRecordBean();
                bean.setDeviceId(deviceId);
                bean.setUserId(userId);
                bean.setPageName(pageName);
                bean.setAppChannel(appChannel);
                bean.setAppVersion(appVersion);
                bean.setPlatform(platform);
                bean.setPhoneBrand(phoneBrand);
                bean.setPhoneModel(phoneModel);
                bean.setType(type);
                bean.setCreateDate(createDate);

                // The id from insert is kept on the bean because the success callback deletes the
                // row by this id.
                long id = StaticStartRecordDb.getInstance().insert(bean);
                bean.setId(id);

                updateRecord(isWifiOk, bean);

            }
        }).start();

    }

    /**
     * 发送所有本地保存的记录
     */
    public void sendAllRecords(){
        List<StaticPageRecordBean> beans = StaticStartRecordDb.getInstance().getPageRecords();
        if(beans == null || beans.size() == 0){
            return;
        }

        for(int i = 0; i < beans.size(); i++){
            StaticPageRecordBean bean = beans.get(i);
            // true bypasses the Wi-Fi check, so every returned row is sent. Each row is deleted on
            // its own when its request succeeds.
            updateRecord(true, bean);
        }

    }

    /**
     * 发送单条记录
     */
    public static void updateRecord(boolean isWifiOk, StaticPageRecordBean bean) {
        // The callback keeps this final copy so it can read the row id after the request
        // completes.
        final StaticPageRecordBean recordBean = bean;
        // Without Wi-Fi the row stays stored and unsent.
        if (isWifiOk == false) {
            return;
        }


            Map<String, String> params = new HashMap<>();
            params.put("deviceId", bean.getDeviceId());
            params.put("userId", bean.getUserId() + "");
            // pageName + "" sends a null as the text null. appChannel, appVersion, phoneBrand and
            // phoneModel are put as they are.
            params.put("pageName", bean.getPageName() + "");
            params.put("appChannel", bean.getAppChannel());
            params.put("appVersion", bean.getAppVersion());
            params.put("platform", bean.getPlatform() + "");
            params.put("phoneBrand", bean.getPhoneBrand());
            params.put("phoneModel", bean.getPhoneModel());
            params.put("type", bean.getType() + "");
            params.put("createDate", bean.getCreateDate() + "");

            // The key string is used as both the prefix and the suffix of the signed text.
            String signStr = "YOUR_SIGN_KEY";

            List<Map.Entry<String, String>> listMap = new ArrayList<Map.Entry<String, String>>(params.entrySet());
            Collections.sort(listMap, new Comparator<Map.Entry<String, String>>() {

                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    // Keys sort by character code: appChannel, appVersion, createDate, deviceId,
                    // pageName, phoneBrand, phoneModel, platform, type, userId.
                    return o1.getKey().toString().compareTo(o2.getKey());
                }
            });

            //按键名字母正序拼接
            for (Map.Entry<String, String> mapping : listMap) {
                // For example, type 1 adds type@1&.
                signStr = signStr + mapping.getKey() + "@" + mapping.getValue() + "&";
            }
            // Ten entries are always present, so there is always a final & to drop.
            signStr = signStr.substring(0, signStr.length() - 1); //去除最后一个'&'符号
            signStr = signStr + "YOUR_SIGN_KEY";

            //生成签名
            String signData = Md5.md5(signStr);
            // The sign entry is added after hashing, so it is sent but not signed.
            params.put("sign", signData);

        CommonSynoriaHttpUtils.queryaddPageRecord(params,new SynoriaStringBack() {
            @Override
            public void onComplete(String response,boolean isError) {
                if(isError == false){
                   // Only a response with isError false deletes the row. The id is passed as
                   // decimal text.
                   StaticStartRecordDb.getInstance().deleteStaticPageRecordById(recordBean.getId() + "");
                }
            }
        });

    }

}
