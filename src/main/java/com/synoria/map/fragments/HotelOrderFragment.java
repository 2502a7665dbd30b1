/*
 * Lists the user's orders of a single type, fetched page by page from a remote service and saved
 * through OrderOperDb, and sends each row click to a detail or payment screen. initData loads the
 * first page and loadMore each following page; both post their results as messages to mHandler.
 * The handler updates the list, which views are shown (spinner, fail view, empty view, footer) and
 * the paging flags. requestFlag works as a generation counter, so responses to requests superseded
 * by a newer initData are dropped. onCreateView builds the views first, and onActivityCreated then
 * creates the adapter, wires the scroll-to-last callback that drives loadMore and starts the first
 * load.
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

import com.common.CommonApplication;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.db.OrderOperDb;
import com.synoria.map.CreditCardPayActivity;
import com.synoria.map.HotelOrderDetailActivity;
import com.synoria.map.adapters.OrderAdapter;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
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

public class HotelOrderFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    /**
     * One footer instance reused for the loading, no-more-data and load-failed messages; the tag
     * lets addFooterView find out whether it is already attached.
     */
    private View footerView;
    private String footerTag = "footerview";

    private PullToRefreshListView refreshListView;
    private ListView refreshableView;

    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private ProgressBar loadingBar;

    private View noResultView;
    private View loadFailView;

    /**
     * Index of the last page requested; initData sets it to 0, loadMore increments it first and
     * LOAD_MORE_FAIL steps it back.
     */
    private int page = 0;
    private int count = 10;
    private List<MyOrderBean> mList = new ArrayList<>();
    /**
     * Set while a request is in flight so scroll-to-last events do not start a second one; each
     * result message clears it.
     */
    private boolean isLoadingMore;
    /**
     * Together with isNotMoreData, stops onScrollToLast from paging once the handler reports no
     * data or no more data.
     */
    private boolean isScrollBottom;
    private boolean isNotMoreData;
    /**
     * Bumped only by initData; each callback compares the value it captured with the current one
     * and sends nothing on a mismatch.
     */
    private int requestFlag = 0;
    private Activity mActivity;
    private OrderAdapter mAdapter;
    /**
     * Order type sent to the server and used for the local query; the click handler compares each
     * row's own type against the same kind of string.
     */
    private String type ="Expedia";
    String hotelThumUrl="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        View rootView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view,null);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView){
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        // Clearing the listener leaves the footer with no click action.
        footerView.setOnClickListener(null);

        refreshListView = (PullToRefreshListView)rootView.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Only pull-from-start is enabled, so onPullUpToRefresh stays unused and paging is driven
        // by the adapter's scroll-to-last callback.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();

        noResultView = rootView.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView)rootView.findViewById(R.id.first_tooltip_tv);
        firstToolTipTv.setText(R.string.sNoOrder);
        secondToolTipTv = (TextView)rootView.findViewById(R.id.second_tooltip_tv);
        loadingBar = (ProgressBar)rootView.findViewById(R.id.progress_img);

        loadFailView = rootView.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the pull-to-refresh header
                MyOrderBean bean = mList.get(position - 1);
                String type = bean.getType();
                Intent intent = new Intent();
                if (TextUtils.equals(type, "Ecab")) {

                } else if (TextUtils.equals(type, "Expedia")) {
                    // An itinerary id of -1 or 0 takes the else branch to payment; any other id
                    // opens the detail screen.
                    if (bean.getExpedia().getItineraryId() != -1 && bean.getExpedia().getItineraryId() != 0) {
                        intent.setClass(mActivity, HotelOrderDetailActivity.class);
                        intent.putExtra("expediaOrderBean", bean.getExpedia());
                        // With additional info present, the detail screen starts only after
                        // getNativeData has added the thumbnail and address; otherwise both extras
                        // are empty strings and it starts at once.
                        if (bean.getExpedia()!=null&&bean.getExpedia().getAdditionalInfo()!=null){
                            StaticPOIInfo staticInfo=new StaticPOIInfo();
                            staticInfo.m_sStaticName=bean.getExpedia().getAdditionalInfo().getStaticName();
                            // The static coordinates are cast to int, so any fractional part is
                            // dropped before the lookup.
                            staticInfo.m_nStaticLat= (int) bean.getExpedia().getAdditionalInfo().getStaticLat();
                            staticInfo.m_nStaticLng= (int) bean.getExpedia().getAdditionalInfo().getStaticLng();
                            getNativeData(staticInfo,intent);
                        }else{
                            intent.putExtra("orderThumb", "");
                            intent.putExtra("hotelWholeAddress", "");
                            startActivity(intent);
                        }
                    } else {
                        // order not booked yet: go to payment
                        intent.setClass(mActivity, CreditCardPayActivity.class);
                        intent.putExtra("orderInfor", bean);
                        intent.putExtra("Expedia", true);
                        intent.putExtra("FromOrderList", true);
                        intent.putExtra("price", bean.getExpedia().getChargeableRate());
                        intent.putExtra("unit", UnitConvert.getCurrencyByStr(bean.getExpedia().getChargeableCurrency()));
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(type, "Viator")) {
                }
            }
        });
    }

    // Resolves the hotel POI natively to fill in its full address before opening the detail screen
    public void getNativeData(final StaticPOIInfo staticPOIInfo,final Intent intent) {
        // The lookup runs on whatever thread zorroHandler's Looper belongs to, and startActivity
        // is called from there too. It takes the first element of the recommendation result, so it
        // expects the lookup to return at least one entry.
        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {
                long[] ids = new long[1];
                long id = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                ids[0] = id;
                RecommendPOIBean[] recormmendList = CTopWnd.GetRecommendInfoByPoiIds(ids);
                // Also stored in the hotelThumUrl field, though only the intent extra is read in
                // this class.
                hotelThumUrl = Tools.getOnlinePicUrl(recormmendList[0].m_sOnlineRelativePath, recormmendList[0].m_lPicId + "", false);
                intent.putExtra("orderThumb", hotelThumUrl);
                POIDetailInfoBean poidbean = CTopWnd.GetPoiDetailById((int)recormmendList[0].m_lItemId, recormmendList[0].m_fPtX, recormmendList[0].m_fPtY,0, recormmendList[0].m_OrigPoitype,0,0);
                intent.putExtra("hotelWholeAddress", poidbean.m_strAddress);
                startActivity(intent);
            }
        });
    }

    /**
     * Message codes for mHandler; the order of the numbers carries no meaning, only their being
     * distinct.
     */
    private final int LOAD_FAIL = 1;
    private final int INIT_DATA = 2;
    private final int LOAD_MORE_FAIL = 4;
    private final int LOAD_MORE_DATA = 5;
    private final int NO_MORE_DATA = 6;
    private final int NO_DATA = 3;
    private final int LOCAL_DATA = 7;
    /**
     * Made with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment, and all view and list changes below run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_FAIL:
                    isLoadingMore = false;
                    // initData set page back to 0; paging goes on after the last page still shown.
                    page = Math.max(mList.size() - 1, 0) / count;
                    refreshListView.onRefreshComplete();
                    loadingBar.setVisibility(View.GONE);
                    // The fail view replaces the list only when nothing is shown; a failed refresh
                    // of a filled list keeps the old rows.
                    if (mList.size() == 0) {
                        loadFailView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                    noResultView.setVisibility(View.GONE);
                    break;
                case INIT_DATA:
                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.onRefreshComplete();
                    // A first-page result replaces the list instead of adding to it; NO_DATA is
                    // sent for an empty result, so list is non-null in practice.
                    mList.clear();
                    List<MyOrderBean> list = (List<MyOrderBean>) msg.obj;
                    if (list != null) {
                        mList.addAll(list);
                        // Rows are saved to the local store as they arrive, on the handler's
                        // thread.
                        OrderOperDb.getInstance().saveOrUpdateAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                    break;
                case LOCAL_DATA:
                    // Unlike INIT_DATA this adds to the current rows and leaves the list as it is
                    // when the result is empty.
                    List<MyOrderBean> orderBeen = (List<MyOrderBean>) msg.obj;
                    if (orderBeen != null && orderBeen.size() != 0) {
                        loadFailView.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        mList.addAll(orderBeen);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case NO_DATA:
                    loadingBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    // Blocks scroll-triggered paging until initData or resetData clears the flag.
                    isScrollBottom = true;
                    break;
                case LOAD_MORE_FAIL:
                    refreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    // Undoes the increment made in loadMore, so the next scroll to the end asks
                    // for the same page again.
                    page--;
                    addFooterView(mActivity.getString(R.string.sLoadFailed));
                    break;
                case LOAD_MORE_DATA:
                    refreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    List<MyOrderBean> listMore = (List<MyOrderBean>) msg.obj;
                    // loadMore sends NO_MORE_DATA for a null or empty list, so this case normally
                    // receives a non-empty one.
                    if (listMore == null)
                        return;
                    mList.addAll(listMore);
                    mAdapter.notifyDataSetChanged();
                    OrderOperDb.getInstance().saveOrUpdateAll(listMore);
                    break;
                case NO_MORE_DATA:
                    // Stops further paging. Only initData or resetData clear isNotMoreData and
                    // isScrollBottom.
                    isNotMoreData = true;
                    isScrollBottom = true;
                    refreshListView.onRefreshComplete();
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // The views already exist because onCreateView runs first; the adapter must be attached
        // before initData so the first result has something to notify.
        mAdapter = new OrderAdapter(getActivity(), mList);
        refreshListView.setAdapter(mAdapter);
        mAdapter.setCallback(callback);
        // The adapter receives both the callback and the inner list, which it uses to report when
        // the last row is reached.
        mAdapter.setListView(refreshableView);
        initData();
    }

    /**
     * Retry entry point from the fail view: shows only the spinner, then reloads from page 0.
     */
    public void resetData(){
        isLoadingMore = false;
        isScrollBottom = false;
        isNotMoreData = false;
        page = 0;
        loadingBar.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        initData();
    }

    private void addFooterView(String tip) {
        // Checking by tag before adding keeps repeated calls from attaching the footer more than
        // once; a null tip keeps the previous text.
        View view = refreshableView.findViewWithTag(footerTag);
        if (view == null) {
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (tip != null) {
            textView.setText(tip);
        }
    }


    private void initData() {
        HttpServicesImp httpServicesImp = HttpServicesImp.getInstance();
        isNotMoreData = false;
        isScrollBottom = false;
        // Drops any no-more-data or failure footer left from the previous session before
        // reloading.
        refreshableView.removeFooterView(footerView);
        // Any loadMore still in flight captured the old value, so its response is discarded once
        // this request has started.
        requestFlag++;
        final int request = requestFlag;
        // Set during the initial load so scrolling to the end cannot start loadMore before page 0
        // returns.
        isLoadingMore = true;
        page = 0;
        httpServicesImp.getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isLastPage) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray jsonArr = jsonObj.getJSONArray("orderInfor");
                    List<MyOrderBean> list = new Gson().fromJson(jsonArr.toString(), new TypeToken<List<MyOrderBean>>() {
                    }.getType());
                    // ignore responses of superseded requests
                    if (request == requestFlag) {
                        Message msg = mHandler.obtainMessage();
                        // An empty array becomes NO_DATA, which shows the empty view and stops
                        // paging.
                        if (list == null || list.size() == 0) {
                            msg.what = NO_DATA;
                        } else {
                            msg.what = INIT_DATA;
                            msg.obj = list;
                        }
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (request == requestFlag) {
                        // When the body cannot be parsed, the callback's isLastPage flag decides
                        // between the empty view and the fail view.
                        if (isLastPage) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else
                            mHandler.sendEmptyMessage(LOAD_FAIL);

                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String content) {
                if (request == requestFlag) {
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                }
            }
        });
    }

    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(final Integer i) {
            // Any of the three flags means a request is running or paging has ended; the index
            // argument is not used.
            if (isLoadingMore || isScrollBottom || isNotMoreData)
                return;
            // Set before the request goes out, so repeated scroll events during loading are
            // ignored.
            isLoadingMore = true;
            addFooterView(mActivity.getString(R.string.loading));
            loadMore();

        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == com.synoria.worldlist.R.id.layout_fail) {
            resetData();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Runs initData after one second through mHandler; the refresh indicator is closed by
        // whichever result message then arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    private void loadMore() {
        // Increment before the request: after initData left page at 0, the first loadMore asks for
        // page 1.
        page++;
        // Captured without incrementing, so only a later initData can invalidate this response.
        final int request = requestFlag;
        HttpServicesImp.getInstance().getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isLastPage) {
                Debuglog.i("@@@", result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray jsonArr = jsonObj.getJSONArray("orderInfor");
                    List<MyOrderBean> list = new Gson().fromJson(jsonArr.toString(), new TypeToken<List<MyOrderBean>>() {
                    }.getType());

                    if (request == requestFlag) {

                        Message msg = mHandler.obtainMessage();
                        // An empty or null page ends paging through NO_MORE_DATA; any other page
                        // goes to LOAD_MORE_DATA with the list attached.
                        if (list == null || list.size() == 0) {
                            msg.what = NO_MORE_DATA;
                        } else
                            msg.what = LOAD_MORE_DATA;
                        msg.obj = list;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (request == requestFlag) {
                        // On a parse failure, a last-page flag ends paging instead of reporting a
                        // failure, so no retry footer appears.
                        if (isLastPage) {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        } else
                            mHandler.sendEmptyMessage(LOAD_MORE_FAIL);

                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String content) {
                if (request == requestFlag) {
                    mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                }
                Debuglog.i("@@@", content);
            }
        });
    }

    private void getLocalList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads on a new thread and posts only when rows are found, so an empty local
                // store leaves the screen unchanged.
                List<MyOrderBean> orderBeen = OrderOperDb.getInstance().findAllOrderByType(type);
                if (orderBeen != null && orderBeen.size() != 0) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOCAL_DATA;
                    msg.obj = orderBeen;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

}
