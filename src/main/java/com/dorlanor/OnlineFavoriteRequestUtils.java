/*
 * Sends a user's favorites to a remote HTTP service and reads them back: single add and update, a
 * batch sync of added, changed and deleted items, and paged listing. Each request method builds a
 * flat map of string form fields, adds the channel field and a SHA-1 sign from getSignSHA1, and
 * posts the map through CommonSynoriaHttpUtils to a path under CommonVersionDef.SERVICEURL.
 * Replies arrive asynchronously in OkGo StringCallback handlers, which pass the raw body and the
 * verdict of isSuccess to the caller's OnlineFavoriteCallback. The batch sync also keeps
 * CommonApplication.isSyncingFavorite true while its request is in flight.
 */
package com.dorlanor;

import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.shopplatform.utils.Debuglog;
import com.common.utils.tools.SHA1Util;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dorlanor.bean.OnlineBatchFavoriteBean;
import com.dorlanor.bean.OnlineFavoriteBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as one shared instance from getInstance; the constructor is private.
 */
public class OnlineFavoriteRequestUtils {

    /**
     * Sent as the channel field of every request, and also the first part of the text hashed into
     * the sign.
     */
    private String channel = "favorite_module";
    /**
     * Second part of the signed text, between channel and the id; it is never sent as a field of
     * its own.
     */
    private String key = "YOUR_SIGN_KEY";
    /**
     * Appended after the id as the last part of the signed text.
     */
    private static String specialChar = "@";

    private static OnlineFavoriteRequestUtils instance;

    /**
     * Creates the instance on the first call; the lock and the second null check stop two threads
     * racing on that first call from each building one, and later calls return the same object.
     */
    public static OnlineFavoriteRequestUtils getInstance() {
        if (instance == null) {
            synchronized (OnlineFavoriteRequestUtils.class) {
                if (instance == null) {
                    instance = new OnlineFavoriteRequestUtils();
                }
            }
        }
        return instance;
    }

    private OnlineFavoriteRequestUtils() {
    }

    /**
     * 计算sign
     */
    public String getSignSHA1(String userId) {
        // The hashed text is channel, key, id and "@" joined with no separator, so for id "42" the
        // input is channel + key + "42@"; changing any part or its order changes every sign the
        // service must check.
        return SHA1Util.toSHA1(channel + key + userId + specialChar);
    }


