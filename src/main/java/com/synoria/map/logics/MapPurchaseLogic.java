/*
 * Keeps a local database of per-package map expiry records in step with a server, and decides what
 * to show before the purchase page. jumpToPurchasePage checks the network and, in Google Play
 * builds, a one-time billing setup. syncBeforeToPurchasePage then fetches expiry times, replaces
 * the synced local records, uploads pending trial records and reports an int status. addTryRecord
 * creates a 21-day trial once a package's kilometer count passes 100000, and updateTryRecord sends
 * it to the server. The sync flag in SettingUtil makes syncExpireTime do nothing once set and lets
 * updatePurchaseRecord run only after it is set.
 */
package com.synoria.map.logics;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.synoria.CTopWnd;
import com.synoria.billing.GooglePlayLogic;
import com.synoria.db.MapExpireTimeOperDb;
import com.synoria.db.NavigationRecordOper;
import com.synoria.map.bean.MapExpireTimeBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPurchaseLogic {
    private static MapPurchaseLogic instance;
    /**
     * Set before billing setup finishes, so a second jumpToPurchasePage during setup sees it true
     * while isSupportV3 is still false, and gets status 5.
     */
    private static boolean isInit;
    /**
     * Becomes true only after a successful billing setup; until reset, later jumps go straight to
     * the sync.
     */
    private boolean isSupportV3 = false;
    /**
     * Only changed by addCount, which logs it.
     */
    private int count =0;

    private MapPurchaseLogic() {
    }

    public static MapPurchaseLogic getInstance() {
        if(instance==null) {
            synchronized (MapPurchaseLogic.class) {
                if(instance==null){
                    instance=new MapPurchaseLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Clears both flags, so the next jumpToPurchasePage starts billing setup again.
     */
    public void reset() {
        isInit = false;
        isSupportV3 = false;
    }

    /**
     * The lock only covers starting the request; the reply is handled on a new thread outside it.
     * Once the sync flag is set, later calls return without a request.
     */
    public synchronized void syncExpireTime() {
        if(SettingUtil.getInstance().getSyncStatus())
            return;
        HttpServicesImp.getInstance().queryExpireTime(new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(final String result, final boolean isSuccess) {
                new Thread(){
                    @Override
                    public void run() {
                        if (isSuccess) {
                            try {
                                // The flag is set before parsing, so it stays set even if parsing
                                // then throws.
                                SettingUtil.getInstance().setSyncStatus(true);
                                // Synced records are cleared before the server's list is saved, so
                                // records the server no longer returns are removed.
                                MapExpireTimeOperDb.getInstance().clearSyncRecords();
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray array = jsonObject.getJSONArray("infor");
                                // getJSONArray throws if the "infor" key is missing; an empty
                                // array leaves the synced records cleared.
                                if(array != null && array.length() != 0) {
                                    List<MapExpireTimeBean> beans = new Gson().fromJson(array.toString(), new TypeToken<List<MapExpireTimeBean>>() {
                                    }.getType());
                                    MapExpireTimeOperDb.getInstance().saveOrUpdateAll(beans);
                                }
                                CTopWnd.expireMap.clear();
                                // Pending trial records are uploaded with no callback, so their
                                // outcome is not reported here.
                                updateTryRecords(null);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
            }

            @Override
            public void onFailure(HttpException exception, String errMessage) {

            }
        });
    }

    /**
     * Does nothing when a record with option 0 already exists for packageId.
     */
    public void addTryRecord(String packageId, int kilometers, long timestamp) {
        MapExpireTimeBean queryBean = MapExpireTimeOperDb.getInstance().getRecordByPackageId(packageId,0);
        if(queryBean != null)
        {
            return;
        }
        // A trial is created only when the value returned by addKilometers exceeds 100000; 100000
        // or less returns early.
        int result = NavigationRecordOper.getInstance().addKilometers(packageId, kilometers);
        if(result<=100000)
            return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        // The expiry is the timestamp plus 21 calendar days in the default time zone; a start at
        // noon on day 1 expires at noon on day 22.
        calendar.add(Calendar.DAY_OF_MONTH, 21);
        long afterDate = calendar.getTimeInMillis();
        MapExpireTimeBean bean = new MapExpireTimeBean();
        bean.setPackageId("country_" + packageId);
        bean.setOptionType(0);
        bean.setBeginTime(timestamp);
        // Saved as type 1; updateTryRecord switches it to 0 once the server returns begin and
        // expire times.
        bean.setType(1);
        bean.setPurchaseDays(21);
        bean.setExpireTime(afterDate);
        MapExpireTimeOperDb.getInstance().saveOrUpdate(bean);
        updateTryRecord(bean,null);
    }

    /**
     * callBack gets true as soon as the server reports success, before the reply is parsed. A
     * JSONException afterwards also calls it with false, so it can be called twice.
     */
    public void updateTryRecord(final MapExpireTimeBean bean, final HttpCallBack callBack) {
        // Sent with a price of 0 and the bean's own begin time and day count.
        HttpServicesImp.getInstance().updatePurchaseRecord(bean, 0f, "试用", bean.getBeginTime(), bean.getPurchaseDays(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if(isSuccess){
                    try {
                        if(callBack!=null)
                            callBack.callback(true);
                        JSONObject jsonObject = new JSONObject(result);
                        long beginTime = jsonObject.getLong("beginTime");
                        bean.setBeginTime(beginTime);
                        long expireTime = jsonObject.getLong("expireTime");
                        bean.setExpireTime(expireTime);
                        bean.setType(0);
                        // The server's begin and expire times replace the local ones before the
                        // record is saved.
                        MapExpireTimeOperDb.getInstance().saveOrUpdate(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(callBack!=null)
                            callBack.callback(false);
                    }
                }else {
                    if(callBack!=null)
                        callBack.callback(false);
                }
            }

            @Override
            public void onFailure(HttpException exception, String errMessage) {
                if(callBack!=null)
                    callBack.callback(false);
            }
        });
    }



    /**
     * Status values: 0 means a record exists for countryId, 1 means the query failed or could not
     * be parsed, 2 means a trial upload failed and 3 means no record exists. callBack may run on
     * the HTTP callback thread or the worker thread.
     */
    public void syncBeforeToPurchasePage(final String countryId,final CallBack callBack) {
            HttpServicesImp.getInstance().queryExpireTime(new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(final String result, final boolean isSuccess) {
                    Debuglog.i("result","result-->"+result);
                    new Thread(){
                        @Override
                        public void run() {
                            if (isSuccess) {
                                try {
                                    SettingUtil.getInstance().setSyncStatus(true);
                                    MapExpireTimeOperDb.getInstance().clearSyncRecords();
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONArray array = jsonObject.getJSONArray("infor");
                                    if(array != null && array.length() != 0) {
                                        List<MapExpireTimeBean> beans = new Gson().fromJson(array.toString(), new TypeToken<List<MapExpireTimeBean>>() {
                                        }.getType());
                                        MapExpireTimeOperDb.getInstance().saveOrUpdateAll(beans);
                                    }
                                    // The record check waits until pending trial records have been
                                    // uploaded, so a trial created locally counts as a record.
                                    updateTryRecords(new HttpCallBack() {
                                        @Override
                                        public void callback(boolean success) {
                                            if(success){
                                                MapExpireTimeBean record = MapExpireTimeOperDb.getInstance().getRecordByPackageId(countryId,0);
                                                if(record != null) {//已购买 过期和未过期
                                                    if(callBack!=null)
                                                        callBack.callback(0);
                                                }else {
                                                    //未购买 展示购买页
                                                    if(callBack!=null)
                                                        callBack.callback(3);
                                                }
                                            }else {
                                                if(callBack!=null)
                                                    callBack.callback(2);
                                            }
                                        }
                                    });
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    if(callBack!=null)
                                        callBack.callback(1);
                                }
                            } else if(callBack!=null) {
                                callBack.callback(1);
                            }
                        }
                    }.start();

                }

        @Override
        public void onFailure(HttpException exception, String errMessage) {
             if(callBack!=null)
                 callBack.callback(1);
        }
    });
}

 /**
  * callBack is called without a null check here and in the setup listener, so it must not be null.
  * 4 means no network and 5 means billing is unavailable.
  */
 public void jumpToPurchasePage(final String countryId,final CallBack callBack) {
     if (!Tools.isNetworkConnected()) {
            callBack.callback(4);
            return;
       }
        if(VersionDef.GOOGLE_PLAY_VERSION){
            // Setup starts at most once until reset; its result decides every later jump.
            if(!isInit){
                isInit = true;
                GooglePlayLogic.getInstance().startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isFailure()) {
                            isSupportV3 = false;
                            callBack.callback(5);
                            return;
                        }
                        isSupportV3 = true;
                        syncBeforeToPurchasePage(countryId, callBack);
                    }
                });
            }else if(!isSupportV3)
            {
                callBack.callback(5);
            }else {
                syncBeforeToPurchasePage(countryId,callBack);
            }

    }else {
            syncBeforeToPurchasePage(countryId,callBack);
        }


    }

    /**
     * Uploads all pending records at once. callback(true) fires when there are none, or when the
     * reply that arrives last succeeds. Each failure calls false, so callers may get several
     * calls. With three records where the second fails, the order is false, then true when the
     * third reply succeeds.
     */
    public void updateTryRecords(final HttpCallBack callback) {
        final List<MapExpireTimeBean> datas = MapExpireTimeOperDb.getInstance().getUnUpdateRecords();
        if (datas==null || datas.size() == 0) {
            if (callback != null) {
                callback.callback(true);
            }
            return;
        }
        // Only the size matters: it counts how many replies have arrived.
        final List<String> count = new ArrayList<>();
        for (int i=0;i<datas.size();i++){
            updateTryRecord(datas.get(i), new HttpCallBack() {
                @Override
                public void callback(boolean success) {
                    count.add(""+count.size());
                    if(!success){
                        if(callback!=null){
                            callback.callback(false);
                        }
                    }else {
                        if(count.size()==datas.size()){
                            if(callback!=null){
                                callback.callback(true);
                            }
                        }
                    }

                }
            });
        }


    }




    /**
     * 0 means no time and gives false; a time after 2110-2-1 counts as perpetual. The date is
     * parsed again on every call.
     */
    public boolean isPerpetual(long time) {
        if(time==0){
            return false;
          }
        long timeIn2110 = DateUtils.strToDate("2110-2-1").getTime();
        if(time>timeIn2110)
             return true;
        return false;
    }

    public interface CallBack {
        void callback(int status);
    }

    public interface HttpCallBack {
        void callback(boolean success);
    }




    /**
     * The payload must not be null, and it must equal the fixed string exactly.
     */
    boolean verifyDeveloperPayload(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        if(payload.equals("synoria product"))
            return true;
        return false;
    }

    /**
     * Returns silently, without calling callBack, until the sync flag has been set.
     */
    public void updatePurchaseRecord(final String countryId, int optionType, final float price, final int puchashDays, final String purchaseName, final CallBack callBack) {
        if(!SettingUtil.getInstance().getSyncStatus())
            return;
        final MapExpireTimeBean bean = new MapExpireTimeBean();
        bean.setOptionType(optionType);
        bean.setPackageId(countryId);
        bean.setPurchaseDays(puchashDays);
        // This current time is only a placeholder until the server's expire time replaces it.
        bean.setExpireTime(System.currentTimeMillis());
        HttpServicesImp.getInstance().updatePurchaseRecord(bean, price, purchaseName, System.currentTimeMillis(),bean.getPurchaseDays(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // This reply nests its times in an "infor" object, while updateTryRecord
                        // reads them from the top level.
                        JSONObject infor = jsonObject.getJSONObject("infor");
                        long beginTime = infor.getLong("beginTime");
                        bean.setBeginTime(beginTime);
                        long expireTime = infor.getLong("expireTime");
                        bean.setExpireTime(expireTime);
                        bean.setType(0);
                        MapExpireTimeOperDb.getInstance().saveOrUpdate(bean);
                        CTopWnd.expireMap.clear();
                        if(callBack!=null)
                            callBack.callback(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures never call callBack, so a caller waiting for status 0 gets no answer.
            @Override
            public void onFailure(HttpException exception, String errMessage) {

            }
        });
    }




    /**
     * Synchronized so that increments from several threads are not lost.
     */
    public synchronized void addCount(){
        count++;
        Debuglog.i("count",""+count);
    }

}
