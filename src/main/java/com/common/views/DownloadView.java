/*
 * A LinearLayout that builds a three-page download screen: maps being downloaded, maps already
 * downloaded, and maps that need an update. Each page has its own tab icon and title. Every
 * constructor stores the context, casts it to FragmentActivity and runs initView. initView
 * inflates the layout, restores saved queued and paused downloads into their queues, and then
 * creates the fragments and tabs. After construction, setCurrentMapCenterId can add the current
 * map center's entry to the downloading page and optionally tap it.
 */
package com.common.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.download.ApkDownloadMapInfo;
import com.common.download.DownloadMapUtils;
import com.common.download.DownloadQueueUtils;
import com.common.download.DownloadTTSUtils;
import com.common.download.MapDownloadFileInfo;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.views.PagerSlidingTabView;
import com.common.download.SaveFileDownloadUtils;
import com.common.fragments.MapDownloadedFragment;
import com.common.fragments.MapDownloadingFragment;
import com.common.utils.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadView extends LinearLayout {
    private MapDownloadingFragment downloadingFragment;
    private MapDownloadedFragment downloadedFragment;
    private MapDownloadedFragment updateFragment;
    private PagerSlidingTabView pagerTabStrip;
    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private boolean isSearchDownload;
    private int searchDownloadId;
    /**
     * Index of the page shown first; 0 is the downloading page. Only the two-argument constructor
     * changes it.
     */
    private int selectItem = 0;
    private int mapCenterId;
    private LayoutInflater mInflater;
    private Context mContext;
    private FragmentActivity activity;
    private TextView titleTv;

    public DownloadView(Context context) {
        super(context);
        mContext = context;
        // The pager adapter needs this activity's support fragment manager. A context that is not
        // a FragmentActivity throws ClassCastException here.
        activity = (FragmentActivity) context;
        initView();
    }

    public DownloadView(Context context, int selectItem) {
        super(context);
        mContext = context;
        activity = (FragmentActivity) context;
        this.selectItem = selectItem;
        initView();
    }

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        activity = (FragmentActivity) context;
        initView();
    }

    public DownloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        activity = (FragmentActivity) context;
        initView();
    }


    public void setCurrentMapCenterId(int mapCenterId, boolean isClickMapCenter) {
        // An id of 0 means there is no map center. Ids already being downloaded by another app are
        // ignored, so they are never added twice.
        if (mapCenterId == 0) {
            return;
        }
        if (DownloadMapUtils.isInOtherApkDownload(mapCenterId)) {
            return;
        }
        this.mapCenterId = mapCenterId;
        if (this.mapCenterId != 0 && downloadingFragment != null) {
            // The entry is added to the downloading page, and the fragment returns the item view.
            // When the caller asks for a click and a view came back, performClick acts as a tap on
            // that row.
            View itemView = downloadingFragment.addMapCenterMap(mapCenterId);
            if (isClickMapCenter && itemView != null) {
                itemView.performClick();
            }
        }
    }


    public void initView() {
        mInflater = LayoutInflater.from(mContext);
        // The layout is inflated without a parent, so MATCH_PARENT params are set explicitly
        // before addView.
        View view = mInflater.inflate(R.layout.download_view, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pagerTabStrip = (PagerSlidingTabView) view.findViewById(R.id.slidingTabStrip);
        viewPager = (ViewPager) view.findViewById(R.id.download_viewpager);
        // With three pages and a limit of 3, every page stays loaded while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = view.findViewById(R.id.tab_layout);
        addView(view);
        // Saved downloads are queued before fillView creates the fragments.
        initDownloadQueue();
        fillView();
    }

    /**
     * 将数据库保存的正在排队下载与下载暂停的数据添加到排队下载队列
     */
    public void initDownloadQueue() {
        // A null or empty list from the database leaves the queues untouched.
        List<DownloadInfo> list = DownloadMapUtils.getDatabaseDownloadList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DownloadInfo info = list.get(i);
                // Entries with map id 0 are skipped. Every other entry is set to state 7 before it
                // is queued.
                if (info.getMapId() != 0) {
                    info.setDownloadState(7);
                    // Text-to-speech ids go to the TTS download queue; all other ids go to the map
                    // download queue.
                    if (!DownloadMapUtils.isTTSId(info.getMapId())) {
                        DownloadQueueUtils.addDownloadQueue(info);
                    } else {
                        DownloadTTSUtils.addDownloadQueue(info);
                    }
                }
            }

        }
    }

    /**
     * 加载第三方apk已下载或正在下载的文件信息
     */
    public void initOtherApkDownloadInfo() {
        // The shared queue is cleared first, so calling this again rebuilds the list instead of
        // appending duplicates.
        CommonApplication.otherApkDownloadQueue.clear();
        List<ApkDownloadMapInfo> sfDownloadApks = SaveFileDownloadUtils.getOtherApkDownloadMap();
        for (int i = 0; i < sfDownloadApks.size(); i++) {
            ApkDownloadMapInfo apkDownloadMapInfo = sfDownloadApks.get(i);
            if (apkDownloadMapInfo.getMapInfos() != null && apkDownloadMapInfo.getMapInfos().size() > 0) {
                for (int j = 0; j < apkDownloadMapInfo.getMapInfos().size(); j++) {
                    MapDownloadFileInfo info = apkDownloadMapInfo.getMapInfos().get(j);
                    // Entries with city id 0, or with no matching DownloadInfo, are skipped. Each
                    // kept entry is tagged with the package name of the app that downloaded it.
                    if (info.getCityId() != 0) {
                        DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(info.getCityId());
                        if (downloadInfo != null) {
                            downloadInfo.setFromPackageName(apkDownloadMapInfo.getPackageName());
                            CommonApplication.otherApkDownloadQueue.add(downloadInfo);
                        }
                    }
                }
            }
        }
    }

    public void fillView() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Page order is downloading, downloaded, update. It must match the order of the drawable
        // and title arrays passed below.
        downloadingFragment = new MapDownloadingFragment();
        fragmentList.add(downloadingFragment);
        downloadedFragment = new MapDownloadedFragment();
        fragmentList.add(downloadedFragment);
        updateFragment = new MapDownloadedFragment();
        // The third page reuses the downloaded fragment class, switched to its update mode.
        updateFragment.isUpdatePage(true);
        fragmentList.add(updateFragment);
        // When isDayNight is true the day icon selectors are used, otherwise the night ones; the
        // titles are the same in both cases.
        if (CommonApplication.isDayNight) {
            setFragmentTabs(fragmentList, new int[]{R.drawable.selector_map_download_unfinished, R.drawable.selector_map_download_finished, R.drawable.selector_map_download_toupdate}, new int[]{R.string.sUnDownloaded, R.string.sDownloaded, R.string.sToUpdate}, selectItem);
        } else {
            setFragmentTabs(fragmentList, new int[]{R.drawable.selector_map_download_unfinished_night, R.drawable.selector_map_download_finished_night, R.drawable.selector_map_download_toupdate_night}, new int[]{R.string.sUnDownloaded, R.string.sDownloaded, R.string.sToUpdate}, selectItem);

        }

    }


    /**
     * tabDrawable and titles are read by fragment index, so each needs at least as many entries as
     * fragmentList. select must be a valid page index.
     */
    public void setFragmentTabs(List<Fragment> fragmentList, int[] tabDrawable, int[] titles, int select) {
        int tabCount = fragmentList.size();
        for (int i = 0; i < tabCount; i++) {
            View tabView = mInflater.inflate(R.layout.nearby_tab_title_item, null);
            TextView tabName = tabView.findViewById(R.id.tab_name);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tabName.getLayoutParams();
            // Each tab title's width is set to wrap its own text before the tab is added to
            // tabLayout.
            linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            tabName.setLayoutParams(linearParams);
            ImageView tabImg = tabView.findViewById(R.id.tab_img);
            tabName.setText(titles[i]);
            tabImg.setImageResource(tabDrawable[i]);
            tabLayout.addView(tabView);
        }
        PagerSlidingTabAdapter adapter = new PagerSlidingTabAdapter(activity.getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // The tab strip is bound only after the adapter is set, and then the pager moves to the
        // selected page with a smooth scroll.
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(select, true);

    }


}
