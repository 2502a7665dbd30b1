/*
 * Logs navigation events with start and destination points. addRecord starts a thread that builds
 * a NavigationEventBean from seventeen values, inserts it through StaticStartRecordDb and keeps
 * the returned id. updateRecord converts the fields to text, signs the key-sorted pairs with an
 * MD5 digest, and sends them through CommonSynoriaHttpUtils. The row is deleted by id only when
 * the callback reports no error. Rows left over are resent by sendAllRecords. addRecord does
 * nothing unless CommonVersionDef.RELEASE_VERSION is true.
 */
package com.common.staticrecord;

import com.common.beans.NavigationEventBean;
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
 * 导航事件
 * @ClassName: NavigationEventLogic
 */
public class NavigationEventLogic {

    /**
     * Volatile so that the double-checked locking in getInstance gives other threads only a fully
     * constructed instance.
     */
    private static volatile NavigationEventLogic instance;

    public static NavigationEventLogic getInstance(){
        if(instance == null){
            synchronized (NavigationEventLogic.class){
                if(instance == null){
                    instance = new NavigationEventLogic();
                }
            }
        }
        return instance;
    }

    /**
     * @param isWifiOk 是否连上wifi
     * @param deviceId 描述：设备ID
     * @param userId 描述：用户ID
     * @param depLat 描述：出发点纬度
     * @param depLng 描述：出发点经度
     * @param depCityId 描述：出发点所在城市ID
     * @param depCountryId 描述：出发点所在国家ID
     * @param desLat 描述：目的地纬度
     * @param desLng 描述：目的地经度
     * @param desCityId 描述：目的地所在城市ID
     * @param desCountryId 描述：目的地所在国家ID
     * @param navMode 描述：导航方式
     * @param pathLength 描述：导航结果路线距离
     * @param appVersion 描述：当前应用版本
     * @param dataVersion 描述：当前应用数据版本
     * @param platform 描述：平台
     * @param createDate 描述：创建时间（精确）
     */
    public synchronized void addRecord(boolean isWifiOk, final String deviceId, final long userId, final double depLat, final double depLng, final int depCityId, final int depCountryId,
                                       final double desLat,final double desLng, final int desCityId, final int desCountryId, final String navMode, final float pathLength, final String appVersion,
                                       final String dataVersion, final int platform, final long createDate){
        // The synchronized lock covers only this check and starting the thread. Records from
        // separate calls can be stored and sent at the same time.
        if(!CommonVersionDef.RELEASE_VERSION){
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                NavigationEventBean bean = new NavigationEventBean();
                bean.setDeviceId(deviceId);
                bean.setUserId(userId);
                bean.setDepLat(depLat);
                bean.setDepLng(depLng);
                bean.setDepCityId(depCityId);
                bean.setDepCountryId(depCountryId);
                // Setting desLng before desLat has no effect on the result, because each setter
                // writes its own field.
                bean.setDesLng(desLng);
                bean.setDesLat(desLat);
                bean.setDesCityId(desCityId);
                bean.setDesCountryId(desCountryId);
                bean.setNavMode(navMode);
                bean.setPathLength(pathLength);
                bean.setAppVersion(appVersion);
                bean.setDataVersion(dataVersion);
                bean.setPlatform(platform);
                bean.setCreateDate(createDate);

                // The returned id becomes the delete key in the success callback, so it is stored
                // on the bean before sending.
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
        List<NavigationEventBean> beans = StaticStartRecordDb.getInstance().getNavigationEventRecords();
        if(beans == null || beans.size() == 0){
            return;
        }

        for(int i = 0; i < beans.size(); i++){
            NavigationEventBean bean = beans.get(i);
            // true skips the Wi-Fi check, so every returned row is sent. A failed row stays in the
            // database for the next call.
            updateRecord(true, bean);
        }

    }

    /**
     * 发送单条记录
     */
    public static void updateRecord(boolean isWifiOk, NavigationEventBean bean){
        // Without Wi-Fi the row is neither sent nor deleted.
        if(isWifiOk == false){
            return;
        }

        final NavigationEventBean eventsbean = bean;

        Map<String,String> params = new HashMap<>();
        params.put("deviceId",bean.getDeviceId());
        params.put("userId",bean.getUserId() + "");
        // Double.toString formats the coordinates, so 31.2304 becomes "31.2304". The same text is
        // used for both the request and the signature.
        params.put("depLat",bean.getDepLat() + "");
        params.put("depLng",bean.getDepLng() + "");
        params.put("depCityId",bean.getDepCityId() + "");
        params.put("depCountryId",bean.getDepCountryId() + "");
        params.put("desLat",bean.getDesLat() + "");
        params.put("desLng",bean.getDesLng() + "");
        params.put("desCityId",bean.getDesCityId() + "");
        params.put("desCountryId",bean.getDesCountryId() + "");
        // navMode + "" turns a null into the text null, whereas appVersion and dataVersion below
        // are put as they are.
        params.put("navMode",bean.getNavMode() + "");
        // A float is formatted with Float.toString, so 1234.5f gives "1234.5". Values from 10^7
        // upward switch to exponent form, for example "1.0E7".
        params.put("pathLength",bean.getPathLength() + "");
        params.put("appVersion",bean.getAppVersion());
        params.put("dataVersion",bean.getDataVersion());
        params.put("platform",bean.getPlatform() + "");
        params.put("createDate",bean.getCreateDate() + "");

        // The signed text is wrapped in this key string at both ends.
        String signStr = "YOUR_SIGN_KEY";

        List<Map.Entry<String,String>> listMap = new ArrayList<Map.Entry<String,String>>(params.entrySet());
        Collections.sort(listMap, new Comparator<Map.Entry<String, String>>() {

            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // Keys sort by character code: appVersion, createDate, dataVersion, depCityId,
                // depCountryId, depLat, depLng, desCityId, desCountryId, desLat, desLng, deviceId,
                // navMode, pathLength, platform, userId. desLng precedes deviceId because 's'
                // comes before 'v'.
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });

        //按键名字母正序拼接
        for(Map.Entry<String,String> mapping:listMap){
            // For example, depCityId 310 adds depCityId@310&.
            signStr = signStr + mapping.getKey()+"@"+ mapping.getValue()+"&";
        }
        // Sixteen entries are always present, so there is always a trailing & to remove.
        signStr = signStr.substring(0, signStr.length() - 1); //去除最后一个'&'符号
        signStr = signStr + "YOUR_SIGN_KEY";

        //生成签名
        String signData = Md5.md5(signStr);
        // sign is added after hashing and is not part of the signed text.
        params.put("sign",signData);

        CommonSynoriaHttpUtils.queryaddNavigationEvent(params,new SynoriaStringBack() {
            @Override
            public void onComplete(String response,boolean isError) {
                if(isError == false){
                    // Only a response with isError false deletes the row. The id is passed as
                    // decimal text.
                    StaticStartRecordDb.getInstance().deleteNavigationEventById(eventsbean.getId() + "");
                }
            }
        });

    }

}
