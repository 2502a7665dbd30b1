/*
 * Runs an augmented-reality map screen: a camera preview sits in rlCameraContainer while the map
 * engine, driven through static CTopWnd calls, is switched to a navigation view and rotated by the
 * direction sensor. Tapping the map builds a POI list that PoiDetailInfoView shows. When the
 * intent has shopping set, the screen also runs a landmark tour: a package ID leads to a list of
 * HeliVisitBean, the current landmark's detail is shown, its intro is spoken, and
 * destinationInfoCallBack places a card or edge arrow for it. Engine work is posted to
 * CommonApplication.zorroHandler and results come back through mHandler or runOnUiThread. Map
 * mode, level and style captured in onCreate are written back by exit unless goNavi was set by
 * starting navigation.
 */
package com.synoria.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.common.jnibean.WayPointInfo;
import com.dravifen.db.CustomerServiceOperDb;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.map.adapters.DestinationInfoCallBack;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.HelicopterVisitAdapter;
import com.synoria.map.adapters.UpAndDownListener;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.UnitValueBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.runnable.ChangeARMapAngleRunnable;
import com.synoria.services.AppStatusService;
import com.synoria.shopplatform.ui.fragment.HomeFragment;
import com.synoria.utils.Constant;
import com.synoria.utils.DireSensorUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.PermissionDialogUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.PoiDetailInfoView;
import com.synoria.views.camera.camera.CameraContainer;
import com.synoria.views.camera.camera.CameraView;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapJniMethods;
import com.dorlanor.OnlineMapLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 功能：增强现实AR
 */

public class ArActivity extends BaseMapActivity implements View.OnClickListener {
    private ImageView compassImgView;
    private Context mContext;
    private CameraContainer mCameraContainer;

    private FrameLayout mMapContainer;
    private View llTopMapModeImg;
    private ImageView topMapModeImg;
    private LinearLayout end_details;
    private TextView end_details_distance;
    private RelativeLayout rl_destination_arrows;
    private LinearLayout ll_destination_arrows_top;
    private LinearLayout ll_destination_arrows_left;
    private LinearLayout ll_destination_arrows_right;
    private LinearLayout ll_destination_arrows_bottom;
    private TextView end_name;
    private PoiDetailInfoView detailView;
    private ChatDbChangeReceiver dbChangeReceiver;
    private RelativeLayout rlCameraContainer;
    private DireSensorUtil sensorUtil;
    /**
     * Holds the map level read just before a route is planned from the detail panel's nav button.
     */
    private float fMapLevelBeforeRoutePlan;
    /**
     * POI currently shown and flagged; replaced by gesture.callResult, GET_POI_INFO_BY_ID and
     * detailClickback.onPageSelected, and read by onResume, the back key, the nav button and
     * destinationInfoCallBack.
     */
    private InfoBarItem infoBarItem;
    private View localSwitchView;
    private ImageView newLocalImg;
    private View leftTopView;
    /**
     * Map position captured in onCreate on a fresh start; exit moves the map back to it when it is
     * not null.
     */
    private MPoint mPoint;
    private View landmarkListLL;
    private ImageView iv_audio;
    private ImageView iv_back;
    private RecyclerView visitRecyclerView;
    private LinearLayoutManager layoutManager;
    private View landmarkBottomView;
    private HelicopterVisitAdapter adapter;
    /**
     * Landmarks of the tour, sorted by distance when sortbyShoppingPosition applies;
     * visitListPosition indexes into it.
     */
    private List<HeliVisitBean> visitBeanList;
    /**
     * Package ID the landmark list belongs to; used to load TTS intros and passed to the look-more
     * list as cityId.
     */
    private int currentPackageID;
    private View helicopterLayout;
    private PowerManager.WakeLock mWakeLock;
    private int flagType;
    private View ar_normal;
    private ImageView chatImg;
    private TextView chatUnreadMsgView;
    private GpsStatusChangeReceiver gpsStatusChangeReceiver;
    private boolean isOnPause;


    /**
     * Filled in onSizeChanged; destinationInfoCallBack uses them to clamp the edge arrows.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Read from the "shopping" intent extra in onCreate; turns on the landmark tour, the look-more
     * button and destinationInfoCallBack.
     */
    private boolean shopping = false;

    private List<InfoBarItem> mInfoBartList;
    /**
     * True while the panel shows a POI tapped on the map, false while it shows a tour landmark;
     * destinationInfoCallBack draws only in the false state and a blank map tap in shopping mode
     * returns to the tour only in the true state.
     */
    private boolean showpoi = false;

    private View ll_helicopter;
    /**
     * Static so TravelBookListActivity can read the list set before it is started; onDestroy
     * clears it.
     */
    public static List<HeliVisitBean> heliVisitBeanList;

    /**
     * Message codes for mHandler's what field.
     */
    private final int CURRENT_MAP_PACAGE_ID = 34;
    private final int GET_POI_INFO_BY_ID = 35;
    private final int CHANGE_COMPASS_IMG = 5;
    private final int SHOW_DETAIL_VIEW = 12;
    private final int IS_SHOW_LOCAL_ADRESS_BTN = 13;
    private final int HINT_DESTINATION = 18;

    /**
     * A Handler built with no Looper binds to the thread creating the activity, which Android does
     * on the main thread, so every case here may touch views; exit clears its queue and sets the
     * field to null.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
              
                case CHANGE_COMPASS_IMG:
                    TypedArray array = ThemeChangeLogic.getViewTyped(ArActivity.this);
                    // obj is 1 for the gps_ok drawable and -1 for gps_error, as sent by
                    // gpsStatueListener; the TypedArray is recycled once the drawable is taken.
                    if ((int) msg.obj == 1) {
                        compassImgView.setImageDrawable(array.getDrawable(R.styleable.myView_compass_gps_ok));
                    } else {
                        compassImgView.setImageDrawable(array.getDrawable(R.styleable.myView_compass_gps_error));
                    }
                    array.recycle();
                    break;
                // Sent by gesture.callResult; obj carries the list for the panel and the bundle's
                // infoItem the tapped POI. A landmark chosen by hand has its speech stopped and
                // ll_helicopter hidden before the tapped POI replaces it.
                case SHOW_DETAIL_VIEW:
                    hindDestination();
                    showpoi = true;
                    if (isClicked) {
                        SynoriaApplication.m_topWnd.JavaStopTTS();
                        ll_helicopter.setVisibility(View.GONE);
                        isClicked = false;
                        iv_audio.setSelected(false);
                    }
                    hideHeadWhenChosePOI(true);
                    InfoBarItem infoItem = (InfoBarItem) msg.getData().getSerializable("infoItem");
                    mInfoBartList = (List<InfoBarItem>) msg.obj;
                    showDetailView(mInfoBartList, infoItem);
                    break;
                case IS_SHOW_LOCAL_ADRESS_BTN:
                    boolean show = (boolean)msg.obj;
                    localSwitchView.setVisibility(show?View.VISIBLE:View.GONE);
                    break;
                // Two paths: after the look-more list returns, positionFromTravelBook is set and
                // the current package is reused, ignoring arg1; otherwise arg1 is the package ID
                // and the list is loaded on zorroHandler.
                case CURRENT_MAP_PACAGE_ID:
                    if (positionFromTravelBook != -1) {
                        initLandmarkAdapter(currentPackageID);
                        MapLogic.removeAllFlagsNoRefresh();
                        isClicked = true;
                        landmarkRotationClick(positionFromTravelBook);
                        // Reset to -1 so the next package-ID message takes the loading path.
                        positionFromTravelBook = -1;
                    } else {
                        // Stored before the post so the runnable and playTTS use this package.
                        currentPackageID = msg.arg1;
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // downloadHeliDataCallback, when it reports success, repeats the
                                // sort, adapter and rotation steps for the package it names.
                                visitBeanList = Tools.initOnlineOfflineHeliData(currentPackageID, downloadHeliDataCallback);
                                // Sorting happens before the adapter is built so the rows and
                                // visitListPosition 0 follow the sorted order.
                                sortbyShoppingPosition();
                                if (visitBeanList == null || visitBeanList.isEmpty()) {
                                    // Views are changed through runOnUiThread because this code
                                    // runs on zorroHandler's looper, not through mHandler.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            landmarkListLL.setVisibility(View.GONE);
                                            helicopterLayout.setVisibility(View.GONE);
                                            iv_audio.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initLandmarkAdapter(currentPackageID);
                                            startAutoRotationFromFirstOne();
                                        }
                                    });
                                }
                            }
                        });
                    }
                    break;
                case GET_POI_INFO_BY_ID:
                    // Sent by getLandmarkDetailRunnable with the landmark at visitListPosition; a
                    // null bean ends handling with nothing shown.
                    TripPoiInfoBean tripPoiInfoBean = (TripPoiInfoBean) msg.obj;
                    if (tripPoiInfoBean == null) {
                        return;
                    }
                    InfoBarItem infoBarItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, "");
                    // Both flags mark the item as a tour landmark rather than a map-tapped POI
                    // before it reaches the panel.
                    infoBarItem.isLandmarkRotation = true;
                    infoBarItem.isLandMark = true;
                    // The panel gets a one-item list, so showDetailView finds it at position 0 and
                    // places the map flag itself.
                    mInfoBartList = new LinkedList<>();
                    mInfoBartList.add(infoBarItem);
                    ArActivity.this.infoBarItem = infoBarItem;

                    if (detailView!=null && detailView.isRouteBookShow()) {
                        detailView.hideRouteBook();
                    }
                    // Switching back to the landmark state lets destinationInfoCallBack draw the
                    // card again.
                    showpoi = false;
                    showDetailView(mInfoBartList, ArActivity.this.infoBarItem);
                    landmarkBottomView.setVisibility(View.VISIBLE);
                    // Starts the spoken intro for the landmark now at visitListPosition.
                    startRotationLandmark();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Same steps as the loading path of CURRENT_MAP_PACAGE_ID, but the list comes from
     * initLandMarkPosition; an empty result leaves views untouched.
     */
    private Tools.DownloadHeliDataCallback downloadHeliDataCallback = new Tools.DownloadHeliDataCallback() {
        @Override
        public void onSuccess(int packageID) {
            visitBeanList = Tools.initLandMarkPosition(packageID);
            sortbyShoppingPosition();
            if (visitBeanList == null || visitBeanList.isEmpty()) {
                return;
            }
            initLandmarkAdapter(packageID);
            startAutoRotationFromFirstOne();
        }
    };

