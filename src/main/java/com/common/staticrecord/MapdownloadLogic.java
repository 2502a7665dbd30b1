/*
 * Logs map-package download events. addRecord starts a thread that fills a StaticMapdownloadBean,
 * inserts it through StaticStartRecordDb and keeps the returned id. updateRecord sends the fields
 * through CommonSynoriaHttpUtils with an MD5 signature built from the key-sorted parameters. The
 * row is deleted by that id when the callback reports no error. Rows left by missing Wi-Fi or a
 * failed request are resent by sendAllRecords. addRecord returns at once unless
 * CommonVersionDef.RELEASE_VERSION is true.
 */
package com.common.staticrecord;

import com.common.beans.StaticMapdownloadBean;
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
 * 底图下载事件
 * @ClassName: MapdownloadLogic
 */
public class MapdownloadLogic {

    /**
     * Volatile so that the double-checked locking in getInstance cannot expose a partly built
     * instance.
     */
    private static volatile MapdownloadLogic instance;

    public static MapdownloadLogic getInstance(){
        if(instance == null){
            synchronized (MapdownloadLogic.class){
                if(instance == null){
                    instance = new MapdownloadLogic();
                }
            }
        }
        return instance;
    }

    /**
     * @param isWifiOk  是否连上wifi
     * @param deviceId 描述：设备ID
     * @param userId 描述：用户ID
     * @param packageId 描述：地图包ID
     * @param appChannel 描述：应用来源渠道
     * @param appVersion 描述：当前应用版本
     * @param platform 描述：平台
     * @param phoneBrand 描述：手机品牌
     * @param phoneModel 描述：手机型号
     * @param createDate 描述：创建时间（精确）
     */
    public synchronized void addRecord(boolean isWifiOk, final String deviceId, final long userId, final int packageId, final String appChannel, final String appVersion,
                                       final int platform, final String phoneBrand, final String phoneModel, final long createDate){
        // The synchronized lock covers only this check and the thread start. The insert and send
        // run later on the new thread.
        if(!CommonVersionDef.RELEASE_VERSION){
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                StaticMapdownloadBean bean = new StaticMapdownloadBean();
                bean.setDeviceId(deviceId);
                bean.setUserId(userId);
                bean.setPackageId(packageId);
                bean.setAppChannel(appChannel);
                bean.setAppVersion(appVersion);
                bean.setPlatform(platform);
                bean.setPhoneBrand(phoneBrand);
                bean.setPhoneModel(phoneModel);
                bean.setCreateDate(createDate);

                // The id from insert is set on the bean because the success callback deletes the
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
        List<StaticMapdownloadBean> beans = StaticStartRecordDb.getInstance().getMapdownloadRecords();
        if(beans == null || beans.size() == 0){
            return;
        }

        for(int i = 0; i < beans.size(); i++){
            StaticMapdownloadBean bean = beans.get(i);
            // true bypasses the Wi-Fi check for each returned row. Each row is deleted only when
            // its own request succeeds.
            updateRecord(true, bean);
        }

    }

    /**
     * 发送单条记录
     */
    public static void updateRecord(boolean isWifiOk, StaticMapdownloadBean bean){
        // Without Wi-Fi nothing is sent, and the row stays stored.
        if(isWifiOk == false){
          return;
        }

        final StaticMapdownloadBean eventsbean = bean;

        Map<String,String> params = new HashMap<>();
        params.put("deviceId",bean.getDeviceId());
        params.put("userId",bean.getUserId() + "");
        params.put("packageId",bean.getPackageId() + "");
        // The string fields are put as they are, while the numeric fields are turned into decimal
        // text by appending "".
        params.put("appChannel",bean.getAppChannel());
        params.put("appVersion",bean.getAppVersion());
        params.put("platform",bean.getPlatform() + "");
        params.put("phoneBrand",bean.getPhoneBrand());
        params.put("phoneModel",bean.getPhoneModel());
        params.put("createDate",bean.getCreateDate() + "");
        // addRecord sets no type on the bean, so this sends whatever value the bean holds.
        params.put("type",bean.getType() + "");

        // The key string is both the prefix and the suffix of the signed text.
        String signStr = "YOUR_SIGN_KEY";

        List<Map.Entry<String,String>> listMap = new ArrayList<Map.Entry<String,String>>(params.entrySet());
        Collections.sort(listMap, new Comparator<Map.Entry<String, String>>() {

            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // Keys sort by character code: appChannel, appVersion, createDate, deviceId,
                // packageId, phoneBrand, phoneModel, platform, type, userId.
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });

        //按键名字母正序拼接
        for(Map.Entry<String,String> mapping:listMap){
            // For example, packageId 12 adds packageId@12&.
            signStr = signStr + mapping.getKey()+"@"+ mapping.getValue()+"&";
        }
        // Ten entries are always in the map, so there is always a final & to drop.
        signStr = signStr.substring(0, signStr.length() - 1); //去除最后一个'&'符号
        signStr = signStr + "YOUR_SIGN_KEY";

        //生成签名
        String signData = Md5.md5(signStr);
        // The sign entry is added only after hashing, so it is excluded from the signed text.
        params.put("sign",signData);

        CommonSynoriaHttpUtils.queryaddMapdownload(params,new SynoriaStringBack() {
            @Override
            public void onComplete(String response,boolean isError) {
                if(isError == false){
                    // Only a response with isError false deletes the row. The id is passed as
                    // decimal text.
                    StaticStartRecordDb.getInstance().deleteStaticMapdownloadById(eventsbean.getId() + "");
                }
            }
        });

    }

}
