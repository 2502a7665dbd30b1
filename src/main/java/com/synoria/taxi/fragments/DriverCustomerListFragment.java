/*
 * Shows ride orders near the driver's car in a pull-to-refresh list and opens the map screen for
 * the order a driver picks. Each onResume reads the driver id and car position, stores them, and
 * asks OrderLogic for orders within a 10*1000 radius, with this fragment as the callback.
 * getAroundOrderList then copies the result into the list the adapter was built on, adds or
 * removes a no-orders header, and notifies the adapter. A pull-down refresh repeats the same query
 * from the stored id and position, so onResume must have run first.
 */
package com.synoria.taxi.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MRect;
import com.synoria.taxi.activitys.DriverOperMapActivity;
import com.synoria.taxi.adapters.DriverOrderListViewAdapter;
import com.synoria.taxi.bean.AroundOrderBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.interfaces.AroundOrderListener;
import com.synoria.taxi.interfaces.DriverOrderListClickListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

public class DriverCustomerListFragment extends Fragment implements
		DriverOrderListClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AroundOrderListener {
	private PullToRefreshListView refreshView;
	private Context context;
	/**
	 * Created in onCreateView and handed to the adapter, so getAroundOrderList refills it in place
	 * instead of replacing it, and both click handlers index into it.
	 */
	private List<AroundOrderBean> driverOrderBeans;
	/**
	 * Source list the adapter receives for the LOAD_DATA and FLUSH_DATA messages.
	 */
	private List<AroundOrderBean> loadList;
	private DriverOrderListViewAdapter driverOrderListViewAdapter;
	private final int INIT_DATA = 1;
	private final int LOAD_DATA = 2;
	private final int NO_MORE_DATA = 3;
	private final int FLUSH_DATA = 4;
	/**
	 * Bound to the thread that creates the fragment, so the delayed refresh runnables posted on it
	 * also run on that thread.
	 */
	private Handler mHanler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				if (driverOrderBeans.size() ==0 ) {
				}
				// A non-empty list hides the list view and hands the rows to the adapter, while an
				// empty one makes the list view visible.
				if (driverOrderBeans != null && driverOrderBeans.size() > 0) {
					refreshView.setVisibility(View.GONE);
					driverOrderListViewAdapter.setData(driverOrderBeans);
				}else {
					refreshView.setVisibility(View.VISIBLE);
				}
				break;
			case LOAD_DATA:
				driverOrderListViewAdapter.loadData(loadList);
				break;
			case FLUSH_DATA:
				driverOrderListViewAdapter.flushData(loadList);
				break;
			}
		};
	};
	
	private long driverId;
	/**
	 * Car position from the last onResume; refresh queries reuse it instead of reading the car
	 * position again.
	 */
	private LatLngPoint latLngPt;
	private MRect rect;
	
	@Override
	public void onResume() {
		super.onResume();
		driverId = SettingUtil.getInstance().getUserId();
		// 以当前车辆位置查询附近的叫车订单
		latLngPt = MathLib.Mercat2LatLon(CTopWnd.GetCarPosition());
		getOrdersFromOrder(driverId,latLngPt.dlat,latLngPt.dlng,10*1000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_driver_customer_list,
				container, false);
		// Must exist before initView, because the adapter is constructed around this list.
		driverOrderBeans = new LinkedList<AroundOrderBean>();
		context = getActivity();
		initView(view);
		return view;
	}

	private boolean isShowNoView;
	private void initView(View view) {
		// A newly inflated list has no no-orders header yet, so the flag starts false for each new
		// view.
		isShowNoView = false;
		refreshView = (PullToRefreshListView) view
				.findViewById(R.id.driver_order_list);
		// Only pulling from the top is enabled, so a pull-up gesture should not reach
		// onPullUpToRefresh.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshView.setOnRefreshListener(this);
		driverOrderListViewAdapter = new DriverOrderListViewAdapter(
				driverOrderBeans, context, this);
		refreshView.setAdapter(driverOrderListViewAdapter);
		refreshView.setOnItemClickListener(this);
		ILoadingLayout loadingLayout = refreshView.getLoadingLayoutProxy();
		loadingLayout.setPullLabel(context.getString(com.login.R.string.pull_to_refresh_pull));// 刚下拉时，显示的提示
		loadingLayout.setReleaseLabel(context.getString(com.login.R.string.pull_to_refresh_release));// 下来达到一定距离时，显示的提示
		loadingLayout.setRefreshingLabel(context.getString(com.login.R.string.pull_to_refresh_refreshing));// 刷新时
	}

	public void flushData() {
		// Needs latLngPt and driverId from onResume; until then latLngPt is null.
		getOrdersFromOrder(driverId, latLngPt.dlat, latLngPt.dlng, 10*1000);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// After a 500 ms delay it re-issues the query, then clears the refresh indicator right
		// after the request is made.
		mHanler.postDelayed(new Runnable() {
			@Override
			public void run() {
				flushData();
				DriverCustomerListFragment.this.refreshView
						.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	public void driverOrderListClick(long id, int pos) {
		AroundOrderBean aroundOrderBean = driverOrderBeans.get(pos);
		ActivityUtils.clearDriverOrderRepeatPage();
		Intent intent = new Intent();
		// Both click paths convert the chosen order with the driver id and start
		// DriverOperMapActivity with it under the orderBean extra.
		OrderBean orderBean = OrderLogic.changeDriBean2OrderBean(aroundOrderBean, driverId);
		intent.putExtra("orderBean", orderBean);
		intent.setClass(getActivity(), 
				DriverOperMapActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions count the pull-to-refresh header row first, so position 1 maps to
		// index 0, the first order.
		AroundOrderBean aroundOrderBean = driverOrderBeans.get(position - 1);
		ActivityUtils.clearDriverOrderRepeatPage();
		Intent intent = new Intent();
		OrderBean orderBean = OrderLogic.changeDriBean2OrderBean(aroundOrderBean, driverId);
		intent.putExtra("orderBean", orderBean);
		intent.setClass(getActivity(), 
				DriverOperMapActivity.class);
		startActivity(intent);
	}

	public void getOrdersFromOrder(long driverId,double lat, double lag, int radius) {
		OrderLogic.getAroundOrder(context, driverId, lat, lag, radius, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mHanler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 1000);
	}

	private void loadMoreData() {
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	private static final int NOVIEWID = 120;
	@Override
	public void getAroundOrderList(List<AroundOrderBean> aroundOrderBeans) {
		// A null result leaves the previous orders and any no-orders header as they were.
		if (aroundOrderBeans != null) {
			driverOrderBeans.clear();
			driverOrderBeans.addAll(aroundOrderBeans);
			View showView;
			ListView listView = refreshView.getRefreshableView();
			//设一个取不到单要显示的页面
			View noView = LayoutInflater.from(context).inflate(R.layout.no_item_layout, null);
			noView.setBackgroundDrawable(null);
			noView.setOnClickListener(null);
			if (driverOrderBeans.size()==0) {
				//当前没有订单时显示该无单页面
				if (!isShowNoView) {
					TextView text = (TextView) noView.findViewById(R.id.no_order);
					text.setText(com.login.R.string.sNoOrderAround);
					// The tag boxes to the Integer 120, and findViewWithTag compares tags with
					// equals, so the later lookup with the same constant finds this header.
					noView.setTag(NOVIEWID);
					listView.addHeaderView(noView);
					isShowNoView = true;
				}
			}else {
				//显示时关掉无单页面
				showView = listView.findViewWithTag(NOVIEWID);
				if (showView != null) {
					showView.setVisibility(View.GONE);
					listView.removeHeaderView(showView);
				}
				// Resetting the flag lets the next empty result add the header again.
				isShowNoView = false;
			}
			//刷新完后刷新一次listview
			driverOrderListViewAdapter.notifyDataSetChanged();
		}
	}
	
}
