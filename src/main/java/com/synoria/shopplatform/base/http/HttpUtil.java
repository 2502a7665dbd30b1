package com.synoria.shopplatform.base.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The HTTP client of the mall's Retrofit services. The application sets it up once (init, then
 * startConfig: base address, timeouts in seconds, request headers, logging); createApi makes a
 * service from it. Headers can be added or removed later (sign-in, sign-out) and go with every
 * request from then on.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static HttpUtil instance;

    private final Config config = new Config();
    private Retrofit retrofit;

    private HttpUtil() {
    }

    /** Called once by the application before the client is configured. */
    public static void init(Context context) {
        getInstance();
    }

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    public Config startConfig() {
        return config;
    }

    /** A service of the given Retrofit interface, on the configured base address. */
    public static <T> T createApi(Class<T> service) {
        return getInstance().getRetrofit().create(service);
    }

    private synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(config.readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(config.writeTimeout, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor());
            if (config.log) {
                client.addInterceptor(new LogInterceptor());
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl(config.baseUrl)
                    .client(client.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private synchronized void configChanged() {
        retrofit = null;
    }

    /** Adds the configured headers to every request. */
    private class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            synchronized (config.headers) {
                for (Map.Entry<String, Object> header : config.headers.entrySet()) {
                    if (header.getValue() != null) {
                        builder.header(header.getKey(), String.valueOf(header.getValue()));
                    }
                }
            }
            return chain.proceed(builder.build());
        }
    }

    /** Logs each request and the code of its answer. */
    private static class LogInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Log.d(TAG, request.method() + " " + request.url());
            Response response = chain.proceed(request);
            Log.d(TAG, response.code() + " " + request.url());
            return response;
        }
    }

    /** The settings of the client; each setter returns the settings for chaining. */
    public class Config {
        private String baseUrl;
        private long connectTimeout = 10;
        private long readTimeout = 10;
        private long writeTimeout = 10;
        private boolean log;
        private final Map<String, Object> headers = new LinkedHashMap<String, Object>();

        public Config setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            configChanged();
            return this;
        }

        public Config setConnectTimeout(long seconds) {
            this.connectTimeout = seconds;
            configChanged();
            return this;
        }

        public Config setReadTimeout(long seconds) {
            this.readTimeout = seconds;
            configChanged();
            return this;
        }

        public Config setWriteTimeout(long seconds) {
            this.writeTimeout = seconds;
            configChanged();
            return this;
        }

        public Config setLog(boolean log) {
            this.log = log;
            configChanged();
            return this;
        }

        /** Replaces the request headers. */
        public Config setHeaders(Map<String, Object> newHeaders) {
            synchronized (headers) {
                headers.clear();
                if (newHeaders != null) {
                    headers.putAll(newHeaders);
                }
            }
            return this;
        }

        /** Adds request headers to the ones already set. */
        public Config addHeaderInit(Map<String, Object> newHeaders) {
            synchronized (headers) {
                if (newHeaders != null) {
                    headers.putAll(newHeaders);
                }
            }
            return this;
        }

        public Config removeHeaders(List<String> keys) {
            synchronized (headers) {
                for (String key : keys) {
                    headers.remove(key);
                }
            }
            return this;
        }
    }
}
