/*
 * Wraps each online map service endpoint in a method that turns its arguments into a form map of
 * strings, appends an endpoint path to a base URL from CommonVersionDef, and posts through the
 * shared post helper. In most methods the helper's StringCallback checks for an HTTP 200 reply and
 * turns the JSON body into a BasePoiSearcBean using a Gson TypeToken. It then passes that bean and
 * the bean's own success flag to an OnlineMapCallback, and sends other replies and transport
 * errors to onFailure. Byte endpoints and a few raw-string endpoints pass the body on unparsed.
 * Three methods instead block on OkHttp and return the body bytes or null. Some methods are static
 * and the rest are reached through getInstance.
 */
package com.dorlanor;

import android.text.TextUtils;
import android.util.Log;

import com.common.callback.SynoriaByteBack;
import com.common.jnibean.SegBean;
import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.shopplatform.utils.Debuglog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.albetor.sdk.instrumentation.InstrumentedSingleRequest;
import com.albetor.sdk.instrumentation.OkHttp3Instrumentation;
import com.dorlanor.bean.AddressObjBean;
import com.dorlanor.bean.AdminBean;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.BrandBean;
import com.dorlanor.bean.ComplexPoibean;
import com.dorlanor.bean.DynamicSearchBean;
import com.dorlanor.bean.GuidBaseInfo;
import com.dorlanor.bean.GuidImgInfo;
import com.dorlanor.bean.GuidObjBean;
import com.dorlanor.bean.HotelGuidBaseInfo;
import com.dorlanor.bean.NavDataBean;
import com.dorlanor.bean.NearestPoiBean;
import com.dorlanor.bean.OnlineObjBean;
import com.dorlanor.bean.PackageBean;
import com.dorlanor.bean.PoiBean;
import com.dorlanor.bean.PoiTypeBean;
import com.dorlanor.bean.ReviewBean;
import com.dorlanor.bean.SegMapBean;
import com.dorlanor.bean.TravelbookBaseDetail;
import com.dorlanor.bean.TravelbookSpecificDetail;
import com.dorlanor.bean.TripBaseDetail;
import com.dorlanor.bean.TripSpecificDetail;
import com.dorlanor.bean.UnivealSearchBean;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A private constructor and a lazily filled static field give the class a single instance. The
 * endpoint methods read and write no instance state, so static and instance methods behave alike;
 * they differ only in whether they are called on the class or on getInstance().
 */
@InstrumentedSingleRequest
public class OnlineMapLogic {

    /**
     * Private so outside code cannot construct the class and must use getInstance for the instance
     * methods.
     */
    private OnlineMapLogic() {
    }

    /**
     * Set once by getInstance and never cleared in this class, so the first instance created stays
     * in use afterwards.
     */
    private static OnlineMapLogic instance;

