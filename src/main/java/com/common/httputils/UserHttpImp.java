/*
 * Wraps the user-related backend endpoints (position, profile, search, user token, storage
 * credentials) as calls on a lazily created singleton. Each asynchronous method builds a URL from
 * the inherited baseUrl and fills query, form or JSON parameters. It then hands them to an
 * inherited execute helper with a StringCallback that turns the transport result into the caller's
 * HttpRequestCallBack. A reply counts as delivered only when it is successful with HTTP status
 * 200; the body then goes to onSuccess with the code getCode extracts, and the success flag is
 * true only when that code equals 1. Transport errors and non-200 replies go to onFailure with the
 * body as the message, and syncGetStsToken is the one blocking call, returning the credential JSON
 * directly.
 */
package com.common.httputils;

import com.synoria.shopplatform.utils.Debuglog;
import com.lidroid.xutils.exception.HttpException;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance; baseUrl, the execute helpers and getCode come from
 * HttpInterface.
 */
public class UserHttpImp extends HttpInterface {

    /**
     * volatile so that a thread which sees a non-null reference under double-checked locking also
     * sees a fully constructed object.
     */
    private static volatile UserHttpImp instance;

    private UserHttpImp(){
    }

    public static UserHttpImp getInstance(){
        // The outer check skips locking once the instance exists; the inner check, made while
        // holding the lock, stops two threads that both passed the outer one from each creating an
        // instance.
        if (instance == null){
            synchronized (UserHttpImp.class){
                if (instance == null){
                    instance = new UserHttpImp();
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户位置
     * @param posOfUserId
     * @param callback
     */
    public void getPosition(long posOfUserId, final HttpRequestCallBack callback){
        String url = baseUrl + "local/getPostion";
        Map<String,String> paramMap = new HashMap<>();
        // The parameter map holds strings, so the long id is sent as its decimal text, e.g. 42
        // becomes "42".
        paramMap.put("posOfUserId",posOfUserId + "");
        // executeGet runs the request and reports back through this StringCallback, where either
        // onSuccess or onError fires.
        executeGet(url, paramMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Both checks must pass, so a reply with any other status, such as 204, goes to
                // onFailure carrying its body.
                if (response.isSuccessful() && response.code() == 200){
                    if (callback != null){
                        String resultStr = response.body();
                        // When getCode yields null or any code other than 1, the flag is false but
                        // onSuccess is still called with the raw body and the code, so the caller
                        // decides what to do; e.g. code 1 gives true and code 0 gives false.
                        Integer errorCode = getCode(resultStr);
                        callback.onSuccess(resultStr,errorCode != null && errorCode ==1,errorCode);
                    }

                }else{
                    if (callback != null){
                        callback.onFailure(new Exception(response.body()),response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The library's default error handling runs first; the callback then gets an
                // Exception whose message is the response body.
                super.onError(response);
                if (callback != null){
                    callback.onFailure(new Exception(response.body()),response.body());
                }
            }
        });

    }

    /**
     * 设置用户位置
     * @param x             经度
     * @param y             纬度
     * @param alt           海拔
     * @param fheading      面向角度
     * @param userType
     * @param callback
     */
    public void updatePosition(long userId, double x, double y, double alt, float fheading,
                               int userType, int countryId, int cityId, boolean isChina, final HttpRequestCallBack callback){
        String url = baseUrl + "local/setPostion";
        // Sends a JSON body rather than a parameter map; the JSON keys cityID, countryID and
        // userid differ in spelling and case from the Java parameters.
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a double throws JSONException for NaN or infinite values; the
            // catch only prints it, so the request is still posted with whatever keys were added
            // before that point.
            json.put("alt",alt);
            json.put("cityID",cityId);
            json.put("countryID",countryId);
            json.put("fheading",fheading);
            json.put("y",y);
            json.put("x",x);
            json.put("platform",1);
            // updateTime is the device clock in milliseconds since the epoch, not a server time.
            json.put("updateTime",System.currentTimeMillis());
            json.put("userType",userType);
            json.put("userid",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executePostJson(url, json, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is logged before the status check, so it is logged for failed statuses
                // too.
                Debuglog.i("UserHttpImp","local/setPostion"+response.body());

                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String resultStr = response.body();
                        Integer errorCode =getCode(resultStr);
                        callback.onSuccess(resultStr,errorCode != null && errorCode ==1, errorCode);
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
                Debuglog.i("UserHttpImp","local/setPostion error"+response.message());

                if (callback != null) {
                    // Unlike every other failure path in this class, this one wraps the body in
                    // xUtils' HttpException, so callers that check the exception type see a
                    // different class here.
                    callback.onFailure(new HttpException(response.body()), response.body());
                }
            }
        });
    }

    /**
     * 通过用户ID获取头像和名字
     * @param userId
     * @param callback
     */
    public void getImageAndNickById(long userId,final HttpRequestCallBack callback){
        String url = baseUrl + "u/getImageAndNickName";
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("userid",userId + "");
        // Same response handling as getPosition; only the endpoint and the userid parameter
        // differ.
        executeGet(url, paramMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200){
                    if (callback != null){
                        String resultStr = response.body();
                        Integer errorCode = getCode(resultStr);
                        callback.onSuccess(resultStr,errorCode != null && errorCode ==1,errorCode);
                    }

                }else{
                    if (callback != null){
                        callback.onFailure(new Exception(response.body()),response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null){
                    callback.onFailure(new Exception(response.body()),response.body());
                }
            }
        });
    }

    /**
     * 获取自己的资料
     * @param callback
     */
    public void getMyInfo(final HttpRequestCallBack callback){
        String url = baseUrl + "u/getUserInfo";
        // A null parameter map is passed, so this request names no user in its query.
        executeGet(url, null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200){
                    if (callback != null){
                        String resultStr = response.body();
                        Integer errorCode = getCode(resultStr);
                        callback.onSuccess(resultStr,errorCode != null && errorCode ==1,errorCode);
                    }

                }else{
                    if (callback != null){
                        callback.onFailure(new Exception(response.body()),response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null){
                    callback.onFailure(new Exception(response.body()),response.body());
                }
            }
        });

    }

    /**
     * 搜索用户
     * @param key
     * @param callback
     */
    public void searchUser(String key,final HttpRequestCallBack callback){
        String url = baseUrl + "u/searchUser";
        Map<String,String> paramMap = new HashMap<>();
        // The key is passed through as given, with no trimming or empty check here.
        paramMap.put("key",key);
        // The result count is fixed at 50 for every search; callers cannot change it.
        paramMap.put("count","50");

        executeGet(url, paramMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200){
                    if (callback != null){
                        String resultStr = response.body();
                        Integer errorCode = getCode(resultStr);
                        callback.onSuccess(resultStr,errorCode != null && errorCode ==1,errorCode);
                    }

                }else{
                    if (callback != null){
                        callback.onFailure(new Exception(response.body()),response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null){
                    callback.onFailure(new Exception(response.body()),response.body());
                }
            }
        });
    }

    /**
     * 更新用户token
     * @param token
     * @param callback
     */
    public void updateUserToken( String token, final HttpRequestCallBack callback){
        String url = baseUrl + "u/updateUserToken";
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("token",token);

        // Uses executePost with a parameter map, unlike the JSON body that updatePosition sends.
        executePost(url, paramMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200){
                    if (callback != null){
                        String resultStr = response.body();
                        Integer errorCode = getCode(resultStr);
                        callback.onSuccess(resultStr,errorCode != null && errorCode ==1,errorCode);
                    }

                }else{
                    if (callback != null){
                        callback.onFailure(new Exception(response.body()),response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null){
                    callback.onFailure(new Exception(response.body()),response.body());
                }
            }
        });
    }

