/*
 * Shows the user's saved trips from OnlineRecordLogic in a RecyclerView, as a single-column list
 * or a two-column staggered grid. A tap on a trip opens its detail screen; after setPassData with
 * isFromTourService false, a tap instead attaches the passed POI to that trip. A long press offers
 * rename or delete. Trips load in onActivityCreated and reload on later resumes, with flag
 * skipping the duplicate load. POI saving does its lookups on the shared zorroHandler and hands
 * the result back to mHandler.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.db.OperDb;
import com.synoria.map.CreateMyTripActivity;
import com.synoria.map.MyTripDetailActivity;
import com.synoria.map.adapters.MyTripListWaterAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MyTripBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.views.DelDialog;
import com.google.gson.Gson;
import com.login.R;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyTripFragment extends Fragment implements View.OnClickListener{
	private RecyclerView tripListView;
	private MyTripListWaterAdapter mAdapter;
	private View tripContentView;
	/**
	 * Replaced wholesale by each getData call; click listeners index into it by adapter position,
	 * so it must hold the same items the adapter shows.
	 */
	private List<com.dorlanor.bean.OnlineBatchFavoriteBean> tripList = new ArrayList<>();
	private Activity mActivity;
	private View noResultView;
	/**
	 * When false, the next item tap or create click saves infoBarItem into a trip instead of
	 * navigating, then resets this to true, so the save mode lasts for one action.
	 */
	private boolean isFromTourService = true;
	private int showColumn;
	private TextView tripCount;
	private InfoBarItem infoBarItem;
	int pos = -1;
	/**
	 * 1 lets onResume reload the list; onActivityCreated sets 2 so the resume right after creation
	 * does not load a second time.
	 */
	private int flag = 1;
	/**
	 * Set only by the create-trip path in onClick so that mHandler reloads the list once the POI
	 * save message arrives.
	 */
	private boolean bFromPoiPage = false;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Bundle mArguments = getArguments();
		if (mArguments!=null){
			// Missing key gives 1 (list); initView and setSwitchItem handle the values 1 and 2.
			showColumn = mArguments.getInt("showColumn", 1);
		}
	}

	/**
	 * 设置是否从行程服务进入及要保存的POI
	 * @param isFromTourService
	 * @param infoBarItem
	 */
	public void setPassData(boolean isFromTourService,InfoBarItem infoBarItem){
        // Must be called before the user taps an item, since saveInfoPoi and mHandler read
        // infoBarItem.
        this.isFromTourService = isFromTourService;
		this.infoBarItem = infoBarItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.synoria.worldlist.R.layout.fragmet_mytrip_view,container,false);
		mActivity = getActivity();
		initView(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View rootView){
		rootView.findViewById(com.synoria.worldlist.R.id.create_trip).setOnClickListener(this);
		tripListView = (RecyclerView) rootView.findViewById(com.synoria.worldlist.R.id.trip_list_view);
		noResultView = rootView.findViewById(R.id.no_result_view);
		rootView.findViewById(com.synoria.worldlist.R.id.create_trip_btn).setOnClickListener(this);
		tripCount = (TextView) rootView.findViewById(com.synoria.worldlist.R.id.trip_count_text);
		tripContentView = rootView.findViewById(com.synoria.worldlist.R.id.trip_content);
		if (showColumn == 1){
			tripListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		}else if (showColumn == 2){
			tripListView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		}
		// The adapter starts with the still-empty list; real data arrives through setData in
		// getData.
		mAdapter = new MyTripListWaterAdapter(mActivity,tripList);
		mAdapter.setOnItemClickListener(itemListener);
		mAdapter.setOnItemLongClickListener(longClickListener);
		mAdapter.setItmeLayout(showColumn);
		tripListView.setAdapter(mAdapter);
	}

	/**
	 * 切换列表显示方式
	 * @param showFlag
	 */
	public void setSwitchItem(int showFlag){
		// Needs onCreateView to have run, because it uses tripListView and mAdapter; it swaps the
		// layout manager and item layout, then rebinds every row.
		if(showFlag == 1){
			tripListView.setLayoutManager(new LinearLayoutManager(getActivity()));
			mAdapter.setItmeLayout(1);
		}else if(showFlag == 2){
			tripListView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
			mAdapter.setItmeLayout(2);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdapter is null until the view is created.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		// Trace: creation loads in onActivityCreated and sets flag 2, the first resume skips and
		// sets 1, and returning from a detail or edit screen reloads.
		if(flag == 1){
			getData();
		}
		flag = 1;

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getData();
		flag = 2;
	}
	//读取我的行程列表
	private void getData(){
		// A null or empty result shows the empty view; the count text is refreshed only when at
		// least one trip exists.
		tripList = OnlineRecordLogic.getAllMyTripFavorite();
		if(tripList != null && tripList.size() > 0){
			noResultView.setVisibility(View.GONE);
			tripContentView.setVisibility(View.VISIBLE);
			mAdapter.setData(tripList);
			flushTripCount();
		}else {
			tripContentView.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
		}
	}

	MyTripListWaterAdapter.OnItemClickListener itemListener = new MyTripListWaterAdapter.OnItemClickListener() {
		@Override
		public void onItemclick(int pos) {
			if (isFromTourService){
				MyTripFragment.this.pos = pos;
				Intent mIntent = new Intent(mActivity, MyTripDetailActivity.class);
				// The whole trip bean goes to the detail screen as a Serializable extra.
				mIntent.putExtra("onlineBatchFavorite",(Serializable)tripList.get(pos));
				startActivity(mIntent);
			}else {
				// Reset first so the next tap opens details again; the toast appears before the
				// background save has finished.
				isFromTourService = true;
				saveInfoPoi(tripList.get(pos).getId());
				Toast.makeText(mActivity,"已保存",Toast.LENGTH_SHORT).show();

			}
		}
	};

	/**
	 * 保存数据到行程
	 * @param mPoiId
	 */
	private void saveInfoPoi(final int mPoiId){
		// Without a POI to save this does nothing; both callers pass a trip id as mPoiId, while
		// the lookups use infoBarItem.m_nPoiId.
		if (infoBarItem != null){
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					TripPoiInfoBean desc = CTopWnd.GetTourPoiDescById(infoBarItem.m_nPoiId);
					OnlineBatchFavoriteBean mOnlineBatchFavoriteBean = new OnlineBatchFavoriteBean();
					mOnlineBatchFavoriteBean.setMainPhoto(desc.m_lPicId);
					mOnlineBatchFavoriteBean.setAddressName(desc.cityname);
					StaticPOIInfo info = CTopWnd.GetStaticInfoByPoiID(infoBarItem.m_nPoiId);
					// Static name and coordinates are optional; when no static info exists those
					// fields stay unset.
					if (info != null){
						mOnlineBatchFavoriteBean.setPoiStaticName(info.m_sStaticName);
						mOnlineBatchFavoriteBean.setPoiStaticLng(info.m_nStaticLng);
						mOnlineBatchFavoriteBean.setPoiStaticLat(info.m_nStaticLat);
					}
					// The trip id and partly filled bean travel to mHandler in a Bundle, so the
					// rest of the work runs on that handler's thread.
					Message msg = new Message();
					msg.what = TRIP_CHANGE;
					Bundle mBundle = new Bundle();
					mBundle.putInt("id",mPoiId);
					mBundle.putSerializable("OnlineBatchFavoriteBean",mOnlineBatchFavoriteBean);
					msg.setData(mBundle);
					mHandler.sendMessage(msg);
				}
			});
		}

	}

	private final int TRIP_CHANGE = 1;
	/**
	 * Builds a one-entry trip from infoBarItem (name, recommended type, sponsor type as sub type,
	 * Mercator x and y), wraps it in MyTripBean and stores its Gson JSON as the bean's
	 * addtionInfo.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TRIP_CHANGE){
				Bundle mData = msg.getData();
				int id = mData.getInt("id");
				OnlineBatchFavoriteBean mOnlineBatchFavoriteBean = (OnlineBatchFavoriteBean) mData.getSerializable("OnlineBatchFavoriteBean");
				List<OnlineBatchFavoriteBean> poiList = new ArrayList<>();
				OnlineBatchFavoriteBean poiTripBean = new OnlineBatchFavoriteBean();
				poiTripBean.setName(infoBarItem.m_strResultText);
				poiTripBean.setPoiRecomType(infoBarItem.m_poiRecommendedType);
				poiTripBean.setPoiSubType(infoBarItem.m_poiSponsorType);
				poiTripBean.setMercatX(infoBarItem.m_fx);
				poiTripBean.setMercatY(infoBarItem.m_fy);
				poiList.add(poiTripBean);
				MyTripBean myTripBean = new MyTripBean();
				myTripBean.setTripArr(poiList);
				String string = new Gson().toJson(myTripBean);
				mOnlineBatchFavoriteBean.setAddtionInfo(string);
				// onClick sets bFromPoiPage right after posting the save, and this message can
				// only be handled after onClick returns, so the flag is already true here.
				if(bFromPoiPage){
					getData();
					bFromPoiPage = false;
				}
			}
		}
	};

	/**
	 * Opens a dialog for the pressed trip with cancel, rename and delete actions.
	 */
	private MyTripListWaterAdapter.OnItemLongClickListener longClickListener = new MyTripListWaterAdapter.OnItemLongClickListener() {
		@Override
		public void onItemLongClick(int position) {
			final OnlineBatchFavoriteBean bean = tripList.get(position);
			final DelDialog delDialog = new DelDialog(mActivity);
			delDialog.showDelDialog(bean.getName(), new DelDialog.DelDialogCallback() {
				@Override
				public void onClickBack(int index) {
					switch (index){
						case R.id.cancel_view:
							delDialog.dismiss();
							break;
						case com.synoria.worldlist.R.id.rename_view:
							delDialog.dismiss();
							Intent mIntent = new Intent(mActivity,CreateMyTripActivity.class);
							// Rename reuses the create screen with tripFlag 2 and the existing
							// bean; onClick uses tripFlag 1 for a new trip.
							mIntent.putExtra("tripFlag",2);
							if (bean != null){
								mIntent.putExtra("onlineBatchFavorite", bean);
							}
							startActivity(mIntent);
							break;
						case com.synoria.worldlist.R.id.del_view:
							// Deletes from storage first, then from the adapter; the count and
							// empty view then follow tripList.size().
							OnlineRecordLogic.deleteFavoriteById(bean.getId());
							mAdapter.remove(bean);
							flushTripCount();
							delDialog.dismiss();
							if (tripList.size() == 0){
								noResultView.setVisibility(View.VISIBLE);
								tripContentView.setVisibility(View.GONE);
							}else {
								tripContentView.setVisibility(View.VISIBLE);
								noResultView.setVisibility(View.GONE);
							}
							break;
					}
				}
			});
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case com.synoria.worldlist.R.id.create_trip:
			// The header button and the empty-view button share one path.
			case com.synoria.worldlist.R.id.create_trip_btn:
				if (isFromTourService){
					Intent mIntent = new Intent(mActivity,CreateMyTripActivity.class);
					mIntent.putExtra("tripFlag",1);
					startActivity(mIntent);
				}else {
					// Creates a new trip record named with sMyTrip, stamped with the current time
					// and user id; saveTripRecord's long id is narrowed to int and used as the
					// target of the POI save.
					TripRecordBean tripRecordBean = new TripRecordBean();
					tripRecordBean.settPlaceName(getString(R.string.sMyTrip));
					tripRecordBean.setTripTime(DateUtils.getCurrTime());
					tripRecordBean.setUserId(SettingUtil.getInstance().getUserId());
					int id = (int) OperDb.getInstance().saveTripRecord(tripRecordBean);
					saveInfoPoi(id);
					// Reloads at once to show the new trip; the list reloads again when mHandler
					// finishes the save.
					getData();
					bFromPoiPage = true;
					isFromTourService = true;
				}


				break;
		}
	}

	public void flushTripCount(){
		// sTripCount is a format string filled with the current list size.
		tripCount.setText(getString(R.string.sTripCount, tripList.size()));
	}

}
