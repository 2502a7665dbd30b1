/*
 * Shows a shop page in a WebView, loading the URL and title passed in the intent, and hides its
 * own title bar once a page finishes without error. A monitoring WebViewClient keeps every
 * navigation inside the WebView and tracks whether the current page shares the start URL's origin.
 * It turns main-frame load and HTTP failures into a blank page plus a failure notice, and cancels
 * SSL errors. On a clean finish at the start origin it hands the login info, built from the
 * intent's "obj" JSON, to the page's setNativeInfo function. The page in turn calls the "android"
 * bridge to close the screen or start a payment, which the bridge honours only while isShopPage is
 * set.
 */
package com.synoria.shopplatform.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.synoria.shopplatform.utils.Tools;
import com.synoria.utils.Debuglog;
import com.synoria.utils.PayUtils;
import com.synoria.views.ProgressBarWebView;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.InstrumentedWebView;
import com.zalsario.sdk.monitor.MonitorWebViewClient;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@InstrumentedWebView //这里注解标识了MonitorActivity，需要对此Activity进行网络状况数据统计
public class ShopWebActivity extends SmartBaseFragmentActivity {
    private ProgressBarWebView mWebView;
    private Activity mActivity;
    /**
     * Failure notice, shown on main-frame errors and hidden again only when a page finishes at
     * full progress while isLoadError is still false.
     */
    TextView load_faild_tv;
    /**
     * Set by main-frame network or HTTP errors and never cleared in this class, so after one such
     * error the notice stays up, the title bar is no longer hidden and the back key closes the
     * screen instead of going back in history.
     */
    boolean isLoadError = false;
    View title_layout;
    TextView title_tv;
    /**
     * Raw JSON string from the "obj" intent extra, which may be null; it is parsed again on every
     * page finish to build the login info.
     */
    String obj;
    // Whether the page shown is of the shop page's origin (set as each page starts): the bridge acts
    // only on calls from such a page.
    volatile boolean isShopPage = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_web);
        // Reads the extra before the page load starts, so obj is set by the time onPageFinished
        // runs.
        getIntentData();
        mActivity = ShopWebActivity.this;
        title_layout = findViewById(com.login.R.id.title_layout);
        load_faild_tv = (TextView) findViewById(R.id.load_faild_tv);
        View back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });
        title_tv = (TextView) findViewById(com.login.R.id.title_tv);
        title_tv.setText(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        mWebView = (ProgressBarWebView) findViewById(com.login.R.id.webView);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 获取webview中的相关设置，参数设置
        WebSettings webSettings = mWebView.getSettings();
        // Every load goes to the network and bypasses the WebView cache.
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
        // Captured by the client below as the reference origin that each later page URL is
        // compared against.
        final String startUrl = url;
        mWebView.loadUrl(url);
        // Exposes JSCallback to page script as window.android; its methods run on a WebView
        // background thread rather than the UI thread, which is why isShopPage is volatile.
        mWebView.addJavascriptInterface(new JSCallback(), "android");
        MonitorWebViewClient webViewClient = new MonitorWebViewClient() {

            @Override
            public void maaOnPageStarted(WebView view, String url, Bitmap favicon) {
                super.maaOnPageStarted(view, url, favicon);
                // Recomputed at every page start, so navigating away from the start origin turns
                // the bridge off until a same-origin page starts again.
                isShopPage = OrderWebviewActivity.isSameOrigin(startUrl, url);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.maaOnReceivedError(view, request, error);
                // Only a failure of the top-level document replaces the page; failed images,
                // scripts or frames are just logged.
                if (request.isForMainFrame()) {
                    //加载失败回调处理
                    view.loadUrl("about:blank");
                    // Keeps the failure notice up through the finish of about:blank and of any
                    // later page.
                    isLoadError = true;
                    load_faild_tv.setVisibility(View.VISIBLE);
                }
                Debuglog.i("loadWebView", "onReceivedError=" + error.getDescription());
            }

            public void maaOnReceivedHttpError(WebView view, WebResourceRequest webResourceRequest, WebResourceResponse errorResponse) {
                super.maaOnReceivedHttpError(view, webResourceRequest, errorResponse);
                // HTTP errors on subresources are ignored entirely, without logging.
                if (!webResourceRequest.isForMainFrame()) {
                    return;
                }
                int statusCode = errorResponse.getStatusCode();

                load_faild_tv.setVisibility(View.VISIBLE);
                isLoadError = true;
                Debuglog.i("loadWebView", "onReceivedHttpError=" + statusCode);
                view.loadUrl("about:blank");
                load_faild_tv.setVisibility(View.VISIBLE);
            }

            public void maaOnReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling refuses the certificate problem, so the request fails instead of
                // loading; no message is shown to the user here.
                sslErrorHandler.cancel();
                Debuglog.i("loadWebView", "onReceivedSslError=");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debuglog.i("loadWebView", "shouldOverrideUrlLoading=" + url);
                // Every URL, whatever its scheme or host, is loaded in this same WebView;
                // returning true tells the WebView the navigation is already handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                JSONObject jsonObject = null;
                // An empty or malformed extra leaves jsonObject null, and that null is still
                // passed to getBase64LoginInfo below.
                if (!TextUtils.isEmpty(obj)){
                    try {
                        jsonObject = new JSONObject(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Debuglog.i("loadWebView", "onPageFinished=" + url);
                // Only a fully loaded page with no recorded main-frame error hides the notice and
                // the title bar and may receive the login info.
                if (mWebView.getProgress() == 100 && !isLoadError ){
                    load_faild_tv.setVisibility(View.GONE);
                    title_layout.setVisibility(View.GONE);
                    // The login info goes only to a page of the shop page's origin (scheme, host, port).
                    if (OrderWebviewActivity.isSameOrigin(startUrl, url)) {
                        view.loadUrl("javascript:setNativeInfo('" + Tools.getBase64LoginInfo(jsonObject) + "')");
                    }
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
     * Stores the raw "obj" extra as given, null when the extra is absent.
     */
    private void getIntentData() {
        obj = getIntent().getStringExtra("obj");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history while there is some and no load error has occurred;
        // otherwise the activity's default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && !isLoadError) {
                mWebView.goBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the base teardown; the field is nulled so the destroyed view
        // is not used again.
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * Both methods act only while isShopPage is set and the message is non-empty, parseable JSON;
     * nativePayAction logs the message before that check.
     */
    public final class JSCallback {
        @JavascriptInterface
        public void nativeGoBack(String msg) {
            // Expects {"actionKey":"goBack"}; any other key, or unparseable JSON, is ignored.
            if (isShopPage && !TextUtils.isEmpty(msg)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String actionKey = jsonObject.optString("actionKey");
                if ("goBack".equals(actionKey)){
                    ShopWebActivity.this.finish();
                }
            }
        }

        @JavascriptInterface
        public void nativePayAction(String msg) {
            Debuglog.i("loadWebView", "msg=" + msg);
            if (isShopPage && !TextUtils.isEmpty(msg)) {
                JSONObject jsonObject = null;
                String payinfo = "";
                String payorderd = "";
                double price = 0;
                try {
                    jsonObject = new JSONObject(msg);
                    // A message without an "order" object returns before any payment starts.
                    JSONObject order = jsonObject.optJSONObject("order");
                    if (order == null) {
                        return;
                    }
                    payorderd = order.optString("orderNo");
                    payinfo = order.optString("goodsName");
                    // optDouble yields NaN when goodsPrice is missing or not numeric, and that NaN
                    // flows into the amount strings below.
                    price = order.optDouble("goodsPrice");
                    order.optBoolean("needPay");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String actionKey = jsonObject.optString("actionKey");
                if ("wechatpay".equals(actionKey)) {
                    // The amount is price times 100 turned into text by string concatenation of a
                    // double, e.g. goodsPrice 12.5 gives "1250.0"; the callback below ignores the
                    // result.
                    String paymentAmount = price*100 +"";
                    PayUtils.shopPay(mActivity, 4, payinfo, payorderd, paymentAmount, "", new PayUtils.PayCallBack() {
                        @Override
                        public void payResult(int tag, int resultcode) {
                        }
                    });
                } else if ("alipay".equals(actionKey)) {
                    // This key passes the price unscaled, e.g. 12.5 gives "12.5" and a NaN price
                    // gives "NaN".
                    String paymentAmount = price +"";
                    PayUtils.shopPay(mActivity, 3, payinfo, payorderd, paymentAmount, "", new PayUtils.PayCallBack() {
                        @Override
                        public void payResult(int tag, int resultcode) {
                            // Result code 3 closes this screen; a tip for the result code is shown
                            // in every case.
                            if (resultcode == 3){
                               finish();
                            }
                            PayUtils.showTipByResult(resultcode);
                        }
                    });
                }
            }
        }
    }

}
