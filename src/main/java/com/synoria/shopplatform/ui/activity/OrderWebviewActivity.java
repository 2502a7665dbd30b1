/*
 * Shows the page given by the "url" extra in a WebView with JavaScript on, and lets that page
 * close the screen through a bridge object. On every page start the client records whether the
 * page shares scheme, host and port with the start URL. All three bridge methods check that flag,
 * and onPageFinished runs the same check before passing the "token" extra to the page's token
 * setter. Main-frame load errors swap in about:blank and show the failure text and title bar; a
 * page that finishes at full progress with no earlier error hides them. Loads and client setup go
 * through the instrumentation helper whenever the view is a WebView.
 */
package com.synoria.shopplatform.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.synoria.utils.Debuglog;
import com.synoria.views.ProgressBarWebView;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.zalsario.sdk.monitor.MonitorWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class OrderWebviewActivity extends SmartBaseFragmentActivity {
    private ProgressBarWebView mWebView;
    View title_layout;
    TextView title_tv;
    TextView load_faild_tv;
    /**
     * Once set this is never cleared. Later good pages therefore keep the title bar visible, and
     * the back key no longer steps through web history.
     */
    boolean isLoadError = false;
    // Whether the page shown is of the start page's origin (set as each page starts): the bridge
    // acts only on calls from such a page.
    volatile boolean isShopPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expressway);
        title_layout = findViewById(com.login.R.id.title_layout);
        load_faild_tv = findViewById(R.id.load_faild_tv);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_tv = findViewById(com.login.R.id.title_tv);
        title_tv.setText(getIntent().getStringExtra("title"));
        Intent intent = getIntent();
        final String url = intent.getStringExtra("url");
        final String token = intent.getStringExtra("token");
        // The start URL stays fixed as the origin reference for every isSameOrigin check below.
        final String startUrl = url;
        mWebView = findViewById(com.login.R.id.webView);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings mWebSettings = mWebView.getSettings();
        // With no cache, every load, back navigation included, fetches from the network.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebSettings.setJavaScriptEnabled(true);//启用js
        mWebSettings.setSupportZoom(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, some http content is allowed inside https pages.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The same instance check recurs before every load and before the client is set: plain
        // loadUrl for a non-WebView, the instrumentation helper otherwise.
        if (!(mWebView instanceof WebView)) {
            mWebView.loadUrl(url);
        } else {
            WebviewInstrumentation.loadUrl((WebView) mWebView, url);
        }
        // Page scripts reach the bridge as a global named android.
        mWebView.addJavascriptInterface(new JSCallback(), "android");//创建JS回调对象
        MonitorWebViewClient monitorWebViewClient = new MonitorWebViewClient() {
            @Override
            public void maaOnPageStarted(WebView view, String url, Bitmap favicon) {
                super.maaOnPageStarted(view, url, favicon);
                // Recomputed on each start, so following a link to another origin turns the bridge
                // off until a same-origin page starts again.
                isShopPage = isSameOrigin(startUrl, url);
            }

            //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debuglog.i("loadWebView", "shouldOverrideUrlLoading=" + url);
                if (!(view instanceof WebView)) {
                    view.loadUrl(url);
                } else {
                    WebviewInstrumentation.loadUrl(view, url);
                }
                // Returning true after loading the URL ourselves keeps every link inside this
                // view.
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //页面加载结束。
                if (isSameOrigin(startUrl, url)) {
                    // The token is spliced between single quotes, so "abc" becomes
                    // javascript:setBoobuzEToken('abc'), and a missing extra is passed as the text
                    // null.
                    String js = "javascript:setBoobuzEToken" + "('" + token + "')";
                    if (!(view instanceof WebView)) {
                        view.loadUrl(js);
                    } else {
                        WebviewInstrumentation.loadUrl(view, js);
                    }
                }
                Debuglog.i("loadWebView", "onPageFinished=" + url);
                // The failure text and title bar are hidden only at progress 100 and only if no
                // error was seen before.
                if (mWebView.getProgress() == 100) {
                    if (!isLoadError) {
                        load_faild_tv.setVisibility(View.GONE);
                        title_layout.setVisibility(View.GONE);
                    }
                }
            }

            @TargetApi(23)
            @Override
            public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.maaOnReceivedError(view, request, error);
                // Only a main-frame error blanks the page. Any error, sub-resources included,
                // still sets isLoadError and shows the failure text and title bar.
                if (request.isForMainFrame()) {
                    if (!(view instanceof WebView)) {
                        view.loadUrl("about:blank");// 避免出现默认的错误界面
                    } else {
                        WebviewInstrumentation.loadUrl(view, "about:blank");
                    }
                }
                isLoadError = true;
                Debuglog.i("loadWebView", "onReceivedError=" + error.getDescription());
                load_faild_tv.setVisibility(View.VISIBLE);
                title_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void maaOnReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.maaOnReceivedHttpError(view, request, errorResponse);
                // A sub-resource's HTTP error (an image, a favicon) is left to the page.
                if (!request.isForMainFrame()) {
                    return;
                }
                // The status code is only logged; every main-frame HTTP error is handled the same
                // way.
                int statusCode = errorResponse.getStatusCode();
                load_faild_tv.setVisibility(View.VISIBLE);
                isLoadError = true;
                Debuglog.i("loadWebView", "onReceivedHttpError=" + statusCode);
                if (!(view instanceof WebView)) {
                    view.loadUrl("about:blank");// 避免出现默认的错误界面
                } else {
                    WebviewInstrumentation.loadUrl(view, "about:blank");
                }
                title_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.maaOnReceivedSslError(view, handler, error);
                // 证书错误时中止加载
                handler.cancel();
                // Unlike the other error paths, the failure text and title bar are left as they
                // are here.
                Debuglog.i("loadWebView", "onReceivedSslError=");
            }

        };
        if (!(mWebView instanceof WebView)) {
            mWebView.setWebViewClient(monitorWebViewClient);
        } else {
            WebviewInstrumentation.setWebViewClient((WebView) mWebView, monitorWebViewClient);
        }
    }

    static boolean isSameOrigin(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        return a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getPort() == b.getPort();
    }

    /**
     * JS调用android的方法
     */

    public final class JSCallback {

        /**
         * Acts only while isShopPage is true and the text is non-empty. Malformed JSON is printed
         * and the call returns without logging. Only {"actionKey":"pageBack"} finishes the screen;
         * any other key is ignored. The log line runs on every other call, even when the origin
         * check fails.
         */
        @JavascriptInterface
        public void orderListPageBlock(String jsonStr) {


            if (isShopPage && !TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String actionKey = jsonObject.optString("actionKey");
                if ("pageBack".equals(actionKey)) {

                    finish();
                }
            }
            Debuglog.i("loadWebView", "fastTrackPageBlock=" + jsonStr);


        }

        /**
         * Follows the same origin, empty and pageBack rules as orderListPageBlock, but logs
         * nothing.
         */
        @JavascriptInterface
        public void CouponListPageBlock(String jsonStr) {


            if (isShopPage && !TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String actionKey = jsonObject.optString("actionKey");
                if ("pageBack".equals(actionKey)) {

                    finish();
                }
            }


        }

        /**
         * Follows the same origin, empty and pageBack rules as orderListPageBlock, but logs
         * nothing.
         */
        @JavascriptInterface
        public void couponsGoodsPageBlock(String jsonStr) {


            if (isShopPage && !TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String actionKey = jsonObject.optString("actionKey");
                if ("pageBack".equals(actionKey)) {

                    finish();
                }
            }


        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history only while no load error has occurred; otherwise the
        // default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()&&!isLoadError) {  //表示按返回键
            mWebView.goBack(); //后退
            return true; //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is destroyed after super.onDestroy and the field is cleared.
        mWebView.destroy();
        mWebView = null;
    }
}
