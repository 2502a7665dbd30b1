/*
 * Shows a ranking of friends' step counts for a chosen day, with the user's own daily step history
 * drawn as a bar chart above it. Cached rows from the local databases are shown first. When the
 * network is up, the server is queried on the shared executor and each answer is cached again. All
 * results reach the views as messages to MyHandler, which also forwards each message to the list
 * adapter. Fetching code writes friendsSteps, mySteps, myMaxSteps and myRank, and the handler
 * later reads them to fill the views; currDate keeps the last tapped date tab for the reload
 * footer.
 */
package com.synoria.lvtusport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.adapters.HeardAndFootWrapper;
import com.synoria.db.HistorySportOperDb;
import com.synoria.db.LvtuSportOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.login.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class LvtuSportActivity extends SwipeBackActivity implements LvtuSportAdapter.OnItemClickListener{
	private String TAG = LvtuSportActivity.class.getSimpleName();
	
	private RecyclerView sportRecyclerView;
	private LinearLayout columChatContainer;
	private View headView,reloadView;
	private TextView tv_myRank,tv_today_step,tv_todaySteps;
	private TextView tv_noResult;
	private ProgressBar proBar;
	private TextView reloadTv;
	private LvtuSportAdapter lvtuSportAdapter;
	private HeardAndFootWrapper mHeardAndFootWrapper;
	/**
	 * Friends' step items for the shown date, in server order; the no-result and failed messages
	 * set it to null.
	 */
	private List<LvtuSportAdapter.StepItem> friendsSteps = new LinkedList<LvtuSportAdapter.StepItem>();
	/**
	 * The user's per-day step history, one Step per bar in the chart.
	 */
	private List<Step> mySteps = new LinkedList<Step>();
	/**
	 * The largest day in mySteps, used as the full bar height; it may be a copy carrying the live
	 * pedometer count.
	 */
	private Step myMaxSteps;
	private LvtuSportAdapter.StepItem currItem;//当前点击选中的item
	/**
	 * One-based position of the current user in friendsSteps; 0 means not found and is shown as
	 * "--".
	 */
	private int myRank = 0;
	private long userId = 0;

	RecyclerView dateTabRecycleView;
	DateTabAdapter mTabAdapter;
    /**
     * Stays 0 until a date tab is tapped, so the reload footer falls back to today.
     */
    private long currDate;
	private SimpleDraweeView user_avatar_img;
    private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(com.synoria.worldlist.R.layout.activity_lvtusport);
		SetTitleText(R.string.sBoobuzFitnessTitle);
		// Header and footer must be built before initView, which adds both to the wrapper and
		// loads the avatar into a view found in the header.
		headView  = initHeadView();
		reloadView = initReloadView();
		initView();
		// Hidden until the first handler message makes the list visible again.
		sportRecyclerView.setVisibility(View.GONE);
		// Cached data for today is shown first, then checkNet refreshes it from the server or
		// re-reads the cache when offline.
		getFriendsStepsLocal(LvtuSportLogic.getTodayZeroTime());
		getUserDaysStepsLocal();
		checkNet(LvtuSportLogic.getTodayZeroTime(), 0);
	}
	
	private View initReloadView(){
		reloadView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
		reloadTv = (TextView) reloadView.findViewById(com.synoria.worldlist.R.id.more_text);
		reloadTv.setText(R.string.sReload);
		reloadTv.setOnClickListener(new View.OnClickListener() {  
		  	  public void onClick(View v) {  
		  		// The footer is hidden and a blocking dialog is shown until a handler message
		  		// dismisses it. The reload fetches the date of the last tab click, or today before any click.
		  		reloadView.setVisibility(View.GONE);
		  		DialogShowLogic.showDialog(mContext,getString(R.string.sProcessing), false);
		  		checkNet(currDate == 0 ? LvtuSportLogic.getTodayZeroTime() : currDate, 0);
		  	  }  
		});
		reloadView.setVisibility(View.GONE);
		return reloadView;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private View initHeadView(){
		headView = getLayoutInflater().inflate(com.synoria.worldlist.R.layout.lvtusport_head, null);
		columChatContainer = (LinearLayout) headView.findViewById(com.synoria.worldlist.R.id.colum_chat_container);
		tv_myRank = (TextView) headView.findViewById(com.synoria.worldlist.R.id.tv_myRank);
		tv_today_step = (TextView) headView.findViewById(com.synoria.worldlist.R.id.tv_today_step);
		// Shows the live pedometer count until the step history message replaces it.
		tv_today_step.setText(PedometerService.CURRENT_STEP+" "+getString(R.string.sStep));
		user_avatar_img = (SimpleDraweeView) headView.findViewById(R.id.user_avatar_img);
		//date tab
		dateTabRecycleView = (RecyclerView) headView.findViewById(com.synoria.worldlist.R.id.date_tab_recycleviewview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		dateTabRecycleView.setLayoutManager(layoutManager);
		mTabAdapter = new DateTabAdapter(mContext,tabOnItemClickListener,null);
		dateTabRecycleView.setAdapter(mTabAdapter);
		// The list's last entry is scrolled into view and marked selected.
		List<Long> dates = LvtuSportLogic.getThirtyDayDateBeforeToday(LvtuSportLogic.getTodayZeroTime());
		mTabAdapter.setDatas(dates);
		dateTabRecycleView.scrollToPosition(dates.size() -1 );
		mTabAdapter.setCurrSelectPos(dates.size() -1);

		return headView;
	}
	private void initView(){
		sportRecyclerView = (RecyclerView) findViewById(com.synoria.worldlist.R.id.rvSport);
		tv_noResult = (TextView) findViewById(com.synoria.worldlist.R.id.tv_noResult);
		proBar = (ProgressBar) findViewById(com.synoria.worldlist.R.id.proBar);
		// The inner adapter also gets the wrapper that holds it, because its rows sit behind a
		// header and a footer.
		lvtuSportAdapter = new LvtuSportAdapter(this,this,null);
		mHeardAndFootWrapper = new HeardAndFootWrapper(lvtuSportAdapter);
		lvtuSportAdapter.setParentAdapter(mHeardAndFootWrapper);
		mHeardAndFootWrapper.addHeaderView(headView);
		mHeardAndFootWrapper.addFootView(reloadView);
		// The adapter shares this handler; handleMessage passes every message to it first.
		lvtuSportAdapter.setHandler(myHandler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		sportRecyclerView.setLayoutManager(layoutManager);
		sportRecyclerView.setAdapter(mHeardAndFootWrapper);
		userId = SettingUtil.getInstance().getUserId();
		// The remote avatar loads only for a positive user id with a non-empty image URL; every
		// other case gets the placeholder drawable.
		if(userId > 0){
			String userUri = SettingUtil.getInstance().getUserImgUrl();
			if(!TextUtils.isEmpty(userUri)){
				ImageLoader.loadImage(user_avatar_img,userUri);
			}else{
				ImageLoader.loadDrawable(user_avatar_img,R.drawable.login_nophoto);
			}
		}else{
			ImageLoader.loadDrawable(user_avatar_img,R.drawable.login_nophoto);
		}
	}
	
	/**
	 * Holds the activity weakly and touches the views only while that reference is still set.
	 */
	private class MyHandler extends Handler {
		WeakReference<Activity> reference;
		MyHandler(Activity activity){
			reference = new WeakReference<Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			lvtuSportAdapter.handMessage(msg);
			Activity activity = reference.get();
			if (activity != null) {
				switch (msg.what) {
				case GET_FRIEND_SUCCESS:
					if(myRank == 0){
						tv_myRank.setText("--");
					}else{
						tv_myRank.setText(""+myRank);
					}

					proBar.setVisibility(View.GONE);
					sportRecyclerView.setVisibility(View.VISIBLE);
					lvtuSportAdapter.setData(friendsSteps);
					reloadView.setVisibility(View.GONE);
					DialogShowLogic.dimissDialog();
					break;
				case GET_FRIEND_FAILED:
					// A failed request clears the list and leaves the footer clickable, so its
					// reload can retry.
					friendsSteps = null;
					lvtuSportAdapter.setData(null);
					reloadTv.setText(R.string.sReload);
					reloadTv.setClickable(true);
					reloadView.setVisibility(View.VISIBLE);
					sportRecyclerView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.GONE);
					DialogShowLogic.dimissDialog();
					break;
				// An empty answer shows the no-result text in an unclickable footer, so no reload
				// is offered.
				case GET_FRIEND_SUCCESS_BUT_NO_RESULT:
					friendsSteps = null;
					lvtuSportAdapter.setData(null);
					reloadView.setVisibility(View.VISIBLE);
					reloadTv.setText(R.string.sNoResult);
					reloadTv.setClickable(false);
					sportRecyclerView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.GONE);
					DialogShowLogic.dimissDialog();
					break;
				case GET_USER_SUCCESS:
					// Both senders post this only after Collections.max has succeeded, which needs
					// a non-empty list, so len-1 names a real element and the last day sets the
					// headline count.
					List<Step> steps = mySteps;
					int len = steps.size();
					Debuglog.i("getsuccess","success len="+len);
					columChatContainer.removeAllViews();
					tv_today_step.setText(steps.get(len-1).getStepNum()+" "+getString(R.string.sStep));
					for(int i = 0; i < len; i++){
						Step item = steps.get(i);
						int percent = 0;
						// Zero steps, or no usable maximum, leave the bar at 0 percent. Example:
						// 3000 of a 12000 maximum gives 3000*1.0/12000*100 = 25; if the maximum
						// was raised to a live count of 15000, 12000 gives 80.
						if(item.getStepNum() != 0 && myMaxSteps != null&&myMaxSteps.getStepNum() != 0){
							percent = (int) (item.getStepNum()*1.0/myMaxSteps.getStepNum()*100);//定死百分比列高
						}

						SportColumnChartView sportColumnChartView = new SportColumnChartView(mContext);
						// A bar is highlighted when its date equals the tab adapter's current
						// date.
						sportColumnChartView.fillValue(mTabAdapter.getCurrDate() == item.getCreateDate(),""+item.getStepNum()
								,DateUtils.longToStr(item.getCreateDate(),"d"),percent);
						columChatContainer.addView(sportColumnChartView);
						// When the selected tab date is in the history, the headline switches to
						// that day's count.
						if(item.getCreateDate() == currDate){
							tv_today_step.setText(item.getStepNum()+getString(R.string.sStep));
						}
					}
					break;
				// The chart keeps whatever it showed before; only the dialog and list are
				// restored.
				case GET_USER_FAILED:
					DialogShowLogic.dimissDialog();
					sportRecyclerView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

		}
		
	}
	/**
	 * The tab adapter passes the tab's date as a boxed long; it is kept in currDate so a later
	 * reload asks for the same day.
	 */
	private DateTabAdapter.OnItemClickTabListener tabOnItemClickListener = new DateTabAdapter.OnItemClickTabListener() {
		@Override
		public void onItemClick(View view, int posotion, Object object) {
			currDate = (long)object;
			DialogShowLogic.showDialog(mContext,getString(R.string.sProcessing), false);
			checkNet(currDate, 0);
		}
	};
	
	private MyHandler myHandler = new MyHandler(this);
	private final int GET_FRIEND_SUCCESS = 0;
	private final int GET_FRIEND_FAILED = 1;
	private final int GET_USER_SUCCESS = 2;
	private final int GET_USER_FAILED = 3;
	private final int GET_FRIEND_SUCCESS_BUT_NO_RESULT = 5;

	
	@Override
	public void onItemClick(View view, int position, Object object) {
		// Passing the clicked item through putExtra requires StepItem to be Serializable or
		// Parcelable.
		currItem = (LvtuSportAdapter.StepItem) object;
		Intent intent = new Intent(LvtuSportActivity.this,UserSportInfoActivity.class);
		intent.putExtra("StepItem",currItem);
		startActivity(intent);
	}
	/**
	 * When offline, both caches are read on the calling thread. When online, the friends request
	 * and then the history request run one after the other inside a single executor task.
	 */
	private void checkNet(final long date,int status){
		if(!Tools.isNetworkConnected()){
			getFriendsStepsLocal(date);
			getUserDaysStepsLocal();
		}else{
			proBar.setVisibility(View.VISIBLE);
			SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					getFriendsStepsData(date);
					getUserDaysSteps();
				}
			});
		}
	}
	/**
	 * @Desc:获取好友当天排行步数
	 */
    private void getFriendsStepsData(final long date){
    	// Parses the ranking, computes myRank, caches the JSON per date, then posts the result.
    	LvtuSportLogic.getFriendsStepsByCreateDate(date, new LvtuSportLogic.DataCallBack() {
			@Override
			public void onSuccess(String responseJson) {
				//更新列表
				if( !TextUtils.isEmpty(responseJson)){
					Gson gson = new Gson();
					// The first entry of the parsed list is taken as the current item when the
					// list is not empty.
					friendsSteps = gson.fromJson(responseJson,new TypeToken<List<LvtuSportAdapter.StepItem>>(){}.getType());
					if(!friendsSteps.isEmpty()){
						currItem = friendsSteps.get(0);
					}
					// Reset before the scan so a stale rank does not survive. Example: with items
					// [A, B, me], the loop stops at i = 2 and myRank becomes 3.
					myRank = 0;
					for(int i = 0; i < friendsSteps.size(); i++){
						if(friendsSteps.get(i).userid == SettingUtil.getInstance().getUserId()){
							myRank = i+1;
							break;
						}
					}
					// Upserts the cache row keyed by date: an existing row gets the new JSON,
					// otherwise a new row is inserted.
					LvtuSportBean lvtuSportBean = LvtuSportOperDb.getInstance().getLvtuSportBean(date);
					if(lvtuSportBean != null){
						lvtuSportBean.setStepsJson(new Gson().toJson(friendsSteps));
						LvtuSportOperDb.getInstance().updateLvtuSportBean(lvtuSportBean);
					}else {
						LvtuSportBean sportBean = new LvtuSportBean();
						sportBean.setDate(date);
						sportBean.setStepsJson(new Gson().toJson(friendsSteps));
						LvtuSportOperDb.getInstance().insert(sportBean);
					}
					myHandler.sendEmptyMessage(GET_FRIEND_SUCCESS);
				}else{
					// An empty response leaves the cached row for that date untouched.
					myHandler.sendEmptyMessage(GET_FRIEND_SUCCESS_BUT_NO_RESULT);
				}
			}

			@Override
			public void onFailed() {
				myHandler.sendEmptyMessage(GET_FRIEND_FAILED);
			}
		});
    }

    /**
     * Mirrors the network path on cached JSON; a date with no cached row reports no result.
     */
    private void getFriendsStepsLocal(long createDate){
    	LvtuSportBean lvtuSportBean = LvtuSportOperDb.getInstance().getLvtuSportBean(createDate);
    	if(lvtuSportBean != null){
			friendsSteps = new Gson().fromJson(lvtuSportBean.getStepsJson(),new TypeToken<List<LvtuSportAdapter.StepItem>>(){}.getType());
			if(!friendsSteps.isEmpty()){
				currItem = friendsSteps.get(0);
			}
			myRank = 0;
			for(int i = 0; i < friendsSteps.size(); i++){
				if(friendsSteps.get(i).userid == SettingUtil.getInstance().getUserId()){
					myRank = i+1;
					break;
				}
			}
			myHandler.sendEmptyMessage(GET_FRIEND_SUCCESS);
		}else{
			myHandler.sendEmptyMessage(GET_FRIEND_SUCCESS_BUT_NO_RESULT);
		}
    }
    /**
     * With no cached history row, no message is posted and the chart stays empty.
     */
    private void getUserDaysStepsLocal(){
    	LvtuSportBean.HistorySportBean historySportBean = HistorySportOperDb.getInstance().getHistorySportBean(SettingUtil.getInstance().getUserId());
    	if(historySportBean != null){
			mySteps = new Gson().fromJson(historySportBean.getMyStepsJson(),new TypeToken<List<Step>>(){}.getType());
			// Collections.max returns an element of mySteps itself, so its count is raised below on
			// a copy and that day's bar and label keep the stored count.
			myMaxSteps = Collections.max(mySteps,new Comparator<Step>(){
				@Override
				public int compare(Step arg0, Step arg1) {
					return new Integer(arg0.getStepNum()).compareTo(new Integer(arg1.getStepNum()));
				}
			});
			// The live count replaces the maximum only when it is positive and higher. Example: a
			// stored maximum of 8000 with 9500 live steps makes that 8000 day draw at 84 percent.
			if(PedometerService.CURRENT_STEP > 0){
				if(PedometerService.CURRENT_STEP > myMaxSteps.getStepNum()){
					myMaxSteps = new Gson().fromJson(new Gson().toJson(myMaxSteps), Step.class);
					myMaxSteps.setStepNum(PedometerService.CURRENT_STEP);
				}
			}
			myHandler.sendEmptyMessage(GET_USER_SUCCESS);
		}
    }
    private void getUserDaysSteps(){
    	// Requests the history with a count argument of 10 and the same callback shape as the
    	// friends request.
    	LvtuSportLogic.getUserDaysSteps(SettingUtil.getInstance().getUserId(),10, new LvtuSportLogic.DataCallBack() {
    		
    		@Override
    		public void onFailed() {
    			myHandler.sendEmptyMessage(GET_USER_FAILED);
    		}
    		
    		@Override
    		public void onSuccess(String responseJson) {
    			Gson gson = new Gson();
    			List<Step> steps = gson.fromJson(responseJson,new TypeToken<List<Step>>(){}.getType());
    			// A null or empty list reports failure and keeps the previous mySteps and
    			// myMaxSteps.
    			if(steps == null || steps.isEmpty()){
    				myHandler.sendEmptyMessage(GET_USER_FAILED);
    				return;
    			}
    			mySteps = steps;
    			myMaxSteps = Collections.max(mySteps,new Comparator<Step>(){
    				@Override
    				public int compare(Step arg0, Step arg1) {
    					return new Integer(arg0.getStepNum()).compareTo(new Integer(arg1.getStepNum()));
    				}
    			});
    			if(PedometerService.CURRENT_STEP > 0){
    				if(PedometerService.CURRENT_STEP > myMaxSteps.getStepNum()){
    					// Round-tripping through Gson copies the Step, so the list entry and the
    					// cached JSON keep the server's count.
    					myMaxSteps = gson.fromJson(gson.toJson(myMaxSteps), Step.class);
    					myMaxSteps.setStepNum(PedometerService.CURRENT_STEP);
    				}
    			}
				// Upserts the history cache keyed by user id. It stores mySteps, not the raised
				// maximum.
				LvtuSportBean.HistorySportBean historySportBean = HistorySportOperDb.getInstance().getHistorySportBean(SettingUtil.getInstance().getUserId());
				if(historySportBean != null){
					historySportBean.setMyStepsJson(new Gson().toJson(mySteps));
					HistorySportOperDb.getInstance().updateHistorySportBean(historySportBean);
				}else {
					LvtuSportBean.HistorySportBean sportBean = new LvtuSportBean.HistorySportBean();
					sportBean.setUserid(SettingUtil.getInstance().getUserId());
					sportBean.setMyStepsJson(new Gson().toJson(mySteps));
					HistorySportOperDb.getInstance().insert(sportBean);
				}
    			myHandler.sendEmptyMessage(GET_USER_SUCCESS);
    		}
    	});
    }
	
	
}
