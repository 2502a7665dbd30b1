package com.synoria.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.common.utils.tools.AppShareLastStatusTool;
import com.common.beans.CommonMPoint;
import com.synoria.CTopWnd;
import com.synoria.baiduspeech.core.mini.ActivityMiniUnit;
import com.synoria.bean.LatLngPoint;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.RealTimeLocHeaderAdapter;
import com.synoria.map.adapters.ScaleCallBack;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.SubwayCityEvent;
import com.synoria.map.fragments.MomentsMapFrament;
import com.synoria.map.fragments.PublicTransportFragment;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.DetailInfoView;
import com.synoria.views.MenuView;
import com.synoria.views.Panoramic720View;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.RouteSetView;
import com.synoria.views.SeekView;
import com.synoria.views.StreetView;
import com.synoria.views.SubmitTaxiOrderView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The main map screen. CTopWnd.initNavSystem opens it with ACTION_MAIN; the other screens open it
 * again (often as a second instance over the first, which ActivityUtils.clearMap2Map trims) to
 * show something on the map. What it shows comes from the intent:
 * <ul>
 * <li>ACTION_MAIN: the plain map; "realIntent" is passed on to the screen it names
 * ("isSetJumpClass" false aims it at this screen instead), "isAddGpsPrompt" asks for location to
 * be switched on, "realtimeloc" shows the users sharing their position.</li>
 * <li>"search_result": the POI panel for "InfoBarItem" within "InfoBarList", highlighted as
 * "poiHighLight", "poitype" and "brandId" say; "mode" 1 shows the place bar titled
 * "poitypeName"; "isShowFullPoi" / "isShowMidPoi" open the panel full or half; "isCalPath"
 * calculates the route to the item and "isAutoNavi" then starts navigation.</li>
 * <li>"isShowSearchFragment": a nearby list over the map, the fragment named "fragmentName" with
 * the extras as its arguments and "nameResId" as title.</li>
 * <li>"showRoute" (action "my_trip"): the route or trip the caller has drawn, with the route
 * panel; "isSwthToSubway" marks a trip drawn on its own (subway-like) map.</li>
 * <li>"isOpenCarRoutePlan", "isOpenTaxi", "isOpenSubway", "isOpenPublicTrans": the route panel
 * for car, taxi, subway or public transport. The panel offers the taxi where the engine says there
 * is one; the taxi's route has the order form under it.</li>
 * <li>"helicopter_mode" ("heliVisitBeanList", "visitBeanPos") or "starthelicopter"
 * ("shoppinghelicopter" package): the helicopter tour over the landmarks.</li>
 * <li>"720_real_picture_map": the map with the 720 street view points.</li>
 * <li>"main_back": back to the plain map; from the mall ("shopping") at "xy" and "level",
 * "showDialog" opens the voice assistant over it.</li>
 * </ul>
 * Engine calls go through CommonApplication.zorroHandler; their answers come back through
 * mHandler.
 */
public class MapActivity extends BaseFragmentMapActivity implements View.OnClickListener {

    /** Title of the last attraction the tour guide spoke about; cleared to let it speak again. */
    public static String ttsTitle = "";
    /** Landmarks of the running helicopter tour, read by TravelBookListActivity ("needGetData"). */
    public static List<HeliVisitBean> heliVisitBeanList = new ArrayList<HeliVisitBean>();

    public static final int NORMAL_MODE_VALUE = 0;
    public static final int SEARCH_MODE_VALUE = 1;
    public static final int HELICOPTER_MODE_VALUE = 2;
    /** 0 the plain map, 1 a search result with its place bar, 2 the helicopter tour. */
    public int currMode = NORMAL_MODE_VALUE;

    private static final String ACTION_HELICOPTER = "helicopter_mode";
    private static final String ACTION_720_PICTURE = "720_real_picture_map";
    private static final int HELICOPTER_MODE = 404;
    private static final int TRAFFIC_TYPE_CAR = 0;
    private static final int TRAFFIC_TYPE_PUBLIC = 4;
    private static final int TRAFFIC_TYPE_SUBWAY = 6;
    private static final int TRAFFIC_TYPE_TAXI = 9;

