/*
 * Shows a 720-degree panorama web page for one street-scape entry chosen from a list passed in the
 * launching Intent. getIntentData reads the list and the index to show, and initView binds the
 * title, back button and WebView. initWebView converts the chosen entry's x/y into the lon and lat
 * of the page URL, loads it, exposes a JavaScript bridge and installs a monitoring client. A
 * main-frame load failure blanks the page, shows load_faild_tv and sets isLoadError, which the
 * back-key handler checks before walking the WebView history. loadStreet asks the loaded page to
 * switch panorama by calling its loadPanoramaByUrl function.
 */
package com.synoria.map;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.common.beans.LatLngPoint;
import com.common.utils.MathLib;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.shopplatform.ui.activity.SmartBaseFragmentActivity;
import com.synoria.utils.Debuglog;
import com.synoria.views.ProgressBarWebView;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.InstrumentedWebView;
import com.zalsario.sdk.monitor.MonitorWebViewClient;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import org.json.JSONObject;

import java.util.ArrayList;

@InstrumentedWebView
public class StreetScape720WebActivity extends SmartBaseFragmentActivity implements View.OnClickListener {

    private ArrayList<StreetScapeBean> mStreetScapeBeanList;
    private int currShowPos;
    private ProgressBarWebView webview;
    private boolean mode;
    boolean isLoadError = false;
    TextView title_tv;
    TextView load_faild_tv;
    View title_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_scape720_web);
        // Order matters: initWebView indexes the list with currShowPos, so the Intent data must be
        // read before initView.
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Defaults to the first entry when the extra is missing.
        currShowPos = intent.getIntExtra("showPos", 0);
        // The serialized list must be present and contain index currShowPos, or initWebView throws
        // a NullPointerException or an IndexOutOfBoundsException.
        mStreetScapeBeanList = (ArrayList<StreetScapeBean>) intent.getSerializableExtra("streetScapeBeans");
    }

    private void initView() {
        title_layout = findViewById(com.login.R.id.title_layout);
        load_faild_tv = (TextView) findViewById(R.id.load_faild_tv);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title_tv = (TextView) findViewById(com.login.R.id.title_tv);
        // A missing "title" extra leaves the title blank.
        title_tv.setText(getIntent().getStringExtra("title"));
        webview = (ProgressBarWebView) findViewById(R.id.webView720);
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
        // The entry's x/y go through MathLib.Mercat2LatLon, and the resulting dlng and dlat become
        // the lon and lat query values.
        LatLngPoint latLngPoint = MathLib.Mercat2LatLon(mStreetScapeBeanList.get(currShowPos).getX(), mStreetScapeBeanList.get(currShowPos).getY());
        // For lon 116.4, lat 39.9 and idZh "abc" the route is
        // panorama720?lon=116.4&lat=39.9&isWxapp=true&idZh=abc; idZh is appended as it is.
        String url = "https://maps.example/#/" + "panorama720?lon=" + latLngPoint.dlng + "&lat=" + latLngPoint.dlat
                +"&isWxapp=true" + "&idZh=" + mStreetScapeBeanList.get(currShowPos).getIdZh();
        webview.loadUrl(url);
        webview.addJavascriptInterface(new JsInterface(), "android");
        MonitorWebViewClient client = new MonitorWebViewClient(){
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.maaOnReceivedError(view, request, error);
                if (request.isForMainFrame()){
                    // Loading a blank page and raising isLoadError keeps the back key from
                    // returning to the failed page.
                    view.loadUrl("about:blank");

                    isLoadError = true;
                    // The failure text is made visible over the blank page, and no code in this
                    // class hides it again.
                    load_faild_tv.setVisibility(View.VISIBLE);
                }
                Debuglog.i("loadWebView", "onReceivedError=" + error.getDescription());
            }

            @Override
            public void maaOnReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.maaOnReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()){
                    view.loadUrl("about:blank");

                    isLoadError = true;
                    load_faild_tv.setVisibility(View.VISIBLE);
                }
                Debuglog.i("loadWebView", "onReceivedHttpError=" + errorResponse.getStatusCode() + ",url=" + request.getUrl());
            }

            @Override
            public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On a certificate error the load is aborted rather than continued.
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
                // Links stay inside this WebView; returning true marks the navigation as handled
                // here.
                view.loadUrl(url);
                return true;
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning null lets WebView fetch every request itself; this override only logs
                // each URL and whether it is for the main frame.
                Debuglog.i("loadWebView", "shouldInterceptRequest url=" + request.getUrl() + ",isForMainFrame=" + request.isForMainFrame());
                return null;
            }
        };
        // ProgressBarWebView is a WebView, so for a non-null view this test is false and the
        // client is installed through WebviewInstrumentation.
        if (!(webview instanceof WebView)){
            webview.setWebViewClient(client);
        } else{
            WebviewInstrumentation.setWebViewClient((WebView) webview, client);
        }
    }

    private void loadStreet(String id){
        // A null or empty id is ignored and no script runs.
        if (TextUtils.isEmpty(id)){
            return;
        }
        // JSONObject.quote also escapes quotes and backslashes, so an id of a"b reaches the page
        // as the literal "a\"b". evaluateJavascript runs asynchronously and must be called on the
        // UI thread, and the callback receives the script's result as a JSON string.
        Debuglog.i("loadWebView", "loadStreet=" + id);
        // the id is passed as a quoted JS string literal
        webview.evaluateJavascript("javascript: loadPanoramaByUrl(" + JSONObject.quote(id) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Debuglog.i("loadWebView", "onReceiveValue=" + value);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the panorama page history only while no main-frame error has occurred.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack() && !isLoadError){
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super and the field is cleared.
        webview.destroy();
        webview = null;
    }

    public class JsInterface {
        /**
         * Called from page script with the playback state; the value is only logged.
         */
        @JavascriptInterface
        public void playFinish(boolean isFinish){
            Debuglog.i("playFinish", "isFinish" + isFinish);
        }
    }
}