    /**
     * 修改用户信息
     * @param email
     * @param gender
     * @param image
     * @param nickName
     * @param callback
     */
    public void modifyUserInfo(String email, int gender, String image, String nickName,
                               final HttpRequestCallBack callback){
        // Shares u/userSave with editUserAvatar; this call sends all four fields, while
        // editUserAvatar sends only image.
        String url = baseUrl + "u/userSave";
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("email",email);
        // gender goes out as decimal text, e.g. 2 becomes "2".
        paramMap.put("gender",gender + "");
        paramMap.put("image",image);
        paramMap.put("nickName",nickName);

        executePost(url, paramMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200){
                    if (callback != null){
                        String resultStr = response.body();
                        Integer errorCode = getCode(resultStr);
                        callback.onSuccess(resultStr,errorCode != null && errorCode ==1,errorCode);
                    }

                }else{
                    if (callback != null){
                        callback.onFailure(new Exception(response.body()),response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null){
                    callback.onFailure(new Exception(response.body()),response.body());
                }
            }
        });

    }

    /**
     * 修改/保存 用户头像
     * @param image
     * @param callback
     */
    public void editUserAvatar(String image, final HttpRequestCallBack callback){
        String url = baseUrl + "u/userSave";
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("image",image);

        executePost(url, paramMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200){
                    if (callback != null){
                        String resultStr = response.body();
                        Integer errorCode = getCode(resultStr);
                        callback.onSuccess(resultStr,errorCode != null && errorCode ==1,errorCode);
                    }

                }else{
                    if (callback != null){
                        callback.onFailure(new Exception(response.body()),response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null){
                    callback.onFailure(new Exception(response.body()),response.body());
                }
            }
        });

    }

    /**
     * 获取阿里云sts上传token
     * @param callback
     */
    public void getAliyunStsToken(final HttpRequestCallBack callback){
        // Same endpoint as syncGetStsToken, but asynchronous, and it passes the whole body on
        // instead of only the obj member.
        String url = baseUrl + "sts/authOSS";

        executeGet(url, null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200){
                    if (callback != null){
                        String resultStr = response.body();
                        // the response carries STS credentials, so only the outcome is logged
                        Debuglog.i("getAliyunStsToken","getAliyunStsToken success");
                        Integer errorCode = getCode(resultStr);
                        callback.onSuccess(resultStr,errorCode != null && errorCode ==1,errorCode);
                    }

                }else{
                    // On the failure paths the body is logged in full, unlike on the success path.
                    Debuglog.i("getAliyunStsToken","getAliyunStsToken="+response.body());
                    if (callback != null){
                        callback.onFailure(new Exception(response.body()),response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("getAliyunStsToken","getAliyunStsToken onError="+response.body());
                if (callback != null){
                    callback.onFailure(new Exception(response.body()),response.body());
                }
            }
        });

    }

    /**
     * 同步获取sts-token
     * @return
     */
    public String syncGetStsToken(){
        // Starts empty so that every failure path returns the empty string, which the OSS
        // credential provider in AliyunUploadFileUtils reads as no token.
        String tokenStr = "";
        String url = baseUrl + "sts/authOSS";
        // syncExecuteGet hands back an okhttp3.Response directly, so the call waits for the reply
        // on the calling thread.
        okhttp3.Response response = syncExecuteGet(url,null);
        try {
            if (response != null){
                // ResponseBody.string() reads and closes the body, so it can be read only once.
                String responseContent = response.body().string();
                Integer errorCode = getCode(responseContent);
                // If getCode returns null, unboxing it here throws; that exception, like a missing
                // obj member (optJSONObject gives null and toString then throws), is caught below
                // and leaves the empty string as the result.
                if (errorCode == 1){
                    JSONObject resultJson = new JSONObject(responseContent);
                    tokenStr = resultJson.optJSONObject("obj").toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tokenStr;
    }

}
