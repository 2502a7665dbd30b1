/*
 * Sends social-feed, POI and user-relation requests to remote endpoints and turns each HTTP reply
 * into one call on a HttpRequestCallBack. Callers get a single shared instance from getInstance.
 * Each method builds either a form map or a JSON object, appends its path to one of three roots
 * (its own momentBaseUrl or the inherited baseUrl and uploadServerUrl), and passes the request to
 * the inherited executePost or executePostJson. Every reply follows one rule: an HTTP 200 leads to
 * onSuccess with the body, a flag that is true only when getCode yields 1, and that code. Any
 * other status, or a transport error, leads to onFailure carrying the body. The class keeps no
 * per-request state of its own, so its methods need no particular call order.
 */
package com.common.httputils;

import com.common.utils.tools.CommonTools;
import com.synoria.shopplatform.utils.Debuglog;
import com.lidroid.xutils.exception.HttpException;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All public methods return void, so results reach the caller only through the callback passed in,
 * never as a return value.
 */
public class MomentBoobuzHttpImp extends HttpInterface {
    /**
     * Root for the Moment and poiinfor form endpoints. Paths are appended with no separator, so
     * the trailing slash matters: root + "Moment/getNearbyWorldMoments" forms the full address.
     * The boobuz calls use the inherited baseUrl and the JSON calls use uploadServerUrl instead.
     */
    private String momentBaseUrl = "https://social.example/";
    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private MomentBoobuzHttpImp() {

    }

    /**
     * volatile so that a thread reading instance outside the lock sees either null or a fully
     * constructed object, which the unlocked first check in getInstance relies on.
     */
    private static volatile MomentBoobuzHttpImp instance;

    public static MomentBoobuzHttpImp getInstance() {
        // Double-checked locking: this test skips the lock once the object exists, and the second
        // test inside the lock stops two threads that both saw null from each creating an object.
        if (null == instance) {
            synchronized (MomentBoobuzHttpImp.class) {
                if (null == instance) {
                    instance = new MomentBoobuzHttpImp();
                }
            }
        }
        return instance;
    }

    /**
     * CommonTools.setSdkPwd is applied to the caller's own map, not to a copy, so any entries it
     * changes are still in that map after this method returns.
     */
    public void getPoiGeneInfor(Map<String, String> map, HttpRequestCallBack callback) {
        CommonTools.setSdkPwd(map);
        String url = momentBaseUrl + "poiinfor/getPOIGenInfor";
        // The anonymous StringCallback closes over callback, so the caller's callback is the one
        // told when the request ends.
        executePost(url, map, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // Only a reply whose status is exactly 200, and which isSuccessful also accepts,
                // counts as success. A 204, for example, fails the second test and goes to
                // onFailure with the body as its message.
                if (response.isSuccessful() && response.code() == 200) {
                    // With no callback, a 200 reply is dropped without reading the body.
                    if (callback != null) {
                        String result=response.body();
                        Integer code = getCode(result);
                        // The flag reports the application-level result separately from HTTP
                        // success. A body whose code is 1 gives true and 1, a code of 0 gives
                        // false and 0, and a body for which getCode returns null gives false and
                        // null. All three still arrive through onSuccess, not onFailure.
                        callback.onSuccess(result, code != null && code.intValue() == 1,code);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Lets the base StringCallback run its own error handling before the caller is
                // told.
                super.onError(response);
                if (callback != null) {
                    // A transport failure is reported as a HttpException built from the body,
                    // whereas a non-200 status above becomes a plain Exception, so callers that
                    // check the exception type can tell the two apart.
                    callback.onFailure(new HttpException(response.body()), response.body());
                }
            }

        });
    }

