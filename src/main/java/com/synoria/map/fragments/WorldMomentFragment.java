/*
 * Shows a pull-to-refresh list of moments around the current map position. It first fills the list
 * from the local database cache, then replaces it with a fresh server result. For sort position 0
 * (nearby), it fetches every moment position inside a square around the point, sorts them by
 * distance into momentObjList, and then asks for full moments in batches of up to count ids. The
 * other sort positions ask the server for numbered pages. Each network callback posts a Message to
 * mHandler, which updates mList, the adapter and view visibility. The timestamp in time is set
 * when a fresh load starts, so results from older requests are dropped.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.DbWorldMomentBean;
import com.synoria.bean.MRect;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.db.WorldMomentOperDb;
import com.synoria.map.EditMomentActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.MomentAdapter;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.MomentId;
import com.synoria.map.bean.MomentObj;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.synoria.views.MonmentFilterView;
import com.synoria.views.NetworkStatusView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 世界时刻
 */
public class WorldMomentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener{
	/**
	 * Set in onCreateView and used for string lookups and the map-center call, so it must be
	 * assigned before initView runs.
	 */
	private Activity mActivity;
	private ListView refreshableView;
	private PullToRefreshListView refreshListView;
	/**
	 * Backing list handed to MomentAdapter in onActivityCreated. It is changed in place and
	 * followed by notifyDataSetChanged, so the adapter always sees the same object.
	 */
	private List<MomentBean> mList = new ArrayList<MomentBean>();
	private MomentAdapter mAdapter;
	private View footerView;
	private View loadFailView;
	/**
	 * One-based page index used only by sort positions 1 to 4. loadData sets it to 1, loadMoreData
	 * raises it before each request, and LOAD_MORE_DATA_FAIL lowers it again.
	 */
	private int page = 1;
	/**
	 * Page size for paged requests, and also the largest number of ids put into one batch request
	 * in nearby mode.
	 */
	private int count = 20;
	private boolean isRecentFragment = false ;
	private boolean isPublicRecentMoment = false;
	/**
	 * Search radius handed to MathLib.GetRectByPtRadius and getNearbyWorldMoments. Without the
	 * filter, loadData overwrites it: 100000 for nearby, like, view and rank, and 30000000 for
	 * recent.
	 */
	private int radius = 100000;
	private MPoint mPoint;
	private boolean isFilter = false;
	private MonmentFilterView monmentFilterView;
	private SeekBar seekBar;
	private View noResultView;
	private int curZoom;
	private ImageView discreaseBtn,increaseBtn;
	/**
	 * Upper bound of the zoom seek bar; the plus and minus buttons clamp progress to 0..MAX_ZOOM.
	 */
	private final int MAX_ZOOM = 9;
	/**
	 * Last seek bar progress that caused a reload. After a touch ends, the progress is compared
	 * with this value so an unchanged position does not reload.
	 */
	private int preProgress ;
	/**
	 * Tag set on footerView in onCreateView. addFooterView searches the list for it so the same
	 * footer is never added twice.
	 */
	private String footerTag = "footerview";
	private NetworkStatusView networkStatusView;
	/**
	 * Dimming overlay taken from the host activity. It is shown while the sort popup is open and
	 * hidden by the popup's dismiss listener.
	 */
	public View halfTransparentView;
	private View bottomView;
	private PopupWindow sortPopWindow;
	private TextView nearbyTv, recentTv, likeTv, viewTv, rankTv;
	private TypedArray typedArray;
	/**
	 * Vertical offset in pixels (50 dp) for placing the sort popup above the bottom bar. It is
	 * computed when the popup is first built and reused when it is shown again.
	 */
	private int bottom;
	/**
	 * Stops a second load-more request while one is running. It is cleared by every result,
	 * failure and fresh load.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Set once the server reports no further items, so later scrolls do nothing until loadData or
	 * resetData clears it.
	 */
	private boolean isLoadingBottom = false;
	/**
	 * Only INIT_ONLINE_DATA sets this to false. Until then, scrollToLoadMore returns at once and
	 * LOCAL_DATA may still append cached items.
	 */
	private boolean isLocal = true;//当前显示的是本地的，不需要滚动到最后加载更多数据
	/**
	 * Given to the adapter in onActivityCreated; each callback goes through the isLocal and
	 * loading guards in scrollToLoadMore.
	 */
	ScrollToLastCallback scrollToLastCallback = new ScrollToLastCallback() {
		
		@Override
		public void onScrollToLast(Integer value) {
			scrollToLoadMore();
		}
	};
	
