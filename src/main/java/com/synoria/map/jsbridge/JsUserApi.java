/*
 * Exposes test echo calls, a countdown progress call and the logged-in user's profile to page
 * scripts through dsbridge. Synchronous methods return their value directly, and asynchronous ones
 * answer through a CompletionHandler. GetUserInfo reads the stored auth token and the current user
 * record, then packs them into a JSON object with a status code.
 */
package com.synoria.map.jsbridge;

import android.os.CountDownTimer;
import android.webkit.JavascriptInterface;

import com.common.CommonApplication;
import com.common.utils.tools.CommonSettingUtil;
import com.synoria.db.UserInfoOperDb;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.Debuglog;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsUserApi {

    @JavascriptInterface
    public String testSyn(Object msg) {
        return msg + "［syn call］";
    }

    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<String> handler) {
        handler.complete(msg + " [ asyn call]");
    }

    @JavascriptInterface
    public void testNoArgAsyn(Object t, CompletionHandler<String> handler) {
        handler.complete("testNoArgAsyn   called [ asyn call]");

    }

    @JavascriptInterface
    public void callProgress(Object arg, final CompletionHandler<Integer> handler) {
        // Reports progress values counting down from 10, one per second, through setProgressData,
        // then completes with 0 when the 11-second timer ends.
        new CountDownTimer(11000, 1000) {
            int i = 10;

            @Override
            public void onTick(long l) {
                handler.setProgressData(i--);
            }

            @Override
            public void onFinish() {
                handler.complete(0);
            }
        }.start();
    }
    @JavascriptInterface
    public Object GetUserInfo(Object obj) throws JSONException {
        Debuglog.i("JsUserApi","=== GetUserInfo() enter");
        // The token is read on every call but goes into the result only when a user record exists.
        String authToken = CommonSettingUtil.getInstance(CommonApplication.getContext()).getAuth();

        UserInfoOperDb userInfoOperDb = UserInfoOperDb.getInstance();
        UserInfo loginNowUserInfo = userInfoOperDb.getUserInfo();

        JSONObject userJSONObj = new JSONObject();
        JSONObject returnJson = new JSONObject();
        // A logged-in user gives code 1, a filled obj, the token and source "APP". No user gives
        // code 3, an empty obj, an empty authtoken and no source key.
        if(loginNowUserInfo != null){
            userJSONObj.put("userid", loginNowUserInfo.getUserId());
            userJSONObj.put("nickname", loginNowUserInfo.getNickName());
            userJSONObj.put("image", loginNowUserInfo.getImage());
            userJSONObj.put("phone", loginNowUserInfo.getMobile());
            userJSONObj.put("gender", loginNowUserInfo.getGender());
            userJSONObj.put("email", loginNowUserInfo.getEmail());
            returnJson.put("code", 1);
            returnJson.put("obj", userJSONObj);
            returnJson.put("authtoken", authToken);
            returnJson.put("source", "APP"); // 来源
        }else{
            returnJson.put("code", 3);
            returnJson.put("obj", userJSONObj);
            returnJson.put("authtoken", "");
        }

        return returnJson;
    }

    public String testNever(Object msg) throws JSONException {
        return ((JSONObject) msg).getString("msg") + "[ never call]";
    }

    @JavascriptInterface
    public String testNoArgSyn(Object msg) throws JSONException {
        return "testNoArgSyn called [ syn call]";
    }

}
