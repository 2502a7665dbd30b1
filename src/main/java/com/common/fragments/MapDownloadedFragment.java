/*
 * Lists the downloaded maps and downloaded TTS entries, or, in update mode, only the maps whose
 * package version is above the local navi version, and lets the user start, pause, update, buy,
 * view or delete them. flushListView rebuilds the whole list from DownloadMapUtils and the shared
 * CommonApplication.downloadQueue, while showDownloadView and the progress listener repaint single
 * rows in place. State changes arrive through a MapUpdateLogic listener, progress through a
 * DownloadLogic listener, and unzip completion through a broadcast receiver. Start, pause, update
 * and delete requests go out as MapDownloadEvent objects posted to MapUpdateLogic, whose callback
 * then refreshes the list. isUpdatePage must be called before onResume to choose the mode.
 */
package com.common.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.MapDownloadedListViewAdapter;
import com.common.beans.CityItemInfo;
import com.common.beans.DownloadInfo;
import com.common.beans.MapDownloadEvent;
import com.synoria.map.adapters.ClickCallBack;
import com.common.callback.IsDownloadMapCallBack;
import com.common.download.DownloadLogic;
import com.common.download.DownloadMapUtils;
import com.common.download.DownloadQueueUtils;
import com.common.download.DownloadTTSUtils;
import com.common.download.MapUpdateLogic;
import com.common.utils.CommonConstant;
import com.common.utils.R;
import com.common.utils.tools.Tools;
import com.common.views.DeleteMapDialog;
import com.common.views.SelectDownloadMapDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click and long-click listener for its own list; initView attaches it to the
 * ListView.
 */
