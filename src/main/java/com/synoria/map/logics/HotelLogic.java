/*
 * Wraps the hotel search, room availability and booking requests behind one shared instance, and
 * turns raw response strings into hotel summaries, room lists and booking results delivered
 * through callback interfaces. Each search builds a parameter map from the shared phone header,
 * locale and currency, then sends it through HttpUtiils. Each response string is handed to
 * parseHotelList on a new background thread, so success callbacks run off the thread that
 * delivered the response. parseHotelList writes the session id from each search into the shared
 * phone header, and the cache-paging methods send that value back, so a location search has to
 * come before paging with its cacheKey and cacheLocation. Room lookup goes from
 * searchAvailableRoom to parseRoom, which sorts offers into pay-now and pay-later lists. Booking
 * goes from bookHotel to reservCreditPayedHotel once an order is created, so on that path the
 * caller's callback fires from the second step.
 */
package com.synoria.map.logics;

import android.text.TextUtils;

import com.amazonaws.util.StringUtils;
import com.common.beans.hotelbean.HotelRoomResponseBean;
import com.common.beans.hotelbean.HotelSummary;
import com.common.beans.hotelbean.RoomImageBean;
import com.common.beans.hotelbean.RoomImages;
import com.common.beans.hotelbean.RoomInfo;
import com.common.download.ParseJson;
import com.common.utils.tools.HeaderUtils;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.db.FilterOperDb;
import com.synoria.map.HotelInfoBean;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.ExpediaOrderAdditionalBean;
import com.synoria.map.bean.HotelListBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the lazily created instance; everything the methods share lives in the
 * phone header, the settings and the filter database they read and write.
 */
public class HotelLogic {

    /**
     * Set on the first getInstance call and returned unchanged by every later call.
     */
    private static HotelLogic instance;
    private HotelLogic(){

    }

