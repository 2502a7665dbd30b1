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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.db.OrderOperDb;
import com.synoria.map.AttractionOrderDetailActivity;
import com.synoria.map.adapters.OrderAdapter;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.utils.HttpServicesImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The attraction (Viator) bookings of the order screen: the stored ones at once, then the latest
 * from the server (pull down to reload). A booking with its voucher opens its detail page.
 */
public class AttractionOrderFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<android.widget.ListView> {
	private static final String TYPE = "Viator";
	private static final int COUNT = 20;
	private static final int LOAD_FAIL = 1;
	private static final int INIT_DATA = 2;
	private static final int NO_DATA = 3;
	private static final int LOCAL_DATA = 4;

	private Activity mActivity;
	private OrderAdapter mAdapter;
	private PullToRefreshListView refreshListView;
	private View loadFailView;
	private View noResultView;
	private ProgressBar loadingBar;
	private final List<MyOrderBean> mList = new ArrayList<MyOrderBean>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
		noResultView = view.findViewById(R.id.no_result_view);
		((TextView) view.findViewById(R.id.first_tooltip_tv)).setText(R.string.sNoOrder);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
		loadFailView.setOnClickListener(this);
		refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The pull header takes position 0.
				int pos = position - 1;
				if (pos < 0 || pos >= mList.size()) {
					return;
				}
				MyOrderBean orderBean = mList.get(pos);
				if (orderBean.getViator() == null || TextUtils.isEmpty(orderBean.getViator().getVoucherKey())) {
					return;
				}
				Intent intent = new Intent(mActivity, AttractionOrderDetailActivity.class);
				intent.putExtra("MyOrderBean", orderBean);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new OrderAdapter(mActivity, mList);
		refreshListView.setAdapter(mAdapter);
		getLocalList();
		initData();
	}

	private void initData() {
		HttpServicesImp.getInstance().getOrderByTypeByPage(0, COUNT, TYPE, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isBreakNet) {
				try {
					JSONArray array = new JSONObject(result).getJSONArray("orderInfor");
					List<MyOrderBean> orderList = new Gson().fromJson(array.toString(), new TypeToken<List<MyOrderBean>>() {
					}.getType());
					if (orderList == null || orderList.isEmpty()) {
						mHandler.sendEmptyMessage(NO_DATA);
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(INIT_DATA, orderList));
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(isBreakNet ? NO_DATA : LOAD_FAIL);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mHandler.sendEmptyMessage(LOAD_FAIL);
			}
		});
	}

	private void getLocalList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<MyOrderBean> orderList = OrderOperDb.getInstance().findAllOrderByType(TYPE);
				if (orderList != null && !orderList.isEmpty()) {
					mHandler.sendMessage(mHandler.obtainMessage(LOCAL_DATA, orderList));
				}
			}
		}).start();
	}

	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				return;
			}
			refreshListView.onRefreshComplete();
			loadingBar.setVisibility(View.GONE);
			switch (msg.what) {
				case LOAD_FAIL:
					// Stored rows stay on screen; the fail view only replaces an empty list.
					if (mList.isEmpty()) {
						loadFailView.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					}
					noResultView.setVisibility(View.GONE);
					break;
				case INIT_DATA:
					List<MyOrderBean> orderList = (List<MyOrderBean>) msg.obj;
					mList.clear();
					mList.addAll(orderList);
					OrderOperDb.getInstance().saveOrUpdateAll(orderList);
					mAdapter.notifyDataSetChanged();
					loadFailView.setVisibility(View.GONE);
					noResultView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					break;
				case NO_DATA:
					if (mList.isEmpty()) {
						refreshListView.setVisibility(View.GONE);
						noResultView.setVisibility(View.VISIBLE);
					}
					loadFailView.setVisibility(View.GONE);
					break;
				case LOCAL_DATA:
					// The server's answer, when it came first, is kept.
					if (mList.isEmpty()) {
						mList.addAll((List<MyOrderBean>) msg.obj);
						mAdapter.notifyDataSetChanged();
						loadFailView.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == com.synoria.worldlist.R.id.layout_fail) {
			loadFailView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			initData();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}
}
