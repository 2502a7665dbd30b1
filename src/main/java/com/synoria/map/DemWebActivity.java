/*
 * Shows a full-screen web map centered on a latitude and longitude handed over in the launching
 * Intent. onCreate makes a ProgressBarWebView the whole content view and reads the "dlat" and
 * "dlng" extras. initWebView then configures the view, loads the map URL, exposes a JavaScript
 * bridge and installs a monitoring client. The client and the back-key handler share the
 * isLoadError flag: a main-frame load failure blanks the page and sets it, and from then on the
 * back key gets the default handling instead of walking the WebView history.
 */
package com.synoria.map;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.synoria.shopplatform.ui.activity.SmartBaseFragmentActivity;
import com.synoria.utils.Debuglog;
import com.synoria.views.ProgressBarWebView;
import com.albetor.sdk.instrumentation.InstrumentedWebView;
import com.zalsario.sdk.monitor.MonitorWebViewClient;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

@InstrumentedWebView
public class DemWebActivity extends SmartBaseFragmentActivity {
    private WebView webview;
    private Activity mActivity;
    private double dlat, dlng;
    /**
     * Set to true by the client's error callbacks and never reset, so a single main-frame failure
     * disables history navigation for the rest of this activity's life.
     */
    boolean isLoadError = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        webview = new ProgressBarWebView(mActivity);
        webview.setBackgroundColor(0xffffffff);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(layoutParams);
        setContentView(webview);
        Bundle bundle = getIntent().getExtras();
        // The launching Intent must carry extras, because getExtras() is dereferenced directly; a
        // missing key reads as 0.0.
        dlat = bundle.getDouble("dlat");
        dlng = bundle.getDouble("dlng");
        initWebView();
    }

    private void initWebView(){
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        // 开启 DOM storage功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // 开启 文件读取
        webSettings.setAllowFileAccess(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The zoom, bearing and pitch are fixed and Java's default double formatting is used; for
        // dlng 116.4 and dlat 39.9 the route becomes
        // map?lng=116.4&lat=39.9&zoom=10.6&bearing=0&pitch=0&mapType=demMap.
        String url = "https://maps.example/#/" + "map?lng=" + dlng + "&lat=" + dlat + "&zoom=10.6&bearing=0&pitch=0&mapType=demMap";
        webview.loadUrl(url);
        // Page scripts reach JsInterface as window.android, and only its @JavascriptInterface
        // methods are callable.
        webview.addJavascriptInterface(new JsInterface(), "android");
        MonitorWebViewClient client = new MonitorWebViewClient(){
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.maaOnReceivedError(view, request, error);
                // Only a failure of the page itself is handled here; failed sub-resources such as
                // images are just logged.
                if (request.isForMainFrame()){
                    // Loading a blank page in place of the error page and raising isLoadError
                    // stops the back key from returning to the failed entry.
                    view.loadUrl("about:blank");
                    isLoadError = true;
                }
                Debuglog.i("loadWebView", "onReceivedError=" + error.getDescription());
            }

            @Override
            public void maaOnReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.maaOnReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()){
                    view.loadUrl("about:blank");
                    isLoadError = true;
                }
                Debuglog.i("loadWebView", "onReceivedHttpError=" + errorResponse.getStatusCode() + ",url=" + request.getUrl());
            }

            @Override
            public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is aborted rather than continued with the failed certificate.
                handler.cancel();
                Debuglog.i("loadWebView", "onReceivedSslError=");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Debuglog.i("loadWebView", "onPageFinished=" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debuglog.i("loadWebView", "shouldOverrideUrlLoading=" + url);
                // Every navigation is loaded in this same WebView; returning true tells WebView
                // the URL was handled, so no other app is asked to open it.
                view.loadUrl(url);
                return true;
            }
        };
        // webview is declared as WebView, so for a non-null view this test is false and the client
        // is installed through WebviewInstrumentation.
        if (!(webview instanceof WebView)){
            webview.setWebViewClient(client);
        } else{
            WebviewInstrumentation.setWebViewClient(webview, client);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history only while no main-frame error has occurred; otherwise the
        // key falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack() && !isLoadError){
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super, and the field is cleared so the activity no longer
        // references it.
        webview.destroy();
        webview = null;
    }

    public final class JsInterface{
        /**
         * Called from page script; it only logs the model name it receives.
         */
        @JavascriptInterface
        public void changeMapModel(String model){
            Debuglog.i("loadWebView", "changeMapModel=" + model);
        }
    }
}
