/*
 * Shows the signed-in user's e-cab orders in a paged list and, when a row is tapped, opens the
 * screen that matches that order's live ride state. Each time the fragment resumes, initData loads
 * from the first page, and its server callback passes the result to getDataSuccess or
 * getDataFailed. When the list is scrolled to its end, the adapter's callback advances pageNum and
 * asks for the next page. The scroll callback and the result handlers share isLoadingMore and
 * isScrollBottom, which keep a second load-more from starting while one is running and stop
 * further loads after the last page. Tapping a row queries the ride again, copies the returned
 * car, driver and fare fields onto the stored order, then picks an activity from the pay status
 * and the ride state.
 */
package com.synoria.taxi.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.adapters.OrderAdapter;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.ECabOrderDetailActivity;
import com.synoria.taxi.activitys.ECabPayActivity;
import com.synoria.taxi.activitys.ECabReceiveOrderInfoActivity;
import com.synoria.taxi.bean.ECabDriverInfoBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.NoDoubleClickUtils;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECabOrderFragment extends Fragment  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    private static final String TAG = "ECabOrderFragment";
    /**
     * INIT_DATA and LOAD_MORE_DATA are passed to initData and handed back to getDataSuccess, where
     * they decide whether the batch replaces the list or is appended to it.
     */
    public static final int INIT_DATA = 1;
    public static final int LOAD_MORE_DATA = 2;
    private Context mContext;
    private View view;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    /**
     * Rows asked for per request; it is also the threshold below which a non-empty batch is
     * treated as the final page.
     */
    private int pageCount = 100;
    /**
     * One-based page counter; the request sends pageNum - 1, so the first page goes to the server
     * as page 0.
     */
    private int pageNum = 1;
    /**
     * Rows backing the adapter; load-more batches are appended here and item clicks read their
     * order from here.
     */
    private List<MyOrderBean> mList = new LinkedList<>();
    private OrderAdapter adapter;
    private View footerView;
    /**
     * addFooterView looks the footer up by this tag to tell whether it is already attached.
     */
    private String footerTag = "footerview";
    private View loadFailedView;
    private View noOrderView;
    private View loadingProgressBar;
    private long userId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ecab_order_list, container, false);
        // mContext has to be set before initView, which uses it to inflate the footer and to build
        // the adapter.
        mContext = getActivity();
        userId = SettingUtil.getInstance().getUserId();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, so the list is fetched again after returning from a
        // pay or detail screen.
        initData(INIT_DATA);
    }

    public void initView(View view) {
        noOrderView = view.findViewById(com.synoria.worldlist.R.id.no_result);
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        loadingProgressBar = view.findViewById(com.chad.library.R.id.loading_progress);
        // The progress indicator stays visible until the first result; getDataSuccess and
        // getDataFailed both hide it.
        loadingProgressBar.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view.findViewById(com.synoria.worldlist.R.id.no_order);
        textView.setText(getText(R.string.sNoOrder));
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.my_order_flush_list);
        // Pull gestures are switched off; paging is driven only by the adapter's scroll-to-last
        // callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnItemClickListener(this);
        refreshableView = refreshListView.getRefreshableView();
        refreshableView.setOnItemLongClickListener(this);
        adapter = new OrderAdapter(mContext, mList);
        // The adapter receives the callback and the list view so it can report when the last row
        // has been reached.
        adapter.setCallback(callback);
        adapter.setListView(refreshableView);
        refreshListView.setAdapter(adapter);
        loadFailedView = view.findViewById(com.synoria.worldlist.R.id.load_failed);
        // Tapping the failure view retries the load through onClick.
        loadFailedView.setOnClickListener(this);
    }

    /**
     * Attaches the footer at most once, found by its tag, then sets its label; passing null keeps
     * the label already shown.
     */
    private void addFooterView(String foot) {
        if (refreshableView.findViewWithTag(footerTag) == null) {
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (foot != null)
            textView.setText(foot);
    }

    /**
     * isScrollBottom marks that the last page has arrived; isLoadingMore marks that a load-more
     * request is in progress.
     */
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer value) {
            // isLoadingMore is cleared in getDataSuccess; isScrollBottom is cleared when initData
            // runs with INIT_DATA.
            if (!isLoadingMore && !isScrollBottom) {//判断标记避免下拉时重复发送loadData事件
                isLoadingMore = true;
                addFooterView(mContext.getString(R.string.loading));
                loadMoreData();
            }
        }
    };

    /**
     * pageNum is advanced here, and initData asks the server for that page (counted from 0 there).
     */
    public void loadMoreData() {
        // The counter moves before the request is sent; for example, going from 1 to 2 means the
        // server is asked for page 1.
        pageNum++;
        initData(LOAD_MORE_DATA);
    }


    /**
     * Requests one page of "ECab" orders, pageCount rows long, and parses the "orderInfor" array
     * into MyOrderBean objects with Gson. The beans go to getDataSuccess along with the same flag,
     * while an HTTP failure or any exception thrown during parsing or handling goes to
     * getDataFailed.
     */
    public void initData(final int flag) {
        // A first load starts again from the first page.
        if (flag == INIT_DATA) {
            pageNum = 1;
            isScrollBottom = false;
        }
        //根据类型查询，订单
        HttpServicesImp.getInstance().getOrderByTypeByPage(pageNum - 1, pageCount, "ECab", new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String responseStr, boolean isCaChe) {
                Debuglog.i("@@##", "eCab Order List-->" + responseStr);
                try {
                    JSONObject object = new JSONObject(responseStr);
                    JSONArray jsonArray = object.getJSONArray("orderInfor");
                    Gson gson = new Gson();
                    // Gson needs a TypeToken here because the element type of a generic List is
                    // erased at runtime.
                    TypeToken<List<MyOrderBean>> typeToken = new TypeToken<List<MyOrderBean>>() {
                    };
                    List<MyOrderBean> list = gson.fromJson(jsonArray.toString(), typeToken.getType());
                    getDataSuccess(list, flag);
                } catch (Exception e) {
                    getDataFailed();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                getDataFailed();
            }
        });


    }

    public void getDataSuccess(List<MyOrderBean> list, int flag) {
        // The progress view is checked for null here, unlike in getDataFailed.
        if (loadingProgressBar != null)
            loadingProgressBar.setVisibility(View.GONE);
        isLoadingMore = false;
        loadFailedView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.VISIBLE);
        if (list != null && list.size() > 0) {
            noOrderView.setVisibility(View.GONE);
            // Each order's own id is copied into its ECab object as oid, which onItemClick later
            // sends to queryECabRide.
            for (int i = 0; i < list.size(); i++) {
                long id = list.get(i).getId();
                list.get(i).getECab().setOid(id);//这里要将主表的订单ID帮到子表中去
            }
            // Any non-empty batch of fewer than pageCount (100) rows counts as the last one and stops
            // further load-more requests.
            if (list.size() < pageCount) {
                isScrollBottom = true;
                addFooterView(mContext.getString(R.string.sNoMoreData));
            }

            // A load-more batch is appended to mList and the adapter refreshed; a first load hands
            // the batch to adapter.setData instead.
            if (flag == LOAD_MORE_DATA) {
                mList.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                adapter.setData(list);
            }
        } else {
            // An empty batch on a first load shows the no-order view. On load-more it marks the
            // end instead: for example, 100 rows on page 1 followed by 0 rows on page 2 shows the
            // no-more-data footer.
            if (flag == INIT_DATA) {
                noOrderView.setVisibility(View.VISIBLE);
            } else if (flag == LOAD_MORE_DATA) {
                isScrollBottom = true;
                addFooterView(mContext.getString(R.string.sNoMoreData));
            }
        }
    }

    /**
     * Shows the retry view and hides both the list and the progress indicator, whichever flag the
     * failed request carried.
     */
    public void getDataFailed() {
        loadFailedView.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rapid repeated taps are ignored.
        if (NoDoubleClickUtils.isDoubleClick()){return;}
        // Row positions run one ahead of mList indices, so position 1 reads mList.get(0); the same
        // offset is used throughout the callback.
        final MyOrderBean myOrderBean=mList.get(position-1);
        // payStatus is read before the request goes out and is used inside the response callback
        // to choose the branch.
        String payStatus=myOrderBean.getPayStatus();
        final ECabOrderBean eCabOrderBean=myOrderBean.getECab();
        // The processing dialog is dismissed first thing in both the success and the failure
        // callback.
        DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sProcessing), true);
        // The oid sent here is the order id that getDataSuccess copied into the ECab object.
        HttpServicesImp.getInstance().queryECabRide(eCabOrderBean.getUserId(),eCabOrderBean.getOid()+"", new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String responseStr, boolean isCaChe) {
                DialogShowLogic.dimissDialog();
                Debuglog.i("@@##","Query CallBack-->"+responseStr);
                try {
                    JSONObject object=new JSONObject(responseStr);
                    String code=object.optString("code");
                    // When the code is not "00", the callback returns with the dialog already
                    // dismissed and no screen opened.
                    if(!code.equals("00")){
                        return;
                    }
                    JSONObject jsonObjectRide=object.optJSONObject("ride");
                    String newState=jsonObjectRide.optString("state");
                    // The raw ride state is mapped through OrderLogic; the unmapped newState is
                    // kept for the ON_GOING branch.
                    String state= OrderLogic.getECabOrderState(newState);
                    String carBrand=jsonObjectRide.optString("carBrand");
                    String carColor=jsonObjectRide.optString("carColor");
                    String carId=jsonObjectRide.optString("carID");
                    String driverPhone=jsonObjectRide.optString("driverPhone");
                    String driverId=jsonObjectRide.optString("driverId");
                    String fareAmount=jsonObjectRide.optString("fareAmount");
                    String currency=jsonObjectRide.optString("currency");
                    String carRegistration=jsonObjectRide.optString("carRegistration");
                    // The ride fields are written onto the stored order's ECab object before any
                    // branching, so they are updated even when no screen opens.
                    mList.get(position-1).getECab().setCurrency(currency);
                    mList.get(position-1).getECab().setFareAmount(fareAmount);
                    mList.get(position-1).getECab().seteCabOrderState(state);
                    mList.get(position-1).getECab().setCarBrand(carBrand);
                    mList.get(position-1).getECab().setCarRegistration(carRegistration);
                    mList.get(position-1).getECab().setCarColor(carColor);
                    mList.get(position-1).getECab().setCarId(carId);
                    mList.get(position-1).getECab().setDriverPhone(driverPhone);
                    mList.get(position-1).getECab().setDriverId(driverId);
                    eCabOrderBean.seteCabOrderState(state);
                    // An empty mapped state leaves the order updated but opens nothing.
                    if (TextUtils.isEmpty(state)){
                        return;
                    }
                    // For an unpaid order, NOT_CREATE opens the pay screen with the state
                    // relabelled WAIT_PAY, and CANCELED opens the detail screen; any other state
                    // opens nothing.
                    if (payStatus.equals("NOT_PAY")){
                        if (eCabOrderBean.geteCabOrderState().equals("NOT_CREATE")) {//未付款未下单  WAIT_PAY
                            Intent intent=new Intent(ECabOrderFragment.this.mContext, ECabPayActivity.class);
                            eCabOrderBean.seteCabOrderState("WAIT_PAY");
                            intent.putExtra("eCabOrderBean",eCabOrderBean);
                            ECabOrderFragment.this.startActivity(intent);
                        }else if (eCabOrderBean.geteCabOrderState().equals("CANCELED")) {//已取消

                             Intent intent=new Intent(ECabOrderFragment.this.mContext, ECabOrderDetailActivity.class);
                             intent.putExtra("eCabOrderBean",eCabOrderBean);
                             ECabOrderFragment.this.startActivity(intent);
                        }
                    }else {
                        // For any pay status other than NOT_PAY, the mapped state alone picks the
                        // screen; an unmatched state opens nothing.
                        if (state.equals("NOT_CREATE")) {//已付款，未下单
                            Intent intent = new Intent(ECabOrderFragment.this.mContext, ECabOrderDetailActivity.class);
                            eCabOrderBean.seteCabOrderState("NOT_CREATE");
                            intent.putExtra("eCabOrderBean", eCabOrderBean);
                            ECabOrderFragment.this.startActivity(intent);
                        } else if (state.equals("ON_GOING")) {//进行中
                            // For a ride in progress, driver and car details are parsed from the
                            // ride JSON by UserLogic, and the raw newState is stored in place of
                            // the mapped one.
                            ECabDriverInfoBean eCabDriverInfoBean = UserLogic.getECabDriverInfo(jsonObjectRide);
                            mList.get(position - 1).getECab().seteCabOrderState(newState);
                            mList.get(position - 1).getECab().setFareAmount(eCabDriverInfoBean.getFareAmount());
                            mList.get(position - 1).getECab().setCurrency(eCabDriverInfoBean.getCurrency());
                            mList.get(position - 1).getECab().setDriverId(eCabDriverInfoBean.getDriverId());
                            mList.get(position - 1).getECab().setDriverPhone(eCabDriverInfoBean.getDriverPhone());
                            mList.get(position - 1).getECab().setCarRegistration(eCabDriverInfoBean.getCarRegistration());
                            mList.get(position - 1).getECab().setCarId(eCabDriverInfoBean.getCarID());
                            mList.get(position - 1).getECab().setCarBrand(eCabDriverInfoBean.getCarBrand());
                            mList.get(position - 1).getECab().setCarColor(eCabDriverInfoBean.getCarColor());
                            mList.get(position - 1).getECab().setUpdateDateTime(eCabDriverInfoBean.getUpdateDateTime());
                            mList.get(position - 1).getECab().setTaxiLat(eCabDriverInfoBean.getTaxiLat());
                            mList.get(position - 1).getECab().setTaxiLng(eCabDriverInfoBean.getTaxiLng());
                            mList.get(position - 1).getECab().setEstimatedTimeOfArrival(eCabDriverInfoBean.getEstimatedTimeOfArrival());
                            mList.get(position - 1).getECab().setTaxiTimeWaiting(eCabDriverInfoBean.getTaxiTimeWaiting());
                            Intent intent = new Intent(ECabOrderFragment.this.mContext, ECabReceiveOrderInfoActivity.class);
                            intent.putExtra("eCabOrderBean", mList.get(position - 1).getECab());
                            // This branch starts the activity through mContext rather than through
                            // the fragment.
                            ECabOrderFragment.this.mContext.startActivity(intent);
                        } else if (state.equals("PAYED")) {//已付款已下单
                            Intent intent = new Intent(ECabOrderFragment.this.mContext, ECabOrderDetailActivity.class);
                            intent.putExtra("eCabOrderBean", eCabOrderBean);
                            ECabOrderFragment.this.startActivity(intent);

                        } else if (state.equals("FINISHED")) {//已完成
                            Intent intent = new Intent(ECabOrderFragment.this.mContext, ECabOrderDetailActivity.class);
                            // This branch passes the whole MyOrderBean, cast to Serializable,
                            // under the same extra key that the other branches use for the ECab
                            // object.
                            intent.putExtra("eCabOrderBean", (Serializable) mList.get(position - 1));
                            ECabOrderFragment.this.startActivity(intent);
                        } else if (state.equals("CANCELED")) {//已取消
                            Intent intent = new Intent(ECabOrderFragment.this.mContext, ECabOrderDetailActivity.class);
                            intent.putExtra("eCabOrderBean", eCabOrderBean);
                            ECabOrderFragment.this.startActivity(intent);
                        } else if (state.equals("COMMENTED")) {//已评分
                            Intent intent = new Intent(ECabOrderFragment.this.mContext, ECabOrderDetailActivity.class);
                            intent.putExtra("eCabOrderBean", eCabOrderBean);
                            ECabOrderFragment.this.startActivity(intent);
                        }
                    }


                } catch (JSONException e) {
                    // JSON errors are only printed; the dialog has already been dismissed by this
                    // point.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                view.setEnabled(true);
                DialogShowLogic.dimissDialog();
                Debuglog.i("@@##","onfailed Query CallBack-->"+s);
            }
        });



    }

    @Override
    public void onClick(View v) {
        // Retry restores the progress indicator and the list, hides the failure view and reloads
        // from page 1.
        if (v.getId() == com.synoria.worldlist.R.id.load_failed) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            loadFailedView.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
            initData(INIT_DATA);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
