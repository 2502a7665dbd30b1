/*
 * Runs the driver's map screen and decides from the launching intent's action what it first shows:
 * a search result's detail panel, a route-planning panel, or the plain map. Clicks, map gestures,
 * GPS broadcasts and detail-panel callbacks become CTopWnd calls, which are mostly posted to
 * CommonApplication.zorroHandler. Their results come back to the views as mHandle messages. The
 * current POI (infoBarItem, mInfoBartList), isRouteMode, currMode and action form shared state
 * that the lifecycle methods, back handling and the callbacks all read and reset. onCreate must
 * read the intent before building views and running dealJumpLogic, and onDestroy removes what
 * onCreate registered.
 */
package com.synoria.taxi.activitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.DialogCallBackInterface;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.NavigationActivity;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.PhotoFragmentActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.ScaleCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RecalculateRouteLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeListener;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.runnable.RotateMapRunnable;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DireSensorUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MyLocation;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomCameraDialog;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.DetailInfoView;
import com.synoria.views.SeekView;
import com.synoria.worldlist.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements DialogCallBackInterface so that choices in the camera dialog arrive in dialogClickId.
 * onClick serves every view that is given this activity as its click listener.
 */
public class DriverMapMainActivity extends BaseMapActivity implements View.OnClickListener, DialogCallBackInterface {
    /**
     * The drawer is locked closed while a detail, place or route panel is up. It is set back to
     * UNLOCKED whenever the screen returns to the plain map.
     */
    public DrawerLayout drawerLayout;

    /**
     * Starts as the launching intent's action. It is set to ACTION_MAIN when a place or route is
     * deleted or navigation has ended, so later checks in onPause, onDestroy and the back key see
     * the current screen rather than the launch one.
     */
    private String action;
    //常量数据
    private static final int MSG_POI_INFO = 0;

    private Context mContext;
    private FrameLayout mapContainer;

    /**
     * True when the current POI came from a map tap in callResult rather than from a search
     * intent. setPostion and onStart use it to choose which show-type call to make, and
     * onPageSelected clears it.
     */
    private boolean isSelectPos;
    //顶部菜单控件
    private View llCompass, rlTopView, placeView, drivierRouteSetView;
    private ImageView compassImg, menuBtn, itineraryBtn, placeBackBtn, delPlaceBtn, routeBackBtn, addBtn, showRouteViewBtn;
    private TextView placeNameTv, searchTextView, routeTitleTv;
    private View searchView;
    private ListView routeListView;
    private ScrollView routeScrollView;

    private View bottomView;
    private CustomRelativeLayout cusRelView;
    /**
     * Filled from ThemeChangeLogic.getViewTyped each time a themed drawable is needed, so each
     * result code shows the icon of the current theme.
     */
    private TypedArray typedArray;

    private View rlRouteView;
    private View llDownload;
    private ImageView downloadBtn;

    //底部菜单控件
    private View rlBottomView;
    private ImageView orderMenuBtn, recenterBtn, cameraBtn;
    private View emptyView;
    private DetailInfoView detailView;
    /**
     * Snapshot of infoBarItem and mInfoBartList taken in getPOIMessage once a path is calculated.
     * backPressRespond uses it to bring back that POI's detail panel after the route book closes.
     */
    private InfoBarItem lastBarItem;
    private List<InfoBarItem> lastInfotBarItems;

    /**
     * Set through the detail callback's getChildView. It stays null until that callback fires, and
     * onActivityResult only forwards request codes 101 to 103 when it is non-null.
     */
    private PoiDetailInfoItemView infoItemView;

    //TOP MOD MODE VIEW
    private View llTopMapModeImg;
    private ImageView topMapModeImg;

    /**
     * Read from the "mode" extra. searchMode also reveals placeView in showDetailView, and
     * deleting a place or returning from navigation resets it to normalMode.
     */
    private int currMode;
    private final int normalMode = 0;
    private final int searchMode = 1;

    /**
     * Kept so that dealJumpLogic and the back key can read extras later in the activity's life,
     * not only in getIntentData.
     */
    private Intent turnIntent;
    /**
     * While true, direListener turns the map with the direction sensor. The compass button toggles
     * it only when the map is already unrotated, and recenter, pinch-rotate (upCallBack mode 5)
     * and a rotated compass tap clear it.
     */
    private boolean isCompassMode;
    private InfoBarItem infoBarItem;
    private List<InfoBarItem> mInfoBartList;
    private GPSBroadcastReceiver gpsReceiver;
    /**
     * Comes from the "isAddGpsPrompt" extra and survives recreation through onSaveInstanceState
     * and onRestoreInstanceState.
     */
    private boolean isAddGpsPrompt;

    private GpsStatusChangeReceiver gpsStatusChangeReceiver;

    //路书
    private GPSBroadcastReceiver mGpsRouteBookReceiver;

    private DireSensorUtil sensorUtil;
    private CustomCameraDialog mapCameraDialog;
    private File file;
    private String filePathStr;
    /**
     * Pointer position at the last down event. The move branch of the gesture callback measures
     * drag distance from this point.
     */
    float lastX;
    float lastY;

