/*
 * Shows the trip sharings the signed-in user has published, in a pull-to-refresh list filled by
 * one request for up to 50 items. onCreateView inflates the layout, and initView wires the footer,
 * the list and the adapter. The first load comes from onResume, which calls getData each time the
 * fragment resumes. The callback in getData refills mysharingList, which the adapter shares, and
 * chooses between the list and the no-data tip. Scroll-to-end events from the adapter set a
 * no-more footer, and item actions reload the list or toggle the mask on the host activity.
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

import com.amazonaws.com.google.gson.Gson;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.OrderFragmentActivity;
import com.synoria.tripsharing.adapter.MysharingAdapter;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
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

public class PublicMyshringsFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private Context mContext;
    private ImageView btnBack;
    private MarqueeTextView TopBarTitle;
    private PullToRefreshListView refreshListView;
    private View footerView;
    private ListView refreshableView;
    /**
     * Tag that lets addFooterView tell whether footerView is already attached to the list.
     */
    private String footerTag = "footerview";
    private View noResultView;
    private ProgressBar loadingBar;
    private View loadFailView;
    private MysharingAdapter mAdapter;
    private List<MysharingBean.SharingObjs> mysharingList = new ArrayList<>();
    private boolean isFooter = true;
    private LinearLayout linNoMoreResultTip;
    /**
     * Set to 50 by getData. It is sent as count and compared with the result size to detect the
     * last page.
     */
    int page;
    /**
     * Set when a response holds fewer than page items. After that, scroll-to-end events do
     * nothing.
     */
    private boolean isScrollBottom = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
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
        // Inflated without a parent, and attached by addFooterView only when first needed.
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
        // initView requests nothing itself. onResume, which runs after onCreateView, makes the
        // first request.
        initData();
    }

    private void initData() {
        Window wnd = getActivity().getWindow();
        // The adapter keeps mysharingList, so getData edits that list in place and then only
        // notifies the adapter.
        mAdapter = new MysharingAdapter(wnd, getActivity(), mysharingList, refreshableView);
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
            // After a short last page the footer already reads no-more, so nothing is done.
            if (isScrollBottom)
                return;
            // isFooter is never reset, so the footer is set only on the first scroll to the end. It
            // reads no-more, since no further page is ever requested.
            if (isFooter) {
                isFooter = false;
                addFooterView((String)getText(R.string.sNoMoreData));
            }
        }
    };
    MysharingAdapter.OnAddClickListener onItemActionClick = new MysharingAdapter.OnAddClickListener() {
        @Override
        public void onItemClick(int type) {
            // The cast needs an OrderFragmentActivity host. Type 0 reloads, 1 shows the mask, and
            // any other value hides it.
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
        // Attaches the footer if it is absent and blanks its text before the reload.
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
        // A null str keeps the current text, while an empty string clears it.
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
        // Every request asks for page 1, so each load replaces the list rather than extending it.
        params.put("pageNum", "1");
        params.put("count", page + "");
        Debuglog.i("卖家发布的Sharing的接口数据参数", userId+"===="+loginId);
        // Ends the refresh animation after 2000 ms, whenever the request completes.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        }, 2000);
        HttpUtiils.queryTripSharingObtainRelease(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Debuglog.i("卖家发布的Sharing的接口数据", "onError");
                // A failed request hides the list and shows the no-data tip. The earlier items
                // stay in mysharingList.
                loadingBar.setVisibility(View.GONE);
                linNoMoreResultTip.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                Debuglog.i("卖家发布的Sharing的接口数据", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success here is code 1. Any other code hides the list, as an error does.
                    if (jsonObject.getString("code").equals("1")) {
                        loadingBar.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        MysharingBean lociteList = gson.fromJson(response, MysharingBean.class);
                        // The list is cleared before refilling and shown again after an earlier
                        // failure. An empty sharingObjs leaves the list empty and shows the no-data
                        // tip, and the footer then reads no-more because 0 < 50.
                        mysharingList.clear();
                        for (int i = 0; i < lociteList.sharingObjs.size(); i++) {
                            mysharingList.add(lociteList.sharingObjs.get(i));
                        }
                        refreshListView.setVisibility(View.VISIBLE);
                        linNoMoreResultTip.setVisibility(mysharingList.isEmpty() ? View.VISIBLE : View.GONE);
                        // For example, 7 results gives 7 < 50, which sets isScrollBottom. Nothing
                        // clears it, so later scrolls to the end add no further footer.
                        if (mysharingList.size() < page) {
                            isScrollBottom = true;
                            // getText needs the fragment to be attached, and the callback can
                            // arrive after it has been detached.
                            if (isAdded()) {
                                addFooterView((String)getText(R.string.sNoMoreData));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        linNoMoreResultTip.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Unparsable JSON or a missing code key ends here, with the same view state as
                    // a failure.
                    e.printStackTrace();
                    loadingBar.setVisibility(View.GONE);
                    linNoMoreResultTip.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                }
            }
        });
    }
}
