/*
 * Request helpers built on OkGo that send each call with a "source: APP" header. When
 * CommonSettingUtil holds a non-empty auth value, they also add it as the Authorization header.
 * The helpers send a POST with a JSON body, a POST or GET with parameters, or a blocking GET.
 * Async calls report to the OkGo Callback that is passed in, while the blocking call returns the
 * OkHttp Response. getCode reads the numeric "code" field that subclasses use to judge business
 * success, and HttpRequestCallBack is the simpler callback they hand to their own callers.
 */
package com.common.httputils;

import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.utils.tools.CommonSettingUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpInterface {

    /**
     * Subclasses append paths directly, as in baseUrl + "user/login", so this value has to end
     * with "/".
     */
    public String baseUrl = "https://auth.appserver.example/";
    public String uploadServerUrl = "https://social.appserver.example/";

    public void executePostJson(String url, final JSONObject json, final Callback callback) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("source", "APP");
        String auth = CommonSettingUtil.getInstance(CommonApplication.getContext()).getAuth();
        // The auth value is read on each request rather than cached, so a token saved by a login
        // is used by the very next call; null or empty means no Authorization header.
        if (null != auth && !"".equals(auth)) {
            headers.put("Authorization", auth);
        }
        // With a null json the POST carries no body at all; otherwise the JSON text goes out as a
        // UTF-8 application/json body.
        if (json != null) {
            headers.put("Content-Type", "application/json");
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(json));
            OkGo.<String>post(url)//
                    .headers(headers)//
                    .upRequestBody(body)//
                    .execute(callback);

        } else {
            OkGo.<String>post(url)//
                    .headers(headers)//
                    .execute(callback);
        }
    }

    public void executePost(String url, Map<String, String> params, Callback callback) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("source", "APP");
        String auth = CommonSettingUtil.getInstance(CommonApplication.getContext()).getAuth();
        if (null != auth && !"".equals(auth)) {
            headers.put("Authorization", auth);
        }
        // For POST, the params are sent as form fields; a null map sends only the headers.
        if (params != null) {
            OkGo.<String>post(url)//
                    .headers(headers)//
                    .params(params)//
                    .execute(callback);

        } else {
            OkGo.<String>post(url)//
                    .headers(headers)//
                    .execute(callback);
        }
    }

    /**
     * get请求
     */
    public void executeGet(String url, Map<String, String> params, Callback callback) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("source", "APP");
        String auth = CommonSettingUtil.getInstance(CommonApplication.getContext()).getAuth();
        if (null != auth && !"".equals(auth)) {
            headers.put("Authorization", auth);
        }
        // For GET, the params are added to the URL's query string.
        if (params != null) {
            OkGo.<String>get(url)//
                    .headers(headers)//
                    .params(params)//
                    .execute(callback);

        } else {
            OkGo.<String>get(url)//
                    .headers(headers)//
                    .execute(callback);
        }
    }

    /**
     * 同步get请求
     */
    public Response syncExecuteGet(String url, Map<String, String> params) {
        // Blocks the calling thread until the reply arrives, so it has to run off Android's main
        // thread.
        HttpHeaders headers = new HttpHeaders();
        headers.put("source", "APP");
        String auth = CommonSettingUtil.getInstance(CommonApplication.getContext()).getAuth();
        if (null != auth && !"".equals(auth)) {
            headers.put("Authorization", auth);
        }
        if (params != null) {
            try {
                return OkGo.<String>get(url)//
                        .headers(headers)//
                        .params(params)//
                        .execute();
            } catch (IOException e) {
                // The IOException is printed and swallowed and control falls through to return
                // null, so callers must check for null.
                e.printStackTrace();
            }
        } else {
            try {
                return OkGo.<String>get(url)//
                        .headers(headers)//
                        .execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;

    }


    /**
     * Returns null for a null or empty body or one that is not a JSON object; a JSON object
     * without a numeric "code" gives 0 from optInt. Example: {"code":1} gives 1, {"msg":"ok"}
     * gives 0, and "oops" gives null.
     */
    public Integer getCode(String body) {
        JSONObject obj;
        Integer code = null;
        if (!TextUtils.isEmpty(body)) {
            try {
                obj = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
                obj = null;
            }
            if (obj != null) {
                code = obj.optInt("code");
            }
        }
        return code;
    }

    /**
     * http请求的回调接口
     */
    public interface HttpRequestCallBack {

        /**
         * @param response
         * @param isSuccessful
         * @param code
         */
        void onSuccess(String response, boolean isSuccessful, int code);

        /**
         * In LoginHttpImp, msg is the response body or raw result; error carries that same text or
         * the JSON parse exception.
         */
        void onFailure(Exception error, String msg);
    }

}
