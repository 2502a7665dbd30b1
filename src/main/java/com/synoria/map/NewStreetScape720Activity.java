package com.synoria.map;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.WayPointInfo;
import com.common.utils.DataHelper;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.StreetScape720Adapter;
import com.synoria.map.adapters.UpAndDownListener;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GestureDetector.GestureUtil;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.PoiDetailInfoView;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.InstrumentedWebView;
import com.zalsario.sdk.monitor.MonitorWebViewClient;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.dorlanor.OnlineMapJniMethods;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.GuidObjBean;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a sequence of 720° street panoramas in a WebView, with a horizontal list to pick an item
 * and a detail sheet for the current one.
 */
@InstrumentedWebView
public class NewStreetScape720Activity extends BaseFragmentActivity implements View.OnClickListener {

    private WebView webview;
    private Activity mActivity;
    private List<InfoBarItem> mInfoBartList;
    private InfoBarItem mInfoBarItem;
    private View rl_heli_look_more, ll_top_map_mode_img;
    private final int topModeDescHeight = 40;
    private ChatDbChangeReceiver dbChangeReceiver;
    private TextView chat_unread_msg_view;
    private PoiDetailInfoView info_detail_view;
    private RecyclerView visitRecyclerview;
    private View landmark_bottom_view;
    private LinearLayoutManager layoutManager;
    private int trafficType;
    private StreetScape720Adapter mStreetScape720Adapter;
    private ImageView iv_audio, chat_img, top_map_mode_img;
    /**
     * Bound to the main looper so posts from JavaScript and background callbacks reach the views
     * on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only for main-frame failures and never cleared. After one failed page load, no panorama
     * is requested for the rest of this activity's life.
     */
    boolean isLoadError = false;
    RelativeLayout.LayoutParams topMapParams;
    private boolean mode;

