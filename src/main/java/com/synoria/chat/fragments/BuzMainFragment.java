package com.synoria.chat.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.HeardAndFootWrapper;
import com.common.beans.IHeaderHeightCallBack;
import com.common.beans.MapDownloadEvent;
import com.common.beans.SearchResultClickEvent;
import com.common.callback.TransparentOperateCallBack;
import com.common.download.DownloadLogic;
import com.common.download.DownloadMapUtils;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.file.FileUtil;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.views.MarqueeTextView;
import com.common.views.CustomRecyclerView;
import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.synoria.chat.activitys.CustomerServiceChatActivity;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.receivers.FriendReciver;
import com.synoria.db.InvitedFriendOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.PhotoFragmentActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.SwitchCityActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.MainMomentAdapter;
import com.synoria.map.adapters.MainPageClickBack;
import com.synoria.map.adapters.MomentAndNotificationAdapter;
import com.synoria.map.bean.LocationSuccessBean;
import com.synoria.map.bean.MenuBean;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GpsStatusChangeReceiver;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuzMainFragment extends Fragment implements View.OnClickListener {

    private static final int FLUASH_DATA = 2;
    private static final int GET_DATA = 1;
    private ImageView qrScanImg;

    private Activity mActivity;
    private CustomRecyclerView mRecyclerView;
    private BuzMainGridHeardView gridHeardView;
    private BuzMainTransparentView transparentView;
    FriendReciver friendReciver;

    RecommendPOIBean[] topPictureBean;
    private final int TOP_BANNER_HEIGHT = 78;
    private final int MAINMENU_TOP_HEIGHT = 135;
    private final int MAINMENU_TOPMAP_DEFAULT_HEIGHT = 230;
    private ImageView top_banner_bg;




    HeardAndFootWrapper heardAndFootWrapper;
	MainMomentAdapter momentAdapter;
    MomentAndNotificationAdapter momentAndNotificationAdapter;
    LoadMoreFootView footView;
	private List<MenuBean> momentList;



    ImageView imageviewCustomerService;

    private MPoint mPoint;

    private MarqueeTextView nearbyTitle;
    private MarqueeTextView cityValue;

    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {

        @Override
        public void loading(int cityId, long totalAlreadySize, long totalSize, String downloadSpeed) {
            if (!DownloadMapUtils.isTTSId(cityId)) {
                if (transparentView != null)
                    transparentView.updateDownloadProgress(cityId, totalSize, totalAlreadySize, downloadSpeed);
            }
        }

    };

    private final int LOAD_MORE_ONLINE_DATA = 3;
    private final int NO_MORE_ONLINE_DATA = 4;
    private final int LOAD_MORE_DATA_FAIL = 5;
    private boolean bNeedReloadMoment = false;
    private int currentTopHeight = 0;
    private int maxHeight;
    private int minHeight;

    private boolean isCompassMode = false;
    /**
     * 聊天记录变化监听器
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {

        @Override
        public void onChange(Context context, Intent intent) {

            String action = intent.getAction();
            if ("db.chat.action.session".equals(action)) {
            } else if ("db.chat.action.unread.msg".equals(action)) {
            } else if ("db.notification.action.change".equals(action)) {
            } else if ("customer_msg_change".equals(action)) {
            }
            if (gridHeardView != null) {
                gridHeardView.getUnreadMsg();
            }

        }

    };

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
                    Intent intentRecever = new Intent();
                    intentRecever.setAction("db.chat.action.unread.msg");
                    SynoriaApplication.getInstance().sendBroadcast(intentRecever);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    };

    public BuzMainFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    private LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {
        @Override
        public void onChange() {
            mActivity.recreate();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_buz_main, container, false);
        EventBus.getDefault().register(this);
        gestureUtil = new GestureUtil(mActivity, gestureCallBack, false);
        mPoint = CTopWnd.GetCarPosition();
        getIntentData();
        initreceiver();
        initView(view);
        NewMapDownLoadUtils.compatibleOldDb();
        initMoment();
        if (!SynoriaApplication.isAutoDownloadTTS) {
            DownloadMapUtils.isExistDownloadingTTS();
            SynoriaApplication.isAutoDownloadTTS = true;
        }
        if (SynoriaApplication.isCheckVersion) {
            SynoriaApplication.isCheckVersion = false;
        }
        if (SettingUtil.getInstance().isWifiAutoState()) {

        } else {

        }
        return view;
    }

    private void initView(View view) {
        View selectCityView = view.findViewById(R.id.ll_select_city);
        imageviewCustomerService = (ImageView) view.findViewById(R.id.imageview_customer_service);
        imageviewCustomerService.setOnClickListener(this);
        selectCityView.setOnClickListener(this);
        cityValue = (MarqueeTextView) view.findViewById(R.id.tv_city_value);
        qrScanImg = view.findViewById(R.id.scan_qr_img);
        mapContainer = (FrameLayout) view.findViewById(com.synoria.worldlist.R.id.fl_map_container);
        CusGLSurfaceView surfaceView = SynoriaApplication.getInstance().getSurfaceView();
        mapContainer.addView(surfaceView, 0);
        initRecycleView(view);
        initTitleView(view);
    }
    /**
     * 初始化RecycleView View
     *
     * @param view
     */
    public void initRecycleView(View view) {
        mRecyclerView = view.findViewById(com.synoria.worldlist.R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        momentList = new ArrayList<>();
        MenuBean momentTitle = new MenuBean();
        momentTitle.setViewMenuType(2);
        momentTitle.setChildViewType(1);
        momentList.add(0, momentTitle);
        momentAdapter = new MainMomentAdapter(mActivity, momentList, new MainMomentAdapter.MomentListChangeListener() {
            @Override
            public void onChange() {
                if (heardAndFootWrapper != null) {
                    heardAndFootWrapper.notifyDataSetChanged();
                }
            }
        });
        momentAndNotificationAdapter = new MomentAndNotificationAdapter(null, momentAdapter);
        heardAndFootWrapper = new HeardAndFootWrapper(momentAndNotificationAdapter);
        initHeardView(heardAndFootWrapper);
        initFootView(heardAndFootWrapper, view);
        mRecyclerView.setAdapter(heardAndFootWrapper);

        int screenHeight = Tools.getScreenHeight(mActivity);
        int screenDp = Tools.px2Dp(mActivity, screenHeight);
        maxHeight = screenDp - TOP_BANNER_HEIGHT - MAINMENU_TOP_HEIGHT;
        minHeight = MAINMENU_TOPMAP_DEFAULT_HEIGHT;
        currentTopHeight = minHeight;

        mRecyclerView.setMaxMinHeight(maxHeight, MAINMENU_TOPMAP_DEFAULT_HEIGHT);
        transparentView.setTopHeight(Tools.dp2Px(mActivity, MAINMENU_TOPMAP_DEFAULT_HEIGHT));

        mRecyclerView.setPullListener(new IHeaderHeightCallBack() {
            @Override
            public void changeHeight(int viewHeight) {
                currentTopHeight = Tools.px2Dp(mActivity, viewHeight);
                if (currentTopHeight == maxHeight || currentTopHeight == minHeight) {
                    CommonApplication.zorroHandler.post(jniChangeMapCenter);
                }
                if (transparentView != null) {
                    transparentView.setTopHeight(viewHeight);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                float  fAlpha = gridHeardView.getTop()/400f;
                if(fAlpha<0){
                    fAlpha = 0;
                }
                if(fAlpha>1){
                    fAlpha = 1;
                }
                top_banner_bg.setAlpha(1-fAlpha);
            }
        });
    }

    private GestureUtil gestureUtil;

    public void initHeardView(HeardAndFootWrapper heardAndFootWrapper) {
        if (heardAndFootWrapper != null) {
            transparentView = new BuzMainTransparentView(mActivity, new TransparentOperateCallBack() {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    gestureUtil.onTouchEvent(event);
                    gestureUtil.mRotateDetector.onTouchEvent(event);
                    gestureUtil.mGestureDetector.onTouchEvent(event);
                    return true;
                }
            }, mRecyclerView);
            transparentView.setClickCallback(new MainPageClickBack() {
                @Override
                public void clickBack(View view, int id) {
                    if (id == (R.id.recenter)) {
                        GestureUtil.removeFromHandle();
                        if (isCompassMode) {
                            isCompassMode = false;
                        }
                        getRecenterImage();
                        getCompassImage();
                        if (recenterImage != null) {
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
                    } else if (id == (R.id.compass)) {
                        GestureUtil.removeFromHandle();
                        getCompassImage();
                        if (compassImage != null) {
                            float angle = CTopWnd.GetAngle();
                            if (Math.abs(angle) > 0) {
                                int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
                                MapLogic.setMapRoate2Zero(degree, compassImage);
                                isCompassMode = false;
                            } else if (isCompassMode) {
                                isCompassMode = false;
                                int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
                                MapLogic.setMapRoate2Zero(degree, compassImage);
                            } else {
                                isCompassMode = true;
                            }
                        }
                    }
                }
            });
            heardAndFootWrapper.addHeaderView(transparentView);
            gridHeardView = new BuzMainGridHeardView(mActivity, mRecyclerView);
            heardAndFootWrapper.addHeaderView(gridHeardView);
        }
    }

    public void initFootView(HeardAndFootWrapper heardAndFootWrapper, View view) {
        if (heardAndFootWrapper != null) {
            footView = new LoadMoreFootView(mActivity, new HeardAndFootWrapper.FootViewClickListener() {
                @Override
                public void onClickFootView(View view, int id) {
                    if (id == R.id.tv_bottom_more) {
                        TextView mTextView = view.findViewById(R.id.tv_bottom_more);
                        if (!mTextView.getText().equals(getString(R.string.sLoading))) {

                            if (mTextView.getText().equals(getString(R.string.sReload))) {
                                mHandler.sendEmptyMessage(FLUASH_DATA);
                            } else {
                                bNeedReloadMoment = true;
                                if (VersionDef.ENABLE_MTA_STATISTIC) {
                                    StatService.trackCustomEvent(mActivity, "menuclick", "Snapshot");
                                }
                                Intent intent = new Intent(mActivity, PhotoFragmentActivity.class);
                                intent.putExtra("selectPage", 1);
                                startActivity(intent);
                            }
                        }
                    }

                }
            });
            heardAndFootWrapper.addFootView(footView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CTopWnd.SetCenterRatio(0.5f, 0.5f);
        CTopWnd.ApplyMapSetup();
    }


    private boolean showMenu;

    private void getIntentData() {
        showMenu = mActivity.getIntent().getBooleanExtra("showMenu", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        CTopWnd.SetMode(1);
        setTopMapCenterRatio();
        SynoriaApplication.currState = 0;
        recoveryData();

        if (transparentView != null)
            transparentView.flushDownloadState();
        getRecenterImage();
        if (recenterImage != null) {
            CTopWnd.GetPosStyle();
        }
        final float getAngle = CTopWnd.GetAngle();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCompassImage();
                if (compassImage != null) {
                    Tools.setIconRotate(Tools.compassDegree(getAngle), compassImage);
                }
            }
        }, 100);
        resetMapCenterInfo();
        if(mapContainer!=null){
            CusGLSurfaceView surfaceView = SynoriaApplication.getInstance().getSurfaceView();
            mapContainer.addView(surfaceView, 0);
        }
    }

    @Subscribe
    public void onEventMainThread(SearchResultClickEvent bean) {

        if (bean != null) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetPosition(bean.getX(), bean.getY());
                    CTopWnd.SetPosition(bean.getX(), bean.getY());
                    CTopWnd.SetPosStyle(2);
                    CTopWnd.SetLevel(6f);
                    CTopWnd.SetMode(0);
                    CTopWnd.SetAngle(0f);
                    mPoint = CTopWnd.GetPosition();

                    mHandler.sendEmptyMessage(FLUASH_DATA);
                }
            });

        }
    }



    private void resetMapCenterInfo() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                setMapCenterName();
                mActivity.runOnUiThread(new Runnable(){

                    @Override
                    public void run()
                    {
                        initMoment();

                    }
                });
            }
        });
    }

    @Subscribe
    public void onEventMainThread(LocationSuccessBean bean) {
        if (CTopWnd.GetPosStyle() == 1) {
            resetMapCenterInfo();
        }
        mPoint = CTopWnd.GetCarPosition();
    }

    public void initTitleView(View view) {
        nearbyTitle = (MarqueeTextView) view.findViewById(R.id.nearby_title);
        View btnMenuView = view.findViewById(R.id.btnMenuView);
        btnMenuView.setOnClickListener(this);
        setMapCenterName();
        MarqueeTextView searchText =  view.findViewById(R.id.search_textview);
        searchText.setText(getString(R.string.sUniversalSearchBuzz));
        searchText.setVisibility(View.VISIBLE);
        searchText.setOnClickListener(this);
        ImageView searchIcon =  view.findViewById(R.id.left_image);
        searchIcon.setOnClickListener(this);

        top_banner_bg =  view.findViewById(com.synoria.worldlist.R.id.top_banner_bg);

    }

    public void setMapCenterName() {
        MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, nearbyTitle, cityValue);
    }

    /**
     * 广播监听聊天界面有无收到新消息，用来显示顶部Title消息数目
     */
    private ChatDbChangeReceiver dbChangeReceiver;

    private void initreceiver() {
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.unread.msg");
        filterIntent.addAction("db.notification.action.change");
        filterIntent.addAction("db.chat.action.session");
        filterIntent.addAction("customer_msg_change");
        mActivity.registerReceiver(dbChangeReceiver, filterIntent);

        IntentFilter filter = new IntentFilter();
        filter.addAction("user_info_change");
        filter.addAction("user_id_change");

        IntentFilter connectionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(mConnectivityReceiver, connectionFilter);
        IntentFilter friedFilter = new IntentFilter("action.refuse.become.friend");
        friendReciver = new FriendReciver(friendChangeListener);
        mActivity.registerReceiver(friendReciver, friedFilter);
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);

        gpsStatusChangeReceiver = new GpsStatusChangeReceiver(GpsListener);
        IntentFilter gpsStatusFilter = new IntentFilter();
        gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");
        mActivity.registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);
    }

    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utils.isNetworkOK(context)) {
               initMoment();
            }
        }

    };

    private GpsStatusChangeReceiver gpsStatusChangeReceiver;

    private void clickMoment() {
        bNeedReloadMoment = true;
        if (VersionDef.ENABLE_MTA_STATISTIC) {
            StatService.trackCustomEvent(mActivity, "menuclick", "Snapshot");
        }
        Intent intent = new Intent(mActivity, PhotoFragmentActivity.class);
        if (NotificationOperDb.getInstance().isHasBoobuzUnreadNoti()) {
            intent.putExtra("selectPage", 0);
        }
        startActivity(intent);
    }

    private void clickBoobuz() {
        if (VersionDef.ENABLE_MTA_STATISTIC) {
            StatService.trackCustomEvent(mActivity, "menuclick", "boobuz");
        }
        Intent intent = new Intent(mActivity, BoobuzFragmentActivity.class);
        if (NotificationOperDb.getInstance().isHasBoobuzUnreadNoti()) {
            intent.putExtra("showPos", 0);
        }
        startActivity(intent);
    }

    private MPoint lastPoint;

    public synchronized void initMoment() {
        mPoint = CTopWnd.GetPosition();
        if (lastPoint == null || Tools.CalMeterDist(mPoint.x, mPoint.y, lastPoint.x, lastPoint.y) >= 15000) {
            if (footView != null) {
                footView.setFootText(R.string.sLoading);
            }
            momentAdapter.setMPoint(mPoint);
            HttpServicesImp.getInstance().getNearbyWorldMoments(mPoint.x, mPoint.y, Constant.RADIUS_WORLDSNAPSHOT[0], 1, 10, 1, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isRequestSuccess) {
                    if (isRequestSuccess) {
                        lastPoint = mPoint;
                        try {
                            result = CTopWnd.RevertJSONPhotoSequence(result);
                            JSONObject resultObj = new JSONObject(result);
                                JSONArray array = resultObj.optJSONArray("momentObjs");
                                if (array.length() != 0) {
                                    Gson gson = new Gson();
                                    List<MomentBean> momentBeanList = (List<MomentBean>) gson.fromJson(array.toString(),
                                            new TypeToken<List<MomentBean>>() {
                                            }.getType());
                                    Message msg = mHandler.obtainMessage();
                                    msg.obj = momentBeanList;
                                    msg.what = LOAD_MORE_ONLINE_DATA;
                                    mHandler.sendMessage(msg);
                                } else {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = NO_MORE_ONLINE_DATA;
                                    mHandler.sendMessage(msg);
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = mHandler.obtainMessage();
                            msg.what = LOAD_MORE_DATA_FAIL;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = NO_MORE_ONLINE_DATA;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(HttpException exception, String resultMsg) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOAD_MORE_DATA_FAIL;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.left_image || id == R.id.search_textview) {
            SynoriaApplication.currState = 0;
            startActivity(new Intent(mActivity, SearchActivity.class));
        } else if (id == R.id.scan_qr_img) {
            Intent intentQR = new Intent(mActivity, QRScanActivity.class);
            startActivity(intentQR);
        } else if (id == R.id.ll_select_city) {
            SwitchCityActivity.actionStart(mActivity);
        } else if (id == R.id.imageview_customer_service) {
            Intent intent = new Intent(getActivity(), CustomerServiceChatActivity.class);
            startActivity(intent);
        }
    }


    @Subscribe
    public void onEventMainThread(MapDownloadEvent mapUpdateEvent) {
        if(mapUpdateEvent!=null){
            if (mapUpdateEvent.isDownloadSuccess()) {
                if (transparentView != null) {
                    transparentView.flushDownloadState();
                }
            }
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case FLUASH_DATA: {
                    resetMapCenterInfo();
                    break;
                }
                case LOAD_MORE_ONLINE_DATA: {
                    List<MenuBean> dataList = (List<MenuBean>) msg.obj;
                    MenuBean momentTitle = new MenuBean();
                    momentTitle.setViewMenuType(2);
                    momentTitle.setChildViewType(1);
                    momentList = new ArrayList<>();
                    momentList.add(0, momentTitle);
                    momentList.addAll(dataList);
                    momentAdapter.setDatas(momentList);
                    if (footView != null) {
                        footView.setFootText(R.string.sViewMore);
                    }
                    heardAndFootWrapper.notifyDataSetChanged();
                    break;
                }
                case NO_MORE_ONLINE_DATA: {
                    MenuBean momentTitle = new MenuBean();
                    momentTitle.setViewMenuType(2);
                    momentTitle.setChildViewType(1);
                    if (momentList == null) {
                        momentList = new ArrayList<>();
                        momentList.add(0, momentTitle);
                        momentAdapter.setDatas(momentList);
                    }

                    if (footView != null) {
                        footView.setFootText(R.string.sNoData);
                    }
                    heardAndFootWrapper.notifyDataSetChanged();
                    break;

                }
                case LOAD_MORE_DATA_FAIL: {
                    MenuBean momentTitleFailed = new MenuBean();
                    momentTitleFailed.setViewMenuType(2);
                    momentTitleFailed.setChildViewType(1);
                    if (momentList == null) {
                        momentList = new ArrayList<>();
                        momentList.add(0, momentTitleFailed);
                        momentAdapter.setDatas(momentList);
                    }
                    if (footView != null) {
                        footView.setFootText(R.string.sViewMore);
                    }
                    heardAndFootWrapper.notifyDataSetChanged();
                    break;
                }
                case GET_DATA: {

                    if (topPictureBean != null && topPictureBean.length > 0) {
                        RecommendPOIBean recommendPOIBean = topPictureBean[0];
                        Tools.getOnlinePicUrl(recommendPOIBean.m_sOnlineRelativePath, recommendPOIBean.m_lPicId, false);
                    }
                    break;
                }
                case CHANGE_COMPASS_ICON: {
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped(mActivity);
                    getCompassImage();
                    if (compassImage != null) {
                        if ((Boolean) msg.obj) {
                            compassImage.setImageDrawable(typedArray.getDrawable(68));
                        } else {
                            compassImage.setImageDrawable(typedArray.getDrawable(69));
                        }
                    }
                    break;
                }
            }
        }
    };
    private final int CHANGE_COMPASS_ICON = 8;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dbChangeReceiver != null) {
            mActivity.unregisterReceiver(dbChangeReceiver);
            dbChangeReceiver = null;
            dbChangeListener = null;
        }
        if (mConnectivityReceiver != null) {
            mActivity.unregisterReceiver(mConnectivityReceiver);
            mConnectivityReceiver = null;

        }
        if (friendReciver != null) {
            mActivity.unregisterReceiver(friendReciver);
            friendReciver = null;

        }

        if (gpsStatusChangeReceiver != null) {
            mActivity.unregisterReceiver(gpsStatusChangeReceiver);
            gpsStatusChangeReceiver = null;
        }

        EventBus.getDefault().unregister(this);
        DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
    }

    private FrameLayout mapContainer;
    public ViewGroup getMapContainer() {
        return mapContainer;
    }

    public GestureCallBack getMapGestureCallback() {
        return null;
    }

    public boolean isScale() {
        return false;
    }

    public void recoveryData() {
        try {
            StringBuilder sb = FileUtil.readString("boobuzMomentOnMap");
            String[] strs = sb.toString().split(",");
            String boobuzsb = strs[0];
            String momentsb = strs[1];
            if (boobuzsb.equals("0")) {
                SettingUtil.getInstance().setIsShowBoobuz(false);
            } else {
                SettingUtil.getInstance().setIsShowBoobuz(true);
            }
            if (momentsb.equals("0")) {
                SettingUtil.getInstance().setIsShowSnapshort(false);
            } else {
                SettingUtil.getInstance().setIsShowSnapshort(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringBuilder sb = FileUtil.readString("positionStatus");
            String[] strs = sb.toString().split(",");
            String ispublicsb = strs[0];
            String showmesb = strs[1];
            SettingUtil.getInstance().setIsPublic(ispublicsb.equals("0") ? false : true);
            SettingUtil.getInstance().setShowMeOnMap(showmesb.equals("0") ? false : true);
        } catch (Exception e) {
        }
        Tools.setCurrency();

    }


    // to set the ratio of map center
    private float mCenterRatio;

    private void setTopMapCenterRatio() {
        int titleHeightParam = Tools.dp2Px(mActivity,78);
        int h = Tools.dp2Px(mActivity,MAINMENU_TOPMAP_DEFAULT_HEIGHT);
        if (h < 0)
            h = 0;
        int screenH = Tools.getScreenHeight(mActivity);
        mCenterRatio = (float) (h / 2 + titleHeightParam) / screenH;
        CommonApplication.zorroHandler.post(jniChangeMapCenter);
    }

    private Runnable jniChangeMapCenter = new Runnable() {
        @Override
        public void run() {
            if (currentTopHeight == minHeight) {
                CTopWnd.SetCenterRatio(0.5f, mCenterRatio);
            } else if (currentTopHeight == maxHeight) {
                CTopWnd.SetCenterRatio(0.5f, 0.5f);
            }
            CTopWnd.Apply();
            SynoriaApplication.m_topWnd.JavaUpdate(0);
        }
    };

    private ImageView compassImage;
    private ImageView recenterImage;

    public void getCompassImage() {
        if (compassImage == null && transparentView != null) {
            compassImage = transparentView.getCompassImage();
        }
    }

    public void getRecenterImage() {
        if (recenterImage == null && transparentView != null) {
            recenterImage = transparentView.getRecenterImage();
        }
    }

    public void scrollListToTop() {
        if(mRecyclerView!=null){
            mRecyclerView.scrollToMinHeight();
            mRecyclerView.scrollToPosition(0);
        }
    }

    private boolean isMove = false;
    GestureCallBack gestureCallBack = new GestureCallBack() {
        @Override
        public void singleClickBlankMap() {
        }

        @Override
        public void onGestureEnd(int mode) {
        }



        @Override
        public void callBack(int state, int mode, MotionEvent event) {
            switch (state) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    getCompassImage();
                    getRecenterImage();
                    if (recenterImage != null) {
                        if (isMove) {
                            isMove = false;
                        }
                    }
                    resetMapCenterInfo();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == 3 || mode == 5 || mode == 4 || mode == 2) {
                        float disx = event.getX() - lastX;
                        float disy = event.getY() - lastY;
                        float dis = (float) Math.sqrt(disx * disx + disy * disy);
                        if (dis > Tools.dp2Px(mActivity, 3)) {
                            isMove = true;
                            CTopWnd.SetPosStyle(2);
                        }
                    }
                    break;
            }
        }

        @Override
        public void callResult(Object o, boolean isLongClick) {

        }

        @Override
        public void upCallBack(int mode) {
            if (mode == 5) {
                final float angle = CTopWnd.GetAngle();
                getCompassImage();
                if (compassImage != null) {
                    Tools.setIconRotate(Tools.compassDegree(angle), compassImage);
                }
            }
        }

        @Override
        public void clickSubway() {
        }

        @Override
        public void doubleClick() {

        }

        @Override
        public void onRotating() {

        }

        @Override
        public void onScrollEnd() {

        }
    };
    float lastX;
    float lastY;
    private int lastGpsStatue = 4;

    private GpsStatusChangeReceiver.GpsStatueChangeListener GpsListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {

        @Override
        public void gpsStatueChange(int statue) {
            if (lastGpsStatue != statue) {
                mHandler.sendMessage(mHandler.obtainMessage(CHANGE_COMPASS_ICON, statue == 1));
            }
        }
    };

    public class BuzReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "user_info_change":
                    break;
                case "user_id_change":
                    break;
                default:
                    break;
            }
        }
    }

}