    /**
     * Tests for null once outside the class lock and again inside it, so two threads racing on the
     * first call still end up with one instance, and later calls skip locking.
     */
    public static HotelLogic getInstance(){
        if(instance == null){
            synchronized (HotelLogic.class){
                if(instance == null){
                    instance = new HotelLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 按酒店ID列表获取房价
     */
    public void getHotelPriceByList(String hotelData,String arrivalDate,String departureDate,int numberOfResults,String RoomGroup,int days,
                                           final HotelPriceCallBack callBack){
        // A null callback ends the call before any work, because results are reported only through
        // it.
        if(callBack == null){
            return;
        }

        // An empty id list reports failure at once without sending a request.
        if(TextUtils.isEmpty(hotelData)){
            callBack.callBack(false,null);
            return;
        }

        Map<String,String> params = new HashMap<>();
        // The client IP is added only when the header holds a non-blank one; the user agent string
        // combines the header's version name and client.
        if (!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
            params.put("customerIpAddress",HeaderUtils.getPhoneHeader().getIpAddress());
        }
        params.put("customerUserAgent", "boobuz/" + HeaderUtils.getPhoneHeader().getVersionName() + " (" + HeaderUtils.getPhoneHeader().getClient() + ") ");
        params.put("locale", Tools.getHotelLocale() + "");
        params.put("currencyCode", UnitConvert.getRequestCurrencyStr());
        params.put("hotelIdList",hotelData + "");
        // Detail data is turned off here, while the location searches turn it on; options asks
        // only for per-room rate details.
        params.put("includeDetails", false + "");
        params.put("arrivalDate",arrivalDate + "");
        params.put("departureDate",departureDate + "");
        params.put("numberOfResults",numberOfResults + "");
        params.put("RoomGroup",RoomGroup + "");
        params.put("options","ROOM_RATE_DETAILS");
        // Both rate types are requested; bookHotel later picks one of them per order from its
        // pay-now flag.
        params.put("rateType", "MerchantStandard|DirectAgency");
        HttpUtiils.searchExpediaHotelByIdList(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport error reports failure with a null list, on whatever thread the HTTP
                // library uses for errors.
                callBack.callBack(false,null);
            }

            @Override
            public void onResponse(final String response, int id) {
                // Parsing runs on a new thread, so the callback below runs on that thread, and a
                // caller that updates views has to switch back to the UI thread itself.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Debuglog.d("searchExpediaHotelByIdList", response);
                        // days is passed through so every parsed summary carries the night count
                        // used to build this request.
                        HotelInfoBean hotelInfo = parseHotelList(response,days);
                        // A null bean, null list or null summary list all mean failure; the empty
                        // list that parseHotelList builds for a no-results error passes this check
                        // and is reported as success.
                        if (null == hotelInfo
                                || null == hotelInfo.getHotelList()
                                || hotelInfo.getHotelList().getHotelSummary() == null) { // 失败
                            callBack.callBack(false,null);
                            return;
                        }
                        callBack.callBack(true,hotelInfo.getHotelList().getHotelSummary());
                    }
                }).start();
            }
        });
    }

    /**
     * Returns null on any exception or unrecognized service error, an empty result for the two
     * known no-results messages, and otherwise the Gson-mapped bean with days stamped on each
     * summary.
     */
    private HotelInfoBean parseHotelList(String response,int days){
        try {
            // for whole hotel list
            String wholeHotel = ParseJson.jsonToArray(response, "\\\"HotelSummary\\\"");
            // for one group hotel
            String hotelList = ParseJson.jsonToArray(wholeHotel, "\\\"RateInfo\\\"");
            // for room rate details
            String RoomRateDetails = ParseJson.jsonToArray(hotelList, "\\\"RoomRateDetails\\\"");
            // for nightly rate
            String nightlyRatePerRoom = ParseJson.jsonToArray(RoomRateDetails,
                    "\\\"NightlyRate\\\"");
            // for Surcharges Fee
            String surcharges = ParseJson.jsonToArray(nightlyRatePerRoom,
                    "\\\"Surcharge\\\"");
            // for Surcharges HotelFee
            String fee = ParseJson.jsonToArray(surcharges, "\\\"HotelFee\\\"");
            // for rooms
            String roomGroup = ParseJson.jsonToArray(fee, "\\\"Room\\\"");
            // The response string passes through ParseJson.jsonToArray once per key, and each call
            // takes the previous call's output, so adding, removing or reordering a key changes
            // what every later step receives.
            String childAges = ParseJson.jsonToArray(roomGroup,
                    "\\\"childAges\\\"");

            // Every '@' character is removed, in keys and values alike, before the string is
            // parsed as JSON.
            String newHotelDetail = childAges.replaceAll("@", "");
            JSONObject hotelObj = new JSONObject(newHotelDetail);
            // The outer object carries the payload as a string under response, which is parsed a
            // second time; getString throws when the key is missing, and the catch below turns
            // that into null.
            String responseStr = hotelObj.getString("response");
            if (responseStr == null) {
                return null;
            }
            JSONObject d = new JSONObject(responseStr);
            final JSONObject responseObj = d.optJSONObject("HotelListResponse");
            if (responseObj == null) {
                return null;
            }
            // Only the two listed presentation messages become an empty successful result with no
            // further pages; any other error message yields null, which callers report as failure.
            if (responseObj.optJSONObject("EanWsError") != null) {
                String errorStr = responseObj.optJSONObject("EanWsError").optString("presentationMessage");
                if(TextUtils.equals(errorStr, "No Results Available") || TextUtils.equals(errorStr, "TravelNow.com cannot service this request.")){
                    HotelInfoBean hotelInfoBean = new HotelInfoBean();
                    HotelListBean hotelListBean = new HotelListBean();
                    List<HotelSummary> hotelSummary = new LinkedList<>();
                    hotelListBean.setHotelSummary(hotelSummary);
                    hotelInfoBean.setHotelList(hotelListBean);
                    hotelInfoBean.setMoreResultsAvailable(false);
                    return hotelInfoBean;
                }
                return null;
            }

            Debuglog.d("responseObj", responseObj.toString());
            // A non-blank customerSessionId replaces the one held in the shared phone header, and
            // getMoreHotelPriceListByCache sends that stored value with its next request.
            String sessionId = responseObj.optString("customerSessionId");
            Debuglog.d("customerSessionId", sessionId);
            if(!StringUtils.isBlank(sessionId)){
                HeaderUtils.getPhoneHeader().setCustomerSessionId(sessionId);
            }
            Debuglog.d("PhoneHeader-customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
            Gson gson = new Gson();
            // Gson maps the whole HotelListResponse object, including the paging flag and the
            // cache pair, onto HotelInfoBean.
            HotelInfoBean hotelInfoBean = gson.fromJson(responseObj.toString(), HotelInfoBean.class);
            if(null == hotelInfoBean){
                return null;
            }
            HotelListBean hotelListBean = hotelInfoBean.getHotelList();
            if(hotelListBean == null){
                hotelListBean = new HotelListBean();
            }
            List<HotelSummary> hotelSummary = hotelListBean.getHotelSummary();
            if(hotelSummary == null){
                hotelSummary = new ArrayList<>();
            }

            // Stamps the request's night count on each summary, for example 2 for a two-night
            // stay.
            for(int i = 0;i < hotelSummary.size();i++){
                hotelSummary.get(i).setDays(days);

            }
            return hotelInfoBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads check-in, check-out and room group from the filter record with the given id and second
     * argument 2, then delegates to getHotelPriceByList and asks for up to 200 results.
     */
    public void getHotelPriceByCityByList(int IFilterID,String hotelData,final HotelPriceCallBack callBack){
        if(callBack == null){
            return;
        }
        DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(IFilterID, 2);
        long checkinTime = 0;
        long checkoutTime = 0;
        // Without a record, RoomGroup stays "2"; with a record, its room group is used even when
        // its dates are zero.
        String RoomGroup = "2";
        if(dbFilterBean != null){
            checkinTime = dbFilterBean.getCheckIn();
            checkoutTime = dbFilterBean.getCheckOut();
            RoomGroup = dbFilterBean.getRoomGroup();
        }
        // A zero check-in falls back to tomorrow through the day after, keeping the current time
        // of day; for example, a search run on the 10th checks in on the 11th and out on the 12th,
        // giving one night, and any check-out from the record is replaced as well.
        if(checkinTime == 0){
            Date dateTmp = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(dateTmp);
            calendar.add(Calendar.DATE, 1);
            checkinTime = calendar.getTime().getTime();
            calendar.add(Calendar.DATE, 1);
            checkoutTime = calendar.getTime().getTime();
        }
        // Nights are found by rounding the millisecond gap divided by 86,400,000, so a one-hour
        // daylight saving shift does not change the count. For example, a 48-hour gap gives 2 and
        // a 23-hour gap gives 1.
        int days = (int) Math.round((checkoutTime - checkinTime) / (3600.0 * 24 * 1000));
        // Millisecond stamps are divided by 1000 before formatting, and dates go out as
        // MM/dd/yyyy, the form every request in this class sends.
        getHotelPriceByList(hotelData,
                DateUtils.showDate(checkinTime / 1000, "MM/dd/yyyy"),
                DateUtils.showDate(checkoutTime / 1000, "MM/dd/yyyy"),
                200,RoomGroup,days,callBack);
    }

    /**
     * On every failure path success is false and the list is null; on success the list can still
     * be empty.
     */
    public interface HotelPriceCallBack{
        void callBack(boolean success, List<HotelSummary> hotelSummaryList);
    }

    /**
     * Location search whose callback hands back numberOfResults and requestFlag unchanged on every
     * path, so a caller can tell which request a reply answers; paging data comes back as cacheKey
     * and cacheLocation.
     */
    public void getHotelPriceListByLocation(int requestFlag, LatLngPoint latLngPoint,int searchRadius,String searchRadiusUnit,
                                            String arrivalDate,String departureDate,int numberOfResults,String RoomGroup,
                                            boolean moreResultsAvailable,String sort,float minRate,float maxRate,
                                            int minStar,int maxStar, String propertyCategory,
                                            int days,final HotelPriceCallBack2 callback){
        if(callback == null){
            return;
        }

        Map<String,String> params = new HashMap<>();
        if (!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
            params.put("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
        }
        params.put("customerUserAgent", "boobuz/" + HeaderUtils.getPhoneHeader().getVersionName() + " (" + HeaderUtils.getPhoneHeader().getClient() + ") ");
        params.put("locale", Tools.getHotelLocale() + "");
        params.put("currencyCode", UnitConvert.getRequestCurrencyStr() + "");
        // latLngPoint must be non-null; its dlat and dlng are sent as text.
        params.put("latitude",latLngPoint.dlat + "");
        params.put("longitude",latLngPoint.dlng + "");
        // Only a radius of exactly 30 is sent as 80; for example, 25 goes out as 25 and 50 as 50.
        params.put("searchRadius",(searchRadius == 30?80:searchRadius) + "");
        params.put("searchRadiusUnit",searchRadiusUnit + "");
        params.put("arrivalDate",arrivalDate + "");
        params.put("departureDate",departureDate + "");
        params.put("numberOfResults",numberOfResults + "");
        params.put("RoomGroup",RoomGroup);
        params.put("sort",sort);
        params.put("includeDetails", "true");
        params.put("rateType", "MerchantStandard|DirectAgency");
        Debuglog.i("@@##","minStar" + minStar + " maxStar " + maxStar);
        // Star limits are sent only for a narrowed range, because 1 to 5 and 0 to 0 both mean no
        // filter; for example, 3 and 5 send minStarRating 3 and maxStarRating 5.
        if(!(minStar == 1 && maxStar == 5) && !(minStar ==0 && maxStar == 0)){
            params.put("minStarRating",minStar + "");
            params.put("maxStarRating",maxStar + "");
        }
        params.put("moreResultsAvailable",moreResultsAvailable + "");
        // A zero rate means no bound, so each bound is added only when nonzero and goes out in
        // Java's float text form, for example 50.0.
        if(minRate != 0){
            params.put("minRate", minRate + "");
        }

        if(maxRate != 0){
            params.put("maxRate",maxRate + "");
        }

        // An empty or null category is left out, so the search is not narrowed by property type.
        if(!TextUtils.isEmpty(propertyCategory)){
            params.put("propertyCategory", propertyCategory + "");
        }

        HttpUtiils.searchExpediaHotelByLocation(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Debuglog.i("!!@@","load hotel  failed" + e.toString());
                // Failure reports a null list, no further pages and empty cache strings, together
                // with the caller's own numberOfResults and requestFlag.
                callback.callBack(false,null,false,"","",numberOfResults,requestFlag);
            }

            @Override
            public void onResponse(final String response, int id) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HotelInfoBean hotelInfo = parseHotelList(response,days);
                        if (null == hotelInfo ||
                                null == hotelInfo.getHotelList()
                                || hotelInfo.getHotelList().getHotelSummary() == null) { // 失败
                            callback.callBack(false,null,false,"","",numberOfResults,requestFlag);
                            return;
                        }
                        // On success the next-page flag and the cache pair from the response are
                        // passed on, ready for getMoreHotelPriceListByCache.
                        callback.callBack(true,hotelInfo.getHotelList().getHotelSummary(),hotelInfo.isMoreResultsAvailable(),
                                hotelInfo.getCacheKey(),hotelInfo.getCacheLocation(),numberOfResults,requestFlag);
                    }
                }).start();
            }
        });
    }

    /**
     * Runs the same search as the flag-based overload but returns the whole HotelInfoBean through
     * HotelRequestCallback, so the caller reads the summaries, paging flag and cache pair itself;
     * it also asks for summary options and limits radius and maximum rate differently.
     */
    public void getHotelPriceListByLocation(LatLngPoint latLngPoint,int searchRadius,String searchRadiusUnit,
                                            String arrivalDate,String departureDate,int numberOfResults,String RoomGroup,
                                            boolean moreResultsAvailable,String sort,float minRate,float maxRate,
                                            int minStar,int maxStar, String propertyCategory,
                                            int days,final HotelRequestCallback callback){
        if(callback == null){
            return;
        }

        Map<String,String> params = new HashMap<>();
        if (!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
            params.put("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
        }
        params.put("customerUserAgent", "boobuz/" + HeaderUtils.getPhoneHeader().getVersionName() + " (" + HeaderUtils.getPhoneHeader().getClient() + ") ");
        params.put("locale", Tools.getHotelLocale() + "");
        params.put("currencyCode", UnitConvert.getRequestCurrencyStr() + "");
        params.put("latitude",latLngPoint.dlat + "");
        params.put("longitude",latLngPoint.dlng + "");
        // Any radius of 20 or more is sent as 80; for example, 15 stays 15, while 20 and 50 both
        // become 80.
        params.put("searchRadius",(searchRadius >= 20?80:searchRadius) + "");
        params.put("searchRadiusUnit",searchRadiusUnit + "");
        params.put("arrivalDate",arrivalDate + "");
        params.put("departureDate",departureDate + "");
        params.put("numberOfResults",numberOfResults + "");
        params.put("RoomGroup",RoomGroup);
        params.put("sort",sort);
        params.put("includeDetails", "true");
        params.put("options", "HOTEL_SUMMARY,ROOM_RATE_DETAILS");
        params.put("rateType", "MerchantStandard|DirectAgency");
        if(!(minStar == 1 && maxStar == 5) && !(minStar ==0 && maxStar == 0)){
            params.put("minStarRating",minStar + "");
            params.put("maxStarRating",maxStar + "");
        }
        params.put("moreResultsAvailable",moreResultsAvailable + "");
        if(minRate != 0){
            params.put("minRate", minRate + "");
        }

        // maxRate at or above the limit is treated as "no upper limit"
        int maxRateLimit = 150;
        // Currency setting 0 raises the limit to 1000; with setting 0 a maxRate of 999 is sent and
        // 1000 is dropped, while with any other setting 149 is sent and 150 is dropped.
        if(SettingUtil.getInstance().getCurrency() == 0){
            maxRateLimit = 1000;
        }
        if(maxRate != 0 && maxRate < maxRateLimit){
            params.put("maxRate",maxRate + "");
        }

        if(!TextUtils.isEmpty(propertyCategory)){
            params.put("propertyCategory", propertyCategory + "");
        }
        HttpUtiils.searchExpediaHotelByLocation(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Debuglog.i("!!@@","load hotel  failed" + e.toString());
               callback.onResultCallback(false,null);
            }

            @Override
            public void onResponse(final String response, int id) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HotelInfoBean hotelInfo = parseHotelList(response,days);
                        if (null == hotelInfo ||
                                null == hotelInfo.getHotelList()
                                || hotelInfo.getHotelList().getHotelSummary() == null) { // 失败
                            // When parsing fails, this overload reports failure with a null result.
                            callback.onResultCallback(false,null);
                            return;
                        }
                        // Success hands over the whole bean, which holds an empty summary list
                        // when the service returned one of the known no-results messages.
                        callback.onResultCallback(true,hotelInfo);
                    }
                }).start();
            }
        });
    }

    /**
     * Has the same failure shape as HotelPriceCallBack plus paging data; cacheKey and
     * cacheLocation are empty strings whenever success is false.
     */
    public interface HotelPriceCallBack2{
        void callBack(boolean success, List<HotelSummary> hotelSummaryList,boolean moreResultsAvailable,
                      String cacheKey,String cacheLocation,int numberOfResults,int requestFlag);
    }

    /**
     * Fetches the next page of an earlier location search from its cacheKey and cacheLocation,
     * sending the session id that parseHotelList stored; every reply reports numberOfResults as 0
     * and hands back requestFlag.
     */
    public void getMoreHotelPriceListByCache(int requestFlag,String cacheKey, String cacheLocation, int days,final HotelPriceCallBack2 callback){
        if(callback == null){
            return;
        }

        Map<String,String> params = new HashMap<>();
        // When the phone header is null, the IP, user agent and session id are all left out of the
        // request.
        if (HeaderUtils.getPhoneHeader() != null) {
            if (!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
                params.put("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
            }
            params.put("customerUserAgent", "boobuz/" + HeaderUtils.getPhoneHeader().getVersionName() + " (" + HeaderUtils.getPhoneHeader().getClient() + ") ");
            Debuglog.d("queryMoreHotelByLocation-customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
            // Sends the session id from the most recent successful parse, so the page matches the
            // search that produced the cache pair only if no other search has finished in between.
            params.put("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
        }
        params.put("locale", Tools.getHotelLocale() + "");
        params.put("currencyCode", UnitConvert.getRequestCurrencyStr() + "");
        // Concatenation turns a null cache value into the text "null" rather than leaving it out.
        params.put("cacheKey", cacheKey + "");
        params.put("cacheLocation", cacheLocation + "");
        HttpUtiils.queryMoreHotelByLocation(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.callBack(false,null,false,"","",0,requestFlag);
            }

            @Override
            public void onResponse(final String response, int id) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HotelInfoBean hotelInfo = parseHotelList(response,days);
                        if (null == hotelInfo ||
                                null == hotelInfo.getHotelList()
                                || hotelInfo.getHotelList().getHotelSummary() == null) { // 失败
                            callback.callBack(false,null,false,"","",0,requestFlag);
                            return;
                        }
                        // The reply's own cache pair and next-page flag are passed on, so paging
                        // continues by calling this method again with them.
                        callback.callBack(true,hotelInfo.getHotelList().getHotelSummary(),hotelInfo.isMoreResultsAvailable(),
                                hotelInfo.getCacheKey(),hotelInfo.getCacheLocation(),0,requestFlag);
                    }
                }).start();
            }
        });
    }

    /**
     * result is the parsed HotelInfoBean on success and null on every failure.
     */
    public interface HotelRequestCallback{
        void onResultCallback(boolean success, Object result);
    }

    /**
     * Pages like the flag-based overload but returns the whole bean, adds a fixed supplierType,
     * and puts cacheKey and cacheLocation into the map as given, without concatenation.
     */
    public void getMoreHotelPriceListByCache(String cacheKey, String cacheLocation, int days,final HotelRequestCallback callback){
        if(callback == null){
            return;
        }

        Map<String,String> params = new HashMap<>();
        if (HeaderUtils.getPhoneHeader() != null) {
            if (!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
                params.put("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
            }
            params.put("customerUserAgent", "boobuz/" + HeaderUtils.getPhoneHeader().getVersionName() + " (" + HeaderUtils.getPhoneHeader().getClient() + ") ");

            Debuglog.d("queryMoreHotelByLocation-customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
            params.put("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
        }
        params.put("locale", Tools.getHotelLocale() + "");
        params.put("currencyCode", UnitConvert.getRequestCurrencyStr() + "");
        params.put("cacheKey", cacheKey);
        params.put("cacheLocation", cacheLocation);
        params.put("supplierType", "E");
        HttpUtiils.queryMoreHotelByLocation(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onResultCallback(false,null);
            }

            @Override
            public void onResponse(final String response, int id) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HotelInfoBean hotelInfo = parseHotelList(response,days);
                        if (null == hotelInfo ||
                                null == hotelInfo.getHotelList()
                                || hotelInfo.getHotelList().getHotelSummary() == null) { // 失败
                            callback.onResultCallback(false,null);
                            return;
                        }
                        callback.onResultCallback(true,hotelInfo);
                    }
                }).start();
            }
        });
    }

    /**
     * roomCallBackBean is null whenever success is false and non-null whenever it is true.
     */
    public interface HotelRoomCallBack{
        void callBack(boolean success, HotelRoomCallBackBean roomCallBackBean);
    }

    /**
     * Turns a room availability response into a HotelRoomCallBackBean holding the check-in text,
     * pay-now and pay-later lists, a cancellation summary and one POIDetailBookInfoBean per offer;
     * any exception, including a missing availability object, makes it return null.
     */
    private HotelRoomCallBackBean parseRoom(String response,String roomGroup,String bookingId,String hotelName,long checkinTime,long checkoutTime,String hotelAddress) {
        HotelRoomCallBackBean bean = new HotelRoomCallBackBean();
        // '@' is stripped from the whole response first, then the string passes through
        // jsonToArray once per key in this order, each step using the previous result.
        String wholeHotelRoom = ParseJson.jsonToArray(response.replaceAll("@", ""), "\\\"BedType\\\"");
        String bedTypes = ParseJson.jsonToArray(wholeHotelRoom, "\\\"RateInfo\\\"");
        String nightlyRate = ParseJson.jsonToArray(bedTypes, "\\\"NightlyRate\\\"");
        String roomImage = ParseJson.jsonToArray(nightlyRate, "\\\"RoomImage\\\"");
        String hotelRoomResponse = ParseJson.jsonToArray(roomImage, "\\\"HotelRoomResponse\\\"");
        String valueAdd = ParseJson.jsonToArray(hotelRoomResponse, "\\\"ValueAdd\\\"");
        String cancelPolicy = ParseJson.jsonToArray(valueAdd, "\\\"CancelPolicyInfo\\\"");
        String newNightly = ParseJson.jsonToArray(cancelPolicy, "\\\"NightlyRate\\\"");
        String surcharges = ParseJson.jsonToArray(newNightly, "\\\"Surcharge\\\"");
        String fee = ParseJson.jsonToArray(surcharges, "\\\"HotelFee\\\"");
        String Room = ParseJson.jsonToArray(fee, "\\\"Room\\\"");

        JSONObject d;
        try {
            d = new JSONObject(Room);

            // getString throws when response is missing, and the catch turns that into a null
            // result.
            String responseStr = d.getString("response");

            JSONObject roominfo = new JSONObject(responseStr);

            JSONObject HotelRoomAvailabilityResponse = roominfo.optJSONObject("HotelRoomAvailabilityResponse");

            // 入住通知
            String checkIn = "";
            // The two instruction texts are joined with no separator; optString gives an empty
            // string for a missing key, so a missing part adds nothing.
            String checkInStr = HotelRoomAvailabilityResponse
                    .optString("checkInInstructions");
            if (checkInStr != null) {
                checkIn += checkInStr;
            }
            String specialCheckIn = HotelRoomAvailabilityResponse
                    .optString("specialCheckInInstructions");
            if (specialCheckIn != null) {
                checkIn += specialCheckIn;
            }
            bean.checkInInstructions = checkIn;

            // Both lists are created before the offer check, so a response without offers still
            // returns a bean with empty lists and rooms left unset.
            bean.payLaterList = new ArrayList<>();
            bean.payNowList = new ArrayList<>();

            JSONArray hotelRoomResponseArray = HotelRoomAvailabilityResponse.optJSONArray("HotelRoomResponse");

            List<HotelRoomResponseBean> hotelRoomList = null;

            // Gson maps the offer array only when it is present and non-empty, so hotelRoomList
            // stays null otherwise.
            if(!(hotelRoomResponseArray == null
                    || hotelRoomResponseArray.length() == 0)){
                Gson gson = new Gson();
                hotelRoomList = gson.fromJson(hotelRoomResponseArray.toString(),
                        new TypeToken<List<HotelRoomResponseBean>>() {
                        }.getType());
            }
            if (hotelRoomList == null || hotelRoomList.size() == 0) {
                return bean;
            }
            // rooms keeps the response order, one slot per offer.
            POIDetailBookInfoBean[] rooms = new POIDetailBookInfoBean[hotelRoomList.size()];
            for(int i = 0;i < rooms.length;i++){
                HotelRoomResponseBean hotelRoomResponseBean = hotelRoomList.get(i);



                POIDetailBookInfoBean room = new POIDetailBookInfoBean();
                room.isOnLine = false;
                room.m_bHasMultiOptions = false;
                room.m_bIsProduct = true;
                room.m_bHasOptions = false;
                room.m_bIsLocal = false;

                room.rateCode = hotelRoomResponseBean.getRateCode();
                // Room type, bed types and rate infos must be present, and the bed-type list must
                // be non-empty, since the first entry is stored as bedTypeBean; otherwise the
                // exception voids the whole parse.
                room.roomTypeCode = hotelRoomResponseBean.getRoomType().getRoomCode();
                room.bedTypeList = hotelRoomResponseBean.getBedTypes().BedType;
                room.bedTypeBean = room.bedTypeList.get(0);
                room.rateInfoBeanList = hotelRoomResponseBean.getRateInfos().RateInfo;
                room.roomGroup = roomGroup;
                room.checkInInstruction = bean.checkInInstructions;
                room.m_Detailinfo = hotelRoomResponseBean.getDecriptionLong();
                room.m_bIsExpedia = true;
                room.m_PartnerName = hotelRoomResponseBean.getDiscription();
                room.m_nMaxPeople = hotelRoomResponseBean.getRateOccupancyPerRoom();
                room.m_sFreeServer = hotelRoomResponseBean.getFreeServer();
                room.m_strCancelStr = hotelRoomResponseBean.getCancleStr();
                room.m_strDescption = hotelRoomResponseBean.getDescriptStr();
                // bookingId is stored as the room's hotelId, and the stay times are kept in
                // milliseconds.
                room.hotelId = bookingId;
                room.hotelName = hotelName;
                room.checkIn = checkinTime;
                room.checkOut = checkoutTime;
                // Any nonzero minimum guest age sets m_nMaxChild to 1 and zero sets it to 0; for
                // example, 18 gives 1.
                if(hotelRoomResponseBean.getMinGuestAge() != 0){
                    room.m_nMaxChild = 1;
                }else{
                    room.m_nMaxChild = 0;
                }
                room.supplierType = hotelRoomResponseBean.getSupplierType();

                room.smokingPreferences = hotelRoomResponseBean.getSmokingPreferences();

                RoomImages roomImagesCollection = hotelRoomResponseBean.getRoomImages();
                if(roomImagesCollection !=null){
                    List<RoomImageBean> roomImagesList = roomImagesCollection.RoomImage;
                    if(roomImagesList != null && roomImagesList.size() != 0){
                        List<PhotoInfo> photoInfos = new ArrayList<>();
                        for(int j = 0;j < roomImagesList.size();j++){
                            RoomImageBean imageBean = roomImagesList.get(j);
                            PhotoInfo photoInfo = new PhotoInfo();
                            String url = imageBean.url;
                            // The large URL replaces every "_s" with "_b" and swaps the media host
                            // prefix, while the thumbnail only swaps the host; a name ending
                            // _s.jpg keeps that ending in the thumbnail but ends in _b.jpg in the
                            // large URL.
                            url = url.replace("_s","_b");
                            url = url.replace("http://media.expedia.com","http://images.trvl-media.com");
                            photoInfo.setUrl(url);
                            photoInfo.setThumUrl(imageBean.url.replace("http://media.expedia.com","http://images.trvl-media.com"));
                            photoInfos.add(photoInfo);

                            // The first image's large URL becomes the room's roomUrl.
                            if(j == 0){
                                room.roomUrl = photoInfo.getUrl();
                            }
                        }
                        room.m_strOnlineUrl = photoInfos;
                        room.hotelAddress = hotelAddress;
                    }
                }

                room.hotelRoomBean = hotelRoomResponseBean;
                room.hotelAddress = hotelAddress;
                // An offer goes into each list whose rate lookup is non-null, so one offer can
                // appear in both lists, in one, or in neither.
                if (room.getRateInfoBean(true) != null) {
                    bean.payNowList.add(room);
                }
                if (room.getRateInfoBean(false) != null) {
                    bean.payLaterList.add(room);
                }

                // isCancel turns true once any offer is refundable in either mode and never turns
                // back; each refundable offer overwrites cancelPolicy, and the pay-later text wins
                // when both modes are refundable.
                if(!room.isNonRefundable(true)){
                    bean.isCancel = true;
                    bean.cancelPolicy = room.getCancellationPolicyStr(true);
                }

                if(!room.isNonRefundable(false)){
                    bean.isCancel = true;
                    bean.cancelPolicy = room.getCancellationPolicyStr(false);
                }

                // Until a refundable offer has been seen, cancelPolicy follows the current offer's
                // pay-now text, falling back to pay-later when that is empty; for example, a
                // non-refundable first offer followed by a refundable second leaves the second
                // offer's text.
                if(!bean.isCancel){
                    bean.cancelPolicy = room.getCancellationPolicyStr(true);
                    if(TextUtils.isEmpty(bean.cancelPolicy)){
                        bean.cancelPolicy = room.getCancellationPolicyStr(false);
                    }
                }

                rooms[i] = room;
            }
            bean.rooms = rooms;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bean;
    }

    /**
     * Formats the millisecond stay times as MM/dd/yyyy for the request but hands the raw
     * millisecond values to parseRoom for every room.
     */
    public void searchAvailableRoom(final String bookingId,long checkinTime, long checkoutTime, final String roomGroup,
                                    final String hotelName,final String hotelAddress,final HotelRoomCallBack callback){
        String arrivalDate = DateUtils.showDate(checkinTime / 1000,
                "MM/dd/yyyy");
        String departureDate = DateUtils.showDate(checkoutTime / 1000,
                "MM/dd/yyyy");

        // Copied into final locals so the anonymous callback and its thread can read them.
        final long checkin = checkinTime;
        final long checkout = checkoutTime;
        HttpServicesImp.getInstance().searchExpediaAvailableRoom(bookingId,arrivalDate,departureDate,roomGroup,
                new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(final String result, boolean isFromCache) {
                        // Parsing runs on a new thread, so the callback is invoked there, and a
                        // null parse result is reported as failure.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HotelRoomCallBackBean callBackBean = parseRoom(result,roomGroup,bookingId,hotelName,
                                        checkin,checkout,hotelAddress);
                                if(callback != null){
                                    callback.callBack(callBackBean != null,callBackBean);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The callback is null-checked on both paths, so passing null only throws
                        // the result away.
                        if(callback != null){
                            callback.callBack(false,null);
                        }
                    }
                });
    }

    /**
     * data is a JSON string on every path: the reservation object, the service error object, or a
     * wrapper holding result and id fields.
     */
    public static interface HotelBookCallBack{
        void result(boolean isSuccess, String data);
    }

    /**
     * Asks the server to reserve the order with the given id and turns its reply into a
     * HotelBookCallBack result tied to that order id.
     */
    public void reservCreditPayedHotel(final long orderId,ReservationInfo reservationInfo,AddressInfoBean addressBean,
                                       final HotelBookCallBack callBack){
        HttpServicesImp.getInstance().reservCreditPayedHotel(orderId,reservationInfo,addressBean,new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String json, boolean isFromCache) {
                JSONObject object = null;
                try {
                    // response holds a JSON string, parsed a second time, whose
                    // HotelRoomReservationResponse is itself a string parsed a third time.
                    object = new JSONObject(json);
                    String responseStr = object.optString("response");
                    String resultCode = object.optString("code");
                    JSONObject responseObj = new JSONObject(responseStr);
                    String reserverStr = responseObj.optString("HotelRoomReservationResponse");
                    JSONObject reservalObj = new JSONObject(reserverStr);
                    // Code 201 returns the EanWsError object with the order id added as the string
                    // field "id"; code 200 returns the reservation object itself.
                    if(resultCode.equals("201")){
                        String errorStr = reservalObj.optString("EanWsError");
                        JSONObject errorObj = new JSONObject(errorStr);
                        errorObj.put("id",orderId + "");
                        callBack.result(false,errorObj.toString());
                    }else if(resultCode.equals("200")){
                        callBack.result(true,reservalObj.toString());
                    }else{
                        // Any other code, like a parse failure, wraps the raw reply as a quoted
                        // string next to the numeric id, for example {"result":"<reply>","id":42}.
                        callBack.result(false,"{\"result\":" + JSONObject.quote(String.valueOf(json)) + ",\"id\":" + orderId + "}");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.result(false,"{\"result\":" + JSONObject.quote(String.valueOf(json)) + ",\"id\":" + orderId + "}");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                try {
                    // A transport failure adds "timeout":true so callers can tell it from a server
                    // reply; String.valueOf turns a null message into the text "null".
                    String failed = "{\"result\":" + JSONObject.quote(String.valueOf(msg)) + ",\"timeout\":true,\"id\":" + orderId + "}";
                    callBack.result(false,failed);
                    Debuglog.i("!!!@@@","支付超时");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Submits the order record first and, when it is accepted, reserves it through
     * reservCreditPayedHotel with the new order id, so on that path the callback fires from the
     * reservation step.
     */
    public void bookHotel(CheckOutBean checkOutBean,ReservationInfo reservationInfo,AddressInfoBean addressBean,
                          final HotelBookCallBack callBack){
        // Occupancy comes from the first entry parsed from the room group and is copied into every
        // room; getCount must not exceed the guest list size, and the parsed list must be
        // non-empty.
        List<HotelPeopleSetBean> peopleSetBeans = Tools.getPeoleListByRooms(checkOutBean.getRoomGroup());
        List<RoomInfo> roomInfoList = new ArrayList<>();
        for (int i = 0; i < checkOutBean.getCount(); i++) {
            RoomInfo roomInfo = new RoomInfo();
            roomInfo.setLastName(checkOutBean.getGuestList().get(i).getLastName());
            roomInfo.setFirstName(checkOutBean.getGuestList().get(i).getFirstName());
            roomInfo.setBedTypeId(checkOutBean.getBedTypeBean().getId());
            roomInfo.setChildAges(peopleSetBeans.get(0).getChildAge());
            roomInfo.setNumberOfAdults(peopleSetBeans.get(0).getAdultCount());
            roomInfo.setNumberOfChildren(peopleSetBeans.get(0).getChildCount());

            // Every room is sent with smoking preference "S".
            roomInfo.setSmokingPreference("S");

            roomInfoList.add(roomInfo);
        }

        // Extra order data for display is serialized with Gson and sent as one JSON string next to
        // the booking fields.
        ExpediaOrderAdditionalBean additionalData = new ExpediaOrderAdditionalBean();
        additionalData.setGuestPhone(checkOutBean.getPhone());
        additionalData.setHotelImgURL(checkOutBean.getRoomUrl());
        additionalData.setStaticLng(checkOutBean.getStaticLng());
        additionalData.setStaticLat(checkOutBean.getStaticLat());
        additionalData.setStaticName(checkOutBean.getStaticName());
        additionalData.setHotelCountryCode(checkOutBean.getCountryCode());

        String orderStr = new Gson().toJson(additionalData);

        // Pay-now orders use MerchantStandard and all others DirectAgency, the two rate types the
        // searches request; the current time and the stored user id go with the record.
        HttpServicesImp.getInstance().submitExpediaHotelRecord(checkOutBean.getHotelId(),DateUtils.showDate(checkOutBean.getCheckIn() / 1000,
                "MM/dd/yyyy"),DateUtils.showDate(checkOutBean.getCheckOut() / 1000,
                "MM/dd/yyyy"),checkOutBean.getSupplierType(),checkOutBean.isbPayNow() ? "MerchantStandard" : "DirectAgency",
                checkOutBean.getCount(),roomInfoList,checkOutBean.getRateCode(),
                checkOutBean.getRoomTypeCode(),System.currentTimeMillis(),
                SettingUtil.getInstance().getUserId(),reservationInfo,orderStr,new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isFromCache) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    String resultCode = object.optString("code");
                    // Code 200 carries the new order in orderInfo, and its id drives the
                    // reservation call, which reports to the callback from here on.
                    if(resultCode.equals("200")){
                        String orderInfoStr = object.optString("orderInfo");
                        Gson gson = new Gson();
                        NewOrderBean orderBean = gson.fromJson(orderInfoStr.toString(),new TypeToken<NewOrderBean>(){}.getType());
                        reservCreditPayedHotel(orderBean.getId(),reservationInfo,addressBean,callBack);
                        // 订单提交成功
                        return;
                    }else if(resultCode.equals("201")){
                        // Code 201 takes the error from response, then
                        // HotelRoomAvailabilityResponse, then EanWsError, each a string parsed in
                        // turn.
                        String responseStr = object.optString("response");
                        JSONObject responseObj = new JSONObject(responseStr);
                        String roomAvailabilityStr = responseObj.optString("HotelRoomAvailabilityResponse");
                        responseObj = new JSONObject(roomAvailabilityStr);
                        String erroStr = responseObj.optString("EanWsError");
                        JSONObject errorObj = new JSONObject(erroStr);
                        callBack.result(false,errorObj.toString());
                        return;
                    }else{
                        // Any other code reports failure with the raw reply unchanged.
                        callBack.result(false,result);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only after a JSON parse failure, since every branch above returns.
                if(callBack != null){
                    callBack.result(false,result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(callBack != null){
                    // No order exists yet on a transport failure, so the wrapper carries id 0
                    // along with timeout true.
                    String failed = "{\"result\":" + JSONObject.quote(String.valueOf(msg)) + ",\"timeout\":true,\"id\":0}";
                    callBack.result(false,failed);
                }
            }
        });
    }
}