    private DetailViewCallBack detailClickback = new DetailViewCallBack() {
        @Override
        public void getInfoBarItem(InfoBarItem infoBarItem) {
        }

        @Override
        public void updataItem(int positon, boolean isDown) {
        }

        @Override
        public void onPageSelected(int currentPosition, Object model) {

        }

        @Override
        public void routeItemDel(boolean isAllDel) {
        }

        @Override
        public void onClick(int id, Object model) {
            InfoBarItem infoBarItem = (InfoBarItem) model;
            // Both the detail route button and the taxi button open the map path calculation for
            // the tapped item.
            if (id == R.id.detail_iconbutton || id == R.id.taxi_icon_btn) {
                MapLogic.getInstance().jumpToMapPathCalculation(mActivity, infoBarItem);
            } else if (id == R.id.poi_back_btn) {
                if(info_detail_view!=null&&info_detail_view.isShow()){
                    info_detail_view.hideView();
                }
            } else if (id == R.id.nav_layout) {
                // The dialog is shown even when mInfoBarItem is null, and in that case nothing
                // dismisses it.
                DialogShowLogic.showDialog(mActivity, getString(com.login.R.string.sReCalcOnlinePath), false);
                if (mInfoBarItem != null) {
                    // The CTopWnd route calls run on zorroHandler's thread. Toasts, starting
                    // NavigationActivity and finish() are posted back to the main thread.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WayPointInfo wps[] = CTopWnd.GetWayPointList();
                            // A list of exactly six waypoints counts as full. No route is
                            // calculated, and only the toast is shown.
                            if (wps != null && wps.length == 6) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mActivity, com.login.R.string.sAllWayPointFull, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // The order matters here. Search/show state is reset and the flag
                                // position is set before the navigation path is copied. The next
                                // point type is read afterwards and passed with the destination's
                                // poi id into the path calculation.
                                CTopWnd.SetSearchedPoiId(-1);
                                CTopWnd.SetPoiShowType(-1);
                                MapLogic.setFlagPositionNoRefresh(false, 8, (float) mInfoBarItem.m_fx, (float) mInfoBarItem.m_fy);
                                CTopWnd.CopyFromNavigationPath();
                                CTopWnd.SetCenterRatio(0.5f, 0.5f);
                                int routType = CTopWnd.GetNextPtType();
                                // The destination is looked up by its static lat/lng (cast to int)
                                // and name to get the poi id the path calculation needs.
                                StaticPOIInfo m_navTo = new StaticPOIInfo();
                                m_navTo.m_nStaticLat = (int) mInfoBarItem.m_nStaticLat;
                                m_navTo.m_nStaticLng = (int) mInfoBarItem.m_nStaticLng;
                                m_navTo.m_sStaticName = mInfoBarItem.m_sStaticName;
                                int poiId = CTopWnd.GetPoiIDByStaticInfo(m_navTo);
                                MapLogic.getInstance().SetPathCalPoint(mInfoBarItem, poiId, routType);
                                boolean isSucccess = CTopWnd.startRoutePlanPathCalculation();
                                CTopWnd.OnNaviSimu(true,false);
                                MapLogic.refreshMap();
                                DialogShowLogic.dimissDialog();
                                if (isSucccess) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(mActivity, NavigationActivity.class);
                                            intent.putExtra("transport", SettingUtil.getInstance().getTransSpecies());
                                            intent.putExtra("key", false);
                                            mActivity.startActivity(intent);
                                            // This screen is closed only when the calculation
                                            // succeeded. On failure the user stays here with a
                                            // toast.
                                            finish();
                                        }
                                    });

                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Tools.showToast(com.login.R.string.sReCalcOnlinePathFail);
                                        }
                                    });
                                }
                                OnlineMapJniMethods.IsOnlineCalcPath();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void getChildView(PoiDetailInfoItemView poiDetailInfoItemView) {

        }

        public void poiDetailInfoBeanFinish(POIDetailInfoBean poiDetailInfoBean) {
            // Summary speech goes through playTTS, so it is heard only while the audio button is
            // selected.
            playTTS(poiDetailInfoBean.m_strSummary);
            Debuglog.i("dsjflskj", "summary=" + poiDetailInfoBean.m_strSummary);
        }
    };
    private ArrayList<StreetScapeBean> mStreetScapeBeanList;
    private int currShowPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_scape_720);
        mActivity = this;
        // Transport type is read once here and passed to every showDetail call. A change made
        // elsewhere while this screen is open is not picked up.
        trafficType = SettingUtil.getInstance().getTransSpecies();
        getIntentData();
        initView();
        registerReceiver();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // The list extra is expected to be non-empty, with showPos (default 0) as a valid index
        // into it. It is indexed directly when the page finishes and below.
        currShowPos = intent.getIntExtra("showPos", 0);
        mStreetScapeBeanList = (ArrayList<StreetScapeBean>) intent.getSerializableExtra("streetScapeBeans");
    }

    private void initView() {
        CustomRelativeLayout relativeLayout = (CustomRelativeLayout) this.findViewById(R.id.relativeLayout1);
        relativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Caps the detail sheet at the container height minus the status bar. Example: h =
                // 1920px with a 72px status bar gives 1848px.
                info_detail_view.setMaxHeight(h - (Tools.getStatusBarHeight(mActivity)));
            }
        });

        findViewById(R.id.top_divider).setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(this);

        chat_img = (ImageView) findViewById(R.id.chat_img);
        chat_img.setOnClickListener(this);
        chat_img.setAlpha(0.85f);
        chat_unread_msg_view = (TextView) this.findViewById(com.login.R.id.chat_unread_msg_view);
        iv_audio = (ImageView) findViewById(R.id.iv_audio);
        iv_audio.setSelected(SettingUtil.getInstance().getTourTTsState());
        iv_audio.setOnClickListener(this);
        rl_heli_look_more = findViewById(R.id.rl_heli_look_more);
        rl_heli_look_more.setOnClickListener(this);
        setHeliLookMoreBottoMargin();
        ll_top_map_mode_img = findViewById(R.id.ll_top_map_mode_img);
        top_map_mode_img = (ImageView) findViewById(R.id.top_map_mode_img);
        top_map_mode_img.setOnClickListener(this);

        info_detail_view = (PoiDetailInfoView) findViewById(R.id.info_detail_view);
        info_detail_view.setDetailSizeChangeListener(detailSizeChangeListener);
        info_detail_view.setOpenCloseListener(detailOpenCloseListener);

        visitRecyclerview = (RecyclerView) findViewById(R.id.visitRecyclerview);
        layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        visitRecyclerview.setLayoutManager(layoutManager);

        landmark_bottom_view = findViewById(R.id.landmark_bottom_view);
        if (mStreetScapeBeanList != null && mStreetScapeBeanList.size() > 0) {
            initRecyclerAdapter(mStreetScapeBeanList, currShowPos);
        }
        initWebView();
    }

    private void initWebView() {
        webview = (WebView) findViewById(R.id.webview);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webview.getSettings();
        // The panorama page is fetched fresh on every load, with no cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode is set only on API 21+, where the setting exists.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webview.loadUrl("https://panorama.example/streetPage/streetPage.html");
        webview.addJavascriptInterface(new JsInterface(), "android");
        WebView client = webview;
        WebviewInstrumentation.setWebViewClient(client, new MonitorWebViewClient() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void maaOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.maaOnReceivedError(view, request, error);
                // Only main-frame failures replace the page with about:blank; failed sub-resources
                // are just logged.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    isLoadError = true;
                }
                Debuglog.i("loadWebView", "onReceivedError=" + error.getDescription());
            }

            @Override
            public void maaOnReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.maaOnReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    isLoadError = true;
                }
                Debuglog.i("loadWebView", "onReceivedHttpError=" + errorResponse.getStatusCode() + ",url=" + request.getUrl());
            }

            @Override
            public void maaOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load; the page is never shown over a failed TLS
                // check.
                handler.cancel();
                Debuglog.i("loadWebView", "onReceivedSslError=");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Debuglog.i("loadWebView", "onPageFinished=" + url);
                // Runs only when the document reports 100% progress and no main-frame error was
                // flagged, so loadPanoramaByUrl is called only once the page script that defines
                // it has loaded. This includes the about:blank load that follows an error.
                if (webview.getProgress() == 100 && !isLoadError) {
                    loadStreet(mStreetScapeBeanList.get(currShowPos).getUrl());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debuglog.i("loadWebView", "shouldOverrideUrlLoading=" + url);
                // Every navigation is kept inside this WebView instead of handing it to another
                // app.
                view.loadUrl(url);
                return true;
            }
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Debuglog.i("loadWebView","shouldInterceptRequest=url"+request.getUrl()+",isForMainFrame="+request.isForMainFrame());
                // Favicon requests from sub-frames are served from the bundled empty_favicon.ico.
                // Returning null lets the WebView fetch any other request normally, including a
                // favicon whose asset fails to open.
                if(!request.isForMainFrame()){
                    if(request.getUrl().getPath().endsWith("/favicon.ico")){
                        try {
                            return new WebResourceResponse("image/png",null,
                                    new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
                return null;
            }
        });
        // Fetches detail for the starting item while the page is still loading.
        getPoiDetailInfo(mStreetScapeBeanList.get(currShowPos));
    }

    public class JsInterface {

        /**
         * Called from JavaScript as android.playFinish on the WebView's bridge thread, not the
         * main thread, so the index and adapter updates are posted to mHandler.
         */
        @JavascriptInterface
        public void playFinish(boolean isFinish) {
            Debuglog.i("playFinish",""+"isFinish"+isFinish);
            if (isFinish) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Auto-advance stops at the last item. Playback finishing on the final
                        // panorama leaves currShowPos unchanged.
                        if(currShowPos + 1<mStreetScapeBeanList.size()) {
                            currShowPos++;
                            mStreetScape720Adapter.setCurrSelectPos(currShowPos);
                            getPoiDetailInfo(mStreetScapeBeanList.get(currShowPos));
                            loadStreet(mStreetScapeBeanList.get(currShowPos).getUrl());
                        }
                    }
                });
            }
        }
    }

    private void loadStreet(String url) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        Debuglog.i("loadWebView", "loadStreet=" + url);
        // JSONObject.quote turns the url into a quoted, escaped JavaScript string literal. Quotes
        // or backslashes in the url therefore cannot break out of the call.
        webview.evaluateJavascript("javascript: loadPanoramaByUrl(" + JSONObject.quote(url) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Debuglog.i("loadWebView", "onReceiveValue=" + s);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewGroup.LayoutParams layoutParams = landmark_bottom_view.getLayoutParams();
        // The bottom area is 145dp, the same height the button margin and most detail layouts
        // assume.
        layoutParams.height = Tools.dip2px(mActivity, 145);
        landmark_bottom_view.setLayoutParams(layoutParams);
        // Re-fetches the current item's detail on return, but only after a first detail has
        // arrived.
        if (mInfoBarItem != null) {
            getPoiDetailInfo(mStreetScapeBeanList.get(currShowPos));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Speech is stopped and the button cleared on pause. The saved TTS preference is left
        // unchanged.
        iv_audio.setSelected(false);
        SynoriaApplication.m_topWnd.JavaStopTTS();
    }

    private void initRecyclerAdapter(ArrayList<StreetScapeBean> streetScapeBeanList, int currShowPos) {
        mStreetScape720Adapter = new StreetScape720Adapter(mActivity, streetScapeBeanList);
        visitRecyclerview.setAdapter(mStreetScape720Adapter);
        mStreetScape720Adapter.setCurrSelectPos(currShowPos);
        mStreetScape720Adapter.setOnRecyclerViewItemClickListener(new StreetScape720Adapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, StreetScapeBean streetScapeBean) {
                // Position is stored before loading so that playFinish and onResume continue from
                // the tapped item.
                NewStreetScape720Activity.this.currShowPos = position;
                getPoiDetailInfo(streetScapeBean);
                loadStreet(streetScapeBean.getUrl());
            }
        });
    }

    private void setHeliLookMoreBottoMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_heli_look_more.getLayoutParams();
        // Bottom margin is the 145dp bottom area minus half the button height, so the button sits
        // centred on that area's top edge. Example: at density 3, 145dp = 435px; a 120px-tall
        // button gives 435 - 60 = 375px.
        layoutParams.bottomMargin = Tools.dip2px(mActivity, 145) - (int) (mActivity.getResources().getDimension(com.login.R.dimen.heli_look_more_height) / 2);
        rl_heli_look_more.setLayoutParams(layoutParams);
    }

    private void getPoiDetailInfo(StreetScapeBean streetScapeBean) {
        // Details are requested by getIdZh. mInfoBarItem, the list and the bottom views change
        // only when a non-null detail bean comes back. The progress dialog is dismissed on success
        // and on failure.
        OnlineMapLogic.guidDetailByPOIIdForHpoi(Tools.getRequestLanguage(), streetScapeBean.getIdZh(), new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object arg1, boolean isCache) {
                Debuglog.i("ksdljls", "res" + arg1);
                BasePoiSearcBean bean = (BasePoiSearcBean) arg1;
                if (bean.getObj() != null) {
                    POIDetailInfoBean poiDetailInfoBean = PoiUtils.initPoiDetailBean((GuidObjBean) bean.getObj());
                    if (poiDetailInfoBean != null) {
                        // From here on mInfoBarItem is non-null; onResume uses that to decide
                        // whether to refresh.
                        mInfoBarItem = PoiUtils.changePoiDetailbean2Infobar(poiDetailInfoBean, null);
                        mInfoBarItem.isLandmarkRotation = true;
                        mInfoBarItem.isLandMark = true;
                        mInfoBartList = new ArrayList<>();
                        mInfoBartList.add(mInfoBarItem);
                        showDetailView(mInfoBartList, mInfoBarItem);
                        landmark_bottom_view.setVisibility(View.VISIBLE);
                        iv_audio.setVisibility(View.VISIBLE);
                    }
                }
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(Exception errorMsg, String method_Id) {
                Debuglog.i("ksdljls", "res" + method_Id);
                DialogShowLogic.dimissDialog();
            }
        });
    }

    /**
     * Lays out the bottom detail sheet. Heights and icon positions are set only in portrait; in
     * landscape the view is just made visible and shown at the bottom. An empty list still shows
     * the view.
     */
    private void showDetailView(List<InfoBarItem> list, InfoBarItem infoBarItem) {
        if (info_detail_view == null || list == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) info_detail_view.getLayoutParams();
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            info_detail_view.setIsSupportAssignHeight(false);
            // Type 904 opens at the mid height with a 115dp default. Every other type uses a 145dp
            // default and starts scrolled to the bottom.
            if (infoBarItem.m_OrigPoitype == 904) {
                info_detail_view.setDefaultShowHeight(115);
                info_detail_view.showDetail(list, infoBarItem, detailClickback, true, true,trafficType);
                layoutParams.height = Tools.dip2px(mActivity, Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                info_detail_view.setLayoutParams(layoutParams);
                info_detail_view.scrollToMid(Tools.dp2Px(mActivity, Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
                // Map-mode icon margin is the detail view's default height minus
                // topModeDescHeight. For this branch it is 115 - 40 = 75dp; with the default of
                // 145 it is 145 - 40 = 105dp, the fixed value used elsewhere.
                setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), info_detail_view.getDefaultShowHeight() - topModeDescHeight));
            } else {
                info_detail_view.setDefaultShowHeight(145);
                if (infoBarItem.m_OrigPoitype == 171 || infoBarItem.m_OrigPoitype == 174 || infoBarItem.m_OrigPoitype == 173 || infoBarItem.m_OrigPoitype == 183 || infoBarItem.m_OrigPoitype == 903) {
                    info_detail_view.setIsSupportAssignHeight(true);
                    info_detail_view.setMidHeight(Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                    info_detail_view.showDetail(list, infoBarItem, detailClickback, false, true,trafficType);
                    layoutParams.height = Tools.dip2px(mActivity, Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                    layoutParams.height = Tools.dip2px(mActivity, 145);
                    info_detail_view.setLayoutParams(layoutParams);
                    info_detail_view.scrollToBottom();
                    setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), info_detail_view.getDefaultShowHeight() - topModeDescHeight));

                } else {

                    if (Constant.IsRecommendedPoiType(infoBarItem.m_poiRecommendedType)) {
                        info_detail_view.setIsSupportAssignHeight(true);
                        info_detail_view.setDefaultShowHeight(145);
                        info_detail_view.setMidHeight(Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
                        layoutParams.height = Tools.dip2px(mActivity, Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
                        layoutParams.height = Tools.dip2px(mActivity, 145);
                        info_detail_view.setLayoutParams(layoutParams);
                        info_detail_view.showDetail(list, infoBarItem, detailClickback, false, true,trafficType);
                        info_detail_view.scrollToBottom();
                        setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), 105));
                    } else {
                        layoutParams.height = Tools.dip2px(mActivity, 145);
                        info_detail_view.setLayoutParams(layoutParams);
                        info_detail_view.showDetail(list, infoBarItem, detailClickback, false, true, trafficType);
                        info_detail_view.scrollToBottom();
                        setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), info_detail_view.getDefaultShowHeight() - topModeDescHeight));
                    }

                }
            }

            // The "look more" button follows the visit list's visibility.
            if (visitRecyclerview.getVisibility() == View.VISIBLE) {
                rl_heli_look_more.setVisibility(View.VISIBLE);
            } else {
                rl_heli_look_more.setVisibility(View.GONE);
            }
        }
        ll_top_map_mode_img.setVisibility(View.VISIBLE);
        info_detail_view.setVisibility(View.VISIBLE);
        for (int i = 0, len = list.size(); i < len; i++) {
            if (list.get(i).m_nPoiId == infoBarItem.m_nPoiId) {
                break;
            }
        }
        info_detail_view.showBottom();
    }

    private void stopStartAudio() {
        if (iv_audio.isSelected()) {
            iv_audio.setSelected(false);
            SynoriaApplication.m_topWnd.JavaStopTTS();
            SettingUtil.getInstance().saveTourTTsState(false);
        } else {
            iv_audio.setSelected(true);
            SettingUtil.getInstance().saveTourTTsState(true);
            // Turning audio on saves the preference and speaks the current item's content straight
            // away.
            playTTS(mInfoBarItem.m_sContent);
        }
    }

    private void playTTS(final String tts) {
        if (!TextUtils.isEmpty(tts)) {
            // Speaks after 100ms and checks the audio button again when it fires. Turning audio
            // off within that delay means nothing is spoken.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (iv_audio.isSelected()) {
                        SynoriaApplication.m_topWnd.JavaSpeak(tts, 0);
                    }
                }
            }, 100);
        }
    }

    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            getUnreadMsg();
        }
    };


    private void registerReceiver() {
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter itFilter = new IntentFilter();
        // Both chat and notification changes trigger the same recount.
        itFilter.addAction("db.chat.action.unread.msg");
        itFilter.addAction("db.notification.action.change");
        registerReceiver(dbChangeReceiver, itFilter);
    }

    private void unregisterReceiver() {
        if (dbChangeReceiver != null) {
            unregisterReceiver(dbChangeReceiver);
            dbChangeListener = null;
        }
    }

    private PoiDetailInfoView.DetailSizeChangeListener detailSizeChangeListener = new PoiDetailInfoView.DetailSizeChangeListener() {
        @Override
        public void onAssignHeight() {
        }

        @Override
        public void onDetailOpen(InfoBarItem infoBarItem) {
            ll_top_map_mode_img.setVisibility(View.GONE);
            rl_heli_look_more.setVisibility(View.GONE);
        }

        @Override
        public void onDetailClose(InfoBarItem infoBarItem) {
            // Traffic-sign POIs and an open route book keep the map-mode and look-more buttons
            // hidden when the detail closes.
            if ((infoBarItem != null && Constant.IsTrafficSignPoi(infoBarItem.m_OrigPoitype)) || (info_detail_view != null && info_detail_view.isRouteBookShow())) {
                if (ll_top_map_mode_img.getVisibility() == View.VISIBLE) {
                    ll_top_map_mode_img.setVisibility(View.GONE);
                    rl_heli_look_more.setVisibility(View.GONE);
                }
            } else {
                if (info_detail_view != null && info_detail_view.getVisibility() == View.VISIBLE) {
                    ll_top_map_mode_img.setVisibility(View.VISIBLE);
                    setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), 105));
                    rl_heli_look_more.setVisibility(View.VISIBLE);
                }
            }
        }


        @Override
        public void onDefaultHeightChange(int defaultHeight) {

        }

        @Override
        public void isShowHoverBtn(boolean show, InfoBarItem infoBarItem) {

        }

        @Override
        public void isShowTopMapModBtn(boolean isShowTopMapModeBtn, int poiTypeId) {
            if (!isShowTopMapModeBtn) {
                if (ll_top_map_mode_img.getVisibility() == View.VISIBLE) {
                    ll_top_map_mode_img.setVisibility(View.GONE);
                    rl_heli_look_more.setVisibility(View.GONE);
                }
            } else {
                // Only type 145 brings the buttons back, at the fixed 105dp margin; other types
                // leave them as they are.
                if (poiTypeId == 145) {
                    setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), 105));
                    ll_top_map_mode_img.setVisibility(View.VISIBLE);
                    rl_heli_look_more.setVisibility(View.VISIBLE);
                }

            }

        }

        @Override
        public void onOpen() {

        }

        @Override
        public void onClose() {

        }
    };

    private UpAndDownListener detailOpenCloseListener = new UpAndDownListener() {
        @Override
        public void onOpen() {
            // An open detail gets an opaque black status bar; closing it goes back to a
            // transparent one.
            Tools.setStatusBarStyle(mActivity, Color.BLACK, false);
        }

        @Override
        public void onClose() {
            Tools.setStatusBarStyle(mActivity, Color.TRANSPARENT, true);
        }

        @Override
        public void onAssignHeight(int height) {

        }
    };

    private void getUnreadMsg() {
        new AsyncTask<String, Void, Map<String, Long>>() {
            @Override
            protected Map<String, Long> doInBackground(String... strings) {
                Map<String, Long> map = new HashMap<>();
                // The badge total is chat unread, plus new invites, plus unread notifications. It
                // is counted off the main thread and shown in onPostExecute.
                map.put("notifi_chat", ImDb.getAllUnreadMsgCount() + ImDb.getNewInvitedCount() + NotificationOperDb.getInstance().getAllUnreadNotificationCount());
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Long> map) {
                super.onPostExecute(map);
                long notifi_chat = map.get("notifi_chat");
                if (notifi_chat > 0) {
                    chat_unread_msg_view.setVisibility(View.VISIBLE);
                    // Padding values are raw pixels, not dp.
                    chat_unread_msg_view.setPadding(13, 4, 13, 4);
                    // Counts of 999 and above show as "999+". Zero hides the badge and clears its
                    // text.
                    if (notifi_chat >= 999) {
                        chat_unread_msg_view.setText("999+");
                    } else {
                        chat_unread_msg_view.setText(notifi_chat + "");
                    }
                } else {
                    chat_unread_msg_view.setText("");
                    chat_unread_msg_view.setVisibility(View.GONE);

                }
            }
        }.execute();
    }

    private void setTopModeIconBottomDis(int bottomMargin) {
        // Layout params are fetched once and reused. Each call changes the same object and sets it
        // back so the new margin is applied.
        if (topMapParams == null) {
            topMapParams = (RelativeLayout.LayoutParams) ll_top_map_mode_img.getLayoutParams();
        }
        topMapParams.bottomMargin = bottomMargin;
        ll_top_map_mode_img.setLayoutParams(topMapParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.chat_img:
                BaseContactUtil.getInstance().jump2Chat(mActivity);
                break;
            case R.id.iv_audio:
                stopStartAudio();
                break;
            case R.id.rl_heli_look_more:
                // The item list is handed to the next screen through DataHelper under this class's
                // simple name, not as an intent extra.
                DataHelper.getInstance().saveData(NewStreetScape720Activity.class.getSimpleName(), mStreetScapeBeanList);
                Intent intent1 = new Intent(mActivity, TravelBookListActivity.class);
                intent1.putExtra("cityId", 1000);
                intent1.putExtra("isFromMapHeli", true);
                intent1.putExtra("streetScapeNeedGetData", true);
                startActivityForResult(intent1, HELICOPTER_MODE);
                break;
            case R.id.top_map_mode_img:
                MapLogic.getInstance().jumpToMapPathCalculation(mActivity, mInfoBarItem);
                break;

            default:
                break;

        }
    }

    private final int HELICOPTER_MODE = 404;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HELICOPTER_MODE && data != null) {
            // visitBeanPos falls back to the current position. Only the adapter selection is
            // updated here; the panorama and detail are not reloaded.
            currShowPos = data.getIntExtra("visitBeanPos", currShowPos);
            mStreetScape720Adapter.setCurrSelectPos(currShowPos);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears the gesture handle before closing and consumes the key, so the default
            // back handling does not run.
            GestureUtil.removeFromHandle();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