    /**
     * The first check runs without a lock, so calls after creation return at once. The second
     * check, made while holding the class lock, stops a thread that waited on that lock from
     * building a second instance after the thread ahead of it has already set the field.
     */
    public static OnlineMapLogic getInstance() {
        if (instance == null) {
            synchronized (OnlineMapLogic.class) {
                if (instance == null) {
                    instance = new OnlineMapLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Static area search by POI type. poiType goes into the form with no emptiness check, unlike
     * the brand and sponsor area searches, which drop an empty type. The parsed items are
     * OnlineObjBean with GuidImgInfo, not the GuidBaseInfo used by most other area searches.
     */
    public static void asyncSearchByTypeAround(final String poiType,
                                               double lat,
                                               double lng,
                                               double radius,
                                               int start,
                                               int size,
                                               int lang,
                                               final OnlineMapCallback callback) {
        // Every form value is a String. Primitives are converted by concatenating them with an
        // empty string, so lat 31.23 becomes "31.23", a radius of 500 passed as a double becomes
        // "500.0", and start 0 becomes "0".
        Map<String, String> post = new HashMap<>();
        post.put("poiType", poiType);
        post.put("lat", lat + "");
        post.put("lng", lng + "");
        post.put("radius", radius + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        // The endpoint path has no leading slash and is appended directly, so the base URL must
        // already end with a slash for the two to join into a valid address.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/poiAroundByType";
        // This method returns nothing to its caller. The outcome of the request reaches the caller
        // only through the StringCallback methods below, which forward it to the
        // OnlineMapCallback.
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Both checks must pass before the body is parsed. A 204 reply fails the code
                // comparison and goes to the else branch, where it becomes onFailure and carries
                // the HTTP status message.
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // The anonymous TypeToken subclass keeps the full nested generic type at run
                    // time. Gson therefore builds OnlineObjBean and GuidImgInfo objects for the
                    // nested fields instead of generic maps.
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidImgInfo>>>() {
                    }.getType();
                    // A new Gson instance is built for every response, so no parser state is
                    // shared between requests or threads.
                    BasePoiSearcBean<OnlineObjBean<GuidImgInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        // The flag passed with the bean comes from the parsed payload, not from
                        // HTTP. A 200 reply whose payload reports failure still arrives in
                        // onSuccess, with false as the second argument, so callers must test that
                        // flag and not only which callback method ran.
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                        Log.i("dd", "dd");
                    }
                } else {
                    if (null != callback) {
                        // The exception text is always the fixed word failed. The second argument,
                        // the HTTP status message, is the only detail the caller gets about why
                        // the request was rejected.
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The base OkGo callback handles the error first; the caller is notified after it
                // returns.
                super.onError(response);
                if (null != callback) {
                    // The transport exception becomes the cause of a new Exception, and its
                    // toString, which is the class name followed by the message such as
                    // java.net.SocketTimeoutException: timeout, is passed as the text.
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 品牌检索
     */

    public static void asyncSearchByBrandAround(final String brandType,
                                                double lat,
                                                double lng,
                                                double radius,
                                                int start,
                                                int size,
                                                int lang,
                                                final OnlineMapCallback callback) {
        // brandType is optional. TextUtils.isEmpty is true for both null and the empty string, and
        // in either case the key is left out of the form rather than sent blank.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(brandType)) {
            post.put("brandType", brandType);
        }
        post.put("lat", lat + "");
        post.put("lng", lng + "");
        post.put("radius", radius + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        // Static like the type search, but it posts to the brand area endpoint, and its items
        // parse as GuidBaseInfo rather than GuidImgInfo.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/brandPOIAround";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Because the item type differs from the type search, a caller that handles
                    // both results must cast them to different bean types.
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 异步获取图片数据
     */
    public void asyncGetOnlineMapGrid(int appv,
                                      int v,
                                      final String z,
                                      final int x,
                                      final int y,
                                      String tag,
                                      final OnlineMapDataCallback callback) throws Exception {
        // The log tag and text are fixed strings. They record only that a grid request started,
        // not the grid coordinates.
        Debuglog.i("onlinedata", "asyncGetOnlineMapGrid");
        // Asks the helper to cancel requests registered under this tag. The new post below is
        // registered under the same tag, so the next call with that tag can cancel this one in
        // turn.
        CommonSynoriaHttpUtils.cancelTagPost(tag);
        Map<String, String> post = new HashMap<>();
        // z arrives as a String and is stored unchanged, while x and y are ints converted to text.
        // With z "15", x 27000 and y 13000, the form holds "15", "27000" and "13000".
        post.put("appv", appv + "");
        post.put("v", v + "");
        post.put("z", z);
        post.put("x", x + "");
        post.put("y", y + "");

        // Grid data comes from the map data base URL, not the map service base URL used by the
        // search endpoints.
        String url = CommonVersionDef.getOnlineMapDataUrl() + "map/pathByAppv";

        // Uses the tagged overload of executePost so that the request carries the tag the cancel
        // step above refers to.
        CommonSynoriaHttpUtils.executePost(url, post, tag, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only an HTTP 200 body reaches the callback, and it is passed on as the raw
                // String, without any Gson parsing.
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();

                    if (null != callback) {
                        // OnlineMapDataCallback has no success flag, so the caller receives the
                        // body as an Object holding the String and must judge its content itself.
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(Response response) {
                // The raw Response type is used here, so no body type is assumed.
                super.onError(response);
                if (null != callback) {
                    // The failure text is response.message(), the HTTP status message, and it is
                    // also wrapped as the exception message. Most search methods use the
                    // exception's toString instead.
                    callback.onFailure(new Exception(response.message()), response.message());
                }
            }
        });
    }

    /**
     * 获取数据版本
     */
    public void asyncGetOnlineMapVersion(int appv, final OnlineMapDataCallback callback) throws Exception {
        // The service base URL string itself is the cancel tag. The same string is passed as the
        // tag when posting below, so successive version requests share one tag.
        CommonSynoriaHttpUtils.cancelTagPost(CommonVersionDef.getOnlineMapServiceUrl());
        Map<String, String> post = new HashMap<>();
        // appv is the only field sent. An int such as 3 becomes "3".
        post.put("appv", appv + "");

        // Unlike the grid requests, the version request goes to the map service base URL, not the
        // map data base URL.
        String url = CommonVersionDef
                .getOnlineMapServiceUrl() + "mapversion/searchVersion";
        CommonSynoriaHttpUtils.executePost(url, post, CommonVersionDef
                .getOnlineMapServiceUrl(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();

                    if (null != callback) {
                        // The version reply is handed on as raw text; any parsing of the version
                        // happens in the caller.
                        callback.onSuccess(result);
                    }

                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.message()), response.message());
                }
            }
        });
    }

    /**
     * 异步获取导航数据
     */
    public synchronized void getNavigationGrid(int appv,
                                               int v,
                                               final int z,
                                               final int x,
                                               final int y,
                                               String tag,
                                               final OnlineMapDataCallback callback) throws Exception {
        // The synchronized modifier serialises calls to this method on the shared instance. The
        // lock covers the cancel, the form building and the hand-off to the helper, but not the
        // callback methods, which run whenever the helper invokes them.
        Debuglog.i("onlinedata", "asyncGetOnlineMapGrid");
        // The cancel step works as in the image grid request: earlier posts under this tag are
        // cancelled and the new post takes over the tag.
        CommonSynoriaHttpUtils.cancelTagPost(tag);
        Map<String, String> post = new HashMap<>();
        post.put("appv", appv + "");
        post.put("v", v + "");
        // Here z is an int and is converted like x and y, so z 15 becomes "15". The image grid
        // method receives z already as a String.
        post.put("z", z + "");
        post.put("x", x + "");
        post.put("y", y + "");

        // Navigation grids are served from the map data base URL, like the image grids.
        String url = CommonVersionDef.getOnlineMapDataUrl() + "map/navigationGrid";

        CommonSynoriaHttpUtils.executePost(url, post, tag, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();

                    if (null != callback) {
                        // The raw body is forwarded unparsed. The callback receives it only for an
                        // HTTP 200 reply that the helper reports as successful.
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                if (null != callback) {
                    // The exception carries the HTTP status message rather than the transport
                    // exception.
                    callback.onFailure(new Exception(response.message()), response.message());
                }
            }
        });
    }
    /**
     * 周边猜你想搜
     */

    public void asyncSearchByRecommAround(String type,
                                          double lat,
                                          double lng,
                                          double radius,
                                          int start,
                                          int size,
                                          int lang,
                                          final OnlineMapCallback callback) {
        // This is an instance method, unlike the two static area searches above, so it is called
        // through getInstance(). type is optional and is omitted when null or empty.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(type)) {
            post.put("type", type);
        }
        post.put("lat", lat + "");
        post.put("lng", lng + "");
        post.put("radius", radius + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        // The recommendation endpoint takes the same centre, radius and paging fields as the other
        // area searches.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/recommendedPOIAround";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // The items parse as GuidBaseInfo, like the brand and sponsor area searches.
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 关键字检索POI
     */
    public void asyncSearchByKeyword(final String keyword,
                                     int start,
                                     int size,
                                     long adminId,
                                     long provinceId,
                                     long countryId,
                                     int lang,
                                     final OnlineMapCallback callback) {
        // All three region ids are always sent as decimal text, with no optional case. adminId
        // 310100L becomes "310100", so the caller must supply a value for each level even when it
        // filters by only one.
        Map<String, String> post = new HashMap<>();
        post.put("keyword", keyword);
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("adminId", adminId + "");
        post.put("provinceId", provinceId + "");
        post.put("countryId", countryId + "");
        post.put("lang", lang + "");

        // This keyword search is scoped to a city by the region ids. Its items carry GuidImgInfo.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/poiAPIByKWInCity";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // GuidImgInfo is the same item type as the static type search, so results from
                    // both paths can be handled by the same code.
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidImgInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidImgInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    // Here the failure text is response.message(), not the exception's toString
                    // used by most other methods, so code that parses this text sees a different
                    // format for this endpoint.
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 关键字模糊搜索
     */
    public void asyncSearchRecommByKeyword(final String keyword,
                                           String type,
                                           int start,
                                           int size,
                                           long adminId,
                                           long provinceId,
                                           long countryId,
                                           int lang,
                                           final OnlineMapCallback callback) {
        // type is put with no emptiness check, so a null or empty type is still placed in the map,
        // whereas the area searches drop an empty type.
        Map<String, String> post = new HashMap<>();
        post.put("keyword", keyword);
        post.put("type", type);
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("adminId", adminId + "");
        post.put("provinceId", provinceId + "");
        post.put("countryId", countryId + "");
        post.put("lang", lang + "");

        // The fuzzy recommendation endpoint takes the keyword together with the three region ids.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/recommPOIByKWWithAdmin";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // The items parse as GuidBaseInfo, unlike the exact keyword search, which
                    // yields GuidImgInfo.
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    // As in the exact keyword search, the failure text is the HTTP message rather
                    // than the exception's toString.
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 搜索POI地理数据和静态攻略通过POI的id列表
     */
    public void asyncSearchByIds(String ids, int start, int size, int lang, final OnlineMapCallback callback) {
        // ids is one preformatted String and is put unchanged. The method does not split, join or
        // check it, so the caller must supply it already in the separator format the endpoint
        // accepts.
        Map<String, String> post = new HashMap<>();
        post.put("ids", ids);
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        // start and size page through the results for the given ids. lang selects the language of
        // the returned guide text.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/poiAndGuideByPOIIDs";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Geographic data and guide data for the ids arrive together, as GuidBaseInfo
                    // items in an OnlineObjBean.
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 搜索周边POI通过品牌和类型
     */
    public void asyncSearchAroundPoiByBrandAndType(int brand,
                                                   int type,
                                                   double lat,
                                                   double lng,
                                                   double radius,
                                                   int start,
                                                   int size,
                                                   int lang,
                                                   final OnlineMapCallback callback) {
        // brand and type are ints, so both are always sent, unlike the string-typed brand and type
        // filters that are dropped when empty. brand 12 and type 3 become "12" and "3".
        Map<String, String> post = new HashMap<>();
        post.put("brand", brand + "");
        post.put("type", type + "");
        post.put("lat", lat + "");
        post.put("lng", lng + "");
        post.put("radius", radius + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        // Combines the brand filter and the type filter in one area query around lat and lng.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/POIAroundByBrandAndType";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // The items are GuidBaseInfo, the same shape as the other area searches.
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 周边赞助检索
     */
    public void asyncSearchAroundSponsor(String poiType,
                                         double lat,
                                         double lng,
                                         double radius,
                                         int start,
                                         int size,
                                         int lang,
                                         final OnlineMapCallback callback) {
        // poiType is optional as in the brand search: a null or empty value leaves the key out
        // rather than sending an empty filter.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(poiType)){
            post.put("poiType", poiType);
        }
        post.put("lat", lat + "");
        post.put("lng", lng + "");
        post.put("radius", radius + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        // The sponsor endpoint takes the same centre, radius, paging and language fields as the
        // other area searches.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/sponsorPOIAround";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 按点评排序
     */
    public void asyncSearchSortByReview(String type,
                                        long adminId,
                                        int start,
                                        int size,
                                        boolean boDesc,
                                        int lang,
                                        final OnlineMapCallback callback) {
        // type + "" makes no difference for a non-empty String; only the emptiness check decides
        // whether the key is sent. boDesc is a boolean and goes out as "true" or "false".
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(type)) {
            post.put("type", type + "");
        }
        post.put("adminId", adminId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("boDesc", boDesc + "");
        post.put("lang", lang + "");

        // These sorted results are scoped by a single adminId rather than by a centre point and
        // radius.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/sortByReview";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // The items parse as GuidBaseInfo, so results from all four ranking endpoints
                    // can share one item type.
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 热点推荐
     */
    public void asyncSearchHot(String type,
                               long adminId,
                               int start,
                               int size,
                               boolean boDesc,
                               int lang,
                               final OnlineMapCallback callback) {
        // The form is identical to the review sort: optional type, adminId, paging, boDesc as
        // "true" or "false", and lang.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(type)) {
            post.put("type", type + "");
        }
        post.put("adminId", adminId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("boDesc", boDesc + "");
        post.put("lang", lang + "");

        // Only this path tells the hot list apart from the three sort requests; their parameters
        // and parsing are the same.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/hotPoi";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 按流量排序
     */
    public void asyncSearchSortByRank(String type,
                                      long adminId,
                                      int start,
                                      int size,
                                      boolean boDesc,
                                      int lang,
                                      final OnlineMapCallback callback) {
        // Same form as the review and hot requests. Only the endpoint path selects ordering by
        // rank.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(type)) {
            post.put("type", type + "");
        }
        post.put("adminId", adminId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("boDesc", boDesc + "");
        post.put("lang", lang + "");

        // The rank sort uses its own path, while the parameters and parsing match the review sort.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/sortByRank";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 按点评星级排序星级排序
     */
    public void asyncSearchSortByStar(String type,
                                      long adminId,
                                      int start,
                                      int size,
                                      boolean boDesc,
                                      int lang,
                                      final OnlineMapCallback callback) {
        // Same form again. A caller that needs a fifth ordering would copy this body and change
        // only the path.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(type)) {
            post.put("type", type + "");
        }
        post.put("adminId", adminId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("boDesc", boDesc + "");
        post.put("lang", lang + "");

        // The star sort uses its own path, with boDesc choosing the direction as in the other
        // three.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/sortByStar";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 通过POI的id获取POI的详细静态攻略
     */
    public void asyncGetGuidDetailById(Long id, int lang, final OnlineMapCallback callback) {
        // id is a boxed Long. A null id leaves the key out, and a non-null one unboxes to its
        // decimal text, so 42L becomes "42".
        Map<String, String> post = new HashMap<>();
        if (null != id) {
            post.put("id", id + "");
        }
        post.put("lang", lang + "");

        // The guide detail is looked up by a single POI id, with lang choosing the text language.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/guidDetailByPOIId";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // The payload is a single GuidObjBean rather than a list wrapper such as
                    // OnlineObjBean.
                    Type type = new TypeToken<BasePoiSearcBean<GuidObjBean>>() {
                    }.getType();
                    BasePoiSearcBean<GuidObjBean> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 获取酒店攻略
     */
    public void asyncGetGuidDetailByHotelId(Long id, int lang, final OnlineMapCallback callback) {
        // Same request and response shape as the POI guide lookup. Only the endpoint path makes
        // the id a hotel id.
        Map<String, String> post = new HashMap<>();
        if (null != id) {
            post.put("id", id + "");
        }
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/guideByHotelId";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Hotel guides parse into the same GuidObjBean as POI guides, so one detail
                    // handler can serve both.
                    Type type = new TypeToken<BasePoiSearcBean<GuidObjBean>>() {
                    }.getType();
                    BasePoiSearcBean<GuidObjBean> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 通过Expedia的id获取酒店攻略
     */
    public void asyncGetGuidDetailByExpediaId(Long id, int lang, final OnlineMapCallback callback) {
        // Same form and the same GuidObjBean result as the two lookups above. This endpoint
        // resolves the id against a different external hotel catalogue.
        Map<String, String> post = new HashMap<>();
        if (null != id) {
            post.put("id", id + "");
        }
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/guideByExpediaId";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<GuidObjBean>>() {
                    }.getType();
                    BasePoiSearcBean<GuidObjBean> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 通过酒店的id列表获取酒店的静态攻略
     */
    public void asyncGetGuidsByHotelIds(final String ids, int lang, final OnlineMapCallback callback) {
        // Like the POI id search, ids is one preformatted String. There is no paging here, so the
        // whole id list is answered in one reply.
        Map<String, String> post = new HashMap<>();
        post.put("ids", ids);
        post.put("lang", lang + "");
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/guideByHotelIds";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Hotel items use HotelGuidBaseInfo instead of GuidBaseInfo.
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<HotelGuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<HotelGuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 通过POI的id获取POI的最新的点评内容
     */
    public void asyncGetReviewDetail(final String ids,
                                     int start,
                                     int size,
                                     final OnlineMapCallback callback) {
        // No lang field is sent, so review text comes back without any language selection from
        // this side. start and size page through the reviews.
        Map<String, String> post = new HashMap<>();
        post.put("ids", ids);
        post.put("start", start + "");
        post.put("size", size + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/searchReviewAPIByPOIIDs";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Gson maps each field name of the JSON object to a map key and each array
                    // value to a List of ReviewBean.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<ReviewBean>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<ReviewBean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 通过经纬度获取最近的类型的POI
     */
    public void asyncSerchNearestPoi(double lat,
                                     double lng,
                                     double radius,
                                     final OnlineMapCallback callback) {
        // Only the centre and radius are sent, with no paging or language fields. radius 300
        // passed as a double goes out as "300.0".
        Map<String, String> post = new HashMap<>();
        post.put("lat", lat + "");
        post.put("lng", lng + "");
        post.put("radius", radius + "");


        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/nearestPOI";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to one NearestPoiBean, not a list, so there is at most one
                    // result per key.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, NearestPoiBean>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, NearestPoiBean>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 根据是解析到的数据匹配关键字检索
     */
    public void asyncSerchPoiByPositionAndName(float x,
                                               float y,
                                               String name,
                                               int lang,
                                               final OnlineMapCallback callback) {
        // x and y are floats converted with Float's string form, so 121.5f becomes "121.5". A
        // coordinate such as 121.473701 is rounded to float precision before it is sent.
        Map<String, String> post = new HashMap<>();
        post.put("x", x + "");
        post.put("y", y + "");
        post.put("name", name);
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/POIByPositionName";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // A single GuidObjBean comes back for the matched position and name.
                    Type type = new TypeToken<BasePoiSearcBean<GuidObjBean>>() {
                    }.getType();
                    BasePoiSearcBean<GuidObjBean> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 不定型关键字检索POI
     */
    public void asyncSerchPoiByPositionNames(String body, final OnlineMapCallback callback) {
        // The whole query is the caller-built body String, sent in one form field. Its structure
        // is set entirely by the caller; this method does not inspect it.
        Map<String, String> post = new HashMap<>();
        post.put("body", body);
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/POIByPositionNames";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to a List of ComplexPoibean.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<ComplexPoibean>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<ComplexPoibean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 在给定的区域内按照定的企业ID和类型搜索附近的POI
     */
    public void searchPoiByGrid(int type,
                                String typeVal,
                                float xMin,
                                float xMax,
                                float yMin,
                                float yMax,
                                int lang,
                                final OnlineMapCallback callback) {
        // typeVal + "" turns a null typeVal into the four-character text null instead of leaving
        // the key out. The four bounds are floats in Float's string form, so xMin 120.25f becomes
        // "120.25".
        Map<String, String> post = new HashMap<>();
        post.put("type", type + "");
        post.put("typeVal", typeVal + "");
        post.put("xMin", xMin + "");
        post.put("xMax", xMax + "");
        post.put("yMin", yMin + "");
        post.put("yMax", yMax + "");
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/searchPoiByGrid";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to a List of PoiBean.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<PoiBean>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<PoiBean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 行政区划检索
     */
    public void asyncSearchAdminBykeyword(final String keyword,
                                          int start,
                                          int size,
                                          int lang,
                                          final OnlineMapCallback callback) {
        // The administrative area keyword search sends only keyword, paging and lang, with no
        // region scope.
        Map<String, String> post = new HashMap<>();
        post.put("keyword", keyword);
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "admin/searchAdminAPIByKeywords";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to a List of AdminBean.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<AdminBean>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<AdminBean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 行政区划根据ID列表检索
     */
    public void asyncSearchAdminById(String ids,
                                     int start,
                                     int size,
                                     final OnlineMapCallback callback) {
        // No lang field is sent, unlike the keyword admin search. ids is one preformatted String.
        Map<String, String> post = new HashMap<>();
        post.put("ids", ids);
        post.put("start", start + "");
        post.put("size", size + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "admin/searchAdminAPIByIDs";


        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<AdminBean>>>>() {
                    }.getType();
                    // The result shape matches the keyword admin search, so both can share a
                    // handler.
                    BasePoiSearcBean<Map<String, List<AdminBean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     *根据geogrid列表检索行政区划
     */
    public void asyncSearchAdminAPIByGeoGrid(String geoGridIdJson,
                                             final OnlineMapCallback callback) {
        // geoGridIdJson is placed in one field unchanged; this method does not build or check the
        // JSON.
        Map<String, String> post = new HashMap<>();
        post.put("geoGridIdJson", geoGridIdJson);

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "admin/searchAdminAPIGeoGrids";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to a single AdminBean, not to a list as in the keyword and id
                    // admin searches.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, AdminBean>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, AdminBean>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 关键字搜索游记基础信息列表
     */
    public void asyncSearchTravelBookBykeyword(final String keyword,
                                               int start,
                                               int size,
                                               int lang,
                                               final OnlineMapCallback callback) {
        // The travel notes keyword search sends keyword, paging and lang only.
        Map<String, String> post = new HashMap<>();
        post.put("keyword", keyword);
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "travelbook/travelBookBykeywords";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to a List of TravelbookBaseDetail. The next four travel note
                    // requests parse into the same type.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<TravelbookBaseDetail>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<TravelbookBaseDetail>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 按城市和类型搜索游记基础信息列表
     */
    public void asyncSearchTravelBookByCity(String ltype,
                                            long adminId,
                                            int start,
                                            int size,
                                            int lang,
                                            final OnlineMapCallback callback) {
        // ltype is optional and dropped when null or empty. adminId is always sent, so adminId 0
        // goes out as "0".
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(ltype)) {
            post.put("ltype", ltype);
        }
        post.put("adminId", adminId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        // The travel note city listing is filtered by ltype when present and by adminId.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "travelbook/travelBookByTypAndAdmin";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<TravelbookBaseDetail>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<TravelbookBaseDetail>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 按城市游记排名和类型搜索
     */
    public void asyncSearchTravelBookSortByRankInCity(String ltype,
                                                      long adminId,
                                                      boolean boDesc,
                                                      int start,
                                                      int size,
                                                      int lang,
                                                      final OnlineMapCallback callback) {
        // Like the city search, but boDesc, a boolean, adds the direction as "true" or "false".
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(ltype)) {
            post.put("ltype", ltype);
        }
        post.put("adminId", adminId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("boDesc", boDesc + "");
        post.put("lang", lang + "");


        // The travel note rank sort within a city uses its own path.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "travelbook/sortByRankInCity";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<TravelbookBaseDetail>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<TravelbookBaseDetail>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }
    /**
     * 按城市游记点评和类型和人均消费排序
     */
    public void asyncSearchTravelBookSortByReviewInCity(String mType,
                                                        String ltype,
                                                        long adminId,
                                                        int boDesc,
                                                        int start,
                                                        int size,
                                                        int lang,
                                                        final OnlineMapCallback callback) {
        // boDesc is an int here, so its decimal text is sent, and 1 becomes "1", while the rank
        // sort and the trip review sort send "true" or "false". ltype and mType are each dropped
        // independently when empty.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(ltype)) {
            post.put("ltype", ltype);
        }
        if(!TextUtils.isEmpty(mType)) {
            post.put("mType", mType);
        }
        post.put("adminId", adminId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("boDesc", boDesc + "");
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "travelbook/sortByReviewInCity";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // The full response body is written to the Android log at error level before
                    // parsing.
                    Log.e("========TAG",result);
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<TravelbookBaseDetail>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<TravelbookBaseDetail>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /***
     * 根据游记的ID列表检索
     */

    public void asyncSearchTravelBookByIDs(String ids,
                                           int start,
                                           int size,
                                           int lang,
                                           final OnlineMapCallback callback) {
        // ids is one preformatted String, paged by start and size.
        Map<String, String> post = new HashMap<>();
        post.put("ids", ids);
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        // The travel notes are looked up by id list, and the result type matches the keyword and
        // city searches.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "travelbook/travelBookByIDs";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<TravelbookBaseDetail>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<TravelbookBaseDetail>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     *根据ID获取游记的日记主体内容,分日记的最新点评内容
     *
     */

    public void asyncGetTravelBookDescById(long id,
                                           int lang,
                                           final OnlineMapCallback callback) {
        // id is a primitive long, so it is always sent. 0 goes out as "0", since there is no null
        // case to omit.
        Map<String, String> post = new HashMap<>();
        post.put("id", id + "");
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "travelbook/travelBookDescByID";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to one TravelbookSpecificDetail, the full body of a single
                    // travel note.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, TravelbookSpecificDetail>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, TravelbookSpecificDetail>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 根据ID列表获取游记的详细信息，行程内容可根据分日记、POI等字段更改返回数据量
     */

    public void asyncGetTravelBookDetailById(String id,
                                             String poiIds,
                                             String subIds,
                                             int lang,
                                             final OnlineMapCallback callback) {
        // id, poiIds and subIds are put with no checks, so the caller controls how much of the
        // note is returned by narrowing those two id lists.
        Map<String, String> post = new HashMap<>();
        post.put("id", id);
        post.put("poiIds", poiIds);
        post.put("subIds", subIds);
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "travelbook/travelBookDetailByID";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // This detail reply parses as an OnlineObjBean of GuidBaseInfo, the same
                    // wrapper as the POI searches, not as a travel note type.
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 关键字搜索行程基础信息列表
     */

    public void asyncSearchTripByKeyword(final String keyword,
                                         int start,
                                         int size,
                                         int lang,
                                         Map<String, String> form,
                                         final OnlineMapCallback callback) {
        // A non-null form replaces the built map entirely. keyword, start, size and lang are then
        // ignored, and the caller's own map object, not a copy, is the one that gets posted.
        Map<String, String> post = new HashMap<>();
        if (null == form) {
            post.put("keyword", keyword);
            post.put("start", start + "");
            post.put("size", size + "");
            post.put("lang", lang + "");
        } else {
            post = form;
        }


        // The trip keyword search is the only one here that accepts a prebuilt form.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "trip/tripBykeywords";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to a List of TripBaseDetail. The trip city, rank, review and
                    // id searches below parse into the same type.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<TripBaseDetail>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<TripBaseDetail>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /***
     *按城市和类型搜索行程基础信息列表
     */

    public void asyncSearchTripByCity(String ltype,
                                      long adminId,
                                      int start,
                                      int size,
                                      int lang,
                                      final OnlineMapCallback callback) {
        // ltype is optional. adminId, paging and lang are always sent.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(ltype)) {
            post.put("ltype", ltype);
        }
        post.put("adminId", adminId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");


        String url = CommonVersionDef.getOnlineMapServiceUrl() + "trip/tripByTypeAndAdmin";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<TripBaseDetail>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<TripBaseDetail>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /***
     * 按城市行程排名和行程类型搜索
     */

    public void asyncSearchTripSortByRankInCity(String ltype,
                                                long adminId,
                                                int start,
                                                int size,
                                                boolean boDesc,
                                                int lang,
                                                final OnlineMapCallback callback) {
        // boDesc is a boolean here and goes out as "true" or "false".
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(ltype)) {
            post.put("ltype", ltype);
        }
        post.put("adminId", adminId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("boDesc", boDesc + "");
        post.put("lang", lang + "");


        // The trip rank sort within a city uses its own path.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "trip/sortByRankInCity";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<TripBaseDetail>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<TripBaseDetail>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /***
     *按城市行程点评和行程类型和人均消费排序行程基础信息列表
     */
    public void asyncSearchTripsSortByReviewInCity(String mType,
                                                   String ltype,
                                                   long adminId,
                                                   int start,
                                                   int size,
                                                   boolean boDesc,
                                                   int lang,
                                                   final OnlineMapCallback callback) {
        // ltype and mType are each optional and dropped independently when empty. boDesc is a
        // boolean, unlike the int boDesc of the travel note review sort.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(ltype)) {
            post.put("ltype", ltype);
        }
        if(!TextUtils.isEmpty(mType)) {
            post.put("mType", mType);
        }
        post.put("adminId", adminId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("boDesc", boDesc + "");
        post.put("lang", lang + "");


        // The trip review sort within a city uses its own path.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "trip/sortByReviewInCity";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<TripBaseDetail>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<TripBaseDetail>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 根据ID列表检索行程基础信息列表
     */

    public void asyncSearchTripsByIds(String ids,
                                      int start,
                                      int size,
                                      int lang,
                                      final OnlineMapCallback callback) {
        // ids is one preformatted String, paged by start and size.
        Map<String, String> post = new HashMap<>();
        post.put("ids", ids);
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");


        String url = CommonVersionDef.getOnlineMapServiceUrl() + "trip/tripByIDs";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<TripBaseDetail>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<TripBaseDetail>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }


    /**
     * 根据ID获取行程的详细信息
     */
    public void asyncGetTripDescById(String id,
                                     int lang,
                                     final OnlineMapCallback callback) {
        // id is a String, so id + "" changes nothing for non-null input but turns a null id into
        // the text null.
        Map<String, String> post = new HashMap<>();
        post.put("id", id + "");
        post.put("lang", lang + "");


        String url = CommonVersionDef.getOnlineMapServiceUrl() + "trip/tripDescByID";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Only this endpoint wraps parsing in a try. A body Gson rejects, or a null
                    // bean whose isSuccess call throws, reaches onFailure instead of escaping the
                    // callback. An exception thrown inside the caller's own onSuccess is also
                    // caught and reported as a parse failure, after onSuccess has already run.
                    try {
                        Type type = new TypeToken<BasePoiSearcBean<Map<String, TripSpecificDetail>>>() {
                        }.getType();
                        BasePoiSearcBean<Map<String, TripSpecificDetail>> mapParam = new Gson().fromJson(result, type);
                        if (null != callback) {
                            callback.onSuccess(mapParam, mapParam.isSuccess());
                        }
                    }catch (Exception e){
                        if (null != callback) {
                            // The fixed text marks a parse failure. The second argument is the
                            // HTTP status message of a reply that otherwise returned 200.
                            callback.onFailure(new Exception("parse Json Exception "), response.message());
                        }
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 根据ID列表获取行程的详细信息
     */

    public void asyncGettripDetailById(String id,
                                       String poiIds,
                                       int lang,
                                       final OnlineMapCallback callback) {
        // The trip detail request sends id and poiIds but no subIds, unlike the travel note detail
        // request.
        Map<String, String> post = new HashMap<>();
        post.put("id", id + "");
        post.put("poiIds", poiIds);
        post.put("lang", lang + "");


        String url = CommonVersionDef.getOnlineMapServiceUrl() + "trip/tripDetailByID";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // As with travel note details, the reply parses as an OnlineObjBean of
                    // GuidBaseInfo.
                    Type type = new TypeToken<BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 根据POI Id的列表获取最新的点评内容
     */

    public void asyncGetReviewsById(String ids,
                                    int start,
                                    int size,
                                    final OnlineMapCallback callback) {
        // "" + ids turns a null ids into the text null. No lang field is sent.
        Map<String, String> post = new HashMap<>();
        post.put("ids", "" + ids);
        post.put("start", "" + start);
        post.put("size", "" + size);


        // The reviews come from a path under trip/, yet they parse into the same review map as the
        // POI review lookup.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "trip/reviewAPIByPOIIDs";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<ReviewBean>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<ReviewBean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 通过道路的ID获取道路的交叉点
     */
    public void asyncSearchCrossByRoadId(long roadId,
                                         int lang,
                                         final OnlineMapCallback callback) {
        // roadId is a long sent as decimal text, and lang is converted the same way.
        Map<String, String> post = new HashMap<>();
        post.put("roadId", "" + roadId);
        post.put("lang", "" + lang);

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "address/crossByRoadId";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Road intersections arrive as a single AddressObjBean rather than a map of
                    // lists.
                    Type type = new TypeToken<BasePoiSearcBean<AddressObjBean>>() {
                    }.getType();
                    BasePoiSearcBean<AddressObjBean> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 通过道路的ID获取道路有门牌号的交叉点
     */
    public void asyncSearchHouseNumByRoadId(long roadId,
                                            long adminId,
                                            long provinceId,
                                            long countryId,
                                            int lang,
                                            final OnlineMapCallback callback) {
        // The road id is scoped by the same three region ids as the keyword searches. All are
        // always sent.
        Map<String, String> post = new HashMap<>();
        post.put("roadId", "" + roadId);
        post.put("adminId", adminId + "");
        post.put("provinceId", provinceId + "");
        post.put("countryId", countryId + "");
        post.put("lang", "" + lang);

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "address/houseNumByRoadId";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // House number results share AddressObjBean with the intersection lookup.
                    Type type = new TypeToken<BasePoiSearcBean<AddressObjBean>>() {
                    }.getType();
                    BasePoiSearcBean<AddressObjBean> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 关键字搜索检索的道路名称
     */
    public void asyncSearchAddressByKeyword(String keyword, long adminId,
                                            long provinceId,
                                            long countryId,
                                            int start,
                                            int size,
                                            int lang,
                                            final OnlineMapCallback callback) {
        // The road name keyword search is scoped by region ids and paged by start and size.
        Map<String, String> post = new HashMap<>();
        post.put("keyword", keyword);
        post.put("adminId", adminId + "");
        post.put("provinceId", provinceId + "");
        post.put("countryId", countryId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", "" + lang);

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "address/addressByKW";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // The road name search also parses into AddressObjBean, so all three address
                    // endpoints share one result type.
                    Type type = new TypeToken<BasePoiSearcBean<AddressObjBean>>() {
                    }.getType();
                    BasePoiSearcBean<AddressObjBean> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 根据经纬度获取地域跟地段信息
     */

    public void asyncSearchPackageByPoint(double fx,
                                          double fy,
                                          int lang,
                                          final OnlineMapCallback callback) {
        // fx and fy are doubles sent in Double's text form, so 121.47 becomes "121.47".
        Map<String, String> post = new HashMap<>();
        post.put("fx", fx + "");
        post.put("fy", fy + "");
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "package/packageByPoint";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to one PackageBean, the package that contains the point.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, PackageBean>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, PackageBean>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 通过包id列表搜索检索
     */
    public void asyncSearchPackagesByIds(String ids,
                                         int lang,
                                         final OnlineMapCallback callback) {
        // ids is a preformatted String. There is no paging, so the whole list is answered at once.
        Map<String, String> post = new HashMap<>();
        post.put("ids", ids);
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "package/packageByIds";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to a List of PackageBean, unlike the single PackageBean of the
                    // point lookup.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<PackageBean>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<PackageBean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 关键字搜索包
     */
    public void asyncSearchPackagesByKeyword(final String keyword,
                                             String packageIds,
                                             int start,
                                             int size,
                                             int lang,
                                             final OnlineMapCallback callback) {
        // packageIds is optional and omitted when empty. keyword is always put, even when null.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(packageIds)) {
            post.put("packageIds", packageIds);
        }
        post.put("keyword", keyword);
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        // The package keyword search is paged by start and size.
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "package/packageByKW";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<PackageBean>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<PackageBean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 统一搜索
     */
    public void asyncUniveralsearchByKeyword(String packageIds,
                                             String keyword,
                                             long adminId,
                                             long provinceId,
                                             long countryId,
                                             int start,
                                             int size,
                                             int lang,
                                             final OnlineMapCallback callback) {
        // packageIds is optional. The keyword is scoped by all three region ids, which are always
        // sent.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(packageIds)) {
            post.put("packageIds", packageIds);
        }
        post.put("keyword", keyword);
        post.put("adminId", adminId + "");
        post.put("provinceId", provinceId + "");
        post.put("countryId", countryId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "universalsearch/searchByKW";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Universal search items are GuidImgInfo, while the booking and trip variants
                    // below use GuidBaseInfo.
                    Type type = new TypeToken<BasePoiSearcBean<UnivealSearchBean<GuidImgInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<UnivealSearchBean<GuidImgInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });

    }

    /**
     * 统一搜索预定
     */
    public void asyncUniveralsearchBooking(final String keyword,
                                           long adminId,
                                           long provinceId,
                                           long countryId,
                                           int start,
                                           int size,
                                           int lang,
                                           final OnlineMapCallback callback) {
        // The booking variant takes the same fields as the universal search except packageIds.
        Map<String, String> post = new HashMap<>();
        post.put("keyword", keyword);
        post.put("adminId", adminId + "");
        post.put("provinceId", provinceId + "");
        post.put("countryId", countryId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "universalsearch/searchByKWBooking";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Booking results wrap GuidBaseInfo items in UnivealSearchBean.
                    Type type = new TypeToken<BasePoiSearcBean<UnivealSearchBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<UnivealSearchBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     *统一搜索包含行程
     */

    public void asyncUniveralsearchTrip(final String keyword,
                                        long adminId,
                                        long provinceId,
                                        long countryId,
                                        int start,
                                        int size,
                                        int lang,
                                        final OnlineMapCallback callback) {
        // Same fields and parsing as the booking variant. Only the path selects the search that
        // includes trips.
        Map<String, String> post = new HashMap<>();
        post.put("keyword", keyword);
        post.put("adminId", adminId + "");
        post.put("provinceId", provinceId + "");
        post.put("countryId", countryId + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "universalsearch/searchByKWTrip";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    Type type = new TypeToken<BasePoiSearcBean<UnivealSearchBean<GuidBaseInfo>>>() {
                    }.getType();
                    BasePoiSearcBean<UnivealSearchBean<GuidBaseInfo>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 蜂巢关键词搜索专业动态搜索
     */
    public void asyncSearchByKWSortPA(String packageIds,
                                      String keyword,
                                      long adminId,
                                      long provinceId,
                                      long countryId,
                                      int pageNo,
                                      int lang,
                                      final OnlineMapCallback callback) {
        // Paging here is by a single pageNo instead of start and size. packageIds is optional as
        // in the universal search.
        Map<String, String> post = new HashMap<>();
        if(!TextUtils.isEmpty(packageIds)) {
            post.put("packageIds", packageIds);
        }
        post.put("keyword", keyword);
        post.put("adminId", adminId + "");
        post.put("provinceId", provinceId + "");
        post.put("countryId", countryId + "");
        post.put("pageNo", pageNo + "");
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "dynamic/searchByKWSortPA";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // The reply parses into one DynamicSearchBean rather than a keyed map.
                    Type type = new TypeToken<BasePoiSearcBean<DynamicSearchBean>>() {
                    }.getType();
                    BasePoiSearcBean<DynamicSearchBean> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 蜂巢分词搜索逻辑
     */
    public void asyncSearchPoiType(String keyword, int boChinese, final OnlineMapCallback callback) {
        // The form key is all lower case, unlike the parameter name, and the server field must
        // match it exactly. boChinese is an int flag, so 1 becomes "1".
        Map<String, String> post = new HashMap<>();
        post.put("keyword", keyword);
        post.put("bochinese", boChinese + "");
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poitype/searchPoiType";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to a List of PoiTypeBean.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<PoiTypeBean>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<PoiTypeBean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 提供所有的国家对应品牌的关键字检索
     */
    public void asyncSearchByKwAndCountryID(final String keyword,
                                            int countryId,
                                            final OnlineMapCallback callback) {
        // countryId is an int here, not the long used by the region-scoped searches.
        Map<String, String> post = new HashMap<>();
        post.put("keyword", keyword);
        post.put("countryId", countryId + "");
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "brand/searchByKwAndCountryID";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to a List of BrandBean.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<BrandBean>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<BrandBean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }


    /**
     * 提供所有的国家对应的品牌列表
     */
    public void asyncSearchByCountryID(int countryId, final OnlineMapCallback callback) {
        // Only countryId is sent.
        Map<String, String> post = new HashMap<>();
        post.put("countryId", countryId + "");
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "brand/searchByCountryID";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // This brand listing parses into PoiTypeBean lists, not BrandBean lists.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<PoiTypeBean>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<PoiTypeBean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 品牌逻辑
     */
    public void asyncSearchBrandByCidPtype(int countryId,
                                           int poiType,
                                           int boCuisine,
                                           final OnlineMapCallback callback) {
        // All three fields are ints and are always sent. boCuisine 0 goes out as "0".
        Map<String, String> post = new HashMap<>();
        post.put("countryId", countryId + "");
        post.put("poiType", poiType + "");
        post.put("boCuisine", boCuisine + "");
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "brand/searchBrandByCidPtype";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Like the keyword brand search, this returns BrandBean lists per key.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, List<BrandBean>>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, List<BrandBean>>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     *通过线段列表获取道路线二进制数据
     */

    public void searchSegByIDsv1(String ids,
                                 int start,
                                 int size,
                                 String tag,
                                 final OnlineMapCallback callback) {
        // Sends ids and paging under a tag, with a byte callback instead of a StringCallback, so
        // no Gson parsing happens.
        Map<String, String> post = new HashMap<>();
        post.put("ids", ids);
        post.put("start", start + "");
        post.put("size", size + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "seg/searchSegByIDsv1";
        // The tag is passed to the tagged overload, the same mechanism the grid requests use for
        // cancellation.
        CommonSynoriaHttpUtils.executePost(url, post, tag, new SynoriaByteBack() {

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (null != callback) {
                        // The binary body is passed on as an Object, and the flag is fixed at true
                        // because a binary payload has no JSON code to inspect.
                        callback.onSuccess(response.body(), true);
                    }
                } else {
                    if (null != callback) {
                        // Non-200 replies still report the status message, as in the JSON
                        // endpoints.
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 根据经纬度获取道路ID的列表
     */

    public byte[] searchSegAPIBypoly(double lat,
                                     double lon,
                                     int mode,
                                     int highway,
                                     int taxilane,
                                     boolean boMustHaveName_
    ) {
        // Uses OkHttp directly so the bytes can be the return value. execute() blocks the calling
        // thread until the reply arrives, so this must not run on Android's main thread, where
        // network I/O throws NetworkOnMainThreadException.
        try {
            // Values are converted as in the map-based methods: boMustHaveName_ becomes "true" or
            // "false", and mode 2 becomes "2". FormBody form-encodes them.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("lat", lat + "")
                    .add("lon", lon + "")
                    .add("mode", mode + "")
                    .add("boMustHaveName", boMustHaveName_ + "")
                    .add("highway", highway + "")
                    .add("taxilane", taxilane + "");

            RequestBody body = builder.build();
            // The URL is built from the same service base URL and path as the asynchronous
            // overload.
            Request request = new Request.Builder()
                    .url(CommonVersionDef.getOnlineMapServiceUrl() + "seg/searchSegAPIBypoly")
                    .post(body)
                    .build();

            // A new OkHttpClient is created on every call, so this request shares no connection
            // pool or timeout settings with the other requests.
            OkHttpClient httpClient = new OkHttpClient();
            // The call is created through the instrumentation wrapper's newCall, which receives
            // both the client and the request.
            Call call = !(httpClient instanceof OkHttpClient) ? httpClient.newCall(request) : OkHttp3Instrumentation.newCall(httpClient, request);
            // execute() throws IOException on network failure. The catch below turns that into a
            // null return.
            okhttp3.Response response = call.execute();

            // Only an exact 200 yields data. bytes() reads the whole body into memory and closes
            // it, while any other code closes the response and falls through to null.
            if (response.code() == 200) {
                return response.body().bytes();
            }
            response.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // null covers both non-200 statuses and IOExceptions, so the caller cannot tell the two
        // apart.
        return null;
    }

    /**
     * 根据经纬度获取道路ID的列表（不带二进制数据）
     */

    public void searchSegAPIBypoly(double lat,
                                   double lon,
                                   int model,
                                   int highway,
                                   int taxilane,
                                   final OnlineMapCallback callback,
                                   boolean boMustHaveName_
    ) {
        // The asynchronous overload posts the road lookup fields and parses the reply into a
        // SegBean map.
        Map<String, String> post = new HashMap<>();
        post.put("lat", lat + "");
        post.put("lon", lon + "");
        post.put("model", model + "");
        post.put("highway", highway + "");
        post.put("taxilane", taxilane + "");
        post.put("boMustHaveName", boMustHaveName_ + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "seg/searchSegAPIBypoly";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to one SegBean, the road segment data without binary payload.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, SegBean>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, SegBean>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 根据屏幕范围来获取道路ID的列表
     */

    public void searchSegByGrid(int type,
                                int minLayer,
                                int maxLayer,
                                double top,
                                double left,
                                double right,
                                double bottom,
                                int start,
                                int size,
                                String tag,
                                final OnlineMapCallback callback) {
        // The layer range and the four screen bounds go out as text. The bounds are doubles, so
        // top 31.5 becomes "31.5". The order of the puts has no effect, because a HashMap keeps no
        // insertion order.
        Map<String, String> post = new HashMap<>();
        post.put("type", type + "");
        post.put("minLayer", minLayer + "");
        post.put("maxLayer", maxLayer + "");
        post.put("top", top + "");
        post.put("left", left + "");
        post.put("bottom", bottom + "");
        post.put("right", right + "");
        post.put("start", start + "");
        post.put("size", size + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "seg/searchSegByGrid";
        // The tagged byte callback lets a newer screen query cancel an older one through the
        // helper.
        CommonSynoriaHttpUtils.executePost(url, post, tag, new SynoriaByteBack() {

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (null != callback) {
                        // The binary body is forwarded with the flag fixed at true, as in the
                        // other byte endpoints.
                        callback.onSuccess(response.body(), true);
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     *获取道路线分段集合数据
     */

    public void searchSegMapById(final long finalSegId, long finalNodeId, final OnlineMapCallback callback) {
        // Both ids are longs and are always sent as decimal text.
        Map<String, String> post = new HashMap<>();
        post.put("finalSegId", finalSegId + "");
        post.put("finalNodeId", finalNodeId + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "segmap/searchById";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Each key maps to one SegMapBean.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, SegMapBean>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, SegMapBean>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * Blocking twin of the asynchronous lookup above. It posts the same two fields to the same
     * path but returns the raw bytes instead of a parsed bean.
     */
    public byte[] searchSegMapById(final long finalSegId, long finalNodeId) {
        // The form is built before the try block, because building it throws no IOException.
        RequestBody build = new FormBody.Builder()
                .add("finalSegId", finalSegId + "")
                .add("finalNodeId", finalNodeId + "").build();
        Request request = new Request.Builder().url(CommonVersionDef.getOnlineMapServiceUrl() + "segmap/searchById")
                .post(build)
                .build();

        try {
            OkHttpClient httpClient = new OkHttpClient();
            // The call goes through the same instrumentation wrapper as the other blocking
            // requests.
            Call call = !(httpClient instanceof OkHttpClient) ? httpClient.newCall(request) : OkHttp3Instrumentation.newCall(httpClient, request);
            okhttp3.Response response = call.execute();

            // The bytes are returned only for an exact 200; other codes close the response and the
            // method returns null.
            if (response.code() == 200) {
                return response.body().bytes();
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 根据道路ID的列表获取道路的分段
     */

    public byte[] searchSegMapByIds(String body) {
        // The caller's body String is sent in one field and is not inspected here.
        RequestBody build = new FormBody.Builder().add("body", body).build();
        Request request = new Request.Builder().url(CommonVersionDef.getOnlineMapServiceUrl() + "segmap/searchByIds")
                .post(build)
                .build();

        try {
            OkHttpClient httpClient = new OkHttpClient();
            Call call = !(httpClient instanceof OkHttpClient) ? httpClient.newCall(request) : OkHttp3Instrumentation.newCall(httpClient, request);
            // This blocks like the other byte-returning methods, so it must be called off the main
            // thread.
            okhttp3.Response response = call.execute();

            if (response.code() == 200) {
                return response.body().bytes();
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null means either a non-200 status or an IOException.
        return null;
    }

    /**
     * The asynchronous, tagged form of the blocking lookup above. It delivers the binary body
     * through the byte callback instead of returning it.
     */
    public void searchSegMapByIds(String body,
                                  String tag,
                                  final OnlineMapCallback callback) {
        Map<String, String> post = new HashMap<>();
        post.put("body", body);
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "segmap/searchByIds";
        CommonSynoriaHttpUtils.executePost(url, post, tag, new SynoriaByteBack() {

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (null != callback) {
                        // The flag is fixed at true for binary replies.
                        callback.onSuccess(response.body(), true);
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }


    /**
     * segId is a long sent as decimal text. The reply parses into one NavDataBean per key.
     */
    public void searchBysegId(long segId, final OnlineMapCallback callback) {
        Map<String, String> post = new HashMap<>();
        post.put("segId", segId + "");
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "navdata/searchBysegId";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Navigation data for one segment comes back as JSON, unlike the binary
                    // multi-segment request below.
                    Type type = new TypeToken<BasePoiSearcBean<Map<String, NavDataBean>>>() {
                    }.getType();
                    BasePoiSearcBean<Map<String, NavDataBean>> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 根据道路ID和节点ID列表获取导航二进制数据
     */
    public void searchBysegIdsbytes(String segIds, String nodeIds, final OnlineMapCallback callback) {
        // segIds and nodeIds are put unchanged. The request is posted without a tag, so it cannot
        // be cancelled by tag.
        Map<String, String> post = new HashMap<>();
        post.put("segIds", segIds);
        post.put("nodeIds", nodeIds);
        String url = CommonVersionDef.getOnlineMapServiceUrl() + "navdata/searchBysegIdsv1";
        CommonSynoriaHttpUtils.executePost(url, post, new SynoriaByteBack() {

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (null != callback) {
                        // The raw binary body is forwarded with the flag fixed at true.
                        callback.onSuccess(response.body(), true);
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /**
     * 语音联想搜索
     */

    public void voiceSearch(final String keyword,
                            long adminId,
                            long provinceId,
                            long countryId,
                            double lat,
                            double lng,
                            double radius,
                            int start,
                            int size,
                            int lang,
                            final OnlineMapCallback callback) {
        // All ten fields are always sent, combining the region scope with a centre point and
        // radius.
        Map<String, String> post = new HashMap<>();
        post.put("keyword", keyword);
        post.put("adminId", adminId + "");
        post.put("provinceId", provinceId + "");
        post.put("countryId", countryId + "");
        post.put("lat", lat + "");
        post.put("lng", lng + "");
        post.put("radius", radius + "");
        post.put("start", start + "");
        post.put("size", size + "");
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "dynamic/voiceSearch";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    if (null != callback) {
                        // The raw body is passed through, with true for any 200 reply, without
                        // checking the JSON code the way the street-view methods do.
                        callback.onSuccess(result, true);
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });

    }

    /**
     * 街景
     */

    public static void streetNodebyPoly(String tag,
                                        double lat,
                                        double lon,
                                        final OnlineMapCallback callback) {
        // Static and tagged, so a newer request can be registered under the same tag as an older
        // one.
        Map<String, String> post = new HashMap<>();
        post.put("lat", lat + "");
        post.put("lon", lon + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "realpic/streetNodebyPoly";

        CommonSynoriaHttpUtils.executePost(url, post, tag, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    if (null != callback) {
                        // The success flag comes from isSuccess, which parses the body again only
                        // to read its code. A 200 reply whose code is 0 therefore reaches
                        // onSuccess with false.
                        callback.onSuccess(result, isSuccess(result));
                        Log.i("dd", "dd");
                    }
                } else {

                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });

    }

    /**
     * GPS点附近的街景点
     */
    public static void streetViewNodebyPoly(String tag,
                                            double lat,
                                            double lon,
                                            final OnlineMapCallback callback) {
        // Same form and tag handling as the street node request; only the path differs.
        Map<String, String> post = new HashMap<>();
        post.put("lat", lat + "");
        post.put("lon", lon + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "realpic/streetViewNodebyPoly";

        CommonSynoriaHttpUtils.executePost(url, post, tag, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();

                    if (null != callback) {
                        // The body is delivered raw, with the flag taken from its JSON code,
                        // exactly as in the street node request.
                        callback.onSuccess(result, isSuccess(result));
                        Log.i("dd", "dd");
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }

    /*
    *实景拍摄地方、道路、类型接口请求数据
    * */
    public static void getRealpicByPositionNames(String name, double x, double y, int sType, final OnlineMapCallback callback) {
        // Builds a one-element JSON array. Name "A" with x 120.1 and y 30.2 serialises compactly
        // as [{"name":"A","x":120.1,"y":30.2}], with the coordinates as JSON numbers.
        JsonArray jsonArray = new JsonArray();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("x", x);
        jsonObject.addProperty("y", y);
        jsonArray.add(jsonObject);

        Map<String, String> post = new HashMap<>();
        // The array travels as text in one form field. sType, an int, is sent alongside it.
        post.put("body", jsonArray.toString());
        post.put("sType", sType + "");

        // Only the base URL is chosen here. The endpoint path is appended when the request is
        // posted.
        String url = CommonVersionDef.getOnlineMapServiceUrl();

        // 部分区域的实景图片走es接口
        String name_mars = "莫干山郡安里君澜度假区";
        // An exact, case-sensitive match on one fixed place name switches the base URL to a
        // separate fixed host; any other name keeps the service base URL. equals is called on the
        // literal, so a null name does not throw here.
        if (name_mars.equals(name)) {
            url = "https://es.mapservice.example/es/";
        }

        // The same path is appended to whichever base was chosen, so both hosts receive the same
        // endpoint.
        CommonSynoriaHttpUtils.executePost(url + "realpic/realpicByPositionNames", post, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // The body is logged before the status check, so non-200 bodies are logged too.
                Debuglog.i("realpicByPositionNames", "res=" + response.body());
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    if (null != callback) {
                        // The flag comes from the JSON code field through isSuccess.
                        callback.onSuccess(result, isSuccess(result));
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("realpicByPositionNames", "res error=" + response.body());

                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }


    /**
     * This takes lon before lat, the reverse of the other coordinate methods in this class, so
     * swapped arguments are not caught at compile time.
     */
    public static void getSearchByPoly(double lon, double lat, final OnlineMapCallback callback) {
        Map<String, String> post = new HashMap<>();
        post.put("lon", lon + "");
        post.put("lat", lat + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "realpic/searchByPoly";

        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();

                    if (null != callback) {
                        // The raw body is delivered with the flag read from its code field.
                        callback.onSuccess(result, isSuccess(result));
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }


    /**
     * 获取攻略
     */
    public static void guidDetailByPOIIdForHpoi(int lang, String poiID, final OnlineMapCallback callback) {
        // lang comes first in this signature. poiID is a String put unchanged, with no null check.
        Map<String, String> post = new HashMap<>();
        post.put("id", poiID);
        post.put("lang", lang + "");

        String url = CommonVersionDef.getOnlineMapServiceUrl() + "poi/guidDetailByPOIIdForHpoi";
        CommonSynoriaHttpUtils.executePost(url, post, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // The reply parses into one GuidObjBean, like the other guide detail lookups.
                    Type type = new TypeToken<BasePoiSearcBean<GuidObjBean>>() {
                    }.getType();
                    BasePoiSearcBean<GuidObjBean> mapParam = new Gson().fromJson(result, type);
                    if (null != callback) {
                        callback.onSuccess(mapParam, mapParam.isSuccess());
                    }
                } else {
                    if (null != callback) {
                        callback.onFailure(new Exception("failed"), response.message());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != callback) {
                    callback.onFailure(new Exception(response.getException()), response.getException().toString());
                }
            }
        });
    }


    /**
     * Returns true only when the body is a JSON object whose code field is 1. A missing or
     * non-numeric code gives 0 through optInt, so {"code":0} and {} both yield false, and
     * malformed JSON is caught and also yields false.
     */
    public static boolean isSuccess(String result) {
        boolean isSuccess = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt supplies 0 when the field is absent, so no exception is raised for a body
            // without a code.
            int code = jsonObject.optInt("code");
            if (code == 1) {
                isSuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Used by the grid, version and navigation requests. It has no success flag, so onSuccess
     * receives only the raw body.
     */
    public interface OnlineMapDataCallback {
        void onSuccess(Object response);

        void onFailure(Exception e, String response);
    }

    /**
     * Used by every other asynchronous request. onSuccess carries either a parsed
     * BasePoiSearcBean, a raw String or a binary body, together with a flag whose source depends
     * on the method: the bean's own flag, isSuccess on the body, or the constant true.
     */
    public interface OnlineMapCallback {

        void onSuccess(Object response, boolean isSuccess);

        void onFailure(Exception e, String response);
    }
}
