/*
 * Runs the main map screen: it hosts the application's shared map surface behind a pull-down list
 * whose headers are a transparent map overlay and a grid. Below the headers the list shows unread
 * notifications, then nearby moments and a load-more footer, with a side drawer menu and a bottom
 * bar around it. Broadcasts, EventBus events and map gestures trigger `initNotification` (database
 * reads on an AsyncTask) and `initMoment` (an HTTP fetch whose results reach the list through
 * `mHandler` messages). Map-engine calls through `CTopWnd` are posted to
 * `CommonApplication.zorroHandler`, and their results come back to the UI thread through
 * `runOnUiThread` or `mHandler`. `onCreate` must read intent data before `initView`, and build the
 * views before `menuView` is used. Every receiver registered in `initreceiver` is unregistered in
 * `onDestroy`.
 */
package com.synoria.chat.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.HeardAndFootWrapper;
import com.common.beans.CommonMPoint;
import com.common.beans.IHeaderHeightCallBack;
import com.common.beans.MapDownloadEvent;
import com.common.beans.SearchResultClickEvent;
import com.common.callback.TransparentOperateCallBack;
import com.common.download.DownloadLogic;
import com.common.download.DownloadMapUtils;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.file.FileUtil;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.tools.AppShareLastStatusTool;
import com.common.utils.tools.CommonTools;
import com.synoria.views.MarqueeTextView;
import com.common.views.CustomRecyclerView;
import com.dravifen.db.CustomerServiceOperDb;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.login.activitys.UserLoginActivity;
import com.synoria.chat.bean.CustomerServiceMenuBean;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.receivers.FriendReciver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.InvitedFriendOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.HotelListActivity;
import com.synoria.map.OrderFragmentActivity;
import com.synoria.map.PhotoFragmentActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.SwitchCityActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.MainMomentAdapter;
import com.synoria.map.adapters.MainNotificationAdapter;
import com.synoria.map.adapters.MainPageClickBack;
import com.synoria.map.adapters.MomentAndNotificationAdapter;
import com.synoria.map.bean.LocationSuccessBean;
import com.synoria.map.bean.MenuBean;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GestureDetector.GestureUtil;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.BuzMainGridHeardView;
import com.synoria.views.BuzMainTransparentView;
import com.synoria.views.CusGLSurfaceView;
import com.synoria.views.LoadMoreFootView;
import com.synoria.views.MenuView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the map engine's center ratio, compass and recenter state in fields shared by the gesture
 * callback, the header click callback and the lifecycle methods.
 */
public class BuzMainActivity extends BaseMapActivity implements View.OnClickListener {
    private static final String tag = BuzMainActivity.class.getSimpleName();

    /**
     * Receives the shared surface view at child index 0 and is handed out through
     * `getMapContainer`.
     */
    private FrameLayout mapContainer;
    private DrawerLayout drawerLayout;
    private ImageView recenterImage;
    private ImageView compassImage;
    private MenuView menuView;
    private boolean showMenu;
    private BuzMainTransparentView transparentView;
    private CustomRecyclerView mRecyclerView;
    private GestureUtil gestureUtil;
    MainNotificationAdapter notificationAdapter;
    MainMomentAdapter momentAdapter;
    MomentAndNotificationAdapter momentAndNotificationAdapter;
    HeardAndFootWrapper heardAndFootWrapper;
    LoadMoreFootView footView;
    /**
     * Header height bounds in dp, computed in `initRecycleView`; `currentTopHeight` is compared
     * against them for exact equality to decide how to center the map.
     */
    private int maxHeight;
    private int minHeight;
    /**
     * Vertical center ratio (0..1 of screen height) computed in `setTopMapCenterRatio` and applied
     * by `jniChangeMapCenter` while the header is at its minimum height.
     */
    private float mCenterRatio;


    private MarqueeTextView nearbyTitle;
    private ImageView top_banner_bg;


