package com.synoria.map;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.dravifen.db.CustomerServiceOperDb;
import com.synoria.CTopWnd;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GestureDetector.GestureUtil;
import com.synoria.utils.Tools;
import com.synoria.views.ProgressBarWebView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.zalsario.sdk.monitor.MonitorWebViewClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Street-view screen. A web page shows the imagery and reports heading and position through a
 * JavaScript bridge, while the native map draws the car marker. All CTopWnd and MapLogic calls are
 * posted to zorroHandler.
 */
@Instrumented
public class StreetViewActivity extends BaseFragmentMapActivity implements View.OnClickListener {

    private ImageView chatImg;
    private HttpUtils http = new HttpUtils();
    private TextView chatUnreadMsgView;
    private long streetId;
    private String dataUrl;
    private ProgressBarWebView street_webview;
    private ChatDbChangeReceiver dbChangeReceiver;
    private FrameLayout mapContainer;
    private long totaliSize = 0;
    private final String streetScapePath = Utils.getStreetScapePath();
    boolean isLoadError = false;

    private GestureCallBack gesture = new GestureCallBack() {
        @Override
        public void onScrollEnd() {

        }

        @Override
        public void onGestureEnd(int mTouchMode) {

        }

        @Override
        public void onRotating() {

        }

        @Override
        public void callBack(int x, int y, MotionEvent event) {
            if (StreetViewActivity.this != null && !StreetViewActivity.this.isFinishing()
                    && !isDestroyed()) {

            }
        }

        @Override
        public void callResult(Object object, boolean bres) {

        }

        @Override
        public void upCallBack(int flag) {

        }

        @Override
        public void doubleClick() {

        }

        @Override
        public void singleClickBlankMap() {

        }

        @Override
        public void clickSubway() {

        }
    };

    @Override
    public boolean isExistDemView() {
        return false;
    }

    @Override
    public boolean isScale() {
        return false;
    }

