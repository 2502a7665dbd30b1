/*
 * Shows the signed-in user's orders in a pull-up list and opens a screen chosen by the order's
 * state when a row is tapped. On every resume the user id and the driver or passenger role are
 * read again from SettingUtil. flushData then requests page pageNumber with 20 rows through
 * OrderLogic, using the passenger or the driver call depending on the role. The passenger result
 * arrives in a listener that clears and refills passengerOrderBeanList in place. That same list
 * object is given to the adapter constructor and to the driver call. mHanler brings results posted
 * from CommonApplication.zorroHandler back to its own thread and appends them to the list.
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

import com.common.CommonApplication;
import com.synoria.db.TaxiOperDb;
import com.synoria.taxi.activitys.DriverOperMapActivity;
import com.synoria.taxi.activitys.NoticePayActivity;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.adapters.PassengerOrderAdapter;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.interfaces.OrderListListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

public class OldOrderListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {
	private View view;
	private PullToRefreshListView refreshListView;
	private PassengerOrderAdapter passengerOrderAdapter;
	private TaxiOperDb taxiOperDb;
	/**
	 * Backing list for row taps: onItemClick indexes into it by list position, so it has to match
	 * what the adapter displays.
	 */
	private List<OrderBean> passengerOrderBeanList = new LinkedList<OrderBean>();
	private long userId;
	private final int INIT_DATA = 0x0001;
	private final int LOAD_DATA = 0x0002;
	private final int NO_MORE_DATA = 0x0003;
	/**
	 * Page requested by flushData; it starts at 1 and nothing in this class changes it.
	 */
	private int pageNumber = 1;
	/**
	 * Used only by the LOAD_DATA scroll step, not as the request size.
	 */
	private int showItemCount = 5;
	private Context context;
	private boolean isDriver = false;
	@Override
	public void onResume() {
		super.onResume();
		userId = SettingUtil.getInstance().getUserId();
		isDriver = SettingUtil.getInstance().isDriverUI();
		flushData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_list, container, false);
		TaxiOperDb.getInstance();
		initView(view);
		return view;
	}

	private void initView(View view){
		context = getActivity();
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.my_order_flush_list);
		// Only the pull-up gesture is enabled, which is why onPullUpToRefresh carries the refresh
		// handling.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		refreshListView.setOnRefreshListener(this);
		passengerOrderAdapter = new PassengerOrderAdapter(passengerOrderBeanList,context);
		refreshListView.setAdapter(passengerOrderAdapter);
		refreshListView.getLoadingLayoutProxy().setPullLabel("pull up load more");
	
		// The (false, true) proxy targets only the end (pull-up) loading layout, so the release
		// label is set just there, while the earlier call sets the pull label.
		refreshListView.getLoadingLayoutProxy(false,true).setReleaseLabel("refresh");
		refreshListView.setOnItemClickListener(this);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	public void  flushData() {
		if(isDriver){
			// Both branches ask for pageNumber with a page size of 20.
			getDriverOrderList(userId,pageNumber,20);
		}else{
			getMyOrderList(userId,pageNumber,20);
		}
	}
private void loadMyListData(final long userId,final int pageNo,final int count) {
		
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mHanler.sendMessage(mHanler.obtainMessage(LOAD_DATA,loadList));
			}
		});
	}