    /**
     * Both heights are in dp and are subtracted from the screen height when `maxHeight` is
     * derived.
     */
    private final int TOP_BANNER_HEIGHT = 50;
    private final int MAINMENU_TOP_HEIGHT = 135;
    private Context mContext;
    private GpsStatusChangeReceiver gpsStatusChangeReceiver;
    /**
     * What codes for `mHandler`; the background callbacks send these so list and view updates run
     * on the main thread.
     */
    private static final int GET_DATA = 1;
    private static final int FLUASH_DATA = 2;
    private final int LOAD_MORE_ONLINE_DATA = 3;
    private final int NO_MORE_ONLINE_DATA = 4;
    private final int LOAD_MORE_DATA_FAIL = 5;
    private final int CHANGE_COMPASS_ICON = 8;
    /**
     * Map center of the last moment fetch that parsed successfully; stays null until then, so
     * `initMoment` always fetches on its first successful run.
     */
    private MPoint lastPoint;
    /**
     * Both lists keep a title bean at index 0, which the adapters render as the section heading.
     */
    private List<MenuBean> notificationList;
    private List<MenuBean> momentList;
    FriendReciver friendReciver;
    RecommendPOIBean[] topPictureBean;
    private MarqueeTextView cityValue;
    /**
     * On a refused friend request, drops the local invitation record if one exists, then
     * broadcasts the unread-message action; `dbChangeReceiver` receives that action and refreshes
     * the grid header's unread count.
     */
    FriendReciver.FriendChangeListener friendChangeListener = new FriendReciver.FriendChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.refuse.become.friend".equals(action)) {
                long userId = intent.getLongExtra("userId", 0);
                try {
                    if (InvitedFriendOperDb.getInstance().isExist(userId)) {
                        InvitedFriendOperDb.getInstance().remove(SettingUtil.getInstance().getUserId(), userId);
                    }
                    Intent intent1 = new Intent();
                    intent1.setAction("db.chat.action.unread.msg");
                    SynoriaApplication.getInstance().sendBroadcast(intent1);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    };
    /**
     * Forwards download progress to the overlay and the drawer menu, ignoring TTS downloads. The
     * listener is registered in `initreceiver` and again when the drawer opens, and removed when
     * the drawer closes, so after a close the progress reaches the views again only once the
     * drawer reopens.
     */
    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {
        @Override
        public void loading(int cityId, long alreadyDown, long fileSize, String downloadSpeed) {

            if (!DownloadMapUtils.isTTSId(cityId)) {
                if (transparentView != null) {
                    transparentView.updateDownloadProgress(cityId, fileSize, alreadyDown, downloadSpeed);
                }
                if (menuView != null) {
                    menuView.updateProgress(alreadyDown, fileSize);
                }
            }
        }
    };
    private ImageView qrScanImg;
    /**
     * Opening the drawer also refreshes the menu's download state, so it is current even if
     * progress events were missed while the drawer was closed.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            DownloadLogic.getInstance().setDownloadListener(downloadingListener);
            flushMapDownloadState();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };
    private boolean bNeedReloadMoment = false;
    /**
     * Current header height in dp; it starts at `minHeight` and is updated by the recycler's pull
     * listener.
     */
    private int currentTopHeight = 0;
    /**
     * Set by a tap on the compass while the map is unrotated, and cleared by the next such tap, by
     * a tap on a rotated map, or by recenter.
     */
    private boolean isCompassMode = false;
    private ChatDbChangeReceiver dbChangeReceiver;
    /**
     * Session, notification and customer-service changes rebuild the notification section. Every
     * received action, including the unread-message one, also refreshes the grid header's unread
     * count.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {

            String action = intent.getAction();
            boolean changeNotification = "db.chat.action.session".equals(action) || "db.notification.action.change".equals(action) || "customer_msg_change".equals(action);
            if (changeNotification) {
                initNotification();
            }
            if (gridHeardView != null) {
                gridHeardView.getUnreadMsg();
            }


        }
    };
    /**
     * A language change recreates the activity so all strings reload.
     */
    private LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {
        @Override
        public void onChange() {
            recreate();
        }
    };
    /**
     * On each connectivity broadcast with a working network, asks for moments; `initMoment` itself
     * still skips the request unless the center has moved far enough.
     */
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Utils.isNetworkOK(context)) {
                initMoment();
            }
        }
    };
    private BuzMainGridHeardView gridHeardView;
    /**
     * Runs on `zorroHandler`. At minimum header height the center is set to `mCenterRatio` so it
     * falls inside the visible strip of map. At maximum height it is 0.5. At any height in between
     * the ratio is left as is but still applied and redrawn.
     */
    private Runnable jniChangeMapCenter = new Runnable() {
        @Override
        public void run() {
            if (BuzMainActivity.this.currentTopHeight == minHeight) {
                CTopWnd.SetCenterRatio(0.5f, mCenterRatio);
            } else if (BuzMainActivity.this.currentTopHeight == maxHeight) {
                CTopWnd.SetCenterRatio(0.5f, 0.5f);
            }
            CTopWnd.Apply();
            SynoriaApplication.m_topWnd.JavaUpdate(0);
        }
    };


    /**
     * Created on the main thread during construction, so it handles messages on the main looper;
     * this is what lets HTTP and map-thread callbacks touch views through it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA:
                    // Only the first recommended picture is passed to `Tools.getOnlinePicUrl`.
                    if (topPictureBean != null && topPictureBean.length > 0) {
                        RecommendPOIBean photoBean = topPictureBean[0];
                        Tools.getOnlinePicUrl(photoBean.m_sOnlineRelativePath, photoBean.m_lPicId, false);
                    }


                    break;
                case FLUASH_DATA:
                    resetMapCenterInfo();
                    break;
                case LOAD_MORE_ONLINE_DATA:
                    // Replaces the moment list with a fresh title bean plus the fetched items,
                    // rather than appending to it.
                    List<MenuBean> dataList = (List<MenuBean>) msg.obj;
                    MenuBean titleBean = new MenuBean();
                    titleBean.setViewMenuType(2);
                    titleBean.setChildViewType(1);
                    momentList = new ArrayList<MenuBean>();
                    momentList.add(0, titleBean);
                    momentList.addAll(dataList);
                    momentAdapter.setDatas(momentList);
                    if (footView != null) {
                        footView.setFootText(R.string.sViewMore);
                    }
                    heardAndFootWrapper.notifyDataSetChanged();
                    break;
                case NO_MORE_ONLINE_DATA:
                    MenuBean titleBean1 = new MenuBean();
                    titleBean1.setViewMenuType(2);
                    titleBean1.setChildViewType(1);
                    // Keeps any moments already shown; it only builds a title-only list when none
                    // exists yet, then marks the footer as having no data.
                    if (momentList == null) {
                        momentList = new ArrayList<MenuBean>();
                        momentList.add(0, titleBean1);
                        momentAdapter.setDatas(momentList);
                    }

                    if (footView != null) {
                        footView.setFootText(R.string.sNoData);
                    }
                    heardAndFootWrapper.notifyDataSetChanged();
                    break;
                // Leaves existing moments in place and resets the footer to "view more", so a
                // footer tap opens the photo page instead of waiting on the failed load.
                case LOAD_MORE_DATA_FAIL:
                    MenuBean titleBean2 = new MenuBean();
                    titleBean2.setViewMenuType(2);
                    titleBean2.setChildViewType(1);
                    if (momentList == null) {
                        momentList = new ArrayList<MenuBean>();
                        momentList.add(0, titleBean2);
                        momentAdapter.setDatas(momentList);
                    }
                    if (footView != null) {
                        footView.setFootText(R.string.sViewMore);
                    }

                    heardAndFootWrapper.notifyDataSetChanged();
                    break;
                // `msg.obj` is the boolean built in `GpsListener` (true for GPS status 1), which
                // selects one of two drawables from the theme's typed array.
                case CHANGE_COMPASS_ICON: {
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped(BuzMainActivity.this);
                    getCompassImage();
                    if (compassImage != null) {
                        boolean value = (boolean) msg.obj;
                        if (value) {
                            compassImage.setImageDrawable(typedArray.getDrawable(68));
                        } else {
                            compassImage.setImageDrawable(typedArray.getDrawable(69));
                        }
                    }
                }
                break;
            }

        }
    };

    private void clickHotel() {
        Intent intent = new Intent(mContext, HotelListActivity.class);
        // Opens the hotel list with `type` set to 1.
        intent.putExtra("type", 1);
        mContext.startActivity(intent);
    }

    private void clickMoment() {
        // Also records the tap as a "Snapshot" statistics event when statistics are enabled.
        bNeedReloadMoment = true;
        if (VersionDef.ENABLE_MTA_STATISTIC) {
            StatService.trackCustomEvent(mContext, "menuclick", "Snapshot");
        }
        Intent intent = new Intent(mContext, PhotoFragmentActivity.class);
        // The `selectPage` extra is added only when there are unread notifications; otherwise the
        // photo screen's default page is used.
        if (NotificationOperDb.getInstance().isHasBoobuzUnreadNoti()) {
            intent.putExtra("selectPage", 0);
        }
        startActivity(intent);
    }

    private void clickBoobuz() {
        if (VersionDef.ENABLE_MTA_STATISTIC) {
            StatService.trackCustomEvent(mContext, "menuclick", "boobuz");
        }
        Intent intent = new Intent(mContext, BoobuzFragmentActivity.class);
        // The `showPos` extra is passed only when unread notifications exist.
        if (NotificationOperDb.getInstance().isHasBoobuzUnreadNoti()) {
            intent.putExtra("showPos", 0);
        }
        startActivity(intent);
    }

    private BuzReceiver buzReceiver;
    private MPoint mPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so search, location and download events posted during setup are
        // delivered; it is unregistered in `onDestroy`.
        EventBus.getDefault().register(this);
        mContext = this;
        gestureUtil = new GestureUtil(this, gestureCallBack, false);
        // Initial center for the title and moments; `resetMapCenterInfo` later replaces it with
        // the map position.
        mPoint = CTopWnd.GetCarPosition();
        // Must run before `initView`, which reads `showMenu` to decide whether to open the drawer
        // at start.
        getIntentData();
        Tools.setStatusBarStyle(this, 0, true);
        setContentView(com.synoria.worldlist.R.layout.activity_buz_main);
        initreceiver();
        initView();
        // Runs before `menuView.initStatus` and `initMenuView`, which read the download database.
        NewMapDownLoadUtils.compatibleOldDb();
        menuView.initStatus();
        menuView.initMenuView();
        initNotification();
        initMoment();

        // Static flags on the application object make the TTS download check run once per process
        // rather than once per activity instance.
        if (!SynoriaApplication.isAutoDownloadTTS) {
            DownloadMapUtils.isExistDownloadingTTS();
            SynoriaApplication.isAutoDownloadTTS = true;
        }
        if (SynoriaApplication.isCheckVersion) {
            SynoriaApplication.isCheckVersion = false;
        }

        if (!SettingUtil.getInstance().isWifiAutoState()) {
        }
    }

    /**
     * Sets up the city selector, the drawer sized to 4/5 of the screen width (1080 px wide gives
     * 864 px) and the map container, then the list, title and bottom bar.
     */
    private void initView() {
        View selectCityView = findViewById(R.id.ll_select_city);
        selectCityView.setOnClickListener(this);
        cityValue = (MarqueeTextView) findViewById(R.id.tv_city_value);
        qrScanImg = (ImageView) findViewById(R.id.scan_qr_img);

        drawerLayout = (DrawerLayout) findViewById(com.synoria.worldlist.R.id.drawer_layout);
        menuView = (MenuView) findViewById(com.synoria.worldlist.R.id.menuView);
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) menuView.getLayoutParams();
        layoutParams.width = Tools.getScreenWidth(mContext) * 4 / 5;
        menuView.setLayoutParams(layoutParams);
        menuView.setMenuShowOrientation();
        menuView.initTopImageHeight(layoutParams.width);
        if (showMenu) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
        mapContainer = (FrameLayout) findViewById(com.synoria.worldlist.R.id.fl_map_container);
        CusGLSurfaceView surfaceView = SynoriaApplication.getInstance().getSurfaceView();
        // The shared map surface goes in at index 0 so every other child of the container draws on
        // top of it.
        mapContainer.addView(surfaceView, 0);
        initListener();
        initRecycleView();
        initTitleView();
        initBottomMenuView();
    }


    private void initListener() {
        drawerLayout.addDrawerListener(drawerListener);
        findViewById(R.id.btnMenuView).setOnClickListener(this);

    }

    /**
     * Nests the adapters: `HeardAndFootWrapper` wraps `MomentAndNotificationAdapter`, which joins
     * the notification and moment adapters. Changes to an inner adapter reach the RecyclerView
     * only after `heardAndFootWrapper.notifyDataSetChanged()`, which is why both inner adapters
     * forward their change signals to it.
     */
    public void initRecycleView() {
        mRecyclerView = (CustomRecyclerView) findViewById(com.synoria.worldlist.R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        notificationList = new ArrayList<MenuBean>();
        MenuBean titleBean = new MenuBean();
        titleBean.setViewMenuType(0);
        titleBean.setChildViewType(0);
        notificationList.add(0, titleBean);
        notificationAdapter = new MainNotificationAdapter(mContext, notificationList);

        momentList = new ArrayList<MenuBean>();
        MenuBean momentTitle = new MenuBean();
        momentTitle.setViewMenuType(2);
        momentTitle.setChildViewType(1);
        momentList.add(0, momentTitle);
        momentAdapter = new MainMomentAdapter(mContext, momentList, new MainMomentAdapter.MomentListChangeListener() {
            @Override
            public void onChange() {
                if (heardAndFootWrapper != null) {
                    heardAndFootWrapper.notifyDataSetChanged();
                }
            }
        });
        momentAndNotificationAdapter = new MomentAndNotificationAdapter(notificationAdapter, momentAdapter);
        heardAndFootWrapper = new HeardAndFootWrapper(momentAndNotificationAdapter);
        notificationAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                heardAndFootWrapper.notifyDataSetChanged();
            }
        });
        // The headers must be added before the wrapper is attached to the RecyclerView;
        // `initHeardView` also creates `transparentView`, which is used just below.
        initHeardView(heardAndFootWrapper);
        initFootView(heardAndFootWrapper);
        mRecyclerView.setAdapter(heardAndFootWrapper);
        // Example at density 3 on a 1920 px screen with a 72 px status bar: 640 dp minus 50, 24
        // and 135 gives a `maxHeight` of 431 dp, while `minHeight` is fixed at 180 dp.
        int height = Tools.getScreenHeight(mContext);
        int dpHeight = Tools.px2Dp(mContext, height);
        int statusHeight = Tools.getStatusBarHeight(mContext);
        int pxStatusHeight = Tools.px2Dp(mContext, statusHeight);
        maxHeight = dpHeight - TOP_BANNER_HEIGHT - pxStatusHeight - MAINMENU_TOP_HEIGHT;
        minHeight = 180;
        currentTopHeight = minHeight;
        mRecyclerView.setMaxMinHeight(maxHeight, minHeight);
        transparentView.setTopHeight(Tools.dp2Px(mContext, minHeight));
        // The callback reports the header height in px; it is converted to dp, and only an exact
        // hit on either bound posts the recenter runnable to the map thread.
        mRecyclerView.setPullListener(new IHeaderHeightCallBack() {
            @Override
            public void changeHeight(int viewHeight) {
                currentTopHeight = Tools.px2Dp(mContext, viewHeight);
                if (currentTopHeight == maxHeight || currentTopHeight == minHeight) {
                    CommonApplication.zorroHandler.post(jniChangeMapCenter);
                }
                if (transparentView != null) {
                    transparentView.setTopHeight(viewHeight);
                }
            }
        });

        // Fades the top banner as the grid header nears the top. A grid top of 200 px gives fAlpha
        // 0.5 and a banner alpha of 0.5; a top at or above 400 px makes the banner fully
        // transparent, and a top at or below 0 makes it opaque.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                float fAlpha = (gridHeardView.getTop()) / (float) 400;
                if (fAlpha < 0) {
                    fAlpha = 0;
                }
                if (fAlpha > 1.0f)
                    fAlpha = 1.0f;
                top_banner_bg.setAlpha(1.0f - fAlpha);
            }
        });
    }

    /**
     * Adds the transparent map overlay and then the grid header, in that order, as list headers.
     * Overlay touches go to the gesture helper and its rotate and gesture detectors, and returning
     * true keeps the events on the overlay.
     */
    public void initHeardView(final HeardAndFootWrapper heardAndFootWrapper) {
        if (heardAndFootWrapper != null) {

            transparentView = new BuzMainTransparentView(mContext, new TransparentOperateCallBack() {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    BuzMainActivity.this.gestureUtil.onTouchEvent(event);
                    BuzMainActivity.this.gestureUtil.mRotateDetector.onTouchEvent(event);
                    BuzMainActivity.this.gestureUtil.mGestureDetector.onTouchEvent(event);
                    return true;
                }
            }, mRecyclerView);
            transparentView.setClickCallback(new MainPageClickBack() {
                @Override
                public void clickBack(View view, int i) {
                    // Recenter hides its own button, rotates the compass and map back to north,
                    // and restores the default style that matches the header height. It then
                    // redraws and re-resolves the center name and moments.
                    if (i == R.id.recenter) {
                        GestureUtil.removeFromHandle();
                        if (isCompassMode) {
                            isCompassMode = false;
                        }
                        getRecenterImage();
                        getCompassImage();
                        if (recenterImage != null) {
                            recenterImage.setVisibility(View.INVISIBLE);
                        }
                        if (compassImage != null) {
                            MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImage);
                        }
                        if (currentTopHeight == minHeight) {
                            MapLogic.backToDefaultStyleMainPage(mCenterRatio);
                        } else {
                            MapLogic.backToDefaultStyle();
                        }
                        MapLogic.refreshMap();
                        resetMapCenterInfo();

                    } else if (i == R.id.compass) {
                        GestureUtil.removeFromHandle();
                        getCompassImage();
                        if (compassImage != null) {
                            float f = CTopWnd.GetAngle();
                            if (Math.abs(f) > 0) {
                                int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
                                MapLogic.setMapRoate2Zero(degree, compassImage);
                                isCompassMode = false;
                            } else {
                                if (isCompassMode) {
                                    isCompassMode = false;
                                    int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
                                    MapLogic.setMapRoate2Zero(degree, compassImage);
                                } else {
                                    isCompassMode = true;
                                }
                            }
                        }

                    }
                }
            });
            heardAndFootWrapper.addHeaderView(transparentView);
            gridHeardView = new BuzMainGridHeardView(mContext, mRecyclerView);
            heardAndFootWrapper.addHeaderView(gridHeardView);
        }
    }

    /**
     * The footer's current text works as its state: a tap while it reads "loading" does nothing,
     * "reload" re-resolves the map center (which also refetches moments), and any other text opens
     * the photo screen on page 1.
     */
    public void initFootView(HeardAndFootWrapper heardAndFootWrapper) {
        if (heardAndFootWrapper != null) {
            footView = new LoadMoreFootView(mContext, new HeardAndFootWrapper.FootViewClickListener() {
                @Override
                public void onClickFootView(View view, int footId) {
                    if (footId == R.id.tv_bottom_more) {
                        TextView mTextView = (TextView) findViewById(R.id.tv_bottom_more);
                        if (mTextView.getText().equals(getString(R.string.sLoading))) {
                            return;
                        }
                        if (mTextView.getText().equals(getString(R.string.sReload))) {
                            mHandler.sendEmptyMessage(FLUASH_DATA);
                        } else {
                            bNeedReloadMoment = true;
                            if (VersionDef.ENABLE_MTA_STATISTIC) {
                                StatService.trackCustomEvent(mContext, "menuclick", "Snapshot");
                            }
                            Intent intent = new Intent(mContext, PhotoFragmentActivity.class);
                            intent.putExtra("selectPage", 1);
                            startActivity(intent);
                        }
                    }
                }
            });
            heardAndFootWrapper.addFootView(footView);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Resets the engine to a centered view when leaving; `onResume` restores the offset ratio
     * through `setTopMapCenterRatio`.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CTopWnd.SetCenterRatio(0.5f, 0.5f);
        CTopWnd.ApplyMapSetup();
    }

    private void getIntentData() {
        // Defaults to false, so the drawer starts closed unless the launching intent asks
        // otherwise.
        showMenu = getIntent().getBooleanExtra("showMenu", false);

    }


    /**
     * Switches the engine to mode 1, restores the offset center, reloads the persisted display
     * flags, and refreshes the download state and the recenter button. Pos style 1 hides the
     * recenter button and any other style shows it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CTopWnd.SetMode(1);
        setTopMapCenterRatio();
        SynoriaApplication.currState = 0;
        recoveryData();
        if (drawerLayout.getVisibility() == View.VISIBLE) {
            menuView.flushDownloadState();
        }
        if (transparentView != null) {
            transparentView.flushDownloadState();
        }
        getRecenterImage();

        if (recenterImage != null) {
            int posStyle = CTopWnd.GetPosStyle();
            if (posStyle == 1) {
                recenterImage.setVisibility(View.INVISIBLE);
            } else {
                recenterImage.setVisibility(View.VISIBLE);
            }
        }
        // The angle is read now and applied to the compass icon 100 ms later, giving the overlay
        // time to provide its compass view.
        final float getAngle = CTopWnd.GetAngle();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCompassImage();
                if (compassImage != null) {
                    int degree = Tools.compassDegree(getAngle);
                    Tools.setIconRotate(degree, compassImage);
                }
            }
        }, 100);

        resetMapCenterInfo();
    }

    /**
     * Reads the map position and sets the title on the map thread, then runs `initMoment` on the
     * UI thread, because `initMoment` touches the footer and adapter.
     */
    private void resetMapCenterInfo() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                setMapCenterName();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initMoment();
                    }
                });
            }
        });
    }

    /**
     * Moves the map to the search result with pos style 2, zoom level 6 and zero rotation on the
     * map thread. It then sends `FLUASH_DATA`, so the center name and moments are refreshed from
     * the main thread.
     */
    @Subscribe
    public void onEventMainThread(final SearchResultClickEvent bean) {
        if (bean != null) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetPosition(bean.getX(), bean.getY());
                    CTopWnd.SetPosition(bean.getX(), bean.getY());
                    CTopWnd.SetPosStyle(2);
                    CTopWnd.SetLevel(6.0f);
                    CTopWnd.SetAngle(0.0f);
                    mPoint = CTopWnd.GetPosition();
                    mHandler.sendEmptyMessage(FLUASH_DATA);
                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(LocationSuccessBean bean) {
        // A location fix refreshes the center info only when pos style is 1; `mPoint` is set to
        // the car position here, but the posted refresh later replaces it with the map position.
        if (CTopWnd.GetPosStyle() == 1) {
            resetMapCenterInfo();
        }
        mPoint = CTopWnd.GetCarPosition();

    }

    /**
     * Returns true only when this call opened the drawer.
     */
    public boolean showDrawerMenu() {
        boolean result = false;
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.openDrawer(Gravity.LEFT);
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when this call closed the drawer.
     */
    public boolean hideDrawerMenu() {
        boolean result = false;
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            result = true;
        }
        return result;
    }


    public void initTitleView() {
        nearbyTitle = (MarqueeTextView) findViewById(R.id.nearby_title);
        View btnMenuView = findViewById(R.id.btnMenuView);
        btnMenuView.setOnClickListener(this);
        // Uses whatever `mPoint` holds at this point, which is the car position read in
        // `onCreate`.
        setMapCenterName();
        MarqueeTextView searchText = (MarqueeTextView) findViewById(R.id.search_textview);
        searchText.setText(getString(R.string.sUniversalSearchBuzz));
        searchText.setVisibility(View.VISIBLE);
        searchText.setOnClickListener(this);
        ImageView searchIcon = (ImageView) findViewById(R.id.left_image);
        searchIcon.setOnClickListener(this);
        // Must be assigned before the first scroll, since the scroll listener in `initRecycleView`
        // sets its alpha without a null check.
        top_banner_bg = (ImageView) findViewById(com.synoria.worldlist.R.id.top_banner_bg);

    }

    private void initBottomMenuView() {

        findViewById(com.synoria.worldlist.R.id.bottombar_main).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.bottombar_order).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.bottombar_setting).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.bottombar_service).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.bottombar_mine).setOnClickListener(this);
    }

    /**
     * Resolves the name for `mPoint` and writes it into both the nearby title and the city label.
     */
    public void setMapCenterName() {
        MapCenterLogic.getInstance().SetMapCenterName(mContext, mPoint, nearbyTitle, cityValue);
    }





    /**
     * Registers four receivers, the language and download listeners, and the GPS status receiver;
     * `onDestroy` undoes each registration.
     */
    private void initreceiver() {
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.unread.msg");
        filterIntent.addAction("db.notification.action.change");
        filterIntent.addAction("db.chat.action.session");
        filterIntent.addAction("customer_msg_change");
        registerReceiver(dbChangeReceiver, filterIntent);
        buzReceiver = new BuzReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_info_change");
        filter.addAction("user_id_change");
        registerReceiver(buzReceiver, filter);
        LanguageChangeLogic.addLanguageListener(languageListener);
        IntentFilter connectionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectivityReceiver, connectionFilter);
        IntentFilter friedFilter = new IntentFilter("action.refuse.become.friend");
        friendReciver = new FriendReciver(friendChangeListener);
        registerReceiver(friendReciver, friedFilter);
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);
        gpsStatusChangeReceiver = new GpsStatusChangeReceiver(GpsListener);
        IntentFilter gpsStatusFilter = new IntentFilter();
        gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");
        registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);
    }

    /**
     * In the background, adds one customer-service entry (menu type 8) when that chat has unread
     * messages, then unread sessions and notifications. The combined list is sorted newest first
     * by time, and a title bean is put in front; `onPostExecute` hands it to the adapter on the UI
     * thread.
     */
    public synchronized void initNotification() {

        new AsyncTask<String, Void, List<MenuBean>>() {
            @Override
            protected synchronized List<MenuBean> doInBackground(String... params) {
                long count = CustomerServiceOperDb.getInstance().findUnReadCount(SynoriaApplication.getInstance());
                List<ChatSessionBean> chatDatas;
                List<NotificationBean> datas;
                List<MenuBean> listData = new ArrayList<>();
                if (count > 0) {
                    // Every field of the entry is copied from the latest customer-service message,
                    // so its sort time decides where the entry lands after sorting.
                    CustomerChatBean messageBean = CustomerServiceOperDb.getInstance().getLastMsg(SynoriaApplication.getInstance());
                    CustomerServiceMenuBean menuBean = new CustomerServiceMenuBean();
                    menuBean.setViewMenuType(8);
                    menuBean.setTime(messageBean.getSortTime());
                    menuBean.setType(messageBean.getType());
                    menuBean.setMessageId(messageBean.getMessageId());
                    menuBean.setIsComing(messageBean.getIsComing());
                    menuBean.setSendStatus(messageBean.getSendStatus());
                    menuBean.setMsgBody(messageBean.getMsgBody());
                    listData.add(menuBean);
                }
                chatDatas = SessionLogic.getInstance().getTop6UnreadSessionMsgs();
                datas = NotificationOperDb.getInstance().getTop6UnreadNotifications();
                if (chatDatas != null && chatDatas.size() > 0) {
                    listData.addAll(chatDatas);
                }
                if (datas != null && datas.size() > 0) {
                    listData.addAll(datas);
                }
                if (listData != null && listData.size() > 0) {
                    // newest first
                    Collections.sort(listData, new Comparator<MenuBean>() {
                        @Override
                        public int compare(MenuBean lhs, MenuBean rhs) {
                            return Long.compare(rhs.getTime(), lhs.getTime());
                        }
                    });
                }
                if (listData != null && listData.size() > 0 && listData.size() > 100) {
                    listData = listData.subList(0, 99);
                }
                // The title is inserted after sorting so it stays at index 0 whatever the item
                // times are.
                MenuBean titleBean = new MenuBean();
                titleBean.setViewMenuType(0);
                titleBean.setChildViewType(0);
                listData.add(0, titleBean);
                return listData;


            }

            @Override
            protected synchronized void onPostExecute(List<MenuBean> listData) {
                super.onPostExecute(listData);
                notificationAdapter.setDatas(listData);
                heardAndFootWrapper.notifyDataSetChanged();
            }
        }.execute("hkjshk");


    }

    /**
     * Fetches nearby moments around the current map position using the first configured radius. A
     * success that parses sets `lastPoint`, so failed or unparsable requests are retried on the
     * next call.
     */
    public synchronized void initMoment() {
        mPoint = CTopWnd.GetPosition();
        // reload nearby moments only on first load or once the center has moved 15 km or more
        if (lastPoint == null || (Tools.CalMeterDist(mPoint.x, mPoint.y, lastPoint.x, lastPoint.y) >= 15000)) {
            if (footView != null) {
                footView.setFootText(R.string.sLoading);
            }

            momentAdapter.setMPoint(mPoint);
            // The callback only posts messages to `mHandler`, so the list and footer are updated
            // on the main thread whatever thread the HTTP library calls back on.
            HttpServicesImp.getInstance().getNearbyWorldMoments(mPoint.x, mPoint.y, Constant.RADIUS_WORLDSNAPSHOT[0], 1, 10, 1, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    if (isSuccess) {
                        try {
                            String json = CTopWnd.RevertJSONPhotoSequence(result);
                            JSONObject object = new JSONObject(json);
                            // If `momentObjs` is absent, `optJSONArray` returns null and the
                            // `length()` call throws, which the catch reports as
                            // `LOAD_MORE_DATA_FAIL`.
                            JSONArray array = object.optJSONArray("momentObjs");
                            if (array.length() != 0) {
                                Gson gson = new Gson();
                                List<MomentBean> momentBeanList = gson.fromJson(array.toString(), new TypeToken<List<MomentBean>>() {
                                }.getType());
                                Message message = mHandler.obtainMessage();
                                message.obj = momentBeanList;
                                message.what = LOAD_MORE_ONLINE_DATA;
                                mHandler.sendMessage(message);
                            } else {
                                Message message = mHandler.obtainMessage();
                                message.what = NO_MORE_ONLINE_DATA;
                                mHandler.sendMessage(message);
                            }
                            lastPoint = mPoint;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = mHandler.obtainMessage();
                            message.what = LOAD_MORE_DATA_FAIL;
                            mHandler.sendMessage(message);
                        }
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.what = NO_MORE_ONLINE_DATA;
                        mHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Message message = mHandler.obtainMessage();
                    message.what = LOAD_MORE_DATA_FAIL;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Routes taps for the title bar, city selector and bottom bar. The order and mine tabs open
     * only when `UserLoginActivity.isLoginSuccess` returns true, and the settings tab opens the
     * drawer.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnMenuView) {
            showDrawerMenu();
        } else if (v.getId() == R.id.left_image || v.getId() == R.id.search_textview) {
            SynoriaApplication.currState = 0;
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.scan_qr_img) {
            Intent intentQR = new Intent(mContext, QRScanActivity.class);
            startActivity(intentQR);
        } else if (v.getId() == R.id.ll_select_city) {
            SwitchCityActivity.actionStart(mContext);
        } else if (id == com.synoria.worldlist.R.id.bottombar_main) {
            // Starts another instance of this activity with a plain intent and no flags.
            Intent intentMain = new Intent(this, BuzMainActivity.class);
            startActivity(intentMain);


        } else if (id == com.synoria.worldlist.R.id.bottombar_order) {
            if (UserLoginActivity.isLoginSuccess(mContext, null)) {
                Intent orderIntent = new Intent(mContext, OrderFragmentActivity.class);
                mContext.startActivity(orderIntent);
            }
        } else if (id == com.synoria.worldlist.R.id.bottombar_setting) {
            showDrawerMenu();
        } else if (id == com.synoria.worldlist.R.id.bottombar_service) {
            Intent intent = new Intent(mContext, CustomerServiceChatActivity.class);
            mContext.startActivity(intent);
        } else if (id == com.synoria.worldlist.R.id.bottombar_mine) {
            SettingUtil.getInstance().loginSuccess();
            if (UserLoginActivity.isLoginSuccess(mContext, null)) {
                Intent mineIntent = new Intent(mContext, LoginActivity.class);
                // The page to open on the mine screen comes from `Tools.getGuidePosition2`.
                int showPos = Tools.getGuidePosition2();
                mineIntent.putExtra("showPos", showPos);
                mContext.startActivity(mineIntent);
            }
        }


    }

    @Subscribe
    public void onEventMainThread(MapDownloadEvent mapUpdateEvent) {
        if (mapUpdateEvent != null && mapUpdateEvent.isDownloadSuccess()) {
            menuView.flushDownloadState();
            if (transparentView != null) {
                transparentView.flushDownloadState();
            }
        }
    }

    public void flushMapDownloadState() {
        if (menuView != null) {
            menuView.flushDownloadState();
        }
    }

    /**
     * Each receiver and listener is unregistered once and its field nulled, and the null checks
     * keep a second pass from unregistering again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (buzReceiver != null) {
            unregisterReceiver(buzReceiver);
            buzReceiver = null;
        }
        if (dbChangeReceiver != null) {
            unregisterReceiver(dbChangeReceiver);
            dbChangeReceiver = null;
            dbChangeListener = null;
        }
        if (languageListener != null) {
            LanguageChangeLogic.removeLanguageListener(languageListener);
            languageListener = null;
        }
        if (mConnectivityReceiver != null) {
            unregisterReceiver(mConnectivityReceiver);
            mConnectivityReceiver = null;
        }
        if (friendReciver != null) {
            unregisterReceiver(friendReciver);
            friendReciver = null;
        }
        if (gpsStatusChangeReceiver != null) {
            unregisterReceiver(gpsStatusChangeReceiver);
            gpsStatusChangeReceiver = null;
        }

        EventBus.getDefault().unregister(this);
        DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
    }

    /**
     * Rebuilds the drawer menu on user info changes; a change of user id also reloads the
     * notification section.
     */
    public class BuzReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "user_info_change": {
                    menuView.initMenuView();
                    break;
                }
                case "user_id_change": {
                    initNotification();
                    menuView.initMenuView();
                    break;
                }
            }

        }
    }

    @Override
    public ViewGroup getMapContainer() {
        return mapContainer;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return null;
    }

    @Override
    public boolean isScale() {
        return false;

    }
    /**
     * Set when a drag passes the 3 dp threshold and cleared on touch-up, when the recenter button
     * is shown.
     */
    private boolean isMove = false;

    /**
     * Start point of the current touch, taken on down events; move events measure their distance
     * from it.
     */
    float lastX;
    float lastY;
    GestureCallBack gestureCallBack = new GestureCallBack() {
        @Override
        public void singleClickBlankMap() {
        }

        @Override
        public void onGestureEnd(int mode) {
        }

        @Override
        public void callResult(Object o, boolean bLongPress) {

        }

        // Down events record the start point. Up events show the compass if it was gone, show
        // recenter after a real drag, and re-resolve the center name and moments.
        @Override
        public void callBack(int action, int mode, MotionEvent event) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    getCompassImage();
                    if (compassImage != null) {
                        if (compassImage.getVisibility() == View.GONE) {
                            compassImage.setVisibility(View.VISIBLE);
                        }
                    }
                    getRecenterImage();
                    if (recenterImage != null) {
                        if (isMove) {
                            recenterImage.setVisibility(View.VISIBLE);
                            isMove = false;
                        }
                    }

                    resetMapCenterInfo();

                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    // Only gesture modes 2 to 5 count. Example: a move of 6 px by 8 px is 10 px,
                    // which passes the 9 px threshold of 3 dp at density 3, so the map switches to
                    // pos style 2 and the recenter button appears on release.
                    if (mode == 3 || mode == 5 || mode == 4 || mode == 2) {
                        float x1 = event.getX();
                        float y1 = event.getY();
                        float mx = x1 - lastX;
                        float my = y1 - lastY;
                        float distance = (float) Math.sqrt((mx * mx) + (my * my));
                        if (distance > Tools.dp2Px(BuzMainActivity.this, 3)) {
                            isMove = true;
                            CTopWnd.SetPosStyle(2);
                        }
                    }


                }
                break;


            }
        }

        @Override
        public void onRotating() {

        }

        @Override
        public void onScrollEnd() {

        }

        @Override
        public void upCallBack(int mode) {
            if (mode == 5) {
                float f = CTopWnd.GetAngle();
                getCompassImage();
                if (compassImage != null) {
                    Tools.setIconRotate(Tools.compassDegree(f), compassImage);
                }


            }
        }

        @Override
        public void doubleClick() {

        }

        @Override
        public void clickSubway() {

        }
    };

    /**
     * On confirmation: clears the default mobile when the user id is negative and records a
     * statistic. It saves the map position, angle, pos style, zoom, mode and package so the next
     * launch can restore them, then stops the status and location services and closes.
     */
    private void creatDialogOfExit() {
        DialogShowLogic.showExitDialog(R.string.sExitPrompt_map, mContext, new ClickCallBack() {
            @Override
            public void onCallBack(int pos) {
                if (SettingUtil.getInstance().getUserId() < 0) {
                    SettingUtil.getInstance().setDefaultMobile("");
                }
                StaticRecordLogic.getInstance().addRecord(100000015);
                CommonMPoint lastPoint = new CommonMPoint(CTopWnd.GetPosition().x, CTopWnd.GetPosition().y);
                CommonApplication.lastShareBean.setLastPoint(lastPoint);
                CommonApplication.lastShareBean.setLastAngle(CTopWnd.GetAngle());
                CommonApplication.lastShareBean.setLastPosStyle(CTopWnd.GetPosStyle());
                CommonApplication.lastShareBean.setLastZoomLevel(CTopWnd.GetLevel());
                CommonApplication.lastShareBean.setLastMapMode(CTopWnd.GetMode());
                CommonApplication.lastShareBean.setLastPackageName("com.synoria.worldlist");
                AppShareLastStatusTool.saveLastStatus(CommonApplication.lastShareBean);
                AppStatusService.actionStop();
                LocationService.actionStop();
                DialogShowLogic.dimissExitDialog();
                close();
            }
        });
    }

    /**
     * Toggles the left drawer based on its current state.
     */
    public void setDrawerMenuVisibility() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the drawer open, Back only closes it. Otherwise the exit dialog is shown and
            // the screen stays until the user answers it.
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                setDrawerMenuVisibility();
                return true;
            } else {
                creatDialogOfExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each file holds two comma-separated flags, where "0" means false and any other value true,
     * so "1,0" shows moments of one kind and hides the other. A missing file or a line with fewer
     * than two fields throws and leaves those settings unchanged, and each file has its own try
     * block so one failure does not skip the other.
     */
    public void recoveryData() {
        try {
            StringBuilder stringBuilder = FileUtil.readString("boobuzMomentOnMap");
            String[] datas = stringBuilder.toString().split(",");
            String boobuz = datas[0];
            String snapshot = datas[1];
            if (boobuz.equals("0")) {
                SettingUtil.getInstance().setIsShowBoobuz(false);
            } else {
                SettingUtil.getInstance().setIsShowBoobuz(true);
            }
            if (snapshot.equals("0")) {
                SettingUtil.getInstance().setIsShowSnapshort(false);
            } else {
                SettingUtil.getInstance().setIsShowSnapshort(true);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            StringBuilder stringBuilder = FileUtil.readString("positionStatus");
            String[] datas = stringBuilder.toString().split(",");
            String isPublic = datas[0];
            String shouldContactFriend = datas[1];
            if (isPublic.equals("0")) {
                SettingUtil.getInstance().setIsPublic(false);
            } else {
                SettingUtil.getInstance().setIsPublic(true);
            }
            if (shouldContactFriend.equals("0")) {
                SettingUtil.getInstance().setShowMeOnMap(false);
            } else {
                SettingUtil.getInstance().setShowMeOnMap(true);
            }
        } catch (Exception e) {

        }
        Tools.setCurrency();
        menuView.initStatus();
    }




    /**
     * Example at density 3 on a 1080 by 1920 screen: the title is 150 px and the top map is 1080 *
     * 9 / 16 = 607 px, so the ratio is (150 + 303) / 1920, about 0.236. The ratio is then applied
     * on the map thread.
     */
    private void setTopMapCenterRatio() {
        int titlePixel = Tools.dp2Px(mContext, TOP_BANNER_HEIGHT);
        int mapRealWidth = CommonTools.getScreenWidth(mContext);
        int topMapPixel = (mapRealWidth * 9) / 16;
        if (topMapPixel < 0) {
            topMapPixel = 0;
        }
        int screenHeight = Tools.getScreenHeight(mContext);
        mCenterRatio = (float) (titlePixel + topMapPixel / 2) / (float) screenHeight;
        CommonApplication.zorroHandler.post(jniChangeMapCenter);

    }

    /**
     * Fetches the compass view lazily from the overlay and caches it; once set, the field is not
     * fetched again.
     */
    public void getCompassImage() {
        if (compassImage == null && transparentView != null) {
            compassImage = transparentView.getCompassImage();
        }
    }

    /**
     * Fetches and caches the recenter view the same way as the compass view.
     */
    public void getRecenterImage() {
        if (recenterImage == null && transparentView != null) {
            recenterImage = transparentView.getRecenterImage();
        }
    }

    /**
     * Status messages are sent only when the reported GPS status differs from this value; the
     * boolean in the message is true for status 1.
     */
    private int lastGpsStatue = 4;
    private GpsStatusChangeReceiver.GpsStatueChangeListener GpsListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {
        @Override
        public void gpsStatueChange(int gpsStatue) {
            if (lastGpsStatue != gpsStatue) {
                mHandler.sendMessage(mHandler.obtainMessage(CHANGE_COMPASS_ICON, gpsStatue == 1));
            }
        }
    };

}
