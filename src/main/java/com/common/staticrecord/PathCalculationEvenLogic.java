/*
 * Logs route-calculation events with start point, destination, options, mode and result. addRecord
 * starts a thread that builds a StaticPathCalculationEvenBean, inserts it through
 * StaticStartRecordDb and keeps the returned id. updateRecord turns the fields into text, signs
 * the key-sorted pairs with an MD5 digest, and sends them through CommonSynoriaHttpUtils. The
 * stored row is deleted by id only when the callback reports no error. sendAllRecords resends the
 * rows that remain. addRecord does nothing unless CommonVersionDef.RELEASE_VERSION is true.
 */
package com.common.staticrecord;

import com.common.beans.StaticPathCalculationEvenBean;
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
 * 路线计算事件
 * @ClassName: PathCalculationEvenLogic
 */
public class PathCalculationEvenLogic {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile PathCalculationEvenLogic instance;

    public static PathCalculationEvenLogic getInstance(){
        if(instance == null){
            synchronized (PathCalculationEvenLogic.class){
                if(instance == null){
                    instance = new PathCalculationEvenLogic();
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
     * @param pathOption 描述：路线计算参数
     * @param mode 描述：路线计算方式
     * @param appVersion 描述：当前应用版本
     * @param dataVersion 描述：当前应用数据版本
     * @param platform 描述：平台
     * @param result 描述：路线计算结果
     * @param createDate 描述：创建时间（精确）
     */
    public synchronized void addRecord(boolean isWifiOk, final String deviceId, final long userId, final double depLat, final double depLng, final int depCityId,
                                       final int depCountryId, final double desLat, final double desLng, final int desCityId, final int desCountryId, final String pathOption,
                                       final String mode, final String appVersion, final String dataVersion, final int platform, final String result, final long createDate){
        // The synchronized lock covers only this check and the thread start. Inserts and sends
        // from several calls may run together.
        if(!CommonVersionDef.RELEASE_VERSION){
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                StaticPathCalculationEvenBean bean = new StaticPathCalculationEvenBean();
                bean.setDeviceId(deviceId);
                bean.setUserId(userId);
                bean.setDepLat(depLat);
                bean.setDepLng(depLng);
                bean.setDepCityId(depCityId);
                bean.setDepCountryId(depCountryId);
                // desLng is set before desLat, which does not matter because each setter writes a
                // separate field.
                bean.setDesLng(desLng);
                bean.setDesLat(desLat);
                bean.setDesCityId(desCityId);
                bean.setDesCountryId(desCountryId);
                bean.setPathOption(pathOption);
                bean.setMode(mode);
                bean.setAppVersion(appVersion);
                bean.setDataVersion(dataVersion);
                bean.setPlatform(platform);
                bean.setResult(result);
                bean.setCreateDate(createDate);

                // The row id returned here is the key the success callback uses to delete the
                // record.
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
        List<StaticPathCalculationEvenBean> beans = StaticStartRecordDb.getInstance().getPathCalculationEvenRecords();
        if(beans == null || beans.size() == 0){
            return;
        }

        for(int i = 0; i < beans.size(); i++){
            StaticPathCalculationEvenBean bean = beans.get(i);
            // true skips the Wi-Fi check for each returned row. Rows whose request fails stay
            // stored for the next call.
            updateRecord(true, bean);
        }

    }

    /**
     * 发送单条记录
     */
    public static void updateRecord(boolean isWifiOk, StaticPathCalculationEvenBean bean){
        // Without Wi-Fi the row is neither sent nor removed.
        if(isWifiOk == false){
            return;
        }

        final StaticPathCalculationEvenBean eventsbean = bean;

        Map<String,String> params = new HashMap<>();
        params.put("deviceId",bean.getDeviceId());
        params.put("userId",bean.getUserId() + "");
        // Double.toString formats the coordinate, so 22.5431 becomes "22.5431". The same text
        // appears in both the request and the signature.
        params.put("depLat",bean.getDepLat() + "");
        params.put("depLng",bean.getDepLng() + "");
        params.put("depCityId",bean.getDepCityId() + "");
        params.put("depCountryId",bean.getDepCountryId() + "");
        params.put("desLat",bean.getDesLat() + "");
        params.put("desLng",bean.getDesLng() + "");
        params.put("desCityId",bean.getDesCityId() + "");
        params.put("desCountryId",bean.getDesCountryId() + "");
        // pathOption + "" and mode + "" send a null as the text null. appVersion, dataVersion and
        // result are put as they are.
        params.put("pathOption",bean.getPathOption() + "");
        params.put("mode",bean.getMode() + "");
        params.put("appVersion",bean.getAppVersion());
        params.put("dataVersion",bean.getDataVersion());
        params.put("platform",bean.getPlatform() + "");
        params.put("result",bean.getResult());
        params.put("createDate",bean.getCreateDate() + "");
        // Seventeen entries are in the map at this point. The signed text is wrapped in this key
        // string at both ends.
        String signStr = "YOUR_SIGN_KEY";

        List<Map.Entry<String,String>> listMap = new ArrayList<Map.Entry<String,String>>(params.entrySet());
        Collections.sort(listMap, new Comparator<Map.Entry<String, String>>() {

            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // Keys sort by character code: appVersion, createDate, dataVersion, depCityId,
                // depCountryId, depLat, depLng, desCityId, desCountryId, desLat, desLng, deviceId,
                // mode, pathOption, platform, result, userId. pathOption precedes platform because
                // 'a' comes before 'l'.
                return o1.getKey().toString().compareTo(o2.getKey());
            }
        });

        //按键名字母正序拼接
        for(Map.Entry<String,String> mapping:listMap){
            // For example, desCountryId 86 adds desCountryId@86&.
            signStr = signStr + mapping.getKey()+"@"+ mapping.getValue()+"&";
        }
        // With seventeen entries there is always a trailing & to remove.
        signStr = signStr.substring(0, signStr.length() - 1); //去除最后一个'&'符号
        signStr = signStr + "YOUR_SIGN_KEY";

        //生成签名
        String signData = Md5.md5(signStr);
        // sign is added after the digest is taken and is not included in the signed text.
        params.put("sign",signData);

        CommonSynoriaHttpUtils.queryaddPathCalculationEvent(params,new SynoriaStringBack() {
            @Override
            public void onComplete(String response,boolean isError) {
                if(isError == false){
                    // Only a response with isError false deletes the row. The id is passed as
                    // decimal text, so a failed send keeps the row for sendAllRecords.
                    StaticStartRecordDb.getInstance().deleteStaticPathCalculationEvenById(eventsbean.getId() + "");

                }
            }
        });

    }

}
