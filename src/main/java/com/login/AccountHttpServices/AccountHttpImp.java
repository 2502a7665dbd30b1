/*
 * Wraps the account endpoints of a remote user service: sending and checking phone codes, password
 * login, phone-code login, WeChat login, binding and replacing a phone, resetting a password and
 * looking up a store. Each public method fills a String map with form fields, usually including a
 * channel value and a sign built by SignUtil from one key field. It then hands the map to
 * CommonSynoriaHttpUtils.executePost with a base URL plus a path. Replies come back through an
 * okgo StringCallback and are passed to the caller's HttpRequestCallBack as the body plus a flag
 * from isSuccess. The only state the class holds is its single lazily created instance, so calls
 * share no per-request data.
 */
package com.login.AccountHttpServices;

import android.text.TextUtils;

import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.SignUtil;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.tools.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.common.httputils.LoginContract;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountHttpImp {
    /**
     * Null until the first getInstance call, then the same object is handed out for the life of
     * the class.
     */
    private static com.login.AccountHttpServices.AccountHttpImp instance;

    private AccountHttpImp() {
    }

    /**
     * Checks the field once without the lock and again inside it, so two threads racing on the
     * first call end up with one object, and later calls return without taking the lock.
     */
    public static com.login.AccountHttpServices.AccountHttpImp getInstance() {
        if (instance == null) {
            synchronized (com.login.AccountHttpServices.AccountHttpImp.class) {
                if (instance == null)
                    instance = new com.login.AccountHttpServices.AccountHttpImp();
            }
        }
        return instance;
    }

    /**
     * 用户登录
     */
    public void loginByAccountPwd(String loginPwd, String account,String countryCode, String imei,String token,final HttpRequestCallBack callback) {
        // Only this method, setNewPassword and doesIHaveShop test connectivity first; when offline
        // no request is built and the callback gets onFailure with the text "no network".
        if (Tools.isNetworkConnected()) {
            Map<String, String> params = new HashMap<String, String>();
            String userChannel = SignUtil.userChannel;
            params.put("channel", userChannel);
            // The sign is derived from the account; appending an empty string turns a null account
            // into the text "null" instead of throwing here.
            params.put("sign", SignUtil.getInstance().getUserSignSHA1(account + ""));
            params.put("imei", imei);
            params.put("mobile", account);
            params.put("countryCode",countryCode);
            params.put("password", loginPwd);
            // Concatenating with an empty string sends the platform constant as its text form,
            // whatever its type.
            params.put("platform",LoginContract.platform+"");
            params.put("token",token);
            //设置密码
            CommonTools.setSdkPwd(params);
            // Posts to the loginV2 path under SERVICEURL, and the map is sent after setSdkPwd has
            // been given it.
            CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/loginV2.do", params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Only a successful response with status exactly 200 is forwarded; any other
                    // status that still lands in onSuccess reaches neither method of the caller's
                    // callback.
                    if (response.isSuccessful() && response.code() == 200) {
                        if(callback != null){
                            String result = response.body();
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                                // Tags the reply with the login path that produced it: "username"
                                // here, "phone" in mobileVerifyLogin and "weixin" in weChatLogin.
                                jsonObject.put("identityType","username");
                                // Only the account and password login adds isUpdatePwd, always as
                                // true.
                                jsonObject.put("isUpdatePwd", true); //是否升级密码
                            } catch (JSONException e) {
                                // If the body does not parse as a JSON object, jsonObject stays
                                // null and the raw body is forwarded unchanged below.
                                e.printStackTrace();
                            }
                            // The flag is computed from the original body, not the tagged copy, so
                            // the added fields never change it; for example a body of
                            // {"code":"00"} is passed on with identityType and isUpdatePwd added
                            // and the flag true.
                            callback.onSuccess(jsonObject != null ? jsonObject.toString() : result,isSuccess(result));
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    // The base StringCallback handles the error first; the body is then used both
                    // as the exception message and as errStr.
                    super.onError(response);
                    // This path and doesIHaveShop wrap errors in the xutils HttpException, while
                    // the other methods use a plain Exception, so callers that check the exception
                    // type will see both kinds.
                    if (callback != null)
                        callback.onFailure(new HttpException(response.body()), response.body());
                }
            });
        } else {
            if (callback != null)
                callback.onFailure(new HttpException("no network"), "no network");
        }
    }

    /**
     * 获取验证码
     *
     * @param countryCode 国家码 北京传 86
     * @param callback   回调接口
     */
    public void getVerificationCode(final String mobile, final String countryCode, final String language,final HttpRequestCallBack callback) {
        // Builds and posts the request without the connectivity check the login method makes.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);

        params.put("countryCode", countryCode);
        params.put("language", language);
        String userChannel = SignUtil.userChannel;
        params.put("channel", userChannel);
        // The sign is derived from the mobile number, the same key field that verifyCode,
        // mobileVerifyLogin and setNewPassword use.
        params.put("sign", SignUtil.getInstance().getUserSignSHA1(mobile + ""));
        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/sendSMS.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Same rule as the other methods: only status 200 reaches the caller, with the raw
                // body and the isSuccess flag.
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    if(callback != null)
                        callback.onSuccess(result,isSuccess(result));
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(callback!=null){
                    callback.onFailure(new Exception(response.body()),response.body());
                }


            }
        });
    }

    /**
     * 校验验证码
     *
     * @param mobile 手机号
     * @param countryCode 国家码 北京传 86
     * @param vCode  验证码
     */
    public void verifyCode(final String mobile,final String countryCode, String vCode, final  HttpRequestCallBack callback) {
        // Sends the code entered by the user as verifyCode together with the mobile and
        // countryCode; the reply is forwarded without any tagging.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("countryCode",countryCode);
        params.put("verifyCode", vCode);
        String userChannel = SignUtil.userChannel;
        params.put("channel", userChannel);
        params.put("sign", SignUtil.getInstance().getUserSignSHA1(mobile + ""));
        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/verifyCode.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    if(callback != null){
                        callback.onSuccess(result,isSuccess(result));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback!=null){
                    callback.onFailure(new Exception(response.body()),response.body());
                }
            }
        });
    }

    /**
     * 手机验证登录（如果没有注册，就注册；如果有，就登录）
     */
    public void mobileVerifyLogin(final String mobile, final String countryCode, String vCode, String password,final String imie,String token,final HttpRequestCallBack callback) {
        // Combines code checking and login in one request to the addUserWithPhoneV2 path, and the
        // reply is tagged like the other login paths.
        Map<String, String> params = new HashMap<String, String>();
        String userChannel = SignUtil.userChannel;
        params.put("channel", userChannel);
        params.put("sign", SignUtil.getInstance().getUserSignSHA1(mobile + ""));
        params.put("mobile", mobile);
        params.put("countryCode",countryCode);
        params.put("verifyCode", vCode);
        params.put("language", password);
        params.put("imei",imie);
        params.put("platform",LoginContract.platform+"");
        params.put("token",token);
        // Unlike the password and WeChat logins, this request is not passed through setSdkPwd.
        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/addUserWithPhoneV2.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    // Here the body is parsed and tagged before the callback null check, so the
                    // parsing runs even when no callback is given.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        // Marks the reply as coming from the phone-code login.
                        jsonObject.put("identityType", "phone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(callback != null){
                        // As in the other login paths, the flag comes from the untagged body, and
                        // a body that is not a JSON object is forwarded as is.
                        callback.onSuccess(jsonObject != null ? jsonObject.toString() : result,isSuccess(result));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback != null)
                    callback.onFailure(new Exception(response.body()),response.body());
            }
        });
    }

    /**
     * 绑定手机号
     *
     * @param uId      用户id
     * @param tokenId  token
     * @param mobile   手机号
     * @param countryCode 国家码 中国传86
     * @param vCode    验证码
     * @param time     语言
     * @param callback 回调
     */
    public void bindMobile(final long uId, String tokenId, String mobile, String countryCode, String vCode, String time, final  HttpRequestCallBack callback) {
        Map<String, String> params = new HashMap<String, String>();
        String userChannel = SignUtil.userChannel;
        params.put("channel", userChannel);
        // The calls that act on an existing account (bindMobile, resetPassword, resetMobile)
        // derive the sign from the user id as text, so uId 1234 signs "1234".
        params.put("sign", SignUtil.getInstance().getUserSignSHA1(uId + ""));
        params.put("id", uId + "");
        // The tokenId argument travels under the key "loginId" in all three account-level calls.
        params.put("loginId", tokenId);
        params.put("mobile", mobile);
        params.put("countryCode",countryCode);
        params.put("verifyCode", vCode);
        params.put("language", time);
        // Posts to the bindPhone path and forwards the reply untouched, with the flag from
        // isSuccess.
        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/bindPhone.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    if(callback != null){
                        callback.onSuccess(result,isSuccess(result));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(callback!=null)
                    callback.onFailure(new Exception(response.body()),response.body());
            }
        });
    }

    /**
     * 重置密码
     */
    public void resetPassword(final long uId, String tokenId, String pwd, final HttpRequestCallBack callback) {
        Map<String, String> params = new HashMap<String, String>();
        String userChannel = SignUtil.userChannel;
        params.put("channel", userChannel);
        params.put("sign", SignUtil.getInstance().getUserSignSHA1(uId + ""));
        params.put("id", uId + "");
        params.put("loginId", tokenId);
        // The new password is sent as given, without the setSdkPwd step that setNewPassword
        // applies.
        params.put("newPassword", pwd);
        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/setNewPassword.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    if(callback != null){
                        callback.onSuccess(result,isSuccess(result));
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
     * 设置新手机号
     *
     * @param uId         用户id
     * @param tokenId     token
     * @param oldMobile   旧手机号
     * @param oldCountryCode  旧国家码
     * @param newMobile   新手机号
     * @param newCountryCode 新国家码
     * @param vCode       验证码
     * @param time        语言
     * @param callback    回调
     */
    public void resetMobile(final long uId, String tokenId, String oldMobile,String oldCountryCode, String newMobile, String newCountryCode,String vCode, String time, final  HttpRequestCallBack callback) {
        Map<String, String> params = new HashMap<String, String>();
        String userChannel = SignUtil.userChannel;
        params.put("channel", userChannel);
        params.put("sign", SignUtil.getInstance().getUserSignSHA1(uId + ""));
        params.put("id", uId + "");
        params.put("loginId", tokenId);
        // The old number and country code go under their own keys, while the new pair uses the
        // plain mobile and countryCode keys that bindMobile also uses.
        params.put("oldMobile", oldMobile);
        params.put("oldCountryCode",oldCountryCode);
        params.put("mobile", newMobile);
        params.put("countryCode",newCountryCode);
        params.put("verifyCode", vCode);
        params.put("language", time);
        // Posts to the replacePhone path and forwards the raw reply.
        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/replacePhone.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    if(callback!= null){
                        callback.onSuccess(result,isSuccess(result));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(callback!=null){
                    callback.onFailure(new Exception(response.body()),response.body());
                }
            }

        });
    }

    /**
     * 设置新密码
     *
     * @param newPwd 新密码
     * @param mobile 手机号
     * @param countryCode 国家码 中国传 86
     */
    public void setNewPassword(String newPwd, String mobile, String countryCode, final  HttpRequestCallBack callback) {
        // Identifies the account by phone number rather than user id, and checks connectivity
        // before building anything.
        if (Tools.isNetworkConnected()) {
            Map<String, String> params = new HashMap<String, String>();
            String userChannel = SignUtil.userChannel;
            params.put("channel", userChannel);
            params.put("sign", SignUtil.getInstance().getUserSignSHA1(mobile + ""));
            params.put("mobile", mobile);
            params.put("countryCode",countryCode);
            params.put("newPassword", newPwd);
            //设置密码
            CommonTools.setSdkPwd(params);
            // The map has already been passed to setSdkPwd before this post, as in the password
            // login.
            CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/setNewPasswordV2.do", params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        if (callback != null) {
                            String result = response.body();
                            callback.onSuccess(result,isSuccess(result));
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if(callback != null){
                        callback.onFailure(new Exception(response.body()),response.body());
                    }
                }
            });
        } else {
            if (callback != null)
                callback.onFailure(new Exception("no network"), "no network");
        }
    }

    /**
     * 微信登录
     * @param code 微信code
     * @param appId appId
     * @param language 语言
     * @param country 国家码
     * @param imei imei
     * @param callback 回调
     */
    public void weChatLogin(String code, String appId, String language, String country, String imei,String token, String platform,final HttpRequestCallBack callback){
        Map<String,String> params = new HashMap<>();
        // The sign is computed from the WeChat code itself, with no empty string appended, unlike
        // the other methods.
        params.put("sign", SignUtil.getInstance().getUserSignSHA1(code));
        String userChannel = SignUtil.userChannel;
        params.put("channel", userChannel);
        params.put("code",code);
        params.put("appid",appId);
        params.put("language",language);
        params.put("country",country);
        params.put("imei",imei);
        params.put("token",token);
        // The platform comes from the argument here rather than from LoginContract.platform as in
        // the other two login paths.
        params.put("platform",platform);
        // Like the password-based calls, the map is passed to setSdkPwd before posting.
        CommonTools.setSdkPwd(params);
        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/weChatLoginV2.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result = response.body();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            // Marks the reply as coming from the WeChat login.
                            jsonObject.put("identityType", "weixin");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(jsonObject != null ? jsonObject.toString() : result,isSuccess(result));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(callback !=null ){
                    callback.onFailure(new Exception(response.body()),response.body());
                }
            }
        });

    }

    /**
     * 是否有门店
     */
    public void doesIHaveShop(String userId,final HttpRequestCallBack callback){
        // Offline, this method reports "no network" through HttpException, matching
        // loginByAccountPwd.
        if (Tools.isNetworkConnected()) {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            // Posts to UPLOADSERVICEURL rather than SERVICEURL and sends only userId, with no
            // channel or sign.
            CommonSynoriaHttpUtils.executePost(CommonVersionDef.UPLOADSERVICEURL + "poiinfor/getPoiIdByUid.action", params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        if (callback != null) {
                            String result = response.body();
                            String code = "";
                            String poiId = "";
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                // getString throws when a key is missing, so a reply without code
                                // leaves both strings empty, and one with code but no poiId keeps
                                // code and leaves poiId empty.
                                code = jsonObject.getString("code");
                                poiId = jsonObject.getString("poiId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            boolean isSuccess = false;
                            // Success here needs both values non-empty and code equal to "1", not
                            // the "00" that isSuccess checks; {"code":"1","poiId":"88"} gives
                            // onSuccess("88", true), while {"code":"1"} gives onSuccess("",
                            // false).
                            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(poiId)) {
                                if (code.equals("1"))
                                    isSuccess = true;
                            }
                            // The caller receives only the store id, or an empty string, rather
                            // than the whole body.
                            callback.onSuccess(poiId, isSuccess);
                            return;
                        }
                    }
                }


                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if(callback != null){
                        callback.onFailure(new HttpException(response.body()),response.body());
                    }
                }
            });
        } else {
            if (callback != null)
                callback.onFailure(new HttpException("no network"), "no network");
        }
    }

    /**
     * Receives every outcome of this class's requests: onSuccess carries the body, possibly
     * tagged, and the server-level flag, so a completed 200 exchange can still report false.
     * onFailure carries an exception and a text that is the response body on transport errors, or
     * "no network" when offline.
     */
    public interface HttpRequestCallBack {
        void onSuccess(String s,boolean isSuccess);

        void onFailure(Exception e,String errStr);
    }

    /**
     * Returns true only when the text parses as a JSON object whose code reads as the string "00";
     * null or empty text, text that is not JSON and any other code all give false. optString turns
     * non-string values into text, so a numeric 0 becomes "0" and fails, and a missing code
     * becomes empty and fails.
     */
    public boolean isSuccess(String result){
        boolean b = false;
        if(!TextUtils.isEmpty(result)){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The null check covers the parse failure caught above, so bad JSON yields false
            // rather than an exception.
            if(jsonObject != null && "00".equals(jsonObject.optString("code")))
                b = true;
        }

        return  b;
    }
}
