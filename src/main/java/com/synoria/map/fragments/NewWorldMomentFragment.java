/*
 * Shows a pull-to-refresh list of recent public moments below a header of shortcut entries that
 * open other screens. onCreateView builds the views, then onActivityCreated attaches a
 * MomentAdapter to mList and starts two loads at once: a background database read of moments
 * cached around the current position, and a request for the first online page. The cache thread
 * and every network callback report back only by posting messages to mHandler, which updates mList
 * and the visibility of the views. The fields isLocal, isLoadingMore, isLoadingBottom, page and
 * time together decide whether reaching the end of the list may request another page, and whether
 * a reply is still current when it arrives.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.DbWorldMomentBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.db.WorldMomentOperDb;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.EditMomentActivity;
import com.synoria.map.NewMomentActivity;
import com.synoria.map.PhotoFragmentActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.MomentAdapter;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.tripsharing.TripSharListActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.NetworkStatusView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewWorldMomentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener {

    /**
     * Captured in onCreateView. It supplies strings and is the context passed to the adapter.
     */
    private Activity mActivity;
    private PullToRefreshListView refreshListView;
    private MomentAdapter mAdapter;
    private ListView refreshableView;
    private NetworkStatusView networkStatusView;
    /**
     * Position read from CTopWnd.GetPosition in onCreateView and again in resetData. The cache
     * query and the distance sort in showLocalMoment use it, and it is handed to the adapter.
     */
    private MPoint mPoint;
    private View bottomView;
    public View halfTransparentView;
    private boolean isVisibleToUser;
    private TypedArray typedArray;
    /**
     * Backing list handed to MomentAdapter. Every change to it here is followed by
     * notifyDataSetChanged so the list view matches it.
     */
    private List<MomentBean> mList = new ArrayList<>();
    private View footerView;
    /**
     * One-based index of the last page requested. loadData sets it to 1 and loadMoreData
     * increments it. A failed page request decrements it, so the retry asks for the same page
     * again.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int count = 20;
    private String value = "{\"festivals\":[{\"startTime\":1526659200000,\"endTime\":1526745599000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/19zh.jpg\"},{\"startTime\":1526659200000,\"endTime\":1526745599000,\"language\":\"en\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/19en.jpg\"},{\"startTime\":1526659200000,\"endTime\":1526745599000,\"language\":\"fr\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/19fr.jpg\"}],\"rentCarSearchAds\":[{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/carrentalsearch.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/carrentalsearch.png\"},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"fr\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/carrentalsearch.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/carrentalsearch.png\"}],\"poiNearbyAds\":[{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type1.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type1.png\",\"poitype\":1},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type5.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type5.png\",\"poitype\":5},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type6.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type6.png\",\"poitype\":6},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type7.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type7.png\",\"poitype\":7},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type8.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type8.png\",\"poitype\":8},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type9.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type9.png\",\"poitype\":9},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type11.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type11.png\",\"poitype\":11},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type20.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type20.png\",\"poitype\":20},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type22.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type22.png\",\"poitype\":22},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type23.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type23.png\",\"poitype\":23},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type25.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type25.png\",\"poitype\":25},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type27.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type27.png\",\"poitype\":27},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type28.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type28.png\",\"poitype\":28},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type178.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type178.png\",\"poitype\":178},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type179.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type179.png\",\"poitype\":179},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type180.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type180.png\",\"poitype\":180},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type217.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type217.png\",\"poitype\":217},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type253.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type253.png\",\"poitype\":253},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type261.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type261.png\",\"poitype\":261},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type306.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type306.png\",\"poitype\":306},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4601.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4601.png\",\"poitype\":4601},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4602.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4602.png\",\"poitype\":4602},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4603.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4603.png\",\"poitype\":4603},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4604.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4604.png\",\"poitype\":4604},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4605.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4605.png\",\"poitype\":4605},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4606.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4606.png\",\"poitype\":4606},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4607.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/type4607.png\",\"poitype\":4607}],\"code\":\"00\",\"momentAds\":[{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/moment1.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/moment1.png\"},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/moment2.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/moment2.png\"},{\"startTime\":0,\"endTime\":1538210357000,\"language\":\"zh\",\"imgUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/moment3.png\",\"linkUrl\":\"http:\\/\\/resource.travelmaps.example\\/website\\/app\\/test\\/moment3.png\"}]}";
    /**
     * Tag set on footerView so addFooterView can tell whether the footer is already attached to
     * the list.
     */
    private String footerTag = "footerview";
    /**
     * True while a request for page 2 or later is in flight; while it is set, scrollToLoadMore
     * starts no second request.
     */
    private boolean isLoadingMore = false;
    /**
     * Set once the server reports no further pages. It stops load-more attempts until loadData
     * clears it.
     */
    private boolean isLoadingBottom = false;
    /**
     * True until the first online page is handled. While it is set, cached rows may still be shown
     * and reaching the end of the list requests no pages.
     */
    private boolean isLocal = true;
    private View noResultView;
    private ProgressBar progView;
    /**
     * Message codes for mHandler. Each send site picks one and handleMessage branches on it, so
     * the values only need to be distinct from each other.
     */
    private final int INIT_ONLINE_DATA = 1;
    private final int NO_ONLINE_DATA = 2;
    private final int LOAD_MORE_ONLINE_DATA = 3;
    private final int NO_MORE_ONLINE_DATA = 4;
    private final int LOAD_FAIL = 6;
    private final int LOAD_MORE_DATA_FAIL = 5;
    private final int SHOW_TOAST = 7;
    private final int LOCAL_DATA = 8;
    private final int LOAD_MOMENTOBJ = 9;
    private LinearLayout linearLayoutEvent;
    private LinearLayout linearLayoutFamliy;
    private LinearLayout linearLayoutYouth;
    private LinearLayout relativeLayoutFriends;
    private LinearLayout relativeLayoutNewTravel;
    private LinearLayout relativeLayoutMoreTravel;
    private LinearLayout relativeLayoutCommunnity;
    /**
     * Header row of shortcut entries, added above the moments in initView.
     */
    LinearLayout topView;
    private LinearLayout relativeLayoutNearbyTravel;
    private LinearLayout relativeLayoutNewMoments;
    private View rl_moments_top_empty_pos;

    public NewWorldMomentFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the page layout and a footer, reads the current position, then wires the views
     * through initView. The adapter is not created until onActivityCreated, so nothing on this
     * path may touch mAdapter.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        mPoint = CTopWnd.GetPosition();
        View view = inflater.inflate(com.synoria.worldlist.R.layout.photo_nearby_fragment, container, false);
        // Inflated with no parent so it can be added to and removed from the list as a footer
        // later; the tag lets addFooterView find it.
        footerView = inflater.inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        getArgumentData();
        initView(view);
        return view;
    }


    private void getArgumentData() {
        if (getArguments() == null) return;
    }

    /**
     * Binds the pull-to-refresh list, the send button, the bottom bar and the header entries, and
     * routes all their clicks to onClick. The fragment itself is the refresh listener, so a pull
     * lands in onPullDownToRefresh.
     */
    private void initView(View view) {
        // Shows the divider inside the footer when the footer layout contains one.
        View bottomDivider = footerView.findViewById(R.id.bottom_divider);
        if (bottomDivider != null) {
            bottomDivider.setVisibility(View.VISIBLE);
        }

        noResultView = view.findViewById(R.id.no_result_view);
        progView = (ProgressBar) view.findViewById(R.id.progress_img);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.photo_refresh_list);
        // Only the start of the list can be pulled. Later pages are requested through the
        // adapter's scroll callback, not through a pull-up gesture.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        refreshListView.setOnRefreshListener(this);
        // The (true, false) proxy carries the labels shown when pulling from the start; the
        // (false, true) proxy below carries the labels for the end.
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(true, false);
        endLabels.setPullLabel(mActivity.getString(R.string.pull_to_refresh_pull));
        endLabels.setReleaseLabel(mActivity.getString(R.string.pull_to_refresh_release));
        endLabels.setRefreshingLabel(mActivity.getString(R.string.pull_to_refresh_refreshing));
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getContext().getString(R.string.sPushToRefresh));
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        refreshableView = refreshListView.getRefreshableView();
        networkStatusView = new NetworkStatusView(mActivity);
        topView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(com.synoria.worldlist.R.layout.moments_top, null);
        // Added with isSelectable false, so the header row is not treated as a selectable list
        // item. As a header it also shifts the ListView's positions by one relative to the
        // adapter's.
        refreshableView.addHeaderView(topView, null, false);
        bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom);
        view.findViewById(com.synoria.worldlist.R.id.layout_send_snapshot).setOnClickListener(this);
        bottomView.setOnClickListener(this);

        // Recycled in onDestroy.
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        linearLayoutEvent = (LinearLayout) topView.findViewById(com.synoria.worldlist.R.id.linearLayout_event);
        linearLayoutYouth = (LinearLayout) topView.findViewById(com.synoria.worldlist.R.id.linearLayout_youth);
        linearLayoutFamliy = (LinearLayout) topView.findViewById(com.synoria.worldlist.R.id.relativeLayout_friends);
        relativeLayoutFriends = (LinearLayout) topView.findViewById(com.synoria.worldlist.R.id.linearLayout_famliy);
        relativeLayoutNewTravel = (LinearLayout) topView.findViewById(com.synoria.worldlist.R.id.relativeLayout_new_moments);
        relativeLayoutNearbyTravel = (LinearLayout) topView.findViewById(com.synoria.worldlist.R.id.relativeLayout_nearby_travel);
        relativeLayoutMoreTravel = (LinearLayout)topView.findViewById(com.synoria.worldlist.R.id.relativeLayout_more_travel);
        relativeLayoutCommunnity = (LinearLayout) topView.findViewById(com.synoria.worldlist.R.id.relativeLayout_communnity);

        // Every header entry, whatever field holds it, is dispatched in onClick by its view id.
        linearLayoutFamliy.setOnClickListener(this);
        linearLayoutEvent.setOnClickListener(this);
        linearLayoutYouth.setOnClickListener(this);
        relativeLayoutFriends.setOnClickListener(this);
        relativeLayoutNewTravel.setOnClickListener(this);
        relativeLayoutNearbyTravel.setOnClickListener(this);
        relativeLayoutMoreTravel.setOnClickListener(this);
        relativeLayoutCommunnity.setOnClickListener(this);


        rl_moments_top_empty_pos = view.findViewById(com.synoria.worldlist.R.id.rl_moments_top_empty_pos);
        rl_moments_top_empty_pos.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the list from page 1 after reading a fresh position. It uses mAdapter, so it may
     * only be called after onActivityCreated. The list is emptied and hidden and the spinner is
     * shown. INIT_ONLINE_DATA or LOAD_FAIL brings the list back, while NO_ONLINE_DATA shows the
     * empty view instead.
     */
    public void resetData() {
        mPoint = CTopWnd.GetPosition();
        isLoadingBottom = false;
        isLoadingMore = false;
        // Stacking from the bottom is switched on while the list is emptied and switched off right
        // after, so the refilled list lays out from the top.
        if (!refreshableView.isStackFromBottom()) {
            refreshableView.setStackFromBottom(true);
        }
        mList.clear();
        mAdapter.notifyDataSetChanged();
        refreshableView.setStackFromBottom(false);
        progView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);


        loadData();
    }

    /**
     * Puts the text into the single shared footer, attaching the footer first if no view tagged
     * footerTag is in the list. Only the reload text gets a click listener. Tapping it sets the
     * loading text and calls scrollToLoadMore, which still applies its usual guards.
     */
    private void addFooterView(final String text) {
        if (refreshableView.findViewWithTag(footerTag) == null) {
            refreshableView.addFooterView(footerView);
        }
        final TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (text != null) {
            textView.setText(text);
        }


        // The listener re-checks the footer's current text on every click. Once the footer shows
        // another message, such as no more data, a tap does nothing, even though the listener
        // stays attached.
        if (text.equals(mActivity.getString(R.string.sReload))) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (textView.getText().toString().equals(mActivity.getString(R.string.sReload))) {
                        textView.setText(mActivity.getString(R.string.sLoading));
                        scrollToLoadMore();
                    }
                }
            });
        }

    }

    /**
     * Creates the adapter over mList and starts both first loads. showLocalMoment reads the cache
     * on a background thread while loadData requests page 1, and either may finish first. The
     * isLocal check in mHandler keeps cached rows from being appended after the online page has
     * been handled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mAdapter = new MomentAdapter(mActivity, mList, mPoint, true);
        mAdapter.setListView(refreshableView);
        // The adapter calls scrollToLastCallback when the last row is reached, which is how pages
        // after the first are requested.
        mAdapter.setScrollListener(scrollToLastCallback);
        refreshListView.setAdapter(mAdapter);
        showLocalMoment();
        loadData();
    }

    /**
     * Forwards the adapter's end-of-list event to scrollToLoadMore; the position argument is not
     * used.
     */
    ScrollToLastCallback scrollToLastCallback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer position) {
            scrollToLoadMore();

        }
    };

    /**
     * Requests the next page when allowed. It does nothing while isLocal is set, because paging
     * continues from the online first page. Without a network the footer shows the network error
     * text, which gets no retry listener. With a network, a request starts only if none is in
     * flight and the end has not been reached. isLoadingMore is set here and is cleared by
     * mHandler when the request ends.
     */
    private void scrollToLoadMore() {
        if (isLocal) {
            return;
        }
        if (Utils.isNetworkConnected()) {
            if (!isLoadingMore && !isLoadingBottom) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.sLoading));
                loadMoreData();
            }
        } else
            addFooterView(mActivity.getString(R.string.sAlertNetError));
    }

    /**
     * Waits one second on mHandler, then restarts from page 1 through loadData. That call also
     * updates time, so any page request still in flight turns stale and its reply is dropped.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 1000);
    }

    /**
     * The modes set in this class allow pulls only from the start, so this stays empty.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the fragment. The network callbacks and the cache thread post here instead of
     * touching views themselves, and each message code maps to one UI outcome.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_ONLINE_DATA:
                    // From here on, cached rows are no longer appended, and scrollToLoadMore may
                    // request page 2.
                    isLocal = false;
                    List<MomentBean> momentBeenList = (List<MomentBean>) msg.obj;
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    noResultView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    progView.setVisibility(View.GONE);
                    // Only a non-empty page is written to the cache with saveOrUpdateAll, the
                    // store that showLocalMoment reads through findAroundMoment.
                    if (momentBeenList != null && momentBeenList.size() != 0) {
                        List<DbWorldMomentBean> dbWorldMomentBeanList = new ArrayList<>();
                        for (int i = 0; i < momentBeenList.size(); i++) {
                            DbWorldMomentBean dbWorldMomentBean = new DbWorldMomentBean();
                            dbWorldMomentBean.setMomentBean(momentBeenList.get(i));
                            dbWorldMomentBeanList.add(dbWorldMomentBean);
                        }
                        WorldMomentOperDb.getInstance().saveOrUpdateAll(dbWorldMomentBeanList);
                    }

                    // The list is replaced, not appended to, so a pull-to-refresh drops every page
                    // loaded before. loadData sends this code only with a non-empty list, so
                    // addAll always receives one.
                    mList.clear();
                    mList.addAll(momentBeenList);
                    mAdapter.notifyDataSetChanged();
                    break;
                // Page 1 was empty, or isNeedClosenet was false. The list is hidden behind the
                // no-result view.
                case NO_ONLINE_DATA:
                    refreshListView.onRefreshComplete();
                    progView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    break;
                case LOAD_MORE_ONLINE_DATA:
                    isLoadingMore = false;
                    // The footer comes back only when a later step calls addFooterView.
                    if (footerView != null)
                        refreshableView.removeFooterView(footerView);
                    List<MomentBean> momentBeenMoreList = (List<MomentBean>) msg.obj;
                    // These rows are already free of moments shown before, because loadMoreData
                    // removed them.
                    mList.addAll(momentBeenMoreList);
                    mAdapter.notifyDataSetChanged();
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_ONLINE_DATA:
                    // isLoadingMore is left set as well. Both flags stay on until loadData clears
                    // them, so no further page is requested.
                    isLoadingBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
                // A failed page 1 keeps whatever mList already holds visible, for example cached
                // rows. This branch casts the host activity, so it requires that activity to be a
                // NewMomentActivity.
                case LOAD_FAIL:
                    isLoadingMore = false;
                    refreshListView.setVisibility(View.VISIBLE);
                    refreshListView.onRefreshComplete();
                    progView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    ((NewMomentActivity) mActivity).showView();
                    int size = mList.size();
                    break;
                // Undoing the increment from loadMoreData makes the reload tap ask for the same
                // page. Example: page 2 fails, so page drops back to 1, and the retry increments
                // it to 2 again.
                case LOAD_MORE_DATA_FAIL:
                    isLoadingMore = false;
                    page--;
                    addFooterView(mActivity.getString(R.string.sReload));
                    refreshListView.onRefreshComplete();
                    Toast.makeText(SynoriaApplication.getInstance(), R.string.sLoadFailed, Toast.LENGTH_SHORT).show();
                    break;
                case SHOW_TOAST:
                    Toast.makeText(SynoriaApplication.getInstance(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // showLocalMoment sends this code with or without a list. The pull mode is set
                // either way. Rows are added only while isLocal is still set, so a cache result
                // that arrives after the online page is ignored. The footer shows the loading text
                // because paging waits for online data.
                case LOCAL_DATA:
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    List<MomentBean> momentBeanList = (List<MomentBean>) msg.obj;
                    if (isLocal && momentBeanList != null && momentBeanList.size() != 0) {
                        mList.addAll(momentBeanList);
                        mAdapter.notifyDataSetChanged();
                        refreshListView.setVisibility(View.VISIBLE);
                        progView.setVisibility(View.GONE);
                        addFooterView(mActivity.getString(R.string.sLoading));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Reads the moments cached around mPoint on a new thread, keeping the database query off the
     * handler's thread. It then sorts them and posts them as LOCAL_DATA. A null or empty result
     * still posts LOCAL_DATA without a list, so the pull mode is set in both cases.
     */
    private void showLocalMoment() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DbWorldMomentBean> dbWorldMomentBeanList = WorldMomentOperDb.getInstance().findAroundMoment(mPoint);
                if (dbWorldMomentBeanList == null || dbWorldMomentBeanList.size() == 0) {
                    mHandler.sendEmptyMessage(LOCAL_DATA);
                    return;
                } else {
                    List<MomentBean> momentBeanList = new ArrayList<>();
                    for (int i = 0; i < dbWorldMomentBeanList.size(); i++) {
                        // Each cached row is unwrapped into its MomentBean.
                        momentBeanList.add(dbWorldMomentBeanList.get(i).getMoment());
                    }
                    // Nearest moments first
                    Collections.sort(momentBeanList, new Comparator<MomentBean>() {
                        @Override
                        public int compare(MomentBean lhs, MomentBean rhs) {
                            // Sorts in ascending order of the distance Tools.CalMeterDist reports
                            // between each moment and mPoint. For example, distances 300 and 1200
                            // give 300 - 1200, a negative result, so the moment at 300 comes
                            // first.
                            int distanceL = Tools.CalMeterDist(lhs.getPosX(), lhs.getPosY(), mPoint.x, mPoint
                                    .y);
                            int distanceR = Tools.CalMeterDist(rhs.getPosX(), rhs.getPosY(), mPoint.x, mPoint
                                    .y);
                            return distanceL - distanceR;
                        }
                    });
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOCAL_DATA;
                    msg.obj = momentBeanList;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Public alias that only calls resetData. It has the same requirement that onActivityCreated
     * has already run.
     */
    public void ResetDate() {

        resetData();
    }

    /**
     * Dispatches header and button taps by view id to other screens, passing page-selection and
     * title extras. Entries guarded by UserLogic.isLoginSuccess start their screen only when that
     * call returns true; otherwise nothing is started here. The send-snapshot test is a separate
     * if after the else-if chain, so it runs for every click.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.synoria.worldlist.R.id.linearLayout_youth) {//青年
            TripSharListActivity.actionStart(getActivity(), TripSharListActivity.PAGETYPE_YOUTH);
        } else if (i == com.synoria.worldlist.R.id.linearLayout_event) {//事件

            TripSharListActivity.actionStart(getActivity(), TripSharListActivity.PAGETYPE_EVENT);
        } else if (i == com.synoria.worldlist.R.id.linearLayout_famliy) {//家庭
            TripSharListActivity.actionStart(getActivity(), TripSharListActivity.PAGETYPE_FAMILY);
        } else if (i == com.synoria.worldlist.R.id.relativeLayout_friends) {
            if (UserLogic.isLoginSuccess(getActivity(), null)) {
                Intent intent = new Intent(getActivity(), PhotoFragmentActivity.class);
                intent.putExtra("selectPage", 0);
                intent.putExtra("isFriend", true);
                String pageTitle = getResources().getString(R.string.sFriendFollowMoment);
                intent.putExtra("title", pageTitle);
                startActivity(intent);
            }
        } else if (i == com.synoria.worldlist.R.id.relativeLayout_communnity) {//社区
            // The statistics event is sent only when VersionDef.ENABLE_MTA_STATISTIC is on; the
            // screen opens either way.
            if(VersionDef.ENABLE_MTA_STATISTIC){
                StatService.trackCustomEvent(getActivity(), "menuclick","boobuz");
            }
            startActivity(new Intent(getActivity(), BoobuzFragmentActivity.class));
        } else if (i == com.synoria.worldlist.R.id.relativeLayout_new_travel) {
            Intent intent2 = new Intent(getActivity(), PhotoFragmentActivity.class);
            intent2.putExtra("selectPage", 2);
            startActivity(intent2);
        } else if (i == com.synoria.worldlist.R.id.relativeLayout_new_moments) {
            Intent intent3 = new Intent(getActivity(), NewMomentActivity.class);
            intent3.putExtra("isRecentFragment",true);
            String pageTitle = getResources().getString(R.string.sNewTravelMoments);
            intent3.putExtra("title", pageTitle);
            startActivity(intent3);
        } else if (i == com.synoria.worldlist.R.id.relativeLayout_nearby_travel) {
            Intent intent4 = new Intent(getActivity(), NewMomentActivity.class);
            intent4.putExtra("isRecentFragment",false);
            String pageTitle = getResources().getString(R.string.sNearbyTravelMoments);
            intent4.putExtra("title", pageTitle);
            startActivity(intent4);
        } else if (i == com.synoria.worldlist.R.id.relativeLayout_more_travel) {
            Intent intent5 = new Intent(getActivity(), PhotoFragmentActivity.class);
            intent5.putExtra("isFilter", true);
            intent5.putExtra("selectPage", 2);
            String pageTitle = getResources().getString(R.string.sMoreTravelMoments);
            intent5.putExtra("title", pageTitle);
            startActivity(intent5);
        }
        if (i == com.synoria.worldlist.R.id.layout_send_snapshot) {
            if (UserLogic.isLoginSuccess(getActivity(), null)) {
                Intent intent = new Intent(getActivity(), EditMomentActivity.class);
                intent.putExtra("style", 9);
                startActivity(intent);
            }
        }
    }

    /**
     * Releases the TypedArray obtained in initView and the NetworkStatusView created there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        typedArray.recycle();
        networkStatusView.recycle();
    }

    /**
     * Updates the NetworkStatusView each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        networkStatusView.setStatus();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Time of the latest refresh request; responses to older requests are dropped
    private long time;

    /**
     * Starts a fresh request for page 1. It resets the paging state and stamps time with the
     * current clock, and the callback posts only if its stamp still equals time, so only the
     * latest loadData reports. A non-empty momentObjs posts INIT_ONLINE_DATA. An empty array, or
     * isNeedClosenet false, posts NO_ONLINE_DATA. Parse errors and transport failures post
     * LOAD_FAIL.
     */
    private void loadData() {
        isLoadingMore = false;
        isLoadingBottom = false;
        page = 1;
        final long requestTime = System.currentTimeMillis();
        time = requestTime;
        HttpServicesImp.getInstance().getRecentPublicMoments(page, count, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String arg0, boolean isNeedClosenet) {
                if (isNeedClosenet) {
                    try {

                        // The raw body goes through CTopWnd.RevertJSONPhotoSequence before JSON
                        // parsing. If the result has no momentObjs array, optJSONArray returns
                        // null, length() throws, and the catch below reports LOAD_FAIL.
                        String momentStr = CTopWnd.RevertJSONPhotoSequence(arg0);
                        JSONObject jsonObject = new JSONObject(momentStr);
                        JSONArray momentObjs = jsonObject.optJSONArray("momentObjs");
                        if (momentObjs.length() != 0) {
                            Gson gson = new Gson();
                            // Gson maps each array element to a MomentBean, using the
                            // List<MomentBean> type captured by the TypeToken.
                            List<MomentBean> courseList = gson.fromJson(momentObjs.toString(),
                                    new TypeToken<List<MomentBean>>() {
                                    }.getType());
                            // requestTime is the stamp taken when this request started. If loadData has
                            // run again since, time holds a newer stamp and this response is
                            // discarded, so an older page 1 can never replace the list from a
                            // newer refresh.
                            if (requestTime != time) {
                                return;
                            }
                            Message message = mHandler.obtainMessage();
                            message.obj = courseList;
                            message.what = INIT_ONLINE_DATA;
                            mHandler.sendMessage(message);
                        } else {
                            if (requestTime != time) {
                                return;
                            }
                            Message message = mHandler.obtainMessage();
                            message.what = NO_ONLINE_DATA;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (requestTime != time) {
                            return;
                        }
                        Message message = mHandler.obtainMessage();
                        message.what = LOAD_FAIL;
                        mHandler.sendMessage(message);
                    }
                } else {
                    // isNeedClosenet false is treated as an empty result, not as a failure.
                    if (requestTime != time) {
                        return;
                    }
                    Message message = mHandler.obtainMessage();
                    message.what = NO_ONLINE_DATA;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure is dropped when a newer loadData has started, just like a success.
                if (requestTime != time) {
                    return;
                }
                Message message = mHandler.obtainMessage();
                message.what = LOAD_FAIL;
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * Requests the next page and tags it with the stamp of the loadData it follows. If loadData
     * runs again before the reply arrives, refreshStamp no longer equals time and the reply is
     * dropped. page is incremented before the call and decremented by mHandler on failure. The
     * caller must set isLoadingMore first, and it stays set until mHandler handles a result.
     */
    private void loadMoreData() {
        final long refreshStamp = time;
        page++;
        HttpServicesImp.getInstance().getRecentPublicMoments(page, count, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String arg0, boolean isNeedClosenet) {
                if (isNeedClosenet) {
                    try {
                        String momentStr = CTopWnd.RevertJSONPhotoSequence(arg0);
                        JSONObject jsonObject = new JSONObject(momentStr);
                        JSONArray momentObjs = jsonObject.optJSONArray("momentObjs");

                        if (momentObjs.length() != 0) {
                            Gson gson = new Gson();
                            List<MomentBean> courseList = gson.fromJson(momentObjs.toString(),
                                    new TypeToken<List<MomentBean>>() {
                                    }.getType());
                            // Checked before duplicates are removed, so a stale reply returns
                            // before it reads or changes mList.
                            if (refreshStamp != time) {
                                return;
                            }

                            // Drop moments that are already shown
                            if (mList != null && mList.size() != 0) {
                                // Removal goes through contains and remove, so it depends on
                                // MomentBean.equals, and each shown moment is checked against the
                                // new page once. Example: if page 2 repeats 5 of the 20 moments
                                // already in mList, 15 are posted.
                                for (int i = 0; i < mList.size(); i++) {
                                    MomentBean momentBean = mList.get(i);
                                    if (courseList.contains(momentBean)) {
                                        courseList.remove(momentBean);
                                    }
                                }

                            }

                            // When every moment on the page was already shown, the next page is
                            // requested at once, with page incremented again and no message
                            // posted, so isLoadingMore stays set. Example: a page 2 made up
                            // entirely of duplicates leads straight to a request for page 3.
                            if (courseList.size() == 0) {
                                loadMoreData();
                                return;
                            }

                            Message message = mHandler.obtainMessage();
                            message.obj = courseList;
                            message.what = LOAD_MORE_ONLINE_DATA;
                            mHandler.sendMessage(message);
                        } else {
                            // An empty page means the end was reached; NO_MORE_ONLINE_DATA sets
                            // isLoadingBottom.
                            if (refreshStamp != time) {
                                return;
                            }
                            Message message = mHandler.obtainMessage();
                            message.what = NO_MORE_ONLINE_DATA;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        // A parse error posts LOAD_MORE_DATA_FAIL, which rolls page back and shows
                        // the reload footer.
                        if (refreshStamp != time) {
                            return;
                        }
                        Message message = mHandler.obtainMessage();
                        message.what = LOAD_MORE_DATA_FAIL;
                        mHandler.sendMessage(message);
                    }
                } else {
                    // isNeedClosenet false ends paging the same way an empty page does.
                    if (refreshStamp != time) {
                        return;
                    }
                    Message message = mHandler.obtainMessage();
                    message.what = NO_MORE_ONLINE_DATA;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure takes the same retry path as a parse error.
                if (refreshStamp != time) {
                    return;
                }
                Message message = mHandler.obtainMessage();
                message.what = LOAD_MORE_DATA_FAIL;
                mHandler.sendMessage(message);
            }
        });


    }
}
