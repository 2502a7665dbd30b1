// Stands in for OkGo 3's com.lzy.okgo.request.base.Request (not served): builds the OkHttp request, sends it, retries network
// failures, converts the answer on the network thread and reports it to the callback on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        if (headers != null) {
            this.headers.putAll(headers.getHeaders());
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    this.params.put(e.getKey(), e.getValue());
                }
            }
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    /** The OkHttp request for this url, method, headers, params and tag. */
    protected abstract okhttp3.Request buildRequest();

    protected okhttp3.Request.Builder newBuilder(String fullUrl) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(fullUrl);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        return builder;
    }

    /** Sends the request on the calling thread and returns the raw answer. */
    public okhttp3.Response execute() throws IOException {
        return OkGo.getInstance().getOkHttpClient().newCall(buildRequest()).execute();
    }

    /** Sends the request in the background; the callback hears the outcome on the main thread. */
    public void execute(Callback<T> callback) {
        okhttp3.Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            deliver(callback, Response.<T>error(null, e), false);
            return;
        }
        enqueue(OkGo.getInstance().getOkHttpClient(), request, callback, 0);
    }

    private void enqueue(final OkHttpClient client, final okhttp3.Request request, final Callback<T> callback,
                         final int attempt) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && attempt < OkGo.getInstance().getRetryCount()) {
                    enqueue(client, request, callback, attempt + 1);
                } else {
                    deliver(callback, Response.<T>error(null, e), false);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) {
                        deliver(callback, Response.<T>error(raw,
                                new IOException("HTTP " + raw.code() + " " + raw.message())), false);
                        return;
                    }
                    T body = callback.convertResponse(raw);
                    deliver(callback, Response.success(body, raw), true);
                } catch (Throwable t) {
                    deliver(callback, Response.<T>error(raw, t), false);
                } finally {
                    raw.close();
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response, final boolean success) {
        if (callback == null) {
            return;
        }
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
