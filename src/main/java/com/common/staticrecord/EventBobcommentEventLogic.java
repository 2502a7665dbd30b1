/*
 * Logs comment events on a target object. addRecord builds an EventBobcommentEventBean on a new
 * thread, stores it through StaticStartRecordDb and keeps the returned row id. updateRecord then
 * signs the fields with an MD5 digest and posts them through CommonSynoriaHttpUtils. The row is
 * deleted by id once the callback reports no error. A row that was never sent, or whose request
 * failed, stays stored until sendAllRecords passes it to updateRecord again. addRecord does
 * nothing unless CommonVersionDef.RELEASE_VERSION is true.
 */
package com.common.staticrecord;

import com.common.beans.EventBobcommentEventBean;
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
 * POI评论事件
 * @ClassName: EventBobcommentEventLogic
 */
public class EventBobcommentEventLogic {

    /**
     * Volatile so that the double-checked locking in getInstance cannot give another thread a
     * reference to an object that is still being built.
     */
    private static volatile EventBobcommentEventLogic instance;

    public static EventBobcommentEventLogic getInstance(){
        if(instance == null){
            synchronized (EventBobcommentEventLogic.class){
                if(instance == null){
                    instance = new EventBobcommentEventLogic();
                }
            }
        }
        return instance;
    }

    /**
     * @param isWifiOk 是否连上wifi
     * @param deviceId 描述：设备ID
     * @param userId 描述：用户ID
     * @param objId 描述：被评论对象的ID
     * @param objType 描述：被评论对象类型
     * @param createDate 描述：创建时间（精确）
     */
    public synchronized void addRecord(boolean isWifiOk, final String deviceId, final long userId, final long objId, final int objType, final long createDate){
        // The synchronized lock covers only this check and the thread start. Storing and sending
        // run on the new thread, so several records can be in progress at once.
        if(!CommonVersionDef.RELEASE_VERSION){
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                EventBobcommentEventBean bean = new EventBobcommentEventBean();
                bean.setDeviceId(deviceId);
                bean.setUserId(userId);
                bean.setObjId(objId);
                bean.setObjType(objType);
                bean.setCreateDate(createDate);

                // The id returned by insert is the only key used later to delete this row, so it
                // is set on the bean before sending.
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
        List<EventBobcommentEventBean> beans = StaticStartRecordDb.getInstance().getEventBobcommentEventRecords();
        if(beans == null || beans.size() == 0){
            return;
        }

        for(int i = 0; i < beans.size(); i++){
            EventBobcommentEventBean bean = beans.get(i);
            // Passes true, so each returned row is sent whatever the network state. Each row is
            // deleted on its own when its request succeeds.
            updateRecord(true, bean);
        }

    }

    /**
     * 发送单条记录
     */
    public static void updateRecord(boolean isWifiOk, EventBobcommentEventBean bean){
        // With no Wi-Fi the row is neither sent nor deleted, which leaves it for sendAllRecords.
        if(isWifiOk == false){
            return;
        }

        final EventBobcommentEventBean eventsbean = bean;

        Map<String,String> params = new HashMap<>();
        params.put("deviceId",bean.getDeviceId());
        params.put("userId",bean.getUserId() + "");
        params.put("objId",bean.getObjId() + "");
        params.put("objType",bean.getObjType() + "");
        params.put("createDate",bean.getCreateDate() + "");

        // The signed text begins and ends with this key string, with the sorted pairs in between.
        String signStr = "YOUR_SIGN_KEY";

        List<Map.Entry<String,String>> listMap = new ArrayList<Map.Entry<String,String>>(params.entrySet());
        Collections.sort(listMap, new Comparator<Map.Entry<String,String>>() {

            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // String.compareTo orders by character code, so the keys sort as createDate,
                // deviceId, objId, objType, userId ('I' comes before 'T').
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });

        //按键名字母正序拼接
        for(Map.Entry<String,String> mapping:listMap){
            // Each pair adds key@value&; for example, objType 2 adds objType@2&.
            signStr = signStr + mapping.getKey()+"@"+ mapping.getValue()+"&";
        }
        // Five entries are always present, so the text always ends in an & to drop.
        signStr = signStr.substring(0, signStr.length() - 1); //去除最后一个'&'符号
        signStr = signStr + "YOUR_SIGN_KEY";

        //生成签名
        String signData = Md5.md5(signStr);
        // The sign entry is added after hashing, so it is sent but is not part of the signed text.
        params.put("sign",signData);

        CommonSynoriaHttpUtils.queryaddEventBobcommentEvent(params,new SynoriaStringBack() {
            @Override
            public void onComplete(String response,boolean isError) {
                // Only a response with isError false removes the row. The id is passed as decimal
                // text, so 17 becomes "17".
                if(isError == false){
                    StaticStartRecordDb.getInstance().deleteEventBobcommentEventById(eventsbean.getId() + "");
                }
            }
        });

    }

}
