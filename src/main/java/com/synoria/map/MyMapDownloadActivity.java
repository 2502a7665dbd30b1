/*
 * Runs the offline map download screen, a two-page ViewPager with a download-management page and
 * an all-maps page. It keeps the pages current from download progress, connectivity and
 * "unzip_done" broadcasts, and EventBus notices. onCreate registers with EventBus, installs
 * purchase and update callbacks on CommonApplication, registers the receiver, and then builds the
 * views and fragments; onDestroy undoes the EventBus and receiver registrations. DownloadLogic
 * listeners are attached in onResume and removed in onPause and onStop. Purchase results pass
 * through a Handler that turns the result code into navigation or a toast.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.beans.MapDownloadEvent;
import com.common.beans.NewMapDownBean;
import com.common.callback.MapPurchaseCallBack;
import com.common.callback.UpdateApkCallBack;
import com.common.download.DownloadLogic;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.bean.NewMapNoticenBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.DownloadManagementFragment;
import com.synoria.map.fragments.TotalMapFragment;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.map.logics.MapdownloadLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MyMapDownloadActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout linearlayout;
    private ImageView btnBack;
    private TextView textviewDowm, textviewAll;
    private Button btn_search;
    private View viewId;
    private ViewPager viewPager;
    private List<Fragment> listFragments;
    private PagerSlidingTabAdapter slidTabAdapter;
    private Context mContext;
    private DownloadManagementFragment mDownloadManagementFragment;
    private TotalMapFragment totalMapFragment;
    /**
     * Holds the last percentage pushed to the pages. A progress callback with the same percentage
     * is skipped, so the pages refresh once per change. It is reset to 0 when a download starts.
     */
    private int oldProgress = 0;
    /**
     * isBack stops progress handling once back is pressed. startDownlaod stays true for one second
     * after a connectivity broadcast, so repeats inside that window are dropped.
     */
    private boolean isBack, startDownlaod = false;
    private Boolean isSearchActivityIn;
    /**
     * The page the pager opens on: 1 is the all-maps page and 0 is the download list.
     */
    private int showPos = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("MapDownload");
        setContentView(com.synoria.worldlist.R.layout.activity_new_map_download);
        EventBus.getDefault().register(this);
        isBack = false;
        getIntentData();
        // Purchase requests raised through CommonApplication reach this activity's callback, which
        // starts the purchase flow.
        CommonApplication.mapPurchaseCallBack = mapPurchaseCallBack;
        // "Update" in the offer of a newer app (NewMapDownLoadUtils.showUpdateApkDialog) opens
        // the update screen.
        CommonApplication.updateApkCallBack = new UpdateApkCallBack() {
            @Override
            public void updateApk() {
                startActivity(new Intent(MyMapDownloadActivity.this, UpdateApkActivity.class));
            }
        };
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // The same receiver handles "unzip_done" and sends it to unZipdone.
        filter.addAction("unzip_done");
        Debuglog.i("下载时间时间", "00000====" + System.currentTimeMillis());
        registerReceiver(mConnectivityChanged, filter);
        initView();
        // init adds the totalMapFragment created by initView, so it must run after initView.
        // initFragment then assigns new instances to both fragment fields, and those are the
        // instances reached by refresh and the listeners.
        init();
        initFragment();
    }

    private void initFragment() {

        listFragments = new ArrayList<Fragment>();
        mDownloadManagementFragment = new DownloadManagementFragment();
        listFragments.add(mDownloadManagementFragment);
        totalMapFragment = new TotalMapFragment();
        listFragments.add(totalMapFragment);
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);


        // The title tabs follow page selection through the listener below, so swiping keeps them
        // in step.
        viewPager.setCurrentItem(showPos, true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Page 0 is the download list, so true selects the download title and false
                // selects the all-maps title.
                if (position == 0) {

                    setTitleSelect(true);
                } else {
                    setTitleSelect(false);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    FragmentManager manager;
    FragmentTransaction transaction;

    private void init() {
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        // commitAllowingStateLoss lets the commit proceed even after the state has been saved, but
        // the transaction is then not kept across a restore.
        transaction.add(com.synoria.worldlist.R.id.linearlayout, totalMapFragment);
        transaction.commitAllowingStateLoss();
        // Switches to the all-maps title, replacing the true set in initView, to match the default
        // showPos of 1.
        setTitleSelect(false);
    }

    private void initView() {
        mContext = this;
        linearlayout = (LinearLayout) findViewById(com.synoria.worldlist.R.id.linearlayout);
        viewPager = (ViewPager) findViewById(com.synoria.worldlist.R.id.viewPager);
        textviewAll = (TextView) findViewById(com.synoria.worldlist.R.id.textview_all);
        textviewDowm = (TextView) findViewById(com.synoria.worldlist.R.id.textview_down);
        btn_search = (Button) findViewById(com.synoria.worldlist.R.id.btn_search);
        mDownloadManagementFragment = new DownloadManagementFragment();
        totalMapFragment = new TotalMapFragment();

        textviewAll.setOnClickListener(this);
        textviewDowm.setOnClickListener(this);
        setTitleSelect(true);
        viewId = findViewById(R.id.viewId);
        viewId.setOnClickListener(this);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btn_search.setOnClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The new-map notice overlay is hidden each time the screen resumes; notice code 1 can
        // show it again.
        if (viewId != null)
            viewId.setVisibility(View.GONE);
        // These listeners are removed in both onPause and onStop, so progress reaches this screen
        // only while it is resumed.
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);
        DownloadLogic.getInstance().setDownloadStartListener(startListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("MyMapDownloadActivity", "onStop");
        DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
        DownloadLogic.getInstance().removeStartListener(startListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("MyMapDownloadActivity", "onPause");
        DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
        DownloadLogic.getInstance().removeStartListener(startListener);
    }

    private final int PURCHASE_MAP = 4;
    private int purchaseCountryId = 0;
    private String purchaseCountryName = "";

    private void setTitleSelect(boolean isSelect) {
        TypedArray themeType = ThemeChangeLogic.getViewTyped((Activity) mContext);
        // The two title views are selected oppositely; the selected one gets white text and the
        // other gets the day blue.
        textviewDowm.setSelected(isSelect);
        textviewAll.setSelected(!isSelect);
        if (isSelect) {
            textviewAll.setTextColor(mContext.getResources().getColor(R.color.blue_day));
            textviewDowm.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            textviewDowm.setTextColor(mContext.getResources().getColor(R.color.blue_day));
            textviewAll.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        themeType.recycle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // isBack is set before finish so that progress callbacks arriving before onPause
                // are ignored.
                isBack = true;
                finish();
                break;
            case com.synoria.worldlist.R.id.btn_search:
                startActivity(new Intent(this, MapSearchActivity.class));
                break;
            case com.synoria.worldlist.R.id.textview_all:
                setTitleSelect(false);

                // Index 1 is the all-maps page; the download tab below uses index 0.
                viewPager.setCurrentItem(1);

                break;
            case com.synoria.worldlist.R.id.textview_down:
                setTitleSelect(true);
                viewPager.setCurrentItem(0);
                Tools.hideKeyBoard(mContext);
                break;

            case R.id.viewId:
                viewId.setVisibility(View.GONE);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(NewMapNoticenBean newMapNoticenBean) {
        // Notice codes: 1 shows the overlay, 2 hides it, and 99 refreshes both pages. Any other
        // value is ignored.
        if (newMapNoticenBean != null) {
            if (newMapNoticenBean.getNoticen() == 1) {
                viewId.setVisibility(View.VISIBLE);
            }
            if (newMapNoticenBean.getNoticen() == 2) {
                viewId.setVisibility(View.GONE);
            }
            if (newMapNoticenBean.getNoticen() == 99) {
                refresh();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(MapDownloadEvent event) {
        // Only a successful download triggers a refresh; other events are ignored.
        if (event != null && event.isDownloadSuccess()) {

            refresh();
        }
    }

    private void refresh() {
        // Both calls reach the fragment instances created in initFragment.
        totalMapFragment.refresh();
        mDownloadManagementFragment.refresh(true);
    }

    MapPurchaseCallBack mapPurchaseCallBack = new MapPurchaseCallBack() {

        @Override
        public void purchaseMap(DownloadInfo downloadInfo) {
            if (downloadInfo == null)
                return;
            // The loading dialog stays up until mHandler receives the PURCHASE_MAP result and
            // dismisses it.
            DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sLoading), true);
            try {
                // The country id and name are kept in fields while the purchase page is open.
                purchaseCountryId = downloadInfo.getCountryId();
                purchaseCountryName = downloadInfo.getCountryName();
                MapPurchaseLogic.getInstance().jumpToPurchasePage(Constant.BUY_WORLD_MAP_PAGCKAGEID, new MapPurchaseLogic.CallBack() {
                    @Override
                    public void callback(int resultCode) {
                        // Sending the result through mHandler runs the handling on the looper that
                        // created the handler, which is the thread that built this activity.
                        Message msg = mHandler.obtainMessage();
                        msg.what = PURCHASE_MAP;
                        msg.arg1 = resultCode;
                        mHandler.sendMessage(msg);
                    }

                });
            } catch (Exception e) {
            }
        }

    };
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            // Result codes: 0 opens MapPurchaseActivity; 3, 4 and 5 show toasts; 6 clears download
            // and map state and starts MapActivity in normal mode; any other value shows the
            // buy-info failure toast.
            if (msg.what == PURCHASE_MAP) {
                DialogShowLogic.dimissDialog();
                if (msg.arg1 == 0) {
                    Intent intent = new Intent();
                    intent.setClass(MyMapDownloadActivity.this, MapPurchaseActivity.class);
                    MyMapDownloadActivity.this.startActivity(intent);
                } else if (msg.arg1 == 3)
                    Tools.showToast(R.string.sTryNavigation);
                else if (msg.arg1 == 4)
                    Tools.showToast(R.string.sAlertNetError);
                else if (msg.arg1 == 5)
                    Tools.showToast("Sorry, In-app purchase not supported on this device!");
                else if (msg.arg1 == 6) {
                    ActivityUtils.clearDownloadAndMap();
                    Intent mapActivity = new Intent(mContext, MapActivity.class);
                    mapActivity.putExtra("mode", MapActivity.NORMAL_MODE_VALUE);
                    mapActivity.setAction(Intent.ACTION_MAIN);
                    mContext.startActivity(mapActivity);
                } else
                    Tools.showToast(R.string.sGetBuyInfoFail);
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("MyMapDownloadActivity", "onDestroy");
        if (EventBus.getDefault() != null)
            EventBus.getDefault().unregister(this);
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(mConnectivityChanged);
    }

    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("unzip_done")) {
                unZipdone();
            } else if (action
                    .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The download list is told about every connectivity change, before the one-second
                // debounce below.
                if (null != mDownloadManagementFragment) {
                    mDownloadManagementFragment.netChanged();
                }

                // Debounce example: for broadcasts at 0 ms and 400 ms only the first passes; one
                // at 1200 ms passes again, because the posted runnable cleared the flag at 1000
                // ms.
                if (startDownlaod) {
                    return;
                }
                startDownlaod = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDownlaod = false;
                    }
                }, 1000);

                // If Utils.isMobileOk() is true, the pages just refresh. Otherwise,
                // mapDownNetworkOK runs only when SettingUtil's wifi auto state is on. With no
                // network, mapDownNetworkNO is called. Every branch ends by refreshing the pages.
                if (Utils.isNetworkOK(context)) {
                    if (Utils.isMobileOk()) {
                        updateFragment();
                    } else {
                        if (SettingUtil.getInstance().isWifiAutoState()) {
                            NewMapDownLoadUtils.mapDownNetworkOK(MyMapDownloadActivity.this);
                            Log.i("MapDownloadService1", "mapDownNetworkOK");
                        }
                        updateFragment();
                    }
                } else {
                    NewMapDownLoadUtils.mapDownNetworkNO();
                    Log.i("MapDownloadService1", "mapDownNetworkNO");

                    updateFragment();
                }
            }
        }
    };

    private void unZipdone() {
        if (null != mDownloadManagementFragment) {
            mDownloadManagementFragment.refresh(true);
        }
        if (null != totalMapFragment) {
            totalMapFragment.unZipdone();
        }
    }

    private void updateFragment() {
        if (null != mDownloadManagementFragment) {
            mDownloadManagementFragment.refresh(true);
        }
        if (null != totalMapFragment) {
            totalMapFragment.successRefresh();
        }
    }

    // 下载进度回调
    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {

        @Override
        public void loading(int mapId, long process, long length,
                            String messge) {
            // NewMapDownLoadUtils.getProgress turns bytes into a percentage. A run of callbacks
            // that all map to, say, 42 gives one refresh, because later ones match oldProgress.
            int progress = NewMapDownLoadUtils.getProgress(process, length);
            if (!isBack && oldProgress != progress) {
                Log.i("MyMapDownloadActivity", "oldProgress" + oldProgress + "progress" + progress);

                if(oldProgress>99)
                {
                    oldProgress = 0;
                }
                oldProgress = progress;
                if (null != mDownloadManagementFragment) {

                    // The stored record for this map gets the new percentage before the list
                    // refreshes, so DownMapManger holds the current value when the list reads it.
                    NewMapDownBean newMapDownBean = DownMapManger.getInstance().findFirstBeanById(mapId);
                    if (newMapDownBean != null) {

                        newMapDownBean.setProgress(progress);
                        DownMapManger.getInstance().updateDownloadMap(newMapDownBean);
                    }
                    mDownloadManagementFragment.refresh(false);
                }

                if (null != totalMapFragment) {


                    totalMapFragment.refresh();
                }
                // A repeated 100 equals oldProgress and is skipped, so the record is added once
                // per download until start() resets oldProgress.
                if (progress == 100) {
                    MapdownloadLogic.getInstance().addRecord(mapId);
                }
            }
        }
    };
    // 开始下载时回调
    DownloadLogic.DownloadStartlistener startListener = new DownloadLogic.DownloadStartlistener() {

        @Override
        public void start() {
            // The new download's percentages are compared against 0 rather than the last value of
            // the previous download.
            oldProgress = 0;
        }
    };
    public void getIntentData()
    {
        Intent intent = getIntent();
        isSearchActivityIn = intent.getBooleanExtra("isSearchActivityIn",false);
        if(isSearchActivityIn)
        {
            // searchMapName is read only when the caller came from search; otherwise it keeps its
            // empty default.
            searchMapName = intent.getStringExtra("searchMapName");
        }
    }
    String searchMapName="";
}
