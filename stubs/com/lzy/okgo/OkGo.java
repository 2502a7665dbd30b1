// Stands in for OkGo 3 (com.lzy.net:okgo, not served): the global request entry point, over the served OkHttp 3.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount = 3;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /** Cache lifetime in ms; -1 keeps entries for ever. */
    public OkGo setCacheTime(long time) {
        cacheTime = time < -1 ? -1 : time;
        return this;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    /** How many times a request that failed on the network is sent again. */
    public OkGo setRetryCount(int count) {
        retryCount = Math.max(0, count);
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Cancels every queued or running call whose tag equals the given one. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelAll() {
        getOkHttpClient().dispatcher().cancelAll();
    }
}