public class MapDownloadedFragment extends Fragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * When true, the fragment runs as an update page: only outdated maps are listed, no TTS rows
     * are added, and onResume adds the footer and shows the update-all button. It is read by
     * flushListView, onResume and the receiver.
     */
    boolean isUpdate = false;
    /**
     * Y position of the last ACTION_DOWN on the list. Later moves are measured against it to
     * detect a drag of more than 2 dp.
     */
    private float downY;
    private MapDownloadedListViewAdapter adapter;
    private View view;
    /**
     * Backing list shared with the adapter. flushListView clears and refills it in place rather
     * than replacing it, so the adapter built in initView keeps seeing the same list.
     */
    private List<DownloadInfo> downloadInfoList;
    private ListView downloadedListView;
    private Context mContext;
    private View updateAllView;
    private View noResultView;

    /**
     * Scratch list that is rebuilt on each update-all tap with the entries to start.
     */
    private List<DownloadInfo> mapUpdateList = new LinkedList<DownloadInfo>();

    private DownloadedReceiver receiver;
    private View footerView;
    private TextView updateTipView;
    private View enterDownload;
    private TextView updateAllText;
    /**
     * True when the button reads "update all" and a tap should start downloads. False when it
     * reads "pause all". Only initUpdateAllBtn sets it.
     */
    private boolean isUpdateAll = false;

    public void isUpdatePage(boolean isUpdate){
        this.isUpdate = isUpdate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map_downloaded_common, container, false);
        // The receiver is only created here. onStart registers it and onDestroyView unregisters
        // it.
        receiver = new DownloadedReceiver();
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);
        MapUpdateLogic.getInstance().addMapUpdateListener(mapUpdateListener);
        initView(view, inflater);
        return view;
    }

    /**
     * Checks the flags in order, so an event that carries both a flush flag and pauseAll takes the
     * flush branch. Flush and delete events rebuild the whole list. State-change events update the
     * model, and all other events repaint one row. Every branch then recomputes the update-all
     * label.
     */
    MapUpdateLogic.MapUpdateListener mapUpdateListener = new MapUpdateLogic.MapUpdateListener() {
        @Override
        public void mapUpdate(MapDownloadEvent event) {
            if (event.isFlushData() || event.isDeleteData()) {
                flushListView();
            } else if (event.isPauseAll()) {
                showDownloadView(event.getCityId());
            } else if (event.isChangeDownloadState()) {
                changeDownloadState(event);
            } else {
                showDownloadView(event.getCityId());
            }
            initUpdateAllBtn();
        }
    };

    /**
     * 获取全部按钮对象
     *
     * @param view     view对象
     * @param inflater inflater对象
     */
    public void initView(View view, LayoutInflater inflater) {
        updateTipView = (TextView) view.findViewById(R.id.no_update_tips);     //显示“没有可更新地图”
        enterDownload = view.findViewById(R.id.enter_download);        //显示“进入下载列表”界面
        // The footer is inflated with no parent. onResume adds it to the list only in update mode.
        footerView = inflater.inflate(R.layout.footer_view, null);
        // On Android, setting even a null click listener marks the view clickable, so taps on the
        // footer are consumed by it.
        footerView.setOnClickListener(null);
        // The hosting activity. It is later used for strings, dialogs and receiver registration,
        // so the fragment must be attached when those run.
        mContext = getActivity();
        downloadedListView = (ListView) view.findViewById(R.id.downloaded_list_view);
        noResultView = view.findViewById(R.id.no_downloaded_view);
        downloadInfoList = new LinkedList<DownloadInfo>();
        downloadedListView.setOnItemLongClickListener(this);
        downloadedListView.setOnItemClickListener(this);
        downloadedListView.setOnTouchListener(listTouchListener);
        // showDownloadView and the progress listener look rows up with findViewById(cityId), so
        // they can only update a row whose view id equals that city id.
        adapter = new MapDownloadedListViewAdapter(mContext, downloadInfoList, downloadedListView);
        downloadedListView.setAdapter(adapter);

        adapter.setOnMapPurchaseClick(new MapDownloadedListViewAdapter.OnMapPurchaseClick() {

            @Override
            public void click(DownloadInfo downloadInfo) {
                DownloadMapUtils.buyMap(downloadInfo);
            }
        });

        // Goes through pauseStartDownload with isUpdate true. preDownloadJudge therefore runs
        // first unless the task is already queued and not in state 7 or 8.
        adapter.setOnMapUpdateClick(new MapDownloadedListViewAdapter.OnMapUpdateClick() {

            @Override
            public void click(DownloadInfo downloadInfo) {
                pauseStartDownload(downloadInfo, true);
            }
        });

        updateAllView = view.findViewById(R.id.update_all);
        updateAllText = (TextView) view.findViewById(R.id.update_all_text);
        updateAllView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (isUpdateAll) {
                    // The list is only built when the judge reports isDataOn true. Otherwise the
                    // tap does nothing.
                    DownloadMapUtils.preDownloadJudge(mContext, new IsDownloadMapCallBack() {
                        @Override
                        public void isDownload(boolean isDataOn) {
                            if (isDataOn) {
                                mapUpdateList.clear();
                                // An entry that is not queued is added as it is. A queued entry
                                // adds the queue's own DownloadInfo, and only when that entry is
                                // in state 0, 7 or 8. Example: with A not queued, B queued in
                                // state 7 and C queued in state 1, mapUpdateList becomes [A, queue
                                // copy of B] and C is skipped. Outside update mode the scanned
                                // list also holds the TTS rows.
                                for (int i = 0; i < downloadInfoList.size(); i++) {
                                    int isDownloadQueueExist = DownloadQueueUtils.getDownloadQueuePos(downloadInfoList.get(i).getMapId());
                                    if (isDownloadQueueExist == -1) {
                                        mapUpdateList.add(downloadInfoList.get(i));
                                    } else {
                                        DownloadInfo downloadInfo = CommonApplication.downloadQueue.get(isDownloadQueueExist);
                                        if (downloadInfo != null) {
                                            int downloadState = downloadInfo.getDownloadState();
                                            if (downloadState == 0 || downloadState == 7 || downloadState == 8) {
                                                mapUpdateList.add(downloadInfo);
                                            }
                                        }
                                    }
                                }
                                // Passes false so pauseStartAction runs directly. The batch
                                // already went through preDownloadJudge once, and there is no
                                // per-item check.
                                for (int i = 0; i < mapUpdateList.size(); i++) {
                                    pauseStartDownload(mapUpdateList.get(i), false);
                                }
                            }
                        }
                    });
                } else {
                    // The pauseAll events are posted after pauseAllTask and
                    // flushDownloadQueueState. The rows that the listener repaints through
                    // showDownloadView therefore read the queue after those calls. One event is
                    // sent per queue entry, not per listed row.
                    DownloadMapUtils.pauseAllTask();
                    DownloadMapUtils.flushDownloadQueueState();

                    for (int i = 0; i < CommonApplication.downloadQueue.size(); i++) {
                        MapDownloadEvent event = new MapDownloadEvent();
                        DownloadInfo downloadInfo = CommonApplication.downloadQueue.get(i);
                        event.setCityId(downloadInfo.getMapId());
                        event.setPauseAll(true);
                        MapUpdateLogic.getInstance().notification(event);
                    }
                }
            }
        });
    }

    /**
     * 给“全部开始下载”或者“全部暂停”按钮赋值的方法，
     * “全部开始下载”：下载队列中无未下载，未正在下载的任务
     * “全部暂停”：下载队列中有未下载或正在下载中的任务
     */
    public void initUpdateAllBtn() {
        // isPause becomes true if any listed entry is waiting in the queue or downloading. The
        // loop does not stop early, but the result is the same. Example: A idle and B downloading
        // give "pause all" and isUpdateAll false. An empty list gives "update all". getString
        // requires the fragment to be attached.
        boolean isPause = false;
        for (int i = 0; i < downloadInfoList.size(); i++) {
            boolean isReady = DownloadQueueUtils.isWaittingQueueExist(downloadInfoList.get(i).getMapId());
            boolean isDownload = DownloadQueueUtils.isDownloading(downloadInfoList.get(i).getMapId());
            if (isReady || isDownload) {
                isPause = true;
            }
        }

        if (isPause) {
            isUpdateAll = false;
            updateAllText.setText(getString(R.string.sPauseAll));
        } else {
            isUpdateAll = true;
            updateAllText.setText(getString(R.string.sUpdateAll));
        }
    }

    /**
     * 接收UpdateLogic中mapUpdate的方法的事件，刷新该cityId对应的item显示的方法
     *
     * @param event
     */
    public void changeDownloadState(MapDownloadEvent event) {
        // Map id and city id are used as the same key here. Every matching entry is updated, so
        // duplicates all change. When nothing matches, the adapter is still notified.
        for (int i = 0; i < downloadInfoList.size(); i++) {
            if (downloadInfoList.get(i).getMapId() == event.getCityId()) {
                downloadInfoList.get(i).setDownloadState(event.getDownloadState());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 直接显示地图item view的方法
     *
     * @param cityId
     */
    public void showDownloadView(int cityId) {
        // 用cityId查找下载队列中存不存在该city的id
        int isDownloadQueueExist = DownloadQueueUtils.getDownloadQueuePos(cityId);
        // Only rows that are currently child views of the list can be found. For any other row
        // this returns null and nothing is drawn.
        View view = downloadedListView.findViewById(cityId);
        // Styled drawables for the row icons. The array is recycled on every exit path, including
        // both early returns, because a TypedArray is recycled once after use.
        TypedArray viewTyped = Tools.getViewTyped(CommonApplication.mActivity);
        if (view != null) {
            ImageView map_download_btn = (ImageView) view.findViewById(R.id.download_map_btn);
            View buy_map_btn = view.findViewById(R.id.buy_map_btn);
            View update_map_btn = view.findViewById(R.id.update_map_btn);
            TextView update_download_text = (TextView) view.findViewById(R.id.update_download_text);
            View downloading_layout = view.findViewById(R.id.downloading_layout);
            TextView downloadingStateText = (TextView) view.findViewById(R.id.downloading_state_text);
            TextView downloadingSizeText = (TextView) view.findViewById(R.id.downloading_size_text);
            TextView downloadingRemainTimeText = (TextView) view.findViewById(R.id.downloading_remain_time_text);
            View updating = view.findViewById(R.id.updating);
            View finish_img_1 = view.findViewById(R.id.city_list_info_1);
            View finish_img_2 = view.findViewById(R.id.city_list_info_2);
            TextView map_size_text = (TextView) view.findViewById(R.id.map_size_text);
            View date = view.findViewById(R.id.date);
            // The row is in the download queue. It shows the progress layout and the pause icon,
            // and hides the size, date, update and buy views.
            if (isDownloadQueueExist != -1) {   //如果下载队列中存在cityId时，显示进度条，“正在下载”字样
                DownloadInfo downloadInfo = DownloadQueueUtils.getDownloadQueueById(cityId);
                if (downloadInfo != null) {
                    CityItemInfo cityItemInfo = downloadInfo.getCityItemInfo();
                    // Sizes are in bytes and are divided by 1024 before formatting, so
                    // getDownloadMapSize receives kilobytes. For example, 5,242,880 bytes is
                    // passed as 5120.
                    String completeSize = DownloadMapUtils.getDownloadMapSize((int) (cityItemInfo.getCompleteSize() / 1024), true);
                    String totalSize = "";
                    // The total size falls back in three steps: a nonzero byte total is formatted;
                    // otherwise the online map size string is used; otherwise getMapSize is used
                    // with " MB" appended. Example: total 0, online size empty and map size 120
                    // give "120 MB".
                    if (0 != cityItemInfo.getTotalSize()) {
                        totalSize = DownloadMapUtils.getDownloadMapSize((int) (cityItemInfo.getTotalSize() / 1024), true);
                    } else {
                        if (!TextUtils.isEmpty(cityItemInfo.getOnlineMapSize())) {
                            totalSize = cityItemInfo.getOnlineMapSize();
                        } else {
                            totalSize = cityItemInfo.getMapSize() + " MB";
                        }
                    }
                    String completeAndTotalSize = " " + completeSize + " / " + totalSize;
                    update_download_text.setVisibility(View.GONE);
                    updating.setVisibility(View.VISIBLE);
                    downloading_layout.setVisibility(View.VISIBLE);
                    map_size_text.setVisibility(View.GONE);

                    // Sets a first label that the switch below refines.
                    if (downloadInfo.getDownloadState() == 3) {
                        downloadingStateText.setText(mContext.getString(R.string.waiting));
                    } else {
                        downloadingStateText.setText(mContext.getString(R.string.downloading));
                    }
                    date.setVisibility(View.GONE);
                    finish_img_1.setVisibility(View.GONE);
                    map_download_btn.setVisibility(View.VISIBLE);
                    map_download_btn.setImageDrawable(viewTyped.getDrawable(R.styleable.myView_icon_map_pause));
                    update_map_btn.setVisibility(View.GONE);
                    buy_map_btn.setVisibility(View.GONE);

                    DownloadInfo downloadInfo1 = DownloadQueueUtils.getDownloadQueueById(cityId);
                    if (downloadInfo1 != null && downloadingStateText != null) {

                        // State 3 shows the waiting text plus the sizes. State 1 shows the
                        // downloading text and hides the remaining time. States 7 and 8 show the
                        // paused text, switch the icon to download and show the sizes. Any other
                        // state keeps the labels and pause icon set above.
                        switch (downloadInfo1.getDownloadState()) {
                            case 3:
                                downloadingRemainTimeText.setVisibility(View.GONE);
                                downloadingStateText.setText(mContext.getString(R.string.waiting));
                                downloadingSizeText.setVisibility(View.VISIBLE);
                                downloadingSizeText.setText(completeAndTotalSize);
                                break;
                            case 1:
                                downloadingRemainTimeText.setVisibility(View.GONE);
                                downloadingStateText.setText(mContext.getString(R.string.downloading));
                                break;
                            case 7:
                            case 8:
                                downloadingRemainTimeText.setVisibility(View.GONE);
                                downloadingStateText.setText(mContext.getString(R.string.paused));
                                map_download_btn.setImageDrawable(viewTyped.getDrawable(R.styleable.myView_icon_map_download));
                                downloadingSizeText.setVisibility(View.VISIBLE);
                                downloadingSizeText.setText(completeAndTotalSize);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // The queue position was found but the lookup by id returned null, so the row
                    // is left untouched.
                    viewTyped.recycle();
                    return;
                }
            } else {    //不存在下载队列中
                // These views are reset before the DownloadInfo lookup. If the lookup returns
                // null, the row keeps only these changes.
                map_size_text.setVisibility(View.VISIBLE);
                updating.setVisibility(View.GONE);
                map_download_btn.setVisibility(View.GONE);
                downloading_layout.setVisibility(View.GONE);
                date.setVisibility(View.VISIBLE);

                DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(cityId);
                if (downloadInfo == null) {
                    viewTyped.recycle();
                    return;
                }

                // isNewVersion false is set by flushListView when the package version is higher
                // than the local one. The row then offers the update button, with the online date
                // shown when one is present.
                if (!downloadInfo.isNewVersion()) {  //老版本
                    finish_img_1.setVisibility(View.VISIBLE);
                    finish_img_2.setVisibility(View.GONE);
                    update_download_text.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(downloadInfo.getOnlineDate())) {
                        String updateDate = DownloadMapUtils.getDate(downloadInfo.getOnlineDate());
                        update_download_text.setText(mContext.getString(R.string.sMapUpdateWithColon) + " " + updateDate);
                    } else {
                        update_download_text.setText(mContext.getString(R.string.sMapUpdateAvailable));
                    }
                    update_map_btn.setVisibility(View.VISIBLE);
                    map_download_btn.setVisibility(View.GONE);
                    buy_map_btn.setVisibility(View.GONE);
                } else {    //新版本
                    // The row is up to date, so it shows the second finish image and the buy
                    // button.
                    finish_img_1.setVisibility(View.GONE);
                    finish_img_2.setVisibility(View.VISIBLE);
                    update_download_text.setVisibility(View.GONE);
                    map_download_btn.setVisibility(View.GONE);
                    update_map_btn.setVisibility(View.GONE);
                    buy_map_btn.setVisibility(View.VISIBLE);
                }
            }
        }
        viewTyped.recycle();
    }

    @Override
    public void onResume() {
        // In normal mode this only rebuilds the list. In update mode it also sets the no-update
        // tip, hides the enter-download link, adds the footer, shows the update-all view and sets
        // its label.
        if (!isUpdate) {
            flushListView();
        } else {
            if (isUpdate) {
                flushListView();
                if (updateTipView != null) {
                    updateTipView.setText(mContext.getString(R.string.sNoUpdate));
                }
                if (enterDownload != null) {
                    enterDownload.setVisibility(View.GONE);
                }
            }
            // Checks the footer count so that repeated resumes add the footer only once.
            if (downloadedListView.getFooterViewsCount() == 0) {
                downloadedListView.addFooterView(footerView);
            }
            if (updateAllView != null) {
                updateAllView.setVisibility(View.VISIBLE);
            }
            initUpdateAllBtn();
        }
        super.onResume();
    }

    /**
     * listView 的 onTouch事件
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

        // A move of more than 2 dp from the touch-down point hides the keyboard. Returning false
        // leaves the event to the list, so scrolling and clicks still work.
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getY() - downY) > Tools.dp2Px(mContext, 2.0f)) {
                        Tools.hideKeyBoard(mContext);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * 刷新下载队列的方法
     */
    public void flushListView() {
        if (downloadInfoList != null) {
            downloadInfoList.clear();
        }
        // Entries whose DownloadInfo or city item is null are skipped, so the list can be shorter
        // than the key list.
        ArrayList<Integer> downloadedCityKeyList = DownloadMapUtils.getDownloadedMaplist();
        for (int j = 0; j < downloadedCityKeyList.size(); j++) {
            DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(downloadedCityKeyList.get(j));
            if (downloadInfo == null || downloadInfo.getCityItemInfo() == null)
                continue;
            // 用cityId查找下载队列中存不存在该city的id
            int isDownloadQueueExist = DownloadQueueUtils.getDownloadQueuePos(downloadInfo.getMapId());

            // 从数据库中取出当前的版本号和在线的版本号
            String navi_version = downloadInfo.getNaviVersion();
            String package_version = downloadInfo.getPackageVersion();

            // Both versions are parsed as ints, and an empty or unparsable string counts as 0.
            // Example: navi "12" and package "15" make the entry outdated. navi "abc" and package
            // "3" also do (0 < 3). Two empty strings give 0 and 0, which counts as up to date.
            int localVersion = 0;
            int onlineVersion = 0;

            if (!TextUtils.isEmpty(navi_version)) {
                try {
                    localVersion = Integer.parseInt(navi_version);
                } catch (Exception e) {
                    localVersion = 0;
                }
            }
            if (!TextUtils.isEmpty(package_version)) {
                try {
                    onlineVersion = Integer.parseInt(package_version);
                } catch (Exception e) {
                    onlineVersion = 0;
                }
            }

            if (localVersion < onlineVersion) { // 有新版本可更新
                downloadInfo.setNewVersion(false);
                // An outdated entry that is already queued is marked as updating and copies the
                // queue entry's state. Otherwise its state is reset to 0.
                if (isDownloadQueueExist != -1) {
                    downloadInfo.setUpdatingMap(true);
                    downloadInfo.setDownloadState(CommonApplication.downloadQueue.get(isDownloadQueueExist).getDownloadState());
                } else {
                    downloadInfo.setUpdatingMap(false);
                    downloadInfo.setDownloadState(0);
                }
            } else {    //已是最新版本
                downloadInfo.setNewVersion(true);
                downloadInfo.setUpdatingMap(false);
                downloadInfo.setDownloadState(0);
            }

            // 为列表排序
            String countryName = downloadInfo.getCountryName();
            // Builds the sort key. It is the country alone when the city title equals the country
            // name, and otherwise "country - title", for example "France - Paris".
            if (countryName.equals(downloadInfo.getCityItemInfo().getTitle())) {
                downloadInfo.setPaiXunName(countryName);
            } else {
                downloadInfo.setPaiXunName(countryName
                        + " - "
                        + downloadInfo.getCityItemInfo().getTitle());
            }

            // Update mode keeps only entries flagged as outdated.
            if (isUpdate) {
                if(!downloadInfo.isNewVersion()) {
                    downloadInfoList.add(downloadInfo);
                }
            } else {
                downloadInfoList.add(downloadInfo);
            }
        }

        if (downloadInfoList != null && CommonApplication.currentLanguage != -1) {
            // With no current language (-1) the sort is skipped. The TTS rows, the empty-view
            // toggle and notifyDataSetChanged below still run on this path.
            // The looked-up value chooses the sort. 4 uses a Collator for Locale.CHINA, 8 uses
            // String.compareTo, and any other value keeps the order from getDownloadedMaplist.
            switch (CommonConstant.LANGUAGE_LIST[CommonApplication.currentLanguage]) {
                case 4:
                    final Collator cmp = Collator.getInstance(Locale.CHINA);
                    Collections.sort(downloadInfoList,
                            new Comparator<DownloadInfo>() {
                                public int compare(DownloadInfo lhs,
                                                   DownloadInfo rhs) {

                                    // Reduces the collator result to -1, 0 or 1. Collections.sort
                                    // is stable, so entries with equal keys keep their order from
                                    // getDownloadedMaplist.
                                    if (cmp.compare(lhs.getPaiXunName(),
                                            rhs.getPaiXunName()) > 0) {
                                        return 1;
                                    } else if (cmp.compare(lhs.getPaiXunName(),
                                            rhs.getPaiXunName()) < 0) {
                                        return -1;
                                    }
                                    return 0;
                                }
                            });
                    break;
                case 8:
                    Collections.sort(downloadInfoList,
                            new Comparator<DownloadInfo>() {
                                @Override
                                public int compare(DownloadInfo lhs,
                                                   DownloadInfo rhs) {
                                    if (lhs != null && rhs != null && lhs.getPaiXunName() != null && rhs.getPaiXunName() != null) {
                                        return lhs.getPaiXunName().compareTo(
                                                rhs.getPaiXunName());
                                    }
                                    return 1;
                                }
                            });
                    break;
                default:
                    break;
            }
        }

        // 拼接tts列表
        if (!isUpdate) {
            // TTS rows are appended after sorting, so in normal mode they always follow the maps.
            // They are never added in update mode.
            List<DownloadInfo> lTTSList = DownloadTTSUtils.getDownloadedTTSInfo();
            if (downloadInfoList == null) {
                downloadInfoList = new LinkedList<DownloadInfo>();
            }
            downloadInfoList.addAll(lTTSList);
        }

        if (noResultView != null) {
            // The empty view replaces the list whenever nothing was collected, including when only
            // skipped entries existed.
            if (downloadInfoList == null || downloadInfoList.size() <= 0) {
                noResultView.setVisibility(View.VISIBLE);
                downloadedListView.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.GONE);
                downloadedListView.setVisibility(View.VISIBLE);
            }
        }

        if (isUpdate) {
            if (updateAllView != null) {
                // In update mode the update-all button is hidden when no outdated map is listed.
                if(downloadInfoList.size() == 0) {
                    updateAllView.setVisibility(View.GONE);
                }else {
                    updateAllView.setVisibility(View.VISIBLE);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 长按列表弹出菜单，tts条目不响应
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // TTS rows return false, so the long press is not consumed and no menu opens.
        if (DownloadMapUtils.isTTSId(downloadInfoList.get(position).getMapId())) {
            return false;
        } else {
            longClickListView(position);
        }
        return true;
    }

    /**
     * 长按列表弹出菜单
     *
     * @param position
     */
    private void longClickListView(int position) {
        SelectDownloadMapDialog dialog = new SelectDownloadMapDialog(mContext);
        DownloadInfo downloadInfo = downloadInfoList.get(position);
        // The dialog reports the id of the clicked option. The tour and nav options only close the
        // dialog.
        dialog.showDownloadedDialog(downloadInfo, new SelectDownloadMapDialog.DelDialogCallback() {

            @Override
            public void onClickBack(int id) {
                if (id == R.id.delete_view) {
                    new DeleteMapDialog(mContext, new ClickCallBack() {
                        @Override
                        public void onCallBack(int isClickDeleteBtn) {
                            // The confirm dialog reports 0 to close the menu and 1 to delete.
                            // Delete uses the city item's city id rather than the map id. It then
                            // calls addCityItem with the same DownloadInfo and rebuilds the list.
                            if (isClickDeleteBtn == 0) {
                                dialog.dismiss();
                            } else if (isClickDeleteBtn == 1) {
                                int cityId = downloadInfo.getCityItemInfo().getCityId();
                                DownloadMapUtils.deleteDownloadedCompleteItemById(mContext, cityId);
                                DownloadMapUtils.addCityItem(downloadInfo);
                                flushListView();
                                dialog.dismiss();
                            }
                        }
                    }).show();
                } else if (id == R.id.cancel_view) {
                    dialog.dismiss();
                } else if (id == R.id.buy_view) {
                    DownloadMapUtils.buyMap(downloadInfo);
                    dialog.dismiss();
                } else if (id == R.id.view_map) {
                    jump2Map(downloadInfo);
                    dialog.dismiss();
                } else if (id == R.id.update_view) {
                    pauseStartDownload(downloadInfo, true);
                    dialog.dismiss();
                } else if (id == R.id.tour_view) {
                    dialog.dismiss();
                } else if (id == R.id.nav_view) {
                    dialog.dismiss();
                } else if (id == R.id.pause_start_view) {
                    // Dismisses before pausing or starting, while the update option dismisses
                    // after.
                    dialog.dismiss();
                    pauseStartDownload(downloadInfo, true);
                } else if (id == R.id.cancel_download_view) {
                    dialog.dismiss();
                    cancelDownloadInfo(downloadInfo);
                }
            }
        });
    }

    /**
     * Posts a delete event. The mapUpdateListener reacts to isDeleteData by rebuilding the list.
     */
    public void cancelDownloadInfo(DownloadInfo downloadInfo) {
        MapDownloadEvent event = new MapDownloadEvent();
        event.setCityId(downloadInfo.getMapId());
        event.setDeleteData(true);
        MapUpdateLogic.getInstance().notification(event);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        clickListView(position);
    }

    /**
     * 单击列表响应的方法 单击事件 需要判断是否是已下载完成的地图
     *
     * @param position
     */
    private void clickListView(int position) {
        // TTS rows are ignored. An up-to-date map opens the map, and an outdated map starts or
        // toggles its update download.
        DownloadInfo downloadInfo = downloadInfoList.get(position);
        //过滤掉tts，只处理已下载完成的地图
        if (!DownloadMapUtils.isTTSId(downloadInfo.getMapId())) {
            if (downloadInfo.isNewVersion()) {//最新版本--直接调到地图
                jump2Map(downloadInfo);
            } else {//老版本，需要从服务器上下载最新的地图
                pauseStartDownload(downloadInfo, true);
            }
        }
    }

    /**
     * 暂停或开始下载任务
     *
     * @param downloadInfo
     */
    public void pauseStartDownload(final DownloadInfo downloadInfo, final boolean isUpdate) {
        // The queue position is read once and is also used inside the callback. With isUpdate
        // true, a queued entry not in state 7 or 8 is toggled at once; an unqueued entry, or one
        // in state 7 or 8, first passes preDownloadJudge and continues only when isDataOn is true.
        // The state is read from the given DownloadInfo, not the queue copy. This isUpdate
        // parameter shadows the field.
        final int isExist = DownloadQueueUtils.getDownloadQueuePos(downloadInfo.getMapId());
        if (isUpdate) {
            if (isExist != -1 && downloadInfo.getDownloadState() != 8 && downloadInfo.getDownloadState() != 7) {
                pauseStartAction(downloadInfo, isExist);
            } else {
                DownloadMapUtils.preDownloadJudge(mContext, new IsDownloadMapCallBack() {
                    @Override
                    public void isDownload(boolean isDataOn) {
                        if (isDataOn) {
                            pauseStartAction(downloadInfo, isExist);
                        }
                    }
                });
            }
        } else {
            pauseStartAction(downloadInfo, isExist);
        }
    }

    public void pauseStartAction(DownloadInfo downloadInfo, int isExist) {
        // Only whether the position is -1 matters. An unqueued map gets an event carrying just its
        // id, and a queued one gets existDownload set so MapUpdateLogic can pause or resume it.
        if (isExist == -1) { //用CityId不能从下载队列中找到此条信息，说明没有正在下载，所以就直接添加到下载队列中
            MapDownloadEvent event = new MapDownloadEvent();
            event.setCityId(downloadInfo.getMapId());
            MapUpdateLogic.getInstance().notification(event);
        } else { //用CityId能从下载队列中找到此条信息，说明正在下载，所以就直接通知DownloadLogic进行暂停或下载操作
            MapDownloadEvent event = new MapDownloadEvent();
            event.setCityId(downloadInfo.getMapId());
            event.setExistDownload(true);
            MapUpdateLogic.getInstance().notification(event);
        }
    }

    /**
     * 直接跳转到地图
     *
     * @param downloadInfo
     */
    public void jump2Map(DownloadInfo downloadInfo) {
        // Does nothing for TTS ids or when no map callback has been installed on
        // CommonApplication.
        if (!DownloadMapUtils.isTTSId(downloadInfo.getMapId())) {
            if (CommonApplication.operMapCallBack != null) {
                CommonApplication.operMapCallBack.ViewMapCallBack(downloadInfo.getMapId());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the listener registrations made in onCreateView and the receiver registration
        // made in onStart.
        DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
        MapUpdateLogic.getInstance().removeMapUpdateListener(mapUpdateListener);
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Receives byte counts, narrows them to int and formats them as kilobytes. TTS ids return
     * before any row lookup.
     */
    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {

        @Override
        public void loading(int cityId, long completeSize, long totalSize, String remainTime) {
            int downloadedSize = (int) completeSize;
            String downloadedMsgFinal = DownloadMapUtils.getDownloadMapSize(downloadedSize / 1024,
                    true);
            int totalSizeFinal = (int) totalSize;
            String totalSizeMsgFinal = DownloadMapUtils.getDownloadMapSize(totalSizeFinal / 1024,
                    true);
            if (DownloadMapUtils.isTTSId(cityId)) {
                return;
            }
            // Updates only a row that is currently a child view of the list. The text format here
            // is "done/total" without spaces.
            View view = downloadedListView.findViewById(cityId);
            if (view != null) {
                TextView downloadingSizeText = (TextView) view.findViewById(R.id.downloading_size_text);
                TextView downloadingStateText = (TextView) view
                        .findViewById(R.id.downloading_state_text);
                TextView remainTimeText = (TextView) view
                        .findViewById(R.id.downloading_remain_time_text);
                if (null != remainTimeText) {
                    remainTimeText.setVisibility(View.VISIBLE);
                    remainTimeText.setText(remainTime);
                }
                downloadingStateText
                        .setVisibility(View.VISIBLE);
                downloadingStateText.setText(mContext
                        .getString(R.string.sDownloading));
                downloadingSizeText.setVisibility(View.VISIBLE);
                String msg = downloadedMsgFinal + "/"
                        + totalSizeMsgFinal;
                downloadingSizeText.setText(msg);
                ProgressBar progressBar = (ProgressBar) view
                        .findViewById(R.id.downloading_progressbar);
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The bar's maximum is the total in bytes and its progress is the completed
                    // bytes. For example, 3,145,728 of 10,485,760 fills 30 percent.
                    progressBar.setMax(totalSizeFinal);
                    progressBar.setProgress(downloadedSize);
                }
            }
        }
    };

    /**
     * 下载完成后刷新当前页面的广播接收者
     */
    class DownloadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int cityId = intent.getIntExtra("cityId", -1);
            if (action.equals("unzip_done")) {
                // In update mode the finished map is removed in place without a rebuild. The empty
                // view and the update-all button are then toggled to match the new size.
                if (isUpdate) {
                    if (cityId != -1) {
                        if (downloadInfoList != null) {
                            for (int i = 0; i < downloadInfoList.size(); i++) {
                                if (downloadInfoList.get(i).getMapId() == cityId) {
                                    downloadInfoList.remove(i);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if(noResultView != null) {
                        if (downloadInfoList == null || downloadInfoList.size() <= 0) {
                            noResultView.setVisibility(View.VISIBLE);
                            downloadedListView.setVisibility(View.GONE);
                        }else {
                            noResultView.setVisibility(View.GONE);
                            downloadedListView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (updateAllView != null) {
                        if (downloadInfoList.size() == 0) {
                            updateAllView.setVisibility(View.GONE);
                        } else {
                            updateAllView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // In normal mode the list is rebuilt, and the matching entry is then forced to
                    // isNewVersion true. This overrides what flushListView derived from the
                    // version strings, so the row no longer offers an update.
                    flushListView();
                    if (cityId != -1) {
                        if (downloadInfoList != null) {
                            for (int i = 0; i < downloadInfoList.size(); i++) {
                                if (downloadInfoList.get(i).getMapId() == cityId && !downloadInfoList.get(i).isNewVersion()) {
                                    downloadInfoList.get(i).setNewVersion(true);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens only for "unzip_done". onDestroyView unregisters the receiver with the same
        // context.
        IntentFilter filter = new IntentFilter();
        filter.addAction("unzip_done");
        mContext.registerReceiver(receiver, filter);
    }

}
