/*
 * Logs point-of-interest events. addRecord starts a thread that builds an InterestEventBean,
 * stores it through StaticStartRecordDb and records the returned id on the bean. updateRecord
 * turns the fields into text parameters, appends an MD5 signature over the key-sorted pairs, and
 * sends them through CommonSynoriaHttpUtils. The stored row is removed only when the callback
 * reports no error. sendAllRecords retries every row the database returns. addRecord is a no-op
 * unless CommonVersionDef.RELEASE_VERSION is true.
 */
package com.common.staticrecord;

import com.common.beans.InterestEventBean;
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
 * 兴趣点(POI)事件
 * @ClassName: InterestEventLogic
 */
public class InterestEventLogic {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile InterestEventLogic instance;

    public static InterestEventLogic getInstance(){
        if(instance == null){
            synchronized (InterestEventLogic.class){
                if(instance == null){
                    instance = new InterestEventLogic();
                }
            }
        }
        return instance;
    }

    /**
     * @param isWifiOk 是否连上wifi
     * @param deviceId 描述：设备ID
     * @param userId 描述：用户ID
     * @param poiName 描述：POI名称
     * @param poiLat 描述：POI纬度
     * @param poiLng 描述：POI经度
     * @param poiCityId 描述：POI所在城市ID
     * @param poiCountryId 描述：POI所在国家ID
     * @param poiType 描述：POI类型
     * @param poiBrand 描述：POI品牌名称
     * @param createDate 描述：创建时间（精确）
     */
    public synchronized void addRecord(boolean isWifiOk, final String deviceId, final long userId, final String poiName, final double poiLat, final double poiLng, final int poiCityId, final int poiCountryId, final String poiType, final String poiBrand, final long createDate){
        // The synchronized lock ends once the thread has started, so inserts and sends from
        // separate calls can overlap.
        if(!CommonVersionDef.RELEASE_VERSION){
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                InterestEventBean bean = new InterestEventBean();
                bean.setDeviceId(deviceId);
                bean.setUserId(userId);
                bean.setPoiName(poiName);
                bean.setPoiLat(poiLat);
                bean.setPoiLng(poiLng);
                bean.setPoiCityId(poiCityId);
                bean.setPoiCountryId(poiCountryId);
                bean.setPoiType(poiType);
                bean.setPoiBrand(poiBrand);
                bean.setCreateDate(createDate);

                // The row id kept here is what the success callback uses to delete this record.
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
        List<InterestEventBean> beans = StaticStartRecordDb.getInstance().getInterestEventRecords();
        if(beans == null || beans.size() == 0){
            return;
        }

        for(int i = 0; i < beans.size(); i++){
            InterestEventBean bean = beans.get(i);
            // true skips the Wi-Fi check, so every returned row is sent. A row whose request fails
            // stays stored for the next call.
            updateRecord(true, bean);
        }

    }

    /**
     * 发送单条记录
     */
    public static void updateRecord(boolean isWifiOk, InterestEventBean bean){
        // Without Wi-Fi the row stays stored and unsent.
        if(isWifiOk == false){
            return;
        }

        final InterestEventBean eventsbean = bean;

        Map<String,String> params = new HashMap<>();
        params.put("deviceId",bean.getDeviceId());
        params.put("userId",bean.getUserId() + "");
        // Appending "" turns each value into text, so a null poiName is sent and signed as the
        // text null.
        params.put("poiName",bean.getPoiName() + "");
        // Double.toString gives the coordinate text, so 39.9042 becomes "39.9042". The same string
        // goes into both the request and the signed text.
        params.put("poiLat",bean.getPoiLat() + "");
        params.put("poiLng",bean.getPoiLng() + "");
        params.put("poiCityId",bean.getPoiCityId() + "");
        params.put("poiCountryId",bean.getPoiCountryId() + "");
        params.put("poiType",bean.getPoiType() + "");
        params.put("poiBrand",bean.getPoiBrand() + "");
        params.put("createDate",bean.getCreateDate() + "");

        // The signed text is wrapped by this key string on both ends.
        String signStr = "YOUR_SIGN_KEY";

        List<Map.Entry<String,String>> listMap = new ArrayList<Map.Entry<String,String>>(params.entrySet());
        Collections.sort(listMap, new Comparator<Map.Entry<String, String>>() {

            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // Keys sort by character code: createDate, deviceId, poiBrand, poiCityId,
                // poiCountryId, poiLat, poiLng, poiName, poiType, userId. poiCityId precedes
                // poiCountryId because 'i' comes before 'o'.
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });

        //按键名字母正序拼接
        for(Map.Entry<String,String> mapping:listMap){
            // For example, poiCityId 101 adds poiCityId@101&.
            signStr = signStr + mapping.getKey()+"@"+ mapping.getValue()+"&";
        }
        // Ten entries are always present, so there is always a trailing & to remove.
        signStr = signStr.substring(0, signStr.length() - 1); //去除最后一个'&'符号
        signStr = signStr + "YOUR_SIGN_KEY";

        //生成签名
        String signData = Md5.md5(signStr);
        // sign is added after the digest is taken, so it is not covered by its own hash.
        params.put("sign",signData);

        CommonSynoriaHttpUtils.queryaddInterestEvent(params,new SynoriaStringBack() {
            @Override
            public void onComplete(String response,boolean isError) {
                // Deletion by id happens only on success. Any error leaves the row for
                // sendAllRecords.
                if(isError == false){
                    StaticStartRecordDb.getInstance().deleteInterestEventById(eventsbean.getId() + "");
                }
            }
        });

    }

}
