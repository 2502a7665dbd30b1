/*
 * Shows a 360-degree street panorama in a web view for the street node id passed in the launch
 * intent, under a title bar whose text also comes from the intent. onCreate reads the id first,
 * then builds the views, and the web view loads the panorama page with that id in its query
 * string. A web view client replaces a failed main-frame page with a blank page and shows the
 * failure label. It also sets isLoadError, which stops the back key from walking web history. The
 * web view is destroyed in onDestroy.
 */
package com.synoria.map;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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

import com.synoria.map.bean.StreetScapeBean;
import com.synoria.shopplatform.ui.activity.SmartBaseFragmentActivity;
import com.synoria.utils.Debuglog;
import com.synoria.views.ProgressBarWebView;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.InstrumentedWebView;
import com.zalsario.sdk.monitor.MonitorWebViewClient;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.util.ArrayList;

@InstrumentedWebView
public class StreetViewWebActivity extends SmartBaseFragmentActivity {
    private ProgressBarWebView webview;
    /**
     * Defaults to -1 when the intent has no "streetId" extra, and that value is then put into the
     * page URL unchanged.
     */
    private long streetId;
    View title_layout;
    TextView load_faild_tv;
    TextView title_tv;
    /**
     * Set by the main-frame error callbacks and not cleared here. Once it is true, going back from
     * about:blank would return to the failed page, so onKeyDown skips web history.
     */
    boolean isLoadError = false;
    private boolean mode;
    private ArrayList<StreetScapeBean> mStreetScapeBeanList;
    private int currShowPos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_scape720_web);
        getIntentData();
        initView();
    }


    private void getIntentData(){
        streetId = getIntent().getLongExtra("streetId",-1);
    }

    private void initView(){
        title_layout = findViewById(com.login.R.id.title_layout);
        load_faild_tv = findViewById(R.id.load_faild_tv);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreetViewWebActivity.this.finish();
            }
        });
        title_tv = findViewById(com.login.R.id.title_tv);
        title_tv.setText(getIntent().getStringExtra("title"));
        // The cast requires the webView720 view in the layout to be a ProgressBarWebView, or it
        // throws ClassCastException.
        webview = (ProgressBarWebView) findViewById(R.id.webView720);
        initWebView();
    }

    /**
     * 初始化加载360街景
     */
    private void initWebView() {
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webview.getSettings();
        //设置允许js弹出新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置此属性,可任意比例缩放
        webSettings.setBuiltInZoomControls(true);
        //设置可以存储
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //设置可加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置可以运行JS脚本
        webSettings.setJavaScriptEnabled(true);

        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        //扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from Lollipop on, hence the API check; the mode lets
            // the https page pull in http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The id is appended as its decimal value, and the page also always gets the fixed flag
        // isWxapp=true.
        String mUrl ="https://sdk.panorama.example/#/streetView?streetNodeId="+streetId+"&isWxapp=true";
        webview.loadUrl(mUrl);
        // Page scripts see JsInterface as the object named android; only its @JavascriptInterface
        // method playFinish can be called from JavaScript.
        webview.addJavascriptInterface(new JsInterface(), "android");
        ProgressBarWebView webview = this.webview;
        // Each maa-prefixed override calls super first, so the monitoring base class still sees
        // every event before the local handling runs.
        MonitorWebViewClient webViewClient = new MonitorWebViewClient() {

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // 加载失败 禁用返回键
                super.maaOnReceivedError(view, request, error);
                // Only a failing main-frame request counts as a page failure, and errors from
                // images or scripts are just logged. Loading about:blank hides the web view's own
                // error page behind the failure label.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    isLoadError = true;
                    load_faild_tv.setVisibility(View.VISIBLE);
                }
                Debuglog.i("loadWebView", "onReceivedError=" + error.getDescription());
            }

            @Override
            public void maaOnReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                super.maaOnReceivedHttpError(view, request, response);
                // Same handling for HTTP status errors. For example, a 404 on the main document
                // blanks the page and shows the label, while a 404 on an image only logs the
                // status and URL.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    isLoadError = true;
                    load_faild_tv.setVisibility(View.VISIBLE);
                }
                Debuglog.i("loadWebView", "onReceivedHttpError=" + response.getStatusCode() + ",url=" + request.getUrl());
            }

            @Override
            public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() stops the load whose certificate failed. No label is shown here and
                // isLoadError stays false.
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
                // Every navigated URL loads in this same web view, and returning true keeps the
                // system from handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        };
        // When the view is a WebView, its client is registered through
        // WebviewInstrumentation.setWebViewClient; otherwise it is set directly.
        if (!(webview instanceof WebView)) {
            webview.setWebViewClient(webViewClient);
        } else {
            WebviewInstrumentation.setWebViewClient((WebView) webview, webViewClient);
        }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through web history only while there is history and no main-frame error has
        // happened; otherwise the default key handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()&&!isLoadError) {
            webview.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webview.destroy();
        // Clearing the field drops the activity's reference to the destroyed view.
        webview=null;
    }

    /**
     * The page calls playFinish with a flag that is only logged; no activity state changes.
     */
    public class JsInterface {
        @JavascriptInterface
        public void playFinish(boolean changeMode){
            Debuglog.i("playFinish","isFinish"+changeMode);
        }

    }

}
