/*
 * Lists the countries of one state as downloadable maps and uses the same adapter and refresh
 * logic as the city screen. The state name and country list come from the intent, and initView
 * filters the countries before handing them to MapDownloadNewAdapter. Rows are redrawn on finished
 * downloads, on connectivity and "unzip_done" broadcasts, and on progress callbacks that store
 * progress in DownMapManger. Unlike the city screen, the EventBus subscription, receiver and
 * progress listener are all set up in onCreate and removed only in onDestroy, so they stay active
 * while the screen is in the background.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.common.beans.Country;
import com.common.beans.MapDownloadEvent;
import com.common.beans.NewMapDownBean;
import com.common.download.DownloadLogic;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.MapDownloadNewAdapter;
import com.synoria.map.bean.NewMapNoticenBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class NewMapCountryDownloadActivity extends SwipeBackActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private List<Country> countryList;
    private List<Object> allData = new ArrayList<>();
    private TextView textViewTitle;
    String stateName;
    private MapDownloadNewAdapter adapter;
    private View viewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_map_country_download);
        Tools.setStatusBarStyle(this, 0, true);
        // Registered for the whole life of the activity; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("unzip_done");
        registerReceiver(mConnectivityChanged, intentFilter);
        // The progress listener is also attached for the activity's full lifetime and removed in
        // onDestroy.
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);
        // getIntentData must run before initView, which reads countryList and stateName.
        getIntentData();
        initView();
    }

    private void initView() {
        textViewTitle = findViewById(com.login.R.id.top_bar_title);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        allData.clear();
        for (Country country : countryList) {
            // Country id 1 is left out only when Tools.isChina() is true and
            // CTopWnd.GetChinaMapIsClose() also returns true. In every other case all countries
            // are shown.
            if (Tools.isChina()) {
                if (CTopWnd.GetChinaMapIsClose()) {
                    if (country.getCountryId() != 1) {
                        allData.add(country);
                    }
                } else {
                    allData.add(country);
                }
            } else {
                allData.add(country);
            }

        }
        adapter = new MapDownloadNewAdapter(this, allData);
        recyclerView.setAdapter(adapter);
        textViewTitle.setText(stateName);
        viewId = findViewById(com.login.R.id.viewId);
        viewId.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notice view is hidden on every resume, so a notice shown earlier does not remain
        // after leaving and returning.
        if (viewId != null) {
            viewId.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Subscribe
    public void onEventMainThread(NewMapNoticenBean noticenBean) {
        if (noticenBean != null) {
            // Code 1 shows the notice view and 2 hides it. Unlike the city screen, this handler
            // does not redraw the list.
            if (noticenBean.getNoticen() == 1) {
                viewId.setVisibility(View.VISIBLE);
            }
            if (noticenBean.getNoticen() == 2) {
                viewId.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("newmapcountry", "onDestroy");
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mConnectivityChanged);
        DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
    }

    public void getIntentData() {
        Intent intent = getIntent();
        Bundle mBundle = intent.getExtras();
        stateName = intent.getStringExtra("stateName");
        // This is a raw cast of the serialized extra. initView iterates the result, so the extra
        // must be present.
        countryList = (List) mBundle.getSerializable("countryItemList");
    }


    @Subscribe
    public void onEventMainThread(MapDownloadEvent mapDownloadEvent) {
        if (mapDownloadEvent != null) {
            // Only successful download events redraw the list.
            if (mapDownloadEvent.isDownloadSuccess()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClickBack(View v) {
        if (v.getId() == com.login.R.id.btnBack) {
            finish();
        }
    }

    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("unzip_done")) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Same rule as the city screen: auto-resume needs a network, isMobileOk false and
                // the wifi auto setting on. Having no network calls mapDownNetworkNO and redraws.
                if (Utils.isNetworkOK(context)) {
                    if (!Utils.isMobileOk()) {
                        if (SettingUtil.getInstance().isWifiAutoState()) {
                            NewMapDownLoadUtils.mapDownNetworkOK(NewMapCountryDownloadActivity.this);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    NewMapDownLoadUtils.mapDownNetworkNO();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {
        @Override
        public void loading(int itemId, long progress, long totalSize, String filePath) {
            Debuglog.i("新的下载地图回调", itemId + "===" + progress + "===" + totalSize + "====" + filePath);
            // Stores the computed progress on the first bean with this id and persists it before
            // redrawing. Unknown ids are ignored.
            int newProgress = NewMapDownLoadUtils.getProgress(progress, totalSize);
            NewMapDownBean newMapDownBean = DownMapManger.getInstance().findFirstBeanById(itemId);
            if (newMapDownBean != null) {
                newMapDownBean.setProgress(newProgress);
                DownMapManger.getInstance().updateDownloadMap(newMapDownBean);
                adapter.notifyDataSetChanged();

            }
        }
    };

    @Override
    public void onClick(View v) {
        // Tapping the notice view hides it.
        if (v.getId() == com.login.R.id.viewId) {
            viewId.setVisibility(View.GONE);
        }

    }
}
