/*
 * Wraps the trip-sharing, order, payment, hotel and user server endpoints as static methods that
 * send form POST requests through OkHttpUtils and pass the response to a caller-supplied
 * StringCallback. Most methods pick an endpoint URL and hand the caller's parameter map to
 * executePost, which first strips entries whose key or value is null or empty (removeNullEntry)
 * and then posts with 20-second timeouts. hotelSharingActivitySend builds its own form instead,
 * packing optional listing details and photo records into two JSON strings. getOrderSignSHA1
 * derives a SHA-1 signature string from a fixed channel, a key and the user id.
 */
package com.synoria.utils;

import android.text.TextUtils;

import com.synoria.tripsharing.bean.PhotoReturnBean;
import com.synoria.tripsharing.bean.SharingJsonBean;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpUtiils {
    
    /**
     * Every endpoint constant below appends a path to this base and is computed once, when the
     * class initialises; the hotel and user methods near the end read VersionDef.SERVICEURL again
     * on each call instead.
     */
    private static final String SERVICEURL = VersionDef.SERVICEURL;
    
    //增加分享
    private static final String queryTripSharingHotalURL = SERVICEURL + "tripsharing/addTripSharing.do";

    //查询行程分享（分页）
    private static final  String queryTripSharingAroundByPageURL = SERVICEURL + "tripsharing/queryTripSharingAroundByPage.do";

    //查询行程分享（边框）
    private static final  String queryTripSharingAroundByRectURL = SERVICEURL + "tripsharing/queryTripSharingByRect.do";

    //查询行程分享（ids）
    private static final  String queryTripSharingById = SERVICEURL + "tripsharing/queryTripSharingByIds.do";

    //查询个人发布
    private static final String queryTripSharingObtainReleaseURL =  SERVICEURL + "tripsharing/querySellerTripShareingByUserId.do";

    //查询已购买
    private static final String queryTripSharingPaidURL = SERVICEURL + "order/getOrderByTypeByPage.do";

    //点赞
    private static final String queryTripSharingFabulousURL = SERVICEURL + "tripsharing/likeTripSharing.do";

    //点赞取消
    private static final String queryTripSharingCancleLFabulousURL = SERVICEURL + "tripsharing/cancleLikeTripSharing.do";

    //删除行程分享
    private static final String queryTripSharingdeleteTripSharingURL = SERVICEURL + "tripsharing/deleteTripSharing.do";

    //发布确认
    private static final String queryTripSharingSellerConfirmeduURL = SERVICEURL + "tripsharing/sellerConfirmedTripShareing.do";

    //购买取消
    private static final String queryTripSharingBuyersCancelURL = SERVICEURL + "tripsharing/buyerCancelTripShareing.do";

    //购买确认
    private static final String queryTripSharingBuyersConfirmedURL = SERVICEURL + "tripsharing/buyerConfirmedTripShareing.do";

    //已购买删除
    private static final String queryTripSharingBuyersDeleteURL = SERVICEURL + "tripsharing/buyerDeleteTripShareing.do";

    //删除个人发布
    private static final String queryTripSharingsellerDeleteURL = SERVICEURL + "tripsharing/sellerDeleteTripShareing.do";

    //发布行程分享
    private static final String queryTripSharingReleaseURL = SERVICEURL + "tripsharing/addTripSharing.do";

    //修改发布行程分享
    private static final String queryTripSharingUpdateURL = SERVICEURL + "tripsharing/updateTripSharing.do";

    //购买
    private static final String queryTripSharingBuyerBuyURL = SERVICEURL + "tripsharing/buyerBuyTripShareing.do";
    
    //修改信用卡
    private static final String queryModifyCardURL = SERVICEURL + "payment/modifyCreditCard.do";
    
    //增加信用卡
    private static final String queryUpCardURLURL = SERVICEURL + "payment/addCreditCard.do";

    //查询行程分享（ids）
    private static final String queryTripSharingByIdsURL = SERVICEURL + "tripsharing/queryTripSharingByIds.do";

    //查询支付方式
    private static final String queryPaymentModeURL = SERVICEURL + "payment/queryPaymentMode.do";

    //删除支付方式
    private static final String querydeletePaymentModeURL = SERVICEURL + "payment/deletePaymentMode.do";

    /**
     * The channel, the key and the "@" suffix are joined around the user id in a fixed order, so
     * changing any of them or their order changes every signature produced.
     */
    private static String orderChannel = "order_module";
    private static String orderKey = "ORDER_KEY_PLACEHOLDER";
    private static String specialChar = "@";
    /**
     * Returns whatever SHA1Util.toSHA1 yields for channel + key + userId + "@"; a null userId is
     * joined as the text "null" rather than failing.
     */
    public static String getOrderSignSHA1(String userId){
        String signStr = SHA1Util.toSHA1(orderChannel+orderKey+userId+specialChar);

        return signStr;
    }

    /**
     * 酒店分享上传接口
     */
    PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
    /**
     * Precondition: the nine keys read below with maps.get(...).toString() (sharingType through
     * detailedInfo) must be present, otherwise a NullPointerException is thrown before any request
     * is sent.
     */
    public static void hotelSharingActivitySend(Map <String,String> maps, List<PhotoReturnBean> httpPhotoBean , StringCallback sCallback){
        SharingJsonBean sharingJsonBean = new SharingJsonBean();
        List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanLists = new ArrayList<>();
        // Each of the thirteen optional details is set only when its key exists and its value is
        // not the empty string; a key that is present but mapped to null throws
        // NullPointerException at the equals call.
        if(maps.containsKey("address")&&(!maps.get("address").equals("")) )
            sharingJsonBean.setAddress(maps.get("address").toString());
        if(maps.containsKey("totalPrice")&&(!maps.get("totalPrice").equals("")) )
            sharingJsonBean.setTotalPrice(maps.get("totalPrice").toString());
        if(maps.containsKey("totalPriceCurrency")&&(!maps.get("totalPriceCurrency").equals("")))
            sharingJsonBean.setTotalPriceCurrency(maps.get("totalPriceCurrency").toString());
        if(maps.containsKey("star")&&(!maps.get("star").equals("")) )
            sharingJsonBean.setStar(maps.get("star").toString());
        if(maps.containsKey("totalGuest")&&(!maps.get("totalGuest").equals("")) )
            sharingJsonBean.setTotalGuest(maps.get("totalGuest").toString());
        if(maps.containsKey("offerPlace")&&(!maps.get("offerPlace").equals("")) )
            sharingJsonBean.setOfferPlace(maps.get("offerPlace").toString());
        if(maps.containsKey("gender")&&(!maps.get("gender").equals("")) )
            sharingJsonBean.setGender(maps.get("gender").toString());
        if(maps.containsKey("bedtype")&&(!maps.get("bedtype").equals("")) )
            sharingJsonBean.setBedtype(maps.get("bedtype").toString());
        if(maps.containsKey("roomName")&&(!maps.get("roomName").equals("")) )
            sharingJsonBean.setRoomName(maps.get("roomName").toString());
        if(maps.containsKey("roomSurface")&&(!maps.get("roomSurface").equals("")) )
            sharingJsonBean.setRoomSurface(maps.get("roomSurface").toString());
        if(maps.containsKey("roomSurfaceUnit")&&(!maps.get("roomSurfaceUnit").equals("")) )
            sharingJsonBean.setRoomSurfaceUnit(maps.get("roomSurfaceUnit").toString());
        if(maps.containsKey("freeBreakfast")&&(!maps.get("freeBreakfast").equals("")) )
            sharingJsonBean.setFreeBreakfast(maps.get("freeBreakfast").toString());
        if(maps.containsKey("yourOffer")&&(!maps.get("yourOffer").equals("")) )
            sharingJsonBean.setYourOffer(maps.get("yourOffer").toString());
        // Converts each photo into the upload shape; getId() must hold a decimal long, otherwise
        // Long.parseLong throws NumberFormatException and nothing is posted. Example: id "1057"
        // becomes photoId 1057.
        for (int i = 0; i<httpPhotoBean.size(); i++){
            PhotoReturnBean.PhotoReturnUploadBean photoReturnBean = new PhotoReturnBean.PhotoReturnUploadBean();
            photoReturnBean.setPhotoId(Long.parseLong(httpPhotoBean.get(i).getId()));
            photoReturnBean.setUrl(httpPhotoBean.get(i).getPhotoUrl()); 
            photoReturnBean.setThumUrl(httpPhotoBean.get(i).getPhotoCompressUrl());
            photoReturnBean.setVideoUrl(httpPhotoBean.get(i).getVideoCompression());
            photoBeanLists.add(photoReturnBean);
        }
        // Appending "" turns the stored ids into strings for the form; both are read from the
        // SettingUtil singleton at call time.
        String userId = SettingUtil.getInstance().getUserId()+"";
        String loginId = SettingUtil.getInstance().getLoginId()+"";
        Debuglog.i("酒店上传字符串","酒店上传字符串"+new Gson().toJson(photoBeanLists));
        // This request skips removeNullEntry and sets no timeouts, so the library defaults apply
        // and empty values, such as an empty detailedInfo, are still sent; additionInfo and photos
        // carry the two JSON strings built above.
        OkHttpUtils.post()
                .url(queryTripSharingHotalURL)
                .addParams("userId", userId)
                .addParams("loginId", loginId)
                .addParams("sharingType", maps.get("sharingType").toString())
                .addParams("sharingName", maps.get("sharingName").toString())
                .addParams("posX", maps.get("posX").toString())
                .addParams("posY", maps.get("posY").toString())
                .addParams("checkInDate", maps.get("checkInDate").toString())
                .addParams("checkOutDate", maps.get("checkOutDate").toString())
                .addParams("sharingPrice", maps.get("sharingPrice").toString())
                .addParams("currency", maps.get("currency").toString())
                .addParams("detailedInfo", maps.get("detailedInfo").toString())
                .addParams("additionInfo", new Gson().toJson(sharingJsonBean))
                .addParams("photos", new Gson().toJson(photoBeanLists))
                .build()
                .execute(sCallback);
    }
    
    /**
     * Mutates the caller's map: entries with null or empty keys or values are removed before
     * posting, so a map whose key set does not support removal throws
     * UnsupportedOperationException. Connect, read and write timeouts are each 20,000 ms. Example:
     * {"page":"1","keyword":""} is posted as page=1 only.
     */
    private static void executePost(String url, Map<String,String> maps,StringCallback sCallback){
        removeNullEntry(maps);
        PostFormBuilder post = OkHttpUtils.post().url(url).params(maps);
        post.build().connTimeOut(20*1000).readTimeOut(20*1000).writeTimeOut(20*1000).execute(sCallback);
    }
    
    
    /**
     * Like every wrapper that calls executePost, this returns nothing; the server's answer reaches
     * the caller only through sCallback.
     */
    public static void querydeletePaymentMode(Map <String,String> maps , StringCallback sCallback){
        Debuglog.d("queryTripSharingAroundByPageURL",queryPaymentModeURL);
        executePost(querydeletePaymentModeURL, maps, sCallback);
    }

    public static void queryPaymentMode(Map <String,String> maps , StringCallback sCallback){
        Debuglog.d("queryTripSharingAroundByPageURL",queryPaymentModeURL);
        executePost(queryPaymentModeURL, maps, sCallback);
    }
    
    public static void queryModifyCard(Map <String,String> maps , StringCallback sCallback){
        Debuglog.d("queryTripSharingAroundByPageURL",queryPaymentModeURL);
        executePost(queryModifyCardURL ,maps, sCallback);
    }
    
    public static void queryUpCardURL(Map <String,String> maps , StringCallback sCallback){
        Debuglog.d("queryTripSharingAroundByPageURL",queryPaymentModeURL);
        executePost(queryUpCardURLURL ,maps, sCallback);
    }

    /**
     * Posts to addTripSharing.do, the same path as queryTripSharingRelease, but with the caller's
     * map filtered by executePost rather than the fixed form of hotelSharingActivitySend.
     */
    public static void queryTripSharingHotal (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingHotalURL, maps, sCallback);

    }

    /**
     * Same queryTripSharingByIds.do path as queryTripSharingById below.
     */
    public static void queryTripSharingByIds (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingByIdsURL, maps, sCallback);
    }

    public static void queryTripSharingBuyerBuy (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingBuyerBuyURL, maps, sCallback);
    }

    public static void queryTripSharingRelease (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingReleaseURL, maps, sCallback);
    }

    /**
     * Key filtering runs before value filtering; both passes remove through the key-set iterator,
     * so the map itself shrinks.
     */
    public static void removeNullEntry(Map map) {
        removeNullKey(map);
        removeNullValue(map);
    }

    /**
     * Feeds each key to remove, so an entry with a null key or an empty String key is dropped.
     * Example: {""="x", "a"="1"} becomes {"a"="1"}.
     */
    public static void removeNullKey(Map map) {
        Set set = map.keySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            remove(key, iterator);
        }
    }

    /**
     * Looks up each value by its key and applies the same emptiness test, so entries whose value
     * is "" or null are dropped, while "0" or " " are kept.
     */
    public static void removeNullValue(Map map) {
        Set set = map.keySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            Object value = map.get(key);
            remove(value, iterator);
        }
    }

    /**
     * Decides emptiness by runtime type: a String when its length is zero, a Collection, Map or
     * Object[] when it has no elements, and null always; any other object, such as an Integer, is
     * kept. Removal goes only through iterator.remove(), so the loops over the key set keep
     * iterating without a ConcurrentModificationException.
     */
    private static void remove(Object value, Iterator iterator) {
        if (value instanceof String) {
            if (TextUtils.isEmpty((String) value)) {
                iterator.remove();
            }
        } else if (value instanceof Collection) {
            Collection collection = (Collection) value;
            if (collection == null || collection.isEmpty()) {
                iterator.remove();
            }
        } else if (value instanceof Map) {
            Map m = (Map) value;
            if (m == null || m.isEmpty()) {
                iterator.remove();
            }
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            if (array == null || array.length <= 0) {
                iterator.remove();
            }
        } else if (value == null) {
            iterator.remove();
        }
    }

    /**
     * The filtering here is repeated inside executePost, which finds nothing more to remove the
     * second time.
     */
    public static void queryTripSharingUpdate (Map <String,String> maps , StringCallback sCallback){
        removeNullEntry(maps);
        executePost(queryTripSharingUpdateURL, maps, sCallback);
    }

    /**
     * Targets the order module (getOrderByTypeByPage.do) rather than a tripsharing path.
     */
    public static void queryTripSharingPaid (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingPaidURL, maps, sCallback);
    }

    public static void queryTripSharingObtainRelease (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingObtainReleaseURL, maps, sCallback);
    }

    public static void queryTripSharingSellerConfirmed (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingSellerConfirmeduURL, maps, sCallback);
    }

    public static void queryTripSharingFabulous (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingFabulousURL, maps, sCallback);
    }

    public static void queryTripSharingBuyersConfirmed (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingBuyersConfirmedURL, maps, sCallback);
    }

    public static void queryTripSharingBuyersCancel (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingBuyersCancelURL, maps, sCallback);
    }

    public static void queryTripSharingBuyersDelete (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingBuyersDeleteURL, maps, sCallback);
    }

    public static void queryTripSharingdeleteTrip (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingdeleteTripSharingURL, maps, sCallback);
    }

    public static void queryTripSharingsellerDelete (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingsellerDeleteURL, maps, sCallback);
    }

    public static void queryTripSharingCancleLFabulous (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingCancleLFabulousURL, maps, sCallback);
    }

    public static void queryTripSharingAroundByPage (Map <String,String> maps , StringCallback sCallback){
        Debuglog.d("queryTripSharingAroundByPageURL",queryTripSharingAroundByPageURL);
        executePost(queryTripSharingAroundByPageURL, maps, sCallback);
    }

    public static void queryTripSharingByRect (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingAroundByRectURL, maps, sCallback);
    }

    public static void queryTripSharingById (Map <String,String> maps , StringCallback sCallback){
        executePost(queryTripSharingById, maps, sCallback);
    }

    /**
     * Builds the URL from VersionDef.SERVICEURL at each call instead of using a cached constant,
     * as do the two hotel methods and searchUser that follow.
     */
    public static void searchExpediaHotelByLocation(Map <String,String> maps , StringCallback sCallback){
        executePost(VersionDef.SERVICEURL+"hotel/searchExpediaHotelByLocation.do", maps, sCallback);
    }
    
    public static void searchExpediaHotelByIdList(Map <String,String> maps , StringCallback sCallback){
        executePost(VersionDef.SERVICEURL+"hotel/searchExpediaHotelByIdList.do", maps, sCallback);
    }
    
    public static void queryMoreHotelByLocation(Map <String,String> maps , StringCallback sCallback){
        executePost(VersionDef.SERVICEURL+"hotel/queryMoreHotelByLocation.do", maps, sCallback);
    }

    public static void searchUser(Map <String,String> maps , StringCallback sCallback){
        executePost(VersionDef.SERVICEURL+"user/searchUser.do", maps, sCallback);
    }

    /**
     * Posts to a fixed absolute address instead of the configured base, so VersionDef.SERVICEURL
     * does not affect it.
     */
    public static void searchAppInfo(Map <String,String> maps , StringCallback sCallback){
        executePost("http://203.0.113.10:8086/TravelAction/outer/user/getAppInfor.do", maps, sCallback);
    }

}
