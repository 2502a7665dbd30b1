/*
 * Shows a list of public transport routes over the map and lets the user page through them in a
 * draggable info panel. Route data arrives in the starting intent and fills the panel. When the
 * panel settles at its bottom or mid height, the map's visible area is recomputed as screen
 * fractions and CTopWnd draws the chosen route. Map gestures hide and restore the overlay controls
 * and turn the compass icon. The compass and recenter buttons switch between north-up and
 * heading-up, tracked by isCompassMode. Two broadcast receivers swap the compass icon on GPS
 * status changes and move the panel's highlight on position updates.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.ScreenScaleBean;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.utils.Constant;
import com.synoria.utils.GestureDetector.GestureUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PublicTransportInfoItemView;
import com.synoria.views.PublicTransportInfoView;
import com.synoria.views.UpAndDownRelativeLayout;
import com.synoria.worldlist.R;

import java.util.List;

public class PublicTransportMapActivity extends BaseMapActivity implements View.OnClickListener{
    private FrameLayout mMapContainer;
    private ImageView compassImgView;
    private ImageView localImg;
    private View localswitchll;
    /**
     * Receives only the position action; it is re-created by registerReceiver() and unregistered
     * in onDestroy.
     */
    private GpsStatusReceiver gpsReceiver;
    private GpsStatusChangeReceiver gpsStatusChangeReceiver;

    Context mContext;
    /**
     * Index of the route the panel opens on; it comes from the "showPos" extra and defaults to 0.
     */
    private int showPos;
    private List<PublicRouteBean> publicRouteList;
    private PublicTransportInfoView publicTransportInfoView;
    private ImageView recenterView;
    /**
     * True only after CTopWnd.SetCompassMode(2) has been called from this screen; every path that
     * calls SetCompassMode(1) clears it.
     */
    private boolean isCompassMode = false;

    private View llCompassView;
    private View topView;
    private View bottomBtnView;

    /**
     * Cached CTopWnd.GetAngle() value; it is re-read in initView, onResume and on
     * ROTATE_COMPASS_DEGREE before the compass icon is turned.
     */
    private float mapAngle;

    private PublicTransportInfoView.StatusChangeListener statusChangeListener = new PublicTransportInfoView.StatusChangeListener() {
        @Override
        public void onChangeListener(UpAndDownRelativeLayout.Status status, final PublicRouteBean publicRouteBean) {
            // Both lower states narrow the map's display area to leave room for the panel, then
            // redraw the selected route. BOTTOM reserves 130 dp, the same height passed to
            // setDefaultShowHeight. MID reserves the half-screen height that initView stored in
            // Constant.
            if(status == UpAndDownRelativeLayout.Status.BOTTOM){
                Tools.setStatusBarStyle(PublicTransportMapActivity.this, 0, true);
                ScreenScaleBean scaleBean = calculateScale(130);
                CTopWnd.SetRoutePlanDisplayArea(scaleBean.getTopScale(), scaleBean.getBottomScale(),
                        scaleBean.getLeftScale(), scaleBean.getRightScale());
                // The route selection, path display and refresh are posted as one runnable so they
                // run in this order after the display area is set.
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.SetPublicRouteByIndex(publicRouteBean.nPathId);
                        CTopWnd.ShowRouteplanPathOnMap();
                        MapLogic.refreshMap();
                    }
                });
            }else if(status == UpAndDownRelativeLayout.Status.MID){
                Tools.setStatusBarStyle(PublicTransportMapActivity.this, 0, true);
                ScreenScaleBean scaleBean = calculateScale(Constant.PUBLIC_TRAFFIC_DEFAULT_SHOW_HEIGHT_MID);
                CTopWnd.SetRoutePlanDisplayArea(scaleBean.getTopScale(), scaleBean.getBottomScale(),
                        scaleBean.getLeftScale(), scaleBean.getRightScale());
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.SetPublicRouteByIndex(publicRouteBean.nPathId);
                        CTopWnd.ShowRouteplanPathOnMap();
                        MapLogic.refreshMap();
                    }
                });
            }else if(status == UpAndDownRelativeLayout.Status.TOP){
                // At TOP the panel covers the map, so only the status bar style changes and the
                // route is not redrawn.
                Tools.setStatusBarStyle(PublicTransportMapActivity.this, -1, true);
            }
        }
    };

    private PublicTransportInfoItemView.PublicTransportItemClickCallback itemClickCallback = new PublicTransportInfoItemView.PublicTransportItemClickCallback() {
        @Override
        public void onPageSelected(int pos, Object tag) {
            // Swiping to another route re-reads the map angle and turns the compass icon to match.
            mHandler.sendEmptyMessage(ROTATE_COMPASS_DEGREE);
        }

        @Override
        public void onClickCallback(int pos, Object tag, int tag2) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_transport_map);

        // This receiver listens for both the GPS status action and the position action and reports
        // to GpsListener, which must already be assigned; field initializers run before onCreate,
        // so it is.
        gpsStatusChangeReceiver = new GpsStatusChangeReceiver(GpsListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.synoria.buz.action.gps.status.change");
        intentFilter.addAction("com.synoria.action.service.position");
        registerReceiver(gpsStatusChangeReceiver, intentFilter);

        // Must run before initView, which reads publicRouteList and showPos.
        getIntentData();
        mContext = this;
        initView();

        gpsReceiver = new GpsStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synoria.action.service.position");
        registerReceiver(gpsReceiver, filter);

        // Asks the map engine on zorroHandler whether the local address button should show, then
        // hands the boolean back to mHandler as IS_SHOW_LOCAL_ADRESS_BTN.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean showLocalAddressBtn = CTopWnd.IsShowLocalAddressBtn();

                mHandler.sendMessage(mHandler.obtainMessage(IS_SHOW_LOCAL_ADRESS_BTN,showLocalAddressBtn));
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        showPos = intent.getIntExtra("showPos", 0);
        // Unchecked cast from the serializable extra; if the extra is absent this is null, and
        // initView then skips filling the panel.
        publicRouteList = (List<PublicRouteBean>) intent.getSerializableExtra("publicRouteDatas");

    }

    private void initView() {
        // Stores half the screen height, converted by Tools.px2Dp, in a shared static that the MID
        // branch of statusChangeListener and calculateScale later read. On a 2000 px tall screen,
        // 1000 px goes into px2Dp.
        Constant.PUBLIC_TRAFFIC_DEFAULT_SHOW_HEIGHT_MID = Tools.px2Dp(this, Tools.getScreenHeight(this)/2);
        mMapContainer = (FrameLayout) findViewById(R.id.map_container);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        topView = findViewById(R.id.top_view);
        llCompassView = findViewById(R.id.ll_compass);
        compassImgView = (ImageView)findViewById(R.id.compass_img);
        compassImgView.setOnClickListener(this);

        bottomBtnView = findViewById(R.id.bottom_btn_view);
        recenterView = (ImageView)findViewById(R.id.recenter_img);
        publicTransportInfoView = (PublicTransportInfoView)findViewById(R.id.public_transport_info_view);
        publicTransportInfoView.setStatusChangeListener(statusChangeListener);
        CustomRelativeLayout cusRlView = (CustomRelativeLayout)findViewById(R.id.cus_relative_view);
        cusRlView.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // The panel may grow to the full height of the enclosing layout; this is reapplied
                // each time that layout is resized.
                publicTransportInfoView.setMaxHeight(h);
                publicTransportInfoView.setDefaultShowHeight(130);
            }
        });
        recenterView.setOnClickListener(this);
        mapAngle = CTopWnd.GetAngle();

        // With no routes, the panel keeps its layout height and is never scrolled to the mid
        // position.
        if(publicRouteList != null && publicRouteList.size() > 0){
            publicTransportInfoView.showPublicTransport(publicRouteList, showPos, itemClickCallback);
            ViewGroup.LayoutParams layoutParams = publicTransportInfoView.getLayoutParams();
            // The mid height is kept in dp, so it is turned back into pixels for the layout height
            // and the scroll offset.
            layoutParams.height = Tools.dip2px(this, Constant.PUBLIC_TRAFFIC_DEFAULT_SHOW_HEIGHT_MID);
            publicTransportInfoView.setLayoutParams(layoutParams);
            publicTransportInfoView.setMidHeight(Constant.PUBLIC_TRAFFIC_DEFAULT_SHOW_HEIGHT_MID);
            publicTransportInfoView.scrollToMid(Tools.dp2Px(this, Constant.PUBLIC_TRAFFIC_DEFAULT_SHOW_HEIGHT_MID));
        }
        localswitchll = findViewById(R.id.local_switch_ll);
        localImg = (ImageView)findViewById(com.login.R.id.local_img);
        localImg.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the engine position style each time the screen returns; the posStyle checks in
        // onClick read it back through GetPosStyle.
        CTopWnd.SetPosStyle(2);
        mapAngle = CTopWnd.GetAngle();
        // The view-style change and compass rotation run 100 ms later on a new main-thread
        // handler, not within onResume itself.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CTopWnd.OnMapViewStyleChanged(3);
                Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImgView);
            }
        }, 100L);
        // Syncs the place-name toggle with the saved setting, which may have changed while the
        // screen was away.
        localImg.setSelected(SettingUtil.getInstance().getShowLocalNameState());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose request code and result code are both 17 brings the panel back with
        // showView.
        if(requestCode == 17&&resultCode == 17){
            publicTransportInfoView.showView();
        }
    }

    /**
     * Drops any current position receiver before making a new one, so at most one
     * GpsStatusReceiver is registered through this path. toNaviRunn calls it 10 s after a recenter
     * tap.
     */
    private void registerReceiver() {
        if(gpsReceiver != null) {
            unregisterReceiver(gpsReceiver);
            gpsReceiver = null;
        }
        gpsReceiver = new GpsStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synoria.action.service.position");
        registerReceiver(gpsReceiver, filter);
    }

    public void setMapCenterName() {
        // The engine position is read inside the posted runnable, so the name is resolved for the
        // map center as it is when the runnable runs.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint mapCent = CTopWnd.GetPosition();
                MapCenterLogic.getInstance().SetMapCenterName(mContext, mapCent, null, null);
            }
        });
    }

    /**
     * Message codes for mHandler. CHANGE_COMPASS_IMG carries 1 for a fix or -1 otherwise, and
     * IS_SHOW_LOCAL_ADRESS_BTN carries a Boolean.
     */
    private final int CHANGE_COMPASS_IMG = 1;
    private final int ROTATE_COMPASS_DEGREE = 2;
    private final int IS_SHOW_LOCAL_ADRESS_BTN = 3;
    /**
     * Created when the activity is built on the main thread, so its messages and posted runnables
     * run on the thread that owns the views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case CHANGE_COMPASS_IMG:
                    int type = (Integer) msg.obj;
                    TypedArray ta = ThemeChangeLogic.getViewTyped(PublicTransportMapActivity.this);
                    // Any value other than 1, such as the -1 sent by GpsListener, shows the error
                    // icon.
                    if(type == 1){
                        //already locate
                        compassImgView.setImageDrawable(ta.getDrawable(R.styleable.myView_compass_gps_ok));
                    }else{
                        //if not locate
                        compassImgView.setImageDrawable(ta.getDrawable(R.styleable.myView_compass_gps_error));
                    }
                    // The themed TypedArray is recycled once the drawable is taken; each message
                    // obtains a fresh one.
                    ta.recycle();
                    break;
                case ROTATE_COMPASS_DEGREE:
                    mapAngle = CTopWnd.GetAngle();
                    Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImgView);
                    break;
                case IS_SHOW_LOCAL_ADRESS_BTN:
                    boolean isShow = (boolean) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts at 4 so the first status that differs from 4 always triggers an icon update; a first
     * report of 4 changes nothing.
     */
    private int lastGpsStatue = 4;
    private GestureCallBack mapGesture = new GestureCallBack() {
        @Override
        public void onGestureEnd(int value) {

        }

        @Override
        public void onScrollEnd() {

        }

        @Override
        public void singleClickBlankMap() {

        }

        // Touch start point for the current gesture, kept across callbacks; a second finger going
        // down resets it.
        private float lastX;
        private float lastY;
        @Override
        public void callBack(int type, int extra, MotionEvent event) {
            switch (type){
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    // Lifting a finger brings back the compass, top bar and bottom buttons after
                    // 100 ms. The recenter button is left visible once a drag has shown it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (llCompassView.getVisibility() == View.GONE) {
                                llCompassView.setVisibility(View.VISIBLE);
                            }
                            if (topView.getVisibility() == View.GONE) {
                                topView.setVisibility(View.VISIBLE);
                            }
                            if (bottomBtnView.getVisibility() == View.GONE) {
                                bottomBtnView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 100);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // only moving and rotating gestures hide the overlay controls
                    if (extra == 3 || extra == 5 || extra == 4 || extra == 2) {
                        float moveX = event.getX() - lastX;
                        float moveY = event.getY() - lastY;
                        if ((float)Math.sqrt(moveX * moveX + moveY * moveY) > 10) {

                            if (llCompassView.getVisibility() == View.VISIBLE) {
                                llCompassView.setVisibility(View.GONE);
                            }
                            if (topView.getVisibility() == View.VISIBLE) {
                                topView.setVisibility(View.GONE);
                            }
                            if (recenterView.getVisibility() == View.GONE) {
                                recenterView.setVisibility(View.VISIBLE);
                            }
                            if (bottomBtnView.getVisibility() == View.VISIBLE) {
                                bottomBtnView.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void upCallBack(int type) {
            // Only an up event of type 5 re-syncs the compass icon with the current map angle.
            if(type == 5){

                Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()), compassImgView);
            }
        }

        @Override
        public void onRotating() {
            // Keeps the compass icon turning live with the map while a rotation is in progress.
            Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()), compassImgView);
        }

        @Override
        public void callResult(Object result, boolean isSuccessed) {

        }

        @Override
        public void clickSubway() {

        }

        @Override
        public void doubleClick() {

        }
    };

    @Override
    public boolean isScale() {
        // This map screen reports that it does not scale.
        return false;
    }

    @Override
    public ViewGroup getMapContainer() {
        return mMapContainer;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return mapGesture;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.compass_img) {
            GestureUtil.removeFromHandle();
            int posStyle = CTopWnd.GetPosStyle();
            if (Math.abs(CTopWnd.GetAngle()) > 0) {
                MapLogic.setMapRoate2Zero((int)Tools.radia2Degree(CTopWnd.GetAngle()), compassImgView);

                // The recenter icon depends on the engine position style: style 1 shows a 2D or 3D
                // switch icon, any other style shows the plain recenter icon.
                if(posStyle != 1){
                    recenterView.setImageResource(com.login.R.drawable.day_map_button_recenter);
                }else{
                    recenterView.setImageResource(com.login.R.drawable.icon_map_2d_switch);
                }

                CTopWnd.SetCompassMode(1);
                isCompassMode = false;
            } else if (isCompassMode) {
                CTopWnd.SetCompassMode(1);
                isCompassMode = false;

                if(posStyle != 1){
                    recenterView.setImageResource(com.login.R.drawable.day_map_button_recenter);
                }else{
                    recenterView.setImageResource(com.login.R.drawable.icon_map_2d_switch);
                }
                MapLogic.setMapRoate2Zero((int)Tools.radia2Degree(CTopWnd.GetAngle()), compassImgView);
            } else {
                if(posStyle != 1){
                    recenterView.setImageResource(com.login.R.drawable.day_map_button_recenter);
                }else{
                    recenterView.setImageResource(com.login.R.drawable.icon_map_3d_switch);
                }
                CTopWnd.SetCompassMode(2);
                isCompassMode = true;
            }
        } else if (id == R.id.recenter_img) {
            // Does nothing until Tools reports a location fix, so none of the recenter state
            // changes happen without a position.
            if (!Tools.isLocationFixed(this)) {
                return;
            }
            GestureUtil.removeFromHandle();
            int posStyle = CTopWnd.GetPosStyle();
            // For any position style other than 1, the tap recenters north-up. Any earlier
            // toNaviRunn is removed and a new one is posted 10 s out, so repeated taps leave only
            // one pending.
            if (posStyle != 1) {
                if (isCompassMode) {
                    isCompassMode = false;
                    CTopWnd.SetCompassMode(1);
                }
                recenterView.setImageResource(com.login.R.drawable.icon_map_2d_switch);
                MapLogic.isRunn = false;
                mHandler.removeCallbacks(toNaviRunn);
                mHandler.postDelayed(toNaviRunn, 10000);
                MapLogic.setMapRoate2Zero((int)Tools.radia2Degree(CTopWnd.GetAngle()), compassImgView);
                MapLogic.backToDefaultStyle();
                MapLogic.refreshMap();
                setMapCenterName();
            } else {
                if (Math.abs(CTopWnd.GetAngle()) > 0) {

                    recenterView.setImageResource(com.login.R.drawable.icon_map_2d_switch);

                    Tools.setIconRotate(0, compassImgView);

                    // Animates the map to heading 0 at the current position and zoom level; this
                    // runs on zorroHandler while the icon is reset straight away.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetCompassMode(1);
                            MPoint mapPoint = CTopWnd.GetPosition();
                            CTopWnd.SetNewMapStateAinmation(mapPoint.x, mapPoint.y, 0, CTopWnd.GetLevel(), 4);
                        }
                    });
                    MapLogic.backToDefaultStyle();
                    isCompassMode = false;
                    CTopWnd.SetCompassMode(1);
                } else if (isCompassMode) {

                    recenterView.setImageResource(com.login.R.drawable.icon_map_2d_switch);
                    isCompassMode = false;
                    MapLogic.backToDefaultStyle();
                    MapLogic.setMapRoate2Zero((int)Tools.radia2Degree(CTopWnd.GetAngle()), compassImgView);
                } else {
                    // Turns to heading-up by animating to the car angle and entering compass mode
                    // on zorroHandler. It then posts back to mHandler so isCompassMode and the
                    // icon change on the view thread.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MPoint mapPoint = CTopWnd.GetPosition();
                            CTopWnd.SetNewMapStateAinmation(mapPoint.x, mapPoint.y, CTopWnd.GetCarAngle(), CTopWnd.GetLevel(), 4);
                            CTopWnd.SetCompassMode(2);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    isCompassMode = true;
                                    Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetCarAngle()), compassImgView);
                                }
                            });
                        }
                    });

                    recenterView.setImageResource(com.login.R.drawable.icon_map_3d_switch);
                }
            }
        } else if (id == com.login.R.id.local_img) {
            // Flips the saved place-name setting and re-reads it for the icon's selected state.
            // The engine preference with key 4 is then set to 0 or 1 to match, and the map is
            // redrawn.
            if(SettingUtil.getInstance().getShowLocalNameState()){
                SettingUtil.getInstance().saveShowLocalNameState(false);
                localImg.setSelected(SettingUtil.getInstance().getShowLocalNameState());
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4,0,false);
                        MapLogic.refreshMap();
                    }
                });
            }else{
                SettingUtil.getInstance().saveShowLocalNameState(true);
                localImg.setSelected(SettingUtil.getInstance().getShowLocalNameState());
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4,1,false);
                        MapLogic.refreshMap();
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown( keyCode, event );
    }

    /**
     * Returns the map's usable area as fractions of the screen: 60 dp off the top,
     * bottomShowHeightDp off the bottom, 49 dp off the right edge, nothing off the left. Say the
     * screen is 2000 by 1080 px and dp2Px gives 180 for 60, 390 for 130 and 147 for 49. Then top
     * is 180/2000 = 0.09, bottom is (2000-390)/2000 = 0.805 and right is (1080-147)/1080 ≈ 0.864.
     */
    public ScreenScaleBean calculateScale(int bottomShowHeightDp){
        ScreenScaleBean scaleBean = new ScreenScaleBean();

        int screenHeight = Tools.getScreenHeight(this);
        float topScale = 1.0f * Tools.dp2Px(this, 60) / screenHeight;
        scaleBean.setTopScale(topScale);

        float bottomScale = 1.0f*(screenHeight-Tools.dp2Px(this, bottomShowHeightDp))/screenHeight;
        scaleBean.setBottomScale(bottomScale);

        int screenWidth = Tools.getScreenWidth(this);
        scaleBean.setLeftScale(0);

        float rightScale = 1.0f*(screenWidth-Tools.dp2Px(this, 49))/screenWidth;
        scaleBean.setRightScale(rightScale);

        return scaleBean;
    }

    /**
     * Posted 10 s after a recenter tap for position styles other than 1; all it does is
     * re-register the position receiver.
     */
    private Runnable toNaviRunn = new Runnable() {
        @Override
        public void run() {
            registerReceiver();
        }
    };

    @Override
    protected void onStop() {
        // Cancels a pending toNaviRunn so the receiver is not re-registered after the screen has
        // stopped.
        if (toNaviRunn != null) {
            mHandler.removeCallbacks(toNaviRunn);
        }
        mHandler.removeCallbacks(null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are released here, and the status listener
        // reference is dropped.
        unregisterReceiver(gpsStatusChangeReceiver);
        unregisterReceiver(gpsReceiver);
        GpsListener = null;
    }

    private GpsStatusChangeReceiver.GpsStatueChangeListener GpsListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {
        @Override
        public void gpsStatueChange(int statue) {
            // Repeated reports of the same status are ignored, so the icon is only reloaded when
            // the status actually changes.
            if(lastGpsStatue != statue) {
                lastGpsStatue = statue;
                if (statue == 1) {
                    mHandler.sendMessage(mHandler.obtainMessage(CHANGE_COMPASS_IMG, 1));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(CHANGE_COMPASS_IMG, -1));
                }
            }
        }
    };

    public class GpsStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A position broadcast moves the panel's highlighted step; the view is null-checked
            // before it is used.
            if (intent.getAction().equals("com.synoria.action.service.position")) {
                if(publicTransportInfoView != null){
                    publicTransportInfoView.changeHightLightPos();
                }
            }else{
                unregisterReceiver(gpsReceiver);
                gpsReceiver = null;
            }
        }
    }
}
