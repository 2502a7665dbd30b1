/*
 * Shows the shopping list from CartUtils.getShoppingList() in a pull-to-refresh list drawn by
 * BuyOrSellAdapter, and manages the loading, empty, failed and paged states around it. Requests go
 * through HttpServicesImp.getOrderByTypeByPage. Their callbacks parse the "orderInfor" array into
 * MyOrderBean objects and post a message code to mHandler, which applies the view changes on the
 * main thread. requestFlag works as a generation number: initData increments it, and a reply whose
 * captured value no longer matches is dropped. isLoadingMore, isScrollBottom and isNotMoreData
 * together decide whether the scroll-to-end callback may start loadMore.
 */
package com.synoria.shopping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.db.OrderOperDb;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyerFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {


    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private BuyOrSellAdapter mAdapter;


    /**
     * Footer row reused for the loading, failure and no-more messages; footerTag lets
     * addFooterView tell whether it is already attached.
     */
    private View footerView;
    private String footerTag = "footerview";
    /**
     * Zero-based page index and page size sent with each request; loadMore increments page before
     * asking, and a failed load rolls it back.
     */
    private int page = 0;
    private int count = 10;

    private List<ShoppingBean> mList = new ArrayList<>();
    private int requestFlag = 0;
    //正在加载更多数据，相当于加锁
    private boolean isLoadingMore = false;
    /**
     * isScrollBottom is set when a refresh finds nothing or paging ends, and isNotMoreData is set
     * when a page comes back empty. Either one stops the scroll-to-end callback, and resetData
     * clears both.
     */
    private boolean isScrollBottom, isNotMoreData;
    private String type = null;
    private View noResultView;
    private ProgressBar loadingBar;
    private View loadFailView;
    private Activity mActivity;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    /**
     * The what codes of mHandler messages; the values only need to be distinct.
     */
    private final int LOAD_FAIL = 1;
    private final int INIT_DATA = 2;
    private final int LOAD_MORE_FAIL = 4;
    private final int LOAD_MORE_DATA = 5;
    private final int NO_MORE_DATA = 6;
    private final int NO_DATA = 3;
    private final int LOCAL_DATA = 7;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 请求数据失败(解析失败，网络问题、服务器错误）
                case LOAD_FAIL:
                    refreshListView.onRefreshComplete();
                    loadingBar.setVisibility(View.GONE);
                    // The fail page replaces the list only when nothing is shown yet; if rows are
                    // already present, they stay and only the refresh spinner stops.
                    if (mList.size() == 0) {
                        loadFailView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                    noResultView.setVisibility(View.GONE);
                    break;

                // Ends the refresh and reveals the list; msg.obj is not read here because the
                // adapter already holds mList.
                case INIT_DATA:
                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.onRefreshComplete();
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                    break;
                // 刷新列表无数据
                case NO_DATA:
                    loadingBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    // Also blocks load-more, since an empty first page leaves nothing further to
                    // fetch.
                    isScrollBottom = true;
                    break;

                case LOAD_MORE_FAIL:
                    // Undoes the page++ in loadMore so the next attempt asks for the same page:
                    // page 1 becomes 2 for the request and goes back to 1 on failure.
                    page--;
                    refreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    addFooterView(mActivity.getString(R.string.sLoadFailed));
                    break;

                case LOAD_MORE_DATA:
                    refreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    // Unchecked cast of the list that loadMore put in msg.obj; the rows are stored
                    // with OrderOperDb.saveOrUpdateAll and the adapter redraws.
                    List<MyOrderBean> allData = (List<MyOrderBean>) msg.obj;
                    if (allData != null) {
                        mAdapter.notifyDataSetChanged();
                        OrderOperDb.getInstance().saveOrUpdateAll(allData);
                    }
                    break;


                case NO_MORE_DATA:
                    // Both flags stay set until resetData, so scrolling to the end no longer
                    // requests pages.
                    isNotMoreData = true;
                    isScrollBottom = true;
                    refreshListView.onRefreshComplete();
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    break;

                case LOCAL_DATA:
                    List localData = (List) msg.obj;
                    // With nothing to show, the current views are left as they are.
                    if (localData == null || localData.size() == 0 ){
                        return;
                    }
                    loadFailView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before initView, which needs it to inflate the footer.
        mActivity = getActivity();
        View mView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, null);
        initView(mView);

        return mView;
    }


    private void initView(View contentView) {
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) contentView.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Only pull-down refresh is enabled; paging goes through the scroll-to-end callback
        // instead, which is why onPullUpToRefresh is empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = contentView.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) contentView.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) contentView.findViewById(R.id.second_tooltip_tv);
        firstToolTipTv.setText(R.string.sNoOrder);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.progress_img);
        loadFailView = contentView.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.equals(type, "Ecab")) {


                } else if (TextUtils.equals(type, "Expedia")) {

                }
            }

        });
        initData1();

    }

    private void initData1() {
        // mList is cleared and refilled in place rather than replaced, because the adapter created
        // next keeps this same list object.
        mList.clear();
        mList.addAll(CartUtils.getShoppingList());
        mAdapter = new BuyOrSellAdapter(getActivity(), mList);
        refreshListView.setAdapter(mAdapter);
        // Gives the adapter the scroll-to-end callback and the inner ListView.
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();

    }

    /**
     * Retry path from the fail page: clears the paging and end flags, hides the list, empty and
     * fail views, and reloads from page 0. isLoadingMore is set first so no load-more can start
     * while the reload runs.
     */
    private void resetData() {
        isLoadingMore = true;
        isScrollBottom = false;
        isNotMoreData = false;
        page = 0;
        loadFailView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        initData();
    }


    private void addFooterView(String text) {
        // The footer is added only when the list does not already hold a view tagged footerTag; a
        // null text keeps the footer's current message.
        if (refreshableView.findViewWithTag(footerTag) == null) {
            refreshableView.addFooterView(footerView);
        }
        TextView footerText = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (text != null) {
            footerText.setText(text);

        }

    }

    private void initData() {
        isNotMoreData = false;
        // Increments the generation and keeps the new value for the callbacks. If two refreshes
        // take the values 1 and 2, a late reply to the first no longer equals requestFlag and is
        // ignored.
        final int request = ++requestFlag;
        isLoadingMore = true;
        page = 0;
        // Always requests page 0 with the page size and type; type is passed unchanged, including
        // when it is null.
        HttpServicesImp.getInstance().getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String pSucess, boolean isJustRequestLocal) {

                try {
                    // A missing "orderInfor" key or malformed JSON throws here and lands in the
                    // catch below.
                    JSONObject mJSONObject = new JSONObject(pSucess);
                    JSONArray allData = mJSONObject.getJSONArray("orderInfor");
                    List<MyOrderBean> mInitList = new Gson().fromJson(allData.toString(), new TypeToken<List<MyOrderBean>>() {
                    }.getType());
                    //将最新的版本返回
                    if (request == requestFlag) {
                        Message msg = mHandler.obtainMessage();
                        // A null or empty parsed list is reported as NO_DATA instead of INIT_DATA.
                        if (mInitList != null && mInitList.size() != 0) {
                            msg.what = INIT_DATA;
                            msg.obj = mInitList;
                        } else {
                            msg.what = NO_DATA;
                        }
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (request == requestFlag) {
                        // If only a local result was available and it could not be parsed, the
                        // empty state is shown; otherwise the fail page is shown.
                        if (isJustRequestLocal) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(LOAD_FAIL);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (request == requestFlag) {
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // initView registers this listener only on the fail page, and tapping it retries.
        if (v.getId() == com.synoria.worldlist.R.id.layout_fail) {
            resetData();
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Does not contact the server: after 1000 ms it reports the rows already in mList, sending
        // INIT_DATA if there are any and NO_DATA if not.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                if (mList != null && mList.size() != 0) {
                    msg.what = INIT_DATA;
                    msg.obj = mList;
                } else {
                    msg.what = NO_DATA;
                }
                mHandler.sendMessage(msg);
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    private void loadMore() {
        // Moves to the next page before the request; LOAD_MORE_FAIL moves it back.
        page++;
        // Takes the current generation without incrementing it, so a refresh started in the
        // meantime makes this result stale.
        final int request = requestFlag;
        HttpServicesImp.getInstance().getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String pSucess, boolean isJustRequestLocal) {
                Debuglog.i("@@@", pSucess);
                try {
                    JSONObject mJSONObject = new JSONObject(pSucess);
                    JSONArray allData = mJSONObject.getJSONArray("orderInfor");
                    List<MyOrderBean> mInitList = new Gson().fromJson(allData.toString(), new TypeToken<List<MyOrderBean>>() {
                    }.getType());

                    if (request == requestFlag) {
                        Message msg = mHandler.obtainMessage();
                        if (mInitList != null && mInitList.size() != 0) {
                            msg.what = LOAD_MORE_DATA;
                        } else {
                            msg.what = NO_MORE_DATA;
                        }
                        // The list is attached even when it is empty; LOAD_MORE_DATA stores it,
                        // and NO_MORE_DATA does not read it.
                        msg.obj = mInitList;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (request == requestFlag) {
                        // Unparseable local-only data is treated as the end of the list; other
                        // parse errors count as a failed page.
                        if (isJustRequestLocal) {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        } else {
                            mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                Debuglog.i("@@@", msg);
            }

        });
    }

    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer currentItem) {
            // Starts the next page only when no load is running and neither end flag is set.
            if (!isLoadingMore && !isScrollBottom && !isNotMoreData) {
                // The lock is taken before the request so repeated end-of-list events start only
                // one load; the handler releases it when data arrives or the load fails.
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMore();
            }
        }

    };


}
