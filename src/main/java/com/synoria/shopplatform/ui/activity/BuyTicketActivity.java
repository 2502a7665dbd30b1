/*
 * Shows a ticket purchase web page and hands it the caller's token and ticket id. onCreate reads
 * url, title, token and ticketId from the Intent, configures and loads the WebView, exposes
 * JSCallback to page scripts as "android", and installs a MonitorWebViewClient. The client keeps
 * isShopPage in step with each page's origin and sets isLoadError and shows the failure text on
 * errors. After a fully loaded same-origin page it calls setBoobuzEToken and setBoobuzETicketID
 * with JSON-quoted values. The back key walks the WebView history until a load has failed.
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

/**
 * description：购票页面
 */
@Instrumented
public class BuyTicketActivity extends SmartBaseFragmentActivity{

    /**
     * Destroyed and set to null in onDestroy, so nothing may touch it after that.
     */
    private ProgressBarWebView mWebView;
    TextView load_faild_tv;
    /**
     * Shown together with load_faild_tv on a load error; both are hidden when a page finishes
     * fully without error.
     */
    View title_layout;
    TextView title_tv;
    /**
     * Set by any main-frame HTTP error and by every resource error, main frame or not. Nothing in
     * this class clears it, so after the first failure onPageFinished no longer hides the failure
     * views or injects values, and the back key leaves the activity.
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
        Intent data = getIntent();
        final String url = data.getStringExtra("url");
        // Fixed copy of the first url: every origin check compares against it, whatever the
        // WebView later navigates to.
        final String startUrl = url;
        // Either extra may be missing; toScriptString then passes the text "null" to the page.
        final String token = data.getStringExtra("token");
        final String ticketId = data.getStringExtra("ticketId");
        mWebView = (ProgressBarWebView) findViewById(com.login.R.id.webView);
        WebSettings settings = mWebView.getSettings();
        // Pages are always fetched from the network, never from the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置webview属性，能够执行Javascript脚本
        settings.setJavaScriptEnabled(true);
        //设置可以支持缩放
        settings.setSupportZoom(true);
        //设置可在大视野范围内上下左右拖动，并且可以任意比例缩放
        settings.setUseWideViewPort(true);
        //把所有内容排成与WebView等宽的一列
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //页面缩放至屏幕大小
        settings.setLoadWithOverviewMode(true);
        // From API 21 on, HTTP content on an HTTPS page is blocked; older versions keep the
        // platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Every load in this class follows this form: a WebView goes through
        // WebviewInstrumentation.loadUrl, and anything else calls loadUrl directly.
        if (!(mWebView instanceof WebView)) {
            mWebView.loadUrl(url);
        } else {
            WebviewInstrumentation.loadUrl((WebView) mWebView, url);
        }
        // Scripts of any page shown here can call this object, which is why JSCallback first
        // checks isShopPage.
        mWebView.addJavascriptInterface(new JSCallback(), "android");
        MonitorWebViewClient client = new MonitorWebViewClient(){

            @Override
            public void maaOnPageStarted(WebView view, String url, Bitmap favicon) {
                super.maaOnPageStarted(view, url, favicon);
                // Recomputed at each page start, so navigating to another host, scheme or port
                // turns the bridge off for that page. The about:blank loaded after an error has no
                // host, so it sets false.
                isShopPage = isSameOrigin(startUrl, url);
            }

            @Override
            @TargetApi(23)
            public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.maaOnReceivedError(view, request, error);
                // Only a main-frame failure swaps the page for about:blank. The flag and the
                // failure views below are set for subresource errors too.
                if (request.isForMainFrame()) {
                    if (!(view instanceof WebView)) {
                        view.loadUrl("about:blank");
                    } else {
                        WebviewInstrumentation.loadUrl(view, "about:blank");
                    }
                }
                isLoadError = true;
                Debuglog.i("loadWebView","onReceivedError="+error.getDescription());
                load_faild_tv.setVisibility(View.VISIBLE);
                title_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void maaOnReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.maaOnReceivedHttpError(view, request, errorResponse);
                // Only the main frame's HTTP error status blanks the page and marks the load
                // failed; a subresource's, such as an image's, is left to the page.
                if (!request.isForMainFrame()) {
                    return;
                }
                // The status is only logged.
                int status = errorResponse.getStatusCode();
                load_faild_tv.setVisibility(View.VISIBLE);
                isLoadError = true;
                Debuglog.i("loadWebView","onReceivedHttpError="+status);
                if (!(view instanceof WebView)) {
                    view.loadUrl("about:blank");
                } else {
                    WebviewInstrumentation.loadUrl(view, "about:blank");
                }
                title_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.maaOnReceivedSslError(view, handler, error);
                // Cancelling stops loading the resource whose certificate failed; the load is
                // never allowed to proceed.
                handler.cancel();
                Debuglog.i("loadWebView","onReceivedSslError=");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation, whatever its origin, is loaded in this same WebView; the
                // origin is checked afterwards, at page start and page finish.
                Debuglog.i("loadWebView","shouldOverrideUrlLoading="+url);
                if (!(view instanceof WebView)) {
                    view.loadUrl(url);
                } else {
                    WebviewInstrumentation.loadUrl(view, url);
                }
                //返回true,说明由此处根据url自行加载新的请求
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Debuglog.i("loadWebView","onPageFinished");
                // onPageFinished can arrive before progress reaches 100. Only a complete,
                // error-free load hides the failure views, and that happens for any origin.
                if (mWebView.getProgress() == 100 && !isLoadError) {
                    load_faild_tv.setVisibility(View.GONE);
                    title_layout.setVisibility(View.GONE);
                    if (!isSameOrigin(startUrl, url)) {
                        return;
                    }
                    // The value is quoted so that it stays a single JavaScript string argument,
                    // whatever characters it holds.
                    String tokenScript = "javascript:setBoobuzEToken(" + toScriptString(token) + ")";
                    boolean isWebView = view instanceof WebView;
                    if (!isWebView) {
                        view.loadUrl(tokenScript);
                    } else {
                        WebviewInstrumentation.loadUrl(view, tokenScript);
                    }
                    String ticketIdScript = "javascript:setBoobuzETicketID(" + toScriptString(ticketId) + ")";
                    if (!isWebView) {
                        view.loadUrl(ticketIdScript);
                    } else {
                        WebviewInstrumentation.loadUrl(view, ticketIdScript);
                    }
                }
            }
        };
        if (!(mWebView instanceof WebView)) {
            mWebView.setWebViewClient(client);
        } else {
            WebviewInstrumentation.setWebViewClient((WebView) mWebView, client);
        }
    }

    private static String toScriptString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * This is false when either url is null or the first has no host or scheme. Hosts and schemes
     * are compared ignoring case and ports exactly, with -1 meaning none given.
     */
    private static boolean isSameOrigin(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        return a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getPort() == b.getPort();
    }

    private final class JSCallback {
        @JavascriptInterface
        public void ticketPageBlock(String result) {
            //返回信息的结构体：｛"actionKey":"ticketClick","eventValues":"ticketID,ticketIsHasSub"｝
            Debuglog.i("loadWebView","ticketPageBlock="+result);
            // Calls with null or empty text, or from a page of another origin, are only logged.
            if (isShopPage && !TextUtils.isEmpty(result)) {
                JSONObject jsonData = null;
                try {
                    // Malformed JSON leaves jsonData null, so the call does nothing further.
                    jsonData = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only actionKey "ticketBack" closes the screen; any other key, such as
                // "ticketClick", is ignored.
                if (jsonData != null && "ticketBack".equals(jsonData.optString("actionKey"))) {
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once a load has failed, the page shown is about:blank, so the back key closes the
        // activity rather than going back in history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack() && !isLoadError) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
        mWebView = null;
    }
}