    /**
     * Opens a map screen with a nearby list over it. The bundle names the fragment
     * ("fragmentName") and carries its arguments ("category", "nameResId", "sortType" ...).
     */
    public static void startMapActivityWithNearSearchFragment(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MapActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("isShowSearchFragment", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens a map screen with the moments around the map centre over it. */
    public static void startMapActivityWithMoments(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("fragmentName", MomentsMapFrament.class.getName());
        bundle.putBoolean("canScroll", true);
        startMapActivityWithNearSearchFragment(context, bundle);
    }

    /** Opens the map with the 720 street view points shown; extras may be null. */
    public static void startMapActivityWith720RealPictureMap(Context context, Bundle extras) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.setAction(ACTION_720_PICTURE);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Navigates to DealVoiceLogic.detailInfoBarItem (set by the caller): the map calculates the
     * route to it and starts navigation.
     */
    public static void startNavi(Context context) {
        InfoBarItem item = com.synoria.baiduspeech.DealVoiceLogic.detailInfoBarItem;
        if (item == null) {
            return;
        }
        if (ActivityUtils.isExist2Map()) {
            ActivityUtils.clearMap2Map();
        }
        MapLogic.cancelHighLight();
        MapLogic.removeAllFlags();
        ArrayList<InfoBarItem> list = new ArrayList<InfoBarItem>();
        list.add(item);
        Intent intent = new Intent(context, MapActivity.class);
        intent.setAction("search_result");
        intent.putExtra("InfoBarItem", item);
        intent.putExtra("InfoBarList", list);
        intent.putExtra("isCalPath", true);
        intent.putExtra("isAutoNavi", true);
        intent.putExtra("mode", SEARCH_MODE_VALUE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private Context mContext;
    private String action;
    private DrawerLayout drawerLayout;
    private MenuView menuView;
    private CustomRelativeLayout cusRelView;
    private FrameLayout mapContainer;
    private View rlTopView, llCompass, placeView, llDownload, emptyView;
    private ImageView menuBtn, itineraryBtn, compassImg, recenterBtn, downloadBtn;
    private TextView searchTextView, placeNameTv;
    private ImageView placeBackBtn, delPlaceBtn;
    private SeekView seekView;
    private DetailInfoView detailView;
    private PoiDetailInfoItemView infoItemView;
    private RouteSetView routeSetView;
    private SubmitTaxiOrderView submitTaxiOrderView;
    private View routeLayout, publicTransportContainer;
    private ImageView routeBackBtn;
    private PublicTransportFragment publicTransportFragment;
    private View fragmentLayout;
    private ImageView fragmentBackBtn;
    private TextView fragmentTitleTv;
    private Fragment nearFragment;
    private View helicopterLayout, heliLookMore;
    private ImageView heliPlayBtn, heliExitBtn;
    private TextView heliLandmarkTv;
    private RecyclerView realTimeLocList;
    private StreetView streetView;
    private Panoramic720View panoramic720View;

    private InfoBarItem infoBarItem;
    private List<InfoBarItem> mInfoBartList;
    private int poiHighLight;
    private int highLightType;
    private int brandId;
    private boolean isShowFullPoi, isShowMidPoi, isSelectPos, isCompassMode, isMove;
    private boolean isRouteMode;
    private boolean isShowSubway;
    private int currTrafficType = TRAFFIC_TYPE_CAR;
    private int routeListClickItem;

    private int visitListPosition;
    private int positionFromTravelBook = -1;
    private volatile boolean isAutoRotation, isStartVisitRotation;

    private float lastX, lastY;
    private GpsStatusChangeReceiver gpsStatusChangeReceiver;
    private BroadcastReceiver mapCommandReceiver;

    private static final int SHOW_TOAST = 1;
    private static final int HIDE_SEEKVIEW = 2;
    private static final int SHOW_DOWNLOAD_BTN = 3;
    private static final int PATH_CALCULATED = 4;
    private static final int NO_SUPPORT_PATH_CALC = 5;
    private static final int CHANGE_COMPASS_IMG = 6;
    private static final int REFRESH_SELECT_DATA = 7;
    private static final int SHOW_LANDMARK = 8;
    private static final int HELI_LANDMARKS_LOADED = 9;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case SHOW_TOAST:
                    Tools.showToast(com.login.R.string.sNoRouteExists);
                    DialogShowLogic.dimissDialog();
                    break;
                case NO_SUPPORT_PATH_CALC:
                    Tools.showToast(com.login.R.string.sPathCalNotSupprt);
                    DialogShowLogic.dimissDialog();
                    break;
                case HIDE_SEEKVIEW:
                    seekView.setVisibility(View.GONE);
                    break;
                case SHOW_DOWNLOAD_BTN:
                    // The download button is offered where the map under the centre is missing.
                    boolean isHasDownload = (Boolean) msg.obj;
                    llDownload.setVisibility(isHasDownload ? View.GONE : View.VISIBLE);
                    break;
                case PATH_CALCULATED:
                    DialogShowLogic.dimissDialog();
                    if (routeSetView.getVisibility() == View.VISIBLE) {
                        routeSetView.initRouteData(currTrafficType, true);
                    }
                    if (currTrafficType == TRAFFIC_TYPE_TAXI) {
                        showTaxiPrices();
                    }
                    if (msg.arg1 == 1) {
                        startNavigation(false);
                    }
                    break;
                case CHANGE_COMPASS_IMG:
                    compassImg.setSelected((Boolean) msg.obj);
                    break;
                case REFRESH_SELECT_DATA:
                    isShowFullPoi = false;
                    showDetailView(mInfoBartList, infoBarItem, false);
                    break;
                case SHOW_LANDMARK:
                    heliLandmarkTv.setText((String) msg.obj);
                    break;
                case HELI_LANDMARKS_LOADED:
                    @SuppressWarnings("unchecked")
                    List<HeliVisitBean> beans = (List<HeliVisitBean>) msg.obj;
                    enterHelicopterMode(beans, 0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setPageName("MapActivity");
        // The side menu shows the currency; on a first start none is stored yet.
        Tools.setCurrency();
        setContentView(R.layout.activity_map);
        AppStatusService.bMap = true;
        initView();
        menuView.initMenuView();
        initListener();
        initReceiver();
        RouteLogic.getInstance().addListener(routeChangeListener);
        LanguageChangeLogic.addLanguageListener(languageListener);
        EventBus.getDefault().register(this);
        dealJumpLogic(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        dealJumpLogic(intent);
    }

    private void initView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuView = (MenuView) findViewById(R.id.menuView);
        DrawerLayout.LayoutParams menuParams = (DrawerLayout.LayoutParams) menuView.getLayoutParams();
        // The drawer takes four fifths of the screen width.
        menuParams.width = Tools.getScreenWidth(mContext) * 4 / 5;
        menuView.setLayoutParams(menuParams);
        menuView.initTopImageHeight(menuParams.width);
        menuView.setClickCallback(menuClickCallBack);

        cusRelView = (CustomRelativeLayout) findViewById(R.id.cus_rel_view);
        cusRelView.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                detailView.setMaxHeight(h);
                detailView.setPicH(w);
            }
        });
        mapContainer = (FrameLayout) findViewById(R.id.map_container);

        rlTopView = findViewById(R.id.rl_top_view);
        menuBtn = (ImageView) findViewById(com.login.R.id.menu_list);
        searchTextView = (TextView) findViewById(com.login.R.id.searchtextview);
        itineraryBtn = (ImageView) findViewById(com.login.R.id.itinerary);

        placeView = findViewById(R.id.place_view);
        placeBackBtn = (ImageView) findViewById(R.id.place_back_img);
        placeNameTv = (TextView) findViewById(R.id.place_name_tv);
        delPlaceBtn = (ImageView) findViewById(R.id.del_place_img);

        llCompass = findViewById(R.id.ll_compass);
        compassImg = (ImageView) findViewById(com.login.R.id.compass);
        recenterBtn = (ImageView) findViewById(com.login.R.id.recenter);
        seekView = (SeekView) findViewById(R.id.seekView);
        llDownload = findViewById(R.id.ll_download);
        downloadBtn = (ImageView) findViewById(com.login.R.id.download_btn);

        emptyView = findViewById(R.id.empty_view);
        detailView = (DetailInfoView) findViewById(R.id.info_detail_view);

        routeLayout = findViewById(R.id.route_layout);
        routeBackBtn = (ImageView) findViewById(R.id.route_back_btn);
        routeSetView = (RouteSetView) findViewById(R.id.route_set_view);
        submitTaxiOrderView = (SubmitTaxiOrderView) findViewById(R.id.submit_taxi_order_view);
        publicTransportContainer = findViewById(R.id.public_transport_container);

        fragmentLayout = findViewById(R.id.fragment_layout);
        fragmentBackBtn = (ImageView) findViewById(R.id.fragment_back_img);
        fragmentTitleTv = (TextView) findViewById(R.id.fragment_title_tv);

        helicopterLayout = findViewById(R.id.helicopter_layout);
        heliLandmarkTv = (TextView) findViewById(R.id.heli_landmark_tv);
        heliPlayBtn = (ImageView) findViewById(R.id.heli_play_btn);
        heliLookMore = findViewById(R.id.rl_heli_look_more);
        heliExitBtn = (ImageView) findViewById(R.id.heli_exit_btn);

        realTimeLocList = (RecyclerView) findViewById(R.id.real_time_loc_list);
        streetView = (StreetView) findViewById(R.id.street_view);
        panoramic720View = (Panoramic720View) findViewById(R.id.panoramic_720_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        realTimeLocList.setLayoutManager(layoutManager);
    }

    private void initListener() {
        menuBtn.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        itineraryBtn.setOnClickListener(this);
        placeBackBtn.setOnClickListener(this);
        placeNameTv.setOnClickListener(this);
        delPlaceBtn.setOnClickListener(this);
        compassImg.setOnClickListener(this);
        recenterBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        routeBackBtn.setOnClickListener(this);
        fragmentBackBtn.setOnClickListener(this);
        heliPlayBtn.setOnClickListener(this);
        heliLookMore.setOnClickListener(this);
        heliExitBtn.setOnClickListener(this);

        routeSetView.setRouteItemClickCallback(new RouteSetView.RouteItemClickCallback() {
            @Override
            public void onItemCallback(int position, int trafficType) {
                // The start (0) or the destination (1) is picked in the search screen, which hands
                // it to RouteLogic; routeChangeListener then plans with it.
                routeListClickItem = position;
                SynoriaApplication.currState = 1;
                startActivity(new Intent(mContext, SearchActivity.class));
            }
        });
        routeSetView.setSwitchTrafficTypeCallback(new RouteSetView.SwitchTrafficTypeCallback() {
            @Override
            public void onCallback(int type) {
                DialogShowLogic.dimissDialog();
                switchTrafficType(type);
            }

            @Override
            public void showLoading() {
                DialogShowLogic.showDialog(mContext, getString(com.login.R.string.sProcessing), false);
            }

            @Override
            public void disMissLoading() {
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void downloadFail() {
                DialogShowLogic.dimissDialog();
                Tools.showToast(com.login.R.string.sLoadFailed);
            }
        });
        routeSetView.setSwitchPointClickCallbackk(new RouteSetView.SwitchPointClickCallback() {
            @Override
            public void onCallback() {
                calculatePath(false);
            }
        });
        // The taxi order form: its submit button, or 0 to fetch the prices again.
        submitTaxiOrderView.setClickCallBack(new ClickCallBack() {
            @Override
            public void onCallBack(int id) {
                if (id != R.id.taxi_submit_btn) {
                    showTaxiPrices();
                    return;
                }
                DialogShowLogic.showDialog(mContext, getString(com.login.R.string.sProcessing), false);
                OrderLogic.submitOrder(mContext, submitTaxiOrderView.getOrderBean(routeSetView.getRouteNameList()),
                        submitTaxiOrderView.getOrderPrice(), routeListClickItem, submitTaxiOrderView.getSelectedType(), null);
            }
        });
    }

    private void initReceiver() {
        gpsStatusChangeReceiver = new GpsStatusChangeReceiver(gpsStatueListener);
        IntentFilter gpsStatusFilter = new IntentFilter();
        gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");
        registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);

        // The voice assistant zooms the map, and the position service asks (once a minute, while
        // this screen is on top) for the tour guide to speak about the attraction nearby.
        mapCommandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String what = intent.getAction();
                if ("zoom_in_map".equals(what)) {
                    MapLogic.getInstance().onClickZoomBtn(true);
                } else if ("zoom_out_map".equals(what)) {
                    MapLogic.getInstance().onClickZoomBtn(false);
                } else if ("com.synoria.action.service.recommend.travel".equals(what)) {
                    speakNearbyAttraction();
                }
            }
        };
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("zoom_in_map");
        commandFilter.addAction("zoom_out_map");
        commandFilter.addAction("com.synoria.action.service.recommend.travel");
        registerReceiver(mapCommandReceiver, commandFilter);
    }

