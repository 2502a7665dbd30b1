/*
 * Wraps the chat server's HTTP endpoints as static methods that build form or query parameters,
 * send them through OkGo, and report back through ChatCallback. The blocking history fetch is the
 * one exception: it sends through plain OkHttp and returns its result. Nearly every request goes
 * to baseUrl plus a path; getRtcToken alone goes to serviceUrl. Each success handler logs the body
 * and acts only on HTTP 200. It then runs the body through isSuccess, which counts JSON code 1 as
 * success and, on code 3, runs the logged-in user's logout setting. The Authorization header is
 * read from stored settings each time a request is built, so whatever was stored last is what gets
 * sent.
 */
package com.synoria.im.util;

import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.tools.CommonSettingUtil;
import com.common.utils.tools.CommonTools;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.baseutil.BaseMessage;
import com.synoria.im.baseutil.BaseSessionUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.GroupMemberBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.albetor.sdk.instrumentation.InstrumentedSingleRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no instance state. The only shared state is the three
 * endpoint strings below plus the settings singletons, which are read again on each call.
 */
@InstrumentedSingleRequest
public class ChatHttpImp {
    /**
     * This field is public and not final, and each method concatenates it with its path when the
     * request is built. Assigning a new value therefore redirects every later request. The value
     * must end with a slash: baseUrl + "im/getMsg" joins directly with no separator added.
     */
    public static String baseUrl ="https://im.chatservice.example:7453/";
    /**
     * getRtcToken is the only reader in this class. Like baseUrl it is mutable and must end with a
     * slash, because "aliyun/authRtc" is appended directly.
     */
    public static String serviceUrl ="https://auth.chatservice.example/";
    /**
     * Uses the wss scheme, WebSocket over TLS, unlike the two https roots above. Like them it is a
     * mutable public static.
     */
    public static String websocketUrl ="wss://push.chatservice.example:8751/";
    /**
     * Parses the body as a JSON object and returns true only when its "code" field is 1. A missing
     * code reads as 0 through optInt and yields false. A body that is not a JSON object is caught
     * and also yields false. Code 3 has a side effect but still returns false. For example,
     * {"code":1} gives true, while {"code":2} gives false with nothing else done. Every success
     * handler in this class calls this method, so a code-3 reply from any endpoint reaches the
     * logout branch.
     */
    public static boolean isSuccess(String result) {
        boolean flag = false;
        try {
            JSONObject jsonObj = new JSONObject(result);
            int  code = jsonObj.optInt("code");
            if(code == 1)
            {
                flag = true;
            }else if(3 == code){
                String actionName = "";
                actionName = "95 logOut actionName";
                Debuglog.i("sendrequestdd", actionName);
                // The logout call runs only when a positive user id is stored; otherwise a code-3
                // reply just logs and returns false. For example, {"code":3} with a stored user id
                // of 42 calls loginOutSetting for user 42 with the application context, and a
                // stored id of 0 skips the call.
                if(SettingUtil.getInstance().getUserId() > 0)
                    UserLogic.loginOutSetting(CommonApplication.getContext(), SettingUtil.getInstance().getUserId());
            }
        } catch (JSONException e) {
            // A malformed or empty body only prints the stack trace. flag stays false, so callers
            // see an ordinary unsuccessful result rather than an exception.
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Private POST used by most endpoint methods. It always adds source=APP, sends params as form
     * fields when the map is non-null, and returns at once because OkGo's execute delivers the
     * result to the callback later. Unlike the four-argument overload it sets no tag and skips
     * CommonTools.setSdkPwd.
     */
    private static void executePost(String url, Map<String, String> params, Callback callback) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("source", "APP");
        // Read on every call rather than cached. A token stored after login is therefore picked up
        // on the next request without any reconfiguration. A null or empty value simply omits the
        // header.
        String authoriztion = CommonSettingUtil.getInstance(CommonApplication.getContext()).getAuth();
        if (authoriztion != null && !"".equals(authoriztion))
            headers.put("Authorization", authoriztion);

        // With null params the request carries only the headers and no form fields.
        // getContactList, getSessionList and getRecommendUsers all pass null.
        if(params != null)
            OkGo.<String>post(url).headers(headers).params(params).execute(callback);
        else
            OkGo.<String>post(url).headers(headers).execute(callback);

    }

    /**
     * Public POST overload that tags the request with the given string, which OkGo can later use
     * to cancel requests in bulk, and passes params through CommonTools.setSdkPwd first. In this
     * class only the authorized branches of getContactList and getSessionList call it, with null
     * params. They pass their authorization string as the tag; the Authorization header still
     * comes from stored settings, exactly as in the private overload.
     */
    public static void executePost(String url, Map<String, String> params, String tag,Callback callback) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("source", "APP");
        String authoriztion = CommonSettingUtil.getInstance(CommonApplication.getContext()).getAuth();
        if (authoriztion != null && !"".equals(authoriztion))
            headers.put("Authorization", authoriztion);
        // Called before the null check below and even when params is null, as both callers here
        // pass. Whatever it leaves in a non-null map is sent as form fields.
        CommonTools.setSdkPwd(params);
        if(params != null)
            OkGo.<String>post(url).tag(tag).headers(headers).params(params).execute(callback);
        else
            OkGo.<String>post(url).tag(tag).headers(headers).execute(callback);

    }

