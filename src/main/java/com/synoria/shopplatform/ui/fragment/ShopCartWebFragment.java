/*
 * Shows the shop cart page in a WebView inside a fragment, with an isShowBack flag that sets the
 * view's top margin and is also passed on to the page. Navigation to https pages on the shop host
 * or its subdomains stays in the WebView, and every other URL is handed to the system with
 * ACTION_VIEW and kept out of the WebView. After each page finishes, the fragment calls the page's
 * setNativeInfo with an encoded {"isShowBack":…} object. The page may call the "android" bridge to
 * close the host activity or start a payment. Main-frame failures blank the page, and main-frame
 * HTTP failures also show a failure notice.
 */
package com.synoria.shopplatform.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.utils.Debuglog;
import com.synoria.utils.PayUtils;
import com.synoria.utils.Tools;
import com.synoria.views.ProgressBarWebView;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.InstrumentedWebView;
import com.zalsario.sdk.monitor.MonitorWebViewClient;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载宝物清单主页面
 */
@InstrumentedWebView //这里注解标识了MonitorWebFragment，需要对此Fragment进行网络状况数据统计
public class ShopCartWebFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores isShowBack.
     */
    public static final String ARGUMENT = "argument";
    private ProgressBarWebView mWebView;
    private Activity mActivity;
    private TextView load_faild_tv;
    /**
     * Set by any load error, including one for a subresource, and by main-frame HTTP errors; it is
     * never cleared, so after that no later finish hides the notice.
     */
    boolean isLoadError = false;
    /**
     * Read from the arguments in onCreate; stays false when no arguments were set.
     */
    private boolean isShowBack;

    public static ShopCartWebFragment newInstance(boolean isShowBack) {
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT, isShowBack);
        ShopCartWebFragment fragment = new ShopCartWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            isShowBack = arguments.getBoolean(ARGUMENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.activity_shop_web,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The shared layout's title bar is always hidden in this fragment.
        view.findViewById(com.login.R.id.title_layout).setVisibility(View.GONE);
        load_faild_tv = (TextView) view.findViewById(R.id.load_faild_tv);
        mWebView = (ProgressBarWebView) view.findViewById(com.login.R.id.webView);
        // When isShowBack is false the WebView is pushed down by 30 dp; the cast assumes its
        // parent is a RelativeLayout.
        if (!isShowBack){
            RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            layoutParams.topMargin = Tools.dip2px(mActivity, 30);
            mWebView.setLayoutParams(layoutParams);
        }
        initWebView();
    }

    private void initWebView() {

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 获取webview中的相关设置，参数设置
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);// 设置支持js
        //开启js和java通信，addJavascriptInterface()为打开js接口
        webSettings.setSupportZoom(true); // 设置可以支持缩放
        webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容自适应大小屏幕
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Android默认不支持Http/https混合请求，使用兼容模式仅允许部分Http资源与Https混合使用。
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.loadUrl("https://shop.example/#/cart");
        // Exposes JSCallback to page script as window.android; its methods run on a WebView
        // background thread.
        mWebView.addJavascriptInterface(new JSCallback(), "android");
        MonitorWebViewClient webViewClient = new MonitorWebViewClient() {

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.maaOnReceivedError(view, request, error);
                // Only a top-level failure blanks the page, but the flag below is set for any
                // failed resource, and this path does not make the notice visible.
                if (request.isForMainFrame()) {
                    //加载失败回调处理
                    view.loadUrl("about:blank");
                }
                isLoadError = true;
                Debuglog.i("loadWebView", "onReceivedError=" + error.getDescription());
            }

            public void maaOnReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse errorResponse) {
                super.maaOnReceivedHttpError(webView, webResourceRequest, errorResponse);
                int statusCode = errorResponse.getStatusCode();

                // Main-frame HTTP errors show the notice and blank the page; others are only
                // logged.
                if (webResourceRequest.isForMainFrame()) {
                    load_faild_tv.setVisibility(View.VISIBLE);
                    isLoadError = true;
                    webView.loadUrl("about:blank");
                }
                Debuglog.i("loadWebView", "onReceivedHttpError=" + statusCode);
            }

            public void maaOnReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling makes the request fail rather than proceed.
                sslErrorHandler.cancel();
                Debuglog.i("loadWebView", "onReceivedSslError=");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debuglog.i("loadWebView", "shouldOverrideUrlLoading=" + url);
                // Off-site URLs go to another app while the WebView stays on its current page.
                if (openIfExternal(url)) {
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Debuglog.i("loadWebView", "shouldOverrideUrlLoading=" + request.getUrl().toString());
                if (openIfExternal(request.getUrl().toString())) {
                    return true;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getArguments();
                // The object carries only the flag, e.g. {"isShowBack":false}, and it is encoded
                // and injected after every finished page.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isShowBack", isShowBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                view.loadUrl("javascript:setNativeInfo('" + com.synoria.shopplatform.utils.Tools.getBase64LoginInfo(jsonObject) + "')");
                Debuglog.i("loadWebView", "onPageFinished=" + url);
                // Hides the notice only for a fully loaded page with no recorded error.
                if (mWebView.getProgress() == 100 && !isLoadError ){
                    load_faild_tv.setVisibility(View.GONE);
                }
            }
        };

        if(!(mWebView instanceof WebView)) {
            //非WebView使用这种方式设置WebViewClient，适合一些基于WebView的衍生组件
            mWebView.setWebViewClient(webViewClient);
        } else {
            //这种方式是WebView最初提供的设置WebViewClient的方法
            WebviewInstrumentation.setWebViewClient((WebView)mWebView, webViewClient);
        }
    }

    /**
     * Returns false only for https URLs whose host is the shop host or ends in a dot plus that
     * host, so a plain http link to the shop host, or a host that merely ends in the same letters
     * without the dot, goes out. Any other URL is offered to the system for viewing, and true is
     * returned even when no app takes it, so the WebView never loads it.
     */
    private boolean openIfExternal(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // The shop's own pages (shop.example and its subdomains) stay in this WebView.
        if ("https".equals(uri.getScheme()) && host != null && (host.equals("shop.example") || host.endsWith(".shop.example"))) {
            return false;
        }
        try {
            // ActivityNotFoundException is caught, so with no handler the tap simply does nothing.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Unlike an origin-gated bridge, this one acts on any non-empty, parseable JSON message from
     * the loaded page.
     */
    public final class JSCallback {

        @JavascriptInterface
        public void nativeGoBack(String msg) {
            if (!TextUtils.isEmpty(msg)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String actionKey = jsonObject.optString("actionKey");
                if ("goBack".equals(actionKey)){
                    // Closes the whole host activity, not only this fragment.
                    mActivity.finish();
                }
            }
        }

        @JavascriptInterface
        public void nativePayAction(String msg) {
            Debuglog.i("loadWebView", "msg=" + msg);
            if (!TextUtils.isEmpty(msg)) {
                JSONObject jsonObject = null;
                String payinfo = "";
                String payorderd = "";
                double price = 0;
                try {
                    jsonObject = new JSONObject(msg);
                    JSONObject order = jsonObject.optJSONObject("order");
                    if (order == null) {
                        return;
                    }
                    payorderd = order.optString("orderNo");
                    payinfo = order.optString("goodsName");
                    // optDouble gives NaN for a missing or non-numeric goodsPrice.
                    price = order.optDouble("goodsPrice");
                    order.optBoolean("needPay");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String actionKey = jsonObject.optString("actionKey");
                if ("wechatpay".equals(actionKey)) {
                    // Rounds price times 100 to a whole number, e.g. 12.5 gives "1250" and 19.99,
                    // stored as 1998.9999…, gives "1999"; a NaN price rounds to "0".
                    String paymentAmount = Math.round(price*100) +"";
                    PayUtils.shopPay(mActivity, 4, payinfo, payorderd, paymentAmount, "", new PayUtils.PayCallBack() {
                        @Override
                        public void payResult(int tag, int resultcode) {
                        }
                    });
                } else if ("alipay".equals(actionKey)) {
                    // This key passes the price unscaled, e.g. "12.5"; a NaN price becomes "NaN".
                    String paymentAmount = price +"";
                    PayUtils.shopPay(mActivity, 3, payinfo, payorderd, paymentAmount, "", new PayUtils.PayCallBack() {
                        @Override
                        public void payResult(int tag, int resultcode) {
                            // Result code 3 finishes the host activity; a tip for the result code
                            // is shown in every case.
                            if (resultcode == 3){
                                mActivity.finish();
                            }
                            PayUtils.showTipByResult(resultcode);
                        }
                    });
                }
            }
        }
    }
}
