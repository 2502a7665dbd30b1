/*
 * Sends the login module's SMS account requests to the user service and reports each reply through
 * SmsVerificationCallback. Every public request method builds a string map holding channel, a sign
 * value from SignUtil and its own fields. It posts the map with CommonSynoriaHttpUtils.executePost
 * to CommonVersionDef.SERVICEURL plus an endpoint path and hands the reply body to the callback. A
 * 200 reply is judged by isSuccess, which reads the JSON code field; an error reply goes to
 * onFailure. The object holds no per-request state, so the one instance from getInstance serves
 * all calls.
 */
package com.login.SmsLogin;

import android.text.TextUtils;

import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.SignUtil;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.tools.SHA1Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerificationHttpImp {

    /**
     * Created on the first getInstance call; the class keeps no other field.
     */
    private static SmsVerificationHttpImp instance = null;

    private SmsVerificationHttpImp() {
    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both passed the outer test from each building one.
     */
    public static SmsVerificationHttpImp getInstance() {
        if (instance == null) {
            synchronized (SmsVerificationHttpImp.class) {
                if (instance == null) {
                    instance = new SmsVerificationHttpImp();
                }
            }
        }
        return instance;
    }


    /**
     * getVerificationCode:发送验证码
     *
     * @param mobile
     * @param countryCode
     * @param language
     */
    public void getVerificationCode(String mobile, String countryCode,
                                    String language,
                                    final SmsVerificationCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("countryCode", countryCode);
        params.put("language", language);
        params.put("channel", SignUtil.userChannel);

        // The sign covers only the mobile value, and mobile+"" turns a null mobile into the text
        // "null" instead of throwing.
        params.put("sign", SignUtil.getInstance().getUserSignSHA1(mobile+""));

        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/sendSMS.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The callback runs only for a successful reply with code 200, so a 200 whose JSON
                // code is not "00" still reaches onSuccess with success false. A successful reply
                // with any other status calls neither callback method.
                if (response.isSuccessful() && response.code() == 200) {
                    String data = response.body();
                    if (callback != null) {
                        callback.onSuccess(data, isSuccess(data));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The library's default error handling runs first; the body text then becomes both
                // the exception message and msg.
                super.onError(response);
                if (callback != null) {
                    callback.onFailure(new Exception(response.body()), response.body());
                }
            }
        });
    }

    /**
     * verifyCode:验证码验证
     *
     * @param mobile
     * @param countryCode
     * @param verifyCode
     * @param callback
     */
    public void verifyCode(String mobile, String countryCode,
                           String verifyCode,
                           final SmsVerificationCallback callback) {
        // Same request shape as getVerificationCode, with verifyCode in place of language, signed
        // over mobile; the reply is handled the same way.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("countryCode", countryCode);
        params.put("verifyCode", verifyCode);
        params.put("channel", SignUtil.userChannel);

        params.put("sign", SignUtil.getInstance().getUserSignSHA1(mobile+""));


        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/verifyCode.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String data = response.body();
                    if (callback != null) {
                        callback.onSuccess(data, isSuccess(data));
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
     * mobileVerifyLogin:短信验证登录
     * @param mobile
     * @param countryCode
     * @param verifyCode
     * @param language
     * @param imei
     * @param callback
     */
    public void mobileVerifyLogin(String mobile,final String countryCode,
                                  final String verifyCode,
                                  String language,String imei,
                                  final SmsVerificationCallback callback) {
        // Besides the verification fields, language and imei are sent, and the sign is still taken
        // from mobile.
        Map<String, String> params = new HashMap<>();
        params.put("channel", SignUtil.userChannel);

        params.put("sign", SignUtil.getInstance().getUserSignSHA1(mobile+""));

        params.put("mobile", mobile);
        params.put("countryCode", countryCode);
        params.put("verifyCode", verifyCode);
        params.put("language",language);

        params.put("imei",imei);

        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/addUserWithPhone.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String data = response.body();
                        // 登录密码由手机号和验证码生成，附加到返回结果中
                        String loginPwd = SHA1Util.Md5(mobile + verifyCode);
                        // object stays null when the body is not valid JSON, and the callback then
                        // gets the raw body unchanged. Example: mobile "m1" and code "1234" give
                        // pwd = SHA1Util.Md5("m11234"), and a body {"code":"00"} comes back as
                        // that JSON plus pwd and identity_type "phone".
                        JSONObject object = null;
                        try {
                            object = new JSONObject(data);
                            object.put("pwd", loginPwd);
                            object.put("identity_type", "phone");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    if (callback != null) {
                        // success is judged on the original body, so the added pwd and
                        // identity_type keys never change the verdict.
                        callback.onSuccess(object != null ? object.toString() : data, isSuccess(data));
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
     * bindMobile:手机绑定
     * @param id
     * @param loginId
     * @param mobile
     * @param countryCode
     * @param verifyCode
     * @param language
     * @param callback
     */
    public void bindMobile(long id,
                           String loginId,
                           String mobile, String countryCode,
                           String verifyCode,
                           String language,
                           final SmsVerificationCallback callback) {
        // Unlike the requests above, the sign is taken from the numeric account id, not the phone
        // number; id 42 is signed as the text "42" and also sent as "42".
        Map<String, String> params = new HashMap<>();
        params.put("channel", SignUtil.userChannel);

        params.put("sign", SignUtil.getInstance().getUserSignSHA1(""+id));

        params.put("id",id+"");
        params.put("loginId",loginId);
        params.put("mobile", mobile);
        params.put("countryCode", countryCode);
        params.put("verifyCode", verifyCode);
        params.put("language", language);

        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/bindPhone.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String data = response.body();
                    if (callback != null) {
                        callback.onSuccess(data, isSuccess(data));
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
     * 验证码方式重置密码
     *
     * @param id
     * @param loginId
     * @param newPassword
     * @param callback
     */
    public void resetPassword(long id,
                              String loginId,
                              String newPassword,
                              final SmsVerificationCallback callback) {

        // No verification code is sent here: only id, loginId and newPassword, which this method
        // passes on as given, signed over the id as in bindMobile.
        Map<String, String> params = new HashMap<>();
        params.put("channel", SignUtil.userChannel);

        params.put("sign", SignUtil.getInstance().getUserSignSHA1(""+id));

        params.put("id",id+"");
        params.put("loginId",loginId);
        params.put("newPassword", newPassword);

        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/setNewPassword.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String data = response.body();
                    if (callback != null) {
                        callback.onSuccess(data, isSuccess(data));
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
     * resetMobile:手机换绑
     * @param id
     * @param loginId
     * @param oldMobile
     * @param oldCountryCode
     * @param mobile
     * @param countryCode
     * @param verifyCode
     * @param language
     * @param callback
     */
    public void resetMobile(long id,
                            String loginId,
                            String oldMobile,
                            String oldCountryCode,
                            String mobile, String countryCode,
                            String verifyCode,
                            String language,
                            final SmsVerificationCallback callback) {
        // Both the current number and country code (oldMobile, oldCountryCode) and the new ones
        // are sent, together with verifyCode and language, signed over the id as in bindMobile.
        Map<String, String> params = new HashMap<>();
        params.put("channel", SignUtil.userChannel);

        params.put("sign", SignUtil.getInstance().getUserSignSHA1(""+id));

        params.put("id",id+"");
        params.put("loginId",loginId);
        params.put("oldMobile",oldMobile);
        params.put("oldCountryCode",oldCountryCode);
        params.put("mobile", mobile);
        params.put("countryCode", countryCode);
        params.put("verifyCode", verifyCode);
        params.put("language", language);

        CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/replacePhone.do", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    String data = response.body();

                    if (callback != null) {
                        callback.onSuccess(data, isSuccess(data));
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
     * Returns true only when data is non-empty JSON whose top-level code reads as the text "00".
     * Null or empty text, unparsable text and any other code give false. optString turns a missing
     * code into "" and a number into its text, so {} gives false and {"code":0} gives "0", also
     * false. {"code":"00"} gives true.
     */
    public boolean isSuccess(String data) {
        if (!TextUtils.isEmpty(data)) {
            JSONObject object = null;
            try {
                object = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object == null) {
                return false;
            }
            String code = object.optString("code");
            if ("00".equals(code)) {
                return true;
            }
        }

        return false;
    }


    /**
     * onSuccess gets the reply text (every call in this class passes a String) and the isSuccess
     * verdict; onFailure gets the error body as both the exception message and msg.
     */
    public interface SmsVerificationCallback {
        void onSuccess(Object data, boolean success);

        void onFailure(Exception e, String msg);
    }



}
