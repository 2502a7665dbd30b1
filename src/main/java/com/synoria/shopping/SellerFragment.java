/*
 * Shows the seller's list of cart items and refreshes it from the server's order pages. The list
 * is built from the cart in initData1, and BuyOrSellAdapter reports when the last row is reached
 * so loadMore can fetch the next page. Pulling down or tapping the failure view calls initData for
 * page 0. Network callbacks never touch views directly: they post a message to mHandler, which
 * updates the views and the list on the main thread. requestFlag works as a generation counter, so
 * a response belonging to a superseded refresh is dropped.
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

public class SellerFragment extends Fragment implements View.OnClickListener ,PullToRefreshBase.OnRefreshListener2<ListView>
{
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private View loadFailView;
    private View noResultView;
    /**
     * Zero-based page index of the last requested page: initData resets it to 0, loadMore
     * increments it before sending, and a failed load-more decrements it again.
     */
    private int page = 0;
    private Activity mActivity;
    /**
     * Page size passed with every request.
     */
    private int count = 10;
    private View footerView;
    /**
     * The footer is found by this tag, so addFooterView adds it to the list only once.
     */
    private String footerTag = "footerview";
    /**
     * Set once a load-more page comes back empty; it blocks further load-more until initData
     * clears it.
     */
    private boolean isNotMoreData;
    private ProgressBar loadingBar;
    private BuyOrSellAdapter mAdapter;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    /**
     * Backing list shared with mAdapter; it is refilled in place so the adapter keeps the same
     * reference.
     */
    private List<ShoppingBean> mList = new ArrayList<ShoppingBean>();

    /**
     * Bumped by each initData call; every callback compares its captured copy with it to detect
     * that a newer refresh has started.
     */
    private int requestFlag = 0;
    /**
     * True while a request is in flight; it keeps onScrollToLast from starting a second load-more.
     */
    private boolean isLoadingMore = false;
    /**
     * Set by NO_DATA and NO_MORE_DATA, so scrolling to the end stops triggering requests until the
     * next initData.
     */
    private boolean isScrollBottom;
    public SellerFragment() {
    }

    /**
     * Order type sent with each page request and checked by the item click listener.
     */
    private String type = null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container.
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, null);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Only pull-down is enabled, which is why onPullUpToRefresh is empty and paging relies on
        // the adapter's scroll callback instead.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        firstToolTipTv.setText(R.string.sNoOrder);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // item clicks currently open no detail screen for any order type
                if (TextUtils.equals(type, "Ecab")){
                }else if (TextUtils.equals(type, "Expedia")){
                }else {
                }
            }
        });
        initData1();
    }
    /**
     * Fills the list from the cart alone and wires the adapter. No request is sent here, so the
     * first server load waits for a pull-down or a tap on the failure view.
     */
    private void initData1() {
        mList.clear();
        mList.addAll(CartUtils.getShoppingList());
        mAdapter = new BuyOrSellAdapter(getActivity(), mList);
        refreshListView.setAdapter(mAdapter);
        // The adapter uses this callback to report that the last row is visible, which drives
        // loadMore; setListView hands it the inner ListView it watches.
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
    }

    /**
     * Shows only the progress bar, hiding the list, the failure view and the empty view, then
     * restarts loading from page 0. It runs from the failure view's click.
     */
    private void resetData()
    {
        isLoadingMore = true;
        isNotMoreData = false;
        page = 0;
        loadingBar.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        initData();
    }

    /**
     * Changes the footer text only when text is non-null, so passing null just makes sure the
     * footer is attached.
     */
    private void addFooterView(String text)
    {
        // 如果没有添加过，就添加一次，否则只是改变文本
        if(refreshableView.findViewWithTag(footerTag)==null)
        {
            refreshableView.addFooterView(footerView);
        }
        TextView moreText = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if(text!=null)
            moreText.setText(text);
    }

    /**
     * The message codes mHandler switches on; each one matches a result path in initData or
     * loadMore.
     */
    private final int LOAD_FAIL = 1;
    private final int INIT_DATA = 2;
    private final int LOAD_MORE_FAIL = 4;
    private final int LOAD_MORE_DATA = 5;
    private final int NO_MORE_DATA = 6;
    private final int NO_DATA = 3;
    private final int LOCAL_DATA = 7;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // If items are already shown, they stay visible after a failed refresh; the
                // full-screen failure view appears only when the list is empty.
                case LOAD_FAIL:
                    refreshListView.onRefreshComplete();
                    loadingBar.setVisibility(View.GONE);
                    if (mList.size() == 0)
                    {
                        loadFailView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                    noResultView.setVisibility(View.GONE);
                    break;
                case INIT_DATA:
                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.onRefreshComplete();
                    // The displayed rows are reloaded from the cart, while the fetched orders are
                    // only written to OrderOperDb.
                    mList.clear();
                    mList.addAll(CartUtils.getShoppingList());
                    List<MyOrderBean> ticketList = (List<MyOrderBean>) msg.obj;
                    if (ticketList != null)
                    {
                        OrderOperDb.getInstance()
                                .saveOrUpdateAll(ticketList);
                        mAdapter.notifyDataSetChanged();
                    }
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                    break;
                // Swaps the list for the no-result view and sets isScrollBottom, so scrolling
                // cannot start a load-more.
                case NO_DATA:
                    loadingBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    isScrollBottom = true;
                    break;
                case LOAD_MORE_FAIL:
                    // Undoes loadMore's increment so the next scroll retries the same page: with
                    // page at 1, loadMore asks for 2; on failure page returns to 1, and the retry
                    // asks for 2 again.
                    page--;
                    refreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    addFooterView(mActivity.getString(R.string.sLoadFailed));
                    break;
                case LOAD_MORE_DATA:
                    refreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    List<MyOrderBean> moreDataList = (List<MyOrderBean>) msg.obj;
                    if (moreDataList != null)
                    {
                        mAdapter.notifyDataSetChanged();
                        OrderOperDb.getInstance()
                                .saveOrUpdateAll(moreDataList);
                    }
                    break;
                // isNotMoreData and isScrollBottom both block onScrollToLast until initData clears
                // them; the footer then shows the end-of-data text.
                case NO_MORE_DATA:
                    isNotMoreData = true;
                    isScrollBottom = true;
                    refreshListView.onRefreshComplete();
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    break;
                case LOCAL_DATA:
                    List<MyOrderBean> localData = (List<MyOrderBean>) msg.obj;
                    if (localData != null && localData.size() != 0) {
                        loadFailView.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        };
    };
    /**
     * Starts a fresh page-0 load and opens a new request generation. isNotMoreData and
     * isScrollBottom are cleared so paging can resume after the refresh.
     */
    private void initData()
    {
        isNotMoreData = false;
        isScrollBottom = false;
        requestFlag++;
        // Captured as final so the callback can tell whether it still belongs to the latest
        // refresh.
        final int request = requestFlag;
        isLoadingMore = true;
        page = 0;
        HttpServicesImp.getInstance().getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isLocal) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("orderInfor");
                    Gson gson = new Gson();
                    List<MyOrderBean> ticketList = gson.fromJson(jsonArray.toString(), new TypeToken<List<MyOrderBean>>() {
                    }.getType());
                    // The response is parsed before this check, but nothing is posted if a newer
                    // initData has started, so a late reply cannot overwrite newer results.
                    if (request != requestFlag) {
                        return;
                    }
                    Message msg = mHandler.obtainMessage();
                    if (ticketList == null || ticketList.size() == 0) {
                        msg.what = NO_DATA;
                    } else {
                        msg.obj = ticketList;
                        msg.what = INIT_DATA;
                    }
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (request != requestFlag) {
                        return;
                    }
                    // A parse failure counts as "no data" when the result came locally (isLocal)
                    // and as a load failure when it came from the network.
                    if (isLocal) {
                        mHandler.sendEmptyMessage(NO_DATA);
                    } else {
                        mHandler.sendEmptyMessage(LOAD_FAIL);
                    }
                }
            }

            @Override
            public void onFailure(HttpException ex, String errorMsg) {
                if (request != requestFlag) {
                    return;
                }
                mHandler.sendEmptyMessage(LOAD_FAIL);

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {

            case com.synoria.worldlist.R.id.layout_fail:
                resetData();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // Runs initData after a one-second delay on mHandler, so the pull-to-refresh indicator
        // stays visible at least that long.
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                initData();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
    }

    /**
     * Called by the adapter when the last row becomes visible. The guard admits at most one
     * load-more at a time and none once the end of the data is reached.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer lastVisibleItemPosition) {
            if (!isLoadingMore && !isScrollBottom &&!isNotMoreData )
            {
                // Set before the request starts, so repeated scroll callbacks while it runs are
                // ignored.
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMore();
            }
        }
    };
    /**
     * Requests the page after the current one. It reuses the current requestFlag without bumping
     * it, so a refresh started meanwhile makes this reply stale.
     */
    private void loadMore()
    {

        page = page + 1;
        final int request = requestFlag;
        HttpServicesImp.getInstance().getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isLocal) {
                Debuglog.i("@@@", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("orderInfor");
                    Gson gson = new Gson();
                    List<MyOrderBean> ticketList = gson.
                            fromJson(jsonArray.toString(), new TypeToken<List<MyOrderBean>>() {
                            }.getType());
                    if (request != requestFlag) {
                        return;
                    }
                    Message msg = mHandler.obtainMessage();
                    if (ticketList == null || ticketList.size() == 0) {
                        msg.what = NO_MORE_DATA;
                    } else {
                        msg.what = LOAD_MORE_DATA;
                    }
                    // Attached in both branches; the NO_MORE_DATA handler simply ignores it.
                    msg.obj = ticketList;
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (request != requestFlag) {
                        return;
                    }
                    if (isLocal) {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    } else {
                        mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                    }
                }
            }
            @Override
            public void onFailure(HttpException ex, String errorMsg) {
                mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                Debuglog.i("@@@", errorMsg);
            }
        });
    }
}