    /**
     * 添加收藏
     */
    public void addFavorite(long userId, long loginId, OnlineFavoriteBean bean, final OnlineFavoriteCallback callback) {
        // Values joined with "" are sent as their text form, so a null object among them becomes
        // "null", while the name, address, photo path, photo URL, poiStaticName and addtionInfo
        // getters are put as they return and may be null.
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("userId", userId + "");
        paramsMap.put("loginId", loginId + "");
        paramsMap.put("channel", channel + "");
        // The sign is built from the bean's own user id, not from the userId argument sent in the
        // userId field.
        paramsMap.put("sign", getSignSHA1(bean.getUserId() + ""));
        paramsMap.put("favoriteType", bean.getFavoriteType() + "");

        paramsMap.put("createTime", bean.getCreateTime() + "");
        paramsMap.put("mercatX", bean.getMercatX() + "");
        paramsMap.put("mercatY", bean.getMercatY() + "");

        paramsMap.put("name", bean.getName());
        paramsMap.put("nameZH", bean.getNameZH());
        paramsMap.put("nameEN", bean.getNameEN());
        paramsMap.put("nameLOCAL", bean.getNameLOCAL());

        paramsMap.put("addressName", bean.getAddressName());
        paramsMap.put("addressNameZH", bean.getAddressNameZH());
        paramsMap.put("addressNameEN", bean.getAddressNameEN());
        paramsMap.put("addressNameLOCAL", bean.getAddressNameLOCAL());

        paramsMap.put("mainPhoto", bean.getMainPhoto() + "");
        paramsMap.put("offlinePhotoPath", bean.getOfflinePhotoPath());
        paramsMap.put("onlinePhotoUrl", bean.getOnlinePhotoUrl());
        paramsMap.put("itemType", bean.getItemType() + "");

        paramsMap.put("itemId", bean.getItemId() + "");
        paramsMap.put("poiStaticName", bean.getPoiStaticName());
        paramsMap.put("poiStaticLng", bean.getPoiStaticLng() + "");
        paramsMap.put("poiStaticLat", bean.getPoiStaticLat() + "");

        paramsMap.put("poiType", bean.getPoiType() + "");
        paramsMap.put("poiRecomType", bean.getPoiRecomType() + "");
        paramsMap.put("poiSubType", bean.getPoiSubType() + "");
        paramsMap.put("addtionInfo", bean.getAddtionInfo());

        // The post is asynchronous: this method returns before any reply, and the outcome reaches
        // the caller only through callback.
        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "favorite/addFavorite.do",
                paramsMap, new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The caller is told only when the reply is successful with status 200;
                        // any other reply that lands here reaches no callback. isSuccess then
                        // checks the service's own code inside the body.
                        if (response.isSuccessful() && response.code() == 200) {
                            String result = response.body();
                            if (callback != null) callback.onSuccess(result, isSuccess(result));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The body, which may be null, serves both as the exception message and as
                        // the msg argument.
                        if (callback != null) callback.onFailure(new Exception(response.body()), response.body());
                    }
                });
    }

    /**
     * 修改收藏
     */
    public void updateFavorite(long userId, long loginId, OnlineFavoriteBean bean, final OnlineFavoriteCallback callback) {
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("userId", userId + "");
        paramsMap.put("loginId", loginId + "");
        paramsMap.put("channel", channel + "");
        // Same fields as addFavorite plus favoriteId; here both favoriteId and the sign come from
        // the bean's oid rather than from a user id.
        paramsMap.put("sign", getSignSHA1(bean.getOid() + ""));
        paramsMap.put("favoriteType", bean.getFavoriteType() + "");
        paramsMap.put("favoriteId", bean.getOid() + "");

        paramsMap.put("createTime", bean.getCreateTime() + "");
        paramsMap.put("mercatX", bean.getMercatX() + "");
        paramsMap.put("mercatY", bean.getMercatY() + "");

        paramsMap.put("name", bean.getName());
        paramsMap.put("nameZH", bean.getNameZH());
        paramsMap.put("nameEN", bean.getNameEN());
        paramsMap.put("nameLOCAL", bean.getNameLOCAL());

        paramsMap.put("addressName", bean.getAddressName());
        paramsMap.put("addressNameZH", bean.getAddressNameZH());
        paramsMap.put("addressNameEN", bean.getAddressNameEN());
        paramsMap.put("addressNameLOCAL", bean.getAddressNameLOCAL());

        paramsMap.put("mainPhoto", bean.getMainPhoto() + "");
        paramsMap.put("offlinePhotoPath", bean.getOfflinePhotoPath());
        paramsMap.put("onlinePhotoUrl", bean.getOnlinePhotoUrl());
        paramsMap.put("itemType", bean.getItemType() + "");

        paramsMap.put("itemId", bean.getItemId() + "");
        paramsMap.put("poiStaticName", bean.getPoiStaticName());
        paramsMap.put("poiStaticLng", bean.getPoiStaticLng() + "");
        paramsMap.put("poiStaticLat", bean.getPoiStaticLat() + "");

        paramsMap.put("poiType", bean.getPoiType() + "");
        paramsMap.put("poiRecomType", bean.getPoiRecomType() + "");
        paramsMap.put("poiSubType", bean.getPoiSubType() + "");
        paramsMap.put("addtionInfo", bean.getAddtionInfo());

        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "favorite/updateFavorite.do",
                paramsMap, new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful() && response.code() == 200) {
                            String result = response.body();
                            if (callback != null) callback.onSuccess(result, isSuccess(result));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (callback != null) callback.onFailure(new Exception(response.body()), response.body());
                    }
                });
    }

    /**
     * 同步收藏(批量)
     */
    public void updateBatchFavorite(String userId, String loginId, List<OnlineBatchFavoriteBean> addList, List<OnlineBatchFavoriteBean> modifyList,
                                    List<String> deleteIds, String bReturnAll, final OnlineFavoriteCallback callback) {
        // userId and loginId are already strings, so joining them with "" only turns a null into
        // the text "null".
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", userId + "");
        paramsMap.put("loginId", loginId + "");

        // bReturnAll must not be null. Only the exact text "false" attaches ladd, lmodify and
        // ldelete; any other value, such as "true", sends just the ids, bReturnAll, channel and
        // sign.
        if (bReturnAll.equals("false")) {
            // A null or empty list adds no field at all rather than an empty array.
            if (addList != null && addList.size() > 0) {
                String lmodify = "";
                // Each pass serializes the whole list again, so ladd ends as one JSON array of
                // every item, however many there are.
                for (int i = 0; i < addList.size(); i++) {
                    lmodify = new Gson().toJson(addList);
                }
                paramsMap.put("ladd", lmodify);
            }

            if (modifyList != null && modifyList.size() > 0) {
                String lmodify = "";
                // Every pass rebuilds the whole array and only passes before the last add a
                // trailing comma. With three items, passes 0 and 1 write the array plus ",", and
                // pass 2 overwrites it with the plain array, so any non-empty list ends as the
                // plain array.
                for (int i = 0; i < modifyList.size(); i++) {
                    if (i != modifyList.size() - 1) {
                        lmodify = new Gson().toJson(modifyList) + ",";
                    } else {
                        lmodify = new Gson().toJson(modifyList);
                    }
                }
                paramsMap.put("lmodify", lmodify);
                Debuglog.i("@@##", "lmodify-->" + lmodify);
            }
            if (deleteIds != null && deleteIds.size() > 0) {
                // Deleted items go as an array of objects holding only oid; ids "5" and "9" give
                // [{"oid":"5"},{"oid":"9"}].
                JSONArray ldeleteArray = new JSONArray();
                try {
                    for (int i = 0; i < deleteIds.size(); i++) {
                        String oid = deleteIds.get(i);
                        JSONObject myObject = new JSONObject();
                        myObject.put("oid", oid);
                        ldeleteArray.put(myObject);
                    }
                    // If building the array throws, the catch below leaves ldelete unset and the
                    // request still goes out.
                    paramsMap.put("ldelete", ldeleteArray.toString());
                    Debuglog.i("@@##", "ldelete-->" + ldeleteArray.toString());
                } catch (Exception e) {
                }
            }
        }
        paramsMap.put("bReturnAll", bReturnAll + "");
        paramsMap.put("channel", channel + "");
        // The sign is built from the userId string.
        paramsMap.put("sign", getInstance().getSignSHA1(userId + ""));

        // The flag is set just before posting and cleared first in both handlers, so it stays true
        // until a reply or error arrives; it is cleared even when onSuccess gets a non-200 reply.
        CommonApplication.isSyncingFavorite = true;
        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "favorite/syncronizeFavorite.do", paramsMap, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                CommonApplication.isSyncingFavorite = false;
                Debuglog.i("@@##", "onSuccess-->" + response.body());
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    if (callback != null) callback.onSuccess(result, isSuccess(result));
                }
            }

            @Override
            public void onError(Response<String> response) {
                CommonApplication.isSyncingFavorite = false;
                Debuglog.i("@@##", "onError-->" + response.message());
                if (callback != null) callback.onFailure(new Exception(response.body()), response.body());
            }
        });


    }

    /**
     * 获取收藏列表
     */
    public void getFavorites(long userId, int itemType, int favoriteType, int pageNum, int count, final OnlineFavoriteCallback callback) {
        // Requests one page of favorites filtered by itemType and favoriteType; pageNum and count
        // are passed through unchecked, and the sign is built from userId.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", userId + "");
        paramsMap.put("channel", channel + "");
        paramsMap.put("sign", getInstance().getSignSHA1(userId + ""));
        paramsMap.put("itemType", itemType + "");

        paramsMap.put("favoriteType", favoriteType + "");
        paramsMap.put("pageNum", pageNum + "");
        paramsMap.put("count", count + "");


        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "favorite/getFavorite.do",
                paramsMap, new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful() && response.code() == 200) {
                            String result = response.body();
                            if (callback != null) callback.onSuccess(result, isSuccess(result));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (callback != null) callback.onFailure(new Exception(response.body()), response.body());
                    }
                });
    }


    /**
     * Returns true only when result parses as a JSON object whose code field reads "00". Null,
     * empty or unparseable text gives false, as does a missing code, since optString then yields
     * an empty string. {"code":"00"} gives true; {"code":0} makes optString return "0", so it
     * gives false.
     */
    public boolean isSuccess(String result) {
        if (!TextUtils.isEmpty(result)) {
            JSONObject resultJson = null;
            try {
                resultJson = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (resultJson == null) {
                return false;
            }
            String code = resultJson.optString("code");
            if ("00".equals(code)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Every request method reports here. onSuccess gets the raw body string as responseInfo plus
     * the isSuccess verdict, so the caller still parses the body itself; onFailure is called from
     * the onError handlers with the error body.
     */
    public interface OnlineFavoriteCallback {
        void onSuccess(Object responseInfo, boolean isSuccess);

        void onFailure(Exception error, String msg);
    }
}