    /**
     * Builds a fresh form map, so nothing goes through CommonTools.setSdkPwd here, unlike
     * getPoiGeneInfor. Numbers are sent as decimal strings: page 2 and count 20 become "2" and
     * "20".
     */
    public void getRecentPublicMoments(int page, int count, HttpRequestCallBack callback) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("count", count + "");
        String url = momentBaseUrl + "Moment/getPublicMomentByPage";
        executePost(url, map, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result=response.body();
                        // Logging sits inside the callback check, so with a null callback a
                        // successful reply is neither logged nor delivered.
                        Debuglog.i("getMoment","getRecentPublicMoments onSuccess result="+result);
                        Integer code = getCode(result);
                        callback.onSuccess(result, code != null && code.intValue() == 1,code);
                    }
                } else {
                    Debuglog.i("getMoment","getRecentPublicMoments onSuccess result="+response.body());
                    if (callback != null) {
                        callback.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("getMoment","getRecentPublicMoments onError result="+response.getException().getMessage());
                if (callback != null) {
                    // Unlike getPoiGeneInfor, a transport error here is wrapped in a plain
                    // Exception, so by type alone it cannot be told apart from a non-200 reply.
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }

        });
    }

    /**
     * Sends a point, a radius, paging and a sort option as form fields. Each float is turned to
     * text by string concatenation, so x = 121.5f is sent as "121.5" and radius 1000f as "1000.0".
     * sortBy goes out as its integer value with no check here.
     */
    public void getNearbyWorldMoments(float x ,float y,float radius,int page, int count,int sortBy, HttpRequestCallBack callback) {
        Map<String, String> map = new HashMap<>();
        map.put("x", x + "");
        map.put("y", y + "");
        map.put("radius", radius + "");
        map.put("page", page + "");
        map.put("count", count + "");
        map.put("sortBy", sortBy + "");
        String url = momentBaseUrl + "Moment/getNearbyWorldMoments";
        executePost(url, map, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result=response.body();
                        Debuglog.i("getMoment","getNearbyWorldMoments onSuccess result="+result);
                        Integer code = getCode(result);
                        callback.onSuccess(result, code != null && code.intValue() == 1,code);
                    }
                } else {
                    Debuglog.i("getMoment","getNearbyWorldMoments onSuccess result="+response.body());
                    if (callback != null) {
                        callback.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("getMoment","getNearbyWorldMoments  onError result="+response.getException().getMessage());
                if (callback != null) {
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }

        });

    }

    /**
     * Queries a bounding box given by two corners. The four floats are sent as they are, and
     * nothing here swaps or checks them when xMin is larger than xMax. mapMomentOnly becomes
     * "true" or "false".
     */
    public void getWorldMomentPosByRect(float xMin ,float yMin,float xMax, float yMax,boolean mapMomentOnly,boolean notChina, HttpRequestCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("xMin", xMin + "");
        map.put("yMin", yMin + "");
        map.put("xMax", xMax + "");
        map.put("yMax", yMax + "");
        map.put("mapMomentOnly", mapMomentOnly + "");
        // The flag is inverted on the way out: notChina = true sends isChina="false", and notChina
        // = false sends isChina="true".
        if(notChina)
            map.put("isChina", "false");
        else
            map.put("isChina", "true");
        String url = momentBaseUrl + "Moment/getWorldMomentPosByRect";
        executePost(url, map, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callBack != null) {
                        String result=response.body();
                        Debuglog.i("getMoment","getWorldMomentPosByRect onSuccess result="+result);
                        Integer code = getCode(result);
                        callBack.onSuccess(result, code != null && code.intValue() == 1,code);
                    }
                } else {
                    Debuglog.i("getMoment"," getWorldMomentPosByRect onSuccess result="+response.body());
                    if (callBack != null) {
                        callBack.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("getMoment","getWorldMomentPosByRect onError result="+response.getException().getMessage());
                if (callBack != null) {
                    callBack.onFailure(new Exception(response.body()), response.body());
                }
            }

        });

    }


    /**
     * This and the following boobuz calls build their address from the inherited baseUrl, not
     * momentBaseUrl. Only followerId is sent; for example, 42L goes out as "42".
     */
    public void addAsMyFollower(long followerId,HttpRequestCallBack callBack){
        Map<String, String> map = new HashMap<>();
        map.put("followerId", followerId+"");
        String url=baseUrl+"boobuz/addAsMyFollower";
        executePost(url,map,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()&&response.code()==200){
                    if (callBack != null) {
                        String result=response.body();
                        Debuglog.i("boobuz","addAsMyFollower onSuccess result="+result);
                        Integer code = getCode(result);
                        // code == 1 unboxes code. The code != null test before it stops a null
                        // from getCode from throwing, because && stops at the first false operand.
                        callBack.onSuccess(result,code!=null&&code==1,code);
                    }
                }else {
                    Debuglog.i("boobuz"," addAsMyFollower onSuccess result="+response.body());
                    if (callBack != null) {
                        callBack.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("boobuz","addAsMyFollower onError result="+response.getException().getMessage());
                if (callBack != null) {
                    callBack.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

    /**
     * Both ids are sent as decimal strings. The code does not compare them, so equal values are
     * sent unchanged.
     */
    public void banUser(long bannedId,long userId,HttpRequestCallBack callBack){
        Map<String, String> map = new HashMap<>();
        map.put("bannedId",bannedId+"");
        map.put("userId",userId+"");
        String url=baseUrl+"boobuz/banUser";
        executePost(url,map,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()&&response.code()==200){
                    if (callBack != null) {
                        String result=response.body();
                        Debuglog.i("boobuz","banUser onSuccess result="+result);
                        Integer code = getCode(result);
                        callBack.onSuccess(result,code!=null&&code==1,code);
                    }
                }else {
                    Debuglog.i("boobuz"," banUser onSuccess result="+response.body());
                    if (callBack != null) {
                        callBack.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("boobuz","banUser onError result="+response.getException().getMessage());
                if (callBack != null) {
                    callBack.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

    /**
     * Sends the same two fields as banUser, under the same names, to a different path.
     */
    public void cancelBanUser(long bannedId,long userId,HttpRequestCallBack callBack){
        Map<String, String> map = new HashMap<>();
        map.put("bannedId",bannedId+"");
        map.put("userId",userId+"");
        String url=baseUrl+"boobuz/cancelBanUser";
        executePost(url,map,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()&&response.code()==200){
                    if (callBack != null) {
                        String result=response.body();
                        Debuglog.i("boobuz","cancelBanUser onSuccess result="+result);
                        Integer code = getCode(result);
                        callBack.onSuccess(result,code!=null&&code==1,code);
                    }
                }else {
                    Debuglog.i("boobuz"," cancelBanUser onSuccess result="+response.body());
                    if (callBack != null) {
                        callBack.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("boobuz","cancelBanUser onError result="+response.getException().getMessage());
                if (callBack != null) {
                    callBack.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

    /**
     * Sends the same single followerId field as addAsMyFollower, to the cancelFollow path.
     */
    public void cancelFollow(long followerId,HttpRequestCallBack callBack){
        Map<String, String> map = new HashMap<>();
        map.put("followerId",followerId+"");
        String url=baseUrl+"boobuz/cancelFollow";
        executePost(url,map,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()&&response.code()==200){
                    if (callBack != null) {
                        String result=response.body();
                        Debuglog.i("boobuz","cancelFollow onSuccess result="+result);
                        Integer code = getCode(result);
                        callBack.onSuccess(result,code!=null&&code==1,code);
                    }
                }else {
                    Debuglog.i("boobuz"," cancelFollow onSuccess result="+response.body());
                    if (callBack != null) {
                        callBack.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("boobuz","cancelFollow onError result="+response.getException().getMessage());
                if (callBack != null) {
                    callBack.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

    /**
     * Paging is named pageNum here, whereas the Moment calls use page. A HashMap keeps no
     * insertion order, so the order of the put calls does not decide the order in which fields are
     * iterated.
     */
    public void getBanUserByPage(long bannedId,long userId,int count,int pageNum,HttpRequestCallBack callBack){
        Map<String, String> map = new HashMap<>();
        map.put("bannedId",bannedId+"");
        map.put("count",count+"");
        map.put("pageNum",pageNum+"");
        map.put("userId",userId+"");
        String url=baseUrl+"boobuz/getBanUserByPage";
        executePost(url,map,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()&&response.code()==200){
                    if (callBack != null) {
                        String result=response.body();
                        Debuglog.i("boobuz","getBanUserByPage onSuccess result="+result);
                        Integer code = getCode(result);
                        callBack.onSuccess(result,code!=null&&code==1,code);
                    }
                }else {
                    Debuglog.i("boobuz"," getBanUserByPage onSuccess result="+response.body());
                    if (callBack != null) {
                        callBack.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("boobuz","getBanUserByPage onError result="+response.getException().getMessage());
                if (callBack != null) {
                    callBack.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

    /**
     * X and Y are doubles, so their text keeps double precision; for example, 31.2304 stays
     * "31.2304". The float distance is turned to text by Float.toString, so 500f becomes "500.0".
     */
    public void getBoobuzInforAroundV2(double X ,double Y, float distance,String userIds,int timeFlag,HttpRequestCallBack callBack){
        Map<String, String> map = new HashMap<>();
        map.put("category",userIds+"");
        map.put("count",timeFlag+"");

        map.put("radius",distance+"");
        map.put("x",X+"");
        map.put("y",Y+"");

        // Like the other boobuz calls, the address is built on the inherited baseUrl.
        String url=baseUrl+"boobuz/getBoobuzInforAroundV2";
        executePost(url,map,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()&&response.code()==200){
                    if (callBack != null) {
                        String result=response.body();
                        Debuglog.i("boobuz","getBanUserByPage onSuccess result="+result);
                        Integer code = getCode(result);
                        callBack.onSuccess(result,code!=null&&code==1,code);
                    }
                }else {
                    Debuglog.i("boobuz"," getBanUserByPage onSuccess result="+response.body());
                    if (callBack != null) {
                        callBack.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("boobuz","getBanUserByPage onError result="+response.getException().getMessage());
                if (callBack != null) {
                    callBack.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }
    /**
     * Sends a JSON body through executePostJson instead of form fields, posted to uploadServerUrl.
     * CommonTools.setSdkPwdJson is applied to the caller's JSONObject itself, so anything it
     * changes stays on that object after the call.
     */
    public void submitMoment(JSONObject jsonObject,HttpRequestCallBack callback){
        CommonTools.setSdkPwdJson(jsonObject);
        String uploadHeadURL = uploadServerUrl + "Moment/submitMoment";
        executePostJson(uploadHeadURL,jsonObject, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result=response.body();
                        // This local jsonObject shadows the method parameter of the same name
                        // inside the callback, so handling the reply never touches the request
                        // object.
                        JSONObject jsonObject=null;
                        // A body that is not a JSON object leaves the local null. The parse error
                        // is only printed, and handling carries on with the raw text.
                        try {
                            jsonObject=new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Integer code = getCode(result);
                        // When parsing worked, the caller gets the body re-serialised by
                        // JSONObject.toString rather than the exact text received, so spacing and
                        // key order can differ. When parsing failed, the raw body is passed.
                        // getCode always reads the raw text.
                        callback.onSuccess(jsonObject != null ? jsonObject.toString() : result, code != null && code.intValue() == 1,code);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null) {
                    // Transport errors in these JSON calls are reported as HttpException, matching
                    // getPoiGeneInfor.
                    callback.onFailure(new HttpException(response.body()), response.body());
                }
            }
        });

    }

    /**
     * Follows the same flow as submitMoment: setSdkPwdJson is applied to the caller's JSONObject,
     * which is then posted to uploadServerUrl. The reply is parsed and handed on under the shared
     * 200-and-code rule.
     */
    public void getNewMomentsByUserlist(JSONObject jsonObject,HttpRequestCallBack callback){
        CommonTools.setSdkPwdJson(jsonObject);
        String uploadHeadURL = uploadServerUrl + "Moment/getNewMomentsByUserlist";
        executePostJson(uploadHeadURL,jsonObject, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result=response.body();
                        JSONObject jsonObject=null;
                        try {
                            jsonObject=new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Integer code = getCode(result);
                        // The callback receives the re-serialised text, not the parsed object, so
                        // callers parse the string again if they need fields.
                        callback.onSuccess(jsonObject != null ? jsonObject.toString() : result, code != null && code.intValue() == 1,code);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null) {
                    callback.onFailure(new HttpException(response.body()), response.body());
                }
            }
        });
    }
    /**
     * Same as getNewMomentsByUserlist except for the path, Moment/getMomentsByUserlist. The caller
     * builds the JSON body, and this method adds nothing to it except through setSdkPwdJson.
     */
    public void getMomentsByUserlist(JSONObject jsonObject,HttpRequestCallBack callback){
        CommonTools.setSdkPwdJson(jsonObject);
        String uploadHeadURL = uploadServerUrl + "Moment/getMomentsByUserlist";
        executePostJson(uploadHeadURL,jsonObject, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result=response.body();
                        JSONObject jsonObject=null;
                        try {
                            jsonObject=new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Integer code = getCode(result);
                        callback.onSuccess(jsonObject != null ? jsonObject.toString() : result, code != null && code.intValue() == 1,code);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null) {
                    callback.onFailure(new HttpException(response.body()), response.body());
                }
            }
        });
    }

    /**
     * The caller sets everything the request contains. This method only applies setSdkPwdJson and
     * posts the result to poiinfor/updatePOIProfilePhotos on uploadServerUrl.
     */
    public void deleteOnlinePoiInforPhoto(JSONObject jsonObject,HttpRequestCallBack callback){
        CommonTools.setSdkPwdJson(jsonObject);
        String uploadHeadURL = uploadServerUrl + "poiinfor/updatePOIProfilePhotos";
        executePostJson(uploadHeadURL,jsonObject, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result=response.body();
                        JSONObject jsonObject=null;
                        try {
                            jsonObject=new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Integer code = getCode(result);
                        callback.onSuccess(jsonObject != null ? jsonObject.toString() : result, code != null && code.intValue() == 1,code);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null) {
                    callback.onFailure(new HttpException(response.body()), response.body());
                }
            }
        });
    }

    /**
     * Posts to poiinfor/updatePOIProfile on uploadServerUrl, while getPoiGeneInfor uses the
     * poiinfor path on momentBaseUrl. If those roots name different servers, reading and updating
     * POI data reach different hosts.
     */
    public void updateOnlinePoiInfor(JSONObject jsonObject,HttpRequestCallBack callback){
        CommonTools.setSdkPwdJson(jsonObject);
        String uploadHeadURL = uploadServerUrl + "poiinfor/updatePOIProfile";
        executePostJson(uploadHeadURL,jsonObject, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result=response.body();
                        JSONObject jsonObject=null;
                        try {
                            jsonObject=new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Integer code = getCode(result);
                        // As in the other JSON calls, a body that is a JSON array also fails
                        // JSONObject parsing and is passed on as raw text.
                        callback.onSuccess(jsonObject != null ? jsonObject.toString() : result, code != null && code.intValue() == 1,code);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null) {
                    callback.onFailure(new HttpException(response.body()), response.body());
                }
            }
        });
    }
}