	/**
	 * The what codes handled by mHandler. Every network path ends by sending one of them, and each
	 * code is distinct.
	 */
	private final int INIT_ONLINE_DATA = 1;//初始数据
	private final int NO_ONLINE_DATA = 2;//没有初始数据
	private final int LOAD_MORE_ONLINE_DATA = 3;//加载更多数据
	private final int NO_MORE_ONLINE_DATA = 4;//没有更多数据
	private final int LOAD_FAIL = 6;//加载失败
	private final int LOAD_MORE_DATA_FAIL = 5;//加载更多数据失败
	private final int SHOW_TOAST = 7;
	private final int LOCAL_DATA = 8;
	private final int LOAD_MOMENTOBJ = 9;
	private View seekLayoutInside;
	/**
	 * Chooses the loading path: 0 goes through the position rectangle and id batches, while 1 to 4
	 * map directly to the server sort type. It also picks which popup label is highlighted.
	 */
	private int preSortPosition;//0:附近；1：最近；2：点赞；3：浏览；4：排名
	/**
	 * Created in a field initializer with no Looper, so it runs on the thread that constructs the
	 * fragment. That is where mList and the views are updated from network callbacks.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A load-more page arrived. The footer is removed, because its text is only needed
			// while loading or after a failure or end, and the new items are added to the end of
			// the list.
			case LOAD_MORE_ONLINE_DATA:
				isLoadingMore = false;
				if(footerView != null){
					refreshableView.removeFooterView(footerView);					
				}
				List<MomentBean> moreList = (List<MomentBean>) msg.obj;
				mList.addAll(moreList);
				mAdapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
				break;
			case NO_MORE_ONLINE_DATA:
				// Marks the end of the data so scrollToLoadMore stops asking, and leaves a "no
				// more data" footer in place.
				isLoadingBottom = true;
				addFooterView(mActivity.getString(R.string.sNoMoreData));
				refreshListView.onRefreshComplete();
				break;
			case LOAD_MORE_DATA_FAIL:
				isLoadingMore = false;
				// Nearby mode takes its next batch from momentObjList by offset rather than by
				// page, so only paged modes undo the increment made in loadMoreData.
				if(preSortPosition != 0){
					page--;
				}
				addFooterView(mActivity.getString(R.string.sReload));
				refreshListView.onRefreshComplete();
				Toast.makeText(SynoriaApplication.getInstance(), R.string.sLoadFailed, Toast.LENGTH_SHORT).show();
				break;
			// A fresh first result replaces whatever is shown, cached or older. Clearing isLocal
			// here is what enables scroll-driven loading.
			case INIT_ONLINE_DATA:
				isLocal = false;
				isLoadingMore = false;
				refreshListView.onRefreshComplete();
				loadFailView.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				progView.setVisibility(View.GONE);
				List<MomentBean> onlieList = (List<MomentBean>) msg.obj;
				// Each received bean is wrapped and written to the local cache, so showLocalMoment
				// can show it the next time the fragment opens.
				if(onlieList != null && onlieList.size() != 0){
					List<DbWorldMomentBean> dbWorldMomentBeans = new ArrayList<DbWorldMomentBean>();
					for (int i = 0; i < onlieList.size(); i++) {
						DbWorldMomentBean dbWorldMomentBean = new DbWorldMomentBean();
						dbWorldMomentBean.setMomentBean(onlieList.get(i));
						dbWorldMomentBeans.add(dbWorldMomentBean);
					}
					WorldMomentOperDb.getInstance().saveOrUpdateAll(dbWorldMomentBeans);
				}
				mList.clear();
				mList.addAll(onlieList);
				mAdapter.notifyDataSetChanged();
				// Jumps back to the first row, since the list content was fully replaced.
				refreshableView.setSelection(0);
				break;
			// The server had nothing for this query, so the empty-result view takes the place of
			// the list.
			case NO_ONLINE_DATA:
				refreshListView.onRefreshComplete();
				loadFailView.setVisibility(View.GONE);
				progView.setVisibility(View.GONE);
				noResultView.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
				break;
			case LOAD_FAIL:
				// Clearing the flag lets a later scroll or pull try again.
				isLoadingMore = false;
				refreshListView.onRefreshComplete();
				progView.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				// The failure view appears only when there is nothing to show at all. The list
				// is hidden only then.
				if(mList.size() == 0){
					refreshListView.setVisibility(View.GONE);
					loadFailView.setVisibility(View.VISIBLE);
				}
				break;
			case SHOW_TOAST:
				Toast.makeText(SynoriaApplication.getInstance(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case LOCAL_DATA://本地数据
				// PULL_FROM_START limits pulling to the top edge, so more items are loaded only by
				// the scroll callback. This runs even when the cache was empty and no list was
				// sent.
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				List<MomentBean> localList = (List<MomentBean>) msg.obj;
				// Cached items are appended only while isLocal is still true. If the online result
				// arrived first, the cache is ignored and does not mix with fresh data.
				if(isLocal && localList != null && localList.size() != 0){
					loadFailView.setVisibility(View.GONE);
					mList.addAll(localList);
					mAdapter.notifyDataSetChanged();
					refreshListView.setVisibility(View.VISIBLE);
					progView.setVisibility(View.GONE);
					addFooterView(mActivity.getString(R.string.sLoading));
				}
				break;
			case LOAD_MOMENTOBJ:
				// Unpacks the distance-sorted positions from the Bundle, replaces momentObjList
				// with them, and starts the first batch request. initNearByData checks the passed
				// time again on this thread.
				Bundle data = msg.getData();
				long requstTime = data.getLong("time");
				List<MomentObj> momentObjs = (List<MomentObj>) data.getSerializable("momentObjs");
				momentObjList.clear();
				momentObjList.addAll(momentObjs);
				initNearByData(requstTime);
				break;

			default:
				break;
			}
		}
		
	};
	/**
	 * Indicator shown while a full reload is running; resetData shows it and every first-load
	 * result hides it.
	 */
	private ProgressBar progView;
	/**
	 * Start time of the latest fresh load. Each callback keeps its own copy and returns early when
	 * the two differ, so a newer loadData makes older replies harmless.
	 */
	private long time;
	/**
	 * Set by sortData while the fragment is hidden, and acted on once setUserVisibleHint reports
	 * it visible.
	 */
	private boolean isToRefresh = false;//是否需要刷新数据
	private boolean isVisibleToUser;
	@Override
	@SuppressLint("ResourceAsColor")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mPoint = CTopWnd.GetPosition();
		View rootView = inflater.inflate(com.synoria.worldlist.R.layout.photo_nearby_fragment, container, false);
		footerView = inflater.inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		getArgumentData();
		initView(rootView);
		monmentFilterView = (MonmentFilterView)rootView.findViewById(com.synoria.worldlist.R.id.filterView);
		if(isFilter){
			monmentFilterView.setVisibility(View.VISIBLE);
			mPoint = CTopWnd.GetPosition();
			monmentFilterView.setClickSortCallback(new ClickCallBack() {
				
				@Override
				public void onCallBack(int postion) {
					switch (postion) {
					case 0:
						preSortPosition = 0;
						break;

					case 1:
						preSortPosition = 1;
						break;
					case 2:
						preSortPosition = 2;
						break;
					case 3:
						preSortPosition = 3;
						break;
					case 4:
						preSortPosition = 4;
						break;
					default:
						break;
					}
					loadData();
				}
			});
			monmentFilterView.setClickFilterCallback(new ClickCallBack() {
				
				@Override
				public void onCallBack(int postion) {
					switch (postion) {
					case 0:
						radius = 1000;
						break;
					case 1:
						radius = 5000;
						break;
	
					case 2:
						radius = 10000;
						break;
					case 3:
						radius = 50000;
						break;
					case 4:
						radius = 100000;
						break;
					case 5:
						radius = 500000;
						break;
					case 6:
						radius = 2000000;
						break;
					case 7:
						radius = 30000000;
						break;
					default:
						break;
					}
					loadData();
				}
			});
		}
		return rootView;
	}

	/**
	 * With no arguments bundle, all flags stay false and the sort stays at 0. Otherwise a
	 * recent-moments fragment starts on sort 1 and every other one starts on sort 0.
	 */
	private void getArgumentData() {
		Bundle data = getArguments();
		if(data == null){
			return ;
		}
		isRecentFragment = data.getBoolean("isRecentFragment");
		isPublicRecentMoment = data.getBoolean("isPublicRecentMoment");
		isFilter = data.getBoolean("isFilter");
		preSortPosition = isRecentFragment ? 1 : 0;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView(View rootView) {
		View bottomDivider = footerView.findViewById(R.id.bottom_divider);
		if(bottomDivider != null){
			bottomDivider.setVisibility(View.VISIBLE);
		}
		noResultView = rootView.findViewById(R.id.no_result_view);
		progView = (ProgressBar) rootView.findViewById(R.id.progress_img);
		refreshListView = (PullToRefreshListView) rootView.findViewById(com.synoria.worldlist.R.id.photo_refresh_list);
		refreshListView.setOnRefreshListener(this);

		// The proxy for (true, false) sets the top-edge pull labels; the proxy for (false, true)
		// below sets the bottom-edge ones.
		ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(mActivity.getString(R.string.pull_to_refresh_pull));// 刚下拉时，显示的提示
		startLabels.setReleaseLabel(mActivity.getString(R.string.pull_to_refresh_release));// 下来达到一定距离时，显示的提示
		startLabels.setRefreshingLabel(mActivity.getString(R.string.pull_to_refresh_refreshing));// 刷新时

		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getContext().getString(R.string.sPushToRefresh));
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		refreshableView = refreshListView.getRefreshableView();
		networkStatusView = new NetworkStatusView(mActivity);
		// Header added here, before onActivityCreated calls setAdapter, since older ListView
		// versions accept header views only before an adapter is set.
		refreshableView.addHeaderView(networkStatusView);
		loadFailView = rootView.findViewById(com.synoria.worldlist.R.id.layout_fail);
		rootView.findViewById(R.id.layout_sort).setOnClickListener(this);
		// Tapping the failure view repeats the whole reload, including clearing the list and
		// showing progress.
		loadFailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				resetData();
			}
		});
		bottomView = rootView.findViewById(com.synoria.worldlist.R.id.layout_bottom);
		rootView.findViewById(com.synoria.worldlist.R.id.layout_send_snapshot).setOnClickListener(this);
		bottomView.setOnClickListener(this);
		typedArray = ThemeChangeLogic.getViewTyped(getActivity());
		halfTransparentView = mActivity.findViewById(R.id.viewId);
		seekLayoutInside = rootView.findViewById(com.synoria.worldlist.R.id.layout_seek_inside);
		if (isRecentFragment) {
			seekLayoutInside.setVisibility(View.VISIBLE);
		}

		discreaseBtn = (ImageView)rootView.findViewById(com.synoria.worldlist.R.id.desc_btn);
		discreaseBtn.setOnClickListener(WorldMomentFragment.this);
		increaseBtn = (ImageView)rootView.findViewById(com.synoria.worldlist.R.id.incr_btn);
		increaseBtn.setOnClickListener(WorldMomentFragment.this);
		seekBar = (SeekBar)rootView.findViewById(com.synoria.worldlist.R.id.sBar);
		seekBar.setMax(MAX_ZOOM);
		// On finger release, this waits 200 ms so the button's click handler, which changes the
		// progress after this touch event, can act first. It then reloads only if the progress
		// moved. Returning false lets the normal click handling go on.
		increaseBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(preProgress != seekBar.getProgress()){
								preProgress = seekBar.getProgress();
								resetData();
							}
						}
					}, 200);
					break;
				default:
					break;
				}
				return false;
			}
		});
		discreaseBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(preProgress != seekBar.getProgress()){
								preProgress = seekBar.getProgress();
								resetData();
							}
						}
					}, 200);
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Same delayed check as the buttons, for drags on the seek bar itself.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(preProgress != seekBar.getProgress()){
								preProgress = seekBar.getProgress();
								resetData();
							}
						}
					}, 200);
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Maps the starting zoom to seek bar progress. Recent gives 9 - 27 + 18 = 0. Otherwise
		// (int)19.06 is 19, which gives 9 - 19 + 18 = 8.
		float initialZoom = isRecentFragment ? 27.0f : 19.06f ; 
		seekBar.setMax(MAX_ZOOM);
		preProgress = MAX_ZOOM-(int)initialZoom+18;
		seekBar.setProgress(preProgress);
	}
	
	/**
	 * Full reload from the current position. It updates the adapter's reference point and the city
	 * label, clears the paging flags and the list, shows only the progress indicator, and then
	 * calls loadData.
	 */
	public void resetData(){
		mPoint = CTopWnd.GetPosition();	
		mAdapter.setMPoint(mPoint);//更新最新的坐标
		MapCenterLogic.getInstance().SetMapCenterName(mActivity,mPoint,null,monmentFilterView.getMomentCityTv());
		isLoadingBottom = false;
		isLoadingMore = false;
		if(!refreshableView.isStackFromBottom()){
			refreshableView.setStackFromBottom(true);
		}
		mList.clear();
		mAdapter.notifyDataSetChanged();
		refreshableView.setStackFromBottom(false);
		loadFailView.setVisibility(View.GONE);
		progView.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		loadData();
	}

	/***
	 * 添加footerView
	 * @param string
	 */
	private void addFooterView(String string){
		if(refreshableView.findViewWithTag(footerTag) == null){
			refreshableView.addFooterView(footerView);
		}
		final TextView textView = (TextView)footerView.findViewById(com.synoria.worldlist.R.id.more_text);
		if(string != null){
			textView.setText(string);
		}
		if(string.equals(mActivity.getString(R.string.sReload))){
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checking the text again means a tap after the footer has moved to another
					// state does nothing.
					if(textView.getText().toString().equals(mActivity.getString(R.string.sReload))){
						textView.setText(mActivity.getString(R.string.sLoading));
						scrollToLoadMore();
					}
				}
			});
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MapCenterLogic.getInstance().SetMapCenterName(mActivity,mPoint,null,monmentFilterView.getMomentCityTv());
		mAdapter = new MomentAdapter(mActivity, mList, mPoint, isPublicRecentMoment);
		mAdapter.setListView(refreshableView);
		mAdapter.setScrollListener(scrollToLastCallback);
		refreshListView.setAdapter(mAdapter);
		showLocalMoment();//显示本地数据
		loadData();
	}

	/**
	 * Does nothing while cached data is shown. When offline, it shows a network error footer
	 * instead of a request. Otherwise it starts a request only if none is running and the end has
	 * not been reached.
	 */
	private void scrollToLoadMore() {
		if(isLocal){
			return;
		}
		if(Utils.isNetworkConnected()){
				if(!isLoadingMore && !isLoadingBottom){
					isLoadingMore = true;
					addFooterView(mActivity.getString(R.string.sLoading));
					loadMoreData();
				}
		}else{
			addFooterView(mActivity.getString(R.string.sAlertNetError));
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadData();
				}
			}, 1000);
	}

	/**
	 * Reads cached moments around mPoint on a new thread, sorts them by ascending distance from
	 * mPoint, and posts them as LOCAL_DATA. An empty result posts LOCAL_DATA with no list, which
	 * only sets the pull mode.
	 */
	private void showLocalMoment(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<DbWorldMomentBean> dbWorldMomentBeans = WorldMomentOperDb.getInstance().findAroundMoment(mPoint);
				if(dbWorldMomentBeans != null && dbWorldMomentBeans.size() != 0){
					List<MomentBean> list = new ArrayList<MomentBean>() ;
					for (int i = 0; i < dbWorldMomentBeans.size(); i++) {
						MomentBean moment = dbWorldMomentBeans.get(i).getMoment();
						list.add(moment);
					}
					Collections.sort(list,new Comparator<MomentBean>() {

						@Override
						public int compare(MomentBean a1, MomentBean a2) {
							int dis1 = Tools.CalMeterDist(a1.getPosX(),
									a1.getPosY(), mPoint.x, mPoint.y);
							int dis2 = Tools.CalMeterDist(a2.getPosX(),
									a2.getPosY(), mPoint.x, mPoint.y);
							return (dis1 - dis2);
						}
					});
					Message message = mHandler.obtainMessage();
					message.what = LOCAL_DATA;
					message.obj = list;
					mHandler.sendMessage(message);
				}else{
					mHandler.sendEmptyMessage(LOCAL_DATA);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.synoria.worldlist.R.id.layout_send_snapshot) {
			boolean isLogin = UserLogic.isLoginSuccess(getActivity(), null);
			if (isLogin) {
				Intent dynamicIntent = new Intent(getActivity(), EditMomentActivity.class);
				dynamicIntent.putExtra("style", 9);
				startActivity(dynamicIntent);
			}
		} else if (id == R.id.layout_sort) {
			//show sort popwindow
			if(sortPopWindow == null){
				sortPopWindow();
			}else {
				Tools.setHalfTransparentIsShow(halfTransparentView,true);
				sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
			}
			
		}else if(v.getId() == com.synoria.worldlist.R.id.desc_btn){
			curZoom = seekBar.getProgress();
			if(curZoom == 0)
				return;
			curZoom--;
			seekBar.setProgress(curZoom);
		}else if(v.getId() == com.synoria.worldlist.R.id.incr_btn){
			curZoom = seekBar.getProgress();
			if(curZoom == MAX_ZOOM)
				return;
			curZoom++;
			seekBar.setProgress(curZoom);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("world", "onDestroy");
		EventBus.getDefault().unregister(this);
		if (typedArray != null) {
			typedArray.recycle();
			typedArray = null;
		}
		if (networkStatusView != null) {
			networkStatusView.recycle();
			networkStatusView = null;
		}
	}
	
	@Override
	public void onResume() {
		// Refreshes the network status header each time the fragment resumes.
		super.onResume();
		networkStatusView.setStatus();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isVisibleToUser = isVisibleToUser;
		if(isToRefresh && isVisibleToUser && mAdapter != null){
			isToRefresh = false;
			sortData(preSortPosition);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	
	/**
	 * Entry point for outside callers to change the sort. While the fragment is hidden, it only
	 * records the position and sets isToRefresh instead of reloading.
	 */
	public void sortData(int sortPosition){
		preSortPosition = sortPosition;
		if(!isVisibleToUser){
			isToRefresh = true;
			return;
		}
		resetData();
	}

	/**
	 * Builds the 160 dp wide sort popup and shows it right away with the overlay dimmed. In
	 * landscape its height is the screen height minus the 50 dp offset and 60 px; otherwise it
	 * wraps its content. The current sort label is highlighted.
	 */
	public void sortPopWindow() {
		sortPopWindow = new PopupWindow(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View rootView = inflater.inflate(com.synoria.worldlist.R.layout.sort_snapshot_dialog_layout, null);
		bottom = Tools.dip2px(getActivity(), 50);
		sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));
		if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
			sortPopWindow.setHeight(Tools.getScreenHeight(getActivity())-bottom-60);
		}else {
			sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent_pic));
		Tools.setHalfTransparentIsShow(halfTransparentView,true);
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView,false);
			}
		});
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(rootView);
		sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
		rootView.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
		rootView.findViewById(com.synoria.worldlist.R.id.ll_recent).setOnClickListener(sortListener);
		rootView.findViewById(com.synoria.worldlist.R.id.ll_like).setOnClickListener(sortListener);
		rootView.findViewById(com.synoria.worldlist.R.id.ll_view).setOnClickListener(sortListener);
		rootView.findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(sortListener);
		nearbyTv = (TextView)rootView.findViewById(com.synoria.worldlist.R.id.nearbyTv);
		recentTv = (TextView)rootView.findViewById(com.synoria.worldlist.R.id.recentTv);
		likeTv = (TextView)rootView.findViewById(com.synoria.worldlist.R.id.likeTv);
		viewTv = (TextView)rootView.findViewById(com.synoria.worldlist.R.id.viewTv);
		rankTv = (TextView)rootView.findViewById(com.synoria.worldlist.R.id.rankTv);
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));
	}
	
	/**
	 * Resets the old label's color, reloads only if the chosen sort differs from the current one,
	 * and then highlights the label for the resulting position.
	 */
	private void setSort(int viewId) {
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
		if (viewId == com.synoria.worldlist.R.id.ll_nearby) {
			if (preSortPosition != 0){
				preSortPosition = 0;
				resetData();
			}
		} else if (viewId == com.synoria.worldlist.R.id.ll_recent) {
			if (preSortPosition != 1){
				preSortPosition = 1;
				resetData();
			}
		} else if (viewId == com.synoria.worldlist.R.id.ll_like) {
			if (preSortPosition != 2){
				preSortPosition = 2;
				resetData();
			}
		} else if (viewId == com.synoria.worldlist.R.id.ll_view) {
			if (preSortPosition != 3){
				preSortPosition = 3;
				resetData();
			}
		} else if (viewId == com.synoria.worldlist.R.id.ll_rank) {
			if (preSortPosition != 4){
				preSortPosition = 4;
				resetData();
			}
		}
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));
	}
	
	/**
	 * Dismisses first, so the dismiss listener clears the dimming before the reload starts.
	 */
	private View.OnClickListener sortListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};
	
	/**
	 * Translates a sort position into its popup label; positions outside 0 to 4 give null.
	 */
	private TextView getTextViewByPosition(int position) {
		switch (position) {
		case 0:
			return nearbyTv;
		case 1:
			return recentTv;
		case 2:
			return likeTv;
		case 3:
			return viewTv;
		case 4:
			return rankTv;
		}
		return null;
	}
	
	//获取附近时刻的位置列表
	private void getWorldMomentPosByRect() {
		page = 1;
		int currentZoom = preProgress;
		MRect mRect = MathLib.GetRectByPtRadius(mPoint, radius);
		float xMin = mRect.m_xMin;
		float yMin = mRect.m_yMin;
		float xMax = mRect.m_xMax;
		float yMax = mRect.m_yMax;
		boolean multilevel = false;
		final long requstTime = time = System.currentTimeMillis();
		HttpServicesImp.getInstance().getWorldMomentPosByRect(xMin, yMin, xMax, yMax, multilevel, new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(String json, boolean offline) {
				if(offline){
					try {
						JSONObject object = new JSONObject(json);
						JSONArray jsonArray = object.optJSONArray("momentObjs");
						// A missing or empty momentObjs array means nothing is nearby, so the
						// empty view is shown unless a newer request has started.
						if(jsonArray == null || jsonArray.length() == 0){
							//界面更新为没有数据
							if(requstTime != time){
								return ;
							}
							mHandler.sendEmptyMessage(NO_ONLINE_DATA);
						}else{
							Gson gson = new Gson();
							List<MomentObj> objs = gson.fromJson(jsonArray.toString(), new TypeToken<List<MomentObj>>() {}.getType());
							if(objs != null && objs.size() > 0)	{
								if(time != requstTime){
									return ;
								}
								// Sorts positions by ascending distance from mPoint, so batches
								// taken from the front of momentObjList come nearest first.
								Collections.sort(objs,new Comparator<MomentObj>() {
									@Override
									public int compare(MomentObj obj1, MomentObj obj2) {
										int dis1 = Tools.CalMeterDist(obj1.getPosX(),
												obj1.getPosY(), mPoint.x, mPoint.y);
										int dis2 = Tools.CalMeterDist(obj2.getPosX(),
												obj2.getPosY(), mPoint.x, mPoint.y);
										return (dis1 - dis2);
									}
								});
								Message message = mHandler.obtainMessage();
								message.what = LOAD_MOMENTOBJ;
								message.obj = objs;
								Bundle bundle = new Bundle();
								bundle.putLong("time", requstTime);
								// The list travels in the Bundle under "momentObjs" together with
								// its request time, which LOAD_MOMENTOBJ reads back on the handler
								// thread.
								bundle.putSerializable("momentObjs", (Serializable) objs);
								message.setData(bundle);
								mHandler.sendMessage(message);
								return ;
							}else if(jsonArray == null || jsonArray.length() == 0){
								//界面更新为没有数据
								if(time != requstTime){
									return ;
								}
								mHandler.sendEmptyMessage(NO_ONLINE_DATA);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error is reported as a load failure, but only for the latest
						// request.
						if(requstTime != time){
							return ;
						}
						mHandler.sendEmptyMessage(LOAD_FAIL);
					}
				}else{
					if(time != requstTime){
						return ;
					}
					mHandler.sendEmptyMessage(LOAD_FAIL);
				}
			}
			@Override
			public void onFailure(HttpException error, final String msg) {
				if(requstTime != time){
					return ;
				}
				mHandler.sendEmptyMessage(LOAD_FAIL);
			}
		});
	}

	/**
	 * Fetches the next chunk for the current query. It reuses the current time instead of making a
	 * new one, so a later loadData makes this reply stale. Nearby mode continues through
	 * momentObjList; the other modes fetch the next page.
	 */
	private void loadMoreData() {
		final long requstTime = time;
		int sortType ;
		if (preSortPosition == 0) {
			loadMoreNearbyData(requstTime);
			return;
		}
		switch (preSortPosition) {
		case 1:
			sortType = 1;
			break;
		case 2:
			sortType = 2;
			break;
		case 3:
			sortType = 3;
			break;
		case 4:
			sortType = 4;
			break;
		default:
			sortType = 1;
			break;
		}
		// page is incremented before the request is sent, and LOAD_MORE_DATA_FAIL rolls it back
		// when the request fails.
		page++;
		// Public recent moments are paged only by page and count. Position, radius and sort type
		// are not sent.
		if (isPublicRecentMoment) {
			HttpServicesImp.getInstance().getRecentPublicMoments(page, count, new HttpServicesImp.HttpRequestCallBack2() {
				@Override
				public void onSuccess(String json, boolean offline) {
					try {
						if(offline){
							json = CTopWnd.RevertJSONPhotoSequence(json);
							JSONObject object = new JSONObject(json);
							JSONArray array = object.optJSONArray("momentObjs");
							// A missing momentObjs key gives a null array here. The resulting
							// exception falls into the catch below and is reported as a load-more
							// failure.
							if(array.length() != 0){
								Gson gson = new Gson();
								List<MomentBean> list = gson.fromJson(array.toString(), 
										new TypeToken<List<MomentBean>>() {}.getType());
								if(requstTime != time){
									return ;
								}
								//去除重复的时刻
								if(mList != null && mList.size() != 0){
									for (int i = 0; i < mList.size(); i++) {
										MomentBean bean = mList.get(i);
										if(list.contains(bean)){
											list.remove(bean);
										}
									}
								}
								// If every item was a duplicate, the method calls itself to fetch
								// the next page. For example, when page 2 holds only known items,
								// page 3 is requested while isLoadingMore stays true.
								if(list.size() == 0){
									loadMoreData();
									return;
								}
								Message message = mHandler.obtainMessage();
								message.obj = list;
								message.what = LOAD_MORE_ONLINE_DATA;
								mHandler.sendMessage(message);
							}else{
								if(requstTime != time){
									return ;
								}
								Message message = mHandler.obtainMessage();
								message.what = NO_MORE_ONLINE_DATA;
								mHandler.sendMessage(message);
							}
						}else{
							if(requstTime != time){
								return ;
							}
							Message message = mHandler.obtainMessage();
							message.what = NO_MORE_ONLINE_DATA;
							mHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(requstTime != time){
							return ;
						}
						Message message = mHandler.obtainMessage();
						message.what = LOAD_MORE_DATA_FAIL;
						mHandler.sendMessage(message);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if(requstTime != time){
						return ;
					}
					Message message = mHandler.obtainMessage();
					message.what = LOAD_MORE_DATA_FAIL;
					mHandler.sendMessage(message);
				}
			});
		} else {
			// Same handling as the public branch, but the request also carries the map point,
			// radius and sort type.
			HttpServicesImp.getInstance().getNearbyWorldMoments(mPoint.x, mPoint.y,
					radius, page, count, sortType,new HttpServicesImp.HttpRequestCallBack2() {
						@Override
						public void onSuccess(String json, boolean offline) {
							try {
								if(offline){
									json = CTopWnd.RevertJSONPhotoSequence(json);
									JSONObject object = new JSONObject(json);
									JSONArray array = object.optJSONArray("momentObjs");
									if(array.length() != 0){
										Gson gson = new Gson();
										List<MomentBean> list = gson.fromJson(array.toString(), 
												new TypeToken<List<MomentBean>>() {}.getType());
										if(requstTime != time){
											return ;
										}
										//去除重复的时刻
										if(mList != null && mList.size() != 0){
											for (int i = 0; i < mList.size(); i++) {
												MomentBean bean = mList.get(i);
												if(list.contains(bean)){
													list.remove(bean);
												}
											}
										}
										if(list.size() == 0){
											loadMoreData();
											return;
										}
										Message message = mHandler.obtainMessage();
										message.obj = list;
										message.what = LOAD_MORE_ONLINE_DATA;
										mHandler.sendMessage(message);
									}else{
										if(requstTime != time){
											return ;
										}
										Message message = mHandler.obtainMessage();
										message.what = NO_MORE_ONLINE_DATA;
										mHandler.sendMessage(message);
									}	
								}else{
									if(requstTime != time){
										return ;
									}
									Message message = mHandler.obtainMessage();
									message.what = NO_MORE_ONLINE_DATA;
									mHandler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if(requstTime != time){
									return ;
								}
								Message message = mHandler.obtainMessage();
								message.what = LOAD_MORE_DATA_FAIL;
								mHandler.sendMessage(message);
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							if(requstTime != time){
								return ;
							}
							Message message = mHandler.obtainMessage();
							message.what = LOAD_MORE_DATA_FAIL;
							mHandler.sendMessage(message);
						}
					});
		}
	}

	/**
	 * Uses mList.size() as the offset into momentObjList. For example, with 45 positions and 20
	 * shown, it collects up to 20 unrequested ids starting at index 20. When both sizes are equal,
	 * every position is already loaded, so it reports the end.
	 */
	private void loadMoreNearbyData(final long requstTime) {
		if(momentObjList.size() == mList.size()){
			mHandler.sendEmptyMessage(NO_MORE_ONLINE_DATA);
			return;
		}
		final List<MomentId> momentIdList = new ArrayList<MomentId>();
		for (int i = mList.size(); i < momentObjList.size(); i++) {
			if(!momentObjList.get(i).isRequested()){
				MomentId momentId = new MomentId();
				momentId.momentType = 2;
				momentId.momentId = momentObjList.get(i).getMomentId();
				momentIdList.add(momentId);
				if(momentIdList.size() == count){
					break;
				}
			}
		}
		HttpServicesImp.getInstance().getMomentsByUserlist(momentIdList,new HttpServicesImp.HttpRequestCallBack2() {
			
			@Override
			public void onSuccess(String json, boolean isSuccess) {
				// Ids in the batch are marked requested before the reply is parsed, so later
				// batches skip them even if parsing fails.
				if(isSuccess){
					try {
						for (int i = 0; i < momentObjList.size(); i++) {
							MomentObj momentObj = momentObjList.get(i);
							for (int j = 0; j < momentIdList.size(); j++) {
								if (momentObj.getMomentId() == momentIdList.get(j).momentId) {
									momentObj.setRequested(true);
									break;
								}
							}
						}
						
						json = CTopWnd.RevertJSONPhotoSequence(json);
						JSONObject object = new JSONObject(json);
						JSONArray array = object.optJSONArray("momentObjs");
						if(array.length() != 0){
							Gson gson = new Gson();
							List<MomentBean> list = gson.fromJson(array.toString(), 
									new TypeToken<List<MomentBean>>() {}.getType());
							
							if(requstTime != time){
								return ;
							}
							// Sorts only this batch by distance. Since batches come from a
							// distance-sorted list, the whole list stays roughly nearest first.
							Collections.sort(list,new Comparator<MomentBean>() {
								@Override
								public int compare(MomentBean obj1, MomentBean obj2) {
									int dis1 = Tools.CalMeterDist(obj1.getPosX(),
											obj1.getPosY(), mPoint.x, mPoint.y);
									int dis2 = Tools.CalMeterDist(obj2.getPosX(),
											obj2.getPosY(), mPoint.x, mPoint.y);
									return (dis1 - dis2);
								}
							});
							Message message = mHandler.obtainMessage();
							message.obj = list;
							message.what = LOAD_MORE_ONLINE_DATA;
							mHandler.sendMessage(message);
						}else{
							if(requstTime != time){
								return ;
							}
							Message message = mHandler.obtainMessage();
							message.what = NO_MORE_ONLINE_DATA;
							mHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(requstTime != time){
							return ;
						}
						Message message = mHandler.obtainMessage();
						message.what = LOAD_MORE_DATA_FAIL;
						mHandler.sendMessage(message);
					}
				} else {
					// A false flag means no more items here, not a failure, so the footer shows
					// the end rather than a reload link.
					if(requstTime != time){
						return ;
					}
					Message message = mHandler.obtainMessage();
					message.what = NO_MORE_ONLINE_DATA;
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(requstTime != time){
					return ;
				}
				Message message = mHandler.obtainMessage();
				message.what = LOAD_MORE_DATA_FAIL;
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Runs on the handler thread after LOAD_MOMENTOBJ. It drops stale results, then requests the
	 * first batch of up to count unrequested ids from the start of momentObjList. Both a request
	 * failure and an empty position list end in NO_ONLINE_DATA, not LOAD_FAIL.
	 */
	private void initNearByData(final long requstTime){
		if(time != requstTime){
			return ;
		}
		if(momentObjList.size() != 0){
			final List<MomentId> momentIdList = new ArrayList<MomentId>();
			for (int i = 0; i < momentObjList.size(); i++) {
				if(!momentObjList.get(i).isRequested()){
					MomentId momentId = new MomentId();
					momentId.momentType = 2;
					momentId.momentId = momentObjList.get(i).getMomentId();
					momentIdList.add(momentId);
					if(momentIdList.size() == count){
						break;
					}
				}
			}
			
			HttpServicesImp.getInstance().getMomentsByUserlist(momentIdList, new HttpServicesImp.HttpRequestCallBack2() {
				@Override
				public void onSuccess(String json, boolean isSuccess) {
					if(isSuccess){
						try {
							for (int i = 0; i < momentObjList.size(); i++) {
								MomentObj momentObj = momentObjList.get(i);
								for (int j = 0; j < momentIdList.size(); j++) {
									if (momentObj.getMomentId() == momentIdList.get(j).momentId) {
										momentObj.setRequested(true);
										break;
									}
								}
							}
							
							json = CTopWnd.RevertJSONPhotoSequence(json);
							JSONObject object = new JSONObject(json);
							JSONArray array = object.optJSONArray("momentObjs");
							if(array.length() != 0){
								Gson gson = new Gson();
								List<MomentBean> list = gson.fromJson(array.toString(), 
										new TypeToken<List<MomentBean>>() {}.getType());
								
								if(requstTime != time){
									return ;
								}
								Collections.sort(list,new Comparator<MomentBean>() {
									@Override
									public int compare(MomentBean obj1, MomentBean obj2) {
										int dis1 = Tools.CalMeterDist(obj1.getPosX(),
												obj1.getPosY(), mPoint.x, mPoint.y);
										int dis2 = Tools.CalMeterDist(obj2.getPosX(),
												obj2.getPosY(), mPoint.x, mPoint.y);
										return (dis1 - dis2);
									}
								});
								Message message = mHandler.obtainMessage();
								message.obj = list;
								message.what = INIT_ONLINE_DATA;
								mHandler.sendMessage(message);
							}else{
								if(requstTime != time){
									return ;
								}
								Message message = mHandler.obtainMessage();
								message.what = NO_ONLINE_DATA;
								mHandler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if(requstTime != time){
								return ;
							}
							Message message = mHandler.obtainMessage();
							message.what = LOAD_FAIL;
							mHandler.sendMessage(message);
						}
					} else {
						if(requstTime != time){
							return ;
						}
						Message message = mHandler.obtainMessage();
						message.what = NO_ONLINE_DATA;
						mHandler.sendMessage(message);
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					if(requstTime != time){
						return ;
					}
					Message message = mHandler.obtainMessage();
					message.what = NO_ONLINE_DATA;
					mHandler.sendMessage(message);
				}
			});
		}else{
			Message message = mHandler.obtainMessage();
			message.what = NO_ONLINE_DATA;
			mHandler.sendMessage(message);
		}
		
	}
	
	/**
	 * All positions for the current nearby query, sorted by distance. Each entry's requested flag
	 * records whether its full moment has been fetched. The list is replaced on every
	 * LOAD_MOMENTOBJ.
	 */
	private	List<MomentObj> momentObjList = new ArrayList<MomentObj>();
	/**
	 * Starts a fresh first load for the current sort position and clears the load-more flags.
	 * Nearby goes through the position rectangle. The other positions set page 1 and a new request
	 * time, then send the result to INIT_ONLINE_DATA, NO_ONLINE_DATA or LOAD_FAIL.
	 */
	private void loadData() {	
		if(monmentFilterView != null){
			MapCenterLogic.getInstance().SetMapCenterName(mActivity,mPoint,null,monmentFilterView.getMomentCityTv());
		}
		isLoadingMore = false;
		isLoadingBottom = false;
		int sortType ;
		if (preSortPosition == 0) {
			if(!isFilter){
				radius = 100000;
			}
			getWorldMomentPosByRect();
			return;
		}
		page = 1;
		switch (preSortPosition) {
		case 1:
			sortType = 1;
			break;
		case 2:
			sortType = 2;
			break;
		case 3:
			sortType = 3;
			break;
		case 4:
			sortType = 4;
			break;
		default:
			sortType = 1;
			break;
		}
		final long requstTime = time = System.currentTimeMillis();
		// Without the filter, recent uses the widest radius and every other paged sort uses
		// 100000. With the filter, the user's radius is kept.
		if(!isFilter){
			if(sortType == 1){//最近
				radius = 30000000;//最大
			} else {
				radius = 100000;
			}
		}
		if (isPublicRecentMoment) {
			HttpServicesImp.getInstance().getRecentPublicMoments(page, count, new HttpServicesImp.HttpRequestCallBack2() {
				@Override
				public void onSuccess(String json, boolean offline) {
					try {
						if(offline){						
							json = CTopWnd.RevertJSONPhotoSequence(json);
							JSONObject object = new JSONObject(json);
							JSONArray array = object.optJSONArray("momentObjs");
							if(array.length() != 0){
								Gson gson = new Gson();
								List<MomentBean> list = gson.fromJson(array.toString(), 
										new TypeToken<List<MomentBean>>() {}.getType());
								if(requstTime != time){
									return ;
								}
								Message message = mHandler.obtainMessage();
								message.obj = list;
								message.what = INIT_ONLINE_DATA;
								mHandler.sendMessage(message);
							}else{
								if(requstTime != time){
									return ;
								}
								Message message = mHandler.obtainMessage();
								message.what = NO_ONLINE_DATA;
								mHandler.sendMessage(message);
							}
						}else{
							if(requstTime != time){
								return ;
							}
							Message message = mHandler.obtainMessage();
							message.what = NO_ONLINE_DATA;
							mHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(requstTime != time){
							return ;
						}
						Message message = mHandler.obtainMessage();
						message.what = LOAD_FAIL;
						mHandler.sendMessage(message);
					}
				}

				@Override
				public void onFailure(HttpException error,
						String msg) {
					if(requstTime != time){
						return ;
					}
					Message message = mHandler.obtainMessage();
					message.what = LOAD_FAIL;
					mHandler.sendMessage(message);
				}
			});
		} else {
			HttpServicesImp.getInstance().getNearbyWorldMoments(mPoint.x, mPoint.y,
					radius, page, count, sortType,new HttpServicesImp.HttpRequestCallBack2() {
						@Override
						public void onSuccess(String json, boolean offline) {
							try {
								if(offline){
									json = CTopWnd.RevertJSONPhotoSequence(json);
									JSONObject object = new JSONObject(json);
									JSONArray array = object.optJSONArray("momentObjs");
									if(array.length() != 0){
										Gson gson = new Gson();
										List<MomentBean> list = gson.fromJson(array.toString(), 
												new TypeToken<List<MomentBean>>() {}.getType());
										if(requstTime != time){
											return ;
										}
										Message message = mHandler.obtainMessage();
										message.obj = list;
										message.what = INIT_ONLINE_DATA;
										mHandler.sendMessage(message);
									}else{
										if(requstTime != time){
											return ;
										}
										Message message = mHandler.obtainMessage();
										message.what = NO_ONLINE_DATA;
										mHandler.sendMessage(message);
									}	
								}else{
									if(requstTime != time){
										return ;
									}
									Message message = mHandler.obtainMessage();
									message.what = NO_ONLINE_DATA;
									mHandler.sendMessage(message);
								}

							} catch (Exception e) {
								e.printStackTrace();
								if(requstTime != time){
									return ;
								}
								Message message = mHandler.obtainMessage();
								message.what = LOAD_FAIL;
								mHandler.sendMessage(message);
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							if(requstTime != time){
								return ;
							}
							Message message = mHandler.obtainMessage();
							message.what = LOAD_FAIL;
							mHandler.sendMessage(message);
						}
					});
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
