/*
 * A single shared instance wraps the auth server's account endpoints on top of HttpInterface's
 * executePost. Each method builds a form-parameter map and posts it to baseUrl plus a path. It
 * then turns the OkGo StringCallback into an HttpRequestCallBack. An HTTP 200 goes to onSuccess
 * with the body and a flag that is true when the JSON "code" is 1; other statuses and transport
 * errors go to onFailure with the body. The three login calls also store the reply's "token"
 * header as the Authorization value for later requests and add an identityType field to the JSON
 * they forward.
 */
package com.common.httputils;

import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.utils.tools.CommonSettingUtil;
import com.common.utils.tools.CommonTools;
import com.lidroid.xutils.exception.HttpException;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpImp extends HttpInterface {

    /**
     * Volatile, so a thread that sees a non-null value from the double-checked lock in getInstance
     * also sees a fully constructed instance.
     */
    private static volatile LoginHttpImp instance = null;

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private LoginHttpImp() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating one.
     */
    public static LoginHttpImp getInstance() {
        if (instance == null) {
            synchronized (LoginHttpImp.class) {
                if (instance == null) {
                    instance = new LoginHttpImp();
                }
            }
        }
        return instance;
    }

    /**
     * 手机号/邮箱 账号密码登录
     * @param pwd
     * @param account
     * @param imei
     * @param callback
     */
    public void loginAccountPwd(String pwd, String account, String imei, final HttpRequestCallBack callback) {
        // The account, whether a phone number or an email, goes under the "phone" key, and the
        // imei argument is sent under "token".
        Map<String, String> params = new HashMap<>();
        params.put("phone", account);
        params.put("password", pwd);
        params.put("token", imei);
        // Runs after every field is in the map, so it receives the complete parameter set.
        CommonTools.setSdkPwd(params);
        executePost(baseUrl + "user/login", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // isSuccessful alone would accept any 2xx status; the extra check allows exactly
                // 200, so a 204, for example, falls to the else branch.
                if (response.isSuccessful() && response.code() == 200 && callback != null) {
                    // The session token arrives as a response header, not in the body; it replaces
                    // the stored Authorization value only when non-empty, so an empty header keeps
                    // the old value.
                    String token = response.headers().get("token");
                    if (null != token && !"".equals(token)) {
                        CommonSettingUtil.getInstance(CommonApplication.getContext()).setAuth(token);
                    }
                    String result = response.body();
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        // The forwarded JSON is the server body plus identityType "username" and
                        // isUpdatePwd true; the code flag is still read from the untouched raw
                        // body.
                        obj.put("identityType", LoginContract.IDENTITY_TYPE_USERNAME);
                        obj.put("isUpdatePwd", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not a JSON object ends here with the raw text as msg, and
                        // onSuccess is not called.
                        callback.onFailure(e, result);
                        return;
                    }

                    Integer code = getCode(result);
                    // Example: a body of {"code":1,...} gives true and 1; {"code":0} gives false
                    // and 0; a body without "code" gives false and 0, because optInt defaults to
                    // 0.
                    callback.onSuccess(obj.toString(), code != null && code == 1, code);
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
                    // Unlike the other methods here, errors are wrapped in an HttpException rather
                    // than a plain Exception, with the body as its message.
                    callback.onFailure(new HttpException(response.body()), response.body());
                }
            }
        });
    }

    /**
     * 获取短信验证码
     * @param phone
     * @param countryCode
     * @param callback
     */
    public void getVerificationCode(String phone, String countryCode, final HttpRequestCallBack callback) {
        Map<String, String> params = new HashMap<>();
        // Drops everything up to and including the first "+". For "+86", index is 1 and cCode is
        // "86"; for "86", indexOf returns -1, index is 0 and the whole string is kept. countryCode
        // must be non-null.
        int index = countryCode.indexOf("+") + 1;
        String cCode = countryCode.substring(index);
        params.put("phone", phone);
        params.put("cCode",cCode);
        executePost(baseUrl + "code/sendSms", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200){
                    String result = response.body();
                    if(callback != null){
                        Integer code = getCode(result);
                        // The raw body is passed through unchanged; only a code of 1 counts as
                        // success.
                        callback.onSuccess(result, code != null && code.intValue() == 1, code);
                    }
                } else {
                    if (callback!=null){
                        callback.onFailure(new Exception(response.body()), response.body());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (callback!=null){
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

    /**
     * 验证验证码
     *
     * @param phone
     * @param code
     * @param callback
     */
    public void verifyCode(String phone, String code, final HttpRequestCallBack callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The code being checked is sent under "smsCode", the same key that checkSmsAndPhone and
        // the password calls use.
        params.put("smsCode", code);
        executePost(baseUrl + "code/checkSms", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    if (callback != null) {
                        Integer code = getCode(result);
                        callback.onSuccess(result, code != null && code.intValue() == 1, code);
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
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }



    /**
     * 检测短信验证码和手机号，是否一致
     *
     * @param phone
     * @param code
     * @param callback
     */
    public void checkSmsAndPhone(String phone, String code, final HttpRequestCallBack callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smsCode", code);
        // Sends the same parameters as verifyCode to a different endpoint and handles the reply
        // the same way.
        executePost(baseUrl + "code/checkSmsAndPhone", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String result = response.body();
                    if (callback != null) {
                        Integer code = getCode(result);
                        callback.onSuccess(result, code != null && code.intValue() == 1, code);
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
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

    /**
     * 手机号验证码登录
     * @param phone
     * @param countryCode
     * @param verifyCode
     * @param language
     * @param imei
     * @param token
     * @param callback
     */
    public void mobileVerifyLogin(String phone, String countryCode, String verifyCode, String language, String imei,
                                    String token, final HttpRequestCallBack callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("countryCode", countryCode);
        params.put("verifyCode", verifyCode);
        // The same code value is sent under both "verifyCode" and "smsCode".
        params.put("smsCode", verifyCode);
        params.put("language", language);
        params.put("imei", imei);
        // Reads the shared static LoginContract.platform when the call is made, so a change made
        // there applies to later logins.
        params.put("platform", LoginContract.platform + "");
        params.put("token", token);
        executePost(baseUrl + "user/smslogin", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    // Same token handling as the account login: a non-empty header replaces the
                    // stored Authorization value.
                    String token = response.headers().get("token");
                    if (null != token && !"".equals(token)) {
                        CommonSettingUtil.getInstance(CommonApplication.getContext()).setAuth(token);
                    }
                    String result = response.body();
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        // Tagged "phone"; unlike the account login, no isUpdatePwd field is added.
                        obj.put("identityType", LoginContract.IDENTITY_TYPE_PHONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not a JSON object is reported here with the raw text and
                        // stops before onSuccess; with a null callback it is only printed.
                        if (callback != null) {
                            callback.onFailure(e, result);
                        }
                        return;
                    }
                    if (callback != null) {
                        Integer code = getCode(result);
                        callback.onSuccess(obj.toString(), code != null && code.intValue() == 1, code);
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
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

    /**
     * 微信登录
     *
     * @param code
     * @param appid
     * @param language
     * @param country
     * @param imei
     * @param token
     * @param platform
     * @param phone        （不为空时同时提交 unionId）
     * @param unionId
     * @param callback
     */
    public void weChatLogin(String code, String appid, String language, String country, String imei, String token,
                            String platform, String phone, String unionId, final HttpRequestCallBack callback) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("appid", appid);
        params.put("language", language);
        params.put("country", country);
        params.put("imei", imei);
        params.put("token", token);
        params.put("platform", platform);
        // phone and unionId are sent together, only when phone is non-empty, and unionId is then
        // sent whatever its value.
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", phone);
            params.put("unionId", unionId);
        }
        // Runs after the optional phone and unionId are added, so it receives the final map.
        CommonTools.setSdkPwd(params);
        executePost(baseUrl + "user/weChatlogin", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    // The token header is read inside this callback check, so it is stored only
                    // when a callback was supplied.
                    if (callback != null) {
                        String token = response.headers().get("token");
                        if (null != token && !"".equals(token)) {
                            CommonSettingUtil.getInstance(CommonApplication.getContext()).setAuth(token);
                        }
                        String result = response.body();
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(result);
                            obj.put("identityType", LoginContract.IDENTITY_TYPE_WEIXIN);
                            // The callback runs inside the try; a body that is not JSON is
                            // reported through onFailure.
                            Integer code = getCode(result);
                            callback.onSuccess(obj.toString(), code != null && code.intValue() == 1, code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(e, result);
                        }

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
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

    /**
     * 忘记密码
     * @param password
     * @param phone
     * @param smsCode
     * @param callback
     */
    public void forgotPassword(String password, String phone, String smsCode, final HttpRequestCallBack callback) {
        // password, phone and smsCode are sent as form fields, and the reply reaches the callback
        // unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        executePost(baseUrl + "user/forgotPassword", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result = response.body();
                        Integer code = getCode(result);
                        callback.onSuccess(result, code != null && code.intValue() == 1, code);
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
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }


    /**
     * 修改密码
     * @param password
     * @param phone
     * @param smsCode
     * @param callback
     */
    public void modifyPassword(String password, String phone, String smsCode, final HttpRequestCallBack callback) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        // Sends the same fields as forgotPassword to a "u/" path; executePost attaches the stored
        // Authorization value when there is one.
        executePost(baseUrl + "u/updateByPassword", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result = response.body();
                        Integer code = getCode(result);
                        callback.onSuccess(result, code != null && code.intValue() == 1, code);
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
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

    /**
     * 修改手机号
     * @param phone
     * @param smsCode
     * @param callback
     */
    public void modifyMobile(String phone, String smsCode, final HttpRequestCallBack callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        // Sends the new phone together with its SMS code; the reply is handled like the other
        // non-login calls.
        executePost(baseUrl + "u/updateByPhone", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result = response.body();
                        Integer code = getCode(result);
                        callback.onSuccess(result, code != null && code.intValue() == 1, code);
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
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }




    /**
     * 注销
     * @param callback
     */
    public void logout(final HttpRequestCallBack callback) {
        // A null map makes executePost send no form fields, only the source and Authorization
        // headers; the stored auth value is left as it is.
        executePost(baseUrl + "auth/loginOut", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (callback != null) {
                        String result = response.body();
                        Integer code = getCode(result);
                        callback.onSuccess(result, code != null && code.intValue() == 1, code);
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
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

}