    /**
     * Sets the screen up for the intent; see the class comment for the actions and extras.
     */
    private void dealJumpLogic(Intent intent) {
        if (intent == null) {
            return;
        }
        action = intent.getAction();
        poiHighLight = intent.getIntExtra("poiHighLight", 0);
        highLightType = intent.getIntExtra("poitype", 0);
        brandId = intent.getIntExtra("brandId", 0);
        isShowFullPoi = intent.getBooleanExtra("isShowFullPoi", false);
        isShowMidPoi = intent.getBooleanExtra("isShowMidPoi", false);

        if (intent.getBooleanExtra("isShowSearchFragment", false)) {
            showNearSearchFragment(intent.getExtras());
        } else if ("search_result".equals(action)) {
            currMode = intent.getIntExtra("mode", NORMAL_MODE_VALUE);
            showSearchResult(intent);
        } else if (ACTION_HELICOPTER.equals(action)) {
            @SuppressWarnings("unchecked")
            List<HeliVisitBean> beans = (List<HeliVisitBean>) intent.getSerializableExtra("heliVisitBeanList");
            enterHelicopterMode(beans, intent.getIntExtra("visitBeanPos", 0));
        } else if (intent.getBooleanExtra("starthelicopter", false)) {
            int packageId = intent.getIntExtra("shoppinghelicopter", -1);
            loadHelicopterLandmarks(packageId);
        } else if (ACTION_720_PICTURE.equals(action)) {
            set720PictureMap(true);
        } else if (intent.getBooleanExtra("showRoute", false)) {
            isShowSubway = intent.getBooleanExtra("isSwthToSubway", false);
            SynoriaApplication.isSubway = isShowSubway;
            showRoutePage();
        } else if (intent.getBooleanExtra("isOpenCarRoutePlan", false)) {
            openRoutePlan(TRAFFIC_TYPE_CAR);
        } else if (intent.getBooleanExtra("isOpenTaxi", false)) {
            openRoutePlan(TRAFFIC_TYPE_TAXI);
        } else if (intent.getBooleanExtra("isOpenSubway", false)) {
            openRoutePlan(TRAFFIC_TYPE_SUBWAY);
        } else if (intent.getBooleanExtra("isOpenPublicTrans", false)) {
            openRoutePlan(TRAFFIC_TYPE_PUBLIC);
        } else if ("main_back".equals(action)) {
            backToMainMap(intent);
        } else if (Intent.ACTION_MAIN.equals(action)) {
            startMainMap(intent);
        }
        if (intent.getBooleanExtra("realtimeloc", false)) {
            showRealTimeLocation();
        }
    }