private void loadDriverListData(final long userId,final int pageNo,final int count) {
	
	CommonApplication.zorroHandler.post(new Runnable() {
		
		@Override
		public void run() {
			loadList=new LinkedList<OrderBean>();
			loadList=getDriverOrderList(userId,pageNo,count);
			mHanler.sendMessage(mHanler.obtainMessage(LOAD_DATA,loadList));
		}
	});
}
	public void getMyOrderList(long userId,int pageNumber,int pageCount) {

		// OrderLogic takes pageCount before pageNumber, the reverse order of this method's
		// parameters. Each response replaces the list contents instead of appending, so repeated
		// calls show one page, and the returned null is not read here.
		OrderLogic.getPassengerOrderList(context,userId,pageCount, pageNumber, new OrderListListener() {
			@Override
			public List<OrderBean> getOrderList(List<OrderBean> orderBeanList) {
				passengerOrderBeanList.clear();
				passengerOrderBeanList.addAll(orderBeanList);
				Debuglog.d("!!","passengerOrderbeanList.size-->"+passengerOrderBeanList.size());
				passengerOrderAdapter.notifyDataSetChanged();
				return null;
			}
		});
	}
	public List<OrderBean>  getDriverOrderList(long userId,int pageNumber,int pageCount) {
		
		// Hands over the adapter and the shared list along with the ids and paging values, and
		// returns OrderLogic's list to the caller.
		return OrderLogic.getDriverOrderList(context,passengerOrderAdapter, passengerOrderBeanList, userId,pageCount, pageNumber);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
     // No page is fetched on pull-up; the loading indicator is closed after 1000 ms, posted
     // through mHanler so it runs on that handler's thread.
     mHanler.postDelayed(new Runnable() {
		@Override
		public void run() {
		
		  refreshListView.onRefreshComplete();
		}
	},1000);
		
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment. The runnables posted to CommonApplication.zorroHandler send their results back
	 * through it as messages.
	 */
	private Handler mHanler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT_DATA:
					
					if(passengerOrderBeanList.size()==0)
						refreshListView.setVisibility(View.GONE);
					if (passengerOrderBeanList==null||passengerOrderBeanList.size()<=0) {
						
						refreshListView.setVisibility(View.VISIBLE);
						
					}else {
						refreshListView.setVisibility(View.GONE);
						passengerOrderAdapter.setData(passengerOrderBeanList);
					}
					break;

				case LOAD_DATA:
					// The size is read before addDatas, so it is the count before the append. With
					// 20 rows and showItemCount 5, the selection goes to 20 - 4 = 16.
					int startPosition = passengerOrderBeanList.size();
					passengerOrderAdapter.addDatas(loadList);
					refreshListView.setSelection(startPosition-(showItemCount-1));
					break;
				default:
					break;
				}
		
			};
		};
		private List<OrderBean> loadList=new LinkedList<OrderBean>();
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is reduced by one before indexing, which matches a list with one leading
		// header row. The bean travels in the intent as the extra orderBean in both branches.
		OrderBean bean = passengerOrderBeanList.get(position-1);
		int orderState = bean.getState();
		Intent intent = new Intent();
		intent.putExtra("orderBean", bean);
		// For drivers, OrderDetailActivity also receives a pageCode extra: 4 for state 60, 5 for
		// 61, 62 and 71, and 3 for 100 and 110.
		if (isDriver) {
			switch (orderState) {
			case 30:
				intent.setClass(context, ReadyPayActivity.class);
			    break;
			case 2:
				intent.setClass(context, ReceiveOrderInfoActivity.class);
				break;
			case 20:
				intent.setClass(context, DriverOperMapActivity.class);
			break;
			case 10:
				intent.setClass(context,NoticePayActivity.class);
				break;

			case 11:
			case 12:
				intent.setClass(context, DriverOperMapActivity.class);
			    break;
			case 60:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode",4);
				break;
			case 61:
			case 62:
			case 71:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode",5);
				break;
			case 100:
			case 110:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode",3);
				break;
			// Any state not listed returns before startActivity, so the tap does nothing.
			default:
				return;
			}
			startActivity(intent);
		} else {
			// Passengers open ReceiveOrderInfoActivity for states 2, 10, 11, 12, 20 and 30, and
			// ReadyPayActivity for 60 and 61. They open OrderDetailActivity with pageCode 2 for 62
			// and 71, or 3 for 100 and 110.
			switch (orderState) {
			case 30:
				intent.setClass(context, ReceiveOrderInfoActivity.class);
			    break;
			case 2:
			case 10:
				intent.setClass(context,ReceiveOrderInfoActivity.class);
				break;
			case 11:
			case 12:
				intent.setClass(context, ReceiveOrderInfoActivity.class);
			    break;
			case 60:
			case 61:
				intent.setClass(context, ReadyPayActivity.class);
				break;			
			case 71:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode",2);
				break;
			case 62:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode",2);
				break;
			case 100:
			case 110:
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("pageCode",3);
				break;
			case 20:
				intent.setClass(context, ReceiveOrderInfoActivity.class);
			    break;
			default:
				return;
			}
			startActivity(intent);
		}

	}
	
	
	
}
