/*
 * Shows world moments around the current map point in a pull-to-refresh, load-more list, filled
 * first from the local database and then from the server, and lets the user change the sort, the
 * search radius and a seek-bar level. onActivityCreated starts a background read of cached moments
 * together with loadData. Later reloads go through resetData or loadData, and both stamp the
 * shared time field so that only callbacks of the newest request reach the UI. Sort position 0
 * first fetches moment positions inside a rectangle, keeps them in momentObjList and then fetches
 * full moments by id in batches of count; other positions fetch numbered pages. Every result is
 * posted as a message to mHandler, which applies it to mList, the adapter and the visibility of
 * the list, progress, no-result and fail views.
 */
package com.synoria.map.fragments.waterfalldynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.DbWorldMomentBean;
import com.synoria.bean.MRect;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.db.WorldMomentOperDb;
import com.synoria.map.EditMomentActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.MomentId;
import com.synoria.map.bean.MomentObj;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.synoria.views.MonmentFilterView;
import com.synoria.views.NetworkStatusView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the send, sort, minus and plus controls; the sort popup entries use
 * sortListener instead.
 */
public class WaterFallJingdianWorldMomentFragment extends Fragment implements View.OnClickListener {
    private MPoint mPoint;
    private Activity mActivity;

    private View noResultView;
    private SeekBar seekBar;
    private ProgressBar progView;
    private LRecyclerView refreshListView;
    private View bottomView;
    private View loadFailView;
    //搜索滚动条
    private final int MAX_ZOOM = 9;
    public View halfTransparentView;
    /**
     * Only a scratch copy of the progress read in onClick; it is not kept in step with drags of
     * the seek bar.
     */
    private int curZoom;//当前seekbar显示级别
    private ImageView increaseBtn;
    private ImageView discreaseBtn;
    /**
     * Rows currently listed. The adapter is built on this same list object, so it is cleared and
     * refilled in place and never replaced.
     */
    private List<MomentBean> mList = new ArrayList<>();
    private boolean isVisibleToUser;
    private WaterMomenAdapter mAdapter;
    /**
     * Server page for sort positions other than 0. loadData and getWorldMomentPosByRect reset it
     * to 1, loadMoreData raises it, and a failed load-more lowers it again so the same page is
     * retried.
     */
    private int page = 1;
    /**
     * Page size for the paged requests, and also the largest number of ids asked for in one batch
     * on the nearby path.
     */
    private int count = 20;
    /**
     * Read from the arguments. True selects sort position 1, shows the seek-bar row and starts the
     * seek bar at progress 0 instead of 8.
     */
    private boolean isRecentFragment = false;
    private boolean isPublicRecentMoment = false;
    private TypedArray typedArray;
    private TextView nearbyTv, viewTv, rankTv, likeTv, recentTv;
    private int bottom;
    private PopupWindow sortPopWindow;
    /**
     * 是否是首页筛选
     */
    private boolean isFilter = false;
    private MonmentFilterView monmentFilterView;
    /**
     * Radius passed to the rectangle and paged requests; the default is the same value that filter
     * choice 3 sets.
     */
    private int radius = 50000;
    private boolean show5 = false;
    /**
     * Stamp of the newest load started by loadData or getWorldMomentPosByRect. Each callback keeps
     * the stamp of its own request and drops its result when the two differ, so a slow reply from
     * an earlier load cannot overwrite a newer one. loadMoreData reuses the current stamp, so
     * starting a fresh load also turns a pending load-more reply stale.
     */
    private long time;

    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // The point is read before the view is built; the adapter, the city label and every
        // request measure from it until resetData reads it again.
        mPoint = CTopWnd.GetPosition();
        View contentView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_water_fall_world_moment, container, false);

        // The footer is inflated without a parent; addFooterView only changes its text and click
        // handling.
        footerView = inflater.inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);

        // Must run before initView, which reads isRecentFragment to show the seek row and to
        // choose the starting progress.
        getArgumentData();
        /**
         * 参数初始化
         */
        initView(contentView);
        monmentFilterView = (MonmentFilterView) contentView.findViewById(com.synoria.worldlist.R.id.filterView);
        // The sort and radius callbacks are registered only in filter mode. Otherwise the sort
        // comes from the arguments and the radius stays at 50000.
        if (isFilter) {
            monmentFilterView.setVisibility(View.VISIBLE);
            mPoint = CTopWnd.GetPosition();
            monmentFilterView.setClickSortCallback(new ClickCallBack() {
                @Override
                public void onCallBack(int position) {
                    // Positions 0 to 4 map one to one onto preSortPosition. Any other position
                    // keeps the old sort but still reloads.
                    switch (position) {
                        case 0:
                            preSortPosition = 0;
                            break;
                        case 1:
                            preSortPosition = 1;
                            break;
                        case 2:
                            preSortPosition = 2;
                            break;
                        case 3:
                            preSortPosition = 3;
                            break;
                        case 4:
                            preSortPosition = 4;
                            break;
                    }
                    // loadData, not resetData, is called, so the rows already shown stay visible
                    // until the reply replaces them.
                    loadData();
                }
            });

            monmentFilterView.setClickFilterCallback(new ClickCallBack() {
                @Override
                public void onCallBack(int position) {
                    // Maps the eight filter choices to radius values that grow from 1000 to
                    // 30000000. For example, choice 2 gives 10000, and getWorldMomentPosByRect
                    // then builds its rectangle from that radius around mPoint. Unknown choices
                    // keep the previous radius.
                    switch (position) {
                        case 0:
                            radius = 1000;
                            break;
                        case 1:
                            radius = 5000;
                            break;
                        case 2:
                            radius = 10000;
                            break;
                        case 3:
                            radius = 50000;
                            break;
                        case 4:
                            radius = 100000;
                            break;
                        case 5:
                            radius = 500000;
                            break;
                        case 6:
                            radius = 2000000;
                            break;
                        case 7:
                            radius = 30000000;
                            break;
                    }
                    loadData();
                }
            });
        }

        networkStatusView = new NetworkStatusView(mActivity);


        // 创建自己的头部View和底部View,注意：使用自定义的头部View和底部View时，要在setAdapter()之前调用
        mAdapter = new WaterMomenAdapter(mActivity, mList, mPoint, isPublicRecentMoment);
        // The moment adapter is wrapped so that the network status view can sit as a header row
        // above the moments.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);

        lRecyclerViewAdapter.addHeaderView(networkStatusView);
        refreshListView.setAdapter(lRecyclerViewAdapter);

        return contentView;
    }

    /**
     * 初始化Fragment的参数
     */
    private void getArgumentData() {
        Bundle mBeanData = getArguments();
        // Without arguments all three flags stay false and preSortPosition stays 0, the nearby
        // sort.
        if (mBeanData == null) return;
        isRecentFragment = mBeanData.getBoolean("isRecentFragment");
        isPublicRecentMoment = mBeanData.getBoolean("isPublicRecentMoment");
        isFilter = mBeanData.getBoolean("isFilter");
        preSortPosition = isRecentFragment ? 1 : 0;
    }

    /**
     * 初始化View控件
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(View contentView) {
        // The divider is looked up in the footer, not in the fragment view, and is shown only when
        // that layout contains one.
        View bottomDivider = footerView.findViewById(R.id.bottom_divider);
        if (null != bottomDivider) {
            bottomDivider.setVisibility(View.VISIBLE);
        }

        noResultView = contentView.findViewById(R.id.no_result_view);
        progView = (ProgressBar) contentView.findViewById(R.id.progress_img);

        refreshListView = (LRecyclerView) contentView.findViewById(com.synoria.worldlist.R.id.photo_refresh_list);
        //简单的使用，默认支持下拉刷新和加载更多
        /**设置布局管理器*/
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        refreshListView.setLayoutManager(staggeredGridLayoutManager);
        // Pull-to-refresh reloads the first page after a one-second delay posted on mHandler. It
        // calls loadData rather than resetData, so the current rows stay visible until the reply
        // arrives.
        refreshListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 自动刷新
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadData();
                    }
                }, 1000);
            }
        });
        // Scrolling to the end goes through scrollToLoadMore, which decides whether a request may
        // start.
        refreshListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                scrollToLoadMore();
            }
        });

        loadFailView = contentView.findViewById(com.synoria.worldlist.R.id.layout_fail);
        contentView.findViewById(R.id.layout_sort).setOnClickListener(this);
        //加载失败
        loadFailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetData();
            }
        });
        bottomView = contentView.findViewById(com.synoria.worldlist.R.id.layout_bottom);
        contentView.findViewById(com.synoria.worldlist.R.id.layout_send_snapshot).setOnClickListener(this);
        bottomView.setOnClickListener(this);
        //主题
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());

        // The seek row is made visible only on the recent tab; on the other tabs it keeps its
        // layout visibility.
        seekLayoutInside = contentView.findViewById(com.synoria.worldlist.R.id.layout_seek_inside);
        if (isRecentFragment)
            seekLayoutInside.setVisibility(View.VISIBLE);
        discreaseBtn = (ImageView) contentView.findViewById(com.synoria.worldlist.R.id.desc_btn);
        discreaseBtn.setOnClickListener(this);
        increaseBtn = (ImageView) contentView.findViewById(com.synoria.worldlist.R.id.incr_btn);
        increaseBtn.setOnClickListener(this);
        seekBar = (SeekBar) contentView.findViewById(com.synoria.worldlist.R.id.sBar);
        // The maximum is also set again further down before the starting progress is applied.
        seekBar.setMax(MAX_ZOOM);

        // None of the three touch listeners consumes its event, so button clicks and seek-bar
        // drags still run normally. On release a check is posted 200 ms later, after the click
        // from the same tap has moved the progress. A reload happens only when the progress
        // differs from preProgress, so a tap at either limit, or a drag back to the old value,
        // sends no request.
        increaseBtn.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (preProgress != seekBar.getProgress()) {
                                    preProgress = seekBar.getProgress();
                                    resetData();
                                }
                            }
                        }, 200);
                        break;
                }
                return false;
            }
        });

        // Same delayed release check as the plus button, here for the minus button.
        discreaseBtn.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (preProgress != seekBar.getProgress()) {
                                    preProgress = seekBar.getProgress();
                                    resetData();
                                }
                            }
                        }, 200);
                        break;
                }
                return false;
            }
        });

        // Same delayed release check, here for drags of the seek bar itself.
        seekBar.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (preProgress != seekBar.getProgress()) {
                                    preProgress = seekBar.getProgress();
                                    resetData();
                                }
                            }
                        }, 200);
                        break;
                }
                return false;
            }
        });

        // Worked numbers: maxZoom always equals MAX_ZOOM (9), so progress comes out as 27 - (int)
        // zoom. On the recent tab zoom is 27, which gives progress 0. Otherwise (int) 19.06 is 19,
        // which gives progress 8. preProgress takes the same value, so the first release compares
        // against it.
        float zoom = isRecentFragment ? 27 : (float) 19.06;
        seekBar.setMax(MAX_ZOOM);
        int maxZoom = (int) zoom + (MAX_ZOOM - (int) zoom);
        int progress = maxZoom - (int) zoom + 18;
        preProgress = progress;
        seekBar.setProgress(progress);
        // The dim layer is looked up in the activity layout, not in this fragment's view. The sort
        // popup shows it while open and hides it on dismiss.
        halfTransparentView = mActivity.findViewById(R.id.viewId);
    }

    /**
     * The last seek-bar progress that triggered a reload; the touch listeners compare against it.
     */
    private int preProgress;
    /**
     * Current sort. Values 0 to 4 match the popup entries ll_nearby, ll_recent, ll_like, ll_view
     * and ll_rank in setSort. Value 0 takes the rectangle-then-id path, and the others take the
     * paged path.
     */
    private int preSortPosition;

    /**
     * 重置list里面的数据
     */
    public void resetData() {
        // The position is read again so that a reload follows the current map point. The adapter
        // and the city label get the same point as the request.
        mPoint = CTopWnd.GetPosition();

        mAdapter.setMPoint(mPoint);

        MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null, monmentFilterView.getMomentCityTv());
        // Flags and rows are cleared and only the progress view is left showing; the next handler
        // message decides which view replaces it.
        isLoadingBottom = false;
        isLoadingMore = false;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        loadFailView.setVisibility(View.GONE);
        progView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);

        loadData();
    }


    /**
     * 添加页底页
     *
     * @param strMore
     */
    private void addFooterView(final String strMore) {
        // Only the footer text changes here. When the text is the reload string, a tap switches it
        // to the loading text and retries scrollToLoadMore; a tap after the text has changed again
        // does nothing.
        TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (strMore != null)
            textView.setText(strMore);

        if (strMore.equals(mActivity.getString(R.string.sReload))) {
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache read and the network load start together. LOCAL_DATA is applied only while
        // isLocal is still true, so when the server answers first the cached rows are never shown.
        MapCenterLogic.getInstance().SetMapCenterName(mActivity,mPoint,null,monmentFilterView.getMomentCityTv());
        showLocalMoment();
        loadData();
    }

    ScrollToLastCallback scrollToLastCallback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer lastVisiblePosition) {
            scrollToLoadMore();
        }
    };

    /**
     * Both flags are cleared by loadData and resetData. isLoadingBottom is set only by
     * NO_MORE_ONLINE_DATA.
     */
    private boolean isLoadingMore = false;//加载更多标识
    private boolean isLoadingBottom = false;//加载到底标识

    /**
     * Does nothing while only cached rows are shown, while a load-more is in flight, or after the
     * end was reached. Without a network it only puts the network-error text into the footer.
     * isLoadingMore is set before the request and cleared by whichever handler message ends it.
     */
    private void scrollToLoadMore() {
         
        if (isLocal)
            return;
         
        if (Utils.isNetworkConnected()) {
             
            if (isLoadingMore || isLoadingBottom) {
                return;
            }
             
            isLoadingMore = true;
            addFooterView(mActivity.getString(R.string.sLoading));  
            loadMoreData();
        } else {
            addFooterView(mActivity.getString(R.string.sAlertNetError));
        }
    }

    /**
     * msg.what codes handled by mHandler; the handler only needs them to be distinct.
     */
    private final int INIT_ONLINE_DATA = 1;//加载在线数据
    private final int NO_ONLINE_DATA = 2;//没有数据
    private final int LOAD_MORE_ONLINE_DATA = 3;//加载更多
    private final int NO_MORE_ONLINE_DATA = 4;//加载完毕
    private final int LOAD_FAIL = 6;//加载失败
    private final int LOAD_MORE_DATA_FAIL = 5;//加载更多失败
    private final int SHOW_TOAST = 7;
    private final int LOCAL_DATA = 8;//加载本地
    private final int LOAD_MOMENTOBJ = 9;//加载附近动态点

    /**
     * 显示本地动态列表数据
     */
    private void showLocalMoment() {
        // Reads cached moments around mPoint on a new thread so that the database work stays off
        // the UI thread. The moments are sorted nearest first and handed to mHandler. An empty
        // cache still posts LOCAL_DATA, with a null obj, which the handler ignores.
        new Thread(new Runnable() {

            @Override
            public void run() {
                 
                List<DbWorldMomentBean> momentFriendLista = null;
                momentFriendLista = WorldMomentOperDb.getInstance().findAroundMoment(mPoint);
                if (momentFriendLista != null && momentFriendLista.size() != 0) {
                    List<MomentBean> momentBeanList = new ArrayList<MomentBean>();
                    for (int i = 0; i < momentFriendLista.size(); i++) {
                        MomentBean momentBean = momentFriendLista.get(i).getMoment();
                        momentBeanList.add(momentBean);
                    }

                    Collections.sort(momentBeanList, new Comparator<MomentBean>() {
                        @Override
                        public int compare(final MomentBean object1, final MomentBean object2) {
                            // Nearest first: the difference of the two distances to mPoint is
                            // negative when object1 is closer. For example, 300 and 1200 give
                            // -900.
                            return (Tools.CalMeterDist(object1.getPosX(), object1.getPosY(), mPoint.x, mPoint.y) - Tools.CalMeterDist(object2.getPosX(), object2.getPosY(), mPoint.x, mPoint.y));
                        }
                    });
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOCAL_DATA;
                    msg.obj = momentBeanList;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(LOCAL_DATA);
                }
                 
            }
        }).start();


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.layout_send_snapshot) {
            // Without a successful login check the editor is not opened.
            if (!UserLogic.isLoginSuccess(getActivity(), null))
                return;
            Intent startEditMoment = new Intent(getActivity(), EditMomentActivity.class);
            startEditMoment.putExtra("style", 9);
            startActivity(startEditMoment);
        } else if (id == R.id.layout_sort) {
            // The popup is built and shown on the first tap. Later taps reuse it and only switch
            // the dim layer on again, because dismissing the popup hid it.
            if (sortPopWindow == null) {
                sortPopWindow();
            } else {
                Tools.setHalfTransparentIsShow(halfTransparentView, true);
                sortPopWindow.showAtLocation(bottomView, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
            }
        } else if (id == com.synoria.worldlist.R.id.desc_btn) {
            // Minus and plus only move the progress one step inside 0..MAX_ZOOM and leave the
            // reload to the delayed touch check. For example, progress 8 becomes 9, and 200 ms
            // later the check sees 9 != preProgress 8 and calls resetData.
            curZoom = seekBar.getProgress();
            if (curZoom == 0) return;
            curZoom--;
            seekBar.setProgress(this.curZoom);

        } else if (id == com.synoria.worldlist.R.id.incr_btn) {
            curZoom = seekBar.getProgress();
             
            if (curZoom == MAX_ZOOM) return;
             
            curZoom++;
             
            seekBar.setProgress(this.curZoom);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("world", "onDestroy");
        EventBus.getDefault().unregister(this);
        // typedArray supplies the popup colours. After it is recycled and nulled here, setSort and
        // sortPopWindow can no longer colour the entries.
        if (typedArray != null) {
            typedArray.recycle();
            typedArray = null;
        }
        if (networkStatusView != null) {
            networkStatusView.recycle();
            networkStatusView = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The header's network status is refreshed each time the fragment resumes.
        networkStatusView.setStatus();
    }

    /**
     * 是否重排数据
     */
    private boolean isToRefresh;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility flag is stored before the pending check because sortData reads it and
        // would otherwise defer again.
        this.isVisibleToUser = isVisibleToUser;
        //另外一个tab的数据有变化的话 点击这个tab就重新加载一次
        if (isToRefresh && isVisibleToUser) {
            isToRefresh = false;
            sortData(preSortPosition);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Records the new sort at once but reloads only when the tab is visible. A hidden tab just
     * marks isToRefresh, so several hidden changes lead to one reload with the last position.
     */
    public void sortData(int position) {
        preSortPosition = position;
        if (!isVisibleToUser) {
            isToRefresh = true;
           return;
        }
        resetData();
        
    }

    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View sortPopWindowView = inflater.inflate(com.synoria.worldlist.R.layout.sort_snapshot_dialog_layout, null);
        // bottom (50 dp) is the offset above the screen bottom used by both showAtLocation calls.
        // In landscape the height is capped at the screen height minus that offset and 60 more; in
        // portrait it wraps its content.
        bottom = Tools.dip2px(getActivity(), 50);
        sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));

        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(getActivity()) - bottom - 60);
        } else {
            sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Focusable, outside-touchable and a background drawable together let a tap outside close
        // the popup, which fires the dismiss listener that removes the dim layer.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent_pic));
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(sortPopWindowView);
        sortPopWindow.showAtLocation(bottomView, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);

        sortPopWindowView.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
        sortPopWindowView.findViewById(com.synoria.worldlist.R.id.ll_recent).setOnClickListener(sortListener);
        sortPopWindowView.findViewById(com.synoria.worldlist.R.id.ll_like).setOnClickListener(sortListener);
        sortPopWindowView.findViewById(com.synoria.worldlist.R.id.ll_view).setOnClickListener(sortListener);
        sortPopWindowView.findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(sortListener);

        nearbyTv = (TextView) sortPopWindowView.findViewById(com.synoria.worldlist.R.id.nearbyTv);
        // Colour highlight_color of typedArray is used for the selected entry and primary_text_color
        // for the others, as in setSort. On first build only the entry of the current sort is coloured.
        recentTv = (TextView) sortPopWindowView.findViewById(com.synoria.worldlist.R.id.recentTv);
        likeTv = (TextView) sortPopWindowView.findViewById(com.synoria.worldlist.R.id.likeTv);
        viewTv = (TextView) sortPopWindowView.findViewById(com.synoria.worldlist.R.id.viewTv);
        rankTv = (TextView) sortPopWindowView.findViewById(com.synoria.worldlist.R.id.rankTv);
        // getTextViewByPosition needs the five text views found above, so this call must stay
        // after them.
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));

    }

    /**
     * The popup is dismissed first, which also clears the dim layer, and then the chosen sort is
     * applied.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };


    /**
     * The old entry goes back to the primary colour and the new one is highlighted. Tapping the
     * entry already selected only recolours it and starts no reload.
     */
    private void setSort(int viewId) {
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
        if (viewId == com.synoria.worldlist.R.id.ll_nearby) {
            if (preSortPosition != 0) {
                preSortPosition = 0;
                resetData();
            }
        } else if (viewId == com.synoria.worldlist.R.id.ll_recent) {
            if (preSortPosition != 1) {
                preSortPosition = 1;
                resetData();
            }
        } else if (viewId == com.synoria.worldlist.R.id.ll_like) {
            if (preSortPosition != 2) {
                preSortPosition = 2;
                resetData();
            }
        } else if (viewId == com.synoria.worldlist.R.id.ll_view) {
            if (preSortPosition != 3) {
                preSortPosition = 3;
                resetData();
            }
        } else if (viewId == com.synoria.worldlist.R.id.ll_rank) {
            if (preSortPosition != 4) {
                preSortPosition = 4;
                resetData();
            }
        }
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));
    }


    /**
     * Returns null for positions outside 0..4, and also before the popup has been built, because
     * the text view fields are still unset then.
     */
    private TextView getTextViewByPosition(int preSortPosition) {
        TextView tv = null;
        switch (preSortPosition) {
            case 0:
                tv = nearbyTv;
                break;
            case 1:
                tv = recentTv;
                break;
            case 2:
                tv = likeTv;
                break;
            case 3:
                tv = viewTv;
                break;
            case 4:
                tv = rankTv;
                break;
        }
        return tv;
    }

    /**
     * 通过地图矩形获取世界动态点
     */
    private void getWorldMomentPosByRect() {
        // Starts a nearby load. The page is reset, a rectangle around mPoint is derived from
        // radius, and time is restamped so that replies to any older load are ignored.
        page = 1;
        final int level = preProgress;
        MRect rect = MathLib.GetRectByPtRadius(mPoint, radius);
        float minX = rect.m_xMin;
        float minY = rect.m_yMin;
        float maxX = rect.m_xMax;
        float maxY = rect.m_yMax;
        final long requstTime = time = System.currentTimeMillis();

        HttpServicesImp.getInstance().getWorldMomentPosByRect(minX, minY, maxX, maxY, false, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String responseInfo, boolean showYoumiToast) {
                // Here a false flag counts as a failure and shows the fail view, while the paged
                // path treats it as no data.
                if (!showYoumiToast) {
                    if (time != requstTime) {//判断不是最后一次请求,实现取消上一次请求的功能
                        return;
                    }
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        JSONArray jsonArr = jsonObject.optJSONArray("momentObjs");
                        // No positions in the rectangle means the no-result view is shown.
                        if (jsonArr == null || jsonArr.length() == 0) {
                            if (time != requstTime) {//判断不是最后一次请求,实现取消上一次请求的功能
                                return;
                            }
                            mHandler.sendEmptyMessage(NO_ONLINE_DATA);
                            return;
                        }
                        Gson gson = new Gson();
                        List<MomentObj> momentObjList = gson.fromJson(jsonArr.toString(), new TypeToken<List<MomentObj>>() {
                        }.getType());
                        if (momentObjList == null || momentObjList.size() <= 0) {
                            if (jsonArr == null || jsonArr.length() == 0) {
                                if (time != requstTime) {//判断不是最后一次请求,实现取消上一次请求的功能
                                    return;
                                }
                                mHandler.sendEmptyMessage(NO_ONLINE_DATA);
                            }
                        } else {
                            if (time != requstTime) {//判断不是最后一次请求,实现取消上一次请求的功能
                                return;
                            }
                            // Positions are sorted nearest first, so the id batches in
                            // initNearByData and loadMoreNearbyData fetch the closest moments
                            // first.
                            Collections.sort(momentObjList, new Comparator<MomentObj>() {
                                @Override
                                public int compare(final MomentObj object1, final MomentObj object2) {
                                    return (Tools.CalMeterDist(object1.getPosX(), object1.getPosY(), mPoint.x, mPoint.y) - Tools.CalMeterDist(object2.getPosX(), object2.getPosY(), mPoint.x, mPoint.y));
                                }
                            });
                            // The list goes into a Bundle together with the request stamp. The
                            // handler copies it into momentObjList and passes the stamp on, so
                            // initNearByData can still drop it if a newer load started in the
                            // meantime.
                            Message msg = mHandler.obtainMessage();
                            msg.what = LOAD_MOMENTOBJ;
                            msg.obj = momentObjList;
                            Bundle bundle = new Bundle();
                            bundle.putLong("time", requstTime);
                            bundle.putSerializable("momentObjs", (Serializable) momentObjList);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (time != requstTime) {//判断不是最后一次请求,实现取消上一次请求的功能
                            return;
                        }
                        mHandler.sendEmptyMessage(LOAD_FAIL);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (time != requstTime) {//判断不是最后一次请求,实现取消上一次请求的功能
                    return;
                }
                mHandler.sendEmptyMessage(LOAD_FAIL);
            }
        });
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {

        // Keeps the stamp of the load it extends instead of restamping, so a reload started while
        // this request is out makes its reply stale.
        final long requstTime = time;
        if (preSortPosition == 0) {
            loadMoreNearbyData(requstTime);
            return;
        }

        // The page is raised before the request; LOAD_MORE_DATA_FAIL lowers it again for these
        // sorts.
        page++;// 当前页面
        HttpServicesImp.getInstance().getNearbyWorldMoments(mPoint.x, mPoint.y, radius, page, count, 1, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String responseInfo, boolean showYoumiToast) {
                if (!showYoumiToast) {
                    if (requstTime != time)
                        return;//判断不是最后一次请求,实现取消上一次请求的功能
                    Message msg = mHandler.obtainMessage();
                    msg.what = NO_MORE_ONLINE_DATA;
                    mHandler.sendMessage(msg);
                } else {
                    try {
                        responseInfo = CTopWnd.RevertJSONPhotoSequence(responseInfo);
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        JSONArray jsonArr = jsonObject.optJSONArray("momentObjs");
                        if (jsonArr.length() != 0) {
                            Gson gson = new Gson(); 
                            List<MomentBean> mMoUrls = gson.fromJson(jsonArr.toString(), new TypeToken<List<MomentBean>>() {
                            }.getType());
                            if (requstTime != time)
                                return;
                            //去掉列表已经存在的moment
                            if (mList != null && mList.size() != 0) {
                                for (int i = 0; i < mList.size(); i++) {
                                    MomentBean bean = mList.get(i);
                                    if (mMoUrls.contains(bean)) {
                                        mMoUrls.remove(bean);
                                    }
                                }
                            }
                            if (mMoUrls.size() == 0) {
                                loadMoreData();
                                return;
                            }
                            Message msg = mHandler.obtainMessage();
                            msg.obj = mMoUrls;
                            msg.what = LOAD_MORE_ONLINE_DATA;
                            mHandler.sendMessage(msg);
                        } else {
                            if (requstTime != time)
                                return;//判断不是最后一次请求,实现取消上一次请求的功能
                            Message msg = mHandler.obtainMessage();
                            msg.what = NO_MORE_ONLINE_DATA;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (requstTime != time)
                            return;//判断不是最后一次请求,实现取消上一次请求的功能
                        Message msg = mHandler.obtainMessage();
                        msg.what = LOAD_MORE_DATA_FAIL;
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (requstTime != time)
                    return;//判断不是最后一次请求,实现取消上一次请求的功能
                Message msg1 = mHandler.obtainMessage();
                msg1.what = LOAD_MORE_DATA_FAIL;
                mHandler.sendMessage(msg1);
            }
        });
    }

    /**
     * 加载更多附近动态
     */
    private void loadMoreNearbyData(final long requstTime) {
         
        // When every position already has a listed row, the end has been reached. Otherwise the
        // next batch starts at index mList.size() of the distance-sorted positions, skips
        // positions already requested and stops at count ids. For example, with 45 positions and
        // 20 rows it asks for positions 20..39, and the next call asks for 40..44.
        if (momentObjList.size() == mList.size()) {
            mHandler.sendEmptyMessage(NO_MORE_ONLINE_DATA);
            return;
        }
        List<MomentId> momentIdList = new ArrayList<>();
        for (int i = mList.size(); i < momentObjList.size(); i++) {
            if (!momentObjList.get(i).isRequested()) {
                MomentId id = new MomentId();
                id.momentType = 2;
                id.momentId = momentObjList.get(i).getMomentId();
                momentIdList.add(id);
                if (momentIdList.size() == count) break;
            }
        }
        HttpServicesImp.getInstance().getMomentsByUserlist(momentIdList, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String responseInfo, boolean showYoumiToast) {
                if (!showYoumiToast) {
                    if (requstTime != time)
                        return;//判断不是最后一次请求,实现取消上一次请求的功能
                    Message msg = mHandler.obtainMessage();
                    msg.what = NO_MORE_ONLINE_DATA;
                    mHandler.sendMessage(msg);
                } else {
                    try {
                        // The batch is marked as requested only after the server answered, so a
                        // failed batch is picked again by the next load-more.
                        for (int i = 0; i < momentObjList.size(); i++) {
                            MomentObj momentObj = momentObjList.get(i);
                            for (int j = 0; j < momentIdList.size(); j++) {
                                if (momentObj.getMomentId() == momentIdList.get(j).momentId) {
                                    momentObj.setRequested(true);
                                    break;
                                }
                            }
                        }
                        responseInfo = CTopWnd.RevertJSONPhotoSequence(responseInfo);
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        JSONArray jsonArr = jsonObject.optJSONArray("momentObjs");
                        if (jsonArr.length() != 0) {
                            Gson gson = new Gson();
                            List<MomentBean> mMoUrls = gson.fromJson(jsonArr.toString(), new TypeToken<List<MomentBean>>() {
                            }.getType());
                            if (requstTime != time)
                                return;
                            // The reply is sorted nearest first before it is appended, so each
                            // batch follows the same order as the position list.
                            Collections.sort(mMoUrls, new Comparator<MomentBean>() {
                                @Override
                                public int compare(final MomentBean object1, final MomentBean object2) {
                                    return (Tools.CalMeterDist(object1.getPosX(), object1.getPosY(), mPoint.x, mPoint.y) - Tools.CalMeterDist(object2.getPosX(), object2.getPosY(), mPoint.x, mPoint.y));
                                }
                            });
                            Message msg = mHandler.obtainMessage();
                            msg.obj = mMoUrls;
                            msg.what = LOAD_MORE_ONLINE_DATA;
                            mHandler.sendMessage(msg);
                        } else {
                            if (requstTime != time)
                                return;//判断不是最后一次请求,实现取消上一次请求的功能
                            Message msg = mHandler.obtainMessage();
                            msg.what = NO_MORE_ONLINE_DATA;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (requstTime != time)
                            return;//判断不是最后一次请求,实现取消上一次请求的功能
                        Message msg = mHandler.obtainMessage();
                        msg.what = LOAD_MORE_DATA_FAIL;
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (requstTime != time)
                    return;//判断不是最后一次请求,实现取消上一次请求的功能
                Message msg1 = mHandler.obtainMessage();
                msg1.what = LOAD_MORE_DATA_FAIL;
                mHandler.sendMessage(msg1);
            }
        });
    }


    /**
     * 初始化附近动态
     *
     * @param requstTime
     */
    private void initNearByData(final long requstTime) {
        // The handler may run this after a newer load has started, so the stamp is checked before
        // any request is sent.
        if (time != requstTime)
            return;
         
        // Builds the first batch from the start of the position list, up to count unrequested ids;
        // with no positions the no-result view is shown.
        if (momentObjList.size() != 0) {
            List<MomentId> momentIdList = new ArrayList<>();
            for (int i = 0; i < momentObjList.size(); i++) {
                if (!momentObjList.get(i).isRequested()) {
                    MomentId id = new MomentId();
                    id.momentType = 2;
                    id.momentId = momentObjList.get(i).getMomentId();
                    momentIdList.add(id);
                    if (momentIdList.size() == count) break;
                }
            }
            HttpServicesImp.getInstance().getMomentsByUserlist(momentIdList, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String responseInfo, boolean showYoumiToast) {
                    if (!showYoumiToast) {
                        if (requstTime != time)
                            return;//判断不是最后一次请求,实现取消上一次请求的功能
                        Message msg = mHandler.obtainMessage();
                        msg.what = NO_ONLINE_DATA;
                        mHandler.sendMessage(msg);
                    } else {
                        try {
                            for (int i = 0; i < momentObjList.size(); i++) {
                                MomentObj momentObj = momentObjList.get(i);
                                for (int j = 0; j < momentIdList.size(); j++) {
                                    if (momentObj.getMomentId() == momentIdList.get(j).momentId) {
                                        momentObj.setRequested(true);
                                        break;
                                    }
                                }
                            }
                            responseInfo = CTopWnd.RevertJSONPhotoSequence(responseInfo);
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            JSONArray jsonArr = jsonObject.optJSONArray("momentObjs");
                            if (jsonArr.length() != 0) {
                                Gson gson = new Gson();
                                List<MomentBean> mMoUrls = gson.fromJson(jsonArr.toString(), new TypeToken<List<MomentBean>>() {
                                }.getType());
                                if (requstTime != time)
                                    return;
                                Collections.sort(mMoUrls, new Comparator<MomentBean>() {
                                    @Override
                                    public int compare(final MomentBean object1, final MomentBean object2) {
                                        return (Tools.CalMeterDist(object1.getPosX(), object1.getPosY(), mPoint.x, mPoint.y) - Tools.CalMeterDist(object2.getPosX(), object2.getPosY(), mPoint.x, mPoint.y));
                                    }
                                });
                                Message msg = mHandler.obtainMessage();
                                msg.obj = mMoUrls;
                                msg.what = INIT_ONLINE_DATA;
                                mHandler.sendMessage(msg);
                            } else {
                                if (requstTime != time)
                                    return;//判断不是最后一次请求,实现取消上一次请求的功能
                                Message msg = mHandler.obtainMessage();
                                msg.what = NO_ONLINE_DATA;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (requstTime != time)
                                return;//判断不是最后一次请求,实现取消上一次请求的功能
                            Message msg = mHandler.obtainMessage();
                            msg.what = LOAD_FAIL;
                            mHandler.sendMessage(msg);
                        }
                    }
                }

                // Unlike the other paths, a failed id request here ends in the no-result view
                // rather than the fail view.
                @Override
                public void onFailure(HttpException error, String msg) {
                    if (requstTime != time)
                        return;//判断不是最后一次请求,实现取消上一次请求的功能
                    Message msg1 = mHandler.obtainMessage();
                    msg1.what = NO_ONLINE_DATA;
                    mHandler.sendMessage(msg1);
                }
            });
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = NO_ONLINE_DATA;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Entry point for a fresh first page. It updates the city label and clears the load-more
        // flags, then branches on the sort: position 0 hands off to the rectangle path, and the
        // other positions request page 1 here.
        if (monmentFilterView != null)
            MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null, monmentFilterView.getMomentCityTv());
        isLoadingMore = false;
        isLoadingBottom = false;
        if (preSortPosition == 0) {
            getWorldMomentPosByRect();
            return;
        }

        page = 1;
        // Restamps time so that pending replies from earlier loads and load-mores are discarded.
        final long requstTime = time = System.currentTimeMillis();
        HttpServicesImp.getInstance().getNearbyWorldMoments(mPoint.x, mPoint.y, radius, page, count, 1, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String responseInfo, boolean showYoumiToast) {
                if (!showYoumiToast) {
                    if (requstTime != time)
                        return;//判断不是最后一次请求,实现取消上一次请求的功能
                    Message msg = mHandler.obtainMessage();
                    msg.what = NO_ONLINE_DATA;
                    mHandler.sendMessage(msg);
                } else {
                    try {
                        responseInfo = CTopWnd.RevertJSONPhotoSequence(responseInfo);
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        JSONArray jsonArr = jsonObject.optJSONArray("momentObjs");
                        if (jsonArr.length() != 0) {
                            Gson gson = new Gson();
                            List<MomentBean> mMoUrls = gson.fromJson(jsonArr.toString(), new TypeToken<List<MomentBean>>() {
                            }.getType());
                            if (requstTime != time)
                                return;
                            Message msg = mHandler.obtainMessage();
                            msg.obj = mMoUrls;
                            msg.what = INIT_ONLINE_DATA;
                            mHandler.sendMessage(msg);
                        } else {
                            if (requstTime != time)
                                return;//判断不是最后一次请求,实现取消上一次请求的功能
                            Message msg = mHandler.obtainMessage();
                            msg.what = NO_ONLINE_DATA;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (requstTime != time)
                            return;//判断不是最后一次请求,实现取消上一次请求的功能
                        Message msg = mHandler.obtainMessage();
                        msg.what = LOAD_FAIL;
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (requstTime != time)
                    return;//判断不是最后一次请求,实现取消上一次请求的功能
                Message msg1 = mHandler.obtainMessage();
                msg1.what = LOAD_FAIL;
                mHandler.sendMessage(msg1);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_ONLINE_DATA:
                    // First server result. Cached mode ends, the rows are stored through
                    // WorldMomentOperDb, which showLocalMoment reads on a later start, and the
                    // list is scrolled back to the top.
                    isLocal = false;
                    isLoadingMore = false;
                    refreshListView.refreshComplete();
                    loadFailView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    progView.setVisibility(View.GONE);
                    List<MomentBean> moUrlsList = (List<MomentBean>) msg.obj;
                    if (moUrlsList != null && moUrlsList.size() != 0) {
                        List<DbWorldMomentBean> dbWrldMntList = new ArrayList<>();
                        for (int i = 0; i < moUrlsList.size(); i++) {
                            DbWorldMomentBean dbWrldMntBean = new DbWorldMomentBean();
                            dbWrldMntBean.setMomentBean(moUrlsList.get(i));
                            dbWrldMntList.add(dbWrldMntBean);
                        }
                        WorldMomentOperDb.getInstance().saveOrUpdateAll(dbWrldMntList);
                    }
                    // The rows are replaced rather than appended, so any cached rows from
                    // LOCAL_DATA disappear.
                    mList.clear();
                    mList.addAll(moUrlsList);
                    mAdapter.setDataList(mList);
                    mAdapter.notifyDataSetChanged();
                    refreshListView.smoothScrollToPosition(0);
                    break;
                case NO_ONLINE_DATA:
                    refreshListView.refreshComplete();
                    loadFailView.setVisibility(View.GONE);
                    progView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    break;
                case LOAD_MORE_ONLINE_DATA:
                    // Appends a load-more batch. Clearing isLoadingMore lets the next scroll to
                    // the end start another request.
                    isLoadingMore = false;
                    List<MomentBean> moUrlsMoreList = (List<MomentBean>) msg.obj;
                    mList.addAll(moUrlsMoreList);
                    mAdapter.setDataList(mList);
                    refreshListView.refreshComplete();
                    break;
                case NO_MORE_ONLINE_DATA:
                    // Blocks further load-more requests until loadData or resetData clears the
                    // flag.
                    isLoadingBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.refreshComplete();
                    break;
                case LOAD_MOMENTOBJ:
                    Bundle bundle = msg.getData();
                    // The positions are copied into momentObjList on the handler's thread,
                    // replacing those of any earlier load, before the first id batch is requested.
                    long requstTime = bundle.getLong("time");
                    List<MomentObj> momentObjs = (List<MomentObj>) bundle.getSerializable("momentObjs");
                    momentObjList.clear();
                    momentObjList.addAll(momentObjs);
                    initNearByData(requstTime);
                    break;
                case LOAD_MORE_DATA_FAIL:
                    isLoadingMore = false;
                    // Only the paged sorts used page, so only they step it back, and the same page
                    // is asked for again on the next load-more.
                    if (preSortPosition != 0) {
                        page--;
                    }
                    refreshListView.refreshComplete();
                    Toast.makeText(SynoriaApplication.getInstance(), R.string.sLoadFailed, Toast.LENGTH_SHORT).show();
                    break;
                case LOAD_FAIL:
                    isLoadingMore = false;
                    refreshListView.refreshComplete();
                    progView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    // The fail view appears only when nothing is listed, and only then is the list
                    // hidden. Otherwise the rows shown stay visible.
                    if (mList.size() == 0) {
                        refreshListView.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.VISIBLE);
                    }
                    break;
                case SHOW_TOAST:
                    Toast.makeText(SynoriaApplication.getInstance(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case LOCAL_DATA:
                    List<MomentBean> momentBeanList = (List<MomentBean>) msg.obj;
                    // Cached rows are applied only while no server page has arrived. They go into
                    // mList, which is empty at start, and the footer shows the loading text.
                    if (isLocal && momentBeanList != null && momentBeanList.size() != 0) {
                        loadFailView.setVisibility(View.GONE);
                        mList.addAll(momentBeanList);
                        mAdapter.notifyDataSetChanged();
                        refreshListView.setVisibility(View.VISIBLE);
                        progView.setVisibility(View.GONE);
                        addFooterView(mActivity.getString(R.string.sLoading));
                    }
                    break;
            }
        }
    };
    /**
     * True until the first server page arrives. While it is true, load-more is blocked and cached
     * rows may be shown.
     */
    private boolean isLocal = true;
    private View footerView;
    private String footerTag = "footerview";
    /**
     * 附近动态的数据
     */
    private List<MomentObj> momentObjList = new ArrayList<>();

    private NetworkStatusView networkStatusView;

    private LRecyclerViewAdapter lRecyclerViewAdapter;



    /**
     * Toggles between a one-column linear list (itemType 2) and the two-column staggered grid
     * (itemType 1), and tells the adapter the matching item type.
     */
    public void setSwitchItem() {
        if (itemType == 1) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            refreshListView.setLayoutManager(linearLayoutManager);
            mAdapter.setItemType(2);
            itemType = 2;
        } else {
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            refreshListView.setLayoutManager(staggeredGridLayoutManager);
            itemType = 1;
            mAdapter.setItemType(1);
        }
        // The adapter is set again after the layout manager is swapped, so the list rebuilds its
        // rows for the new layout and item type.
        refreshListView.setAdapter(lRecyclerViewAdapter);
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private View seekLayoutInside;

    /**
     * 1 means the two-column grid set in initView, 2 means the linear list.
     */
    private int itemType = 1;
}
