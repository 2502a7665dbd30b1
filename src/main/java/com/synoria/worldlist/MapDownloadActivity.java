/*
 * Shows the map-package download screen: a DownloadView with the package list, a current-area
 * title, and a search box that finds packages either online or through the native CTopWnd search.
 * Each change to the search text calls searchCityInfo. That method uses OnlineMapLogic when the
 * base package is missing, and otherwise posts jniSearch to CommonApplication.zorroHandler. Both
 * paths end in a SEARCH_SUCCESS message, and mHandler then refills searchBeans and the adapter.
 * The map-center package id is found natively or by an online admin lookup and is delivered
 * through GET_MAPCENTER_ID. Purchase and APK-update callbacks are published on CommonApplication
 * in onCreate and report back through PURCHASE_MAP, while a receiver registered in onCreate and
 * unregistered in onDestroy reacts to location and unzip broadcasts.
 */
package com.synoria.worldlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.callback.MapPurchaseCallBack;
import com.common.callback.UpdateApkCallBack;
import com.common.download.DownloadMapUtils;
import com.common.download.ParseJson;
import com.common.jnibean.MPoint;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.views.MarqueeTextView;
import com.common.views.DownloadView;
import com.synoria.CTopWnd;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.db.OperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.MapPurchaseActivity;
import com.synoria.map.UpdateApkActivity;
import com.synoria.map.adapters.MapDownloadSearchAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.PackageBean;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapDownloadActivity extends BaseFragmentActivity implements View.OnClickListener{
    private MarqueeTextView nearbyTitle;
    private View progressBar;
    private Receiver receiver;
    private EditText searchEdit;
    private View searchResultView;
    /**
     * Static and shared. setMapCenter writes it from the zorroHandler thread or an online
     * callback, and the GET_MAPCENTER_ID case reads it on mHandler.
     */
    public static int currentMapId;
    /**
     * Points at the result list of the newest search, so an online callback can tell whether its
     * own list is still current.
     */
    private List<MapPackageInfoBean> packageInfoBeans;
    /**
     * The one list that backs the adapter. afterTextChanged clears it, and SEARCH_SUCCESS refills
     * it.
     */
    private List<MapPackageInfoBean> searchBeans = new LinkedList<MapPackageInfoBean>();
    private View searchBtn;
    private View topDivider;
    private MapDownloadSearchAdapter adapter;
    private ListView mSearchResultListView;
    private View llNearbyTitle;
    private ImageView mClearButton;
    private Context mContext;
    private DownloadView downloadView;
    private View showCityInfoView;
    /**
     * Read from the intent extras and handed to downloadView by the SEARCH_DOWNLOAD case.
     */
    private boolean isSearchDownload;
    private int searchDownloadId;
    /**
     * Passed to the DownloadView constructor, so it must be read before the view is built.
     */
    private int currentItem;
    private boolean isClickSearchKey = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_download);
        //初始化地图库数据
        ParseJson.reParseTotalCity(SettingUtil.getInstance().getLanguage());
        // Search runs offline only when the base package is on the device. Without it,
        // searchCityInfo queries the online service.
        if (DownloadMapUtils.isBasePackageDownloaded()){
            isOnline = false;
        }else {
            isOnline = true;
        }
        // Must run before the DownloadView construction below, which takes currentItem.
        getIntentData();
        // initListener registers this instance, so it has to exist first.
        receiver = new Receiver();
        initListener();
        // Published statically so other code can reach this activity and its purchase and update
        // callbacks.
        CommonApplication.mActivity = this;
        CommonApplication.mapPurchaseCallBack = mapPurchaseCallBack;
        CommonApplication.updateApkCallBack = updateApkCallback;
        mContext = this;
        LinearLayout mapRoot = (LinearLayout) findViewById(R.id.map_view_container);
        downloadView = new DownloadView(mContext,currentItem);
        mapRoot.addView(downloadView);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // Looked up before setMapCenter, because that method can set the title text directly when
        // no position is known yet.
        nearbyTitle = (MarqueeTextView) findViewById(R.id.nearby_title);
        //地图库UI
        initView();
        //地图中心点
        setMapCenter();

        // SEARCH_DOWNLOAD hands the intent's mapId and isSearchDownload to
        // downloadView after a 500 ms delay.
        mHandler.sendEmptyMessage(SEARCH_DOWNLOAD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the other-APK download info is refreshed each
        // time.
        if (downloadView!=null)
            downloadView.initOtherApkDownloadInfo();
    }

    /**
     * Missing extras, or a null intent, leave the defaults: false, 0 and 0.
     */
    public void getIntentData(){
        Intent intent = getIntent();
        if (intent!=null){
            isSearchDownload = intent.getBooleanExtra("isSearchDownload",false);
            searchDownloadId = intent.getIntExtra("mapId",0);
            currentItem=intent.getIntExtra("currentItem",0);
        }
    }

    public void initView() {
        searchBtn = findViewById(R.id.left_image);
        llNearbyTitle = findViewById(R.id.ll_nearby_title);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        progressBar = findViewById(R.id.progress_img);
        mClearButton = (ImageView) findViewById(R.id.ivclearbutton);
        mClearButton.setOnClickListener(this);
        mSearchResultListView = (ListView) findViewById(R.id.search_result_listview);
        searchResultView = findViewById(R.id.search_result_layout);
        showCityInfoView = findViewById(R.id.map_view_container);
        topDivider = findViewById(R.id.top_divider);
        adapter = new MapDownloadSearchAdapter(mContext, searchBeans);
        mSearchResultListView.setAdapter(adapter);

        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnKeyListener(searchEditListener);
        mSearchResultListView.setOnTouchListener(listTouchListener);
        mSearchResultListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Decides in searchCityInfo between the online keyword search and the native offline search.
     */
    private boolean isOnline;

    /**
     * 搜索
     */
    private void searchCityInfo(final String searchKey) {
        // A new list on every search. The online callback appends to it, and the offline path
        // fills its own list.
        final List<MapPackageInfoBean> resultBeans = new LinkedList<>();
        // Publishes the new list. A later search replaces it, which makes responses from this
        // search stale.
        packageInfoBeans = resultBeans;

        if(isOnline){
            // Asynchronous request. Its results come back through this callback, and the spinner
            // is hidden on every outcome except a current, non-empty success.
            OnlineMapLogic.getInstance().asyncSearchPackagesByKeyword(searchKey, "", 0, Tools.getRequestLanguage(), 20, new OnlineMapLogic.OnlineMapCallback() {
                @Override
                public void onSuccess(Object obj, boolean isLoadMore) {
                    // Drops a response that a newer search has overtaken. For example, typing "ab"
                    // then "abc" discards the "ab" reply if it arrives after the second search has
                    // begun.
                    if (resultBeans != packageInfoBeans) {
                        return;
                    }
                    BasePoiSearcBean searchBean = (BasePoiSearcBean) obj;
                    Map<String, Object> objectMap = (Map<String, Object>) searchBean.getObj();
                    // No packages: hide the spinner and return without SEARCH_SUCCESS. The list
                    // keeps what afterTextChanged cleared.
                    if(objectMap == null || objectMap.get("packages") == null || ((List) objectMap.get("packages")).size() <= 0){
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    // Each returned package becomes an online, not-downloaded bean that carries
                    // only its package id.
                    for (int i = 0; i < ((List) objectMap.get("packages")).size(); i++) {
                        MapPackageInfoBean bean = new MapPackageInfoBean();
                        bean.setOnline(true);
                        bean.setDownloaded(false);
                        bean.setM_nPackageId(((PackageBean)((List) objectMap.get("packages")).get(i)).getId());
                        packageInfoBeans.add(bean);
                    }

                    searchBeans.addAll(packageInfoBeans);
                    // Sent without an obj, so the handler falls back to packageInfoBeans.
                    mHandler.sendMessage(mHandler.obtainMessage(SEARCH_SUCCESS));
                }

                @Override
                public void onFailure(Exception exception, String msg) {
                    // A failed request only hides the spinner. The cleared result list stays
                    // empty.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }else {
            // 离线搜索国家包  jniSearch
            CommonApplication.zorroHandler.removeCallbacks(jniSearch);
            // removeCallbacks above drops a queued search that has not started yet. Quick typing
            // therefore usually runs only the latest key, which is stored here for searchData.
            currentKey = searchKey;
            CommonApplication.zorroHandler.post(jniSearch);
        }
    }

    /**
     * Written on the UI thread before jniSearch is posted, and read by searchData on the
     * zorroHandler thread.
     */
    private String currentKey ;
    /**
     * Any exception from the native search still sends SEARCH_SUCCESS, with an empty list, so the
     * spinner is hidden and the results are emptied.
     */
    public Runnable jniSearch = new Runnable() {
        @Override
        public void run() {
            try {
                searchData();
            } catch (Exception e){
                mHandler.sendMessage(mHandler.obtainMessage(SEARCH_SUCCESS, new LinkedList<MapPackageInfoBean>()));
            }
        }
    };

    /**
     * Runs on zorroHandler, not the UI thread. It only fills a local list and then posts it with
     * SEARCH_SUCCESS, so views and the adapter list are changed only on the main thread.
     */
    public void searchData(){
        // Wraps the native result array and copies it into a new LinkedList, so the flags below
        // are set on a list this method owns.
        List<MapPackageInfoBean> list = Arrays.asList(CTopWnd.SearchPackageByKeyword(currentKey));
        List<MapPackageInfoBean> packageInfoBeans = new LinkedList<>();
        packageInfoBeans.addAll(list);
        // Marks each hit that is already downloaded and adds its navigation size with a " MB"
        // suffix, e.g. "120" becomes "120 MB". An empty size leaves navSize unchanged.
        for (int i = 0; i < packageInfoBeans.size(); i++) {
            boolean isDownload = DownloadMapUtils.isMapDownloaded(packageInfoBeans.get(i).m_nPackageId);
            DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(packageInfoBeans.get(i).m_nPackageId);
            if(isDownload) {
                packageInfoBeans.get(i).isDownloaded=true;
            }
            if(downloadInfo!=null){
                if(!TextUtils.isEmpty(downloadInfo.getNaviMapSize())){
                    packageInfoBeans.get(i).navSize= downloadInfo.getNaviMapSize()+" MB";
                }
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(SEARCH_SUCCESS, packageInfoBeans));
    }

    /**
     * Receiver handles these two broadcast actions.
     */
    public void initListener(){
        IntentFilter inf = new IntentFilter();
        inf.addAction("unzip_done");
        inf.addAction("location_success");
        registerReceiver(receiver, inf);
    }

    /**
     * Message codes for mHandler, each distinct, sent by the search, map-center, location-timer
     * and purchase paths.
     */
    private final int SEARCH_SUCCESS = 1;
    private final int GET_MAPCENTER_ID = 2;
    private final int NOT_LOCATION = 3;
    private final int PURCHASE_MAP = 4;
    private final int SEARCH_DOWNLOAD = 5;

    /**
     * Created during field initialisation, so it is bound to the looper of the thread building the
     * activity. Background work posts here before it touches views.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SEARCH_SUCCESS:
                    searchBeans.clear();
                    // The offline path sends its list as obj. The online path sends none and
                    // relies on packageInfoBeans.
                    searchBeans.addAll(msg.obj != null ? (List<MapPackageInfoBean>) msg.obj : packageInfoBeans);
                    progressBar.setVisibility(View.GONE);
                    // The spinner and clear button swap back once results are shown. They were
                    // swapped the other way when the search started.
                    mClearButton.setVisibility(View.VISIBLE);
                    adapter.setData(searchBeans);
                    break;
                case GET_MAPCENTER_ID:
                    // downloadView receives the center id after 500 ms, but mapInit updates the
                    // title at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadView != null)
                                downloadView.setCurrentMapCenterId(currentMapId, true);
                        }
                    }, 500);
                    mapInit(currentMapId);
                    break;
                case NOT_LOCATION:
                    break;
                case PURCHASE_MAP:
                    DialogShowLogic.dimissDialog();
                    // arg1 is the code that MapPurchaseLogic passes to its callback. Codes 0, 3,
                    // 4, 5 and 6 each have a branch, and every other code shows the generic
                    // purchase-info failure toast.
                    if (msg.arg1 == 0){ // 成功
                        Intent intent = new Intent();
                        intent.setClass(MapDownloadActivity.this, MapPurchaseActivity.class);
                        startActivity(intent);
                    }else if(msg.arg1 == 3){  // 没有获取到当前位置
                        Tools.showToast(R.string.sTryNavigation);
                    }else if (msg.arg1 == 4) {  // 网络错误
                        Tools.showToast(R.string.sAlertNetError);
                    }else if (msg.arg1 == 5){
                        Tools.showToast("Sorry, In-app purchase not supported on this device!");
                    } else if(msg.arg1 == 6){
                        // Code 6 clears the download and map state, then starts MapActivity with
                        // mode 0 and the MAIN action.
                        ActivityUtils.clearDownloadAndMap();
                        Intent mapintent = new Intent(MapDownloadActivity.this.mContext,MapActivity.class);
                        mapintent.putExtra("mode", 0);
                        mapintent.setAction("android.intent.action.MAIN");
                        MapDownloadActivity.this.mContext.startActivity(mapintent);
                    }
                    else{
                        Tools.showToast(R.string.sGetBuyInfoFail);
                    }
                    break;
                case SEARCH_DOWNLOAD:
                    // Uses the same 500 ms delay as GET_MAPCENTER_ID, here with the id and flag
                    // from the intent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadView != null)
                                downloadView.setCurrentMapCenterId(searchDownloadId, isSearchDownload);
                        }
                    }, 500);
                    break;
                default:
                    break;
            }
        };
    };



    /**
     * 置位当前地图中心点Id
     */
    public void setMapCenter() {
        // Three cases. With a position and the PAN file, the center package comes from the native
        // lookup. With a position but no file, the GPS point is resolved by an online admin-id
        // query. With no position, GPS data is requested and the title says the position is being
        // fetched.
        if(SynoriaApplication.isPositionSuccess){
            if(Tools.isPANfileExist()){
                CommonApplication.zorroHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the zorroHandler thread. The id travels back to the UI through
                        // GET_MAPCENTER_ID.
                        currentMapId=CTopWnd.GetMapCenterPackageId();
                        mHandler.sendEmptyMessage(GET_MAPCENTER_ID);
                    }
                });

            }else{
                MPoint point = CTopWnd.GetPosition();
                Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isLoadMore) {
                        Map<String, String> objectMap = (Map<String, String>) obj;
                        try {
                            // A missing or non-numeric "packageId" throws, which is swallowed
                            // here, so no message is sent and the title stays unchanged.
                            currentMapId = Integer.parseInt(objectMap.get("packageId"));
                            mHandler.sendEmptyMessage(GET_MAPCENTER_ID);
                        }catch (Exception e){}
                    }

                    @Override
                    public void onFailure(Exception exception, String msg) {

                    }
                });
            }
        }else{
            OperDb.getInstance().getGPSData();
            // isPositionSuccess is checked again after getGPSData. The timer starts only if there
            // is still no fix and nothing has been downloaded or queued.
            if (!SynoriaApplication.isPositionSuccess && isShowDownloadMapNote()) {
                showNotLocationDialog();
            }
            nearbyTitle.setText(getString(R.string.sGettingCurrentPosition));
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires afterTextChanged's empty branch, which restores the download
        // view. The keyboard is then shown again for a new search.
        if (v.getId() == R.id.ivclearbutton) {
            searchEdit.setText("");
            Tools.showSoftInput(searchEdit, this);
            searchResultView.setVisibility(View.GONE);
        }
    }

    /**
     * An id of 0 gives the generic current-area title. Otherwise the city name is shown, but only
     * when download info and its city item exist. Without them the title is left as it was.
     */
    private void mapInit(int currentMapCenterId){
        if (currentMapCenterId == 0){
            nearbyTitle.setText(R.string.sCurrentArea);
        }else{
            DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(currentMapCenterId);
            if (downloadInfo!=null&&downloadInfo.getCityItemInfo()!=null){
                nearbyTitle.setText(getString(R.string.sCurrentMapis)+ ": " + downloadInfo.getCityItemInfo().getTitle());
            }
        }
    }

    class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Defaults to -3 when the broadcast carries no "cityId".
            int cityId = intent.getIntExtra("cityId", -3);
            // A location update changes the title only for a city with known download info.
            if (action.equals("location_success")){
                DownloadInfo downloadInfo= DownloadMapUtils.getDownloadInfoById(cityId);
                if (downloadInfo!=null&&downloadInfo.getCityItemInfo()!=null){
                    mapInit(cityId);
                }
            }else if(action.endsWith("unzip_done")){
                MPoint pt = CTopWnd.GetCarPosition();
                int cityMapCenterId = CTopWnd.GetPackageIdByPt(pt.x,pt.y);
                if(!DownloadMapUtils.isTTSId(cityId)&&cityMapCenterId==cityId){
                    finish();
                }
            }
        }
    }

    /**
     * A background thread sleeps 10 s and then sends NOT_LOCATION to mHandler. An interruption
     * only prints the trace, and the message is still sent.
     */
    public void showNotLocationDialog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(NOT_LOCATION);
            }
        }).start();
    }

    private View.OnKeyListener searchEditListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on key release, so each Enter press runs once. Enter is consumed and the
            // keyboard hidden even when the text is empty.
            if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP){
                if (!TextUtils.isEmpty(searchEdit.getText()))
                {
                    isClickSearchKey = true;
                    mClearButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Repeats the search for the current text, which afterTextChanged has already
                    // started once.
                    searchCityInfo(searchEdit.getText().toString());
                }
                Tools.hideKeyBoard(searchEdit, mContext);
                return true;
            }
            return false;
        }
    };

    private float downY;
    /**
     * Hides the keyboard once a drag exceeds 2 dp, as converted by Tools.dp2Px. It returns false
     * so the list still scrolls and handles clicks.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getY() - downY) > Tools.dp2Px(mContext, 2)) {
                        Tools.hideKeyBoard(searchEdit, mContext);
                    }
                    break;
            }
            return false;
        }
    };


    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text switches to search mode: the title, search button and download view
            // are hidden, the result area and spinner are shown, and a search starts. Empty text
            // restores the download view.
            if (!TextUtils.isEmpty(s.toString())) {
                searchBtn.setVisibility(View.GONE);
                mClearButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                llNearbyTitle.setVisibility(View.GONE);
                searchResultView.setVisibility(View.VISIBLE);
                showCityInfoView.setVisibility(View.GONE);
                topDivider.setVisibility(View.VISIBLE);
                searchBeans.clear();
                searchCityInfo(searchEdit.getText().toString());
            } else {
                mClearButton.setVisibility(View.GONE);
                llNearbyTitle.setVisibility(View.VISIBLE);
                searchResultView.setVisibility(View.GONE);
                showCityInfoView.setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.GONE);
                searchBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The note is shown only when nothing is downloaded, the downloading queue is null or empty,
     * and the database download list is empty. Any one of these being non-empty returns false.
     */
    public boolean isShowDownloadMapNote() {
        boolean isShow = true;
        if(DownloadMapUtils.getDownloadedMaplist().size()>0) {
            return false;
        }else{
            if(CommonApplication.downloadingQueue!=null&&CommonApplication.downloadingQueue.size()>0)
                return false;

            if(DownloadMapUtils.getDatabaseDownloadList().size()>0) {
                return false;
            }
        }
        return isShow;
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes searchBeans, the same list the adapter displays.
            final MapPackageInfoBean searchBean = searchBeans.get(position);
            // A downloaded package recenters the map on its center point, with fixed style, level,
            // mode and angle, on the zorroHandler thread. The download and map state is then
            // cleared.
            if(searchBean.isDownloaded){
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MPoint packageCenter= CTopWnd.GetPackageCenterPt(searchBean.m_nPackageId);
                        CTopWnd.SetPosition(packageCenter.x, packageCenter.y);
                        CTopWnd.SetPosStyle(2);
                        CTopWnd.SetLevel(6);
                        CTopWnd.SetMode(0);
                        CTopWnd.SetAngle(0);
                    }
                });

                ActivityUtils.clearDownloadAndMap();
            }else{
                // A package not yet downloaded has its download paused or started. Clearing the
                // text afterwards returns the screen to the download view through
                // afterTextChanged.
                DownloadMapUtils.pauseStartDownload(searchBean.m_nPackageId);
                showCityInfoView.setVisibility(View.VISIBLE);
                searchResultView.setVisibility(View.GONE);
                searchEdit.clearFocus();
                searchEdit.setText("");
                Tools.hideKeyBoard(mContext);
            }
        }
    };


    @Override protected void onDestroy() {
        super.onDestroy();
        // Undoes initListener's registration and drops any offline search still waiting on
        // zorroHandler.
        unregisterReceiver(receiver);
        CommonApplication.zorroHandler.removeCallbacks(jniSearch);
    }

    /**
     * Hold the country of the most recent purchase request. Both are set before the purchase page
     * is requested.
     */
    private int purchaseCountryId =0;
    private String purchaseCountryName ="";
    MapPurchaseCallBack mapPurchaseCallBack = new MapPurchaseCallBack() {
        @Override
        public void purchaseMap(DownloadInfo info) {
            if(info==null)
                return;
            // Loading dialog. The PURCHASE_MAP case dismisses it when the result arrives.
            DialogShowLogic.showDialog(mContext,mContext.getString(R.string.sLoading),true);
            try {
                purchaseCountryId=info.getCountryId();
                purchaseCountryName=info.getCountryName();
                // The result code is wrapped in a PURCHASE_MAP message, so the UI work runs on
                // mHandler's thread.
                MapPurchaseLogic.getInstance().jumpToPurchasePage(Constant.BUY_WORLD_MAP_PAGCKAGEID, new MapPurchaseLogic.CallBack() {
                    @Override
                    public void callback(int code) {
                        Message message =mHandler.obtainMessage();
                        message.what=PURCHASE_MAP;
                        message.arg1 = code;
                        mHandler.sendMessage(message);
                    }
                });

            }catch (Exception e){
            }
        }
    };

    UpdateApkCallBack updateApkCallback =new UpdateApkCallBack() {
        @Override
        public void updateApk() {
            // Opens the APK update screen when other code calls the callback published in
            // onCreate.
            Intent intent = new Intent(mContext, UpdateApkActivity.class);
            mContext.startActivity(intent);
        }
    };
}