    /**
     * setContentView must come before initView, because every findViewById there depends on the
     * inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_map_main);
        mContext = this;

        // Set true on creation; onStop clears it again.
        AppStatusService.bMap = true;
        // The order matters. getIntentData fills action, turnIntent and showRoutePage, which
        // dealJumpLogic reads. initView must find the views before initListener attaches listeners
        // to them.
        getIntentData();
        initView();
        initListener();
        dealJumpLogic(action);

        // The route, theme and language listeners added here are removed again in onDestroy.
        RouteLogic.getInstance().addListener(routeChangeListener);
        ThemeChangeLogic.addThemeChangeListener(themeListener);
        LanguageChangeLogic.addLanguageListener(languageListener);
        // Status broadcasts on this action reach gpsStatueListener, which only reacts when the
        // status value changes.
        gpsStatusChangeReceiver = new GpsStatusChangeReceiver(gpsStatueListener);
        IntentFilter gpsStatusFilter = new IntentFilter();
        gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");
        registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);

        RecalculateRouteLogic.getInstance().addListener(recalculateRouteListener);

        // Run on the engine handler like the other CTopWnd calls in this class, rather than on the
        // UI thread.
        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {
                CTopWnd.SetNaviModeAndIcon(0);
            }
        });

        // Both actions go to routeBookGpsListener, which moves the highlighted entry in the detail
        // view's route book on every broadcast.
        mGpsRouteBookReceiver = new GPSBroadcastReceiver(routeBookGpsListener);
        IntentFilter gpsFilter = new IntentFilter();
        gpsFilter.addAction("com.synoria.action.service.routebookactivity");
        gpsFilter.addAction("com.synoria.action.service.position");
        registerReceiver(mGpsRouteBookReceiver, gpsFilter);

        // Reveals the download button when the app's stored run time is below 87600 and the layout
        // left the button GONE.
        if ((SettingUtil.getInstance().getAppRunnTime() < 87600) && (downloadBtn.getVisibility() == View.GONE)) {
            downloadBtn.setVisibility(View.VISIBLE);
        }
    }

    private boolean isShowFullPoi;
    private boolean isDesIsCenter;

    /**
     * Every extra has a default (false or 0, and true for isSetJumpClass), so a bare intent yields
     * a plain map in normal mode. A nested "realIntent" is started as well, but neither path
     * finishes this activity.
     */
    private void getIntentData() {
        turnIntent = getIntent();
        action = turnIntent.getAction();
        showRoutePage = turnIntent.getBooleanExtra("showRoute", false);
        poiHighLight = turnIntent.getIntExtra("poiHighLight", 0);
        currMode = turnIntent.getIntExtra("mode", 0);
        highLightType = turnIntent.getIntExtra("poitype", 0);
        brandId = turnIntent.getIntExtra("brandId", 0);
        isShowFullPoi = turnIntent.getBooleanExtra("isShowFullPoi", false);
        Intent realIntent = (Intent) turnIntent.getParcelableExtra("realIntent");
        boolean isSetJumpClass = turnIntent.getBooleanExtra("isSetJumpClass", true);
        isAddGpsPrompt = turnIntent.getBooleanExtra("isAddGpsPrompt", false);
        isDesIsCenter = turnIntent.getBooleanExtra("isDesIsCenter", false);
        // With isSetJumpClass true, the nested intent is started only when it resolves to an
        // activity in this app's own package. Otherwise it is retargeted to a new
        // DriverMapMainActivity.
        if (realIntent != null) {
            if (isSetJumpClass) {
                ComponentName target = realIntent.resolveActivity(getPackageManager());
                if (target != null && getPackageName().equals(target.getPackageName())) {
                    realIntent.setComponent(target);
                    // Clears the read and write URI grant bits and keeps every other flag. For
                    // example, flags 0x10000001 (new task plus read grant) become 0x10000000.
                    realIntent.setFlags(realIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    startActivity(realIntent);
                }
            } else {
                realIntent.setClass(this, DriverMapMainActivity.class);
                startActivity(realIntent);
            }

        }

    }

    /**
     * Initialization widget
     */
    private void initView() {
        // Layout ids come partly from R and partly from com.login.R. After this runs, every view
        // field used by the listeners is set.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(drawerListener);
        cusRelView = (CustomRelativeLayout) findViewById(R.id.cus_rel_view);
        // The listener passes the layout's height to detailView as its maximum height and the
        // width as its picture size. It reads detailView, which is found further down; size
        // changes arrive during layout, after onCreate has returned.
        cusRelView.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                detailView.setMaxHeight(h);
                detailView.setPicH(w);
            }
        });
        mapContainer = (FrameLayout) findViewById(R.id.map_container);
        llCompass = findViewById(R.id.ll_compass);
        compassImg = (ImageView) findViewById(com.login.R.id.compass);
        rlTopView = findViewById(R.id.rl_top_view);
        menuBtn = (ImageView) findViewById(com.login.R.id.menu_list);
        itineraryBtn = (ImageView) findViewById(com.login.R.id.itinerary);

        searchView = findViewById(com.login.R.id.search_view);
        searchTextView = (TextView) findViewById(com.login.R.id.searchtextview);

        placeView = findViewById(R.id.place_view);
        placeBackBtn = (ImageView) findViewById(R.id.place_back_img);
        placeNameTv = (TextView) findViewById(R.id.place_name_tv);
        delPlaceBtn = (ImageView) findViewById(R.id.del_place_img);

        drivierRouteSetView = findViewById(R.id.driver_route_set_view);
        rlRouteView = findViewById(R.id.rl_driver_route_view);
        routeTitleTv = (TextView) findViewById(R.id.route_title_tv);
        routeBackBtn = (ImageView) findViewById(R.id.route_back_btn);
        routeScrollView = (ScrollView) findViewById(R.id.route_scroll_view);
        routeListView = (ListView) findViewById(R.id.route_list_view);
        addBtn = (ImageView) findViewById(R.id.add_img);
        showRouteViewBtn = (ImageView) findViewById(R.id.show_route_data_img);

        seekView = (SeekView) findViewById(R.id.seekView);
        llDownload = findViewById(R.id.ll_download);
        downloadBtn = (ImageView) findViewById(com.login.R.id.download_btn);

        // rlBottomView and bottomView both hold R.id.rl_bottom_view. Hiding bottomView during a
        // drag therefore also hides the view that ll_del_route later shows as rlBottomView.
        rlBottomView = findViewById(R.id.rl_bottom_view);
        orderMenuBtn = (ImageView) findViewById(R.id.order_menu_btn);
        recenterBtn = (ImageView) findViewById(com.login.R.id.recenter);
        cameraBtn = (ImageView) findViewById(R.id.camera);
        emptyView = findViewById(R.id.empty_view);
        detailView = (DetailInfoView) findViewById(R.id.info_detail_view);
        detailView.setDetailSizeChangeListener(detailSizeChangeListener);

        llTopMapModeImg = findViewById(R.id.ll_top_map_mode_img);
        topMapModeImg = (ImageView) findViewById(R.id.top_map_mode_img);
        topMapModeImg.setOnClickListener(this);

        // llSendToastView and sendToastImg form the "sent" banner that onActivityResult shows and
        // toastRunn hides.
        bottomView = findViewById(R.id.rl_bottom_view);
        llSendToastView = findViewById(R.id.ll_send_success_toast);
        sendToastImg = (ImageView) findViewById(R.id.send_toast_img);
    }

    /**
     * Each of these views sends its clicks to onClick, which dispatches on the view id.
     * topMapModeImg gets its listener in initView instead.
     */
    private void initListener() {
        compassImg.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        itineraryBtn.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        placeBackBtn.setOnClickListener(this);
        placeNameTv.setOnClickListener(this);
        delPlaceBtn.setOnClickListener(this);
        routeBackBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        showRouteViewBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        orderMenuBtn.setOnClickListener(this);
        recenterBtn.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
    }

    /**
     * Handle the jumping logic by intent.action:
     * search_result; android.intent.action.MAIN; or a route page (route_paln, navigation, tour_guide, my_trip)
     */

    private boolean isClickDel;

    /**
     * Three cases. search_result opens the detail panel for the passed POI and list. ACTION_MAIN
     * starts the app and location services. Any action that comes with showRoutePage opens the
     * route panel and does its engine work on zorroHandler.
     */
    private void dealJumpLogic(String action) {
        if ("search_result".equals(action)) {
            infoBarItem = (InfoBarItem) turnIntent.getSerializableExtra("InfoBarItem");
            mInfoBartList = (ArrayList<InfoBarItem>) turnIntent.getSerializableExtra("InfoBarList");
            isSelectPos = false;
            // Map rotation is reset to zero before the detail opens. Tools.radia2Degree converts
            // the engine angle, and the cast truncates it to whole degrees.
            int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
            MapLogic.setMapRoate2Zero(degree, compassImg);
            showDetailView(mInfoBartList, infoBarItem, true);
            String poiTypeName = turnIntent.getStringExtra("poitypeName");
            if (infoBarItem != null) {
                // Title precedence is the item's remark, then the "poitypeName" extra, then
                // m_strSimpleName. With remark "Home" the title is "Home". With an empty remark
                // and "Fuel" passed in, it is "Fuel".
                if (TextUtils.isEmpty(infoBarItem.remark)) {
                    if (TextUtils.isEmpty(poiTypeName)) {
                        placeNameTv.setText(infoBarItem.m_strSimpleName);
                    } else {
                        placeNameTv.setText(poiTypeName);
                    }
                } else {
                    placeNameTv.setText(infoBarItem.remark);
                }
            }
            cameraBtn.setVisibility(View.GONE);
            llCompass.setVisibility(View.VISIBLE);
            recenterBtn.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            placeBackBtn.setVisibility(View.VISIBLE);
            // The "clickMapBtn" extra goes to MapLogic.poi2MapSet together with the item, which
            // may be null if the extra was missing.
            MapLogic.poi2MapSet(infoBarItem, turnIntent.getBooleanExtra("clickMapBtn", false));
        } else if (Intent.ACTION_MAIN.equals(action)) {
            // Only a MAIN launch starts the two services. creatDialogOfExit stops them when the
            // user confirms exit.
            AppStatusService.actionStart();
            LocationService.actionStart();
        } else if (showRoutePage) {
            // The progress text is sProcessing for route_paln and sCalculating for every other
            // route action. isHasPath or the engine results later dismiss the dialog.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            cameraBtn.setVisibility(View.GONE);
            if ("route_paln".equals(action)) {
                DialogShowLogic.showDialog(this, getString(com.login.R.string.sProcessing), false);
            } else {
                DialogShowLogic.showDialog(this, getString(com.login.R.string.sCalculating), false);
            }
            // route_paln opens the route list expanded, while tour_guide and my_trip open it
            // collapsed with the show button visible. navigation does not call showRouteView here.
            if ("route_paln".equals(action)) {
                showRouteView(true);
            } else if ("tour_guide".equals(action)) {
                showRouteView(false);
            } else if ("my_trip".equals(action)) {
                showRouteView(false);
            }

            // The engine work is posted to zorroHandler, and isHasPath below posts after it.
            // Handler posts run in order, so the path check sees the result of this calculation.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Needs a "navieIteam" extra. The path is calculated to its coordinates and
                    // POI id, and a failed calculation sends SHOW_TOAST, which also dismisses the
                    // progress dialog.
                    if ("navigation".equals(action)) {
                        InfoBarItem item = (InfoBarItem) turnIntent.getSerializableExtra("navieIteam");
                        CTopWnd.CopyFromNavigationPath();
                        CTopWnd.SetCenterRatio(0.5f, 0.5f);
                        boolean bSuccess = CTopWnd.CalculatePath((float) item.m_fx, (float) item.m_fy, item.m_nPoiId, CTopWnd.GetNextPtType());
                        CTopWnd.SetLevelCenterForRouteplan();
                        if (!bSuccess)
                            mHandle.sendEmptyMessage(SHOW_TOAST);
                    } else if ("route_paln".equals(action)) {
                        CTopWnd.CopyFromNavigationPath();
                        CTopWnd.OnMapViewStyleChanged(3);
                        CTopWnd.ShowRouteplanPathOnMap();
                        CTopWnd.SetCenterRatio(0.5f, 0.5f);
                        // A second post puts the centring after the route-plan display. The map
                        // centres on the destination when a valid itinerary path exists and on the
                        // car otherwise, at level 6. Clearing the flag makes this happen only
                        // once.
                        if (isDesIsCenter) {
                            CommonApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MPoint point;
                                    if (CTopWnd.hasValidPathForItinerary()) {
                                        point = CTopWnd.GetDestinationPt();
                                    } else {
                                        point = CTopWnd.GetCarPosition();
                                    }
                                    CTopWnd.SetPosition(point.x, point.y);
                                    CTopWnd.SetLevel(6);
                                    isDesIsCenter = false;
                                }
                            });
                        }
                    } else if ("tour_guide".equals(action)) {
                        int tourid = turnIntent.getIntExtra("tourid", -1);
                        CTopWnd.ShowTourOnMap(tourid);
                    } else if ("my_trip".equals(action)) {

                    }
                }
            });
            // Decides route mode, fills the route title and expands the route list when no path
            // exists.
            isHasPath();
        }
    }

    private boolean isHideDetail;

    boolean isClickNavi;

    /**
     * After NavigationActivity reports it was destroyed, the screen resets to the plain map and
     * the flag is consumed. Otherwise, a visible detail panel that is not the route book gets its
     * highlight and flags applied again. In both cases the recenter button appears if the map
     * centre is off the car.
     */
    protected void onStart() {
        super.onStart();
        // The reset mirrors the del_place branch of onClick: highlight, rotation, engine mode,
        // style, detail, place and route views all return to their defaults, and the camera button
        // comes back.
        if (NavigationActivity.isDestory) {
            action = Intent.ACTION_MAIN;
            NavigationActivity.isDestory = false;
            MapLogic.cancelHighLight();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            isRouteMode = false;
            MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
            CTopWnd.SetMode(0);
            MapLogic.backToDefaultStyle();
            currMode = normalMode;
            if (detailView.getVisibility() == View.VISIBLE) {
                detailView.setVisibility(View.GONE);
                detailView.recycleChildView();
                emptyView.setVisibility(View.GONE);
                if (itineraryBtn.getVisibility() == View.GONE) {
                    itineraryBtn.setVisibility(View.VISIBLE);
                }
                detailView.hideRouteBook();
            }
            if (placeView.getVisibility() == View.VISIBLE) {
                placeView.setVisibility(View.GONE);
            }
            if (showRouteViewBtn.getVisibility() == View.VISIBLE) {
                showRouteViewBtn.setVisibility(View.GONE);
            }
            if (recenterBtn.getVisibility() == View.VISIBLE) {
                recenterBtn.setVisibility(View.GONE);
            }
            if (drivierRouteSetView.getVisibility() == View.VISIBLE) {
                drivierRouteSetView.setVisibility(View.GONE);
            }
            if (cameraBtn.getVisibility() == View.GONE) {
                cameraBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // Only the plain detail panel is restored. With the route book showing, the route's
            // own flags are left as they are.
            if (detailView.getVisibility() == View.VISIBLE && !detailView.isRouteBookShow()) {
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (infoBarItem != null) {
                            // SetSearchedPoiId is called in every case. In the else branch the
                            // show type is picked in this order: highLightType if non-zero, else
                            // the item's original type for a map-tapped POI, else the brand when
                            // brandId > 0, else the original type. For example, poiHighLight 2,
                            // highLightType 0, isSelectPos false and brandId 7 give
                            // SetBrandShowType(0, 7).
                            if (poiHighLight != 2 && !isSelectPos) {
                                if (poiHighLight == 1) {
                                    CTopWnd.SetSearchedPoiId(infoBarItem.m_nPoiId);
                                } else {
                                    CTopWnd.SetSearchedPoiId(infoBarItem.m_nPoiId);
                                }
                            } else {
                                CTopWnd.SetSearchedPoiId(infoBarItem.m_nPoiId);
                                if (highLightType != 0) {
                                    CTopWnd.SetPoiShowType(highLightType);
                                } else if (isSelectPos) {
                                    CTopWnd.SetPoiShowType(infoBarItem.m_OrigPoitype);
                                } else if (brandId > 0) {
                                    CTopWnd.SetBrandShowType(highLightType, brandId);
                                } else {
                                    CTopWnd.SetPoiShowType(infoBarItem.m_OrigPoitype);
                                }
                            }

                            // Traffic-sign POIs get no flags. Others get a type-0 flag at the car
                            // and a flag of the engine's next-point type at the POI.
                            if (!Constant.IsTrafficSignPoi(infoBarItem.m_OrigPoitype)) {
                                MPoint point = CTopWnd.GetCarPosition();
                                MapLogic.setFlagPositionNoRefresh(true, 0, point.x, point.y);
                                if (infoBarItem != null) {
                                    int type = CTopWnd.GetNextPtType();
                                    MapLogic.setFlagPositionNoRefresh(true, type, (float)infoBarItem.m_fx, (float)infoBarItem.m_fy);
                                }
                            }
                        }
                    }
                });

            }
        }
        // The recenter button is shown whenever the map centre and the car position differ in
        // either coordinate.
        MPoint centerPoint = CTopWnd.GetCarPosition();
        MPoint currPoint = CTopWnd.GetPosition();
        if (centerPoint.x != currPoint.x || centerPoint.y != currPoint.y) {
            if (recenterBtn.getVisibility() == View.GONE) {
                recenterBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the flag that onCreate set.
        AppStatusService.bMap = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The sensor listener is released and dropped, so rotation stops while the screen is
        // hidden.
        if (sensorUtil != null) {
            sensorUtil.unregisterSensorListener();
            sensorUtil = null;
        }

        // While in route_paln, engine recalculation is switched off on leaving the screen.
        if ("route_paln".equals(action)) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetRecalculateAllowed(false);
                }
            });
        }
        // Cancels any pending toNaviRunn and unregisters gpsReceiver, so automatic switching to
        // navigation cannot fire while the activity is paused.
        mHandle.removeCallbacks(toNaviRunn);
        if (gpsReceiver != null) {
            unregisterReceiver(gpsReceiver);
            gpsReceiver = null;
        }
    }

    /**
     * Save data when the activity destory
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only isAddGpsPrompt is kept across recreation; everything else is rebuilt from the
        // intent.
        outState.putBoolean("isAddGpsPrompt", isAddGpsPrompt);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isAddGpsPrompt = savedInstanceState.getBoolean("isAddGpsPrompt");
    }

    private void recycleMap() {
    }

    /**
     * Removes what onCreate and later code registered, each receiver guarded by its field. The
     * field is set to null afterwards, so a receiver already released in onPause is not
     * unregistered twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        direListener = null;
        recycleMap();

        mHandle.removeCallbacks(toNaviRunn);
        if (gpsReceiver != null) {
            unregisterReceiver(gpsReceiver);
            gpsReceiver = null;
        }

        // The guard tests the listener field, and nulling it marks gpsStatusChangeReceiver as
        // already unregistered.
        if (gpsStatueListener != null) {
            unregisterReceiver(gpsStatusChangeReceiver);
            gpsStatueListener = null;
        }

        // For navigation and route_paln the highlight and flags stay on the map when this screen
        // goes; every other action clears them.
        if (!"navigation".equals(action) && !"route_paln".equals(action)) {
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
        }

        if (recalculateRouteListener != null) {
            RecalculateRouteLogic.getInstance().removeListener(recalculateRouteListener);
            recalculateRouteListener = null;
        }

        // This receiver was registered unconditionally in onCreate and is unregistered here
        // unconditionally.
        unregisterReceiver(mGpsRouteBookReceiver);
        RouteLogic.getInstance().removeListener(routeChangeListener);
        ThemeChangeLogic.removeThemeListener(themeListener);
        LanguageChangeLogic.removeLanguageListener(languageListener);
        DialogShowLogic.dimissDialog();
    }

    /**
     * Most branches that leave the map first close the detail panel with the same steps: hide it,
     * recycle its children, hide emptyView, show the itinerary button, cancel the highlight and
     * remove the flags.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.login.R.id.searchtextview) {
            // Search starts from a clear map, so the old result's flags do not stay under the new
            // search.
            if (detailView.getVisibility() == View.VISIBLE) {
                detailView.setVisibility(View.GONE);
                detailView.recycleChildView();
                emptyView.setVisibility(View.GONE);
                if (itineraryBtn.getVisibility() == View.GONE) {
                    itineraryBtn.setVisibility(View.VISIBLE);
                }
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
            }
            startActivity(new Intent(DriverMapMainActivity.this, SearchActivity.class));

        } else if (i == com.login.R.id.menu_list) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (detailView.getVisibility() == View.VISIBLE) {
                detailView.setVisibility(View.GONE);
                detailView.recycleChildView();
                emptyView.setVisibility(View.GONE);
                if (itineraryBtn.getVisibility() == View.GONE) {
                    itineraryBtn.setVisibility(View.VISIBLE);
                }
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
            }
            setDrawerMenuVisibility();
        } else if (i == com.login.R.id.itinerary) {
            // Opens the route panel with its list expanded. Setting isHideDetail makes
            // backPressRespond also close any detail panel when the route panel is dismissed.
            MapLogic.isRunn = false;
            showRouteView(true);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (detailView.getVisibility() == View.VISIBLE) {
                detailView.setVisibility(View.GONE);
                detailView.recycleChildView();
                emptyView.setVisibility(View.GONE);
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
            }
            cameraBtn.setVisibility(View.GONE);
            isHideDetail = true;
        } else if (i == R.id.place_back_img) {
            finish();
        } else if (i == R.id.del_place_img) {
            // Returns the screen to the plain map. back() runs after the views are hidden, so
            // backPressRespond sees the place view gone and unlocks the drawer.
            isShowFullPoi=false;
            isClickDel = true;

            placeView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
            detailView.recycleChildView();
            emptyView.setVisibility(View.GONE);
            if (itineraryBtn.getVisibility() == View.GONE) {
                itineraryBtn.setVisibility(View.VISIBLE);
            }

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            back();
            showDownloadView();
            cameraBtn.setVisibility(View.VISIBLE);
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
            currMode = normalMode;
            mInfoBartList = null;
            // With action at ACTION_MAIN, a later back key that nothing else consumes offers the
            // exit dialog instead of finishing.
            action = Intent.ACTION_MAIN;
            clearAllExceptLast();
        } else if (i == com.login.R.id.recenter) {
            // Recentring hides the button and restarts a 10,000 ms timer for toNaviRunn. When the
            // timer fires it registers gpsReceiver, whose listener may switch to navigation.
            // Removing the callback first leaves only one timer pending.
            if (isCompassMode) {
                isCompassMode = false;
            }
            recenterBtn.setVisibility(View.GONE);
            mHandle.removeCallbacks(toNaviRunn);
            // 10 * 1000 ms is ten seconds without a further recenter tap before the speed check
            // begins.
            mHandle.postDelayed(toNaviRunn, 10 * 1000);
            MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
            MapLogic.backToDefaultStyle();
            // Passes scale 21, the value that upCallBack's formula 26 - level + 1 gives for level
            // 6.
            if (seekView.getVisibility()==View.VISIBLE){
                seekView.setBarStyle(3, 20 + 1, SynoriaApplication.m_topWnd,true,scaleCallback);
            }
            showDownloadView();
            MapLogic.refreshMap();
            // An open route panel stays open but collapses to its show button.
            if (drivierRouteSetView.getVisibility() == View.VISIBLE) {
                routeScrollView.setVisibility(View.GONE);
                showRouteView(false);
            }


        } else if (i == com.login.R.id.btnBack) {
            // The engine clears the route-plan path; back() then closes the panel.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.ClearRoutePlanPath();
                }
            });
            back();
            showDownloadView();
            cameraBtn.setVisibility(View.VISIBLE);
        } else if (i == R.id.route_back_btn) {
            back();
            showDownloadView();
            cameraBtn.setVisibility(View.VISIBLE);
        } else if (i == R.id.show_route_data_img) {
            showRouteView(true);
        } else if (i == R.id.add_img) {
            // addWaypoint and the list reload run on the same handler in order. initRouteListData
            // posts again, so the list is read after the waypoint has been added.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.addWaypoint();
                    initRouteListData();
                }
            });
        } else if (i == com.login.R.id.compass) {
            // When the map is rotated by any non-zero angle, positive or negative, a tap turns it
            // back to north and leaves compass mode. At angle 0 a tap toggles compass mode. For
            // example, angle 0 with compass mode off turns it on, and a second tap turns it off.
            float angle = CTopWnd.GetAngle();
            if (Math.abs(angle) > 0) {
                int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
                MapLogic.setMapRoate2Zero(degree, compassImg);
                isCompassMode = false;
            } else {
                if (isCompassMode) {
                    isCompassMode = false;
                    int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
                    MapLogic.setMapRoate2Zero(degree, compassImg);
                } else {
                    isCompassMode = true;
                }
            }
        } else if (i == com.login.R.id.download_btn) {
            // The package id is read on the engine handler. MyMapDownloadActivity is started from
            // that same runnable.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    int mapPackageId = CTopWnd.GetMapCenterPackageId();
                    Intent downloadIntent = new Intent(DriverMapMainActivity.this, MyMapDownloadActivity.class);
                    downloadIntent.putExtra("mapPackageId", mapPackageId);
                    startActivity(downloadIntent);
                }
            });
        } else if (i == R.id.camera) {
            // Opens the photo screen directly, with the same slide animation used for the dialog's
            // album choice.
            Intent cameraIntent = new Intent(this, PhotoFragmentActivity.class);
            startActivity(cameraIntent);
            overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
        } else if (i == R.id.place_name_tv) {
            back2SearchActivity();
            MapLogic.removeAllFlags();
        } else if (i == R.id.order_menu_btn) {
            if (detailView.getVisibility() == View.VISIBLE) {
                detailView.setVisibility(View.GONE);
                detailView.recycleChildView();
                emptyView.setVisibility(View.GONE);
                if (itineraryBtn.getVisibility() == View.GONE) {
                    itineraryBtn.setVisibility(View.VISIBLE);
                }
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
            }

            startActivity(new Intent(DriverMapMainActivity.this, DriverMainListActivity.class));
        } else if (i == R.id.top_map_mode_img) {
            // Only the first tap while isClickMapModeIcon is false opens the collapsed route
            // panel, and only when the detail view has a current item. The progress dialog is
            // shown on every tap.
            MapLogic.isRunn = false;
            DialogShowLogic.showDialog(this, getString(com.login.R.string.sCalculating), false);
            if (!isClickMapModeIcon) {
                isClickMapModeIcon = true;
                InfoBarItem detInfoItem = detailView.getCurrInfoItem();
                if (detInfoItem != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    showRouteView(false);
                }
            }
        }
    }

    /**
     * Expects a non-null list and item. It shows the detail pager, and its first page (or a single
     * entry) also centres the map through setPostion, which dismisses the progress dialog shown
     * here.
     */
    private void showDetailView(List<InfoBarItem> barList, InfoBarItem item, boolean isSlide) {
        if (!DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.showDialog(this, getString(com.login.R.string.sProcessing), false);
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (itineraryBtn.getVisibility() == View.VISIBLE) {
            itineraryBtn.setVisibility(View.GONE);
        }
        // The full layout is used when the launch asked for it. Otherwise the panel is first
        // shrunk to 60 dp and opened collapsed.
        if (isShowFullPoi) {
            detailView.showDetail(barList, item, detailClickback, true, isSlide, 0);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailView.getLayoutParams();
            params.height = Tools.dip2px(this, 60);
            detailView.setLayoutParams(params);
            detailView.showDetail(barList, item, detailClickback, false, isSlide, 0);
        }
        // In normalMode only the panel and emptyView appear; searchMode also shows the place title
        // bar.
        if (currMode == normalMode) {
            detailView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else if (currMode == searchMode) {
            placeView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // Finds the item's index by POI id. An id not found leaves the index at 0.
        int size = barList.size();

        int currItem = 0;
        for (int i = 0; i < size; i++) {
            if (barList.get(i).m_nPoiId == item.m_nPoiId) {
                currItem = i;
                break;
            }
        }
        // For example, a list of three whose match is at index 2 does not recentre here. A
        // single-entry list, or a match at index 0, centres on the item and shows the recenter
        // button.
        if (currItem == 0 || barList.size() <= 1) {
            if (recenterBtn.getVisibility() == View.GONE) {
                recenterBtn.setVisibility(View.VISIBLE);
            }
            setPostion((float) item.m_fx, (float) item.m_fy);
        }
    }

    /**
     * Route calculation to a POI, run on the engine handler. On success it snapshots the current
     * item and list into lastBarItem and lastInfotBarItems and enters route mode. Then it reports
     * the path description, or just dismisses the dialog when no departure or destination is set.
     */
    private void getPOIMessage(final float ptx, final float pty, final int poiid) {
        if (!DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.showDialog(this, getString(com.login.R.string.sCalculating), false);
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.OnMapViewStyleChanged(3);
                CTopWnd.SetPosStyle(2);
                CTopWnd.SetCompassMode(1);
                // Unsupported coordinates only produce NO_SUPPORT_PATH_CALC; the code below still
                // reports whatever route the engine has set.
                if (CTopWnd.IsPathCalcSupported(ptx, pty)) {
                    boolean bSuccess = CTopWnd.CalculatePath(ptx, pty, poiid, CTopWnd.GetNextPtType());
                    CTopWnd.SetLevelCenterForRouteplan();
                    if (!bSuccess)
                        mHandle.sendEmptyMessage(SHOW_TOAST);
                    CTopWnd.SetPoiShowType(-1);
                    CTopWnd.SetSearchedPoiId(-1);
                    isRouteMode = true;
                    // These fields are written from the engine handler's runnable, and
                    // backPressRespond later reads them on the UI thread.
                    lastInfotBarItems = mInfoBartList;
                    lastBarItem = infoBarItem;
                } else {
                    mHandle.sendEmptyMessage(NO_SUPPORT_PATH_CALC);
                }
                // MSG_POI_INFO dismisses the dialog after it sets the title, so every path through
                // this runnable ends with the dialog gone.
                boolean isDes = CTopWnd.IsDepDestSet();
                if (isDes) {
                    String string = CTopWnd.GetPathDescription();
                    mHandle.sendMessage(mHandle.obtainMessage(MSG_POI_INFO, string));
                }else {
                    DialogShowLogic.dimissDialog();
                }
                isClickMapModeIcon=false;
            }
        });
    }

    /**
     * Moves the map to a POI and applies its highlight. The flag is placed straight away on the
     * calling thread, while positioning and highlighting are posted to the engine handler, which
     * ends by dismissing the dialog and refreshing.
     */
    public void setPostion(final float x, final float y) {
        // A POI with isBoobuz set and coordinates exactly (0, 0) only closes the dialog.
        // Float.compare sets -0.0 apart from 0.0, so only positive zero in both coordinates takes
        // this path.
        if (infoBarItem.isBoobuz && Float.compare(x, 0f) == 0 && Float.compare(y, 0f) == 0) {
                DialogShowLogic.dimissDialog();
        } else {
            // Traffic-sign POIs are centred and highlighted but get no flag.
            if (!Constant.IsTrafficSignPoi(infoBarItem.m_OrigPoitype)) {
                int type = CTopWnd.GetNextPtType();
                MapLogic.setFlagPositionNoRefresh(true, type, x, y);
            }
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetPosition(x, y);
                    CTopWnd.SetPosStyle(2);
                    // SetSearchedPoiId is called in every branch. The show type is chosen as
                    // follows: a non-zero highLightType goes to the brand call when brandId > 0
                    // and to SetPoiShowType(highLightType) otherwise. A map-tapped POI uses its
                    // original type. Otherwise the brand call applies if brandId > 0, else the
                    // original type.
                    if (poiHighLight != 2 && !isSelectPos) {
                        if (poiHighLight == 1) {
                            CTopWnd.SetSearchedPoiId(infoBarItem.m_nPoiId);
                        } else {
                            CTopWnd.SetSearchedPoiId(infoBarItem.m_nPoiId);
                        }
                    } else {
                        CTopWnd.SetSearchedPoiId(infoBarItem.m_nPoiId);
                        // Example: highLightType 5 with brandId 3 gives SetBrandShowType(5, 3);
                        // with brandId 0 it gives SetPoiShowType(5).
                        if (highLightType != 0) {
                            if (brandId > 0) {
                                CTopWnd.SetBrandShowType(highLightType, brandId);
                            } else {
                                CTopWnd.SetPoiShowType(highLightType);
                            }
                        } else if (isSelectPos) {
                            CTopWnd.SetPoiShowType(infoBarItem.m_OrigPoitype);
                        } else {
                            if (brandId > 0) {
                                CTopWnd.SetBrandShowType(highLightType, brandId);
                            } else {
                                CTopWnd.SetPoiShowType(infoBarItem.m_OrigPoitype);
                            }
                        }
                    }

                    // The dialog is dismissed only after the position and highlight are set, so it
                    // covers the whole engine update.
                    DialogShowLogic.dimissDialog();
                    MapLogic.refreshMap();
                }
            });
        }
    }

    /**
     * Request codes for the screens started from dialogClickId. onActivityResult matches them,
     * along with 205, 206 and 207, when picking the "sent" banner icon.
     */
    private static int SNAPSHOT_CODE = 201, MAPTEXT_CODE = 202, MAPALBUM_CODE = 203, SNAPCHAT_CODE = 204;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each successful result shows the banner with a themed icon and queues toastRunn to hide
        // it 5,000 ms later. The typed array is recycled once its drawable has been taken.
        if ((requestCode == MAPALBUM_CODE || requestCode == 207) && resultCode == RESULT_OK) {
            typedArray = ThemeChangeLogic.getViewTyped(this);

            if (llSendToastView.getVisibility() == View.GONE) {
                llSendToastView.setVisibility(View.VISIBLE);
            }
            sendToastImg.setImageDrawable(typedArray.getDrawable(R.styleable.myView_toast_sent_photo));
            // 5 * 1000 ms keeps the banner up for five seconds.
            mHandle.postDelayed(toastRunn, 5 * 1000);
            typedArray.recycle();
        } else if ((requestCode == MAPTEXT_CODE || requestCode == 206) && resultCode == RESULT_OK) {
            typedArray = ThemeChangeLogic.getViewTyped(this);
            if (llSendToastView.getVisibility() == View.GONE) {
                llSendToastView.setVisibility(View.VISIBLE);
            }
            sendToastImg.setImageDrawable(typedArray.getDrawable(R.styleable.myView_toast_sent_text));
            mHandle.postDelayed(toastRunn, 5 * 1000);
            typedArray.recycle();

        } else if (requestCode == SNAPCHAT_CODE && resultCode == RESULT_OK) {
            typedArray = ThemeChangeLogic.getViewTyped(this);
            if (llSendToastView.getVisibility() == View.GONE) {
                llSendToastView.setVisibility(View.VISIBLE);
            }
            sendToastImg.setImageDrawable(typedArray.getDrawable(R.styleable.myView_toast_sent_snapchat));
            mHandle.postDelayed(toastRunn, 5 * 1000);
            typedArray.recycle();
        } else if (requestCode == SNAPSHOT_CODE && resultCode == RESULT_OK) {
            typedArray = ThemeChangeLogic.getViewTyped(this);
            if (llSendToastView.getVisibility() == View.GONE) {
                llSendToastView.setVisibility(View.VISIBLE);
            }
            sendToastImg.setImageDrawable(typedArray.getDrawable(R.styleable.myView_toast_sent_snapshot));
            mHandle.postDelayed(toastRunn, 5 * 1000);
            typedArray.recycle();
        } else if (requestCode == 205 && resultCode == RESULT_OK) {
            typedArray = ThemeChangeLogic.getViewTyped(this);
            if (llSendToastView.getVisibility() == View.GONE) {
                llSendToastView.setVisibility(View.VISIBLE);
            }
            sendToastImg.setImageDrawable(typedArray.getDrawable(110));
            mHandle.postDelayed(toastRunn, 5 * 1000);
            typedArray.recycle();
        } else if (resultCode == RESULT_OK && (requestCode == 101 || requestCode == 102 || requestCode == 103) && null != infoItemView) {
            infoItemView.setDateAndPeople(requestCode, data);
        }
    }

    /**
     * The route-plan names are read on the engine handler and handed to mHandle as
     * LOAD_ROUTE_DATA, which rebuilds the list adapter on the UI thread.
     */
    private void initRouteListData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String[] nameArrs = CTopWnd.GetRoutePlanList();
                Message msg = new Message();
                msg.what = LOAD_ROUTE_DATA;
                msg.obj = (nameArrs);
                mHandle.sendMessage(msg);
            }
        });
    }

    /**
     * The panel is made visible first, so both inner visibility checks always pass. true expands
     * the list and hides the show button, and false collapses the list and shows the button. The
     * list is reloaded in either case.
     */
    private void showRouteView(boolean isShowListView) {
        drivierRouteSetView.setVisibility(View.VISIBLE);
        if (isShowListView) {
            if (drivierRouteSetView.getVisibility() == View.VISIBLE) {
                routeScrollView.setVisibility(View.VISIBLE);
                showRouteViewBtn.setVisibility(View.GONE);
            }
        } else {
            if (drivierRouteSetView.getVisibility() == View.VISIBLE) {
                routeScrollView.setVisibility(View.GONE);
                showRouteViewBtn.setVisibility(View.VISIBLE);
            }
        }
        initRouteListData();
    }

    /**
     * Replaces any earlier gpsReceiver before registering a new one, so at most one position
     * receiver is registered at a time.
     */
    private void registerReceiver() {
        if (gpsReceiver != null) {
            unregisterReceiver(gpsReceiver);
            gpsReceiver = null;
        }
        gpsReceiver = new GPSBroadcastReceiver(gpsListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synoria.action.service.position");
        registerReceiver(gpsReceiver, filter);
    }

    /**
     * The map's gesture callback, installed through getMapGestureCallback and reinstalled by the
     * drawer listener. Touches hide the on-map controls during a drag and bring them back after
     * release. Taps select or clear POIs, and the end of a gesture updates the compass or seek
     * bar.
     */
    private GestureCallBack gesture = new GestureCallBack() {
        private Timer seekTimer;

        @Override
        public void callBack(int action, int mode, MotionEvent event) {
            // Any touch on the map collapses an expanded route list to its show button.
            if (drivierRouteSetView.getVisibility() == View.VISIBLE && routeScrollView.getVisibility() == View.VISIBLE) {
                routeScrollView.setVisibility(View.GONE);
                showRouteViewBtn.setVisibility(View.VISIBLE);
            }

            switch (action) {
                // A new touch records its start point, stops the seek bar's hide timer and hides
                // the seek bar and download strip until release.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();

                    if (seekTimer != null) {
                        seekTimer.cancel();
                        seekTimer = null;
                        seekView.setLastOperTime();
                    }
                    if (seekView.getVisibility() == View.VISIBLE) {
                        seekView.setVisibility(View.GONE);
                    }
                    llDownload.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only these gesture modes count as a drag, and only once the finger has moved
                    // more than 3 dp. The drag hides the top bar, bottom bar, map-mode button,
                    // compass and detail panel, and sets isMove and isShowDetail so
                    // setControlsVisible can bring them back.
                    if (mode == 3 ||
                            mode == 5 ||
                            mode == 4 ||
                            mode == 2) {

                        float disx = event.getX() - lastX;
                        float disy = event.getY() - lastY;
                        // Example: disx 6 and disy 8 give dis 10 px. On a screen where Tools.dp2Px
                        // returns 6 for 3 dp, 10 > 6 counts as a drag.
                        float dis = (float) Math.sqrt(disx * disx + disy * disy);
                        if (dis > Tools.dp2Px(DriverMapMainActivity.this, 3)) {
                            Debuglog.d("zhangyue", "MotionEvent.ACTION_MOVE>10");
                            CTopWnd.SetPosStyle(2);
                            isMove = true;
                            if (rlTopView.getVisibility() == View.VISIBLE) {
                                rlTopView.setVisibility(View.GONE);
                            }
                            if (bottomView.getVisibility() == View.VISIBLE) {
                                bottomView.setVisibility(View.GONE);
                            }
                            if (llTopMapModeImg.getVisibility() == View.VISIBLE) {
                                llTopMapModeImg.setVisibility(View.GONE);
                            }
                            if (detailView.getVisibility() == View.VISIBLE) {
                                detailView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                isShowDetail = true;
                            }
                            if (llCompass.getVisibility() == View.VISIBLE) {
                                llCompass.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                // Release and cancel do not restore the controls at once; setControlsVisible does
                // it 100 ms later.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    setControlsVisible();
                    break;
            }
        }

        // Kept as a field of the callback because the runnable posted in callResult reads it later
        // to decide whether to fetch nearby POIs.
        boolean bHasPoi = false;

        // Ignored while isGestureAvable is false, which the drawer listener sets during drawer
        // drags. A tap that finds nothing worth showing clears the selection; otherwise the tapped
        // item becomes the current POI with its same-type neighbours.
        @Override
        public void callResult(Object o, boolean bLongPress) {
            if (isGestureAvable) {
                // && binds tighter than ||. The bottom is showing in route mode when the route
                // book is not open, or outside route mode when the detail panel is visible.
                boolean bShowingBottom = isRouteMode && !detailView.isRouteBookShow() || !isRouteMode && detailView != null && detailView.getVisibility() == View.VISIBLE;
                SearchResultItem[] clickItem = (SearchResultItem[]) o;
                bHasPoi = false;
                if (clickItem != null)
                    for (int i = 0; i < clickItem.length; i++) {
                        if (clickItem[i].m_poiId != 0) {
                            bHasPoi = true;
                            break;
                        }
                    }
                // With the bottom showing, only a real POI (m_poiId != 0) counts as a result.
                // Otherwise a long press, or any tap with nothing showing, counts whenever o is
                // non-null. Example: detail visible, items all with id 0, short tap gives false
                // and clears; the same as a long press gives true.
                boolean bHasResult = bShowingBottom && bHasPoi || (bLongPress || !bShowingBottom) && o != null;

                // No result: the drawer is unlocked, selection fields are reset, the engine
                // highlight is cleared, and the view returns to the route book in route mode or
                // closes the detail panel otherwise.
                if (!bHasResult) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    // brandId and highLightType are zeroed too, so later setPostion calls no
                    // longer apply the search launch's highlight.
                    isSelectPos = false;
                    brandId = 0;
                    highLightType = 0;
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetSearchedPoiId(-1);
                            CTopWnd.SetPoiShowType(-1);
                        }
                    });

                    if (itineraryBtn.getVisibility() == View.GONE) {
                        itineraryBtn.setVisibility(View.VISIBLE);
                    }
                    // In route mode the route book reopens, and the current POI's flag is placed
                    // again with a false first argument.
                    if (isRouteMode) {
                        if (!detailView.isRouteBookShow()) {
                            detailView.showRouteBook(detailClickback, 0);
                            if (infoBarItem != null) {
                                CommonApplication.zorroHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int type = CTopWnd.GetNextPtType();
                                        MapLogic.setFlagPositionNoRefresh(false, type, (float)infoBarItem.m_fx, (float)infoBarItem.m_fy);
                                    }
                                });
                            }

                        }
                    } else {
                        if (detailView.getVisibility() == View.VISIBLE) {
                            detailView.setVisibility(View.GONE);
                            detailView.recycleChildView();
                            emptyView.setVisibility(View.GONE);
                            MapLogic.removeAllFlags();
                        }
                    }
                } else {
                    // Only the first returned item is used: the map centres its search there,
                    // highlights it and loads same-type neighbours.
                    isSelectPos = true;
                    final SearchResultItem[] items = (SearchResultItem[]) o;
                    if (items != null && items.length > 0) {
                        final int poiType=items[0].m_OrigPoitype;
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogShowLogic.showDialog(DriverMapMainActivity.this,getString(com.login.R.string.sProcessing),false);
                                MPoint point = new MPoint();
                                point.x = items[0].m_fx;
                                point.y = items[0].m_fy;
                                // Search centre and current admin area both move to the tapped
                                // point before the nearby lookup.
                                CTopWnd.SetSearchCenter(point.x, point.y);
                                CTopWnd.SetCurAdmin(point.x, point.y);
                                CTopWnd.SetSearchedPoiId(items[0].m_poiId);
                                mInfoBartList = new ArrayList<InfoBarItem>();
                                boolean isExist = false;
                                CTopWnd.SetPoiShowType(poiType);
                                // Neighbours are fetched only when a real POI was tapped. A bare
                                // location yields a list holding just the tapped item.
                                SearchResultItem[] results = null;
                                if (bHasPoi) {
                                    results = CTopWnd.GetNearbyPoiByType(poiType, 0);
                                }
                                // Each neighbour is converted to an InfoBarItem in engine order,
                                // and isExist records whether the tapped POI is among them.
                                if (results != null && results.length > 0) {
                                    List<SearchResultItem> searchList = Arrays.asList(results);
                                    for (SearchResultItem item : searchList) {
                                        InfoBarItem barItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                                        if (item.m_poiId == items[0].m_poiId) {
                                            isExist = true;
                                        }
                                        mInfoBartList.add(barItem);
                                    }
                                }
                                // The tapped item becomes infoBarItem, the current POI for
                                // showDetailView and setPostion.
                                infoBarItem=PoiLogic.getInstance().searchResult2Inforbar(items[0],0,"");
                                // The tapped POI is put first only when the nearby list lacks it.
                                // Tapped id 42 with neighbours [17, 88] gives [42, 17, 88]; with
                                // neighbours [17, 42, 88] the order stays as returned.
                                if (!isExist) {
                                    mInfoBartList.add(0, infoBarItem);
                                }

                                // Non-traffic-sign POIs get a type-0 flag at the car; for traffic
                                // signs all flags are removed.
                                if (!Constant.IsTrafficSignPoi(infoBarItem.m_OrigPoitype)) {
                                    MPoint carPoint = CTopWnd.GetCarPosition();
                                    MapLogic.setFlagPositionNoRefresh(true, 0, carPoint.x, carPoint.y);
                                } else {
                                    MapLogic.removeAllFlags();
                                }

                                    // REFRESH_SELECT_DATA makes mHandle show the collapsed detail
                                    // panel from mInfoBartList and infoBarItem as set above.
                                    Message msg=new Message();
                                    msg.what=REFRESH_SELECT_DATA;
                                    Bundle bundle=new Bundle();
                                    bundle.putSerializable("infoItem",infoBarItem);
                                    msg.setData(bundle);
                                    mHandle.sendMessage(msg);

                            }
                        });
                        // A new selection replaces the route book in the detail view.
                        if (detailView.isRouteBookShow()) {
                            detailView.hideRouteBook();
                        }
                        if (drivierRouteSetView.getVisibility() == View.VISIBLE) {
                        }

                    }
                }
            }
        }

        // Mode 5 refreshes the compass icon and leaves compass mode, and mode 3 shows the seek bar
        // at the new scale. Each call replaces the hide timer with one that checks every 50 ms and
        // hides the bar once more than 2,000 ms have passed since the last operation.
        @Override
        public void upCallBack(int mode) {
            // Mode 5 needs the icon redrawn because the user rotated the map by hand.
            if (mode == 5) {
                isCompassMode = false;
                float angle = CTopWnd.GetAngle();
                Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
            } else if (mode == 3) {
                // Example: level 12.7 truncates to 12, giving scale 26 - 12 + 1 = 15.
                int scale = (26 - (int) SynoriaApplication.m_topWnd.GetLevel()) + 1;
                seekView.setBarStyle(3, scale, SynoriaApplication.m_topWnd,true,scaleCallback);
                seekView.setVisibility(View.VISIBLE);
            }
            seekView.setLastOperTime();
            if (seekTimer != null) {
                seekTimer.cancel();
            }
            // The timer runs on its own thread, so it hands the hide to mHandle instead of
            // touching seekView itself.
            seekTimer = new Timer();
            seekTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // HIDE_SEEKVIEW is sent at most once per timer, because the timer cancels
                    // itself as it sends.
                    if (DateUtils.getCurrTime() - seekView.getLastOperTime() > 2000) {
                        mHandle.sendEmptyMessage(HIDE_SEEKVIEW);
                        seekTimer.cancel();
                    }
                }
            }, 0, 50);
        }

        // A double tap changes the engine's position style and offers the recenter button.
        @Override
        public void doubleClick() {
            CTopWnd.SetPosStyle(2);
            if (recenterBtn.getVisibility() == View.GONE) {
                recenterBtn.setVisibility(View.VISIBLE);
            }
        }

        // Keeps the compass icon turning with the map during a rotate gesture.
        @Override
        public void onRotating() {
            float angle = CTopWnd.GetAngle();
            Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
        }

        // After a pan the map centre may lie in another package, so the download strip is
        // rechecked.
        @Override
        public void onScrollEnd() {
            showDownloadView();
        }

        @Override
        public void clickSubway() {
        }

        @Override
        public void singleClickBlankMap() {
        }

        @Override
        public void onGestureEnd(int mode) {
        }

    };
    /**
     * Hides the seek bar if it is showing.
     */
    private Runnable hideSeekRunn=new Runnable() {
        @Override
        public void run() {
            if (seekView.getVisibility()==View.VISIBLE){
                seekView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * What codes handled by mHandle. They must stay distinct from each other and from MSG_POI_INFO
     * (0).
     */
    private final int HIDE_SEEKVIEW = 1;

    private final int LOAD_ROUTE_DATA = 4;

    private final int IS_SHOW_ROUTELISTVIEW = 6;

    private final int SHOW_TOAST = 7;

    private final int CHANGE_COMPASS_IMG = 8;

    private final int REFRESH_SELECT_DATA = 9;

    private final int SHOW_DOWNLOAD_BTN = 10;

    private final int AUTO_DOWNLOAD_MAP = 15;

    private final int NO_SUPPORT_PATH_CALC = 16;

    /**
     * Created on the thread that builds the activity, so its messages run on the UI thread. Engine
     * runnables and the seek timer send view updates here instead of touching views themselves.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POI_INFO:
                    // The path's description heads the route panel; the path is calculated.
                    routeTitleTv.setText((String) msg.obj);
                    DialogShowLogic.dimissDialog();
                    break;
                case HIDE_SEEKVIEW:
                    seekView.setVisibility(View.GONE);
                    break;
                case LOAD_ROUTE_DATA:
                    // A null name array leaves the current list as it is. Row heights are measured
                    // after the adapter is set, so the list inside the ScrollView shows every row.
                    if (msg.obj != null) {
                        routeListView.setAdapter(new com.synoria.map.adapters.RouteSetListAdapter(mContext, Arrays.asList((String[]) msg.obj),
                                addBtn, routeListView, routeScrollView, routeListChange, 0));
                        // Recomputed on every load, because the number of route entries changes.
                        Tools.setListViewHeightBasedOnChildren(mContext, routeListView, routeScrollView, 0);
                    }
                    break;
                // The Boolean payload chooses an expanded (true) or collapsed (false) route list.
                case IS_SHOW_ROUTELISTVIEW:
                    showRouteView((Boolean) msg.obj);
                    break;
                case SHOW_TOAST:
                    Tools.showToast(com.login.R.string.sNoRouteExists);
                    DialogShowLogic.dimissDialog();
                    break;
                // Status 1 selects the compass icon; any other status arrives as -1 and deselects
                // it.
                case CHANGE_COMPASS_IMG:
                    compassImg.setSelected((Integer) msg.obj == 1);
                    break;
                // Map-tap selections always open the detail collapsed, and with isSlide false.
                case REFRESH_SELECT_DATA:
                    isShowFullPoi = false;
                    showDetailView(mInfoBartList, infoBarItem, false);
                    break;
                case SHOW_DOWNLOAD_BTN:
                    // The download button is offered where the map under the centre is missing.
                    llDownload.setVisibility((Boolean) msg.obj ? View.GONE : View.VISIBLE);
                    break;
                case NO_SUPPORT_PATH_CALC:
                    Tools.showToast(com.login.R.string.sPathCalNotSupprt);
                    DialogShowLogic.dimissDialog();
                    break;
            }
        }
    };

    /**
     * The engine reads the package id at the map centre, records it through
     * Tools.SetCurrentPackageId and checks whether it is downloaded. The result goes back as
     * SHOW_DOWNLOAD_BTN.
     */
    private void showDownloadView() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int mapPackgeId = CTopWnd.GetMapCenterPackageId();
                Tools.SetCurrentPackageId(mapPackgeId);
                boolean isHasDownload = Tools.IsMapDownloaded(mapPackgeId);
                mHandle.sendMessage(mHandle.obtainMessage(SHOW_DOWNLOAD_BTN, isHasDownload));
            }
        });
    }

    /**
     * A background thread waits until a position fix exists. Then the package under the car is
     * recorded as the current GPS package and its download state is sent to mHandle as
     * AUTO_DOWNLOAD_MAP.
     */
    private void autoDownloadMap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 2,000 ms. An interrupt is printed and polling goes on, so the loop
                // only ends once isPositionSuccess is true.
                while (!SynoriaApplication.isPositionSuccess) {
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The package lookup runs on the engine handler, not on this polling thread.
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MPoint mPoint = CTopWnd.GetCarPosition();
                        int mapPackgeId = CTopWnd.GetPackageIdByPt(mPoint.x, mPoint.y);
                        Tools.SetCurrentGPSPackageId(mapPackgeId);
                        boolean isHasDownload = Tools.IsMapDownloaded(mapPackgeId);
                        mHandle.sendMessage(mHandle.obtainMessage(AUTO_DOWNLOAD_MAP, isHasDownload));
                    }
                });
            }
        }).start();

    }

    private boolean showRoutePage;

    /**
     * isMove marks a drag past the threshold. isShowDetail records that the drag hid the detail
     * panel, so setControlsVisible shows it again.
     */
    private boolean isMove, isShowDetail;
    /**
     * Read from the "poiHighLight" extra; the value 2, or a map-tapped POI, selects the else
     * branch of the show-type choice.
     */
    private int poiHighLight;
    private int brandId;
    private int highLightType;

    /**
     * Registered with RecalculateRouteLogic in onCreate and removed in onDestroy.
     */
    RecalculateRouteLogic.RecalculateRouteListener recalculateRouteListener = new RecalculateRouteLogic.RecalculateRouteListener() {
        @Override
        public void onchange() {
        }

    };

    /**
     * Called by the route list adapter after its entries change. It shows the progress dialog,
     * rechecks the path and reloads the list, and does nothing while finishing.
     */
    private DataChangeListener routeListChange=new DataChangeListener() {
        @Override
        public void onChange(Object o) {
            if (!isFinishing()) {
                DialogShowLogic.showDialog(DriverMapMainActivity.this,getString(com.login.R.string.sCalculating),false);
                isHasPath();
                initRouteListData();
            }
        }
    };
    /**
     * Only ever 0 in this class; it is the first argument to ProcessClickForRoutePlan.
     */
    private int routeListClickItem = 0;
    AdapterView.OnItemClickListener routeListlistener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        }
    };
    /**
     * Called by RouteLogic with a RouteBean when a route point is chosen. The detail panel is
     * hidden, then the engine adds the point to the route plan if path calculation is supported
     * there, and the outcome decides between toast, title and route mode.
     */
    DataChangeListener routeChangeListener =new DataChangeListener() {
        @Override
        public void onChange(Object o) {
            final RouteBean routeBean=(RouteBean)o;
            // The panel is only hidden, not recycled, so its content stays in place.
            if(detailView.getVisibility()==View.VISIBLE){
                detailView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            CommonApplication.zorroHandler.post(new Runnable() {
                public void run() {
                    // isHas is read before the new point is processed, so it reflects the path
                    // that existed earlier.
                    boolean isHas = CTopWnd.hasValidPathForItinerary();
                    boolean bSuccess = false;
                    boolean isSupportedPathCalc = CTopWnd.IsPathCalcSupported((float) routeBean.getX(), (float)routeBean.getY());
                    if (isSupportedPathCalc) {
                        bSuccess = CTopWnd.ProcessClickForRoutePlan(routeListClickItem, (float)routeBean.getX(),(float) routeBean.getY(), routeBean.getPoiId(), routeBean.getName());
                        CTopWnd.SetLevelCenterForRouteplan();
                    } else {
                        mHandle.sendEmptyMessage(NO_SUPPORT_PATH_CALC);
                    }
                    // Example: bSuccess false with isHas true shows the no-route toast and also
                    // takes the else branch below, since a path still exists.
                    if (!bSuccess && isHas) {
                        mHandle.sendEmptyMessage(SHOW_TOAST);
                    }

                    // No new route and no earlier path: the description is posted if a departure
                    // or destination is set, and the dialog closes either way.
                    if (!bSuccess && !isHas) {
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean isDes = CTopWnd.IsDepDestSet();
                                if (isDes) {
                                    String string = CTopWnd.GetPathDescription();
                                    mHandle.sendMessage(mHandle.obtainMessage(MSG_POI_INFO, string));
                                }

                            }
                        });

                        DialogShowLogic.dimissDialog();
                    } else {
                        CTopWnd.OnMapViewStyleChanged(3);
                        CTopWnd.SetPosStyle(2);
                        isRouteMode = true;
                        // In this branch isHas || bSuccess is always true, so the payload is false
                        // and the route list collapses.
                        mHandle.sendMessage(mHandle.obtainMessage(IS_SHOW_ROUTELISTVIEW, (!(isHas || bSuccess))));
                        String string = CTopWnd.GetPathDescription();
                        mHandle.sendMessage(mHandle.obtainMessage(MSG_POI_INFO, string));
                        initRouteListData();
                    }
                    // Set on every outcome, so the application state returns to STATE_DEFAULT
                    // after any route-point choice.
                    SynoriaApplication.currState = Constant.STATE_DEFAULT;
                }
            });
            // Also reloads the list straight away, posted after the runnable above, so it reads
            // the list after the new point is processed.
            initRouteListData();

        }
    };

    /**
     * A valid itinerary path puts the screen in route mode with the path description as title, and
     * MSG_POI_INFO then dismisses the dialog. Without a path the dialog is dismissed directly.
     */
    private void isHasPath() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isHas = CTopWnd.hasValidPathForItinerary();
                if (isHas) {
                    isRouteMode = true;
                    String string = CTopWnd.GetPathDescription();
                    mHandle.sendMessage(mHandle.obtainMessage(MSG_POI_INFO, string));
                }else {
                    DialogShowLogic.dimissDialog();
                }
                // The list is expanded exactly when there is no path: isHas false sends true.
                mHandle.sendMessage(mHandle.obtainMessage(IS_SHOW_ROUTELISTVIEW, (!isHas)));
            }
        });
    }

    /**
     * Toggles the left drawer.
     */
    public void setDrawerMenuVisibility() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Returns true only when it closed an open drawer. In that case the map gesture callback is
     * installed again and gestures are re-enabled, because the drawer listener had detached them.
     */
    public boolean hideDrawerMenu() {
        boolean closed = true;
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            SynoriaApplication.mGLSurfaceview.setGestureCallBack(gesture, this, isScale());
            isGestureAvable = true;
        } else {
            closed = false;
        }
        return closed;
    }

    /**
     * The menu key toggles the drawer. The back key tries each step in order and stops at the
     * first that handles it: close the drawer, collapse the detail panel, back(), then the exit
     * dialog on a MAIN or isUnique screen. Anything left goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            setDrawerMenuVisibility();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Cleared before any other step, whichever of them ends up consuming the key.
            MapLogic.isRunn=false;
            if (hideDrawerMenu()) {
                return true;
            }
            // Launches with "isShowFullPoi" skip this step, so their detail panel is not just
            // collapsed.
            if (!turnIntent.getBooleanExtra("isShowFullPoi", false) && detailView.isShow()) {
                detailView.hideView();
                return true;
            }
            if (back()) {
                return true;
            }
            // Only MAIN or isUnique screens ask before exiting; other screens fall through to the
            // default back behaviour.
            if (Intent.ACTION_MAIN.equals(action) || isUnique()) {
                creatDialogOfExit();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /*
    Handles the KEYCODE_BACK event
     */
    private boolean back() {
        // A route page launched with showRoutePage is finished outright after the engine restores
        // the navigation path and clears its highlight. Every other case goes to backPressRespond.
        boolean handled = false;
        // Always returns true here, because the activity finishes.
        if (showRoutePage) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.ShowNavigationPath();//必须加
                    CTopWnd.SetSearchedPoiId(-1);
                    CTopWnd.SetPoiShowType(-1);
                }
            });
            finish();
            handled = true;
        } else {
            handled = backPressRespond();
        }
        return handled;
    }

    /*
    处理结束路线窗口
     */
    private boolean backPressRespond() {
        // Returns true when it closed the route panel or the plain detail panel. It returns false
        // when neither was open, so the back key can go on to exit handling.
        boolean handled = false;
        // The navigation path is restored on the engine whatever else happens below.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ShowNavigationPath();
            }
        });
        // Closing the route panel clears the route-plan path, hides the panel and its show button,
        // and resets the application state. Then it cleans up the detail panel according to how it
        // was reached.
        if (drivierRouteSetView.getVisibility() == View.VISIBLE) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.ClearRoutePlanPath();
                }
            });
            drivierRouteSetView.setVisibility(View.GONE);
            if (showRouteViewBtn.getVisibility() == View.VISIBLE) {
                showRouteViewBtn.setVisibility(View.GONE);
            }
            SynoriaApplication.currState = Constant.STATE_DEFAULT;
            // Set when the route panel was opened from the itinerary button; the detail panel is
            // then closed as well, and the flag is consumed.
            if (isHideDetail) {
                if (detailView.getVisibility() == View.VISIBLE) {
                    detailView.setVisibility(View.GONE);
                    detailView.recycleChildView();
                    if (itineraryBtn.getVisibility() == View.GONE) {
                        itineraryBtn.setVisibility(View.VISIBLE);
                    }
                    emptyView.setVisibility(View.GONE);
                    MapLogic.cancelHighLight();
                    MapLogic.removeAllFlags();
                }
                isHideDetail = false;
            }
            // A plain detail panel left open in route mode is closed, and route mode ends.
            if (isRouteMode && detailView.getVisibility() == View.VISIBLE && !detailView.isRouteBookShow()) {
                detailView.setVisibility(View.GONE);
                detailView.recycleChildView();
                if (itineraryBtn.getVisibility() == View.GONE) {
                    itineraryBtn.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
                isRouteMode = false;
            }
            // If the route book is showing, it is closed. When the earlier snapshot differs from
            // the current POI by result text, the detail panel for the snapshot is shown again.
            if (detailView.isRouteBookShow()) {
                detailView.hideRouteBook();
                // Compares m_strResultText, so two items with equal text count as the same POI and
                // no restore happens.
                if (lastBarItem != null && !lastBarItem.m_strResultText.equals(infoBarItem.m_strResultText)) {
                    mInfoBartList = lastInfotBarItems;
                    infoBarItem = lastBarItem;
                    showDetailView(lastInfotBarItems, lastBarItem, true);
                }
                CTopWnd.OnMapViewStyleChanged(2);
                isRouteMode = false;
            }
            // If the detail panel is still visible, flags are placed again at the car and at the
            // snapshot POI, and the snapshot's type is highlighted.
            if (detailView.getVisibility()==View.VISIBLE){
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        MPoint point = CTopWnd.GetCarPosition();
                        MapLogic.setFlagPosition(true, 0, point.x, point.y);
                        if (lastBarItem != null) {
                            int type = CTopWnd.GetNextPtType();
                            MapLogic.setFlagPosition(true, type, (float)lastBarItem.m_fx,(float) lastBarItem.m_fy);
                        }
                        if (lastBarItem != null) {
                            CTopWnd.SetPoiShowType(lastBarItem.m_OrigPoitype);
                        }
                    }
                });

            }
            // With a search result's place bar showing, the drawer stays locked and the camera
            // stays hidden, since the place bar's own back button handles leaving.
            if (placeView.getVisibility() != View.VISIBLE) {

                showDownloadView();
                cameraBtn.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            handled = true;
        } else {
            // Outside the route panel, back only closes a visible detail panel in normal mode;
            // search mode returns false here.
            if (currMode == normalMode){
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                if (detailView.getVisibility() == View.VISIBLE) {
                    MapLogic.cancelHighLight();
                    MapLogic.removeAllFlags();
                    detailView.setVisibility(View.GONE);
                    detailView.recycleChildView();
                    emptyView.setVisibility(View.GONE);
                    if (itineraryBtn.getVisibility() == View.GONE) {
                        itineraryBtn.setVisibility(View.VISIBLE);
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }

    private LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {
        @Override
        public void onChange() {
        }
    };

    private ThemeChangeListener themeListener = new ThemeChangeListener() {
        @Override
        public void onChange() {
        }
    };

    /**
     * On confirm the app and location services are stopped before close().
     */
    private void creatDialogOfExit() {
        DialogShowLogic.showExitDialog(com.login.R.string.sExitPrompt_map, this, new ClickCallBack() {
            @Override
            public void onCallBack(int pos) {
                AppStatusService.actionStop();
                LocationService.actionStop();
                close();
            }
        });
    }

    /**
     * Starts at 4, so the first status broadcast with any other value updates the compass icon.
     * Example: statuses 1, 1, 3 give a selected icon, then no message, then a deselected one.
     */
    private int lastGpsStatue = 4;
    /**
     * Called by gpsStatusChangeReceiver. Only a change of status sends CHANGE_COMPASS_IMG; a
     * repeated status is dropped.
     */
    private GpsStatusChangeReceiver.GpsStatueChangeListener gpsStatueListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {

        @Override
        public void gpsStatueChange(int statue) {
            if (lastGpsStatue != statue) {
                lastGpsStatue = statue;
                if (statue == 1) {
                    mHandle.sendMessage(mHandle.obtainMessage(CHANGE_COMPASS_IMG, 1));
                } else {
                    mHandle.sendMessage(mHandle.obtainMessage(CHANGE_COMPASS_IMG, -1));
                }
            }
        }
    };
    /**
     * Posted by the recenter click after ten seconds. It starts listening for positions so
     * gpsListener can switch to navigation.
     */
    private Runnable toNaviRunn = new Runnable() {
        public void run() {
            registerReceiver();
        }

    };
    /**
     * Watches position broadcasts after a recenter. A map still following the car, with no route
     * or place panel open and a speed above 20 / 3.6 (about 5.56), starts NavigationActivity. In
     * both cases the receiver is then unregistered, so it acts on a single position with extras.
     */
    private GPSBroadcastReceiver.GpsListener gpsListener = new GPSBroadcastReceiver.GpsListener() {
        public void onGpsReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.synoria.action.service.position")) {
                if (intent.getExtras() != null) {
                    MyLocation gpsLocation = new MyLocation(intent.getExtras());
                    // A visible recenter button means the map moved off the car again, so
                    // listening stops without navigating.
                    if (recenterBtn.getVisibility() == View.GONE) {
                        // Example: a speed of 6 passes the 5.56 threshold, while 5 only waits for
                        // the next position.
                        if (drivierRouteSetView.getVisibility() == View.GONE && placeView.getVisibility() == View.GONE  && gpsLocation!=null&&gpsLocation.getSpeed() > 20 / 3.6f) {
                            clearAllExcepterSynoria();
                            Intent naviIntent = new Intent(DriverMapMainActivity.this, NavigationActivity.class);
                            naviIntent.putExtra("key", false);
                            naviIntent.putExtra("transport", 0);
                            startActivity(naviIntent);
                            unregisterReceiver(gpsReceiver);
                            gpsReceiver = null;
                            isAnalogNavi = true;
                        }
                    } else {
                        // Stops listening after the first position received with the map off the
                        // car.
                        unregisterReceiver(gpsReceiver);
                        gpsReceiver = null;
                    }
                }
            }
        }
    };

    /**
     * Moves the highlighted entry of the route book on each position or route-book broadcast.
     */
    private GPSBroadcastReceiver.GpsListener routeBookGpsListener = new GPSBroadcastReceiver.GpsListener() {
        public void onGpsReceive(Context context, Intent intent) {
            if (detailView != null) {
                detailView.changeRouteBookLightItem();
            }
        }
    };

    /**
     * Runs 100 ms later on a Handler bound to the calling thread's looper. It shows the top,
     * bottom, map-mode and download controls again. After a drag it also brings back what the drag
     * hid, and on the plain map it rechecks the download strip.
     */
    private void setControlsVisible() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rlTopView.getVisibility() == View.GONE) {
                    rlTopView.setVisibility(View.VISIBLE);
                }
                if (bottomView.getVisibility() == View.GONE) {
                    bottomView.setVisibility(View.VISIBLE);
                }
                if (llTopMapModeImg.getVisibility() == View.GONE) {
                    llTopMapModeImg.setVisibility(View.VISIBLE);
                }
                if (llDownload.getVisibility() == View.GONE) {
                    llDownload.setVisibility(View.VISIBLE);
                }

                // The detail panel, recenter button and compass come back only after a real drag;
                // isMove is consumed here.
                if (isMove) {
                    if (isShowDetail) {
                        detailView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                        isShowDetail = false;
                    }
                    if (recenterBtn.getVisibility() == View.GONE) {
                        recenterBtn.setVisibility(View.VISIBLE);
                    }
                    if (llCompass.getVisibility() == View.GONE) {
                        llCompass.setVisibility(View.VISIBLE);
                    }
                    isMove = false;
                }

                // The camera button and download check belong to the plain map only, not to the
                // route panel or place bar.
                if (drivierRouteSetView.getVisibility() != View.VISIBLE && placeView.getVisibility() != View.VISIBLE) {
                    cameraBtn.setVisibility(View.VISIBLE);
                    showDownloadView();
                }
            }
        }, 100);

    }

    /**
     * True while a calculated route is on the map (set by getPOIMessage, routeChangeListener and
     * isHasPath). It changes how map taps and the back key are handled.
     */
    private boolean isRouteMode;
    private boolean isClickMapModeIcon;
    /**
     * Set true before normal navigation starts and false once simulated navigation has been
     * started.
     */
    private boolean isAnalogNavi = true;
    /**
     * Keeps the top map-mode button in step with the detail panel: hidden while a detail is open,
     * and shown on close unless the item is a traffic sign or the route book is up.
     */
    private DetailInfoView.DetailSizeChangeListener detailSizeChangeListener = new DetailInfoView.DetailSizeChangeListener() {
        @Override
        public void onOpen() {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onAssignHeight() {

        }

        @Override
        public void onDetailOpen(InfoBarItem item) {
            if (topMapModeImg.getVisibility() == View.VISIBLE) {
                topMapModeImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDetailClose(InfoBarItem item) {
            // && binds tighter than ||: the button hides for a non-null traffic-sign item, or
            // whenever the route book shows. Otherwise it appears only while the detail panel
            // itself is visible.
            if (item != null && Constant.IsTrafficSignPoi(item.m_OrigPoitype) || detailView.isRouteBookShow()) {
                if (topMapModeImg.getVisibility() == View.VISIBLE) {
                    topMapModeImg.setVisibility(View.GONE);
                }
            } else {
                if (detailView.getVisibility() == View.VISIBLE) {
                    if (topMapModeImg.getVisibility() == View.GONE) {
                        topMapModeImg.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void isShowHoverBtn(boolean isShow, InfoBarItem item) {

        }

        // Direct show or hide request from the detail view.
        @Override
        public void isShowTopMapModBtn(boolean isShow) {
            if (!isShow) {
                if (topMapModeImg.getVisibility() == View.VISIBLE) {
                    topMapModeImg.setVisibility(View.GONE);
                }
            } else {
                if (topMapModeImg.getVisibility() == View.GONE) {
                    topMapModeImg.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Callbacks from the detail view: page swipes, route deletion, and clicks on its buttons for
     * route, navigation, simulation and back.
     */
    private DetailViewCallBack detailClickback = new DetailViewCallBack() {
        @Override
        public void onPageSelected(int position, Object obj) {
            // The swiped-to page becomes the current POI and the map recentres on it. isSelectPos
            // is then cleared so later pages use the search highlight rules.
            infoBarItem = (InfoBarItem) obj;
            if (recenterBtn.getVisibility() == View.GONE) {
                recenterBtn.setVisibility(View.VISIBLE);
            }
            setPostion((float) infoBarItem.m_fx, (float) infoBarItem.m_fy);
            if(isSelectPos){
                isSelectPos=false;
            }
        }

        // After a route point is removed, the engine redraws the route plan and isHasPath decides
        // between route mode and the plain panel.
        @Override
        public void routeItemDel(boolean isSuccess) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    DialogShowLogic.showDialog(DriverMapMainActivity.this, getString(com.login.R.string.sProcessing), false);
                    CTopWnd.ShowRouteplanPathOnMap();
                    isHasPath();
                }
            });
        }

        @Override
        public void onClick(int id, Object obj) {
            // Opens the route panel collapsed and locks the drawer for either route icon.
            if (id == R.id.detail_iconbutton || id == R.id.taxi_icon_btn) {
                final InfoBarItem item = (InfoBarItem) obj;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                showRouteView(false);
            } else if (id == R.id.ll_navi) {
                MapLogic.isRunn = false;
                InfoBarItem mInfoItem = (InfoBarItem) obj;
                // isClickNavi is set and cleared within this one synchronous block.
                if (!isClickNavi) {
                    isClickNavi = true;
                    // Launched as a route page, this screen finishes and the engine resumes its
                    // navigation. Otherwise the item is saved to search history and a new
                    // NavigationActivity is started.
                    if ("route_paln".equals(action) || "navigation".equals(action)) {
                        NavigationActivity.isByTrafficShowMode = true;
                        finish();
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CTopWnd.OnNaviSimu(true, false);
                            }
                        });
                    } else {
                        if (mInfoItem != null) {
                            SearchLogic.getInstance().saveHistoryItem(mInfoItem);
                        }
                        isAnalogNavi = true;
                        clearAllExcepterSynoria();
                        Intent naviIntent = new Intent(DriverMapMainActivity.this, NavigationActivity.class);
                        naviIntent.putExtra("key", false);
                        naviIntent.putExtra("transport", 0);
                        startActivity(naviIntent);
                    }

                    isClickNavi = false;
                }
            } else if (id == R.id.ll_del_route) {
                // Resets to the plain map. showRoutePage and action are cleared so back() and
                // onDestroy no longer treat this as a route page, every panel is hidden, and the
                // bottom bar is shown.
                action = Intent.ACTION_MAIN;

                showRoutePage = false;
                detailView.setVisibility(View.GONE);
                detailView.recycleChildView();
                emptyView.setVisibility(View.GONE);
                if (itineraryBtn.getVisibility() == View.GONE) {
                    itineraryBtn.setVisibility(View.VISIBLE);
                }
                detailView.hideRouteBook();
                drivierRouteSetView.setVisibility(View.GONE);
                showRouteViewBtn.setVisibility(View.GONE);
                placeView.setVisibility(View.GONE);
                rlBottomView.setVisibility(View.VISIBLE);
                currMode = normalMode;
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.ExitNaviSimu(true); //退出模拟导航
                        CTopWnd.ShowNavigationPath(); //必须加
                        MapLogic.removeAllFlags();
                    }
                });
                SynoriaApplication.isRestoreMainMap = false; // 把地图操作记录标记清空
            } else if (id == R.id.ll_analog_navi) {
                // NavigationActivity with "key" true is started from inside the engine runnable,
                // after OnNaviSimu has run, so the simulation is set up before that screen opens.
                clearAllExcepterSynoria();
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.OnNaviSimu(false, true);
                        Intent intent = new Intent(DriverMapMainActivity.this, NavigationActivity.class);
                        intent.putExtra("key", true);
                        startActivity(intent);
                        isAnalogNavi = false;
                    }
                });
                InfoBarItem analogInfoItem = (InfoBarItem) obj;
                if (analogInfoItem != null) {
                    SearchLogic.getInstance().saveHistoryItem(analogInfoItem);
                }
            } else if (id == R.id.take_photo_btn) {
            } else if (id == R.id.poi_back_btn) {
                // A collapsed panel only hides itself. A full-POI launch clears the map marks and
                // finishes, returning to its caller.
                if (!isShowFullPoi) {
                    if (detailView.isShow()) {
                        detailView.hideView();
                    }
                } else {
                    MapLogic.cancelHighLight();
                    MapLogic.removeAllFlags();
                    finish();
                }
            }
        }

        @Override
        public void getInfoBarItem(InfoBarItem mInfoBarItem) {

        }

        // Keeps the detail item view so onActivityResult can hand it results for request codes 101
        // to 103.
        @Override
        public void getChildView(PoiDetailInfoItemView view) {
            infoItemView = view;
        }

        @Override
        public void updataItem(int position, boolean isDefaultRoute) {
        }
    };
    /**
     * Stops map gestures while the drawer moves. Dragging or settling detaches the gesture
     * callback, and a fully closed drawer reattaches it, so the map does not pan under the drawer.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) {

            // Gestures are only detached if a callback is currently attached.
            switch (newState) {
                case DrawerLayout.STATE_IDLE:
                    break;
                case DrawerLayout.STATE_DRAGGING:
                    if(SynoriaApplication.mGLSurfaceview.getGLGesture() != null){
                        isGestureAvable = false;
                        SynoriaApplication.mGLSurfaceview.setGestureCallBack(null,DriverMapMainActivity.this,isScale());
                    }
                    break;
                case DrawerLayout.STATE_SETTLING:
                    if (SynoriaApplication.mGLSurfaceview.getGLGesture() != null) {
                        isGestureAvable = false;
                        SynoriaApplication.mGLSurfaceview.setGestureCallBack(null, DriverMapMainActivity.this, isScale());
                    }
                    break;
            }
            // A drag that started on the map and ended in a drawer move still gets its hidden
            // controls back.
            if (isMove) {
                setControlsVisible();
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // A slide offset of exactly 0 means the drawer is fully closed; the callback is
            // reattached only if it is still detached.
            if (Float.compare(slideOffset, 0) == 0 && SynoriaApplication.mGLSurfaceview.getGLGesture() == null) {
                isGestureAvable = true;
                SynoriaApplication.mGLSurfaceview.setGestureCallBack(gesture, DriverMapMainActivity.this, isScale());
            }

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        // Same reattachment as a zero slide offset, for the closed event.
        @Override
        public void onDrawerClosed(View drawerView) {
            if (SynoriaApplication.mGLSurfaceview.getGLGesture() == null) {
                isGestureAvable = true;
                SynoriaApplication.mGLSurfaceview.setGestureCallBack(gesture, DriverMapMainActivity.this, isScale());
            }
        }
    };

    /**
     * callResult ignores taps while this is false. The drawer listener clears it during drawer
     * moves and sets it again once the drawer closes.
     */
    boolean isGestureAvable = true;


    private final int POI_REQUEST = 11;
    private ImageView sendToastImg;
    private View llSendToastView;
    private SeekView seekView;

    /**
     * After the seek bar changes scale, the centre may lie in another package, so the download
     * strip is rechecked.
     */
    private ScaleCallBack scaleCallback=new ScaleCallBack() {
        @Override
        public void onScale() {
            showDownloadView();
        }
    };

    private int lastDegree = 0;

    /**
     * In compass mode each sensor reading turns the map through RotateMapRunnable on the engine
     * handler. Any rotation still pending is removed first, so only the newest heading is applied.
     */
    private DireSensorUtil.DirectionListener direListener = new DireSensorUtil.DirectionListener() {
        @Override
        public void onDirection(int degree, float sensorY) {
            if(isCompassMode) {
                int disdegree = degree - lastDegree;
                CTopWnd.SetCompassMode(1);
                // With a positive map angle, the map turns only when the heading moved more than 5
                // degrees since the last turn. Example: lastDegree 90 with a reading of 93 is
                // skipped, while 97 turns the map and stores 97.
                if (CTopWnd.GetAngle() > 0) {
                    if (Math.abs(disdegree) > 5) {
                        RotateMapRunnable.removeFromHandle();
                        RotateMapRunnable runnable = new RotateMapRunnable(degree, compassImg, 0);
                        CommonApplication.zorroHandler.post(runnable);
                        lastDegree = degree;
                    }
                } else {
                    // At an angle of 0 or below every reading turns the map, and lastDegree is not
                    // updated.
                    RotateMapRunnable.removeFromHandle();
                    RotateMapRunnable runnable = new RotateMapRunnable(degree, compassImg, 0);
                    CommonApplication.zorroHandler.post(runnable);
                }
            }
        }
    };

    /**
     * Closes the camera dialog if it is showing. dialogClickId cancels any pending run of it.
     */
    private Runnable dismissCameraDialogRunn=new Runnable() {
        @Override
        public void run() {
            if(null!=mapCameraDialog&&mapCameraDialog.isShowing()){
                mapCameraDialog.dismiss();
            }
        }
    };
    /**
     * Hides the "sent" banner that onActivityResult showed five seconds earlier.
     */
    private Runnable toastRunn=new Runnable() {
        @Override
        public void run() {
            if (llSendToastView.getVisibility() == View.VISIBLE)
                llSendToastView.setVisibility(View.GONE);
        }
    };

    /**
     * Handles a choice in the camera dialog. Text, snapshot and snapchat open for a result, whose
     * code onActivityResult matches to pick the banner icon. Album opens the photo screen without
     * a result. Every choice closes the dialog.
     */
    @Override
    public void dialogClickId(int id) {
        // Cancels any pending auto-dismiss, since the dialog is being closed by this choice.
        mHandle.removeCallbacks(dismissCameraDialogRunn);
        typedArray = ThemeChangeLogic.getViewTyped(this);
        Intent intent = new Intent();
        if (id == R.id.layoutMaptext) {
            intent.setClass(this, ImageTextActivity.class);
            intent.putExtra("style", 2);
            startActivityForResult(intent, MAPTEXT_CODE);
            overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
            mapCameraDialog.dismiss();
        } else if (id == R.id.layoutMapphoto) {
            mapCameraDialog.dismiss();
        } else if (id == R.id.layoutMapAlbum) {
            Intent cameraIntent = new Intent(this, PhotoFragmentActivity.class);
            startActivity(cameraIntent);
            overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
            mapCameraDialog.dismiss();
        } else if (id == R.id.layoutSnapshot) {
            // Bimp.isNewImageTextView is set before the image list starts, so that screen sees it
            // on creation.
            intent = new Intent(this,LocalImageListActivity.class);
            intent.putExtra("style", 9);
            Bimp.isNewImageTextView = true;
            startActivityForResult(intent, SNAPSHOT_CODE);
            overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
            mapCameraDialog.dismiss();
        } else if (id == R.id.layoutSnapchat) {
            intent.setClass(this, ImageTextActivity.class);
            intent.putExtra("style", 10);
            startActivityForResult(intent, SNAPCHAT_CODE);
            mapCameraDialog.dismiss();
        }
    }


    /**
     * The route list's height depends on the screen width, so it is measured again on rotation.
     */
    @Override
    public void landscape() {
        super.landscape();
        Tools.setListViewHeightBasedOnChildren(this,routeListView,routeScrollView,0);
    }

    @Override
    public void portrait() {
        super.portrait();
        Tools.setListViewHeightBasedOnChildren(this,routeListView,routeScrollView,0);
    }

    /**
     * The camera dialog gets its window settings again for the new configuration, if it exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null!=mapCameraDialog) {
            mapCameraDialog.setWindow(this);
        }
    }

    /**
     * Returns the frame found in initView; it is null until initView has run.
     */
    @Override
    public FrameLayout getMapContainer() {
        return mapContainer;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return gesture;
    }

    /**
     * Passed to every setGestureCallBack call in this class.
     */
    @Override
    public boolean isScale() {
        return false;
    }

}
