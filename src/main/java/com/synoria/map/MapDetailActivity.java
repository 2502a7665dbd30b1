/*
 * Shows one map's download detail screen and drives its downloads from taps. initData reads the
 * map id from the intent, loads the saved download bean and DownloadInfo, and sets row visibility,
 * progress-ring states and the visible action buttons from the bean's downType code; setData then
 * fills in title, sizes, city list and background. Taps pass through onClick into checkDownloaded,
 * downloadSwitch, continueDown, continueUpdate or update, which start, queue, pause or delete
 * through NewMapDownLoadUtils and DownMapManger and then call initData to redraw. Progress
 * callbacks, the unzip_done broadcast and connectivity changes also re-run initData, so the screen
 * is rebuilt from stored data each time.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.beans.NewMapDownBean;
import com.synoria.map.adapters.ClickCallBack;
import com.common.download.DownloadLogic;
import com.common.download.DownloadMapUtils;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.views.DeleteMapDialog;
import com.synoria.map.MyView.CompletedView;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.NewMapNoticenBean;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class MapDetailActivity extends SwipeBackMapActivity implements View.OnClickListener {
    private TextView tv_allCity;
    private TextView tv_all_size;
    private TextView tv_navi_size;
    private TextView tv_travle_assistant_size;
    private TextView tv_delete;
    private TextView tv_see;
    private TextView tv_cancelUpdate;
    private TextView tv_continueUpdate;
    private TextView tv_cancelDown;
    private TextView tv_continueDown;
    private CompletedView iv_navi;
    private CompletedView iv_all;
    private CompletedView iv_travel_assistant;

    /**
     * Read from the launching intent's "mapId" extra; used for the bean, info, size and city
     * lookups.
     */
    private int mapId;
    /**
     * Shown or hidden only by NewMapNoticenBean events in onEventMainThread.
     */
    private View viewId;
    private View top_title;
    private TextView tv_title;
    private ImageView iv_bg;
    /**
     * Reloaded on every initData call; setData reads it directly, so initData is expected to find
     * an info for mapId.
     */
    private DownloadInfo downloadInfo;
    private RelativeLayout rl_head;
    private RelativeLayout rl_navi;
    private RelativeLayout rl_travel_assistant;
    private RelativeLayout rl_all;
    private LinearLayout ll_operation;
    /**
     * Saved download record for this map, or null when none exists. initData also sets it to null
     * in the non-merged branch when downType is "4", which sends later row taps down the no-bean
     * path in checkDownloaded.
     */
    private NewMapDownBean newMapDownBean;
    /**
     * Copied from the bean only when a bean is found, so it keeps its last value otherwise; the
     * delete and cancel handlers reset it to null before reloading so initData falls into its
     * empty-code branch.
     */
    private String downType = null;
    /**
     * Cached result of NewMapDownLoadUtils.isUpdateMap; update() branches on 0, 1 or 2, and any
     * other value leaves update() only flagging the info and redrawing.
     */
    private int isUpDateMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_detail);
        // Unregistered in onDestroy; delivers NewMapNoticenBean events to onEventMainThread.
        EventBus.getDefault().register(this);
        // Order matters: initData and setData touch the views bound here, and setData reads the
        // downloadInfo that initData loads.
        initView();
        initData();
        setData();
        setListener();
        // One receiver handles both system connectivity changes and the custom unzip_done action;
        // it is unregistered in onDestroy.
        IntentFilter intentFilterMap = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilterMap.addAction("unzip_done");
        registerReceiver(mConnectivityChanged, intentFilterMap);

    }

    private void initView() {
        // viewId comes from the com.login resource class, not this module's R.
        viewId=findViewById(com.login.R.id.viewId);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_all_size=(TextView)findViewById(R.id.tv_all_size);
        tv_navi_size=(TextView)findViewById(R.id.tv_navi_size);
        tv_travle_assistant_size=(TextView)findViewById(R.id.tv_travle_assistant_size);
        tv_allCity=(TextView)findViewById(R.id.tv_allCity);
        tv_delete=(TextView)findViewById(R.id.tv_delete);
        tv_see=(TextView)findViewById(R.id.tv_see);
        tv_cancelDown=(TextView)findViewById(R.id.tv_cancelDown);
        tv_continueDown=(TextView)findViewById(R.id.tv_continueDown);
        tv_cancelUpdate=(TextView)findViewById(R.id.tv_cancelUpdate);
        tv_continueUpdate=(TextView)findViewById(R.id.tv_continueUpdate);
        tv_allCity=(TextView)findViewById(R.id.tv_allCity);
        iv_navi=(CompletedView)findViewById(R.id.iv_navi);
        iv_all=(CompletedView)findViewById(R.id.iv_all);
        iv_travel_assistant=(CompletedView)findViewById(R.id.iv_travle_assistant);
        top_title=findViewById(R.id.top_title);
        rl_head=(RelativeLayout)findViewById(R.id.rl_head);
        rl_all=(RelativeLayout)findViewById(R.id.rl_all);
        rl_navi=(RelativeLayout)findViewById(R.id.rl_navi);
        rl_travel_assistant=(RelativeLayout)findViewById(R.id.rl_travel_assistant);
        ll_operation=(LinearLayout)findViewById(R.id.ll_operation);
        iv_bg=(ImageView)findViewById(R.id.iv_bg);
    }

    /**
     * Safe to call repeatedly; it reloads the bean and info each time and redraws from them.
     * Example: a merged map with downType "1" and progress 40 shows only rl_all, gives iv_all
     * progress 40 with the rectangle drawn, and leaves only tv_cancelDown visible in the action
     * bar.
     */
    private void initData(){
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the "mapId" key is absent.
        mapId = bundle.getInt("mapId");
        newMapDownBean=DownMapManger.getInstance().findFirstBeanById(mapId);
        downloadInfo=NewMapDownLoadUtils.getDownloadInfoById(mapId);
        if(newMapDownBean!=null){
            downType=newMapDownBean.getDownType();
            // Merged maps show one combined row; other maps use the separate navi and
            // travel-assistant rows.
            if(newMapDownBean.isTwoUpdateMap()){
                rl_all.setVisibility(View.VISIBLE);
                rl_navi.setVisibility(View.GONE);
                rl_travel_assistant.setVisibility(View.GONE);
                // This unbraced if guards the whole else-if chain below, so an empty downType
                // leaves the rings untouched.
                if(!TextUtils.isEmpty(downType))
                if(downType.equals("4")){
                    iv_all.setState(2);
                    // A result of 0 or more moves the ring from state 2 to state 1.
                    if(NewMapDownLoadUtils.isUpdateMap(downloadInfo)>-1){
                        iv_all.setState(1);
                    }
                }
                else if(downType.equals("1")||downType.equals("16")){
                    int progress = newMapDownBean.getProgress();
                    iv_all.setProgress(progress);
                    iv_all.setDrawRect(true);
                }else if(downType.equals("7")||downType.equals("8")||downType.equals("2")||downType.equals("17")||downType.equals("5")){
                    int progress=newMapDownBean.getProgress();
                    iv_all.setProgress(progress);
                    iv_all.setDrawTriangle(true);
                }else if(downType.equals("3")||downType.equals("19")){
                    iv_all.setState(0);
                }
            }else{
                rl_all.setVisibility(View.GONE);
                rl_navi.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(downType))
                if(downType.equals("4")){
                    // Clearing the bean makes checkDownloaded take its no-bean path, while
                    // downType keeps "4" for the rl_navi check in onClick.
                    newMapDownBean=null;
                    iv_navi.setState(2);
                    if(NewMapDownLoadUtils.isUpdateMap(downloadInfo)>-1){
                        iv_navi.setState(1);
                    }
                    rl_travel_assistant.setVisibility(View.VISIBLE);
                    iv_travel_assistant.setState(3);

                }else if(downType.equals("1")||downType.equals("16")){
                    // A navi sub-type of "1" puts the progress on the navi row; any other value
                    // puts it on the travel-assistant row and sets the navi ring to state 2.
                    if(!TextUtils.isEmpty(newMapDownBean.getNaviDownType())&&newMapDownBean.getNaviDownType().equals("1")){
                        rl_travel_assistant.setVisibility(View.GONE);
                        rl_navi.setVisibility(View.VISIBLE);
                        iv_navi.setProgress(newMapDownBean.getProgress());
                        iv_navi.setDrawRect(true);
                    }else{
                        rl_travel_assistant.setVisibility(View.VISIBLE);
                        iv_travel_assistant.setProgress(newMapDownBean.getProgress());
                        iv_travel_assistant.setDrawRect(true);
                        rl_navi.setVisibility(View.VISIBLE);
                        iv_navi.setState(2);

                    }

                }else if(downType.equals("7")||downType.equals("8")||downType.equals("2")||downType.equals("17")||downType.equals("5")){
                    int progress=newMapDownBean.getProgress();
                    // A non-empty trip sub-type moves the progress to the travel-assistant row; an
                    // empty one keeps it on navi.
                    if(!TextUtils.isEmpty(newMapDownBean.getTripDownType())){
                        rl_travel_assistant.setVisibility(View.VISIBLE);
                        iv_travel_assistant.setProgress(progress);
                        iv_travel_assistant.setDrawTriangle(true);
                        rl_navi.setVisibility(View.VISIBLE);
                        iv_navi.setState(2);

                    }else{
                        rl_travel_assistant.setVisibility(View.GONE);
                        iv_navi.setProgress(progress);
                        iv_navi.setDrawTriangle(true);
                    }

                }else if(downType.equals("3")||downType.equals("19")){
                    // Same navi-or-trip split as above, but the ring is set to state 0 instead of
                    // showing progress.
                    if(!TextUtils.isEmpty(newMapDownBean.getTripDownType())){
                        rl_travel_assistant.setVisibility(View.VISIBLE);
                        iv_travel_assistant.setState(0);
                        rl_navi.setVisibility(View.VISIBLE);
                        iv_navi.setState(2);

                    }else{
                        rl_travel_assistant.setVisibility(View.GONE);
                        iv_navi.setState(0);
                    }
                }
            }
        }
        // Action bar: "4" shows delete and see only; other codes hide the buttons below and then
        // show the ones for that code.
        if(!TextUtils.isEmpty(downType)){
            ll_operation.setVisibility(View.VISIBLE);
            if(downType.equals("4")){
                tv_delete.setVisibility(View.VISIBLE);
                tv_see.setVisibility(View.VISIBLE);
                tv_cancelDown.setVisibility(View.GONE);
                tv_continueDown.setVisibility(View.GONE);
                tv_cancelUpdate.setVisibility(View.GONE);
                tv_continueUpdate.setVisibility(View.GONE);

            }else {
                tv_delete.setVisibility(View.GONE);
                tv_see.setVisibility(View.GONE);
                tv_cancelDown.setVisibility(View.GONE);
                tv_continueUpdate.setVisibility(View.GONE);
                tv_cancelUpdate.setVisibility(View.GONE);
                if(downType.equals("2")||downType.equals("7")||downType.equals("8")){
                    tv_cancelDown.setVisibility(View.VISIBLE);

                }else if(downType.equals("1")){
                    tv_cancelDown.setVisibility(View.VISIBLE);
                    tv_continueDown.setVisibility(View.GONE);

                }else if(downType.equals("16")){
                    tv_cancelUpdate.setVisibility(View.VISIBLE);
                    tv_continueUpdate.setVisibility(View.GONE);
                    tv_see.setVisibility(View.VISIBLE);

                }else if(downType.equals("17") || downType.equals("5")){
                    tv_cancelUpdate.setVisibility(View.GONE);
                    tv_continueUpdate.setVisibility(View.VISIBLE);
                    tv_see.setVisibility(View.VISIBLE);

                }else if(downType.equals("3")){
                    tv_cancelDown.setVisibility(View.VISIBLE);
                    tv_continueDown.setVisibility(View.GONE);

                }else if(downType.equals("19")){
                    tv_cancelUpdate.setVisibility(View.VISIBLE);
                    tv_continueUpdate.setVisibility(View.GONE);
                    tv_see.setVisibility(View.VISIBLE);

                }
            }
        }else {
            // Reached when downType is null or empty, such as with no saved bean on first load or
            // after a handler reset it.
            rl_travel_assistant.setVisibility(View.GONE);
            ll_operation.setVisibility(View.GONE);
            iv_all.setState(3);
            iv_navi.setState(3);
            iv_travel_assistant.setState(3);
        }

    }
    /**
     * Supplies no map container for SwipeBackMapActivity.
     */
    @Override
    public ViewGroup getMapContainer() {
        return null;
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
     * Fills the static text from downloadInfo. The title becomes "title(country)" only when the
     * country is non-empty and differs from the title, e.g. Paris with France gives
     * "Paris(France)", while Singapore with Singapore stays "Singapore".
     */
    private void setData(){
        String title=downloadInfo.getCityItemInfo().getTitle();
        String countryName=downloadInfo.getCountryName();
        if(!TextUtils.isEmpty(title)){
            if(!TextUtils.isEmpty(countryName)&&!countryName.equals(title)) {
                tv_title.setText(title + "(" + countryName + ")");
            }else {
                tv_title.setText(title);
            }
        }
        int naviSize=0;
        // Sizes are whole megabytes parsed as ints; Integer.parseInt throws NumberFormatException
        // on a non-integer string. A missing size falls back to Utils.getSizeOfId with 1 for navi
        // and 2 for trip.
        if(!TextUtils.isEmpty(downloadInfo.getNaviMapSize())){
            naviSize=Integer.parseInt(downloadInfo.getNaviMapSize());
        }else {
         naviSize=Integer.parseInt(Utils.getSizeOfId(this,mapId,1));
         }
        int tripSize=0;
        if(!TextUtils.isEmpty(downloadInfo.getTripSize())){
            tripSize=Integer.parseInt(downloadInfo.getTripSize());
        }else{
            tripSize=Integer.parseInt(Utils.getSizeOfId(this,mapId,2));
        }
        // Total is the plain sum, e.g. 120 navi and 35 trip show 155MB.
        int allSize=naviSize+tripSize;
        tv_all_size.setText(allSize+"MB");
        tv_navi_size.setText(naviSize+"MB");
        tv_travle_assistant_size.setText(tripSize+"MB");
        tv_allCity.setText(downloadInfo.getCityItemInfo().getCityList());
        int continent = NewMapDownLoadUtils.getCityItemById(mapId).getContinent();
        // Continent values 1 to 4 pick a background; any other value leaves iv_bg unchanged.
        if (continent == 1){
            iv_bg.setImageResource(com.login.R.drawable.icon_mapdownload_bj_europe);
        }else if (continent == 2){
            iv_bg.setImageResource(com.login.R.drawable.icon_mapdownload_bg_america);
        }else if (continent == 3){
            iv_bg.setImageResource(com.login.R.drawable.icon_mapdownload_bj_asiapacific);
        }else if (continent == 4){
            iv_bg.setImageResource(com.login.R.drawable.icon_mapdownload_bj_middleeastafrica);
            }
    }
    private void setListener(){
        // The activity itself handles every click through onClick.
        tv_delete.setOnClickListener(this);
        tv_see.setOnClickListener(this);
        tv_cancelDown.setOnClickListener(this);
        tv_continueDown.setOnClickListener(this);
        tv_cancelUpdate.setOnClickListener(this);
        tv_continueUpdate.setOnClickListener(this);
        rl_all.setOnClickListener(this);
        rl_navi.setOnClickListener(this);
        rl_travel_assistant.setOnClickListener(this);
        // Removed again in onDestroy.
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击查看
            case R.id.tv_see:
                // The map-view callback is skipped for ids where isTTSId is true, but the screen
                // still closes and returns to MapActivity.
                if(!DownloadMapUtils.isTTSId(downloadInfo.getMapId())) {
                    if (CommonApplication.operMapCallBack != null) {
                        CommonApplication.operMapCallBack.ViewMapCallBack(downloadInfo.getMapId());
                    }
                }
                finish();
                Intent intent = new Intent(MapDetailActivity.this, MapActivity.class);
                // CLEAR_TOP closes activities above an existing MapActivity in the task instead of
                // stacking a new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
                break;
            //点击删除
            case R.id.tv_delete:
                DeleteMapDialog deleteDialog = new DeleteMapDialog(this, new ClickCallBack() {
                    @Override
                    public void onCallBack(int mark) {
                        switch (mark) {
                            case 0://Cancel
                                break;
                            case 1://delete
                                // Mark 1 removes the completed download; mark 0 closes the dialog
                                // with no change.
                                NewMapDownLoadUtils.deleteDownloadedCompleteItemById(mapId);//删除
                                newMapDownBean=null;
                                downloadInfo=null;
                                downType=null;
                                // Both rows are made visible first because the empty-code branch
                                // of initData does not touch rl_all or rl_navi, so a row hidden
                                // earlier would stay hidden.
                                rl_all.setVisibility(View.VISIBLE);
                                rl_navi.setVisibility(View.VISIBLE);
                                // initData must run before setData, which reads the downloadInfo
                                // that initData reloads after it was nulled.
                                initData();
                                setData();
                                break;
                        }
                    }
                });
                deleteDialog.show();
                break;
            case R.id.tv_cancelDown:
                // Removes the partial package, then clears local state and rebuilds the screen as
                // for a map with no record.
                NewMapDownLoadUtils.deleteDownZipPackage(MapDetailActivity.this, downloadInfo);
                newMapDownBean=null;
                downloadInfo=null;
                downType=null;
                newMapDownBean=null;
                downloadInfo=null;
                downType=null;
                rl_all.setVisibility(View.VISIBLE);
                rl_navi.setVisibility(View.VISIBLE);
                initData();
                setData();
                break;
            case R.id.tv_continueDown:
                continueDown();
                break;
            case R.id.tv_cancelUpdate://取消更新
                // Only initData runs afterward, so the title and sizes keep their values and row
                // visibility is left as it was.
                tv_cancelUpdate.setVisibility(View.GONE);
                NewMapDownLoadUtils.deleteUpdateZipPackage(MapDetailActivity.this, downloadInfo);
                newMapDownBean=null;
                downloadInfo=null;
                downType=null;
                initData();
                break;
            //点击更新
            case R.id.tv_continueUpdate:
                continueUpdate();
                break;
            case R.id.rl_all:
                checkDownloaded(R.id.rl_all);
                break;
            case R.id.rl_navi:
                // A navi row whose navi type is "4" ignores taps. A fully downloaded map, whose bean
                // initData cleared, is updated when an update exists and otherwise ignored.
                if(newMapDownBean==null && "4".equals(downType)){
                    isUpDateMap = NewMapDownLoadUtils.isUpdateMap(downloadInfo);
                    if(isUpDateMap > -1){
                        update();
                    }
                    return;
                }
                if(newMapDownBean!=null && !TextUtils.isEmpty(newMapDownBean.getNaviDownType())){
                    if(newMapDownBean.getNaviDownType().equals("4")){
                        return;
                    }
                }
                checkDownloaded(R.id.rl_navi);

                break;
            case R.id.rl_travel_assistant:
                checkDownloaded(R.id.rl_travel_assistant);
                break;
        }
    }

    // 点击地图下载列表进行下载工具方法
    private void checkDownloaded(final int id){
        // No bean: set download flags by row, then queue if another map is downloading or start
        // after the mobile-network check. The travel row only sets the trip flag and leaves the
        // merge flag as it is. With a bean, downloadSwitch picks the action.
        if(newMapDownBean==null){
            if(id==R.id.rl_all){
                downloadInfo.setDownloadMerge(true);
            }else if(id==R.id.rl_navi) {//下载地图
                downloadInfo.setDownloadMerge(false);
            }else if(id==R.id.rl_travel_assistant){
                downloadInfo.setDownloadTrip(true);
            }
            if (NewMapDownLoadUtils.isMapDowning()) {
                NewMapDownLoadUtils.addWaitting(downloadInfo);//排队
            } else {
                // startDownloadMap runs inside the callback whatever mark it receives.
                NewMapDownLoadUtils.checkNetIsMobile(this, new ClickCallBack() {
                    @Override
                    public void onCallBack(int mark) {
                        NewMapDownLoadUtils.startDownloadMap(MapDetailActivity.this, downloadInfo);
                    }
                });
            }
            // Redraws right away; the progress listener redraws again as loading proceeds.
            initData();
        }else {
            downloadSwitch();
        }

    }

    /**
     * Re-reads downType from the bean: 1 or 16 pause, 2 or 7 continue the download, 4 updates, 5
     * or 17 continue the update; other codes such as 3, 8 or 19 do nothing.
     */
    private void downloadSwitch(){
        if(newMapDownBean!=null){
            downType=newMapDownBean.getDownType();
            if (!TextUtils.isEmpty(downType)) {
                if (downType.equals("1") || downType.equals("16")){
                    NewMapDownLoadUtils.pauseDownload(MapDetailActivity.this,downloadInfo);
                    initData();
                } else if(downType.equals("2") || downType.equals("7")) {//继续下载
                    continueDown();
                } else if(downType.equals("4")){
                    // Refreshed before update(), which branches on this value.
                    isUpDateMap = NewMapDownLoadUtils.isUpdateMap(downloadInfo);
                    update();
                } else if(downType.equals("5") || downType.equals("17")){//继续更新
                    continueUpdate();
                }
            }
        }

    }

    //try again
    private void continueDown() {
        // Needs a non-null bean. Trip and merge flags follow the bean's sub-types. If another map
        // is downloading, the bean's matching sub-type and downType are set to "3", the id is
        // queued and the bean saved; otherwise the download starts after the mobile-network check.
        if (!TextUtils.isEmpty(newMapDownBean.getTripDownType())) {
            downloadInfo.setDownloadTrip(true);
        }
        if (newMapDownBean.isTwoUpdateMap()) {
            downloadInfo.setDownloadMerge(true);
        }
        if (NewMapDownLoadUtils.isMapDowning()) {
            // Which sub-type gets "3" follows the same split as initData: merged, navi only (empty
            // trip type), or trip.
            if (newMapDownBean.isTwoUpdateMap()) {
                newMapDownBean.setMergeType("3");
                newMapDownBean.setDownType("3");
            } else {
                if (TextUtils.isEmpty(newMapDownBean.getTripDownType())) {
                    newMapDownBean.setNaviDownType("3");
                    newMapDownBean.setDownType("3");
                } else {
                    newMapDownBean.setTripDownType("3");
                    newMapDownBean.setDownType("3");
                }
            }
            // The contains check stops mapId from being queued twice.
            if (!DownMapManger.downloadingQueue.contains(mapId)) {
                DownMapManger.downloadingQueue.add(mapId);
            }
            DownMapManger.getInstance().updateDownloadMap(newMapDownBean);
            initData();

        } else {
            NewMapDownLoadUtils.checkNetIsMobile(this, new ClickCallBack() {
                @Override
                public void onCallBack(int mark) {
                    NewMapDownLoadUtils.startDownloadMap(MapDetailActivity.this, downloadInfo);
                    // In this branch the redraw runs inside the callback, after the start call.
                    initData();
                }
            });
        }
    }

    private void continueUpdate() {
        // Queue-or-start logic as in continueDown, but the info is flagged as updating and the
        // bean is reloaded from DownMapManger rather than taken from the field, so a bean must
        // exist for this id. This local mapId shadows the field.
        final int mapId = downloadInfo.getMapId();
        downloadInfo.setUpdatingMap(true);
        DownMapManger.getInstance();
        NewMapDownBean newBean = DownMapManger.getInstance().findFirstBeanById(downloadInfo.getMapId());
        if (!TextUtils.isEmpty(newBean.getTripDownType())) {
            downloadInfo.setDownloadTrip(true);
        }
        if (newBean.isTwoUpdateMap()) {
            downloadInfo.setDownloadMerge(true);
        }
        if (NewMapDownLoadUtils.isMapDowning()) {
            if (newBean.isTwoUpdateMap()) {
                newBean.setMergeType("3");
                newBean.setDownType("3");
            } else {
                if (TextUtils.isEmpty(newBean.getTripDownType())) {
                    newBean.setNaviDownType("3");
                    newBean.setDownType("3");
                } else {
                    newBean.setTripDownType("3");
                    newBean.setDownType("3");
                }
            }
            if (!DownMapManger.downloadingQueue.contains(mapId)) {
                DownMapManger.downloadingQueue.add(mapId);
            }
            DownMapManger.getInstance().updateDownloadMap(newBean);

        } else {

            NewMapDownLoadUtils.checkNetIsMobile(this, new ClickCallBack() {
                @Override
                public void onCallBack(int mark) {
                    NewMapDownLoadUtils.startDownloadMap(MapDetailActivity.this, downloadInfo);
                }
            });
        }
        // One redraw covers both branches.
        initData();
    }

    /**
     * On each progress step, turns loaded and total lengths into the bean's progress, saves it and
     * redraws. The bean is looked up by the callback's mapId, which may differ from this screen's
     * map; initData still redraws this screen's map.
     */
    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {
        @Override
        public void loading(int mapId, long loadLength, long totalLength, String downloadType) {
            int load = NewMapDownLoadUtils.getProgress(loadLength, totalLength);
            NewMapDownBean bean = DownMapManger.getInstance().findFirstBeanById(mapId);
            if (bean != null) {
                bean.setProgress(load);
                DownMapManger.getInstance().updateDownloadMap(bean);
            }
            MapDetailActivity.this.initData();

        }
    };
   /**
    * Branches on isUpDateMap: 2 sets the merge flag, 1 the trip flag, 0 neither; each then queues
    * with addUpdateWaitting if a download is running or starts after the mobile-network check.
    * Example: isUpDateMap 1 with nothing downloading sets the trip and updating flags and calls
    * startDownloadMap from the callback.
    */
   private void update(){
       // Set before the branches, so a value outside 0 to 2 still leaves the info flagged as
       // updating before the redraw.
       downloadInfo.setUpdatingMap(true);
       if (isUpDateMap == 2) {
           if (NewMapDownLoadUtils.isMapDowning()) {
               downloadInfo.setUpdatingMap(true);
               downloadInfo.setDownloadMerge(true);
               NewMapDownLoadUtils.addUpdateWaitting(downloadInfo);
           } else {
               downloadInfo.setUpdatingMap(true);
               downloadInfo.setDownloadMerge(true);
               NewMapDownLoadUtils.checkNetIsMobile(this, new ClickCallBack() {
                   @Override
                   public void onCallBack(int mark) {

                       NewMapDownLoadUtils.startDownloadMap(MapDetailActivity.this, downloadInfo);

                   }
               });


           }
       } else if (isUpDateMap == 1) {
           if (NewMapDownLoadUtils.isMapDowning()) {
               downloadInfo.setDownloadTrip(true);
               downloadInfo.setUpdatingMap(true);
               NewMapDownLoadUtils.addUpdateWaitting(downloadInfo);
           } else {
               downloadInfo.setDownloadTrip(true);
               downloadInfo.setUpdatingMap(true);
               NewMapDownLoadUtils.checkNetIsMobile(this, new ClickCallBack() {
                   @Override
                   public void onCallBack(int mark) {
                       NewMapDownLoadUtils.startDownloadMap(MapDetailActivity.this, downloadInfo);
                   }
               });
           }
       } else if (isUpDateMap == 0) {
           if (NewMapDownLoadUtils.isMapDowning()) {
               downloadInfo.setUpdatingMap(true);
               NewMapDownLoadUtils.addUpdateWaitting(downloadInfo);
           } else {

               downloadInfo.setUpdatingMap(true);
               NewMapDownLoadUtils.checkNetIsMobile(this, new ClickCallBack() {
                   @Override
                   public void onCallBack(int mark) {
                       NewMapDownLoadUtils.startDownloadMap(MapDetailActivity.this, downloadInfo);
                   }
               });
           }
       }
       initData();
   }

    @Override
    protected void onDestroy() {
        // Undoes the bus, receiver and download-listener registrations made in onCreate and
        // setListener.
        super.onDestroy();
        if(EventBus.getDefault()!=null){
            EventBus.getDefault().unregister(this);
        }
        unregisterReceiver(mConnectivityChanged);
        DownloadLogic.getInstance().removeDownloadListener(downloadingListener);

    }

    /**
     * Notice 1 shows viewId and 2 hides it; null and other values change nothing.
     */
    @Subscribe
    public void onEventMainThread(NewMapNoticenBean  noticeBean) {

        if (noticeBean != null) {
            if (noticeBean.getNoticen() == 1) {
                viewId.setVisibility(View.VISIBLE);
            }
            if (noticeBean.getNoticen() == 2) {
                viewId.setVisibility(View.GONE);
            }
        }
    }
    /**
     * unzip_done only redraws. On a connectivity change where Utils.isMobileOk is false,
     * mapDownNetworkOK runs if the wifi-auto setting is on and downType is not "4", then the
     * screen redraws; with no network, mapDownNetworkNO runs before the redraw. If isMobileOk is
     * true, nothing happens.
     */
    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("unzip_done")) {
                initData();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (Utils.isNetworkOK(context)) {
                    if (!Utils.isMobileOk()) {
                        if (SettingUtil.getInstance().isWifiAutoState() && (TextUtils.isEmpty(downType) || !downType.equals("4"))) {
                            NewMapDownLoadUtils.mapDownNetworkOK(MapDetailActivity.this);
                        }
                        initData();
                    }
                } else {
                    NewMapDownLoadUtils.mapDownNetworkNO();
                    initData();
                }

            }
        }
    };

}
