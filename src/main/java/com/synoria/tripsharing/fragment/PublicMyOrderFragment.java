/*
 * Shows the signed-in user's paid trip-sharing orders in a pull-to-refresh list, filled by one
 * request for up to 50 items. onCreateView inflates the layout, and initView wires the footer, the
 * list and the adapter. Both initView and onResume call getData, so the first show sends two
 * requests. The callback in getData replaces mOrderInforList, which the adapter shares, and
 * switches between the list and the no-more tip. The adapter reports a scroll to the end through
 * callback, and item actions through onItemActionClick, which can reload or toggle the host
 * activity's mask.
 */
package com.synoria.tripsharing.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.OrderFragmentActivity;
import com.synoria.tripsharing.adapter.MyOrdersAdapter;
import com.synoria.tripsharing.adapter.MysharingAdapter;
import com.synoria.tripsharing.bean.MyOrdersBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
import com.google.gson.Gson;
import com.login.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicMyOrderFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private Context mContext;
    private ImageView btnBack;
    private MarqueeTextView TopBarTitle;
    private PullToRefreshListView refreshListView;
    private View footerView;
    private ListView refreshableView;
    /**
     * Tag set on footerView so that addFooterView can tell whether the footer is already attached
     * to the list.
     */
    private String footerTag = "footerview";
    private View noResultView;
    private TextView textviewNo;
    private ProgressBar loadingBar;
    private View loadFailView;
    /**
     * Request size. getData sets it to 50 before each request, sends it as count, and compares the
     * result size with it to decide that no more data exists.
     */
    int page;
    private MyOrdersAdapter mAdapter;
    private List<MyOrdersBean.OrderInfor> mOrderInforList = new ArrayList<>();
    /**
     * True until the first scroll to the end adds the loading footer. Nothing sets it back to
     * true.
     */
    private boolean isFooter = true;
    /**
     * Set once a response holds fewer than page items. After that, scroll-to-end events add no
     * footer.
     */
    private boolean isScrollBottom = false;
    private LinearLayout linNoMoreResultTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragement_my_oders,container,false);
        mContext = getContext();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    private void initView(View view) {
        // Inflated without a parent. It is attached to the list only when addFooterView first
        // runs.
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Only a pull from the top of the list starts a refresh.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();

        noResultView = view.findViewById(R.id.no_result_view);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        linNoMoreResultTip = (LinearLayout) view.findViewById(R.id.lin_no_more_data);
        initData();
        getData();
    }

    private void initData() {
        // getActivity returns the host here, since the fragment is attached while onCreateView
        // runs.
        Window wnd = getActivity().getWindow();
        // The adapter keeps mOrderInforList itself, so getData changes that list in place and
        // calls notifyDataSetChanged instead of building a new adapter.
        mAdapter = new MyOrdersAdapter(wnd, getActivity(), mOrderInforList, refreshableView);
        mAdapter.setCallback(callback);
        mAdapter.setOnAddClickListener(onItemActionClick);
        refreshListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer totalNum) {
            // Once the last response was shorter than a page, no loading text is shown.
            if (isScrollBottom)
                return;
            if (isFooter) {
                isFooter = false;
                addFooterView(getString(R.string.loading));
            }
        }
    };
    MysharingAdapter.OnAddClickListener onItemActionClick = new MysharingAdapter.OnAddClickListener() {
        @Override
        public void onItemClick(int type) {
            // The cast needs the host to be an OrderFragmentActivity. Type 0 reloads, 1 shows the
            // mask, and any other value hides it.
            OrderFragmentActivity parent = (OrderFragmentActivity) getActivity();
            if (type == 0) {
                getData();
            } else if (type == 1) {
                parent.showMask();
            } else {
                parent.downMask();
            }

        }
    };
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Blanks the footer text before reloading, and attaches the footer first if it is not
        // there yet.
        addFooterView("");
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    private void addFooterView(String str) {
        // Checking by tag keeps the footer from being added to the list twice.
        if (refreshableView.findViewWithTag(footerTag) == null)
            refreshableView.addFooterView(footerView);
        TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        // A null str keeps the current text, while an empty one blanks it.
        if (null != str)
            textView.setText(str);
    }

    private void getData() {
        page = 50;
        String userId = null, loginId = null;
        userId = SettingUtil.getInstance().getUserId() + "";
        loginId = SettingUtil.getInstance().getLoginId() + "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("loginId", loginId);
        params.put("pageNum", "0");
        // The sign value is derived from the user id alone.
        params.put("sign", HttpUtiils.getOrderSignSHA1(userId));
        params.put("channel","order_module");
        params.put("count", page + "");
        params.put("type", "TRIPSHARING");
        // Ends the pull-to-refresh animation after 2000 ms, whenever the request finishes.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        }, 2000);
        HttpUtiils.queryTripSharingPaid(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Debuglog.i("买家自己买的的Sharing的接口数据", "onError");
                // On error only the loading bar is hidden. The list and the tip keep their earlier
                // visibility.
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                Debuglog.i("买家自己买的的Sharing的接口数据", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "code" throws JSONException, caught below, which hides the
                    // loading bar and shows the no-more tip.
                    if (jsonObject.getString("code").equals("00")) {
                        loadingBar.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        MyOrdersBean lociteList = gson.fromJson(response, MyOrdersBean.class);
                        if (lociteList.orderInfor.size() > 0) {
                            // 隐藏无更多状态提示控件
                            refreshListView.setVisibility(View.VISIBLE);
                            linNoMoreResultTip.setVisibility(View.GONE);
                            // The list is replaced, not extended, since every request asks for
                            // page 0.
                            mOrderInforList.clear();
                            mOrderInforList.addAll(lociteList.orderInfor);
                            // For example, 12 orders gives 12 < 50, so isScrollBottom is set and
                            // the footer reads no-more. A full 50 leaves it unset.
                            if (lociteList.orderInfor.size() < page) {
                                isScrollBottom = true;
                                // getText needs the fragment to be attached, and the response can
                                // arrive after it has been detached.
                                if (isAdded()) {
                                    addFooterView((String)getText(R.string.sNoMoreData));
                                }
                            }
                        } else {
                            // 显示无更多状态提示控件
                            linNoMoreResultTip.setVisibility(View.VISIBLE);
                            // An empty result keeps the earlier items in mOrderInforList but hides
                            // the list.
                            loadingBar.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Any code other than 00 is handled like an empty result.
                        linNoMoreResultTip.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingBar.setVisibility(View.GONE);
                    linNoMoreResultTip.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                }
            }
        });
    }
}