    /**
     * True when a landmark was picked by hand (row tap or return from the look-more list);
     * SHOW_DETAIL_VIEW and callResult then stop its speech, and startAutoRotationFromFirstOne, the
     * ll_helicopter button and onPause reset it.
     */
    private boolean isClicked = false;
    /**
     * Chooses the package ID from intent extras. Example: shoppingtype 2 with a PAN file present
     * sends the map-centre package; shoppingtype 2 without it asks getAdminId; shoppingtype 1 and
     * shoppinghelicopter 7 sends 7; both extras -1 send nothing.
     */
    private Runnable getPackageIDRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = mHandler.obtainMessage();
            message.what = CURRENT_MAP_PACAGE_ID;
            Intent intent = getIntent();
            if (intent != null) {
                int packageID = intent.getIntExtra("shoppinghelicopter", -1);
                int shoppingtype = getIntent().getIntExtra("shoppingtype", -1);
                if (shoppingtype != 1 && shoppingtype != -1) {
                    boolean isHavePackage = Tools.isPANfileExist();
                    if (isHavePackage) {
                        int pagekage = CTopWnd.GetMapCenterPackageId();
                        message.arg1 = pagekage;
                        mHandler.sendMessage(message);
                    } else {
                        MPoint mpoint = CTopWnd.GetPosition();
                        // Lookup by the current position; a message is sent only when dataMap's
                        // isSucess is "true", with packageId parsed from its string value;
                        // onFailure sends nothing.
                        Tools.getAdminId(mpoint.x, mpoint.y, new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(Object src, boolean usedCache) {
                                Map dataMap = (Map) src;
                                String isSucess = (String) dataMap.get("isSucess");
                                if (isSucess.equals("true")) {

                                    // mHandler is null after exit, so a reply arriving after
                                    // leaving the screen is dropped.
                                    if(ArActivity.this.mHandler!=null) {
                                        Message message = mHandler.obtainMessage();
                                        message.what = CURRENT_MAP_PACAGE_ID;
                                        int PACKAGE_ID = Integer.parseInt((String)dataMap.get("packageId"));
                                        message.arg1 = PACKAGE_ID;
                                        mHandler.sendMessage(message);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Exception e, String errorMessage) {

                            }
                        });

                    }
                } else if (-1 != packageID) {
                    message.arg1 = packageID;
                    mHandler.sendMessage(message);
                }
            }
        }
    };
    

    /**
     * Posted by startRotationLandmark; runs playTTS on the zorroHandler thread.
     */
    private Runnable rotationRunnable = new Runnable() {
        @Override
        public void run() {
            playTTS();
        }
    };

    /**
     * Restarts the tour at index 0 and clears the hand-picked state so the panel shows the first
     * landmark.
     */
    private void startAutoRotationFromFirstOne() {
        if (visitBeanList == null || visitBeanList.isEmpty()) {
            return;
        }
        isClicked = false;
        visitListPosition = 0;
        CommonApplication.zorroHandler.post(getLandmarkDetailRunnable);
    }
    /**
     * Loads the landmark at visitListPosition and hands its TripPoiInfoBean to mHandler; a POI ID
     * of 0 stops here, so nothing is shown or spoken for that entry.
     */
    private Runnable getLandmarkDetailRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (visitBeanList == null || visitBeanList.isEmpty()) {
                    return;
                }
                HeliVisitBean heliVisitBean = visitBeanList.get(visitListPosition);
                if (heliVisitBean.getPoiID() == 0) {
                    return;
                }
                TripPoiInfoBean tripPoiInfoBean = heliVisitBean.tripPoiInfoBean;
                // Asks the engine for an update before the detail message is queued.
                SynoriaApplication.m_topWnd.requestJavaUpdate();
                Message message = new Message();
                message.what = GET_POI_INFO_BY_ID;
                message.obj = tripPoiInfoBean;
                mHandler.sendMessage(message);
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Builds the horizontal landmark row for packageID; an empty or null list hides the row, the
     * control layout and the audio button instead.
     */
    private void initLandmarkAdapter(final int packageID) {
        if (visitBeanList == null || visitBeanList.isEmpty()) {
            landmarkListLL.setVisibility(View.GONE);
            helicopterLayout.setVisibility(View.GONE);
            iv_audio.setVisibility(View.GONE);
            return;
        }
        adapter = new HelicopterVisitAdapter(mContext, visitBeanList, packageID);
        adapter.setOnRecyclerViewItemClickListener(new HelicopterVisitAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                isClicked = true;
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the engine's searched POI and show type before the chosen
                        // landmark is flagged.
                        CTopWnd.SetSearchedPoiId(-1L);
                        CTopWnd.SetPoiShowType(-1);
                    }
                });
                landmarkRotationClick(position);
                // Rebinds all rows since visitListPosition has changed.
                adapter.notifyDataSetChanged();
            }
        });
        visitRecyclerView.setAdapter(adapter);
        landmarkListLL.setVisibility(View.VISIBLE);
        helicopterLayout.setVisibility(View.VISIBLE);
        iv_audio.setVisibility(View.VISIBLE);
    }

    /**
     * Entry to the tour: the package ID is resolved on zorroHandler and arrives as
     * CURRENT_MAP_PACAGE_ID.
     */
    private void enterHelicopterMode() {
        // 获取当前地图包ID
        CommonApplication.zorroHandler.post(getPackageIDRunnable);
    }

    public void startRotationLandmark() {
        // Queues rotationRunnable, and so playTTS, on zorroHandler.
        CommonApplication.zorroHandler.postAtTime(rotationRunnable, 100);
    }

    /**
     * Speaks the intro of the landmark at visitListPosition: bounds and POI ID 0 are checked, any
     * current speech is stopped, then the intro bytes for currentPackageID are read.
     */
    private void playTTS() {

        if (visitBeanList == null || visitBeanList.isEmpty() || visitListPosition < 0 || visitListPosition >= visitBeanList.size()) {
            return;
        }
        SynoriaApplication.m_topWnd.JavaStopTTS();

        HeliVisitBean heliVisitBean = visitBeanList.get(visitListPosition);
        if (heliVisitBean.getPoiID() == 0) {
            return;
        }

        byte[] contentArr = Tools.getHeliPoiTTSIntro(currentPackageID, heliVisitBean.getPoiID());

        // new String(byte[]) decodes with the platform default charset; missing bytes become an
        // empty string, which ends the call.
        final String content = null == contentArr ? "" : new String(contentArr);
        if (content == null || TextUtils.isEmpty(content)) {
            return;
        }
        final Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        // Speech starts 100 ms later on mHandler, and the audio button is checked again at that
        // moment, so turning audio off inside that window suppresses it.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (iv_audio.isSelected()){
                    SynoriaApplication.m_topWnd.JavaSpeak(content, 0);
                }
            }
        }, 100);
    }

    /**
     * Moves the tour to position and scrolls the row next to it. Example: last visible row 6 and
     * position 3 scroll to 2; position 8 scrolls to 9; with the last visible row at 3, position 2
     * scrolls to 3.
     */
    private void landmarkRotationClick(int position) {
        visitListPosition = position;
        if (layoutManager.findLastVisibleItemPosition() > 4) {
            if (layoutManager.findLastVisibleItemPosition() > visitListPosition) {
                visitRecyclerView.scrollToPosition(visitListPosition - 1);
            } else {
                visitRecyclerView.scrollToPosition(visitListPosition + 1);
            }
        } else {
            visitRecyclerView.scrollToPosition(visitListPosition + 1);
        }
        CommonApplication.zorroHandler.post(getLandmarkDetailRunnable);
    }

    /**
     * Set in onActivityResult; onResume clears it and reloads the tour when it is true in shopping
     * mode.
     */
    private boolean isFromMapHeli;
    /**
     * Request code for TravelBookListActivity.
     */
    private final int HELICOPTER_MODE = 404;
    /**
     * Index chosen in the look-more list, or -1 when none is pending.
     */
    private int positionFromTravelBook = -1;
    private List<HeliVisitBean> visitBeanListFromTravelBook;
    /**
     * Index of the current landmark in visitBeanList, read by getLandmarkDetailRunnable and
     * playTTS.
     */
    private int visitListPosition;
    private RelativeLayout heliLookMore;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // HELICOPTER_MODE is the request code used by the look-more button.
        // Android delivers this result before onResume, so the flags set here are used by onResume
        // and then by the CURRENT_MAP_PACAGE_ID message.
        if (requestCode == HELICOPTER_MODE && resultCode == RESULT_OK) {
            // -1 when the extra is absent, which leaves CURRENT_MAP_PACAGE_ID on its loading path.
            positionFromTravelBook = data.getIntExtra("visitBeanPos", -1);
            boolean needGetData = data.getBooleanExtra("needGetData", false);
            if (needGetData) {
                visitBeanListFromTravelBook = heliVisitBeanList;
            }
            isFromMapHeli = data.getBooleanExtra("isFromMapHeli",false);
        }
    }

    /**
     * Lifts the look-more button so its centre sits 145 dp above the bottom. Example: at density
     * 3, 145 dp is 435 px; with a 91 px button, the cast happens before the division, giving 45,
     * so the margin is 390 px.
     */
    private void setHeliLookMoreBottoMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) heliLookMore.getLayoutParams();
        params.bottomMargin = Tools.dip2px(mContext, 145) - (int) mContext.getResources().getDimension(com.login.R.dimen.heli_look_more_height) / 2;
        heliLookMore.setLayoutParams(params);
    }

    @Override
    public boolean isScale() {
        return false;
    }

    /**
     * On a fresh start the engine's mode, level, style and position are captured for exit to
     * restore; on a recreate the first three come from the saved bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (savedInstanceState != null) {
            mMode = savedInstanceState.getInt("mode");
            mStyle = savedInstanceState.getInt("style");
            mLevel = savedInstanceState.getFloat("level");
        } else {
            mMode = CTopWnd.GetMode();
            mLevel = CTopWnd.GetLevel();
            mStyle = CTopWnd.GetPosStyle();
            mPoint = CTopWnd.GetPosition();
            // postAtFrontOfQueue lets the searched POI and flags be cleared before any work
            // already queued on zorroHandler.
            CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetSearchedPoiId(-1L);
                    CTopWnd.SetPoiShowType(-1);
                    MapLogic.removeAllFlags();
                }
            });
        }
        // Reset to false in exit.
        AppStatusService.bNavigation = true;
        Tools.setStatusBarStyle(this, Color.TRANSPARENT, true);
        setContentView(R.layout.activity_map_ar);
        initView();
        if (getIntent() != null) {
            shopping = getIntent().getBooleanExtra("shopping", false);
            // Only shopping mode loads the tour; otherwise the look-more button is hidden for the
            // life of the screen.
            if (shopping) {
                enterHelicopterMode();
                setHeliLookMoreBottoMargin();
            } else {
                heliLookMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the three values onCreate reads back when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mMode);
        outState.putInt("style", mStyle);
        outState.putFloat("level", mLevel);
    }

    private void initView() {
        CustomRelativeLayout relativeLayout = (CustomRelativeLayout) findViewById(R.id.relativeLayout1);
        // destinationInfoCallBack returns early until this listener has cached the layout params
        // and sizes, so no card or arrow is drawn before the first layout.
        relativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Keeps the panel below the status bar; for example h 2000 and a 60 px status bar
                // cap it at 1940.
                detailView.setMaxHeight(h - Tools.getStatusBarHeight(mContext));
                screenHeight = Tools.getScreenHeight(mContext);
                screenWidth = Tools.getScreenWidth(mContext);
                if (end_details != null) {
                    end_details_layoutParams = (RelativeLayout.LayoutParams) end_details.getLayoutParams();
                }
                if (rl_destination_arrows != null) {
                    end_details_arrows_layoutParams = (RelativeLayout.LayoutParams) rl_destination_arrows.getLayoutParams();
                }
                end_details_height = (int) mContext.getResources().getDimension(com.login.R.dimen.ar_destination_height);
                end_details_arrows_height = (int) mContext.getResources().getDimension(com.login.R.dimen.ar_destination_gone_height);
                end_details_arrows_width = (int) mContext.getResources().getDimension(com.login.R.dimen.ar_destination_gone_width);
                end_details_width = (int) mContext.getResources().getDimension(com.login.R.dimen.ar_destination_width);
            }
        });
        mMapContainer = (FrameLayout) findViewById(R.id.map_container);
        compassImgView = (ImageView) findViewById(com.login.R.id.compass);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        chatImg = (ImageView) findViewById(R.id.chat_img);
        chatImg.setOnClickListener(this);
        chatUnreadMsgView=(TextView)findViewById(com.login.R.id.chat_unread_msg_view);
        getUnreadMsg();
        rlCameraContainer = (RelativeLayout) findViewById(com.login.R.id.container);
        localSwitchView = findViewById(R.id.local_img_layout_new);
        newLocalImg = (ImageView) findViewById(R.id.local_img_new);
        newLocalImg.setOnClickListener(this);
        ar_normal = findViewById(R.id.btn_switch_ar_normal);
        ar_normal.setOnClickListener(this);
        llTopMapModeImg=findViewById(R.id.ll_top_map_mode_img);
        topMapModeImg= (ImageView) findViewById(R.id.top_map_mode_img);
        topMapModeImg.setOnClickListener(this);
        detailView = (PoiDetailInfoView) findViewById(R.id.info_detail_view);
        landmarkListLL = findViewById(com.login.R.id.landmark_list_ll);
        iv_audio = (ImageView) findViewById(R.id.iv_audio);
        // The audio button starts in the saved tour TTS state; playTTS speaks only while it is
        // selected.
        iv_audio.setSelected(SettingUtil.getInstance().getTourTTsState());
        iv_audio.setOnClickListener(this);
        landmarkBottomView = findViewById(com.login.R.id.landmark_bottom_view);
        visitRecyclerView = (RecyclerView) findViewById(com.login.R.id.visitRecyclerview);
        // Horizontal manager whose last visible position drives the scrolling in
        // landmarkRotationClick.
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        visitRecyclerView.setLayoutManager(layoutManager);
        helicopterLayout = findViewById(com.login.R.id.heli_control_layout);
        View flight_control_layout = findViewById(com.login.R.id.flight_control_layout);
        flight_control_layout.setVisibility(View.GONE);
        ll_helicopter = findViewById(R.id.ll_helicopter);
        ll_helicopter.setOnClickListener(this);

        heliLookMore = (RelativeLayout) findViewById(R.id.rl_heli_look_more);
        heliLookMore.setOnClickListener(this);

        end_details = (LinearLayout) findViewById(R.id.end_details);
        end_details_distance = (TextView) findViewById(R.id.tv_distance);
        rl_destination_arrows = (RelativeLayout) findViewById(R.id.rl_destination_arrows);
        ll_destination_arrows_top = (LinearLayout) findViewById(R.id.ll_top_arrows);
        ll_destination_arrows_left = (LinearLayout) findViewById(R.id.ll_left_arrows);
        ll_destination_arrows_right = (LinearLayout) findViewById(R.id.ll_right_arrows);
        ll_destination_arrows_bottom = (LinearLayout) findViewById(R.id.ll_bottom_arrows);
        end_name = (TextView) findViewById(R.id.end_name);

        detailView.setDetailSizeChangeListener(detailSizeChangeListener);
        // Open uses an opaque black status bar, close returns to the transparent one set in
        // onCreate.
        detailView.setOpenCloseListener(new UpAndDownListener() {
            @Override
            public void onOpen() {
                Tools.setStatusBarStyle(ArActivity.this, 0xFF000000, false);
            }

            @Override
            public void onClose() {
                Tools.setStatusBarStyle(ArActivity.this, Color.TRANSPARENT, true);
            }

            @Override
            public void onAssignHeight(int height) {
            }
        });
        // Looked up by ID and kept in leftTopView.
        leftTopView = findViewById(R.id.ll_compass);
    }

    /**
     * In dp; subtracted from the panel's default height when placing the top mode button.
     */
    private final int topModeDescHeight = 40;

    /**
     * Keeps the top map-mode button and the look-more button in step with the detail panel's open
     * and closed states.
     */
    private PoiDetailInfoView.DetailSizeChangeListener detailSizeChangeListener = new PoiDetailInfoView.DetailSizeChangeListener() {
        @Override
        public void onDetailOpen(InfoBarItem item) {
            if (llTopMapModeImg.getVisibility() == View.VISIBLE) {
                llTopMapModeImg.setVisibility(View.GONE);
            }
            // The look-more button is hidden while the panel is open and brought back on close in
            // shopping mode.
            heliLookMore.setVisibility(View.GONE);
        }

        @Override
        public void onDetailClose(InfoBarItem item) {
            // && binds tighter than ||, so the button stays hidden either for a traffic-sign item
            // or while the route book is shown.
            if (item != null && Constant.IsTrafficSignPoi(item.m_OrigPoitype) || detailView != null && detailView.isRouteBookShow()) {
                if (llTopMapModeImg.getVisibility() == View.VISIBLE) {
                    llTopMapModeImg.setVisibility(View.GONE);
                }
                return;
            }
            if (detailView!=null && detailView.getVisibility() == View.VISIBLE && llTopMapModeImg.getVisibility() == View.GONE) {
                llTopMapModeImg.setVisibility(View.VISIBLE);
                // Example: a default height of 145 dp places the button 105 dp above the bottom,
                // converted to pixels.
                setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), detailView.getDefaultShowHeight()-topModeDescHeight));
                if (shopping) {
                    heliLookMore.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onDefaultHeightChange(int height) {
        }

        @Override
        public void onAssignHeight() {

        }

        @Override
        public void isShowHoverBtn(boolean isShow, InfoBarItem poiItem) {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onOpen() {
        }

        // Follows the panel's request; poitType is not used here.
        @Override
        public void isShowTopMapModBtn(boolean isShow,int poitType) {
            if (!isShow) {
                if (llTopMapModeImg.getVisibility() == View.VISIBLE) {
                    llTopMapModeImg.setVisibility(View.GONE);
                }
            } else {
                if (llTopMapModeImg.getVisibility() == View.GONE) {
                    llTopMapModeImg.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Recounts unread messages when ChatDbChangeReceiver reports a chat or notification database
     * change.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            getUnreadMsg();
        }
    };
    private GPSBroadcastReceiver gpsReceiver;

    /**
     * Registers three receivers in onResume; the no-argument unregisterReceiver below undoes all
     * three in onPause.
     */
    private void registerReceiver() {
        gpsStatusChangeReceiver = new GpsStatusChangeReceiver(gpsStatueListener);
        IntentFilter gpsStatusChangeIntentFilters = new IntentFilter();
        gpsStatusChangeIntentFilters.addAction("com.synoria.buz.action.gps.status.change");
        registerReceiver(gpsStatusChangeReceiver, gpsStatusChangeIntentFilters);
        gpsReceiver = new GPSBroadcastReceiver(gpsListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.synoria.action.service.position");
        intentFilter.addAction("action.calculate.path.state");
       
        registerReceiver(gpsReceiver, intentFilter);
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter chatIntentFilter = new IntentFilter();
        chatIntentFilter.addAction("db.chat.action.unread.msg");
        chatIntentFilter.addAction("db.notification.action.change");
        registerReceiver(dbChangeReceiver, chatIntentFilter);
    }
    private GPSBroadcastReceiver.GpsListener gpsListener = new GPSBroadcastReceiver.GpsListener() {
        @Override
        public void onGpsReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.synoria.action.service.position".equals(action)) {
              
            }
            else if ("action.calculate.path.state".equals(action)) {
                // 路径计算状态变化
             
            }
        }
    };

    /**
     * Reacts to changes only. Example: starting from 4, reports 1, 1, 2 send two messages, gps_ok
     * then gps_error.
     */
    private GpsStatusChangeReceiver.GpsStatueChangeListener gpsStatueListener =  new GpsStatusChangeReceiver.GpsStatueChangeListener() {
        @Override
        public void gpsStatueChange(int type) {
            if (lastGpsStatue != type) {
                lastGpsStatue = type;
                if (type == 1) {
                    mHandler.sendMessage(mHandler.obtainMessage(CHANGE_COMPASS_IMG, 1));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(CHANGE_COMPASS_IMG, -1));
                }
            }
        }
    };
    
    /**
     * Engine state taken in onCreate or from the saved bundle and restored by exit.
     */
    private int mMode = 0;
    private float mLevel = 0;
	private int mStyle = 0;
    /**
     * Set just before opening NavigationActivity; closeAr and exit then leave the engine's view
     * settings as the route planning left them.
     */
    boolean goNavi = false;
    /**
     * Becomes true once camera permission is granted; until then direction readings are ignored.
     */
    private boolean changar = false;

    /**
     * For each reading while changar holds, switches the engine's compass mode, calls
     * removeFromHandle, then registers and posts a new ChangeARMapAngleRunnable built from the
     * latest direction and angle with compassImgView.
     */
    private DireSensorUtil.DirectionListener direListener = new DireSensorUtil.DirectionListener() {
        @Override
        public void onDirection(int direction, float angle) {
            if (changar) {
                CTopWnd.SetCompassMode(1);
                CTopWnd.OnClick(0, 0);
                ChangeARMapAngleRunnable.removeFromHandle();
                ChangeARMapAngleRunnable runnable = new ChangeARMapAngleRunnable(direction, (int) angle, compassImgView, 1);
                ChangeARMapAngleRunnable.addRunnable(runnable);
                CommonApplication.zorroHandler.post(runnable);
            }
        }
    };

    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onResume() {
        super.onResume();
        goNavi = false;
        isOnPause = false;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "activity");
        mWakeLock.acquire();
        sensorUtil = new DireSensorUtil(this);
        sensorUtil.registerSensorListener(direListener);
        // Put at the front of zorroHandler's queue so the engine is in the AR settings before
        // queued drawing work runs.
        CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetLevel(1);
                CTopWnd.SetPosStyle(1);
                CTopWnd.OnMapViewStyleChanged(1);
                CTopWnd.SetNaviMode(1);
                CTopWnd.Apply();
            }
        });
        // Re-flags the POI still shown in the panel, since onPause cleared the flags through
        // closeAr.
        if (detailView != null && detailView.getVisibility() == View.VISIBLE && infoBarItem != null) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetSearchedPoiId(infoBarItem.m_nPoiId);
                    CTopWnd.SetPoiShowType(infoBarItem.m_OrigPoitype);
                    if (infoBarItem != null) {
                        MapLogic.setFlagPositionNoRefresh(true, 8, (float) infoBarItem.m_fx, (float) infoBarItem.m_fy);
                    }
                    setPostion(infoBarItem, (float) infoBarItem.m_fx, (float) infoBarItem.m_fy);
                }
            });
        }
        registerReceiver();
        // Camera setup goes through the permission check each resume; closeAr in onPause removes
        // the preview again.
        openAr();
        isShowLocalAddress();
        // A return from the look-more list with isFromMapHeli reloads the tour; the flag is
        // cleared first so a later resume does not repeat it.
        if (shopping && isFromMapHeli) {
            isFromMapHeli = false;
            enterHelicopterMode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 and 0 turns off the transition animation.
        overridePendingTransition(0, 0);
        if (mWakeLock != null ) {
            mWakeLock.release();
        }
        // Stops tour speech and clears the hand-picked state so resuming does not continue it.
        if (shopping) {
            isClicked = false;
            SynoriaApplication.m_topWnd.JavaStopTTS();
            ll_helicopter.setVisibility(View.GONE);
            ar_normal.setSelected(false);
        }
        isOnPause = true;

        // Nulling sensorUtil keeps onResume's new instance from overlapping an old registration.
        if (sensorUtil != null) {
            sensorUtil.unregisterSensorListener();
            sensorUtil = null;
        }
        unregisterReceiver();
        closeAr();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared static list so it does not outlive the screen.
        heliVisitBeanList = null;
        super.onDestroy();
    }

    @Override
    public ViewGroup getMapContainer() {
        return mMapContainer;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return gesture;
    }

    /**
     * rlCameraContainer is set in initView, so the permission check runs whenever initView has
     * found it.
     */
    private void openAr() {
        if (rlCameraContainer != null) {
            checkCameraPermission();
        }
    }

    /**
     * Releases the camera and removes the preview, then on zorroHandler turns navigation mode off,
     * restores the RGB_565 surface format and clears flags; the view style, centre and level are
     * reset only when goNavi is false.
     */
    private void closeAr() {
        if (mCameraContainer != null) {
            mCameraContainer.releaseCamera();
        }
        rlCameraContainer.removeAllViews();
        CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetNavigationMode(0);
                mGLSurfaceview.getHolder().setFormat(PixelFormat.RGB_565);
                MapLogic.removeAllFlagsNoRefresh();
                if (!goNavi) {
                    CTopWnd.OnMapViewStyleChanged(2);
                    CTopWnd.SetCenterRatio(0.5f, 0.5f);
                    CTopWnd.SetLevel(6);
                }
                MapLogic.refreshMap();
            }
        });

    }

    /**
     * Height fills the window and width keeps the preview's short-to-long ratio. Example: a 1920 x
     * 1080 preview in either orientation with a 2000 px tall window gives a width of 2000 * 1080 /
     * 1920 = 1125.
     */
    private void setrlCameraContainerParamas(float previewWidth, float previewHeight) {
        final View decorView = getWindow().getDecorView();
        final float decorViewH = decorView.getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rlCameraContainer.getLayoutParams();
        if (previewHeight > previewWidth) {
            params.width = (int) (decorViewH * previewWidth / previewHeight);
        } else {
            params.width = (int) (decorViewH * previewHeight / previewWidth);
        }
        params.height = (int) decorViewH;
        rlCameraContainer.setLayoutParams(params);
    }

    /**
     * Requests CAMERA. On grant a fresh CameraContainer replaces any existing preview and the
     * engine switches to AR centring; on denial with a non-empty denied list the tip dialog is
     * shown and direction handling stays off.
     */
    private void checkCameraPermission() {
        requestPermissionWithReason("", new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted, List<String> permissions, List<String> deniedPermissions, int requestCode) {
                if (granted) {
                    changar = true;
                    rlCameraContainer.setVisibility(View.VISIBLE);
                    mCameraContainer = new CameraContainer(mContext);
                    mCameraContainer.setPreviewSizeListener(new CameraView.PreviewSizeListener() {
                        @Override
                        public void previewSize(float width, float height) {
                            // The container is resized once the preview size is known, through
                            // setrlCameraContainerParamas.
                            setrlCameraContainerParamas(width, height);
                        }
                    });
                    // Clearing first keeps a single preview in the container across resumes.
                    if (rlCameraContainer.getChildCount() > 0) {
                        rlCameraContainer.removeAllViews();
                    }
                    // Index 0 puts the preview first in drawing order, beneath the container's
                    // other children.
                    rlCameraContainer.addView(mCameraContainer, 0);
                    CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetNavigationMode(1);
                            // The map surface becomes TRANSLUCENT here and returns to RGB_565 in
                            // closeAr and exit.
                            mGLSurfaceview.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                            // The map centre is placed lower on screen without the tour, at 0.8 of
                            // the height, and at 0.65 with it.
                            if (shopping) {
                                CTopWnd.SetCenterRatio(0.5f, 0.65f);
                            } else {
                                CTopWnd.SetCenterRatio(0.5f, 0.8f);
                            }
                            CTopWnd.SetLevel(1);
                            CTopWnd.Apply();
                            MapLogic.refreshMap();
                        }
                    });
                } else {
                    if (deniedPermissions != null) {
                        if (deniedPermissions.size() > 0) {
                            changar = false;
                            PermissionDialogUtil.CameraPermissionTipDialog(ArActivity.this);
                        }
                    }
                }
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Counts unread items off the main thread and updates the badge in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private void getUnreadMsg() {
        new AsyncTask<String, Void, Map<String, Long>>() {
            @Override
            protected Map<String, Long> doInBackground(String[] params) {
                Map<String, Long> result = new HashMap<>();
                // The badge total adds unread chat messages, new invitations and unread
                // notifications.
                long imCount = ImDb.getAllUnreadMsgCount()+ImDb.getNewInvitedCount()+NotificationOperDb.getInstance().getAllUnreadNotificationCount();
                result.put("notifi_chat", imCount);
                long customerUnReadCount = CustomerServiceOperDb.getInstance().findUnReadCount(SynoriaApplication.getInstance());
                result.put("customer.unread.count", customerUnReadCount);
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Long> result) {
                super.onPostExecute(result);
                long count = result.get("notifi_chat");
                if (count > 0) {
                    chatUnreadMsgView.setVisibility(View.VISIBLE);
                    chatUnreadMsgView.setPadding(13,4,13,4);
                    // Counts of 999 and more show "999+"; for example 1200 gives "999+" and 12
                    // gives "12".
                    if (count >= 999) {
                        chatUnreadMsgView.setText("999+");
                    } else {
                        chatUnreadMsgView.setText(count + "");
                    }
                } else {
                    chatUnreadMsgView.setText("");
                    chatUnreadMsgView.setVisibility(View.GONE);
                }
                long aLong = result.get("customer.unread.count");
            }
        }.execute();
    }

    /**
     * Sorts landmarks nearest first, but only in shopping mode, when HomeFragment.mPoints is set
     * and the car position lies inside that polygon. Example: landmarks 300 m and 120 m away end
     * up in the order 120, 300.
     */
    private void sortbyShoppingPosition() {
        if (shopping && HomeFragment.mPoints != null && visitBeanList != null) {
            final MPoint mPoint = CTopWnd.GetCarPosition();
            if (CTopWnd.isPtInPolygon(HomeFragment.mPoints, mPoint.x, mPoint.y)) {
                Collections.sort(visitBeanList, new Comparator<HeliVisitBean>() {
                    @Override
                    public int compare(HeliVisitBean o1, HeliVisitBean o2) {
                        MPoint point1 = o1.getmPoint();
                        MPoint point2 = o2.getmPoint();
                        int distance1 = Tools.CalMeterDist(point1.x, point1.y, mPoint.x, mPoint.y);
                        int distance2 = Tools.CalMeterDist(point2.x, point2.y, mPoint.x, mPoint.y);
                        return (distance1 - distance2);
                    }
                });
            }
        }
    }
    
    /**
     * Sets the bottom margin, in pixels, of the top map-mode button.
     */
    private void setTopModeIconBottomDis(int bottomDiscance){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llTopMapModeImg.getLayoutParams();
        params.bottomMargin=bottomDiscance;
        llTopMapModeImg.setLayoutParams(params);
    }

    /**
     * Sizes and opens the panel for clickedItem, then places the map flag. It returns early when
     * the panel or list is null, or when trafficType is not 1 and the engine's navigation mode is
     * not 1. Outside portrait orientation the sizing block and the showDetail calls are skipped
     * and only the visibility changes below run.
     */
    private void showDetailView(List<InfoBarItem> infobar, final InfoBarItem clickedItem) {
        if(detailView==null || infobar==null || trafficType != 1 && 1 != CTopWnd.GetNavigationMode()) {
            return;
        }
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) detailView.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            detailView.setIsSupportAssignHeight(false);
            // POI type 904 uses a 115 dp default height and opens at the mid height.
            if (clickedItem.m_OrigPoitype == 904) {
                detailView.setDefaultShowHeight(115);
                detailView.showDetail(infobar, clickedItem,detailClickback, true,true, trafficType);
                bottomParams.height = Tools.dip2px(this, Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                detailView.setLayoutParams(bottomParams);
                detailView.scrollToMid(Tools.dp2Px(this, Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
                setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), detailView.getDefaultShowHeight()-topModeDescHeight));
            } else {
                detailView.setDefaultShowHeight(145);
                // These POI types open at the mid height, or at 145 dp scrolled to the bottom in
                // shopping mode.
                if (clickedItem.m_OrigPoitype == 171
                        || clickedItem.m_OrigPoitype == 174
                        || clickedItem.m_OrigPoitype == 173
                        || clickedItem.m_OrigPoitype == 183
                        || clickedItem.m_OrigPoitype == 903) {
                    detailView.setIsSupportAssignHeight(true);
                    detailView.setMidHeight(Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                    detailView.showDetail(infobar, clickedItem, detailClickback, false,true, trafficType);
                    bottomParams.height = Tools.dip2px(this, Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
                    if (shopping) {
                        bottomParams.height = Tools.dip2px(this, 145);
                    }
                    detailView.setLayoutParams(bottomParams);
                    if (shopping) {
                        detailView.scrollToBottom();
                    } else {
                        detailView.scrollToMid(Tools.dp2Px(this, Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
                    }
                    setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), detailView.getDefaultShowHeight()-topModeDescHeight));
                } else if (Constant.IsRecommendedPoiType(clickedItem.m_poiRecommendedType)) {
                    detailView.setIsSupportAssignHeight(true);
                    detailView.setDefaultShowHeight(145);
                    detailView.setMidHeight(Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
                    bottomParams.height = Tools.dip2px(this, Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
                    if (shopping) {
                        bottomParams.height = Tools.dip2px(this, 145);
                    }
                    detailView.setLayoutParams(bottomParams);
                    detailView.showDetail(infobar, clickedItem, detailClickback, false, true, trafficType);
                    if (shopping) {
                        detailView.scrollToBottom();
                        setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), 145-topModeDescHeight));
                    } else {
                        detailView.scrollToMid(Tools.dp2Px(this, Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM));
                        setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM-topModeDescHeight));
                    }
                } else {
                    // In navigation mode 1, shopping shows a 145 dp panel scrolled to the bottom;
                    // otherwise the panel takes its maximum height and scrolls to the top.
                    if (1 == CTopWnd.GetNavigationMode()) {
                        if (shopping) {
                            bottomParams.height = Tools.dip2px(mContext, 145);
                            detailView.setLayoutParams(bottomParams);
                            detailView.showDetail(infobar, clickedItem, detailClickback,false, true, trafficType);
                            detailView.scrollToBottom();
                        } else {
                            bottomParams.height = detailView.getShowMaxH();
                            detailView.setLayoutParams(bottomParams);
                            detailView.showDetail(infobar, clickedItem, detailClickback,true, true, trafficType);
                            detailView.scrollToTop();
                        }
                        setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), detailView.getDefaultShowHeight()-topModeDescHeight));
                    } else {
                        // Outside navigation mode 1 the panel is 145 dp and supports assigned
                        // heights.
                        detailView.setIsSupportAssignHeight(true);
                        bottomParams.height = Tools.dip2px(mContext, 145);
                        setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), detailView.getDefaultShowHeight()-topModeDescHeight));
                        detailView.showDetail(infobar, clickedItem, detailClickback,false, true, trafficType);
                        detailView.setLayoutParams(bottomParams);
                        if (shopping) {
                            detailView.scrollToBottom();
                        }
                    }
                }
            }
            // The look-more button is shown only for the tour, while the landmark row is visible.
            if (shopping && visitRecyclerView.getVisibility() == View.VISIBLE) {
                heliLookMore.setVisibility(View.VISIBLE);
            } else {
                heliLookMore.setVisibility(View.GONE);
            }
        }
        llTopMapModeImg.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.VISIBLE);
        // Finds the clicked item's index by POI ID, defaulting to 0 when no ID matches.
        int position = 0;
        int arrayLength = infobar.size();
        for (int i = 0; i < arrayLength; i++) {
            if (infobar.get(i).m_nPoiId == clickedItem.m_nPoiId) {
                position = i;
                break;
            }
        }
        // removeCallbacks first keeps one pending recenterRunnable, due 6000 ms after the latest
        // change.
        mHandler.removeCallbacks(recenterRunnable);
        mHandler.postDelayed(recenterRunnable, 6000);
        // The flag is placed here only when the clicked item is first or alone. Example: a list of
        // three with the clicked item at index 2 places no flag here.
        if (position == 0 || infobar.size() <= 1) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPostion(clickedItem, (float) clickedItem.m_fx, (float) clickedItem.m_fy);
                }
            });
        }
    }

    /**
     * Set to true by gesture.callResult when the map returns POIs; changes setPostion's handling
     * of traffic signs.
     */
    private boolean isMapSelect;
    /**
     * Places the engine flag for infoBarItem at x, y. The two branches differ only for
     * traffic-sign POIs: after a map selection they get no flag and no change, otherwise they set
     * position style 1.
     */
    public void setPostion(InfoBarItem infoBarItem, float x, float y) {
        if (isMapSelect) {
            if (!Constant.IsTrafficSignPoi(infoBarItem.m_OrigPoitype)) {
                flagType = CTopWnd.GetNextPtType();
                MapLogic.setFlagPosition(true, flagType, x, y, mContext, infoBarItem);
            }
        } else {
            if (Constant.IsTrafficSignPoi(infoBarItem.m_OrigPoitype)) {
                CTopWnd.SetPosStyle(1);
            } else {
                flagType = CTopWnd.GetNextPtType();
                MapLogic.setFlagPosition(true, flagType, x, y, mContext, infoBarItem);
            }
        }
    }

	/**
	 * Clears mHandler's queue, drops the handler and, on zorroHandler, writes back the engine
	 * state taken in onCreate unless goNavi is set. Every caller here calls finish right after,
	 * since the message paths need mHandler.
	 */
	private void exit() {
        if(mHandler!=null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        // Front of the queue so the restore runs before other queued engine work.
        CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetNavigationMode(0);
                mGLSurfaceview.getHolder().setFormat(PixelFormat.RGB_565);
                CTopWnd.SetNaviModeAndIcon(SettingUtil.getInstance().getTransSpecies());
                if (!goNavi) {
                    CTopWnd.SetMode(mMode);
                    CTopWnd.SetLevel(mLevel);
					CTopWnd.SetPosStyle(mStyle);
                    CTopWnd.SetCompassMode(1);
                    CTopWnd.SetAngle(0);
                    if (mPoint != null) {
                        CTopWnd.SetPosition(mPoint.x, mPoint.y);
                    }
                    CTopWnd.OnMapViewStyleChanged(2);
                    CTopWnd.SetCenterRatio(0.5f, 0.5f);
                }

                CTopWnd.Apply();
                MapLogic.refreshMap();
            }
        });
        AppStatusService.bNavigation = false;
        direListener = null;
    }

    /**
     * Each receiver is nulled after unregistering, so a second call skips it instead of
     * unregistering it twice.
     */
    private void unregisterReceiver() {
        if (gpsStatusChangeReceiver != null) {
            unregisterReceiver(gpsStatusChangeReceiver);
            gpsStatusChangeReceiver = null;
        }
        if (gpsReceiver != null) {
            unregisterReceiver(gpsReceiver);
            gpsReceiver = null;
        }
        if (dbChangeReceiver != null) {
            unregisterReceiver(dbChangeReceiver);
            dbChangeReceiver = null;
        }
    }

    /**
     * Reads the engine flag and lets mHandler show or hide the local-address switch; obj is a
     * boxed Boolean.
     */
    private void isShowLocalAddress() {
        mHandler.sendMessage(mHandler.obtainMessage(IS_SHOW_LOCAL_ADRESS_BTN, CTopWnd.IsShowLocalAddressBtn()));
    }

    /**
     * Back first closes a visible detail panel outside shopping mode and removes its flag and
     * highlight; otherwise it leaves the screen through exit and finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (detailView != null && detailView.getVisibility() == View.VISIBLE&& !shopping) {
                hideHeadWhenChosePOI(false);
                detailView.setVisibility(View.GONE);
                llTopMapModeImg.setVisibility(View.GONE);
                if(infoBarItem!=null) {
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MapLogic.setFlagPosition(false, CTopWnd.GetNextPtType(), (float) infoBarItem.m_fx, (float) infoBarItem.m_fy);
                            MapLogic.cancelHighLight();
                        }
                    });
                }
                return true;
            }
            exit();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch_ar_normal:
                exit();
                finish();
                break;
            case R.id.chat_img:
                BaseContactUtil.getInstance().jump2Chat(this);
                break;
            case R.id.iv_audio:
                stopStartAudio();
                break;
            case R.id.iv_back:
                exit();
                finish();
                break;
            // Stops hand-picked speech and hides the destination card and arrows.
            case R.id.ll_helicopter:
                isClicked = false;
                iv_audio.setSelected(false);
                ll_helicopter.setVisibility(View.GONE);
                SynoriaApplication.m_topWnd.JavaStopTTS();
                hindDestination();
                break;
            // Toggles the saved show-local-name setting, swaps the icon and passes 0 or 1 as
            // preference 4 to the engine, followed by an update request.
            case R.id.local_img_new:
                if (SettingUtil.getInstance().getShowLocalNameState()) {
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    newLocalImg.setImageResource(com.login.R.drawable.icon_map_switch_off);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 0, false);
                            SynoriaApplication.m_topWnd.requestJavaUpdate();
                        }
                    });

                } else {
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    newLocalImg.setImageResource(com.login.R.drawable.icon_map_switch_on);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 1, false);
                            SynoriaApplication.m_topWnd.requestJavaUpdate();
                        }
                    });
                }
                break;
            case R.id.rl_heli_look_more:
                // The current list is shared through the static field. The result comes back in
                // onActivityResult with request code HELICOPTER_MODE.
                heliVisitBeanList = visitBeanList;
                Intent intent = new Intent(mContext, TravelBookListActivity.class);
                intent.putExtra("cityId", currentPackageID);
                intent.putExtra("isFromMapHeli", true);
                intent.putExtra("arneedGetData", true);
                startActivityForResult(intent, HELICOPTER_MODE);
                break;
            // Starts route calculation towards the POI in the panel.
            case R.id.top_map_mode_img:
                MapLogic.getInstance().jumpToMapPathCalculation(mContext, infoBarItem);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles tour audio, saves the state and either stops speech or speaks the current landmark
     * at once.
     */
    private void stopStartAudio() {
        if (iv_audio.isSelected()){
            iv_audio.setSelected(false);
            SynoriaApplication.m_topWnd.JavaStopTTS();
            SettingUtil.getInstance().saveTourTTsState(false);
        } else {
            iv_audio.setSelected(true);
            SettingUtil.getInstance().saveTourTTsState(true);
            playTTS();
        }
    }


    Runnable recenterRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    Runnable NewMapStateAinmationRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Map gesture handling; callResult turns a map tap into either the POI panel or a return to
     * the tour.
     */
    private GestureCallBack gesture = new GestureCallBack() {
        // Whether the tapped result has a non-zero POI ID; only then are nearby POIs of the same
        // type collected.
        boolean bHasPoi = false;
        @Override
        public void callBack(int direction, int state, MotionEvent e) {
            // Gestures are not handled further in navigation mode 1.
            if (1 == CTopWnd.GetNavigationMode()) {
                return;
            }
        }

        @Override
        public void doubleClick() {
        }

        @Override
        public void callResult(Object src, boolean usedCache) {
            // A null result clears the engine's searched POI; with the panel open, shopping mode
            // returns to the current landmark when a map POI was shown, while other modes close
            // the panel and its flag.
            if (src == null) {
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.SetSearchedPoiId(-1L);
                        CTopWnd.SetPoiShowType(-1);

                    }
                });

                if (detailView != null && detailView.getVisibility() == View.VISIBLE) {
                    if (shopping) {
                        if (showpoi) {
                            showpoi = false;
                            isClicked = false;
                            // Resetting isClicked and showpoi first makes this a return to the
                            // tour rather than a hand pick.
                            landmarkRotationClick(visitListPosition);
                        }
                    } else {
                        detailView.setVisibility(View.GONE);
                        llTopMapModeImg.setVisibility(View.GONE);
                        if(infoBarItem!=null) {
                            MapLogic.setFlagPosition(false, 8, (float) infoBarItem.m_fx, (float) infoBarItem.m_fy, mContext,infoBarItem);
                        }
                        hideHeadWhenChosePOI(false);
                        mHandler.removeCallbacks(recenterRunnable);
                        mHandler.postDelayed(recenterRunnable, 6000);
                        if (landmarkBottomView != null) {
                            landmarkBottomView.setVisibility(View.GONE);
                        }
                        if (isClicked) {
                            SynoriaApplication.m_topWnd.JavaStopTTS();
                            ll_helicopter.setVisibility(View.GONE);
                            iv_audio.setSelected(false);
                        }
                    }
                }
                return;
            }

            SearchResultItem[] resultItemArray = (SearchResultItem[]) src;
            // Set before the length check, so even an empty result array switches setPostion to
            // its map-selection handling.
            isMapSelect = true;
            if (resultItemArray == null || resultItemArray.length <= 0) {
                return;
            }
            // The first result is the tapped POI; its type picks the nearby POIs and the engine's
            // show type.
            final int type = resultItemArray[0].m_OrigPoitype;
            bHasPoi = resultItemArray[0].m_poiId != 0;
            final SearchResultItem[] finalResultItemArray = resultItemArray;
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    MPoint startPos = new MPoint();
                    startPos.x = finalResultItemArray[0].m_fx;
                    startPos.y = finalResultItemArray[0].m_fy;
                    CTopWnd.SetSearchCenter(startPos.x, startPos.y);
                    CTopWnd.SetCurAdmin(startPos.x, startPos.y);
                    CTopWnd.SetSearchedPoiId(finalResultItemArray[0].m_poiId);
                    final List<InfoBarItem> infoList = new ArrayList<>();
                    CTopWnd.SetPoiShowType(type);
                    SearchResultItem[] resultPoisInCurBounds = null;
                    boolean hasClickedItem = false;
                    // Nearby POIs of the same type are fetched only for a tapped item with a POI
                    // ID.
                    if (bHasPoi) {
                        resultPoisInCurBounds = CTopWnd.GetNearbyPoiByType(type, 0);
                    }
                    if (resultPoisInCurBounds != null && resultPoisInCurBounds.length > 0) {
                        for (SearchResultItem searchResultItem : Arrays.asList(resultPoisInCurBounds)) {
                            InfoBarItem nearbyItem = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, 0, "");
                            nearbyItem.m_lOnlinePoiId = CTopWnd.GetOnLinePoiId(searchResultItem.m_poiId);
                            nearbyItem.m_lBoobuzUserId = nearbyItem.m_lOnlinePoiId;
                            if (searchResultItem.m_poiId == finalResultItemArray[0].m_poiId) {
                                hasClickedItem = true;
                            }
                            if(infoList!=null) {
                                infoList.add(nearbyItem);
                            }
                        }
                    }
                    if(infoList!=null) {
                        // The tapped POI is flagged with type 8 straight away and becomes
                        // infoBarItem.
                        infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(finalResultItemArray[0], 0, "");

                        if (infoBarItem != null) {
                            MapLogic.setFlagPosition(true, 8, (float) infoBarItem.m_fx, (float) infoBarItem.m_fy, mContext,infoBarItem);
                        }
                        infoBarItem.m_lOnlinePoiId = CTopWnd.GetOnLinePoiId(infoBarItem.m_nPoiId);
                        infoBarItem.m_lBoobuzUserId = infoBarItem.m_lOnlinePoiId;
                        // When the tapped POI is not among the nearby ones it goes in front, so
                        // showDetailView finds it at index 0. Example: nearby A, B and tapped C
                        // give C, A, B.
                        if (!hasClickedItem) {
                            infoList.add(0, infoBarItem);
                        }
                        // The list goes in obj and the tapped item in the bundle, matching what
                        // SHOW_DETAIL_VIEW reads.
                        Message message = new Message();
                        message.what = SHOW_DETAIL_VIEW;
                        message.obj = infoList;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("infoItem", infoBarItem);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                }
            });

        }

        @Override
        public void clickSubway() {
        }

        @Override
        public void singleClickBlankMap() {
        }

        @Override
        public void onGestureEnd(int direction) {

        }

        @Override
        public void onRotating() {
        }

        @Override
        public void onScrollEnd() {
        }

        @Override
        public void upCallBack(int direction) {
            // Direction value 5 rotates the compass image to the engine's current map angle.
            if (direction == 5) {
                Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()),compassImgView);
            }
        }
    };
    /**
     * Starts at 4, so the first reported status that differs from it updates the compass image.
     */
    private int lastGpsStatue = 4;

    private void hideHeadWhenChosePOI(boolean hide) {
    }

    /**
     * Callbacks from PoiDetailInfoView: paging moves the flag, the buttons start route calculation
     * or close the panel.
     */
    private DetailViewCallBack detailClickback = new DetailViewCallBack() {

        // Paging restarts the recenter delay and flags the POI now shown, taken from mInfoBartList
        // at that index.
        @Override
        public void onPageSelected(int postion, Object obj) {
            mHandler.removeCallbacks(recenterRunnable);
            mHandler.postDelayed(recenterRunnable, 6000);
            if(mInfoBartList!=null) {
                infoBarItem = mInfoBartList.get(postion);
            }
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPostion(infoBarItem, (float) infoBarItem.m_fx, (float) infoBarItem.m_fy);
                }
            });
        }


        @Override
        public void getInfoBarItem(InfoBarItem poiItem) {

        }

        @Override
        public void getChildView(PoiDetailInfoItemView poiChildView) {

        }

        // obj is the InfoBarItem of the pressed panel row.
        @Override
        public void onClick(int id, Object obj) {
            final InfoBarItem item = (InfoBarItem) obj;
            if (id == R.id.detail_iconbutton) {
                // 导航
                MapLogic.getInstance().jumpToMapPathCalculation(mContext, item);
            } else if (id == R.id.taxi_icon_btn) {
                MapLogic.getInstance().jumpToMapPathCalculation(mContext, item);
            } else if (id == R.id.poi_back_btn) {
                // 标志点back
                if (detailView != null && detailView.isShow()) {
                    // Hides the panel only while it reports itself shown.
                    detailView.hideView();
                }
            } else if (id == R.id.nav_layout) {
                // Plans a route to infoBarItem on zorroHandler while a progress dialog is shown;
                // on success the screen hands over to NavigationActivity.
                DialogShowLogic.showDialog(ArActivity.this, getString(com.login.R.string.sReCalcOnlinePath), false);
                fMapLevelBeforeRoutePlan = CTopWnd.GetLevel();
                CommonApplication.zorroHandler.removeCallbacks(NewMapStateAinmationRunnable);
                mHandler.removeCallbacks(recenterRunnable);
                if (ArActivity.this.infoBarItem != null) {
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (true) {
                                WayPointInfo[] wayPoint = CTopWnd.GetWayPointList();
                                // A way-point list of six entries ends the request with a toast.
                                if (wayPoint != null && wayPoint.length == 6) {
                                    ArActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 提示用户航点已满
                                            Toast.makeText(ArActivity.this, com.login.R.string.sAllWayPointFull,Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                }
                            }

                            CTopWnd.SetSearchedPoiId(-1);
                            CTopWnd.SetPoiShowType(-1);
                            // The search flag for the POI is removed before the navigation path is
                            // copied and the map recentred.
                            MapLogic.setFlagPositionNoRefresh(false, 8, (float) ArActivity.this.infoBarItem.m_fx, (float) ArActivity.this.infoBarItem.m_fy);
                            CTopWnd.CopyFromNavigationPath();
                            CTopWnd.SetCenterRatio(0.5f, 0.5f);

                            int startType = 0;
                            // trafficType 9 uses start type 7; any other value asks the engine for
                            // the next point type.
                            if (trafficType == 9) {
                                startType = 7;
                            } else {
                                startType = CTopWnd.GetNextPtType();
                            }

                            StaticPOIInfo mapPoint = new StaticPOIInfo();
                            mapPoint.m_nStaticLat = (int) ArActivity.this.infoBarItem.m_nStaticLat;
                            mapPoint.m_nStaticLng = (int) ArActivity.this.infoBarItem.m_nStaticLng;
                            mapPoint.m_sStaticName = ArActivity.this.infoBarItem.m_sStaticName;

                            // The engine POI ID is looked up from the item's static latitude,
                            // longitude and name and passed with the item as the route point.
                            int poiID = CTopWnd.GetPoiIDByStaticInfo(mapPoint);
                            MapLogic.getInstance().SetPathCalPoint(ArActivity.this.infoBarItem, poiID, startType);
                            boolean bres = CTopWnd.startRoutePlanPathCalculation();
                            CTopWnd.OnNaviSimu(true, false);
                            MapLogic.refreshMap();
                            DialogShowLogic.dimissDialog();
                            if (bres) {
                                ArActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // goNavi is set before closeAr, so closeAr and exit keep
                                        // the route view's settings instead of resetting style,
                                        // centre and level.
                                        goNavi = true;
                                        closeAr();
                                        Intent intentSwitch = new Intent(mContext, NavigationActivity.class);
                                        intentSwitch.putExtra("transport", SettingUtil.getInstance().getTransSpecies());
                                        intentSwitch.putExtra("key",false);
                                        mContext.startActivity(intentSwitch);
                                        ArActivity.this.finish();
                                    }
                                });
                            } else {
                                ArActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Tools.showToast(com.login.R.string.sReCalcOnlinePathFail);
                                    }
                                });
                            }
                            if (OnlineMapJniMethods.IsOnlineCalcPath()) {
                                ArActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                   
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }


        @Override
        public void updataItem(int position, boolean checked) {

        }

        @Override
        public void routeItemDel(boolean isAllDel) {

        }
    };


    /**
     * Detail and route mode value; showDetailView and the nav button read it.
     */
    private int trafficType = 1;
    /**
     * Draws the current landmark's screen card or an edge arrow. It runs only in shopping mode
     * with audio on, a landmark shown, navigation mode 1, a non-zero end point and cached layout
     * params; otherwise both are hidden. Margins are computed here and applied on the UI thread.
     */
    private DestinationInfoCallBack destinationInfoCallBack = new DestinationInfoCallBack() {
        @Override
        public synchronized void callBack(final MPoint poi) {
            if (shopping && iv_audio.isSelected() && !showpoi && infoBarItem != null) {
                final MPoint endPoint = new MPoint();
                endPoint.x = (float) infoBarItem.m_fx;
                endPoint.y = (float) infoBarItem.m_fy;
                if (1 != CTopWnd.GetNavigationMode()) {
                    return;
                }
                if (endPoint.x == 0 && endPoint.y == 0) {
                    return;
                }

                if (end_details == null) {
                    return;
                }
                if (end_details_layoutParams == null || end_details_arrows_layoutParams == null) {
                    return;
                }
                if (rl_destination_arrows == null || ll_destination_arrows_top == null || ll_destination_arrows_right == null
                        || ll_destination_arrows_right == null || ll_destination_arrows_bottom == null) {
                    return;
                }
                // Converts the landmark's map coordinates to screen pixels.
                final MPoint purePoint = CTopWnd.MecatToScreen(endPoint.x, endPoint.y);
                // The card is centred over the point and ends at it. Example: width 200, height 80
                // and point (500, 400) give left 400 and top 320.
                end_details_layoutParams.leftMargin = (int) purePoint.x - end_details_width / 2;
                end_details_layoutParams.topMargin = (int) purePoint.y - end_details_height;

                // Left arrow when the point is less than half a card width from the left edge,
                // right arrow when that close to the right edge.
                if (purePoint.x < end_details_width / 2) {
                    end_details_arrows_layoutParams.leftMargin = 0;
                    if (purePoint.y < end_details_arrows_height) {
                        end_details_arrows_layoutParams.topMargin = 0;
                    } else {
                        // Clamps the arrow vertically. Example: screen height 1920 and arrow
                        // height 60: y 2100 gives 1860, y 30 gives 0, y 900 gives 840.
                        if (purePoint.y - end_details_arrows_height > screenHeight - end_details_arrows_height) {
                            end_details_arrows_layoutParams.topMargin = screenHeight - end_details_arrows_height;
                        } else {
                            end_details_arrows_layoutParams.topMargin = (int) purePoint.y - end_details_arrows_height;
                        }
                    }
                } else if (purePoint.x > screenWidth - end_details_width / 2) {
                    end_details_arrows_layoutParams.leftMargin = screenWidth - end_details_arrows_width;
                    if (purePoint.y < end_details_arrows_height) {
                        end_details_arrows_layoutParams.topMargin = 0;
                    } else {
                        if (purePoint.y - end_details_arrows_height > screenHeight - end_details_arrows_height) {
                            end_details_arrows_layoutParams.topMargin = screenHeight - end_details_arrows_height;
                        } else {
                            end_details_arrows_layoutParams.topMargin = (int) purePoint.y - end_details_arrows_height;
                        }
                    }
                } else {
                    // In the middle band the arrow goes to the top edge when the point is above
                    // the card height, and to the bottom edge otherwise. These margins are only
                    // used when the UI block picks the top or bottom arrow; when the point is on
                    // screen the arrows are hidden.
                    if (purePoint.y < end_details_height) {
                        end_details_arrows_layoutParams.topMargin = 0;
                    } else {
                        end_details_arrows_layoutParams.topMargin = screenHeight - end_details_arrows_height;
                    }
                    end_details_arrows_layoutParams.leftMargin = (int) purePoint.x - end_details_arrows_width / 2;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Navigation mode is checked again on the UI thread, since it may have
                        // changed after the margins were computed.
                        if (1 == CTopWnd.GetNavigationMode()) {
                            if (purePoint.x < end_details_width / 2) {
                                end_details.setVisibility(View.GONE);
                                rl_destination_arrows.setLayoutParams(end_details_arrows_layoutParams);
                                ll_destination_arrows_top.setVisibility(View.GONE);
                                ll_destination_arrows_left.setVisibility(View.VISIBLE);
                                ll_destination_arrows_right.setVisibility(View.GONE);
                                ll_destination_arrows_bottom.setVisibility(View.GONE);
                                rl_destination_arrows.setVisibility(View.VISIBLE);
                            } else if (purePoint.x > screenWidth - end_details_width / 2) {
                                end_details.setVisibility(View.GONE);
                                rl_destination_arrows.setLayoutParams(end_details_arrows_layoutParams);
                                ll_destination_arrows_top.setVisibility(View.GONE);
                                ll_destination_arrows_left.setVisibility(View.GONE);
                                ll_destination_arrows_right.setVisibility(View.VISIBLE);
                                ll_destination_arrows_bottom.setVisibility(View.GONE);
                                rl_destination_arrows.setVisibility(View.VISIBLE);
                            } else if (purePoint.y < end_details_height) {
                                end_details.setVisibility(View.GONE);
                                rl_destination_arrows.setLayoutParams(end_details_arrows_layoutParams);
                                ll_destination_arrows_top.setVisibility(View.VISIBLE);
                                ll_destination_arrows_left.setVisibility(View.GONE);
                                ll_destination_arrows_right.setVisibility(View.GONE);
                                ll_destination_arrows_bottom.setVisibility(View.GONE);
                                rl_destination_arrows.setVisibility(View.VISIBLE);
                            } else if (purePoint.y > screenHeight) {
                                rl_destination_arrows.setLayoutParams(end_details_arrows_layoutParams);
                                ll_destination_arrows_top.setVisibility(View.GONE);
                                ll_destination_arrows_left.setVisibility(View.GONE);
                                ll_destination_arrows_right.setVisibility(View.GONE);
                                ll_destination_arrows_bottom.setVisibility(View.VISIBLE);
                                end_details.setVisibility(View.GONE);
                                rl_destination_arrows.setVisibility(View.VISIBLE);
                            } else {
                                // The point is on screen, so the card shows the landmark name and
                                // its distance from the current position, in the unit UnitConvert
                                // picks.
                                end_name.setText(infoBarItem.m_sStaticName);
                                rl_destination_arrows.setVisibility(View.GONE);
                                end_details.setVisibility(View.VISIBLE);
                                int distance = Tools.CalMeterDist(CTopWnd.GetPosition().x, CTopWnd.GetPosition().y, endPoint.x, endPoint.y);
                                UnitValueBean bean = UnitConvert.GetDistanceValue(mContext, distance);
                                if (end_details_distance != null) {
                                    end_details_distance.setText(bean.m_strNumber + " " + bean.m_strUnit);
                                }
                            }
                            // The card's margins are applied only when it is visible.
                            if (end_details.getVisibility() == View.VISIBLE && 1 == CTopWnd.GetNavigationMode()) {
                                end_details.setLayoutParams(end_details_layoutParams);
                            }
                        } else {
                            rl_destination_arrows.setVisibility(View.GONE);
                        }
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rl_destination_arrows.setVisibility(View.GONE);
                        end_details.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    /**
     * Hides both the destination card and the arrows; used when a map POI is shown or the
     * helicopter control is pressed.
     */
    private void hindDestination() {
        end_details.setVisibility(View.GONE);
        rl_destination_arrows.setVisibility(View.GONE);
    }

    /**
     * Layout params and sizes cached in onSizeChanged for destinationInfoCallBack; the params stay
     * null and the sizes stay 0 until then.
     */
    private RelativeLayout.LayoutParams end_details_layoutParams;
    private RelativeLayout.LayoutParams end_details_arrows_layoutParams;
    private int end_details_height = 0;
    private int end_details_arrows_height = 0;
    private int end_details_arrows_width = 0;
    private int end_details_width = 0;

    @Override
    public DestinationInfoCallBack getDestinationInfoCallback() {
        // The callback is handed out only in shopping mode; other modes get null.
        return shopping ? destinationInfoCallBack : null;
    }
}