    /**
     * The plain map as the app opens it: the background services run, the wrapped "realIntent"
     * is passed on when it names a screen of this app, and the user is asked to switch location on.
     */
    private void startMainMap(Intent intent) {
        AppStatusService.actionStart();
        LocationService.actionStart();
        Intent realIntent = (Intent) intent.getParcelableExtra("realIntent");
        boolean isSetJumpClass = intent.getBooleanExtra("isSetJumpClass", true);
        if (realIntent != null) {
            if (isSetJumpClass) {
                ComponentName target = realIntent.resolveActivity(getPackageManager());
                if (target != null && getPackageName().equals(target.getPackageName())) {
                    realIntent.setComponent(target);
                    realIntent.setFlags(realIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    startActivity(realIntent);
                }
            } else {
                realIntent.setClass(this, MapActivity.class);
                startActivity(realIntent);
            }
        }
        if (intent.getBooleanExtra("isAddGpsPrompt", false) && !Tools.isOpenLocation(mContext)) {
            DialogShowLogic.showGpsDialog(mContext);
        }
    }

    /**
     * Back to the plain map. From the mall the map is put at "xy" ("x,y" in map units) and
     * "level"; "showDialog" opens the voice assistant over it.
     */
    private void backToMainMap(Intent intent) {
        closeDetailView();
        hideRouteView();
        currMode = NORMAL_MODE_VALUE;
        placeView.setVisibility(View.GONE);
        if (intent.getBooleanExtra("shopping", false)) {
            String xy = intent.getStringExtra("xy");
            String levelStr = intent.getStringExtra("level");
            if (!TextUtils.isEmpty(xy) && xy.contains(",")) {
                String[] parts = xy.split(",");
                try {
                    final float x = Float.parseFloat(parts[0].trim());
                    final float y = Float.parseFloat(parts[1].trim());
                    final float level = TextUtils.isEmpty(levelStr) ? 0 : Float.parseFloat(levelStr.trim());
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetPosition(x, y);
                            CTopWnd.SetPosStyle(2);
                            if (level > 0) {
                                CTopWnd.SetLevel(level);
                            }
                            MapLogic.refreshMap();
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // The voice assistant asks for its dialog over the map.
        if (intent.getBooleanExtra("showDialog", false) && ActivityMiniUnit.finished) {
            startActivity(new Intent(mContext, ActivityMiniUnit.class));
        }
        MapLogic.refreshMap();
    }

    private void showSearchResult(Intent intent) {
        infoBarItem = (InfoBarItem) intent.getSerializableExtra("InfoBarItem");
        @SuppressWarnings("unchecked")
        List<InfoBarItem> list = (List<InfoBarItem>) intent.getSerializableExtra("InfoBarList");
        mInfoBartList = list;
        if (infoBarItem == null) {
            return;
        }
        // A caller may send the item alone (a route to it, a spoken address).
        if (mInfoBartList == null || mInfoBartList.isEmpty()) {
            mInfoBartList = new ArrayList<InfoBarItem>();
            mInfoBartList.add(infoBarItem);
        }
        isSelectPos = false;
        MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
        String poiTypeName = intent.getStringExtra("poitypeName");
        // Title: the item's remark, else the search words, else the item's name.
        if (!TextUtils.isEmpty(infoBarItem.remark)) {
            placeNameTv.setText(infoBarItem.remark);
        } else if (!TextUtils.isEmpty(poiTypeName)) {
            placeNameTv.setText(poiTypeName);
        } else {
            placeNameTv.setText(infoBarItem.m_strSimpleName);
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MapLogic.poi2MapSet(infoBarItem, intent.getBooleanExtra("clickMapBtn", false));
        if (intent.getBooleanExtra("isCalPath", false)) {
            currTrafficType = SettingUtil.getInstance().getTransSpecies();
            openRouteView();
            routeTo(infoBarItem, intent.getBooleanExtra("isAutoNavi", false));
        } else {
            showDetailView(mInfoBartList, infoBarItem, true);
        }
    }

    /**
     * Shows the POI panel. Unless it is to open full (or half, "isShowMidPoi"), it starts
     * collapsed at the panel's own collapsed height.
     */
    private void showDetailView(List<InfoBarItem> barList, InfoBarItem item, boolean isSlide) {
        if (barList == null || item == null) {
            return;
        }
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sProcessing), false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        itineraryBtn.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailView.getLayoutParams();
        if (isShowFullPoi) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (isShowMidPoi) {
            params.height = Tools.dip2px(this, 240);
        } else {
            params.height = Tools.dip2px(this, detailView.getDefaultShowHeight());
        }
        detailView.setLayoutParams(params);
        detailView.showDetail(barList, item, detailClickback, isShowFullPoi, isSlide, 0);
        detailView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        if (currMode == SEARCH_MODE_VALUE) {
            placeView.setVisibility(View.VISIBLE);
            rlTopView.setVisibility(View.GONE);
        }
        // The map moves to the item when it leads the list (or is alone in it).
        int currItem = 0;
        for (int i = 0; i < barList.size(); i++) {
            if (barList.get(i).m_nPoiId == item.m_nPoiId) {
                currItem = i;
                break;
            }
        }
        if (currItem == 0 || barList.size() <= 1) {
            recenterBtn.setVisibility(View.VISIBLE);
            setPostion((float) item.m_fx, (float) item.m_fy);
        } else {
            DialogShowLogic.dimissDialog();
        }
    }

    /**
     * Moves the map to the item and highlights it: with poiHighLight 2 or a tapped point also its
     * kind (poitype, the brand, or its own type). A boobuz item at (0, 0) has no position.
     */
    private void setPostion(final float x, final float y) {
        if (infoBarItem == null || (infoBarItem.isBoobuz && Float.compare(x, 0f) == 0 && Float.compare(y, 0f) == 0)) {
            DialogShowLogic.dimissDialog();
            return;
        }
        if (!Constant.IsTrafficSignPoi(infoBarItem.m_OrigPoitype)) {
            MapLogic.setFlagPositionNoRefresh(true, CTopWnd.GetNextPtType(), x, y);
        }
        final InfoBarItem item = infoBarItem;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetPosition(x, y);
                CTopWnd.SetPosStyle(2);
                CTopWnd.SetSearchedPoiId(item.m_nPoiId);
                if (poiHighLight == 2 || isSelectPos) {
                    if (highLightType != 0 && brandId > 0) {
                        CTopWnd.SetBrandShowType(highLightType, brandId);
                    } else if (highLightType != 0) {
                        CTopWnd.SetPoiShowType(highLightType);
                    } else {
                        CTopWnd.SetPoiShowType(item.m_OrigPoitype);
                    }
                }
                DialogShowLogic.dimissDialog();
                MapLogic.refreshMap();
            }
        });
    }

    private void closeDetailView() {
        if (detailView.getVisibility() == View.VISIBLE) {
            detailView.setVisibility(View.GONE);
            detailView.recycleChildView();
            emptyView.setVisibility(View.GONE);
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
        }
        itineraryBtn.setVisibility(View.VISIBLE);
    }

    /** Removes the search result and returns to the plain map. */
    private void clearSearchResult() {
        isShowFullPoi = false;
        closeDetailView();
        placeView.setVisibility(View.GONE);
        rlTopView.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        currMode = NORMAL_MODE_VALUE;
        mInfoBartList = null;
        infoBarItem = null;
        action = Intent.ACTION_MAIN;
        showDownloadView();
    }

    private DetailViewCallBack detailClickback = new DetailViewCallBack() {
        @Override
        public void getInfoBarItem(InfoBarItem item) {
            infoBarItem = item;
        }

        @Override
        public void routeItemDel(boolean isDel) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.ShowRouteplanPathOnMap();
                    MapLogic.refreshMap();
                }
            });
        }

        @Override
        public void updataItem(int position, boolean isDefaultRoute) {
        }

        @Override
        public void onClick(int id, Object data) {
            if (id == R.id.ll_navi) {
                InfoBarItem item = data instanceof InfoBarItem ? (InfoBarItem) data : infoBarItem;
                if (item != null) {
                    SearchLogic.getInstance().saveHistoryItem(item);
                }
                startNavigation(false);
            } else if (id == R.id.ll_analog_navi) {
                startNavigation(true);
            } else if (id == R.id.ll_del_route) {
                hideRouteView();
                closeDetailView();
            } else if (data instanceof InfoBarItem) {
                // The route button of the panel: plan the way to this place.
                openRouteView();
                routeTo((InfoBarItem) data, false);
            }
        }

        @Override
        public void onPageSelected(int position, Object data) {
            if (!(data instanceof InfoBarItem)) {
                return;
            }
            infoBarItem = (InfoBarItem) data;
            recenterBtn.setVisibility(View.VISIBLE);
            setPostion((float) infoBarItem.m_fx, (float) infoBarItem.m_fy);
            isSelectPos = false;
        }

        @Override
        public void getChildView(PoiDetailInfoItemView poiDetailInfoItemView) {
            infoItemView = poiDetailInfoItemView;
        }
    };

    // ------------------------------------------------------------------------------------------
    // routes
    // ------------------------------------------------------------------------------------------

    public boolean isShowRouteSetView() {
        return routeLayout != null && routeLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isShowSubway() {
        return isShowSubway;
    }

    private void openRouteView() {
        routeLayout.setVisibility(View.VISIBLE);
        rlTopView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        routeSetView.setIsShowTaxi(currTrafficType == TRAFFIC_TYPE_TAXI || CTopWnd.IsTaxiAvailable());
        routeSetView.setTrafficType(currTrafficType);
        routeSetView.initRouteData(currTrafficType, false);
        showTaxiOrderForm();
    }

    /** The taxi's route has its order form, which waits for a kind of taxi with its price. */
    private void showTaxiOrderForm() {
        submitTaxiOrderView.setVisibility(currTrafficType == TRAFFIC_TYPE_TAXI ? View.VISIBLE : View.GONE);
        submitTaxiOrderView.setSubmitBtnIsClickable(false);
    }

    /** The taxi's prices for the route, once its departure and destination are set. */
    private void showTaxiPrices() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                final String[] points = CTopWnd.GetTaxiRoutePlanList();
                if (!CTopWnd.IsDepDestSet() || points == null || points.length < 2) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        submitTaxiOrderView.getCarTypePrice(points[0], points[1]);
                    }
                });
            }
        });
    }

    /** A kind of taxi with its price was chosen in the order form: the order can be submitted. */
    @Subscribe
    public void onEvent(SubwayCityEvent event) {
        submitTaxiOrderView.setSubmitBtnIsClickable(true);
    }

    /** The route panel for one kind of traffic, from the map's buttons elsewhere. */
    private void openRoutePlan(int trafficType) {
        currTrafficType = trafficType;
        isRouteMode = true;
        closeDetailView();
        openRouteView();
        if (trafficType == TRAFFIC_TYPE_SUBWAY) {
            isShowSubway = true;
            SynoriaApplication.isSubway = true;
        }
        if (trafficType == TRAFFIC_TYPE_PUBLIC) {
            showPublicTransport();
        } else {
            hidePublicTransport();
        }
    }

    /** The route or trip the caller has drawn, shown with the route panel. */
    private void showRoutePage() {
        isRouteMode = true;
        closeDetailView();
        openRouteView();
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sCalculating), false);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetCenterRatio(0.5f, 0.5f);
                CTopWnd.SetLevelCenterForRouteplan();
                MapLogic.refreshMap();
                mHandler.sendMessage(mHandler.obtainMessage(PATH_CALCULATED, 0, 0));
            }
        });
    }

    private void hideRouteView() {
        if (routeLayout.getVisibility() == View.VISIBLE) {
            routeLayout.setVisibility(View.GONE);
            routeSetView.setTextToDefault();
        }
        hidePublicTransport();
        rlTopView.setVisibility(currMode == SEARCH_MODE_VALUE ? View.GONE : View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (isRouteMode) {
            isRouteMode = false;
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.ClearRoutePlanPath();
                    MapLogic.refreshMap();
                }
            });
        }
        if (isShowSubway) {
            isShowSubway = false;
            MapLogic.subway2normal(true);
        }
    }

    private void switchTrafficType(int type) {
        currTrafficType = type;
        SettingUtil.getInstance().saveTransSpecies(type);
        showTaxiOrderForm();
        if (type == TRAFFIC_TYPE_PUBLIC) {
            showPublicTransport();
            publicTransportFragment.regetData(false);
            return;
        }
        hidePublicTransport();
        if (type == TRAFFIC_TYPE_SUBWAY) {
            isShowSubway = true;
            SynoriaApplication.isSubway = true;
        } else if (isShowSubway) {
            isShowSubway = false;
            MapLogic.subway2normal(false);
        }
        calculatePath(false);
    }

    private void showPublicTransport() {
        publicTransportContainer.setVisibility(View.VISIBLE);
        if (publicTransportFragment == null) {
            publicTransportFragment = new PublicTransportFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.public_transport_container, publicTransportFragment).commitNowAllowingStateLoss();
        }
    }

    private void hidePublicTransport() {
        if (publicTransportFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(publicTransportFragment).commitAllowingStateLoss();
            publicTransportFragment = null;
        }
        publicTransportContainer.setVisibility(View.GONE);
    }

    /**
     * Plans the route from the car to the item; with autoNavi navigation starts once it is found.
     */
    private void routeTo(final InfoBarItem item, final boolean autoNavi) {
        if (item == null) {
            return;
        }
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sCalculating), false);
        isRouteMode = true;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.OnMapViewStyleChanged(3);
                CTopWnd.SetPosStyle(2);
                float x = (float) item.m_fx;
                float y = (float) item.m_fy;
                if (!CTopWnd.IsPathCalcSupported(x, y)) {
                    mHandler.sendEmptyMessage(NO_SUPPORT_PATH_CALC);
                    return;
                }
                boolean bSuccess = CTopWnd.CalculatePath(x, y, item.m_nPoiId, CTopWnd.GetNextPtType());
                CTopWnd.SetLevelCenterForRouteplan();
                CTopWnd.SetPoiShowType(-1);
                CTopWnd.SetSearchedPoiId(-1);
                if (!bSuccess) {
                    mHandler.sendEmptyMessage(SHOW_TOAST);
                    return;
                }
                mHandler.sendMessage(mHandler.obtainMessage(PATH_CALCULATED, autoNavi ? 1 : 0, 0));
            }
        });
    }

    /** Plans again between the start and destination set in the route panel. */
    private void calculatePath(final boolean autoNavi) {
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sCalculating), false);
        final int trafficType = currTrafficType;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!CTopWnd.IsDepDestSet()) {
                    mHandler.sendMessage(mHandler.obtainMessage(PATH_CALCULATED, 0, 0));
                    return;
                }
                boolean bSuccess = CTopWnd.ReCalculatePath(trafficType, true);
                CTopWnd.SetLevelCenterForRouteplan();
                MapLogic.refreshMap();
                if (!bSuccess) {
                    mHandler.sendEmptyMessage(SHOW_TOAST);
                    return;
                }
                mHandler.sendMessage(mHandler.obtainMessage(PATH_CALCULATED, autoNavi ? 1 : 0, 0));
            }
        });
    }

    /**
     * A start or destination was picked in the search screen (SynoriaApplication.currState 1):
     * it goes into the route at the row that was tapped.
     */
    private DataChangeListener routeChangeListener = new DataChangeListener() {
        @Override
        public void onChange(Object o) {
            if (!(o instanceof RouteBean)) {
                return;
            }
            final RouteBean routeBean = (RouteBean) o;
            closeDetailView();
            if (routeLayout.getVisibility() != View.VISIBLE) {
                openRouteView();
            }
            DialogShowLogic.showDialog(mContext, getString(com.login.R.string.sCalculating), false);
            final int clickItem = routeListClickItem;
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!CTopWnd.IsPathCalcSupported((float) routeBean.getX(), (float) routeBean.getY())) {
                        mHandler.sendEmptyMessage(NO_SUPPORT_PATH_CALC);
                        return;
                    }
                    isRouteMode = true;
                    boolean bSuccess = CTopWnd.ProcessClickForRoutePlan(clickItem, (float) routeBean.getX(),
                            (float) routeBean.getY(), routeBean.getPoiId(), routeBean.getName());
                    CTopWnd.SetLevelCenterForRouteplan();
                    MapLogic.refreshMap();
                    if (!bSuccess && CTopWnd.IsDepDestSet()) {
                        mHandler.sendEmptyMessage(SHOW_TOAST);
                        return;
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(PATH_CALCULATED, 0, 0));
                }
            });
        }
    };

    /** Navigation (or its simulation) along the planned route, with the chosen kind of traffic. */
    private void startNavigation(boolean isSimulation) {
        MapLogic.isRunn = false;
        Intent naviIntent = new Intent(this, NavigationActivity.class);
        naviIntent.putExtra("key", isSimulation);
        naviIntent.putExtra("transport", currTrafficType);
        startActivity(naviIntent);
    }

    // ------------------------------------------------------------------------------------------
    // the nearby lists over the map
    // ------------------------------------------------------------------------------------------

    /**
     * Puts the fragment named "fragmentName" over the map, with the extras as its arguments and
     * "nameResId" (or "title") in the title bar.
     */
    private void showNearSearchFragment(Bundle extras) {
        if (extras == null) {
            return;
        }
        String fragmentName = extras.getString("fragmentName");
        if (TextUtils.isEmpty(fragmentName)) {
            return;
        }
        try {
            Fragment fragment = (Fragment) Class.forName(fragmentName).newInstance();
            Bundle args = new Bundle(extras);
            args.remove("isShowSearchFragment");
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
            nearFragment = fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int nameResId = extras.getInt("nameResId", 0);
        String title = extras.getString("title");
        if (nameResId != 0) {
            fragmentTitleTv.setText(nameResId);
        } else if (!TextUtils.isEmpty(title)) {
            fragmentTitleTv.setText(title);
        } else {
            fragmentTitleTv.setText("");
        }
        fragmentLayout.setVisibility(View.VISIBLE);
        rlTopView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private boolean hideNearSearchFragment() {
        if (nearFragment == null) {
            return false;
        }
        getSupportFragmentManager().beginTransaction().remove(nearFragment).commitAllowingStateLoss();
        nearFragment = null;
        fragmentLayout.setVisibility(View.GONE);
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // helicopter tour
    // ------------------------------------------------------------------------------------------

    /**
     * Loads the landmarks of the package (the map centre's when -1): from the offline data, or
     * once they are downloaded.
     */
    private void loadHelicopterLandmarks(final int packageId) {
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sProcessing), false);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int pkg = packageId != -1 ? packageId : CTopWnd.GetMapCenterPackageId();
                List<HeliVisitBean> beans = Tools.initOnlineOfflineHeliData(pkg, new Tools.DownloadHeliDataCallback() {
                    @Override
                    public void onSuccess(int cityId) {
                        loadHelicopterLandmarks(cityId);
                    }
                });
                DialogShowLogic.dimissDialog();
                if (beans != null && !beans.isEmpty()) {
                    mHandler.sendMessage(mHandler.obtainMessage(HELI_LANDMARKS_LOADED, beans));
                }
            }
        });
    }

    private void enterHelicopterMode(List<HeliVisitBean> beans, int position) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        heliVisitBeanList = new ArrayList<HeliVisitBean>(beans);
        visitListPosition = Math.max(0, Math.min(position, heliVisitBeanList.size() - 1));
        currMode = HELICOPTER_MODE_VALUE;
        closeDetailView();
        hideRouteView();
        rlTopView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        helicopterLayout.setVisibility(View.VISIBLE);
        startAutoRotation();
    }

    private void exitHelicopterMode() {
        pauseHeliMode();
        currMode = NORMAL_MODE_VALUE;
        helicopterLayout.setVisibility(View.GONE);
        rlTopView.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        MapLogic.backToDefaultStyle();
        MapLogic.refreshMap();
    }

    private void startAutoRotation() {
        isAutoRotation = true;
        heliPlayBtn.setSelected(true);
        CommonApplication.zorroHandler.removeCallbacks(rotationRunnable);
        CommonApplication.zorroHandler.post(rotationRunnable);
    }

    /** Stops the flight over the landmarks; the map stays where it is. */
    public void stopAutoRotation() {
        isAutoRotation = false;
        isStartVisitRotation = false;
        if (CommonApplication.zorroHandler != null) {
            CommonApplication.zorroHandler.removeCallbacks(rotationRunnable);
        }
    }

    /** Pauses the helicopter tour: the spoken introduction and the flight stop. */
    public void pauseHeliMode() {
        if (currMode != HELICOPTER_MODE_VALUE) {
            return;
        }
        if (SynoriaApplication.m_topWnd != null) {
            SynoriaApplication.m_topWnd.JavaStopTTS();
        }
        stopAutoRotation();
        if (heliPlayBtn != null) {
            heliPlayBtn.setSelected(false);
        }
    }

    /**
     * Runs on zorroHandler: flies to the current landmark, speaks its introduction when the tour
     * guide is on, and turns the map once around it (one degree every 40 ms), then goes on to the
     * next landmark until the list ends.
     */
    private Runnable rotationRunnable = new Runnable() {
        @Override
        public void run() {
            List<HeliVisitBean> beans = heliVisitBeanList;
            if (!isAutoRotation || beans == null || visitListPosition < 0 || visitListPosition >= beans.size()) {
                isAutoRotation = false;
                return;
            }
            HeliVisitBean bean = beans.get(visitListPosition);
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_LANDMARK, bean.getLandMarkName()));
            MPoint point = bean.getmPoint();
            if (point != null) {
                CTopWnd.SetPosition(point.x, point.y);
            }
            CTopWnd.SetPosStyle(2);
            if (bean.getZoomLevel() > 0) {
                CTopWnd.SetLevel(bean.getZoomLevel());
            }
            if (SettingUtil.getInstance().getTourTTsState() && bean.getPoiID() != 0) {
                byte[] intro = Tools.getHeliPoiTTSIntro(CTopWnd.GetMapCenterPackageId(), bean.getPoiID());
                if (intro != null && intro.length > 0) {
                    SynoriaApplication.m_topWnd.JavaSpeak(new String(intro), 0);
                }
            }
            isStartVisitRotation = true;
            float angle = CTopWnd.GetAngle();
            for (int step = 0; step < 360 && isStartVisitRotation; step++) {
                angle += (float) (Math.PI / 180);
                CTopWnd.SetAngle(angle);
                CTopWnd.Apply();
                SynoriaApplication.m_topWnd.JavaUpdate(0);
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (isStartVisitRotation && isAutoRotation && visitListPosition < beans.size() - 1) {
                visitListPosition++;
                CommonApplication.zorroHandler.post(this);
            } else {
                isStartVisitRotation = false;
            }
        }
    };

    // ------------------------------------------------------------------------------------------
    // other map layers
    // ------------------------------------------------------------------------------------------

    private void set720PictureMap(final boolean on) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.Set720DiscoverySwitch(on);
                MapLogic.refreshMap();
            }
        });
        // the 720 pictures around the map position, in the strip over the map's bottom
        if (on) {
            panoramic720View.initData(new Panoramic720View.InitDataCallback() {
                @Override
                public void initDataFinish(boolean isHasData) {
                }
            });
        } else {
            panoramic720View.setIsShow(false);
        }
    }

    /** The drawer's street view switch (SettingUtil): the street view of the map position shows. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(StreetView.StreetEvent event) {
        boolean show = SettingUtil.getInstance().getShowStreetState();
        streetView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            panoramic720View.setIsShow(false);
            MPoint position = CTopWnd.GetPosition();
            streetView.getCurrStreetInfo(position.x, position.y);
        }
    }

    /** Shows the avatars of the users sharing their position, when a share is running. */
    private void showRealTimeLocation() {
        List<Long> userIds = SynoriaApplication.userIds;
        if (SynoriaApplication.realTimeLocId == 0 || userIds == null || userIds.isEmpty()) {
            realTimeLocList.setVisibility(View.GONE);
            return;
        }
        realTimeLocList.setAdapter(new RealTimeLocHeaderAdapter(mContext, userIds));
        realTimeLocList.setVisibility(View.VISIBLE);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint carPoint = CTopWnd.GetCarPosition();
                if (carPoint != null) {
                    CTopWnd.SetPosition(carPoint.x, carPoint.y);
                }
                MapLogic.refreshMap();
            }
        });
    }

    /**
     * The tour guide: speaks about the attraction nearest the position, once for each attraction
     * (ttsTitle keeps the last one).
     */
    private void speakNearbyAttraction() {
        if (!SettingUtil.getInstance().getTourTTsState() || currMode == HELICOPTER_MODE_VALUE) {
            return;
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint carPoint = CTopWnd.GetCarPosition();
                if (carPoint == null) {
                    return;
                }
                CTopWnd.SetSearchCenter(carPoint.x, carPoint.y);
                SearchResultItem[] items = CTopWnd.GetNearbyPoiByType(3001, 0);
                if (items == null || items.length == 0 || items[0] == null) {
                    return;
                }
                String title = items[0].m_strSimpleName;
                if (TextUtils.isEmpty(title) || title.equals(ttsTitle)) {
                    return;
                }
                ttsTitle = title;
                SynoriaApplication.m_topWnd.JavaSpeak(title, 0);
            }
        });
    }

    private MenuView.MenuClickCallBack menuClickCallBack = new MenuView.MenuClickCallBack() {
        @Override
        public void onClick(int id) {
            if (id == R.id.to_street_img) {
                final boolean street = SettingUtil.getInstance().getShowStreetState();
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.SetStreetViewMode(street);
                        MapLogic.refreshMap();
                    }
                });
            } else if (id == R.id.to_720_img) {
                set720PictureMap(menuView.findViewById(R.id.to_720_img).isSelected());
            } else if (id == R.id.to_helicopter_img) {
                hideDrawerMenu();
                loadHelicopterLandmarks(-1);
            } else if (id == R.id.to_ar_img) {
                hideDrawerMenu();
                Intent arIntent = new Intent(mContext, ArActivity.class);
                arIntent.putExtra("shoppinghelicopter", CTopWnd.GetMapCenterPackageId());
                startActivity(arIntent);
            } else if (id == R.id.to_dem_img) {
                hideDrawerMenu();
                LatLngPoint latLng = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
                Intent demIntent = new Intent(mContext, DemWebActivity.class);
                demIntent.putExtra("dlat", latLng.dlat);
                demIntent.putExtra("dlng", latLng.dlng);
                startActivity(demIntent);
            } else {
                MapLogic.refreshMap();
            }
        }
    };

    // ------------------------------------------------------------------------------------------
    // drawer
    // ------------------------------------------------------------------------------------------

    public boolean showDrawerMenu() {
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            menuView.initStatus();
            drawerLayout.openDrawer(Gravity.LEFT);
            return true;
        }
        return false;
    }

    /** Closes the side menu; true when it was open. */
    public boolean hideDrawerMenu() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // map surface
    // ------------------------------------------------------------------------------------------

    @Override
    public ViewGroup getMapContainer() {
        return mapContainer;
    }

    @Override
    public boolean isScale() {
        return true;
    }

    @Override
    public boolean isExistDemView() {
        return false;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return gestureCallBack;
    }

    /**
     * Map gestures: a drag hides the bars until the finger lifts; a tap on a place opens it in the
     * POI panel (with the places of its kind nearby), a tap on nothing closes the panel.
     */
    private GestureCallBack gestureCallBack = new GestureCallBack() {
        @Override
        public void onScrollEnd() {
            showDownloadView();
        }

        @Override
        public void onRotating() {
            Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()), compassImg);
        }

        @Override
        public void onGestureEnd(int mode) {
        }

        @Override
        public void clickSubway() {
        }

        @Override
        public void singleClickBlankMap() {
            if (currMode != HELICOPTER_MODE_VALUE && !isRouteMode) {
                closeDetailView();
            }
        }

        @Override
        public void callBack(int motionAction, int mode, MotionEvent event) {
            switch (motionAction) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    if (currMode == HELICOPTER_MODE_VALUE) {
                        pauseHeliMode();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == 2 || mode == 3 || mode == 4 || mode == 5) {
                        float dx = event.getX() - lastX;
                        float dy = event.getY() - lastY;
                        if (Math.sqrt(dx * dx + dy * dy) > Tools.dp2Px(MapActivity.this, 3)) {
                            CTopWnd.SetPosStyle(2);
                            isMove = true;
                            llCompass.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    llCompass.setVisibility(View.VISIBLE);
                    if (isMove) {
                        recenterBtn.setVisibility(View.VISIBLE);
                        isMove = false;
                    }
                    break;
            }
        }

        @Override
        public void upCallBack(int mode) {
            if (mode == 5) {
                isCompassMode = false;
                Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()), compassImg);
            } else if (mode == 3 && SynoriaApplication.m_topWnd != null) {
                // Engine level to seek bar scale: level 6 gives (26 - 6) + 1 = 21.
                int scale = (26 - (int) SynoriaApplication.m_topWnd.GetLevel()) + 1;
                seekView.setBarStyle(3, scale, SynoriaApplication.m_topWnd, true, scaleCallback);
                seekView.setVisibility(View.VISIBLE);
                mHandler.removeMessages(HIDE_SEEKVIEW);
                mHandler.sendEmptyMessageDelayed(HIDE_SEEKVIEW, 2000);
            }
        }

        @Override
        public void doubleClick() {
            CTopWnd.SetPosStyle(2);
            recenterBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void callResult(Object o, boolean bLongPress) {
            if (currMode == HELICOPTER_MODE_VALUE || !(o instanceof SearchResultItem[])) {
                return;
            }
            final SearchResultItem[] items = (SearchResultItem[]) o;
            if (items.length == 0 || items[0] == null) {
                return;
            }
            isSelectPos = true;
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultItem first = items[0];
                    CTopWnd.SetSearchCenter(first.m_fx, first.m_fy);
                    CTopWnd.SetCurAdmin(first.m_fx, first.m_fy);
                    CTopWnd.SetSearchedPoiId(first.m_poiId);
                    CTopWnd.SetPoiShowType(first.m_OrigPoitype);
                    List<InfoBarItem> list = new ArrayList<InfoBarItem>();
                    boolean isExist = false;
                    SearchResultItem[] results = first.m_poiId != 0
                            ? CTopWnd.GetNearbyPoiByType(first.m_OrigPoitype, 0) : null;
                    if (results != null) {
                        for (SearchResultItem item : Arrays.asList(results)) {
                            if (item == null) {
                                continue;
                            }
                            if (item.m_poiId == first.m_poiId) {
                                isExist = true;
                            }
                            list.add(PoiLogic.getInstance().searchResult2Inforbar(item, 0, ""));
                        }
                    }
                    InfoBarItem selected = PoiLogic.getInstance().searchResult2Inforbar(first, 0, "");
                    if (!isExist) {
                        list.add(0, selected);
                    }
                    infoBarItem = selected;
                    mInfoBartList = list;
                    mHandler.sendEmptyMessage(REFRESH_SELECT_DATA);
                }
            });
        }
    };

    private ScaleCallBack scaleCallback = new ScaleCallBack() {
        @Override
        public void onScale() {
            MapLogic.refreshMap();
        }
    };

    private GpsStatusChangeReceiver.GpsStatueChangeListener gpsStatueListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {
        @Override
        public void gpsStatueChange(int gpsStatue) {
            // The compass shows whether GPS has a fix (status 1).
            mHandler.sendMessage(mHandler.obtainMessage(CHANGE_COMPASS_IMG, gpsStatue == 1));
        }
    };

    private LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {
        @Override
        public void onChange() {
            recreate();
        }
    };

    /** Looks whether the map package under the centre is downloaded (SHOW_DOWNLOAD_BTN). */
    private void showDownloadView() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int mapPackgeId = CTopWnd.GetMapCenterPackageId();
                Tools.SetCurrentPackageId(mapPackgeId);
                boolean isHasDownload = Tools.IsMapDownloaded(mapPackgeId);
                mHandler.sendMessage(mHandler.obtainMessage(SHOW_DOWNLOAD_BTN, isHasDownload));
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // lifecycle
    // ------------------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        AppStatusService.bMap = true;
        SynoriaApplication.currState = 0;
        // The wake word is heard on the map; the Application stops it when any other screen shows.
        SynoriaApplication.getInstance().startVoice();
        menuView.initStatus();
        if (positionFromTravelBook != -1 && heliVisitBeanList != null && !heliVisitBeanList.isEmpty()) {
            enterHelicopterMode(heliVisitBeanList, positionFromTravelBook);
            positionFromTravelBook = -1;
        }
        final float angle = CTopWnd.GetAngle();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
            }
        }, 100);
        showDownloadView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseHeliMode();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppStatusService.bMap = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HELICOPTER_MODE && resultCode == RESULT_OK && data != null) {
            // A landmark picked in TravelBookListActivity: the tour goes on from it in onResume.
            positionFromTravelBook = data.getIntExtra("visitBeanPos", -1);
        } else if (resultCode == RESULT_OK && (requestCode == 101 || requestCode == 102 || requestCode == 103)
                && infoItemView != null) {
            infoItemView.setDateAndPeople(requestCode, data);
        } else if (requestCode == 401 && resultCode == RESULT_OK && data != null) {
            // the message for the taxi driver, from the order form's message row
            submitTaxiOrderView.setLeaveMsg(data.getStringExtra("leaveMsg"));
        }
    }

    @Override
    protected void onDestroy() {
        stopAutoRotation();
        if (gpsStatusChangeReceiver != null) {
            unregisterReceiver(gpsStatusChangeReceiver);
            gpsStatusChangeReceiver = null;
        }
        if (mapCommandReceiver != null) {
            unregisterReceiver(mapCommandReceiver);
            mapCommandReceiver = null;
        }
        RouteLogic.getInstance().removeListener(routeChangeListener);
        LanguageChangeLogic.removeLanguageListener(languageListener);
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        DialogShowLogic.dimissDialog();
        // A route left for navigation stays on the map; everything else is cleared.
        if (!isRouteMode) {
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.menu_list) {
            closeDetailView();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            showDrawerMenu();
        } else if (id == com.login.R.id.searchtextview) {
            closeDetailView();
            SynoriaApplication.currState = 0;
            startActivity(new Intent(mContext, SearchActivity.class));
        } else if (id == com.login.R.id.itinerary) {
            currTrafficType = SettingUtil.getInstance().getTransSpecies();
            openRoutePlan(currTrafficType);
        } else if (id == R.id.place_back_img) {
            finish();
        } else if (id == R.id.place_name_tv) {
            ActivityUtils.back2SearchActivity(this);
            MapLogic.removeAllFlags();
        } else if (id == R.id.del_place_img) {
            clearSearchResult();
        } else if (id == com.login.R.id.compass) {
            float angle = CTopWnd.GetAngle();
            if (Math.abs(angle) > 0 || isCompassMode) {
                MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(angle), compassImg);
                isCompassMode = false;
            } else {
                isCompassMode = true;
            }
        } else if (id == com.login.R.id.recenter) {
            isCompassMode = false;
            recenterBtn.setVisibility(View.GONE);
            MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
            MapLogic.backToDefaultStyle();
            MapLogic.refreshMap();
            showDownloadView();
        } else if (id == com.login.R.id.download_btn) {
            startActivity(new Intent(mContext, MyMapDownloadActivity.class));
        } else if (id == R.id.route_back_btn) {
            hideRouteView();
        } else if (id == R.id.fragment_back_img) {
            if (hideNearSearchFragment()) {
                finish();
            }
        } else if (id == R.id.heli_play_btn) {
            if (isAutoRotation) {
                pauseHeliMode();
            } else {
                startAutoRotation();
            }
        } else if (id == R.id.rl_heli_look_more) {
            pauseHeliMode();
            Intent intent = new Intent(mContext, TravelBookListActivity.class);
            intent.putExtra("cityId", CTopWnd.GetMapCenterPackageId());
            intent.putExtra("isFromMapHeli", true);
            intent.putExtra("needGetData", true);
            startActivityForResult(intent, HELICOPTER_MODE);
        } else if (id == R.id.heli_exit_btn) {
            exitHelicopterMode();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes what is open over the map, one thing at a time; on the plain map of the
            // first map screen it offers to leave the app.
            if (hideDrawerMenu()) {
                return true;
            }
            if (currMode == HELICOPTER_MODE_VALUE) {
                exitHelicopterMode();
                return true;
            }
            if (nearFragment != null) {
                finish();
                return true;
            }
            if (isShowRouteSetView()) {
                hideRouteView();
                return true;
            }
            if (detailView.getVisibility() == View.VISIBLE && currMode != SEARCH_MODE_VALUE) {
                closeDetailView();
                return true;
            }
            if (ActivityUtils.isExist2Map1() || currMode == SEARCH_MODE_VALUE) {
                finish();
                return true;
            }
            creatDialogOfExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Asks before leaving; the map position is saved for the next start. */
    private void creatDialogOfExit() {
        DialogShowLogic.showExitDialog(com.login.R.string.sExitPrompt_map, mContext, new ClickCallBack() {
            @Override
            public void onCallBack(int pos) {
                StaticRecordLogic.getInstance().addRecord(100000015);
                MPoint position = CTopWnd.GetPosition();
                if (position != null && CommonApplication.lastShareBean != null) {
                    CommonApplication.lastShareBean.setLastPoint(new CommonMPoint(position.x, position.y));
                    CommonApplication.lastShareBean.setLastAngle(CTopWnd.GetAngle());
                    CommonApplication.lastShareBean.setLastPosStyle(CTopWnd.GetPosStyle());
                    CommonApplication.lastShareBean.setLastZoomLevel(CTopWnd.GetLevel());
                    CommonApplication.lastShareBean.setLastMapMode(CTopWnd.GetMode());
                    CommonApplication.lastShareBean.setLastPackageName(getPackageName());
                    AppShareLastStatusTool.saveLastStatus(CommonApplication.lastShareBean);
                }
                AppStatusService.actionStop();
                LocationService.actionStop();
                DialogShowLogic.dimissExitDialog();
                ActivityUtils.close();
            }
        });
    }
}
