/*
 * Shows the cities of one country as a downloadable map list and keeps its rows current while
 * downloads run. The country name and city list arrive as intent extras, are copied into
 * cityListInfo and are drawn by MapDownloadNewAdapter. Refreshes come from three sources: EventBus
 * events for notices and finished downloads, a broadcast receiver for connectivity changes and
 * unzip completion, and a DownloadLogic progress listener that writes progress into DownMapManger
 * before redrawing. The EventBus subscription and the progress listener are attached in onResume
 * and detached in onPause, onStop and onDestroy. The receiver lives from onCreate to onDestroy.
 */
package com.synoria.map;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.common.beans.CityItemInfo;
import com.common.beans.MapDownloadEvent;
import com.common.beans.NewMapDownBean;
import com.common.download.DownloadLogic;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.synoria.map.adapters.MapDownloadNewAdapter;
import com.synoria.map.bean.NewMapNoticenBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class NewMapCityDownActivity extends SwipeBackTopActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private List<CityItemInfo> cityList;
    /**
     * Adapter data is typed as Object so the shared adapter can hold city items here and country
     * items on the country screen.
     */
    private List<Object> cityListInfo = new ArrayList<>();
    private TextView textViewTitle;
    String countryName;
    private View viewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_map_city_down);
        Tools.setStatusBarStyle(this, 0, true);
        // Listens both for system connectivity changes and for the app's own "unzip_done"
        // broadcast, which the receiver treats as a cue to redraw.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("unzip_done");
        com.synoria.shopplatform.utils.Debuglog.i("下载时间时间","00000====" + System.currentTimeMillis());
        registerReceiver(mConnectivityChanged, intentFilter);
        // Intent data must be read before initView, which iterates cityList and sets the title
        // from countryName.
        getIntentData();
        initView();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        cityListInfo.clear();
        for (CityItemInfo c : cityList) {
            cityListInfo.add(c);
        }
        adapter = new MapDownloadNewAdapter(this, cityListInfo);
        recyclerView.setAdapter(adapter);
        textViewTitle = findViewById(com.login.R.id.top_bar_title);
        textViewTitle.setText(countryName);
        viewId = findViewById(com.login.R.id.viewId);
        // The notice view starts hidden. NewMapNoticenBean events or a tap on the view change its
        // visibility later.
        viewId.setVisibility(View.GONE);
        viewId.setOnClickListener(this);

    }

    public void getIntentData() {
        Intent intent = getIntent();
        Bundle mBundle = intent.getExtras();
        countryName = intent.getStringExtra("countryName");
        // This is a raw cast of the serialized extra. initView iterates the result, so the extra
        // must be present.
        cityList = (List) mBundle.getSerializable("cityItemList");
    }

    @Subscribe
    public void onEventMainThread(NewMapNoticenBean noticenBean) {
        if (noticenBean != null) {
            Log.i("newmapcity", "newMapNoticenBean.getNoticen()" + noticenBean.getNoticen());
            // Notice code 1 shows the notice view and 2 hides it. Any other value leaves the view
            // unchanged but still refreshes the list.
            if (noticenBean.getNoticen() == 1) {
                viewId.setVisibility(View.VISIBLE);
            }
            if (noticenBean.getNoticen() == 2) {
                viewId.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEventMainThread(MapDownloadEvent mapDownloadEvent) {
        if (mapDownloadEvent != null) {
            // Only successful downloads trigger a redraw; other events are ignored here.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("newmapcity", "onDestroy");
        unregisterReceiver(mConnectivityChanged);
        EventBus.getDefault().unregister(this);
        DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
    }

    private MapDownloadNewAdapter adapter;

    @Override
    protected void onResume() {
        Log.i("newmapcity", "onResume");
        super.onResume();
        // Refreshing on return picks up download state that changed while the screen was paused.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Subscribing here and unsubscribing in onPause limits events and progress callbacks to
        // the time the screen is in the foreground.
        EventBus.getDefault().register(this);
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);

    }

    @Override
    protected void onStop() {
        Log.i("newmapcity", "onStop");
        super.onStop();
        EventBus.getDefault().unregister(this);
        DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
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
                // Downloads resume only when the network is up, Utils.isMobileOk() is false and
                // the wifi auto setting is on. A lost network calls mapDownNetworkNO. A connected
                // network with isMobileOk true does nothing, not even a redraw.
                if (Utils.isNetworkOK(context)) {
                    if (!Utils.isMobileOk()) {
                        if (SettingUtil.getInstance().isWifiAutoState()) {
                            NewMapDownLoadUtils.mapDownNetworkOK(NewMapCityDownActivity.this);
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

    @Override
    protected void onPause() {
        Log.i("newmapcity", "onPause");

        super.onPause();
        EventBus.getDefault().unregister(this);
        DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
    }

    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {
        @Override
        public void loading(int itemId, long progress, long totalSize, String filePath) {
            Debuglog.i("新的下载地图回调", itemId + "===" + progress + "===" + totalSize + "====" + filePath);
            // NewMapDownLoadUtils.getProgress turns bytes into a progress value, which is stored
            // on the first bean with this item id and persisted through updateDownloadMap before
            // the list redraws. Callbacks for ids with no bean are dropped.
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
        // Tapping the notice view dismisses it.
        if (v.getId() == com.login.R.id.viewId) {
            viewId.setVisibility(View.GONE);
        }

    }
}
