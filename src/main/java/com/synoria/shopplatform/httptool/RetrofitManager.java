/*
 * Keeps one shared Retrofit for the whole app: getInstance lazily builds the single manager, whose
 * constructor makes an OkHttp client with a 15-second connect timeout and AddHeadInterceptor, then
 * wraps it in Retrofit with Gson conversion and RxJava2 call adapting against baseUrl. Service
 * proxies such as the account service come from that Retrofit, so every request they send passes
 * AddHeadInterceptor and gets an mtype header. The client is also kept in a field, so cancel and
 * cancelAll can reach its dispatcher and stop queued and running calls, either all of them or
 * those with a given request tag.
 */
package com.synoria.shopplatform.httptool;

import android.text.TextUtils;

import com.synoria.shopplatform.httptool.retrofit.service.AccountInterface;
import com.synoria.shopplatform.utils.Constant;
import com.synoria.shopplatform.utils.Debuglog;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.OkHttp3Instrumentation;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Instrumented
public class RetrofitManager {

    /**
     * volatile so that a thread which sees a non-null value in the unlocked first check also sees
     * the manager's fields fully set.
     */
    private static volatile RetrofitManager singleton;

    public static RetrofitManager getInstance() {
        if (singleton == null) {
            synchronized (RetrofitManager.class) {
                if (singleton == null) {
                    singleton = new RetrofitManager();
                }
            }
        }
        return singleton;
    }

    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    /** The mall server's address (UrlConstant.BaseUrl), read when the manager is first built. */
    public static String baseUrl = UrlConstant.BaseUrl;

    private RetrofitManager() {
        // Retrofit's baseUrl rejects a URL whose path does not end in a slash, so whatever baseUrl
        // holds must keep its trailing one.
        retrofit = new Retrofit.Builder()
                .client(buildHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * 初始化OkHttpClient配置
     */
    private OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = OkHttp3Instrumentation.newOkHttpClientBuilder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.addInterceptor(new AddHeadInterceptor());

        // Stored so that cancel and cancelAll walk the same dispatcher that the Retrofit calls run
        // on.
        okHttpClient = builder.build();
        return okHttpClient;
    }

    public static class LoggerInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Debuglog.i("LoggerInterceptor", chain.proceed(request).body().string());
            return chain.proceed(request);
        }
    }

    public static class AddHeadInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String shop = request.header("shop");
            // A request whose shop header is exactly "true" gets mtype "0"; one with no shop
            // header, or with another value such as "TRUE", gets Constant.type. header() replaces
            // any mtype already present, and the shop header itself stays on the request.
            if (!TextUtils.isEmpty(shop) && shop.equals("true")) {
                request = request.newBuilder().header("mtype",  "0").build();
            }else {
                request = request.newBuilder().header("mtype", Constant.type).build();
            }
            return chain.proceed(request);
        }
    }

    private <T> T createApi(Class<T> clazz) {
        // Goes through getInstance, so every proxy comes from the one shared Retrofit; each call
        // makes a new proxy.
        return RetrofitManager.getInstance().retrofit.create(clazz);
    }

    /**
     * 根据tag取消请求
     *
     * @param tag 请求标签
     */
    public void cancel(Object tag) {
        if (tag == null || okHttpClient == null) return;
        // Calls that have not started sit in a separate list from running ones, so both lists are
        // walked.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 取消全部请求
     */
    public void cancelAll() {
        if (okHttpClient == null) return;
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }

        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    public AccountInterface getAccountService() {
        return createApi(AccountInterface.class);
    }
}
