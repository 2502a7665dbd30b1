/*
 * Shows the user's orders in a pull-to-refresh list, fetched from the server 10 at a time and also
 * saved to and read from a local database. onActivityCreated sets up the adapter and starts two
 * loads at once: initData asks the server for page 0, and getLocalList reads saved orders on a
 * worker thread. Each result that is posted arrives as a Message at mHandler, which updates mList
 * and the adapter and decides which of the spinner, list, failure view and empty view is visible.
 * Later pages come from the adapter's scroll-to-last callback calling loadMore, gated by three
 * flags, and requestFlag lets each initData discard replies to earlier requests.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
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
import com.synoria.map.AttractionOrderDetailActivity;
import com.synoria.map.HotelOrderDetailActivity;
import com.synoria.map.adapters.OrderAdapter;
import com.synoria.map.bean.MyOrderBean;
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

public class AllOrderFragment extends Fragment implements View.OnClickListener
        ,PullToRefreshBase.OnRefreshListener2<ListView> {
    private Activity mActivity;
    private OrderAdapter mAdapter;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;

    private View footerView;
    private View loadFailView;
    private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private ProgressBar loadingBar;
    /**
     * Set true by NO_DATA and NO_MORE_DATA; while true, onScrollToLast starts no page load.
     */
    private boolean isScrollBottom;
    /**
     * Set only by NO_MORE_DATA; cleared again by initData and resetData.
     */
    private boolean isNotMoreData;

    /**
     * addFooterView searches the list for this tag to tell whether the footer is already attached,
     * so it is added at most once.
     */
    private String footerTag = "footerview";
    /**
     * Zero-based page index sent to the server, with count as the page size, so page 2 asks for
     * orders 20 to 29.
     */
    private int page = 0;
    private int count = 10;
    private List<MyOrderBean> mList = new ArrayList<MyOrderBean>();
    /**
     * Generation counter: initData raises it, and every callback compares it with the value it
     * captured, dropping its reply if they differ.
     */
    private int requestFlag = 0;

    /**
     * Starts true so scrolling cannot page before the first page arrives; only INIT_DATA,
     * LOAD_MORE_DATA and LOAD_MORE_FAIL set it false, so after LOAD_FAIL or NO_DATA paging stays
     * off until a later initData succeeds.
     */
    private boolean isLoadingMore = true;//防止不停向上滑滑动，加载很多页

    /**
     * Passed unchanged as the filter to both the server request and the database query; nothing in
     * this class assigns it, so it stays null here.
     */
    private String type = null;

    /**
     * Distinct what codes for messages to mHandler; each one selects a case in handleMessage.
     */
    private final int LOAD_FAIL = 0x1;
    private final int INIT_DATA = 0x2;
    private final int LOAD_MORE_FAIL = 0x4;
    private final int LOAD_MORE_DATA = 0x5;
    private final int NO_MORE_DATA = 0x6;
    private final int NO_DATA = 0x3;
    private final int LOCAL_DATA = 0x7;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, null);
        initView(view);
        return view;
    }


    private void initView(View view){
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);

        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Only the pull-down gesture is enabled, so refresh goes through onPullDownToRefresh and
        // paging relies on the scroll callback instead.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);

        refreshableView = refreshListView.getRefreshableView();

        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView)view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView)view.findViewById(R.id.second_tooltip_tv);
        firstToolTipTv.setText(R.string.sNoOrder);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(this);

        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mList indexes: position 1 maps to mList index 0.
                int pos = position - 1 ;
                MyOrderBean orderBean = mList.get(pos);
                String type = orderBean.getType();
                orderBean.getPayStatus();
                Intent intent = new Intent();
                // The order's type string picks the detail screen: one type opens
                // HotelOrderDetailActivity, one opens AttractionOrderDetailActivity, and any other
                // type does nothing.
                if(TextUtils.equals(type, "Ecab")){
                    // Ecab orders open no detail page
                }else if(TextUtils.equals(type, "Expedia")){
                    intent.setClass(mActivity, HotelOrderDetailActivity.class);
                    intent.putExtra("MyOrderBean", orderBean);
                    startActivity(intent);
                }else if(TextUtils.equals(type, "Viator")){
                    // Without a voucher key the tap is ignored and no detail screen opens.
                    if(TextUtils.isEmpty(orderBean.getViator().getVoucherKey())){
                        return;
                    }
                    intent.setClass(mActivity, AttractionOrderDetailActivity.class);
                    intent.putExtra("MyOrderBean", orderBean);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // The adapter is given mList itself, so handler changes to mList show up after
        // notifyDataSetChanged.
        mAdapter = new OrderAdapter(getActivity(), mList);
        refreshListView.setAdapter(mAdapter);
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        // The network and database loads run at once and may finish in either order; the
        // LOCAL_DATA case handles both orders.
        initData();
        getLocalList();
    }

    /**
     * Called when the failure view is tapped: hides every view except the spinner, then reloads
     * from page 0.
     */
    private void resetData(){
        isLoadingMore = true;
        isScrollBottom = false;
        isNotMoreData = false;
        page = 0;
        loadingBar.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        initData();
    }

    /**
     * A null tip leaves the footer's current text as it is.
     */
    private void addFooterView(String tip){
        if(refreshableView.findViewWithTag(footerTag) == null){
            refreshableView.addFooterView(footerView);
        }
        TextView tv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if(tip != null){
            tv.setText(tip);
        }
    }

    /**
     * Restarts paging from page 0 and drops the footer; mList keeps its contents until INIT_DATA
     * replaces them.
     */
    private void initData(){
        isNotMoreData = false;
        isScrollBottom = false;
        refreshableView.removeFooterView(footerView);
        // Raising the counter here also invalidates any loadMore still running, because loadMore
        // captured the older value.
        requestFlag++;
        final int request = requestFlag;
        isLoadingMore = true;
        page = 0;
        HttpServicesImp.getInstance().getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isBreakNet) {
                try{
                    JSONObject object = new JSONObject(result);
                    // Any parse error, including a reply without an orderInfor array, goes to the
                    // catch block below.
                    JSONArray array = object.getJSONArray("orderInfor");
                    Gson gson = new Gson();
                    List<MyOrderBean>orderList = gson.fromJson(array.toString(),
                            new TypeToken<List<MyOrderBean>>() {
                            }.getType());
                    // Parsing runs before this check, so a stale reply is parsed and then dropped.
                    if(request == requestFlag){
                        Message msg = mHandler.obtainMessage();
                        if(orderList == null || orderList.size() == 0){
                            msg.what = NO_DATA;
                        }else{
                            msg.what = INIT_DATA;
                            msg.obj = orderList;
                        }
                        mHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(request == requestFlag){
                        // When the callback reports isBreakNet, an unreadable reply shows the
                        // empty view instead of the failure view.
                        if(isBreakNet){
                            mHandler.sendEmptyMessage(NO_DATA);
                        }else{
                            mHandler.sendEmptyMessage(LOAD_FAIL);
                        }

                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(request == requestFlag){
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == com.synoria.worldlist.R.id.layout_fail){
            resetData();
        }
    }

    /**
     * Never reached while the mode is PULL_FROM_START, since pulling up is disabled.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // initData runs one second after the pull starts; the refresh header then stays until a
        // handler case calls onRefreshComplete.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 1000);
    }




    private void loadMore(){
        // The page is advanced before the request: after page 0 this asks for page 1, and if that
        // fails LOAD_MORE_FAIL sets it back to 0 so the retry asks for page 1 again.
        page++;
        // Captures requestFlag without raising it, so a pull-down refresh started meanwhile makes
        // this reply stale.
        final int request = requestFlag;
        HttpServicesImp.getInstance().getOrderByTypeByPage(page, count , type, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isBreakNet) {
                Debuglog.i("@@@", result);
                try{
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("orderInfor");
                    Gson gson = new Gson();
                    List<MyOrderBean>orderList = gson.fromJson(array.toString(),
                            new TypeToken<List<MyOrderBean>>() {
                            }.getType());
                    if(request == requestFlag){
                        Message msg = mHandler.obtainMessage();
                        if(orderList == null || orderList.size() == 0){
                            msg.what = NO_MORE_DATA;
                        }else{
                            msg.what = LOAD_MORE_DATA;
                        }
                        // Attached for both outcomes, though the NO_MORE_DATA case does not read
                        // it.
                        msg.obj = orderList;
                        mHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(request == requestFlag){
                        if(isBreakNet){
                            // As in initData, isBreakNet turns an unreadable reply into the end of
                            // the list rather than a failure.
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }else{
                            mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                        }

                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(request == requestFlag){
                    mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                }
                Debuglog.i("@@@", msg);
            }
        });
    }

    /**
     * Reads saved orders on a worker thread and hands them to mHandler; if nothing is stored, no
     * message is sent and the screen waits for the network.
     */
    private void getLocalList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MyOrderBean> orderList = OrderOperDb.getInstance().findAllOrderByType(type);
                if(orderList == null || orderList.size() == 0){
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = LOCAL_DATA;
                msg.obj = orderList;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created without a Looper argument, so it runs messages on the thread that built the
     * fragment; all view and mList changes in this class happen here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_FAIL:
                    refreshListView.onRefreshComplete();
                    loadingBar.setVisibility(View.GONE);
                    // Cached orders already on screen stay visible after a failed reload; the
                    // failure view appears only when mList is empty.
                    if(mList.size() == 0){
                        loadFailView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                    noResultView.setVisibility(View.GONE);
                    break;
                case INIT_DATA:
                    // Clearing the flag enables paging; mList is cleared first so this page
                    // replaces any cached or earlier rows.
                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.onRefreshComplete();
                    mList.clear();
                    List<MyOrderBean> orderList = (List<MyOrderBean>) msg.obj;
                    if(orderList != null){
                        mList.addAll(orderList);
                        // Each fetched page is written to the database, which is what getLocalList
                        // reads on a later launch.
                        OrderOperDb.getInstance().saveOrUpdateAll(orderList);
                        mAdapter.notifyDataSetChanged();
                    }
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                    break;
                case NO_DATA:
                    loadingBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.GONE);
                    refreshListView.onRefreshComplete();
                    noResultView.setVisibility(View.VISIBLE);
                    // Blocks paging; isLoadingMore stays true as well until a later initData
                    // succeeds.
                    isScrollBottom = true;
                    break;
                case LOAD_MORE_FAIL:
                    refreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    // isNotMoreData stays false, so scrolling to the end again retries the same
                    // page. loadMore already advanced page, so it is stepped back here.
                    page--;
                    addFooterView(mActivity.getString(R.string.sLoadFailed));
                    break;
                case LOAD_MORE_DATA:
                    refreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    List<MyOrderBean> moreList = (List<MyOrderBean>) msg.obj;
                    if(moreList != null){
                        mList.addAll(moreList);
                        mAdapter.notifyDataSetChanged();
                        // Each page is appended in arrival order and saved just like the first
                        // page.
                        OrderOperDb.getInstance().saveOrUpdateAll(moreList);
                    }
                    break;
                case NO_MORE_DATA:
                    // Both flags block further paging until resetData or the next initData clears
                    // them.
                    isNotMoreData = true;
                    isScrollBottom = true;
                    refreshListView.onRefreshComplete();
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    break;
                case LOCAL_DATA:
                    List<MyOrderBean> localList = (List<MyOrderBean>) msg.obj;
                    // Cached rows are used only when nothing is on screen yet: if the first page
                    // arrived first, this message is ignored; if the cache arrives first,
                    // INIT_DATA later replaces it.
                    if(localList == null || localList.size() == 0 || mList.size() > 0){
                        return;
                    }
                    loadFailView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    // Shown only while mList is still empty.
                    mList.addAll(localList);
                    mAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };


    /**
     * The adapter calls this when the list reaches its last row; it is the only path to loadMore.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            if(isLoadingMore || isScrollBottom || isNotMoreData){
                return;
            }
            // Set before the request so repeated scroll events cannot start overlapping page
            // loads; the handler clears it when the page succeeds or fails.
            isLoadingMore = true;
            addFooterView(mActivity.getString(R.string.loading));
            loadMore();
        }

    };
}