    @Override
    public ViewGroup getMapContainer() {
        return mapContainer;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return gesture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);
        registerReceiver();
        initView();
        // streetId is read after the page load has started. Page callbacks reach the main thread
        // only after onCreate returns, so onPageFinished sees the value.
        getIntentData();
    }

    private void initView() {
        mapContainer = findViewById(R.id.map_container);
        findViewById(R.id.iv_back).setOnClickListener(this);
        chatImg = findViewById(R.id.chat_img);
        chatImg.setOnClickListener(this);
        street_webview = findViewById(R.id.street_webview);
        chatUnreadMsgView = findViewById(com.login.R.id.chat_unread_msg_view);
        getUnreadMsg();
        initWebView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no street was passed. loadStreet returns immediately for -1.
            streetId = intent.getLongExtra("streetId", -1);
            dataUrl = intent.getStringExtra("dataUrl");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume. It switches the native map into street-view mode and centres
        // both the car and the view on the x and y extras, which default to 0,0.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetMode(0);
                CTopWnd.SetStreetViewMode(true);
                CTopWnd.SetStreetViewCarVisible(true);
                float x = getIntent().getFloatExtra("x", 0);
                float y = getIntent().getFloatExtra("y", 0);
                CTopWnd.SetStreetViewCarPos(x, y);
                CTopWnd.SetPosition(x, y);
                MapLogic.refreshMap();
            }
        });
    }

    private void initWebView() {
        WebSettings webSetting = street_webview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        String url = "https://streetview.example/streetPage/streetPage.html";
        // Both branches load the same page. Which one runs depends only on whether street_webview
        // is a WebView.
        if (!(street_webview instanceof WebView)) {
            street_webview.loadUrl(url);
        } else {
            WebviewInstrumentation.loadUrl((WebView) street_webview, url);
        }
        // The page reaches JsInterface under the name "android".
        street_webview.addJavascriptInterface(new JsInterface(), "android");
        if (!(street_webview instanceof WebView)) {
            street_webview.setWebViewClient(new MonitorWebViewClient() {

                // 6.0以上错误处理
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                    super.maaOnReceivedError(view, request, error);

                    // 询问方法是否是main frame
                    if (request.isForMainFrame()) {
                        if (!(view instanceof WebView)) {
                            view.loadUrl("about:blank");
                        } else {
                            WebviewInstrumentation.loadUrl(view, "about:blank");
                        }

                    }
                    isLoadError = true;
                }

                // 6.0以上错误处理
                @Override
                public void maaOnReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                    super.maaOnReceivedHttpError(view, request, errorResponse);

                    errorResponse.getStatusCode();

                    // Only the main frame's HTTP error response blanks the whole page; a
                    // sub-resource's is left to the page.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    isLoadError = true;// 处理错误后，停止加载页面
                    if (!(view instanceof WebView)) {
                        view.loadUrl("about:blank");
                    } else {
                        WebviewInstrumentation.loadUrl(view, "about:blank");
                    }

                }

                // 安全验证
                @Override
                public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                    super.maaOnReceivedSslError(view, handler, error);
                    // cancel() refuses the certificate error, so the page does not load over a
                    // connection that fails validation.
                    handler.cancel();
                    Debuglog.i("loadWebView", "onReceivedSslError=");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // loadStreet runs only when the page reached 100% with no error. isLoadError
                    // is never cleared in this activity, so after one error no later page finish
                    // calls it.
                    if (street_webview.getProgress() == 100 && !isLoadError) {
                        loadStreet(streetId);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Debuglog.i("loadWebView", "shouldOverrideUrlLoading=" + url);
                    if (!(view instanceof WebView)) {
                        view.loadUrl(url);
                    } else {
                        WebviewInstrumentation.loadUrl(view, url);
                    }
                    return true;
                }
            });
        } else {
            WebviewInstrumentation.setWebViewClient((WebView) street_webview, new MonitorWebViewClient() {

                // 6.0以上错误处理
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                    super.maaOnReceivedError(view, request, error);

                    // 询问方法是否是main frame
                    if (request.isForMainFrame()) {
                        if (!(view instanceof WebView)) {
                            view.loadUrl("about:blank");
                        } else {
                            WebviewInstrumentation.loadUrl(view, "about:blank");
                        }

                    }
                    isLoadError = true;
                }

                // 6.0以上错误处理
                @Override
                public void maaOnReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                    super.maaOnReceivedHttpError(view, request, errorResponse);

                    errorResponse.getStatusCode();
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    isLoadError = true;// 处理错误后，停止加载页面
                    if (!(view instanceof WebView)) {
                        view.loadUrl("about:blank");
                    } else {
                        WebviewInstrumentation.loadUrl(view, "about:blank");
                    }

                }

                // 安全验证
                @Override
                public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                    super.maaOnReceivedSslError(view, handler, error);
                    handler.cancel();
                    Debuglog.i("loadWebView", "onReceivedSslError=");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (street_webview.getProgress() == 100 && !isLoadError) {
                        loadStreet(streetId);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Debuglog.i("loadWebView", "shouldOverrideUrlLoading=" + url);
                    if (!(view instanceof WebView)) {
                        view.loadUrl(url);
                    } else {
                        WebviewInstrumentation.loadUrl(view, url);
                    }
                    return true;
                }
            });
        }
    }

    public class JsInterface {
        @JavascriptInterface
        public void callBackToMobileAngle(String json) {
            try {
                JSONObject p = new JSONObject(json);
                // getDouble throws JSONException when "Angle" is missing, so nothing is posted in
                // that case. The angle is truncated to whole degrees before conversion, so 45.9
                // becomes 45.
                double angle = p.getDouble("Angle");
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.SetStreetViewCarAngle(Tools.degree2Radia((int) angle));
                        MapLogic.refreshMap();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void postCurrentStreetData(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optDouble returns NaN for a missing or non-numeric key, and that NaN is passed
                // on to the car position.
                double x = jsonObject.optDouble("x");
                double y = jsonObject.optDouble("y");
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.SetStreetViewCarPos((float) x, (float) y);
                        CTopWnd.SetPosition((float) x, (float) y);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void registerReceiver() {
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("db.chat.action.unread.msg");
        filter.addAction("db.notification.action.change");
        registerReceiver(dbChangeReceiver, filter);
    }

    @SuppressLint("StaticFieldLeak")
    private void getUnreadMsg() {
        AsyncTask<String, Void, Map<String, Long>> task = new AsyncTask<String, Void, Map<String, Long>>() {

            @Override
            protected Map<String, Long> doInBackground(String... params) {
                Map<String, Long> map = new HashMap<String, Long>();

                // The badge count is the sum of unread chat messages, new invitations and unread
                // notifications.
                map.put("notifi_chat", ImDb.getAllUnreadMsgCount() + ImDb.getNewInvitedCount() + NotificationOperDb.getInstance()
                        .getAllUnreadNotificationCount());

                map.put("customer.unread.count", CustomerServiceOperDb.getInstance().findUnReadCount(SynoriaApplication.getInstance()));
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Long> map) {
                super.onPostExecute(map);
                // The unboxing relies on doInBackground always putting "notifi_chat".
                long ret = (long) map.get("notifi_chat");
                if (ret > 0) {
                    chatUnreadMsgView.setVisibility(View.VISIBLE);
                    chatUnreadMsgView.setPadding(13, 4, 13, 4);
                    // The badge is capped at "999+", and a count of exactly 999 already shows it.
                    if (ret >= 999) {
                        chatUnreadMsgView.setText("999+");
                    } else {
                        chatUnreadMsgView.setText(ret + "");
                    }
                } else {
                    chatUnreadMsgView.setText("");
                    chatUnreadMsgView.setVisibility(View.GONE);
                }
            }
        };
        task.execute();
    }

    @Override
    protected void onDestroy() {
        // Posted at the front of the queue, so the street-view flags are cleared before work that
        // is already pending, such as the setup from onResume.
        exitMode();
        if (dbChangeReceiver != null) {
            unregisterReceiver(dbChangeReceiver);
            dbChangeListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The back button and KEYCODE_BACK run the same three steps, so keep them in step.
                CTopWnd.OnClick(0, 0);
                GestureUtil.removeFromHandle();
                finish();
                break;
            case R.id.chat_img:
                _jumpToChat();
                break;
            default:
                break;
        }
    }

    private void _jumpToChat() {
        BaseContactUtil.getInstance().jump2Chat(this);
    }

    private void exitMode() {
        CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetStreetViewCarVisible(false);
                CTopWnd.SetStreetViewMode(false);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CTopWnd.OnClick(0, 0);
            GestureUtil.removeFromHandle();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            getUnreadMsg();
        }
    };

    private void setPanoramicMode() {
        // Removing first leaves at most one pending copy on the handler.
        CommonApplication.zorroHandler.removeCallbacks(setPanoramicMode);
        CommonApplication.zorroHandler.postAtFrontOfQueue(setPanoramicMode);
    }

    private Runnable setPanoramicMode = new Runnable() {
        @Override
        public void run() {
            CTopWnd.SetPanoramicMode(true);
            MapLogic.refreshMap();
        }
    };


    /**
     * The cached file is named after the last path segment of dataUrl; for example,
     * ".../pano/b.jpg" becomes streetScapePath + "b.jpg". An empty dataUrl does nothing.
     */
    private void showPic() {
        if (!TextUtils.isEmpty(dataUrl)) {
            final String name = dataUrl.substring(dataUrl.lastIndexOf("/") + 1);
            File file = new File(streetScapePath + name);
            if (file.exists()) {
                CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.SetPanoramicMode(true);
                        CTopWnd.SetPanoramicImageFullPath(streetScapePath + name);
                        MapLogic.refreshMap();
                    }
                });

            } else {
                downloadPic();
            }
        }
    }

    /**
     * The image is downloaded under a .temp name and renamed to its final name only when the file
     * size equals the total reported in onLoading, so a partial file is never shown. A smaller
     * file keeps its .temp name, and a larger one is deleted.
     */
    private void downloadPic() {
        showLoading();
        final String name = dataUrl.substring(dataUrl.lastIndexOf("/") + 1);
        String tempName = name;
        if (-1 != name.lastIndexOf(".jpg")) {
            // replace changes every ".jpg" in the name; "x.jpg" becomes "x.temp". A name without
            // ".jpg" is downloaded straight under its final name.
            tempName = name.replace(".jpg", ".temp");
        }
        new File(streetScapePath).mkdirs();
        final File tempFile = new File(streetScapePath + tempName);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        String finalTemp = tempName;
        http.download(dataUrl, streetScapePath + tempName, true, true, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                disMissLoading();
                long fileSize = DownloadMapUtils.getFileSize(streetScapePath + finalTemp);
                if (fileSize == totaliSize) {
                    tempFile.renameTo(new File(streetScapePath + name));
                    CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetPanoramicMode(true);
                            CTopWnd.SetPanoramicImageFullPath(streetScapePath + name);
                            MapLogic.refreshMap();
                        }
                    });
                } else if (fileSize > totaliSize) {
                    tempFile.delete();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                disMissLoading();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // totaliSize keeps the last total reported. It stays 0 if onLoading never fires.
                totaliSize = total;
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                disMissLoading();
            }
        });
    }

    private void showLoading() {
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sProcessing), false);
    }

    private void disMissLoading() {
        DialogShowLogic.dimissDialog();
    }

    private void loadStreet(long id) {
        if (id == -1) {
            return;
        }
        street_webview.evaluateJavascript("javascript: loadPanoramaByUrl(" + JSONObject.quote(String.valueOf(id)) + ")", null);
    }
}
