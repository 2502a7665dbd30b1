/*
 * Hosts two map-download pages in one container: a list of all maps (TotalMapFragment) and a
 * download-management page (DownloadManagementFragment), switched by two title tabs. onCreate does
 * several things in order: it registers with EventBus, a DownloadLogic progress listener, the
 * application-wide purchase callback and a connectivity receiver. It then builds the views and
 * adds a first page based on whether the download database holds records. A launch from search can
 * then switch it to the all-maps page. Progress ticks and network changes are forwarded to both
 * fragment references, while tab clicks and bus events often rebuild the visible page as a fresh
 * instance. Purchase results are relayed through a Handler before the UI reacts.
 */
package com.synoria.map;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.beans.MapDownloadEvent;
import com.common.callback.MapPurchaseCallBack;
import com.common.db.DownloadOperDb;
import com.common.download.DownloadLogic;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.adapters.NewMapDownloadAdapter;
import com.synoria.map.bean.NewMapNoticenBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.DownloadManagementFragment;
import com.synoria.map.fragments.TotalMapFragment;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.map.logics.MapdownloadLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Tools;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class NewMapDownloadActivity extends BaseFragmentActivity implements View.OnClickListener {

    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private TextView textviewAll;
    private TextView textviewDowm;
    private LinearLayout linearlayout;
    private TotalMapFragment mMapFragment;
    private DownloadManagementFragment mDownloadManagementFragment;
    private View viewId;
    private ImageView btnBack;
    NewMapDownloadAdapter adapter;
    private Context mContext;
    FragmentTransaction transaction;
    FragmentManager manager;
    /**
     * Last percentage forwarded to the fragments. Because it is shared across every city id, an
     * update reaches the fragments only when its percentage is higher than the last one passed on.
     */
    int oldProgress = 0;
    private boolean isFristNetwork = true;
    /**
     * Message code that carries a purchase result from the MapPurchaseLogic callback to mHandler,
     * with the result in arg1.
     */
    private final int PURCHASE_MAP = 4;
    /**
     * Country of the latest purchase request, saved before the request starts so the handler can
     * pass it to MapPurchaseActivity once the result arrives.
     */
    private int purchaseCountryId = 0;
    private String purchaseCountryName = "";
    /**
     * Installed on CommonApplication in onCreate so that code elsewhere can start a purchase for a
     * DownloadInfo. A null info is ignored. Otherwise a loading dialog is shown, the country is
     * remembered and MapPurchaseLogic is asked to open the purchase page.
     */
    MapPurchaseCallBack mapPurchaseCallBack = new MapPurchaseCallBack() {
        @Override
        public void purchaseMap(DownloadInfo downloadInfo) {
            if (downloadInfo != null) {
                DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sLoading), true);
                try {
                    purchaseCountryId = downloadInfo.getCountryId();
                    purchaseCountryName = downloadInfo.getCountryName();
                    MapPurchaseLogic.getInstance().jumpToPurchasePage(downloadInfo.getCountryId(), new MapPurchaseLogic.CallBack() {
                        @Override
                        public void callback(int result) {
                            // The result is posted to mHandler rather than handled here, so the
                            // dialog and any toasts or activity launches run on the handler's
                            // thread.
                            Message message = mHandler.obtainMessage();
                            message.what = PURCHASE_MAP;
                            message.arg1 = result;
                            mHandler.sendMessage(message);
                        }
                    });
                } catch (Exception e) {

                }
            }
        }
    };
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper. The
     * loading dialog is dismissed for every PURCHASE_MAP result before the result code is
     * examined.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PURCHASE_MAP:
                    DialogShowLogic.dimissDialog();
                    // Result 0 opens the purchase screen for the saved country. Results 3, 4 and 5
                    // show their own toasts, and 6 is handled below. Any other nonzero value, such
                    // as 1 or 7, falls to the generic failure toast.
                    if (msg.arg1 == 0) {
                        Intent intent = new Intent();
                        intent.setClass(NewMapDownloadActivity.this, MapPurchaseActivity.class);
                        intent.putExtra("countryId", purchaseCountryId);
                        intent.putExtra("countryName", purchaseCountryName);
                        startActivity(intent);
                    } else {
                        if (msg.arg1 == 3) {//网路连接失败
                            Tools.showToast(R.string.sTryNavigation);
                        } else if (msg.arg1 == 4) {//网路不通
                            Tools.showToast(R.string.sAlertNetError);
                        } else if (msg.arg1 == 5) {//不支持
                            Tools.showToast("Sorry, In-app purchase not supported on this device!");
                        } else if (msg.arg1 == 6) {
                            // For result 6, ActivityUtils.clearDownloadAndMap runs first, and then
                            // MapActivity is started with ACTION_MAIN and the normal-mode extra.
                            ActivityUtils.clearDownloadAndMap();
                            Intent intent = new Intent(mContext, MapActivity.class);
                            intent.putExtra("mode", MapActivity.NORMAL_MODE_VALUE);
                            intent.setAction(Intent.ACTION_MAIN);
                            mContext.startActivity(intent);
                        } else {//获取失败
                            Tools.showToast(R.string.sGetBuyInfoFail);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Becomes true when the user presses back and in onDestroy. Once set, the progress listener
     * stops forwarding updates to the fragments.
     */
    private boolean isBack;
    /**
     * Read from the launching intent in getIntentData. When true, initFragment moves to the
     * all-maps page and passes the search name to it.
     */
    private Boolean isSearchActivityIn;
    /**
     * Fires on each connectivity broadcast, and every branch ends by refreshing whichever fragment
     * references exist. The branches differ only on the download side. With a network but
     * Utils.isMobileOk() false, NewMapDownLoadUtils.mapDownNetworkOK is called. With no network,
     * downloads are marked network-down and all tasks are paused.
     */
    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //當網絡切換的時候
            if (Utils.isNetworkOK(context)) {
                if (Utils.isMobileOk()) {
                    if (mDownloadManagementFragment != null) {
                        mDownloadManagementFragment.successRefresh();
                    }
                    if (mMapFragment != null) {
                        mMapFragment.successRefresh();
                    }
                } else {
                    NewMapDownLoadUtils.mapDownNetworkOK(NewMapDownloadActivity.this);
                    if (mDownloadManagementFragment != null) {
                        mDownloadManagementFragment.successRefresh();
                    }
                    if (mMapFragment != null) {
                        mMapFragment.successRefresh();
                    }
                }
            } else {
                NewMapDownLoadUtils.mapDownNetworkNO();
                NewMapDownLoadUtils.pauseAllTask(false);
                if (mDownloadManagementFragment != null) {
                    mDownloadManagementFragment.successRefresh();
                }
                if (mMapFragment != null) {
                    mMapFragment.successRefresh();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_new_map_download);
        isBack = false;
        EventBus.getDefault().register(this);
        getIntentData();
        // Attaches this activity's listener so that progress ticks from DownloadLogic reach both
        // fragments.
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);
        CommonApplication.mapPurchaseCallBack = mapPurchaseCallBack;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        long t = System.currentTimeMillis();
        Debuglog.i("下载时间时间", "00000====" + t);
        registerReceiver(mConnectivityChanged, filter);
        // The order matters. setContentView must come before initView so the views can be found.
        // initView creates both fragment instances that init adds. init sets manager, which
        // initFragment needs, and getIntentData has already set isSearchActivityIn.
        initView();
        init();
        initFragment();
    }

    /**
     * Acts only for a search launch. If init added the download page, the all-maps fragment is not
     * attached. In that case both pages are removed and a new TotalMapFragment is added, carrying
     * isSearchActivityIn=true and searchMapName as arguments. Otherwise the download page is
     * removed and the maps page shown.
     */
    private void initFragment() {
        if (isSearchActivityIn) {
            if (!mMapFragment.isAdded()) {
                manager.beginTransaction().remove(mDownloadManagementFragment).commit();
                manager.beginTransaction().remove(mMapFragment).commit();
                mMapFragment = new TotalMapFragment();
                Bundle bundles = new Bundle();
                bundles.putBoolean("isSearchActivityIn", true);
                bundles.putString("searchMapName", searchMapName);
                mMapFragment.setArguments(bundles);
                manager.beginTransaction().add(com.synoria.worldlist.R.id.linearlayout, mMapFragment).commit();

            } else {
                manager.beginTransaction().remove(mDownloadManagementFragment).commit();
                manager.beginTransaction().show(mMapFragment).commit();
            }
            setTitleSelect(false);
        }
    }

    /**
     * Chooses the first page. If findALLDownMap returns a non-empty list (say 3 records), the
     * download-management page is added and the download tab stays selected from initView. If it
     * returns null or is empty, the all-maps page is added and the title switches to that tab.
     */
    private void init() {
        manager = getSupportFragmentManager();
        if (DownloadOperDb.getInstance().findALLDownMap() != null && DownloadOperDb.getInstance().findALLDownMap().size() > 0) {
            transaction = manager.beginTransaction();
            transaction.add(com.synoria.worldlist.R.id.linearlayout, mDownloadManagementFragment);
            transaction.commit();
        } else {
            transaction = manager.beginTransaction();
            transaction.add(com.synoria.worldlist.R.id.linearlayout, mMapFragment);
            transaction.commit();
            setTitleSelect(false);
        }
    }


    private void initView() {
        mContext = this;
        linearlayout = (LinearLayout) findViewById(com.synoria.worldlist.R.id.linearlayout);
        textviewAll = (TextView) findViewById(com.synoria.worldlist.R.id.textview_all);
        textviewDowm = (TextView) findViewById(com.synoria.worldlist.R.id.textview_down);
        mDownloadManagementFragment = new DownloadManagementFragment();
        mMapFragment = new TotalMapFragment();
        textviewAll.setOnClickListener(this);
        textviewDowm.setOnClickListener(this);
        setTitleSelect(true);
        viewId = findViewById(R.id.viewId);
        viewId.setOnClickListener(this);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewId != null) {
            viewId.setVisibility(View.GONE);
        }

    }

    /**
     * true selects the download tab and false selects the all-maps tab. The selected tab gets
     * white text and the other gets blue_day; with true, for example, textviewDowm is selected and
     * white while textviewAll is blue_day. The TypedArray from ThemeChangeLogic is recycled before
     * returning.
     */
    private void setTitleSelect(boolean bSelectLeft) {
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        textviewDowm.setSelected(bSelectLeft);
        textviewAll.setSelected(!bSelectLeft);
        if (bSelectLeft) {
            textviewAll.setTextColor(mContext.getResources().getColor(R.color.blue_day));
            textviewDowm.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            textviewDowm.setTextColor(mContext.getResources().getColor(R.color.blue_day));
            textviewAll.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        typedArray.recycle();

    }

    /**
     * Both tab branches follow one pattern. If the target fragment is not attached, both pages are
     * removed and a fresh instance is added. If it is attached, only the other page is removed and
     * the target is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnBack:
                // isBack is set before finish so that progress updates stop reaching the fragments
                // before onDestroy runs.
                isBack = true;
                finish();
                break;
            case R.id.viewId:
                viewId.setVisibility(View.GONE);
                break;
            case com.synoria.worldlist.R.id.textview_down:
                if (!mDownloadManagementFragment.isAdded()) {
                    manager.beginTransaction().remove(mMapFragment).commit();
                    manager.beginTransaction().remove(mDownloadManagementFragment).commit();
                    mDownloadManagementFragment = new DownloadManagementFragment();
                    manager.beginTransaction().add(com.synoria.worldlist.R.id.linearlayout, mDownloadManagementFragment).commit();
                } else {
                    manager.beginTransaction().remove(mMapFragment).commit();
                    manager.beginTransaction().show(mDownloadManagementFragment).commit();
                }

                setTitleSelect(true);
                // Only switching to the download tab hides the soft keyboard. The all-maps branch
                // leaves it as it is.
                Tools.hideKeyBoard(mContext);
                break;
            case com.synoria.worldlist.R.id.textview_all:
                if (!mMapFragment.isAdded()) {
                    manager.beginTransaction().remove(mDownloadManagementFragment).commit();
                    manager.beginTransaction().remove(mMapFragment).commit();
                    mMapFragment = new TotalMapFragment();
                    manager.beginTransaction().add(com.synoria.worldlist.R.id.linearlayout, mMapFragment).commit();

                } else {
                    manager.beginTransaction().remove(mDownloadManagementFragment).commit();
                    manager.beginTransaction().show(mMapFragment).commit();

                }
                setTitleSelect(false);
                break;
            default:
                break;
        }
    }

    /**
     * Codes 1 and 2 show and hide viewId. Code 99 rebuilds the current page: the download page if
     * it is attached, otherwise a new all-maps page. Any other code, and a null bean, change
     * nothing.
     */
    @Subscribe
    public void onEventMainThread(NewMapNoticenBean newMapNoticenBean) {
        if (newMapNoticenBean != null) {
            if (newMapNoticenBean.getNoticen() == 1) {
                viewId.setVisibility(View.VISIBLE);
            } else if (newMapNoticenBean.getNoticen() == 2) {
                viewId.setVisibility(View.GONE);
            } else if (newMapNoticenBean.getNoticen() == 99) {
                //刷新一下界面
                if (mDownloadManagementFragment.isAdded()) {
                    if (mDownloadManagementFragment != null) {

                        manager.beginTransaction().remove(mMapFragment).commit();
                        manager.beginTransaction().remove(mDownloadManagementFragment).commit();
                        mDownloadManagementFragment = new DownloadManagementFragment();
                        manager.beginTransaction().add(com.synoria.worldlist.R.id.linearlayout, mDownloadManagementFragment).commit();
                    }
                } else {
                    manager.beginTransaction().remove(mMapFragment).commit();
                    manager.beginTransaction().remove(mDownloadManagementFragment).commit();
                    mMapFragment = new TotalMapFragment();
                    manager.beginTransaction().add(com.synoria.worldlist.R.id.linearlayout, mMapFragment).commit();
                }
            }
        }
    }

    /**
     * On a successful download, the visible page is rebuilt the same way as for notice code 99.
     * These commits use commitAllowingStateLoss, so an event arriving after the state is saved
     * does not throw the exception a plain commit would.
     */
    @Subscribe
    public void onEventMainThread(MapDownloadEvent event) {
        if (event != null && event.isDownloadSuccess()) {//下载成功刷新页面
            if (mDownloadManagementFragment.isAdded()) {
                if (mDownloadManagementFragment != null) {
                    manager.beginTransaction().remove(mMapFragment).commitAllowingStateLoss();
                    manager.beginTransaction().remove(mDownloadManagementFragment).commitAllowingStateLoss();
                    mDownloadManagementFragment = new DownloadManagementFragment();
                    manager.beginTransaction().add(com.synoria.worldlist.R.id.linearlayout, mDownloadManagementFragment).commitAllowingStateLoss();
                }
            } else {
                manager.beginTransaction().remove(mMapFragment).commitAllowingStateLoss();
                manager.beginTransaction().remove(mDownloadManagementFragment).commitAllowingStateLoss();
                mMapFragment = new TotalMapFragment();
                manager.beginTransaction().add(com.synoria.worldlist.R.id.linearlayout, mMapFragment).commitAllowingStateLoss();

            }
        }
    }

    /**
     * Undoes the EventBus and receiver registrations made in onCreate. isBack is also set here so
     * that later progress ticks are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isBack = true;
        if (EventBus.getDefault() != null) {
            EventBus.getDefault().unregister(this);
        }
        unregisterReceiver(mConnectivityChanged);
    }


    /**
     * Turns byte counts into a percentage via NewMapDownLoadUtils.getProgress. Example: with
     * oldProgress 42, a tick at 42 is dropped and a tick at 43 refreshes both fragments and stores
     * 43. After a download reaches 100, the next tick resets oldProgress to 0 so a later download
     * is forwarded again.
     */
    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {

        @Override
        public void loading(int cityid, long currentProgress, long totalProgress, String loadspeed) {
            if (!isBack) {
                int progress = NewMapDownLoadUtils.getProgress(currentProgress, totalProgress);
                if (oldProgress > 99) {
                    oldProgress = 0;
                }
                if (progress - oldProgress > 0) {
                    oldProgress = progress;
                    if (mDownloadManagementFragment != null) {
                        mDownloadManagementFragment.refresh(NewMapDownloadActivity.this,
                                cityid, currentProgress, totalProgress, loadspeed);
                    }
                    if (mMapFragment != null) {
                        mMapFragment.refresh(NewMapDownloadActivity.this, cityid, currentProgress, totalProgress, loadspeed);
                    }

                }
                // This check is separate from the refresh check above, so every tick that reports
                // 100 calls addRecord for that city, even when the refresh was skipped.
                if (progress == 100) {
                    MapdownloadLogic.getInstance().addRecord(cityid);
                }
            }

        }
    };

    /**
     * isSearchActivityIn defaults to false when the extra is absent. The name is read only for
     * search launches, and getStringExtra yields null if that extra is missing. Other launches
     * keep the empty-string initializer.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        isSearchActivityIn = intent.getBooleanExtra("isSearchActivityIn", false);
        if (isSearchActivityIn) {
            searchMapName = intent.getStringExtra("searchMapName");
        }

    }

    /**
     * Search text handed to TotalMapFragment's arguments in initFragment.
     */
    String searchMapName = "";
}