    /**
     * GET counterpart to the private POST. It applies the same source and Authorization header
     * rules, and OkGo appends params as query parameters. It sets no tag and skips setSdkPwd.
     * getRtcToken is its only caller here; userBindOneShop and getCallcenterInfo use the shared
     * utility's GET instead.
     */
    public static void executeGet(String url, Map<String, String> params, Callback callback) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("source", "APP");
        String authoriztion = CommonSettingUtil.getInstance(CommonApplication.getContext()).getAuth();
        if (authoriztion != null && !"".equals(authoriztion))
            headers.put("Authorization", authoriztion);

        if(params != null)
            OkGo.<String>get(url).headers(headers).params(params).execute(callback);
        else
            OkGo.<String>get(url).headers(headers).execute(callback);


    }

    /**
     * Result contract shared by every endpoint method. The type of onSuccess's result depends on
     * the method. login passes the OkGo Response, and the two list fetches pass a parsed
     * BaseContactUtil or BaseSessionUtil. getRtcToken passes a JSONObject or null, and
     * getHistoryMsg passes a JSON array string, an empty string or null. Every other method passes
     * the raw body string. onFailure comes only from transport or library errors.
     */
    public interface ChatCallback {
        /**
         * e is always a new Exception whose cause is response.getException(), so callers needing
         * the original failure type should read e.getCause(). msg is the response's status
         * message.
         */
        void onFailure(Exception e,String msg);
        /**
         * success is true only for JSON code 1. A 200 reply with any other code still arrives here
         * with success false, so callers must check the flag rather than treat onSuccess as server
         * success.
         */
        void onSuccess(Object result, boolean success);
    }

    /**
     * 登录
     *
     */
    public static void login(long userId,String password,ChatCallback callback){

        // Sends the user id as decimal text, the password and a fixed source of "2" through the
        // shared utility's POST, not this class's helpers. Header and parameter handling is
        // therefore whatever that utility applies. The callback receives the whole Response rather
        // than its body, so callers call body() themselves.
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId+"");
        params.put("password", password);
        params.put("source", "2");
        CommonSynoriaHttpUtils.executePost(baseUrl + "u/loginById",params,new StringCallback(){

            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "login" + response.body());
                // A 200 reply is forwarded even when its code is not 1. For any other status this
                // handler passes nothing to the callback. The same rule holds for every success
                // handler below.
                if(response.code() == 200) {
                    if (callback != null) {
                        callback.onSuccess(response,isSuccess(response.body()));
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                // The base class handler runs before the caller is notified. Keep this order so
                // its behaviour does not depend on what the caller's onFailure does.
                super.onError(response);
                Debuglog.i("websocket", "login error" + response.message());
                if (callback != null) {
                    // new Exception(cause) uses the cause's toString as its message, so
                    // e.getMessage() describes the wrapped library exception, not the HTTP status.
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 判断用户是否已经被踢
     */
    public static void isKickedOff(ChatCallback callback){

        // Reads the stored auth token at call time and posts it as the Token form field through
        // the shared utility. Unlike login, the callback gets the body string. A code-3 reply here
        // also reaches the logout path inside isSuccess.
        Map<String, String> params = new HashMap<>();
        params.put("Token", SettingUtil.getInstance().getxAuthoToken());
        CommonSynoriaHttpUtils.executePost(baseUrl + "u/isEnabled",params,new StringCallback(){

            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "login" + response.body());
                if(response.code() == 200) {
                    if (callback != null) {
                        callback.onSuccess(response.body(), isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "isKickedOff error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * Fetches contacts with no form fields and maps the whole body into BaseContactUtil with Gson.
     * An empty or null authorization picks the untagged private POST. Otherwise the string only
     * becomes the OkGo tag and setSdkPwd is applied, while the Authorization header comes from
     * stored settings in both branches. An empty body produces no callback at all.
     */
    public static void getContactList(String authorization,ChatCallback callback) {
        if(TextUtils.isEmpty(authorization)){
            executePost(baseUrl + "im/getContacts", null,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Debuglog.i("websocket", "getContacts" + response.body());
                    if (response.code() == 200) {
                        String result = response.body();
                        if (!TextUtils.isEmpty(result)) {
                            // Mapping happens before isSuccess is checked, so a body whose code is
                            // not 1 is still mapped and delivered with success false. A body that
                            // is not valid JSON makes Gson throw inside this handler.
                            BaseContactUtil baseContactUtil = new Gson().fromJson(result, BaseContactUtil.class);
                            if (callback != null) {
                                callback.onSuccess(baseContactUtil, isSuccess(response.body()));
                            }
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    Debuglog.i("websocket", "getContacts error" + response.body());
                    if (callback != null) {
                        callback.onFailure(new Exception(response.getException()), response.message());
                    }

                }
            });
        }else{
            // Apart from the POST overload chosen, this branch is identical to the one above. Keep
            // both handlers in step when changing either.
            executePost(baseUrl + "im/getContacts", null,authorization,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Debuglog.i("websocket", "getContacts" + response.body());
                    if (response.code() == 200) {
                        String result = response.body();
                        if (!TextUtils.isEmpty(result)) {
                            BaseContactUtil baseContactUtil = new Gson().fromJson(result, BaseContactUtil.class);
                            if (callback != null) {
                                callback.onSuccess(baseContactUtil, isSuccess(response.body()));
                            }
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    Debuglog.i("websocket", "getContacts error" + response.body());
                    if (callback != null) {
                        callback.onFailure(new Exception(response.getException()), response.message());
                    }

                }
            });
        }

    }

    /**
     * Same shape as getContactList but posts to im/getSession and maps the body into
     * BaseSessionUtil. The authorization string again only chooses the overload and serves as the
     * tag; an empty body produces no callback.
     */
    public static void getSessionList(String authorization,ChatCallback callback) {
        if(TextUtils.isEmpty(authorization)){
            executePost(baseUrl + "im/getSession",null,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Debuglog.i("websocket", "getSession" + response.body());
                    if (response.code() == 200) {
                        String result = response.body();
                        if (!TextUtils.isEmpty(result)) {
                            // As in getContactList, the body is mapped before the code check, so
                            // the delivered object may describe an unsuccessful reply when success
                            // is false.
                            BaseSessionUtil baseSessionUtil = new Gson().fromJson(result, BaseSessionUtil.class);
                            if (callback != null) {
                                callback.onSuccess(baseSessionUtil, isSuccess(response.body()));
                            }
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    Debuglog.i("websocket", "getSessionList error" + response.message()+"exception="+response.getException().getMessage());
                    if (callback != null) {
                        callback.onFailure(new Exception(response.getException()), response.message());
                    }

                }
            });
        }else{
            // Tagged branch: setSdkPwd runs on the null params and the request can be cancelled by
            // the authorization string used as its tag.
            executePost(baseUrl + "im/getSession",null, authorization,new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Debuglog.i("websocket", "getSession" + response.body());
                    if (response.code() == 200) {
                        String result = response.body();
                        if (!TextUtils.isEmpty(result)) {
                            BaseSessionUtil baseSessionUtil = new Gson().fromJson(result, BaseSessionUtil.class);
                            if (callback != null) {
                                callback.onSuccess(baseSessionUtil, isSuccess(response.body()));
                            }
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    Debuglog.i("websocket", "getSessionList error" + response.message()+"exception="+response.getException().getMessage());
                    if (callback != null) {
                        callback.onFailure(new Exception(response.getException()), response.message());
                    }

                }
            });
        }

    }

    /**
     * 发送普通消息
     *
     */
    public static void sendMsg(BaseMessage message, ChatCallback callback){
        // Builds the form from the message, turning numeric fields into decimal text by
        // concatenation; for example, to=42 is sent as "42". The eight fields always go out
        // together, with the last two derived as below.
        Map<String, String> params = new HashMap<>();
        params.put("clientid", message.getClientid());
        params.put("to", message.getTo()+"");
        params.put("content", message.getContent());
        params.put("type", message.getType()+"");
        params.put("ctype", message.getCtype()+"");
        params.put("cTime", message.getcTime()+"");
        // isNotVerify depends only on ctype: ctype 1 sends "true", and any other value, such as 2,
        // sends "false".
        if (message.getCtype() == 1){
            params.put("isNotVerify","true");
        }else{
            params.put("isNotVerify","false");
        }
        // A visitor id of 0 is sent as an empty string rather than "0", so the field is always
        // present. For example, 0 gives "" and 17 gives "17".
        if (message.getVisitorId() == 0L){
            params.put("visitorId","");
        }else{
            params.put("visitorId",message.getVisitorId()+"");
        }
        // The callback gets the raw body string with the code-1 flag computed from that same body.
        executePost(baseUrl + "im/sendMessage", params,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "sendMsg" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "sendMsg error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }
    /**
     * 发送VOIP
     *
     */
    public static void sendVoipMsg(BaseMessage message,boolean isOff, ChatCallback callback){
        // Sends the same six message fields as sendMsg but leaves out isNotVerify and visitorId,
        // and posts to im/sendvoip. isOff travels as the text "true" or "false".
        Map<String, String> params = new HashMap<>();
        params.put("clientid", message.getClientid());
        params.put("to", message.getTo()+"");
        params.put("content", message.getContent());
        params.put("type", message.getType()+"");
        params.put("ctype", message.getCtype()+"");
        params.put("cTime", message.getcTime()+"");
        params.put("isOff", ""+isOff);
        executePost(baseUrl + "im/sendvoip", params,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                // The anonymous callback captures message and reads it again when the reply
                // arrives, so the success log shows the message's state at that later moment.
                Debuglog.i("websocket", "sendvoip" + response.body()+",mess="+message.toString());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "sendVoipMsg error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }
    /**
     * 删除一条消息
     *
     */
    public static void delMessage(String clientId, ChatCallback callback){
        // The clientId argument is sent under the field name msgid. receiptMessage and
        // revokeMessage build the same one-field form and differ only in path.
        Map<String, String> params = new HashMap<>();
        params.put("msgid", clientId);
        executePost(baseUrl + "im/delMsg", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "delMessage" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "delMessage error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }
    /**
     * 消息接回执
     *
     */
    public static void receiptMessage(String clientId, ChatCallback callback){
        // Posts the client id as msgid to im/receiptMessage. The callback receives the raw body
        // and the code-1 flag.
        Map<String, String> params = new HashMap<>();
        params.put("msgid", clientId);
        executePost(baseUrl + "im/receiptMessage", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "receiptMessage" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "receiptMessage error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 撤回消息
     *
     */
    public static void revokeMessage(String clientId, ChatCallback callback){
        // Same msgid form as delMessage, posted to im/revokeMessage. Any local change to the
        // message is left to the caller's callback.
        Map<String, String> params = new HashMap<>();
        params.put("msgid", clientId);
        executePost(baseUrl + "im/revokeMessage", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "revokeMessage" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "revokeMessage error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * Fetches one page of history for rid and ctype, sending all four numbers as decimal text.
     * Unlike most methods it checks isSuccess before parsing and reduces the body to its "obj"
     * array. The callback gets the array's JSON text, or an empty string when obj is missing or
     * not an array. When the code is not 1 it gets null with false.
     */
    public static void getHistoryMsg(long rid, int ctype, int page, int rows, ChatCallback callback){
        Map<String,String> params = new HashMap<>();
        params.put("rid",rid+"");
        params.put("ctype",ctype+"");
        params.put("page",page+"");
        params.put("rows",rows+"");

        executePost(baseUrl + "im/getMsg", params,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "getHistoryMsg" + response.body());
                if(response.code() == 200) {
                    // isSuccess returning true means the body already parsed as a JSON object, so
                    // the emptiness check and the second parse below pass whenever this branch is
                    // reached.
                    if(isSuccess(response.body())){
                        String result = response.body();
                        if(!TextUtils.isEmpty(result)){
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // optJSONArray returns null both when obj is absent and when it holds
                            // a non-array value. For example, {"code":1,"obj":{}} yields the
                            // empty-string result.
                            JSONArray jsonArray = jsonObject.optJSONArray("obj");
                            if(jsonArray == null){
                                if (callback != null) {
                                    callback.onSuccess("",true);
                                }
                            }
                            else{
                                if (callback != null) {
                                    callback.onSuccess(jsonArray.toString(),true);
                                }
                            }
                        }
                    }else {
                        // A non-1 code is reported as onSuccess(null, false), not onFailure. In
                        // this method onFailure comes only from onError.
                        if(callback!=null){
                            callback.onSuccess(null,false);
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()),response.message());
                }
            }
        });
    }

    /**
     * Blocking version of the method above: it builds the same form with plain OkHttp and waits
     * for the reply on the calling thread. On Android it must therefore run off the main thread.
     * It returns the obj array's JSON text, or an empty string when obj is missing or not an
     * array. It returns null for a non-200 status, a code other than 1, or an IOException.
     */
    public static String getHistoryMsg(long rid, int ctype, int page, int rows){
        OkHttpClient client ;
        Request request ;
        Call call;

        FormBody formBody = new FormBody.Builder()
                .add("rid",rid+"")
                .add("ctype",ctype+"")
                .add("page",page+"")
                .add("rows",rows+"")
                .build();

        // Headers are set by hand to match the OkGo helpers: source=APP always, Authorization only
        // when the stored value is non-empty. setSdkPwd is not applied to this form.
        Request.Builder builder = new Request.Builder()
                .url(ChatHttpImp.baseUrl + "im/getMsg")
                .post(formBody)
                .addHeader("source","APP");
        String authoriztion = CommonSettingUtil.getInstance(CommonApplication.getContext()).getAuth();
        if (authoriztion != null && !"".equals(authoriztion))
            builder.addHeader("Authorization", authoriztion);
        request = builder.build();

        // A fresh client is built on every call, so this request uses OkHttp's defaults rather
        // than any client configuration set up for OkGo.
        client = new OkHttpClient();
        call = client.newCall(request);

        // try-with-resources closes the response, releasing its connection on every path out of
        // the block, including the early returns below.
        try (okhttp3.Response response = call.execute()) {
            if(response.code() == 200){
                // string() reads and consumes the whole body, so it is read once here and the
                // result is reused for logging, the code check and parsing.
                String result = response.body().string();
                Debuglog.i("websocket", "getHistoryMsg" +result);
                // Same reduction as the async version: only a code-1 body goes on to array
                // extraction, and everything else falls through to the final null.
                if(isSuccess(result)){
                    if(!TextUtils.isEmpty(result)){
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonArray = jsonObject.optJSONArray("obj");
                        if(jsonArray == null){
                            return "";
                        }else{
                            return jsonArray.toString();
                        }
                    }
                }
            }

        } catch (IOException e) {
            // An IOException, such as a timeout or lost network, is printed and falls through to
            // null. That is the same value a non-1 code gives, so callers cannot tell the two
            // apart from the return value.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除一个会话
     *
     */
    public static void deleteSession(long sessionId, int ctype, ChatCallback callback){
        // Sends sessionId as rid together with ctype, the same pair of fields that getHistoryMsg
        // and setCurrWin send. The callback gets the raw body.
        Map<String, String> params = new HashMap<>();
        params.put("rid", sessionId+"");
        params.put("ctype", ctype+"");
        executePost(baseUrl + "im/delSession", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "deleteSession" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "delSession error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 直接成为好友
     *
     */
    public static void becomeFriendRequest(int isReply,long jid, ChatCallback callback){
        // isReply and jid are sent as decimal text to im/sendaddGoodFriend. The caller chooses the
        // isReply value; nothing here restricts it.
        Map<String, String> params = new HashMap<>();
        params.put("isReply", isReply+"");
        params.put("jid", jid+"");
        executePost(baseUrl + "im/sendaddGoodFriend", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "becomeFriendRequest" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "becomeFriendRequest error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 删除好友
     *
     */
    public static void deleteContact(long jid, ChatCallback callback){
        // The jid argument goes out under the field name rid, not jid as in becomeFriendRequest.
        Map<String, String> params = new HashMap<>();
        params.put("rid", jid+"");
        executePost(baseUrl + "im/delGoodFriend", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "deleteContact" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "deleteContact error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 创建群
     *
     */
    public static void createGroup(String ids, ChatCallback callback){
        // ids is passed through unchanged, so the caller must already have joined the member ids
        // in the form the server accepts. Nothing here splits or validates it.
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        executePost(baseUrl + "im/createGroup", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "createGroup" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "createGroup error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 加入群聊
     *
     */
    public static void inGroup(long groupId,int type, ChatCallback callback){
        // Posts the group id with gtype set to the constant "1" to im/inTwoCodeGroup. This is the
        // only method here that writes the server's reply into the local database.
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupId+"");
        params.put("gtype", "1");
        executePost(baseUrl + "im/inTwoCodeGroup", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "inviteFriends" + response.body());
                if(response.code() == 200) {
                    // On code 1 the reply's group is stored locally before the caller is told, so
                    // by the time onSuccess runs the contact is already in ImDb.
                    String result = response.body();
                    if(isSuccess(result))
                    {
                        JSONObject jObject = null;
                        try {
                            jObject = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The group record is read from obj: name, id, image and owner, plus the
                        // groupMem array. The server's id becomes the bean's rid.
                        JSONObject obj = jObject.optJSONObject("obj");
                        String name = obj.optString("name");
                        long id = obj.optLong("id");

                        String image = obj.optString("image");
                        long owner = obj.optLong("owner");
                        BaseContactBean baseContactBean = new BaseContactBean();
                        baseContactBean.rid = id;
                        baseContactBean.name = name;
                        baseContactBean.image = image;
                        baseContactBean.owner = owner;
                        // Every contact inserted by this method gets ctype 2, along with the
                        // member list parsed below.
                        baseContactBean.ctype = 2;
                        JSONArray jsonArray = obj.optJSONArray("groupMem");
                        // Gson needs a TypeToken to keep the element type of a generic List;
                        // passing List.class would yield maps rather than GroupMemberBean objects.
                        List<GroupMemberBean> list = new Gson().fromJson(jsonArray.toString(),new TypeToken<List<GroupMemberBean>>(){}.getType());

                        baseContactBean.setGroupmembers(list);
                        ImDb.insertContact(baseContactBean);
                    }
                    // Runs for every 200 reply, stored or not, and passes the raw body with the
                    // code-1 flag.
                    if (callback != null) {
                        callback.onSuccess(result, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "inviteFriends error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 邀请好友入群
     *
     */
    public static void inviteFriendsToGroup(String ids,long groupId, ChatCallback callback){
        // Posts the id list and group id to im/inGroup, a different path from the one inGroup
        // uses. The callback gets the raw body.
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        params.put("groupid", groupId+"");
        executePost(baseUrl + "im/inGroup", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            Debuglog.i("websocket", "inviteFriendsToGroup" + response.body());
            if(response.code() == 200) {
                String body = response.body();
                if (callback != null) {
                    callback.onSuccess(body, isSuccess(response.body()));
                }
            }
            }

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            Debuglog.i("websocket", "inviteFriendsToGroup error" + response.message());
            if (callback != null) {
                callback.onFailure(new Exception(response.getException()), response.message());
            }
        }
    });
    }

    /**
     * 加客服
     *
     */
    public static void inviteFriendsToCallcenter(String ids, long groupId, ChatCallback callback){
        // Same fields as inviteFriendsToGroup but posted to im/inCallCenterGroup. Its success log
        // reuses the inviteFriends label.
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        params.put("groupid", groupId+"");
        executePost(baseUrl + "im/inCallCenterGroup", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "inviteFriends" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "inviteFriendsToCallcenter error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 退出群
     *
     */
    public static void outGroup(long groupId,ChatCallback callback){

        // Only the group id is sent; the one other identifying value on the request is the stored
        // Authorization header.
        Map<String,String> params = new HashMap<>();
        params.put("groupid",groupId+"");
        executePost(baseUrl + "im/outGroup", params,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "outGroup" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "outGroup error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 退出客服
     *
     */
    public static void outCallcenterGroup(long groupId, ChatCallback callback){
        // Same single field as outGroup, posted to im/outCallCenterGroup. Its success log also
        // uses the outGroup label, so the two differ in logs only on their error lines.
        Map<String,String> params = new HashMap<>();
        params.put("groupid",groupId+"");
        executePost(baseUrl + "im/outCallCenterGroup", params,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "outGroup" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "outCallcenterGroup error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });

    }

    /**
     * 移除群成员
     *
     */
    public static void removeGroupMember(long groupId,String ids, ChatCallback callback){
        // ids is forwarded as given alongside the group id to im/removerGroup. The path must be
        // kept spelled exactly as the server expects.
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupId+"");
        params.put("ids", ids);
        executePost(baseUrl + "im/removerGroup", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "removeGroupMember" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "removeGroupMember error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 删除客服
     *
     */
    public static void removeGroupMemberFromCallcenter(long groupId, String ids, ChatCallback callback){
        // Same fields as removeGroupMember, sent to im/removerCallCenterGroup. Success logs share
        // the removeGroupMember label.
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupId+"");
        params.put("ids", ids);
        executePost(baseUrl + "im/removerCallCenterGroup", params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "removeGroupMember" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "removeGroupMemberFromCallcenter error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 获取群成员
     *
     */
    public static void getGroupMembers(long groupId,ChatCallback callback){
        // Returns the member list only as the raw body string. Unlike inGroup, it neither parses
        // the members nor writes them to ImDb.
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupId+"");
        executePost(baseUrl + "im/getGroupMembers", params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "getGroupMembers" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "getGroupMembers error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 修改群名称
     *
     */
    public static void updateGroupName(long groupId, String text, ChatCallback callback){
        // The new name is sent as gname exactly as given, with no trimming or length check in this
        // method.
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupId+"");
        params.put("gname", text);
        executePost(baseUrl + "im/updateGroupName", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "updateGroupName" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "updateGroupName error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 设置当前会话
     *
     */
    public static void setCurrWin(long ridKey,int ctype,ChatCallback callback){
        // Sends the rid and ctype of the conversation as two decimal strings to im/setCurrWin. The
        // reply body is passed straight through.
        Map<String, String> params = new HashMap<>();
        params.put("rid", ridKey+"");
        params.put("ctype", ctype+"");
        executePost(baseUrl + "im/setCurrWin", params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "setCurrWin" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "setCurrWin error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 获取好友权限
     *
     */
    public static void getFriedPermission(long jid, ChatCallback callback){
        // The friend's id goes out under the field name to and is posted to im/getroster. The body
        // comes back unparsed.
        Map<String, String> params = new HashMap<>();
        params.put("to", jid+"");

        executePost(baseUrl + "im/getroster", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "getroster" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "getFriedPermission error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 设置好友权限
     *
     */
    public static void setFriedPermission(long jid, String permission, ChatCallback callback){
        // permission is forwarded as an uninterpreted string next to to. Its allowed values are
        // not checked in this method.
        Map<String, String> params = new HashMap<>();
        params.put("to", jid+"");
        params.put("permission", permission);

        executePost(baseUrl + "im/setroster", params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "setroster" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "setFriedPermission error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * 设置群消息免打扰
     *
     */
    public static void setGroupNotDisturb(long groupId, int shieldState, ChatCallback callback){
        // shieldState is sent in decimal as flag to im/setGroupNotice. The success log reuses the
        // setroster label.
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupId+"");
        params.put("flag", shieldState+"");

        executePost(baseUrl + "im/setGroupNotice", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "setroster" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "setGroupNotDisturb error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * Posts with null params, so the request carries only the source and Authorization headers, to
     * a path under motion/ rather than im/.
     */
    public static void getRecommendUsers(ChatCallback callback){

        executePost(baseUrl + "motion/recommendedFriends", null,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "getRecommendUsers" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "getRecommendUsers error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * Pagination uses startPage and rows, both sent as decimal text. nickName is sent exactly as
     * given.
     */
    public static void search(String nickName,int startPage, int rows,ChatCallback callback){
        Map<String,String> params = new HashMap<>();
        params.put("nickName",nickName);
        params.put("startPage",startPage+"");
        params.put("rows",rows+"");
        executePost(baseUrl + "im/search",params,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "search" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "search error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * phones is a single string sent as one field. This method does not split, normalise or check
     * it.
     */
    public static void getContactInfoByPhone(String phones, ChatCallback callback){
        Map<String, String> params2 = new HashMap<>();
        params2.put("phones", phones);
        executePost(baseUrl + "motion/getInfoByPhone", params2,new StringCallback(){
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "getInfoByPhone" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "getContactInfoByPhone error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }
    /**
     * 通过poiId获取客服信息
     *
     */
    public static void getPoiCallcenterInfoByPoiId(String poiId, ChatCallback callback){
        // poiId is posted as given to im/getCallCenterByPoiId. The raw body comes back with the
        // code-1 flag.
        Map<String, String> params = new HashMap<>();
        params.put("poiId", poiId);
        executePost(baseUrl + "im/getCallCenterByPoiId", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "getIdByPOI" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "getPoiCallcenterInfoByPoiId error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * Uses the GET helper from CommonSynoriaHttpUtils. The stored xAuthToken is read at call time
     * and sent as an ordinary request parameter.
     */
    public static void userBindOneShop(long userId,String poiId,String image,String nickName,ChatCallback callback){
        Map<String, String> map = new HashMap<>();
        map.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
        map.put("userid", userId + "");
        map.put("poiId", poiId);
        map.put("image", image);
        map.put("nickName", nickName);
        // All five values travel as GET parameters, so image and nickName become part of the
        // request URL rather than a form body.
        CommonSynoriaHttpUtils.executeGet(baseUrl + "im/addPOI", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "addPOI" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "userBindOneShop error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * Reads the stored token at call time and sends it with callid as GET parameters through the
     * shared utility. The reply body comes back unparsed.
     */
    public static void getCallcenterInfo(long callId,ChatCallback callback){
        Map<String, String> map = new HashMap<>();
        map.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
        map.put("callid", callId + "");
        CommonSynoriaHttpUtils.executeGet(baseUrl+"im/getPOIByCallId", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("websocket", "getPOIByCallId" + response.body());
                if(response.code() == 200) {
                    String body = response.body();
                    if (callback != null) {
                        callback.onSuccess(body, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("websocket", "getCallcenterInfo error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

    /**
     * The only request to serviceUrl and the only caller of this class's executeGet; the caller
     * supplies params whole. On code 1 the callback gets the "obj" JSONObject. On any other code
     * it gets null, because jsonObject is assigned only inside the success branch.
     */
    public static void getRtcToken(Map<String, String> params,ChatCallback callback){
        executeGet(serviceUrl+"aliyun/authRtc",params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Debuglog.i("chatHttpImp", "=== getRtcToken" + response.body());
                if(response.code() == 200) {
                    String result = response.body();
                    JSONObject jsonObject = null;
                    if (isSuccess(result)) {
                        try {
                            jsonObject = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // optJSONObject returns null when obj is absent or is not an object, so a
                        // result of success true can still arrive with a null object.
                        jsonObject = jsonObject.optJSONObject("obj");
                    }
                    if (callback != null) {
                        callback.onSuccess(jsonObject, isSuccess(response.body()));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Debuglog.i("chatHttpImp", "=== getRtcToken error" + response.message());
                if (callback != null) {
                    callback.onFailure(new Exception(response.getException()), response.message());
                }
            }
        });
    }

}
