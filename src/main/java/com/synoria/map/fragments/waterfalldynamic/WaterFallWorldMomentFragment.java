/*
 * Shows a feed of world moments in a two-column staggered grid or a one-column list, first from
 * the local database and then from the server, with pull-to-refresh and paging at the end of the
 * list. Every sort choice (nearby, recent, likes, views, rank), search radius and zoom seek bar
 * change ends in resetData or loadData. Those stamp the shared time field, so replies from older
 * requests are dropped. Network and database callbacks never touch views: they post message codes
 * to mHandler, which updates mList, the adapter and the progress, fail and no-result views. The
 * nearby sort first fetches every moment position inside a rectangle, then requests full moments
 * for those ids in batches of count.
 */
package com.synoria.map.fragments.waterfalldynamic;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterFallWorldMomentFragment extends Fragment implements View.OnClickListener{
	private LRecyclerView refreshListView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
	private WaterMomenAdapter mAdapter;
	/**
	 * Rows shown by the adapter. Handler cases either append to it or clear and refill it, and
	 * loadMoreNearbyData uses its size as the index of the next unfetched entry in momentObjList.
	 */
	public List<MomentBean> mList=new ArrayList<MomentBean>();
	/**
	 * One-based page for the non-nearby sorts. loadData sets it to 1, loadMoreData increments it
	 * before each request, and LOAD_MORE_DATA_FAIL steps it back so a retry asks for the same page
	 * again.
	 */
	private int page=1;
	/**
	 * Page size for the server lists, and the largest id batch that initNearByData and
	 * loadMoreNearbyData send.
	 */
	private int count = 20;
	private boolean isRecentFragment=false;	//是否是最新列表页面(附近按钮是false,否则按钮是ture)
	/**
	 * When true, every non-nearby load goes to getRecentPublicMoments, which receives no position,
	 * radius or sort type.
	 */
	private boolean isPublicRecentMoment=false;
	/**
	 * Passed to the server and to GetRectByPtRadius. The filter callbacks set it; without the
	 * filter, loadData forces 100000 for nearby, likes, views and rank, and 30000000 for recent.
	 */
	private int radius = 100000 ;
	private boolean isFilter=false;
	private MonmentFilterView monmentFilterView;
	private PopupWindow sortPopWindow;
	private TextView nearbyTv;
	private TextView recentTv;
	private TextView likeTv;
	private TextView viewTv;
	private TextView rankTv;
	/**
	 * Current sort, 0 for nearby through 4 for rank, in the order listed above sortData.
	 * getArgumentData starts it at 1 on the recent tab and at 0 otherwise.
	 */
	private int preSortPosition;
    /**
     * 1 means the staggered grid and 2 the linear list. setSwitchItem keeps it in step with the
     * adapter's item type.
     */
    private int itemType = 1;

	private TypedArray typedArray;
	private View bottomView;
	/**
	 * Vertical offset of the sort popup above the bottom edge, 50dp in pixels, set when the popup
	 * is first built.
	 */
	private int bottom;
	private ImageView discreaseBtn;
	private ImageView increaseBtn;
	private int curZoom;
	private SeekBar seekBar;

	/**
	 * Toggles from the grid (1) to a one-column LinearLayoutManager with adapter item type 2, or
	 * back to a two-column staggered grid with type 1. The wrapper adapter is set again after the
	 * layout manager changes, so every row is rebound with the new item type.
	 */
	public void setSwitchItem() {
        if(itemType == 1) {
            refreshListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mAdapter.setItemType(2);
            itemType = 2;
        } else {
            refreshListView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            itemType = 1;
            mAdapter.setItemType(1);
        }
        refreshListView.setAdapter(lRecyclerViewAdapter);
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mActivity must be set before initView, which reads the half-transparent overlay from the
		// activity.
		mActivity=getActivity();
		mPoint=CTopWnd.GetPosition();
		View v=inflater.inflate(com.synoria.worldlist.R.layout.fragment_water_fall_world_moment, container,false);
		// The footer is inflated before initView because initView reaches into it for the bottom
		// divider.
		footerView = inflater.inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
		// Arguments are read before initView, which uses isRecentFragment to show the seek bar and
		// pick the starting zoom.
		getArgumentData();
		initView(v);
		monmentFilterView=(MonmentFilterView) v.findViewById(com.synoria.worldlist.R.id.filterView);
		if (isFilter) {
			monmentFilterView.setVisibility(View.VISIBLE);
			mPoint=CTopWnd.GetPosition();
			// Sort positions 0 to 4 map directly onto preSortPosition. loadData runs without
			// resetData, so the current rows stay on screen until the reply replaces them.
			monmentFilterView.setClickSortCallback(new ClickCallBack() {
				
				@Override
				public void onCallBack(int position) {
					switch (position) {
					case 0:
						preSortPosition=0;//附近
						break;
					case 1:
						preSortPosition=1;//最新
						break;
					case 2:
						preSortPosition=2;//赞
						break;
					case 3:
						preSortPosition=3;//浏览
						break;
					case 4:
						preSortPosition=4;//等级
						break;
					default:
						break;
					}
					loadData();
				}
			});
			// Positions 0 to 7 pick radius values from 1000 up to 30000000. Any other position
			// keeps the radius but still reloads.
			monmentFilterView.setClickFilterCallback(new ClickCallBack() {
				
				@Override
				public void onCallBack(int position) {
					switch (position) {
					case 0:
						radius=1000;
						break;
					case 1:
						radius=5000;
						break;
					case 2:
						radius=10000;
						break;
					case 3:
						radius=50000;
						break;
					case 4:
						radius=100000;
						break;
					case 5:
						radius=500000;
						break;
					case 6:
						radius=2000000;
						break;
					case 7:
						radius=30000000;
						break;

					default:
						break;
					}
					loadData();
				}
			});
		}
		networkStatusView = new NetworkStatusView(getActivity());
		// The adapter is built after initView; the listeners set there only reach mAdapter when
		// they fire. The network status view is added as a header row above the moments.
		mAdapter=new WaterMomenAdapter(mActivity, mList, mPoint, isPublicRecentMoment);
		lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
		lRecyclerViewAdapter.addHeaderView(networkStatusView);
		refreshListView.setAdapter(lRecyclerViewAdapter);

		return v;
	}
    
    /**
     * Reads three flags from the arguments. With no arguments all three stay false and
     * preSortPosition keeps its default of 0, the nearby sort.
     */
    private void getArgumentData() {
    	Bundle bundle=getArguments();
    	if (bundle==null) {
			return; 
		}
    	isRecentFragment=bundle.getBoolean("isRecentFragment");
		isPublicRecentMoment = bundle.getBoolean("isPublicRecentMoment");
    	isFilter=bundle.getBoolean("isFilter");
		preSortPosition=isRecentFragment?1:0;
	}
	@SuppressLint("ClickableViewAccessibility")
	private void initView(View v) {
		View bottomDividerView = footerView.findViewById(R.id.bottom_divider);
		if(bottomDividerView != null)
			bottomDividerView.setVisibility(View.VISIBLE);
        noResultView = v.findViewById(R.id.no_result_view);
		progView=(ProgressBar) v.findViewById(R.id.progress_img);
		 refreshListView=(LRecyclerView) v.findViewById(com.synoria.worldlist.R.id.photo_refresh_list);
		// The grid is the starting layout, matching itemType 1.
		refreshListView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		refreshListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the first page after a 1000 ms delay, posted on mHandler
				// so loadData runs on the handler's thread.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadData();
					}
				}, 1000);
			}
		});
		// Reaching the end of the list asks for the next page, subject to the guards in
		// scrollToLoadMore.
		refreshListView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				scrollToLoadMore();
			}

		});
		loadFailView=v.findViewById(com.synoria.worldlist.R.id.layout_fail);
		v.findViewById(R.id.layout_sort).setOnClickListener(this);
		// Tapping the fail view starts over with a full reset, including clearing the list.
		loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetData();
            }
        });
		bottomView = v.findViewById(com.synoria.worldlist.R.id.layout_bottom);
		v.findViewById(com.synoria.worldlist.R.id.layout_send_snapshot).setOnClickListener(this);
		bottomView.setOnClickListener(this);
		typedArray=ThemeChangeLogic.getViewTyped(getActivity());
		seekLayoutInside=v.findViewById(com.synoria.worldlist.R.id.layout_seek_inside);
		// The zoom seek bar is only made visible on the recent tab.
		if (isRecentFragment) {
			seekLayoutInside.setVisibility(View.VISIBLE);
		}
		discreaseBtn = (ImageView) v.findViewById(com.synoria.worldlist.R.id.desc_btn);
		discreaseBtn.setOnClickListener(this);
		increaseBtn = (ImageView) v.findViewById(com.synoria.worldlist.R.id.incr_btn);
		increaseBtn.setOnClickListener(this);
		seekBar = (SeekBar) v.findViewById(com.synoria.worldlist.R.id.sBar);
		seekBar.setMax(9);
		// After the finger lifts from the plus button, a check is posted 200 ms later. onTouch
		// returns false, so onClick still runs and steps the progress first. A reset happens only
		// when the progress differs from preProgress, so a tap at the 0 or 9 end does not reload.
		increaseBtn.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
			        case MotionEvent.ACTION_UP:
			        	new Handler().postDelayed(new Runnable() {
			        		public void run() {
			        			if (preProgress!=seekBar.getProgress()) {
			        				preProgress=seekBar.getProgress();
			        				resetData();
			        			}
			        		}
			        	}, 200);
			            break;
				}
				return false;
			}});
		// Same delayed check for the minus button: reload only if its onClick actually moved the
		// progress.
		discreaseBtn.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (preProgress!=seekBar.getProgress()) {
								preProgress=seekBar.getProgress();
								resetData();
							}
						}
					}, 200);
					break;
				}
				return false;
			}});
		// Dragging the seek bar itself reloads once, after release, and only if the final position
		// differs from the last loaded one.
		seekBar.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (preProgress!=seekBar.getProgress()) {
								preProgress=seekBar.getProgress();
								resetData();
							}
						}
					}, 200);
					break;
				}
				return false;
			}});
		// The starting progress is 9 - (int)tempZoom + 18. The recent tab gives 9 - 27 + 18 = 0;
		// other tabs truncate 19.06 to 19 and give 9 - 19 + 18 = 8. Both fall within the 0 to 9
		// range set by setMax.
		float tempZoom=isRecentFragment?27f:19.06f;
		seekBar.setMax(9);
		preProgress=9-(int)tempZoom+18;
		seekBar.setProgress(preProgress);
		
		halfTransparentView=mActivity.findViewById(R.id.viewId);
	}
	public View halfTransparentView;
	/**
	 * Full restart. It re-reads the map position, passes it to the adapter and the city label,
	 * clears the list and paging flags, shows only the progress bar, then calls loadData. Used by
	 * sort changes, the fail view and seek bar changes.
	 */
	public void resetData(){
		mPoint=CTopWnd.GetPosition();
		mAdapter.setMPoint(mPoint);
		MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null, monmentFilterView.getMomentCityTv());
		isLoadingBottom=false;
		isLoadingMore=false;
		mList.clear();
		mAdapter.notifyDataSetChanged();
		loadFailView.setVisibility(View.GONE);
		progView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		loadData();
	}
	/**
	 * Sets the footer text. Only the reload text attaches a click listener, and that listener acts
	 * only while the text still reads reload: it switches the text to loading and asks for the
	 * page again.
	 */
	private void addFooterView(String text) {
		TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
		if (text!=null) {
			textView.setText(text);
		}
		if (text.equals(mActivity.getString(R.string.sReload))) {
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (textView.getText().toString().equals(mActivity.getString(R.string.sReload))) {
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
		MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null,monmentFilterView.getMomentCityTv());
		showLocalMoment();
		loadData();
	}
	/**
	 * Gate for page requests. It is ignored while only cached rows are shown (isLocal), while a
	 * page is in flight (isLoadingMore), or after the server reported the end (isLoadingBottom).
	 * When offline it ends the loading indicator and registers a network-error retry that comes
	 * back here.
	 */
	private void scrollToLoadMore() {
		if (isLocal) {
			return;
		}
		if (Utils.isNetworkConnected()) {
			if (!isLoadingMore && !isLoadingBottom) {
				isLoadingMore = true;
				addFooterView(mActivity.getString(R.string.sLoading));
				loadMoreData();
			}
		}else{
			refreshListView.refreshComplete();
			refreshListView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
				@Override
				public void reload() {
					scrollToLoadMore();
				}
			});
		}
		

	}
	private NetworkStatusView networkStatusView;
	private boolean isVisibleToUser;
	private boolean isToRefresh;
	
	/**
	 * Reads cached moments around mPoint on a new thread, keeping database work off the handler's
	 * thread. It sorts them nearest first with Tools.CalMeterDist and posts LOCAL_DATA. A null or
	 * empty result posts LOCAL_DATA with no list, which the handler ignores.
	 */
	private void showLocalMoment() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<DbWorldMomentBean> lists = WorldMomentOperDb.getInstance().findAroundMoment(mPoint);
				if (lists!=null&&lists.size()!=0) {
					List<MomentBean> moments = new ArrayList<MomentBean>();
					for (int i = 0; i < lists.size(); i++) {
						moments.add(lists.get(i).getMoment());
					}
					Collections.sort(moments, new Comparator<MomentBean> (){
						public int compare(MomentBean user1, MomentBean user2) {
							return Tools.CalMeterDist(user1.getPosX(), user1.getPosY(), mPoint.x, mPoint.y)
									- Tools.CalMeterDist(user2.getPosX(), user2.getPosY(), mPoint.x, mPoint.y);
						}
					});
					Message message = mHandler.obtainMessage();
					message.what = LOCAL_DATA;
					message.obj = moments;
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
			// Posting a moment needs a logged-in user; if isLoginSuccess returns false nothing
			// opens.
			if (!UserLogic.isLoginSuccess(getActivity(),null)) {
				return;
			}
			Intent intent = new Intent(getActivity(), EditMomentActivity.class);
			intent.putExtra("style", 9);
			startActivity(intent);
		} else if (id == R.id.layout_sort) {
			// The sort popup is built lazily on the first tap. Later taps re-show the same popup
			// together with the overlay.
			if (sortPopWindow==null) {
				sortPopWindow();
			}else{
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
				sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
			}
		} else if (id == com.synoria.worldlist.R.id.desc_btn) {
			// Minus stops at 0 and plus stops at 9. The reload itself comes from the touch
			// listeners' delayed check, not from here.
			curZoom = seekBar.getProgress();
			if (curZoom == 0) {
				return;
			}
			else
				curZoom--;

			seekBar.setProgress(curZoom);
		} else if (id == com.synoria.worldlist.R.id.incr_btn) {
			curZoom = seekBar.getProgress();
			if (curZoom == 9) {
				return;
			}
			else
				curZoom++;

			seekBar.setProgress(curZoom);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("world","onDestroy");
		// The themed attributes and the network view are released, and the fields are nulled so
		// the null checks skip them on any later pass.
		EventBus.getDefault().unregister(this);
		if (typedArray!=null) {
			typedArray.recycle();
			typedArray=null;
		}
		if (networkStatusView!=null) {
			networkStatusView.recycle();
			networkStatusView=null;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the network status header each time the fragment comes back to the front.
		networkStatusView.setStatus();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isVisibleToUser=isVisibleToUser;
		// If a sort was requested while the fragment was hidden, sortData left isToRefresh set.
		// Becoming visible applies it now with the stored position.
		if (isToRefresh&&isVisibleToUser) {
			isToRefresh=false;
			sortData(preSortPosition);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	/**
	 * 0:附近
	 * 1:最新
	 * 2:赞
	 * 3:浏览
	 * 4:等级
	 * */
	public void sortData(int position){
		// The position is stored even when hidden, so setUserVisibleHint can apply it later. A
		// visible fragment resets at once, even if the position did not change.
		preSortPosition=position;
		if (!isVisibleToUser) {
			isToRefresh=true;
			return;
		}
		resetData();
	}
	/**
	 * Position-only entries for the nearby sort, nearest first. Their requested flag marks ids
	 * whose full moments have already been fetched.
	 */
	private List<MomentObj> momentObjList=new ArrayList<MomentObj>();
	/**
	 * 0:附近
	 * 1:最新
	 * 2:赞
	 * 3:浏览
	 * 4:等级
	 * */
	private void loadData() {
		// Loads the first page. The nearby sort goes to getWorldMomentPosByRect; other sorts reset
		// page to 1 and request it with the matching moment type.
		if (monmentFilterView!=null) {
			MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null,monmentFilterView.getMomentCityTv());
		}
		
		// The paging flags are cleared so end-of-list paging works again after a fresh first page.
		isLoadingMore=false;
		isLoadingBottom=false;
		if (preSortPosition==0) {
			if (!isFilter) {
				radius=100000;
			}
			getWorldMomentPosByRect();
			return;
		}
		page=1;
		int moment_type =1;
		// moment_type equals preSortPosition for 1 through 4, so this switch only copies the
		// value.
		switch (preSortPosition) {
		case 1:
			moment_type = 1;
			break;
		case 2:
			moment_type = 2;
			break;
		case 3:
			moment_type = 3;
			break;
		case 4:
			moment_type = 4;
			break;
		default:
			break;
		}
		// Stamps this request. Every callback compares its captured copy with time and drops the
		// reply if a newer load has started meanwhile, for example after a quick second change of
		// sort.
		final long requestTime=System.currentTimeMillis();
		time = requestTime;
		if (!isFilter) {
			if (moment_type==1) {
				radius=30000000;
			}else{
				radius=100000;
			}
		}
		if(isPublicRecentMoment){
			HttpServicesImp.getInstance().getRecentPublicMoments(page, count, new HttpServicesImp.HttpRequestCallBack2() {
				
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if (isSuccess) {
						try {
							// Replies go through CTopWnd.RevertJSONPhotoSequence before parsing,
							// here and in every moment list reply. If the momentObjs array is
							// missing, optJSONArray gives null, array.length() throws, and the
							// catch posts LOAD_FAIL.
							String json = CTopWnd.RevertJSONPhotoSequence(result);
							JSONObject jsonobj = new JSONObject(json);
							JSONArray array = jsonobj.optJSONArray("momentObjs");
							if (array.length()!=0) {
								List<MomentBean> moments = new Gson().fromJson(
										array.toString(),
										new TypeToken<List<MomentBean>>() {
										}.getType());
								// The stale check runs after parsing, so a superseded reply never
								// reaches the handler.
								if (requestTime != time) {
									return;
								}
								Message message = mHandler.obtainMessage();
								message.what = INIT_ONLINE_DATA;
								message.obj = moments;
								mHandler.sendMessage(message);
							} else {
								if (requestTime != time) {
									return;
								}
								mHandler.sendEmptyMessage(NO_ONLINE_DATA);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (requestTime != time) {
								return;
							}
							mHandler.sendEmptyMessage(LOAD_FAIL);
						}
					}else{
						if (requestTime != time) {
							return;
						}
						mHandler.sendEmptyMessage(NO_ONLINE_DATA);
					}
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (requestTime != time) {
						return;
					}
					mHandler.sendEmptyMessage(LOAD_FAIL);
				}
			});
		}else{
		// Nearby moments by position, radius, page, count and sort type, with the same reply
		// handling as the public branch.
		HttpServicesImp.getInstance()
				.getNearbyWorldMoments(
						mPoint.x,
						mPoint.y,
						radius,
						page, count,moment_type ,new HttpServicesImp.HttpRequestCallBack2() {
							@Override
							public void onSuccess(String result, boolean isSuccess) {
								if (isSuccess) {
									try {
										String json = CTopWnd.RevertJSONPhotoSequence(result);
										JSONObject jsonobj = new JSONObject(json);
										JSONArray array = jsonobj.optJSONArray("momentObjs");
										if (array.length()!=0) {
											List<MomentBean> moments = new Gson().fromJson(
													array.toString(),
													new TypeToken<List<MomentBean>>() {
													}.getType());
											if (requestTime != time) {
												return;
											}
											Message message = mHandler.obtainMessage();
											message.what = INIT_ONLINE_DATA;
											message.obj = moments;
											mHandler.sendMessage(message);
										} else {
											if (requestTime != time) {
												return;
											}
											mHandler.sendEmptyMessage(NO_ONLINE_DATA);
										}
									} catch (Exception e) {
										e.printStackTrace();
										if (requestTime != time) {
											return;
										}
										mHandler.sendEmptyMessage(LOAD_FAIL);
									}
								}else{
									if (requestTime != time) {
										return;
									}
									mHandler.sendEmptyMessage(NO_ONLINE_DATA);
								}
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								if (requestTime != time) {
									return;
								}
								mHandler.sendEmptyMessage(LOAD_FAIL);
							}
						});
		}
		
	}

	/**
	 * Message codes for mHandler, posted from network callbacks and the cache thread.
	 */
	private final int INIT_ONLINE_DATA = 1;
	private final int NO_ONLINE_DATA=2;
	private final int LOAD_MORE_ONLINE_DATA=3;
	private final int NO_MORE_ONLINE_DATA=4;
	private final int LOAD_FAIL=6;
	private final int LOAD_MORE_DATA_FAIL=5;
	private final int SHOW_TOAST = 7;
	private final int LOCAL_DATA = 8;
	private final int LOAD_MOMENTOBJ = 9;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case LOCAL_DATA:
                // Cached rows are shown only while isLocal is true. They are appended; the first
                // online list later clears them.
                List<MomentBean> lists = (List<MomentBean>) msg.obj;
                if (isLocal&&lists!=null&&lists.size()!=0) {
                    loadFailView.setVisibility(View.GONE);
                    mList.addAll(lists);
                    mAdapter.notifyDataSetChanged();
                    refreshListView.setVisibility(View.VISIBLE);
					progView.setVisibility(View.GONE);
					addFooterView(mActivity.getString(R.string.sLoading));
				}
                break;
			case INIT_ONLINE_DATA:
				// The first online list ends cached mode for good, which enables paging, and
				// replaces mList entirely.
				isLocal=false;
				isLoadingMore = false;
				refreshListView.refreshComplete();
				loadFailView.setVisibility(View.GONE);
                noResultView.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				progView.setVisibility(View.GONE);
				List<MomentBean> list2 = (List<MomentBean>) msg.obj;
				if (list2!=null&&list2.size()!=0) {
					List<DbWorldMomentBean> list = new ArrayList<DbWorldMomentBean>();
					for (int i = 0; i < list2.size(); i++) {
						DbWorldMomentBean bean = new DbWorldMomentBean();
						bean.setMomentBean(list2.get(i));
						list.add(bean);
					}
					// Fresh moments are written to the database, so a later showLocalMoment can
					// show them before the network answers.
					WorldMomentOperDb.getInstance().saveOrUpdateAll(list);
					
				}
				mList.clear();
				mList.addAll(list2);
				// The callback receives the full list after each first-page load, not after later
				// pages.
				if (momentsCallback!=null) {
					momentsCallback.momentsCB(mList);
				}
				mAdapter.setDataList(mList);
				mAdapter.notifyDataSetChanged();
                // A new first page always scrolls back to the top.
                refreshListView.smoothScrollToPosition(0);
				break;
			case NO_ONLINE_DATA:
				refreshListView.refreshComplete();
				loadFailView.setVisibility(View.GONE);
				progView.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
				break;
			case LOAD_MORE_ONLINE_DATA:
				// Appends the page and clears isLoadingMore, so the next end-of-list can request
				// again.
				isLoadingMore = false;
				List<MomentBean> list3 = (List<MomentBean>) msg.obj;
				mList.addAll(list3);
				mAdapter.setDataList(mList);
				refreshListView.refreshComplete();
				break;
			// The fail view is shown only when nothing is listed, so a failure after rows were
			// shown keeps the list visible.
			case LOAD_FAIL:
				isLoadingMore = false;
				refreshListView.refreshComplete();
				progView.setVisibility(View.GONE);
                noResultView.setVisibility(View.GONE);
				if (mList.size() == 0) {
					refreshListView.setVisibility(View.GONE);
					loadFailView.setVisibility(View.VISIBLE);
				}
                break;

			case LOAD_MORE_DATA_FAIL:
				isLoadingMore = false;
				// Nearby paging does not use page, so only the other sorts step it back for a
				// retry.
				if (preSortPosition!=0) {
					page--;
				}
				refreshListView.refreshComplete();
				Toast.makeText(SynoriaApplication.getInstance(), R.string.sLoadFailed, Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_ONLINE_DATA:
				// End reached: isLoadingBottom blocks scrollToLoadMore until a new first-page load
				// clears it.
				isLoadingBottom=true;
				addFooterView(mActivity.getString(R.string.sNoMoreData));
				refreshListView.refreshComplete();
				break;
			case SHOW_TOAST:
				String showText = (String) msg.obj;
				Toast.makeText(SynoriaApplication.getInstance(), showText, Toast.LENGTH_SHORT).show();
                break;
            case LOAD_MOMENTOBJ:
                // The nearby position list arrives with its request time in the bundle. It
                // replaces momentObjList and starts the first batch; initNearByData drops it if
                // time has moved on.
                Bundle data = msg.getData();
                long requestTime = data.getLong("time");
                List<MomentObj> list1 = (List<MomentObj>) data.getSerializable("momentObjs");
                momentObjList.clear();
                momentObjList.addAll(list1);
                initNearByData(requestTime);
                break;

			default:
				break;
			}
		}
	};
	/**
	 * Each popup entry closes the popup, then applies the sort chosen by the clicked view's id.
	 */
	private TextView.OnClickListener sortListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};
	
	/**
	 * Builds and shows the sort popup, 160dp wide. In landscape its height is the screen height
	 * minus 50dp minus 60; for example, 1080 px with 50dp at 150 px gives 870. In portrait it
	 * wraps its content. Focusable and outside-touchable means an outside tap dismisses it, and
	 * the dismiss listener hides the overlay.
	 */
	public void sortPopWindow(){
		sortPopWindow = new PopupWindow(getActivity());
		View colorView = LayoutInflater.from(getActivity()).inflate(com.synoria.worldlist.R.layout.sort_snapshot_dialog_layout, null);
		bottom=Tools.dip2px(getActivity(), 50);
		sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));
		int width = getResources().getConfiguration().orientation;
		if (width==Configuration.ORIENTATION_LANDSCAPE) {
			int heightshow = Tools.getScreenHeight(getActivity());
			sortPopWindow.setHeight(heightshow-bottom-60);
		}else{
			sortPopWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent_pic));
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView, false);
			}
		});
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(colorView);
		sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
		colorView.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
		colorView.findViewById(com.synoria.worldlist.R.id.ll_recent).setOnClickListener(sortListener);
		colorView.findViewById(com.synoria.worldlist.R.id.ll_like).setOnClickListener(sortListener);
		colorView.findViewById(com.synoria.worldlist.R.id.ll_view).setOnClickListener(sortListener);
		colorView.findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(sortListener);
		// These text views are captured for getTextViewByPosition; before the first popup is built
		// they are null.
		nearbyTv = (TextView) colorView.findViewById(com.synoria.worldlist.R.id.nearbyTv);
		// highlight_color colours the selected entry, and setSort puts primary_text_color back on the
		// entry that loses selection.
		recentTv = (TextView) colorView.findViewById(com.synoria.worldlist.R.id.recentTv);
		likeTv = (TextView) colorView.findViewById(com.synoria.worldlist.R.id.likeTv);
		viewTv = (TextView) colorView.findViewById(com.synoria.worldlist.R.id.viewTv);
		rankTv = (TextView) colorView.findViewById(com.synoria.worldlist.R.id.rankTv);
		// The current sort entry is shown in the highlight colour when the popup opens.
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));
	}
	/**
	 * First restores the normal colour on the current entry. It switches and calls resetData only
	 * when a different entry was chosen, then highlights whichever entry is current. Choosing the
	 * same entry just closes the popup.
	 */
	private void setSort(int id){
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
		if (id==com.synoria.worldlist.R.id.ll_nearby) {
			if (preSortPosition!=0) {
				preSortPosition=0;
				resetData();
			}
		}else if (id==com.synoria.worldlist.R.id.ll_recent) {
			if (preSortPosition!=1) {
				preSortPosition=1;
				resetData();
			}
		}else if (id==com.synoria.worldlist.R.id.ll_like) {
			if (preSortPosition!=2) {
				preSortPosition=2;
				resetData();
			}
		}else if (id==com.synoria.worldlist.R.id.ll_view) {
			if (preSortPosition!=3) {
				preSortPosition=3;
				resetData();
			}
		}else if (id==com.synoria.worldlist.R.id.ll_rank) {
			if (preSortPosition!=4) {
				preSortPosition=4;
				resetData();
			}
		}
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(R.styleable.myView_highlight_color, Color.BLACK));
	}
	
	/**
	 * Maps positions 0 to 4 onto the popup text views; any other position gives null.
	 */
	private TextView getTextViewByPosition(int position){
		TextView textView=null;
		switch (position) {
		case 0:
			textView=nearbyTv;
			break;
		case 1:
			textView=recentTv;
			break;
		case 2:
			textView=likeTv;
			break;
		case 3:
			textView=viewTv;
			break;
		case 4:
			textView=rankTv;
			break;

		default:
			break;
		}
		return textView;
	}
	
	
	/**
	 * First step of the nearby sort. It builds a rectangle around mPoint from radius, fetches
	 * every moment position inside it, sorts them nearest first, and hands them over as
	 * LOAD_MOMENTOBJ with the request time.
	 */
	private void getWorldMomentPosByRect() {
		page=1;
		final int tempPreProgress=preProgress;
		MRect mrect = MathLib.GetRectByPtRadius(mPoint,radius);
		float xmin = mrect.m_xMin;
		float ymin = mrect.m_yMin;
		float xmax = mrect.m_xMax;
		float ymax = mrect.m_yMax;
		final long requestTime = System.currentTimeMillis();
		time = requestTime;
		HttpServicesImp.getInstance().getWorldMomentPosByRect(xmin, ymin, xmax, ymax, false, new HttpServicesImp.HttpRequestCallBack2() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (requestTime != time) {
					return;
				}
				mHandler.sendEmptyMessage(LOAD_FAIL);
			}

			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					try {
						JSONObject jsonobj=new JSONObject(result);
						JSONArray imNameArray = jsonobj.optJSONArray("momentObjs");
						// A missing or empty array posts NO_ONLINE_DATA. Only a JSONException, an
						// unsuccessful reply or a request failure posts LOAD_FAIL.
						if (imNameArray != null && imNameArray.length() != 0) {
							List<MomentObj> m = new Gson().fromJson( imNameArray.toString(), new TypeToken<List<MomentObj>>() {}.getType());
							if (m != null && m.size() > 0) {
								if (requestTime != time) {
									return;
								}
								// Sorting happens here, before posting, so momentObjList and
								// therefore the batch order run from nearest to farthest.
								Collections.sort(m, new Comparator<MomentObj> (){
									public int compare(MomentObj user1, MomentObj user2) {
										return Tools.CalMeterDist(user1.getPosX(), user1.getPosY(), mPoint.x, mPoint.y)
												- Tools.CalMeterDist(user2.getPosX(), user2.getPosY(),mPoint.x, mPoint.y);
									}
								});
								Message message = mHandler.obtainMessage();
								message.what = LOAD_MOMENTOBJ;
								message.obj = m ;
								Bundle bundle = new Bundle();
								bundle.putLong("time",requestTime);
								// The list and its time travel in the bundle, and the handler
								// reads both from there.
								bundle.putSerializable("momentObjs", (Serializable) m);
								message.setData(bundle);
								mHandler.sendMessage(message);
							}else if (imNameArray == null || imNameArray.length() == 0) {
								if (requestTime != time) {
									return;
								}
								mHandler.sendEmptyMessage(NO_ONLINE_DATA);
							}
						}else{
							if (requestTime != time) {
								return;
							}
							mHandler.sendEmptyMessage(NO_ONLINE_DATA);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						if (requestTime != time) {
							return;
						}
						mHandler.sendEmptyMessage(LOAD_FAIL);
					}
				}else{
					if (requestTime != time) {
						return;
					}
					mHandler.sendEmptyMessage(LOAD_FAIL);
				}
			}

		});
	}

	/**
	 * Requests the next page. Nearby delegates with the current time stamp; other sorts increment
	 * page and call the same service as loadData.
	 */
	private void loadMoreData() {
		int moment_type =1;
		long requstTime = time;
		if (preSortPosition==0) {
			loadMoreNearbyData(requstTime);
			return;
		}
		switch (preSortPosition) {
		case 1:
			moment_type = 1;
			break;
		case 2:
			moment_type = 2;
			break;
		case 3:
			moment_type = 3;
			break;
		case 4:
			moment_type = 4;
			break;
		default:
			break;
		}
		page++;
		if(isPublicRecentMoment){
			HttpServicesImp.getInstance().getRecentPublicMoments(page, count, new HttpServicesImp.HttpRequestCallBack2() {
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if (isSuccess) {
						try {
							result = CTopWnd.RevertJSONPhotoSequence(result);
							JSONObject json = new JSONObject(result);
							JSONArray imNameArray=json.optJSONArray("momentObjs");
							if (imNameArray.length()!=0) {
								List<MomentBean> m = new Gson().fromJson( imNameArray.toString(), new TypeToken<List<MomentBean>>() {}.getType());
								if (requstTime != time) {
									return;
								}
								// Drops moments already listed, using MomentBean equality. If
								// nothing new remains, the next page is requested at once, so a
								// page of repeats is skipped without showing anything.
								if (mList!=null&&mList.size()!=0) {
									for (int i = 0; i < mList.size(); i++) {
										MomentBean bean = mList.get(i);
										if (m.contains(bean)) {
											m.remove(bean);	
										}
									}
								}
								if (m.size()==0) {
									loadMoreData();
									return;
								}
								Message message = mHandler.obtainMessage();
								message.obj = m;
								message.what = LOAD_MORE_ONLINE_DATA;
								mHandler.sendMessage(message);
							}else{
								if (requstTime != time) {
									return;
								}
								Message message = mHandler.obtainMessage();
								message.what = NO_MORE_ONLINE_DATA;
								mHandler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (requstTime != time) {
								return;
							}
							Message message = mHandler.obtainMessage();
							message.what = LOAD_MORE_DATA_FAIL;
							mHandler.sendMessage(message);			
						}
					}else{
						if (requstTime != time) {
							return;
						}
						Message message = mHandler.obtainMessage();
						message.what = NO_MORE_ONLINE_DATA;
						mHandler.sendMessage(message);
					}
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (requstTime != time) {
						return;
					}
					Message message = mHandler.obtainMessage();
					message.what = LOAD_MORE_DATA_FAIL;
					mHandler.sendMessage(message);	
				}
			});
		}else{
		HttpServicesImp.getInstance().getNearbyWorldMoments(mPoint.x, mPoint.y, radius, page,
				count, moment_type, new HttpServicesImp.HttpRequestCallBack2() {
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if (isSuccess) {
							try {
								result = CTopWnd.RevertJSONPhotoSequence(result);
								JSONObject json = new JSONObject(result);
								JSONArray imNameArray=json.optJSONArray("momentObjs");
								if (imNameArray.length()!=0) {
									List<MomentBean> m = new Gson().fromJson( imNameArray.toString(), new TypeToken<List<MomentBean>>() {}.getType());
									if (requstTime != time) {
										return;
									}
									if (mList!=null&&mList.size()!=0) {
										for (int i = 0; i < mList.size(); i++) {
											MomentBean bean = mList.get(i);
											if (m.contains(bean)) {
												m.remove(bean);	
											}
										}
									}
									if (m.size()==0) {
										loadMoreData();
										return;
									}
									Message message = mHandler.obtainMessage();
									message.obj = m;
									message.what = LOAD_MORE_ONLINE_DATA;
									mHandler.sendMessage(message);
								}else{
									if (requstTime != time) {
										return;
									}
									Message message = mHandler.obtainMessage();
									message.what = NO_MORE_ONLINE_DATA;
									mHandler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (requstTime != time) {
									return;
								}
								Message message = mHandler.obtainMessage();
								message.what = LOAD_MORE_DATA_FAIL;
								mHandler.sendMessage(message);			
							}
						}else{
							if (requstTime != time) {
								return;
							}
							Message message = mHandler.obtainMessage();
							message.what = NO_MORE_ONLINE_DATA;
							mHandler.sendMessage(message);
						}
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (requstTime != time) {
							return;
						}
						Message message = mHandler.obtainMessage();
						message.what = LOAD_MORE_DATA_FAIL;
						mHandler.sendMessage(message);	
					}
				});
		}
		
	}

	/**
	 * Next nearby batch. mList.size() is the index of the first unfetched position: with 45
	 * positions and 20 listed, unrequested ids from index 20 up to 39 are sent. When the two sizes
	 * match, the end is reported without a request.
	 */
	private void loadMoreNearbyData(final long requstTime) {
		if (momentObjList.size()==mList.size()) {
			mHandler.sendEmptyMessage(NO_MORE_ONLINE_DATA);
			return;
		}
		final List<MomentId> momentIdList = new ArrayList<MomentId>();
		for (int i = mList.size(); i < momentObjList.size(); i++) {
			if (!momentObjList.get(i).isRequested()) {
				MomentId momentId = new MomentId();
				// Every id is sent with momentType 2.
				momentId.momentType = 2;
				momentId.momentId = momentObjList.get(i).getMomentId();
				momentIdList.add(momentId);
				if (momentIdList.size()==count) {
					break;
				}
			}
		}
		HttpServicesImp.getInstance().getMomentsByUserlist(momentIdList, new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					try {
						// Sent ids are marked requested as soon as the request succeeds, so later
						// batches skip them.
						for (int i = 0; i < momentObjList.size(); i++) {
							MomentObj momentObj = momentObjList.get(i);
							for (int j = 0; j < momentIdList.size(); j++) {
								if (momentObj.getMomentId()==momentIdList.get(j).momentId) {
									momentObj.setRequested(true);
									break;
								}
							}
						}
						result = CTopWnd.RevertJSONPhotoSequence(result);
						JSONObject json = new JSONObject(result);
						JSONArray imNameArray=json.optJSONArray("momentObjs");
						if (imNameArray.length()!=0) {
							List<MomentBean> m = new Gson().fromJson( imNameArray.toString(), new TypeToken<List<MomentBean>>() {}.getType());
							if (requstTime != time) {
								return;
							}
							// The batch is sorted nearest first before it is appended.
							Collections.sort(m, new Comparator<MomentBean> (){
								public int compare(MomentBean user1, MomentBean user2) {
									return Tools.CalMeterDist(user1.getPosX(), user1.getPosY(), mPoint.x, mPoint.y)
											- Tools.CalMeterDist(user2.getPosX(), user2.getPosY(), mPoint.x, mPoint.y);
								}
							});
							Message message = mHandler.obtainMessage();
							message.obj = m;
							message.what = LOAD_MORE_ONLINE_DATA;
							mHandler.sendMessage(message);
						}else{
							if (requstTime != time) {
								return;
							}
							Message message = mHandler.obtainMessage();
							message.what = NO_MORE_ONLINE_DATA;
							mHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (requstTime != time) {
							return;
						}
						Message message = mHandler.obtainMessage();
						message.what = LOAD_MORE_DATA_FAIL;
						mHandler.sendMessage(message);			
					}
				}else{
					if (requstTime != time) {
						return;
					}
					Message message = mHandler.obtainMessage();
					message.what = NO_MORE_ONLINE_DATA;
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (requstTime != time) {
					return;
				}
				Message message = mHandler.obtainMessage();
				message.what = LOAD_MORE_DATA_FAIL;
				mHandler.sendMessage(message);	
			}
		});
	}
	
	/**
	 * First nearby batch. It returns if a newer load has started, sends up to count unrequested
	 * ids from the start of momentObjList, sorts the reply by distance and posts it as
	 * INIT_ONLINE_DATA, which replaces the list. An empty position list shows the no-result view.
	 */
	private void initNearByData(final long requstTime) { 
        if (time != requstTime) {
            return;
        }
        if(momentObjList.size() != 0){
        final List<MomentId> momentIdList = new ArrayList<MomentId>();
        for (int i = 0; i < momentObjList.size(); i++) {
            if (!momentObjList.get(i).isRequested()) {
                MomentId momentId = new MomentId();
                momentId.momentType = 2;
                momentId.momentId = momentObjList.get(i).getMomentId();
                momentIdList.add(momentId);
                if (momentIdList.size()==count) {
                    break;
                }
            }
        }
        HttpServicesImp.getInstance().getMomentsByUserlist(momentIdList, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        for (int i = 0; i < momentObjList.size(); i++) {
                            MomentObj momentObj = momentObjList.get(i);
                            for (int j = 0; j < momentIdList.size(); j++) {
                                if (momentObj.getMomentId()==momentIdList.get(j).momentId) {
                                    momentObj.setRequested(true);
                                    break;
                                }
                            }
                        }
                        result = CTopWnd.RevertJSONPhotoSequence(result);
                        JSONObject json = new JSONObject(result);
                        JSONArray imNameArray=json.optJSONArray("momentObjs");
                        if (imNameArray.length()!=0) {
                            List<MomentBean> m = new Gson().fromJson( imNameArray.toString(), new TypeToken<List<MomentBean>>() {}.getType());
                            if (requstTime != time) {
                                return;
                            }
                            Collections.sort(m, new Comparator<MomentBean> (){
                                public int compare(MomentBean user1, MomentBean user2) {
                                    return Tools.CalMeterDist(user1.getPosX(), user1.getPosY(), mPoint.x, mPoint.y)
                                            - Tools.CalMeterDist(user2.getPosX(), user2.getPosY(), mPoint.x, mPoint.y);
                                }
                            });
                            Message message = mHandler.obtainMessage();
                            message.obj = m;
                            message.what = INIT_ONLINE_DATA;
                            mHandler.sendMessage(message);
                        }else{
                            if (requstTime != time) {
                                return;
                            }
                            Message message = mHandler.obtainMessage();
                            message.what = NO_ONLINE_DATA;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (requstTime != time) {
                            return;
                        }
                        Message message = mHandler.obtainMessage();
                        message.what = LOAD_FAIL;
                        mHandler.sendMessage(message);
                    }
                }else{
                    if (requstTime != time) {
                        return;
                    }
                    Message message = mHandler.obtainMessage();
                    message.what = NO_ONLINE_DATA;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (requstTime != time) {
                    return;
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
	MomentsCallback momentsCallback;
	public void setMomentsCallback(MomentsCallback momentsCallback) {
		this.momentsCallback = momentsCallback;
	}

	/**
	 * The callback receives mList itself, the same list the fragment keeps changing.
	 */
	public interface MomentsCallback{
		public void momentsCB(List<MomentBean> list);
	}
	/**
	 * True from a page request until the handler processes its reply.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Set when the server reports no more data; cleared by loadData and resetData.
	 */
	private boolean isLoadingBottom = false;
	private int preProgress;// 上一个显示出来的progress
    private final int MAX_ZOOM = 9;
	private View loadFailView;
    private View noResultView;
    private ProgressBar progView;
	private View footerView;
	private String footerTag="footerview";
	private Activity mActivity;
	/**
	 * Another trigger for scrollToLoadMore with the same guards; the position is not used.
	 */
	ScrollToLastCallback scrollToLastCallback=new ScrollToLastCallback() {
		@Override
		public void onScrollToLast(Integer position) {
			scrollToLoadMore();
		}
	};
	/**
	 * True from creation until the first INIT_ONLINE_DATA; resetData does not set it back.
	 */
	private boolean isLocal=true;
	private View seekLayoutInside;
	/**
	 * Map position from CTopWnd.GetPosition, re-read on each resetData. Used for requests and
	 * distance sorting.
	 */
	private MPoint mPoint;
	/**
	 * Stamp of the latest first-page load; paging requests reuse it, so they also die when a new
	 * load starts.
	 */
	private long time;
	
}
