/*
 * Searches map packages by keyword and lists the matching maps with their download state. Typing,
 * the keyboard action key, Enter and the search button all lead to searchCityInfo. When the base
 * package is not downloaded it asks OnlineMapLogic for packages; otherwise it posts jniSearch,
 * which runs the local CTopWnd search. Both paths end in a SEARCH_SUCCESS message on mHandler,
 * whose initSearch turns the ids in searchList into one Country row each and installs a fresh
 * MapDownloadNewAdapter. Download progress, unzip and connectivity broadcasts and EventBus notices
 * only refresh that adapter through notifyChange, and the listeners registered in onCreate are
 * released in onDestroy.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.NewMapDownBean;
import com.common.download.DownloadLogic;
import com.common.download.DownloadMapUtils;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.MapDownloadNewAdapter;
import com.synoria.map.bean.NewMapNoticenBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.PackageBean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapSearchActivity extends BaseFragmentMapActivity implements View.OnClickListener {
    private ProgressBar progressImg;
    private MapDownloadNewAdapter searAdapter;
    private EditText searchEdit;
    private ImageView mClearButton;
    private ImageView local_img;
    private ImageView btnBack;
    private LinearLayout linearLayoutSearch;
    private RecyclerView recyclerView;
    /**
     * Latest keyword. Online replies for any other keyword are dropped, and the local search reads
     * this field when it runs, not when it was posted.
     */
    private String currentKey;
    /**
     * Ids that initSearch turns into rows: package ids from the online search, map ids from the
     * local one. Entries equal to 0 or 9999 are skipped when rows are built.
     */
    private List<Integer> searchList = new ArrayList<>();
    /**
     * Replaced with a new list at each search. The online callback fills the list it captured, so
     * a later search never receives an earlier search's packages.
     */
    private List<MapPackageInfoBean> packageInfoBeans;
    /**
     * Rows handed to the adapter, one Country per shown id. initSearch clears and rebuilds it, and
     * erasing the search text empties it.
     */
    private List<Object> countrySearchList = new ArrayList<>();
    private View viewId;
    /**
     * Y of the last ACTION_DOWN on the search layout, used to measure how far a drag has moved.
     */
    private float downY;

    private TextView searchTv;
    private FrameLayout mapContainer;
    /**
     * True while the base package is not downloaded. It is set only in onCreate, so one search
     * path is kept for the activity's whole life.
     */
    private boolean isOnline;
    private TextView textview_tip;
    /**
     * Progress updates refresh the list only while this is false; onCreate sets it to false.
     */
    private boolean isBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchmap);

        isBack = false;

        // Without the downloaded base package the search goes to OnlineMapLogic; with it, the
        // search goes to the local CTopWnd search.
        if (DownloadMapUtils.isBasePackageDownloaded())
            isOnline = false;
        else
            isOnline = true;

        // Registered here and removed in onDestroy, so progress updates reach this screen only
        // while it exists.
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);

        EventBus.getDefault().register(this);

        // One receiver handles both network changes and the "unzip_done" action.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("unzip_done");
        registerReceiver(mConnectivityChanged, intentFilter);
        // initView must run before initListener, which attaches listeners to the views that
        // initView looks up.
        initView();
        initListener();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.login.R.id.btnBack:
                dismissKeyboard();
                this.finish();
                break;
            // Clearing the text also fires searchTextWatcher, whose empty branch drops all result
            // rows.
            case com.login.R.id.ivclearbutton:
                searchEdit.setText("");
                mClearButton.setVisibility(View.GONE);
                textview_tip.setVisibility(View.GONE);
                break;
            // Unlike the keyboard paths, this button searches the current text without checking
            // whether it is empty.
            case com.login.R.id.search_tv:
                searchCityInfo(searchEdit.getText().toString());
                dismissKeyboard();
                break;
            // Tapping the notice overlay only hides it.
            case com.login.R.id.viewId:
                viewId.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    private void initView() {
        textview_tip = (TextView) findViewById(R.id.textview_tip);
        mapContainer = (FrameLayout) findViewById(R.id.fl_map_container);
        searchEdit = (EditText) findViewById(com.login.R.id.search_edit);
        searchTv = (TextView) findViewById(com.login.R.id.search_tv);
        textview_tip = (TextView) findViewById(R.id.textview_tip);
        searchEdit.setHint(getString(com.login.R.string.sMapDownloadSearch));
        mClearButton = (ImageView) findViewById(com.login.R.id.ivclearbutton);
        btnBack = (ImageView) findViewById(com.login.R.id.btnBack);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        progressImg = (ProgressBar) findViewById(com.login.R.id.progress_img);
        local_img = (ImageView) findViewById(com.login.R.id.local_img);
        viewId = findViewById(com.login.R.id.viewId);
        linearLayoutSearch = (LinearLayout) findViewById(R.id.linearLayoutSearch);
        local_img.setVisibility(View.GONE);
    }

    private void initListener() {
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnKeyListener(searchEditListener);
        mClearButton.setOnClickListener(this);
        searchTv.setOnClickListener(this);
        viewId.setOnClickListener(this);
        // Dragging on the search area hides the keyboard; see listTouchListener.
        linearLayoutSearch.setOnTouchListener(listTouchListener);
        btnBack.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text returns false, so the action is not consumed and no search starts.
                if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE){
                    if(TextUtils.isEmpty(searchEdit.getText())){
                        textview_tip.setVisibility(View.GONE);
                        return false;
                    }
                    dismissKeyboard();
                    searchCityInfo(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = event.getY();
                    float abs = Math.abs(y - downY);
                    // A move of more than 2dp from the down point counts as a drag. Smaller jitter
                    // during a tap keeps the keyboard open.
                    if (abs > Tools.dp2Px(MapSearchActivity.this, 2.0F)) {
                        dismissKeyboard();
                        searchEdit.clearFocus();
                    }
                    break;
            }
            // Returning false lets the layout's own touch handling run as well, so taps and
            // scrolling still work.
            return false;
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(editable.toString())) {
                mClearButton.setVisibility(View.VISIBLE);
                // Each change queues a search on the shared executor. The runnable reads the field
                // again when it runs, so it searches the text current at that moment rather than
                // the text at the keystroke.
                SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        searchCityInfo(searchEdit.getText().toString());
                    }
                });
            } else {
                mClearButton.setVisibility(View.GONE);
                textview_tip.setVisibility(View.GONE);
                // Erasing the text drops all rows and hides the empty-result tip instead of
                // showing it.
                countrySearchList.clear();
                notifyChange();
            }
        }
    };

    private View.OnKeyListener searchEditListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_UP is handled, so one Enter press searches once. The event is consumed
            // and the keyboard hidden even when the text is empty.
            if (keyCode == KeyEvent.KEYCODE_ENTER && (event.getAction() == KeyEvent.ACTION_UP)) {
                if (!TextUtils.isEmpty(searchEdit.getText()))
                    searchCityInfo(searchEdit.getText().toString());
                dismissKeyboard();
                return true;
            }
            return false;
        }
    };

    @Subscribe
    public void onEventMainThread(NewMapNoticenBean mapNoticenBean) {
        if (mapNoticenBean != null) {
            // Notice 1 shows the overlay view, and notice 2 hides it and refreshes the rows. Other
            // values and a null bean are ignored.
            if (mapNoticenBean.getNoticen() == 1) {
                viewId.setVisibility(View.VISIBLE);
            } else if (mapNoticenBean.getNoticen() == 2) {
                viewId.setVisibility(View.GONE);
                notifyChange();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The overlay is always hidden when the screen comes back to the foreground.
        if (viewId != null) {
            viewId.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissKeyboard();
    }

    @Override
    protected void onDestroy() {
        // Releases the EventBus registration, the receiver and the download listener taken in
        // onCreate.
        super.onDestroy();
        if (EventBus.getDefault() != null) {
            EventBus.getDefault().unregister(this);
        }
        unregisterReceiver(mConnectivityChanged);
        dismissKeyboard();
        DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
    }


    /**
     * Runs on CommonApplication.zorroHandler. Exceptions from searchData are only logged, so they
     * do not escape onto that handler's thread, and an empty result is sent.
     */
    public Runnable jniSearch = new Runnable() {
        public void run() {
            try {
                searchData();
            }catch (Exception e){
                Debuglog.i("", e.toString());
                mHandler.sendMessage(mHandler.obtainMessage(SEARCH_SUCCESS, new ArrayList<Integer>()));
            }
        }
    };

    /**
     * One message code serves every outcome, including failures and empty results. handleMessage
     * tells them apart only by whether obj is set.
     */
    private final int SEARCH_SUCCESS = 1;
    /**
     * Built without a looper argument during activity construction on the main thread, so
     * handleMessage, and with it initSearch and its view updates, runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_SUCCESS:
                    // The local search hands over its own list of ids.
                    if (msg.obj != null) {
                        // Online results send no obj, so searchList keeps the ids their callback
                        // already put there.
                        searchList.clear();
                        searchList.addAll((List<Integer>) msg.obj);
                    }
                    initSearch();
                    break;
            }
        }
    };

    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {

        @Override
        public void loading(int parentId, long downloadSize, long allSize, String url) {
            // Progress is derived from the byte counts. The stored bean is looked up by parentId,
            // and the update is skipped when none exists.
            int pr = NewMapDownLoadUtils.getProgress(downloadSize, allSize);

            NewMapDownBean bean = DownMapManger.getInstance().findFirstBeanById(parentId);
            if (bean != null) {
                bean.setProgress(pr);
                DownMapManger.getInstance().updateDownloadMap(bean);
            }

            if (!isBack)
                notifyChange();
        }
    };

    /**
     * Starts a search for name on the path chosen in onCreate. Results come back as a
     * SEARCH_SUCCESS message, and stale online replies send nothing.
     */
    private void searchCityInfo(final String name) {
        packageInfoBeans = new LinkedList<>();
        if (isOnline) {
            currentKey = name;
            // Captures this search's list, so the callback never writes into the list of a later
            // search.
            final List<MapPackageInfoBean> beans = packageInfoBeans;
            OnlineMapLogic.getInstance().asyncSearchPackagesByKeyword(name, "", 0, Tools.getRequestLanguage(), 20, new OnlineMapLogic.OnlineMapCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Object obj, boolean cached) {
                    // A reply for a keyword that is no longer current is dropped. For example,
                    // after typing "par" and then "pari", a "par" reply that arrives once the
                    // second search has begun is discarded.
                    if (!name.equals(currentKey))
                        return;
                    BasePoiSearcBean baseSearcBean = (BasePoiSearcBean) obj;
                    Map<String, List<PackageBean>> mapObj = (Map<String, List<PackageBean>>) baseSearcBean.getObj();
                    searchList.clear();
                    if (mapObj != null) {
                        // Only the "packages" entry is read. A missing map or entry leaves
                        // searchList empty, which makes initSearch show the tip.
                        List<PackageBean> lstSearchResultInfo = mapObj.get("packages");
                        if (lstSearchResultInfo != null) {
                            if (lstSearchResultInfo.size() > 0) {
                                for (int i = 0; i < lstSearchResultInfo.size(); i++) {
                                    MapPackageInfoBean mapPackageInfoBean = new MapPackageInfoBean();
                                    mapPackageInfoBean.setOnline(true);
                                    mapPackageInfoBean.setDownloaded(false);
                                    mapPackageInfoBean.setM_nPackageId(lstSearchResultInfo.get(i).getId());
                                    beans.add(mapPackageInfoBean);
                                }

                                // Every online result is marked online and not downloaded, and
                                // only its package id reaches searchList.
                                for (int i = 0; i < beans.size(); i++) {
                                    searchList.add(beans.get(i).getM_nPackageId());
                                }
                            }
                        }
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(SEARCH_SUCCESS));
                }

                // On failure the results are emptied, so initSearch shows the empty-result tip.
                @Override
                public void onFailure(Exception throwable, String error) {
                    if (!name.equals(currentKey))
                        return;
                    searchList.clear();
                    mHandler.sendMessage(mHandler.obtainMessage(SEARCH_SUCCESS));
                }
            });
        } else {
            // Removing first drops a search that is still queued and not yet started, so rapid
            // typing tends to run only the newest keyword.
            CommonApplication.zorroHandler.removeCallbacks(jniSearch);
            currentKey = name;
            CommonApplication.zorroHandler.post(jniSearch);
        }
    }

    /**
     * Runs on zorroHandler's thread. It maps each package found for currentKey to the map id of
     * its DownloadInfo and hands the ids to the main thread as msg.obj. Any exception thrown here
     * ends in jniSearch's catch, which sends an empty list.
     */
    public void searchData() {
        // This local list shadows the field, so the field itself changes only on the main thread
        // in handleMessage.
        List<Integer> searchList = new ArrayList<>();
        final MapPackageInfoBean[] result = CTopWnd.SearchPackageByKeyword(currentKey);
        List<MapPackageInfoBean> tempNodes = Arrays.asList(result);
        packageInfoBeans.clear();
        packageInfoBeans.addAll(tempNodes);

        for (int i = 0; i < packageInfoBeans.size(); i++) {
            DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(packageInfoBeans.get(i).m_nPackageId);
            searchList.add(downloadInfo.getMapId());
        }
        mHandler.sendMessage(mHandler.obtainMessage(SEARCH_SUCCESS, searchList));
    }


    /**
     * Rebuilds all rows from searchList. For example, ids [0, 12, 9999, 34] give two rows: one
     * Country holding the CityItemInfo of 12 and one holding that of 34.
     */
    private void initSearch() {
        countrySearchList.clear();

        if (searchList.size() > 0) {
            for (int i = 0; i < searchList.size(); i++) {
                if (searchList.get(i) == 9999
                        || searchList.get(i) == 0)
                    continue;

                Country country = new Country();
                List<CityItemInfo> childList = new ArrayList<CityItemInfo>();
                childList.add(NewMapDownLoadUtils.getCityItemById(searchList.get(i)));
                country.setCityItemInfoList(childList);
                countrySearchList.add(country);
            }
        }

        // A new adapter is installed for each search instead of notifying the old one;
        // notifyChange later refreshes this one.
        searAdapter = new MapDownloadNewAdapter(this, countrySearchList);
        recyclerView.setAdapter(searAdapter);
        // The tip shows when no row remains, including when every id was 0 or 9999.
        if (countrySearchList.size() <= 0) {
            textview_tip.setVisibility(View.VISIBLE);
        } else {
            textview_tip.setVisibility(View.GONE);

        }
    }


    /**
     * This screen supplies no map gesture callback, no scaling and no DEM view; it only provides
     * the map container.
     */
    @Override
    public GestureCallBack getMapGestureCallback() {
        return null;
    }

    @Override
    public boolean isScale() {
        return false;
    }

    @Override
    public ViewGroup getMapContainer() {
        return mapContainer;
    }

    @Override
    public boolean isExistDemView() {
        return false;
    }

    private void dismissKeyboard() {
        Tools.hideKeyBoard(searchEdit, this);
    }

    private void notifyChange() {
        // Before the first search no adapter exists, so refresh requests are ignored.
        if (searAdapter != null) {
            // Download progress updates arrive very often, so skip refreshing while the list is scrolling or laying out
            int currentState = recyclerView.getScrollState();
            if (currentState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.isComputingLayout()) {
                searAdapter.notifyDataSetChanged();
            }
        }
    }

    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // "unzip_done" only needs the rows redrawn.
            if (action.equals("unzip_done")) {
                notifyChange();
            } else if (action
                    .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isNetworkAvtive = Utils.isNetworkOK(context);
                // With the network up, nothing is done while Utils.isMobileOk() returns true.
                // Otherwise mapDownNetworkOK is called only when SettingUtil's Wi-Fi auto state is
                // on, and the rows are redrawn either way.
                if (isNetworkAvtive) {
                    if (!Utils.isMobileOk()) {
                        if (SettingUtil.getInstance().isWifiAutoState()) {
                            NewMapDownLoadUtils.mapDownNetworkOK(MapSearchActivity.this);
                        }
                        notifyChange();
                    }
                } else {
                    // On losing the network, NewMapDownLoadUtils is told and the rows are redrawn
                    // so their shown state can change.
                    NewMapDownLoadUtils.mapDownNetworkNO();
                    notifyChange();
                }
            }
        }
    };

}
