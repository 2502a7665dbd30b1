/*
 * Shows a user's profile card with like, follow, share, navigation and edit actions, and keeps its
 * counters and icons in step with server replies. The constructor inflates the layout, registers a
 * broadcast receiver and an EventBus subscriber, and requests the user's online info; that reply
 * is parsed on a worker thread and handed to mHanler, which calls fillShareBar, and fillShareBar
 * runs initShareBar the first time. Like and follow clicks, or "commentsAndConcerns" broadcasts,
 * send requests whose results come back through mHanler or the callbacks. Each success updates the
 * local database, the icon and the count, and may broadcast "commentsAndConcerns2". Follow actions
 * read poiDetailInfoBean, so setPoiDetailBean must come first, and recyclerView unregisters the
 * receiver.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.com.google.gson.Gson;
import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.db.FollowerOperDb;
import com.synoria.db.LikeOperDb;
import com.synoria.im.activity.ImCreateGroupActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.ViewHolder;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoobuzProfileView extends LinearLayout implements View.OnClickListener{

	/**
	 * Item this view was built for. Its m_lBoobuzUserId is the id sent in the online-info, like,
	 * dislike and share requests and stored in the like record.
	 */
	private InfoBarItem mInfoItem;
	private View profileView;
	private Context mContext;
	private LayoutInflater mInflater;
	private View iconLayout;
	/**
	 * Set by the isHasFollow callback in initShareBar and by follow or unfollow success. A click
	 * sends the unfollow request when true and the follow request when false.
	 */
	private boolean isFollowed;
	
	private View likeView;
	private ProgressBar likeProgress;
	private ImageView likeImg;

	private POIDetailInfoBean poiDetailInfoBean;
	private TextView showLikeNumberText;
	private TextView showShareNumberText;
	/**
	 * Loaded from LikeOperDb and flipped only after the server answers code 1. A click sends
	 * dislike when true and like when false.
	 */
	private boolean isLike;
	private LikeRecordBean likeRecordBean;
	private PoiOnlineInfoBean onlinePoiInfoBean;
	
	private CommentsAndConcernsReceiver commentsAndConcernsReceiver;
	
	/**
	 * Decides whether fillProfile shows the gps layout.
	 */
	private boolean showPosition = false;
	
	/**
	 * Message codes for mHanler. PIC_CHANGE is handled as a no-op.
	 */
	private final int ONLINE_INFO = 9;
	private final int PIC_CHANGE = 10;
	private final int ONLINE_LIKENUMBER = 11;
	private final int ONLINE_DISLIKENUMBER = 17;
	private final int ADD_SHARE_NUMBER = 18;

	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so network
	 * and worker-thread results touch the widgets only on that thread. ONLINE_INFO is sent empty,
	 * so its obj is null and the handler reads the onlinePoiInfoBean field instead.
	 */
	Handler mHanler = new Handler(){
		public void handleMessage(Message msg) {
			String content = (String)msg.obj;
			switch (msg.what) {
			case ONLINE_INFO:
				setPoiOnlineInfoBean(onlinePoiInfoBean);
				break;
			case PIC_CHANGE:
					
				break;
			case ONLINE_LIKENUMBER:
				fillOnLineLikeNumber(content);
				break;
			case ONLINE_DISLIKENUMBER:
				dislikeOnLineNumber(content);
				break;
			case ADD_SHARE_NUMBER:
				fillOnLineShareNumber(content);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * True while the current action came from the broadcast receiver. The success handlers then
	 * skip sending "commentsAndConcerns2", and each click sets it back to false.
	 */
	private boolean isReceiver = false;
	/**
	 * Both sending flags block a new like or dislike until the handler clears them, so only one
	 * such request is in flight at a time.
	 */
	private boolean isSendingLike = false;
	private boolean isSendingDislike = false;
	/**
	 * Stays false until isHasFollow answers, and follow clicks are rejected with a processing
	 * toast until then.
	 */
	private boolean isGetFollowersFinish = false;
	private boolean isInitSharebar = false;
	/**
	 * Local follower count used for optimistic updates: follow adds one, and unfollow subtracts
	 * one but not below zero.
	 */
	private int nFanNum = 0;
	private TextView fansNumTv;
	
	
	/**
	 * Leaves mContext, mInflater and mInfoItem unset and adds no child view. Only the (Context,
	 * InfoBarItem) constructor builds the card.
	 */
	public BoobuzProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		
	}
	
	public BoobuzProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}


	/**
	 * The online request is started before initView, but its result reaches the widgets only
	 * through a handler message, so the layout exists by the time fillShareBar runs.
	 */
	public BoobuzProfileView(Context context, InfoBarItem item) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mInfoItem = item;
		
		// bAlwaysShowPosition forces the position on whatever the item's own showPosition says.
		if(mInfoItem.bAlwaysShowPosition)
			showPosition = true;
		else 
			showPosition = mInfoItem.showPosition;
		
		getOnlinePoiInfor();
		initView();
		// The isRegistered check stops a second registration of the same subscriber.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	public void setPoiDetailBean(POIDetailInfoBean poiDetailInfoBean)
	{
		this.poiDetailInfoBean = poiDetailInfoBean;
	}
	
	/**
	 * Stores the count for later follow or unfollow updates and shows it formatted by
	 * UnitConvert.showSocialNumber.
	 */
	public void fillFansNum(int num)
	{
		nFanNum = num;
		fansNumTv = (TextView) ViewHolder.get(profileView, R.id.tvFollow);
		if(fansNumTv!=null)
		{
			fansNumTv.setVisibility(VISIBLE);
			fansNumTv.setText(UnitConvert.showSocialNumber(num));
		}
	}

	
	
	/**
	 * Returns without a request when the user id is 0, or when Wi-Fi is off and the 4G live
	 * setting is also off. Otherwise it sends a one-element JSON array with this id and resource
	 * type 0x03.
	 */
	private void getOnlinePoiInfor() {
		if (mInfoItem.m_lBoobuzUserId == 0) 
			return;
		if(!Utils.isWifiOk() && !SettingUtil.getInstance().is4GLiveFuncOpen())
			return;
		
		List<BoobuzParamInfo> dataInfo = new ArrayList<BoobuzParamInfo>();
		BoobuzParamInfo item = new BoobuzParamInfo();
		item.setPoiId(mInfoItem.m_lBoobuzUserId);
		item.setPoiResourceType(0x03);
		dataInfo.add(item);
		Gson gs = new Gson();
		String strJsonParam = gs.toJson(dataInfo);
		
		HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), strJsonParam, new HttpServicesImp.HttpRequestCallBack2() {
			
			@Override
			public void onSuccess(final String response, boolean bSuccess) {
				// A reply without success, or a failed request, leaves the card without online
				// counts.
				if(!bSuccess)
					return;
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Parsing runs on a new thread. Only the first entry of the "infor" array
						// is used, and a missing or empty array ends the work silently.
						String strResult =  CTopWnd.RevertJSONPhotoSequence(response);
						JSONObject jsonData;
						try {
							jsonData = new JSONObject(strResult);
							JSONArray dataArray = jsonData.optJSONArray("infor");
							if(dataArray==null||dataArray.length()==0)
								return;
							
							final JSONObject itemJson = dataArray.getJSONObject(0);
							Gson gs = new Gson();
							// Written on the worker thread; sendEmptyMessage then passes the
							// handling to the handler thread, which reads this field.
							onlinePoiInfoBean = gs.fromJson(itemJson.toString(), PoiOnlineInfoBean.class);
							mHanler.sendEmptyMessage(ONLINE_INFO);
							
						}catch (Exception e) {
							e.printStackTrace();
						}
					
					}
				}).start();
			
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
				
			}
		});
	}
	
	
	private void initView(){
		// Inflated with no parent and then added with addView, so this LinearLayout holds the
		// whole layout as its single child.
		profileView = mInflater.inflate(R.layout.boobuz_profile_layout, null, false);
		iconLayout = profileView.findViewById(com.login.R.id.icon);
		
		initReceiver();
		initLikeRecordBean();
		
		addView(profileView);
	}
	

	/**
	 * The null check keeps one registration per view, and recyclerView clears the field so this
	 * can register again. From Android 13 (TIRAMISU) a runtime receiver must declare its export
	 * state, and RECEIVER_NOT_EXPORTED keeps it to broadcasts from this app.
	 */
	private void initReceiver() {
		if (commentsAndConcernsReceiver == null) {
			commentsAndConcernsReceiver = new CommentsAndConcernsReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("commentsAndConcerns");				
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(commentsAndConcernsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(commentsAndConcernsReceiver, filter);
			}
		}
	}

	
	/**
	 * The record key is the current user id, this profile's id and the item's original poi type.
	 * hasLikeRecord tells from it whether the like icon starts selected.
	 */
	private void initLikeRecordBean() {

		likeRecordBean = new LikeRecordBean();//set like record bean data
		likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
		likeRecordBean.setPoiId(mInfoItem.m_lBoobuzUserId);
		likeRecordBean.setPoiResourceType(mInfoItem.m_OrigPoitype);
		
		isLike = LikeOperDb.getInstance().hasLikeRecord(likeRecordBean);//get like`s state

	}
	private void likeOnlinePoi() {
		// Set before the request. A failed request or a reply without success posts a null result,
		// so fillOnLineLikeNumber still clears the flag and shows the failure toast.
		isSendingLike = true;
		HttpServicesImp.getInstance().likeOnlinePoi(mInfoItem.m_lBoobuzUserId, 0x03, new HttpServicesImp.HttpRequestCallBack2() {
			public void onSuccess(String response,boolean bSucc) 
			{
				response =bSucc? response:null;
				mHanler.sendMessage(mHanler.obtainMessage(ONLINE_LIKENUMBER, response));
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				mHanler.sendMessage(mHanler.obtainMessage(ONLINE_LIKENUMBER, null));
			}
		});
	}
	private void dislikeOnLinePoi() {
		isSendingDislike = true; 
		HttpServicesImp.getInstance().dislikeOnLinePoi(mInfoItem.m_lBoobuzUserId, 0x03, new HttpServicesImp.HttpRequestCallBack2() {
			
			@Override
			public void onSuccess(String response,boolean bSucc) {
				response = bSucc?response:null;
				mHanler.sendMessage(mHanler.obtainMessage(ONLINE_DISLIKENUMBER, response));
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				mHanler.sendMessage(mHanler.obtainMessage(ONLINE_DISLIKENUMBER, null));
			}
		});
	}
	
	/**
	 * Restores the number view and clears the sending flag before checking the result, so a
	 * failure also unlocks the button. Only code 1 counts as success; any other code or bad JSON
	 * shows sSendFail.
	 */
	public void dislikeOnLineNumber(String result) {
		likeProgress.setVisibility(View.GONE);
		showLikeNumberText.setVisibility(View.VISIBLE);
		isSendingDislike = false;
		if(result == null){
			Tools.showToast(com.login.R.string.sSendFail);
			return;
		}
					
		try {
			JSONObject json = new JSONObject(result);
			int code = json.getInt("code");
			if(code == 1)
			{
				LikeOperDb.getInstance().deleteLikeRecord(likeRecordBean);
				TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
				likeImg.setImageResource(com.login.R.drawable.icon_like);
				typedArray.recycle();
				isLike = false;                  
				if(!isReceiver){
					Intent intent = new Intent("commentsAndConcerns2");
					intent.putExtra("isLike", isLike+"");
					mContext.sendBroadcast(intent);
				}
				if( showLikeNumberText ==null)
					showLikeNumberText=(TextView) ViewHolder.get(profileView, R.id.tvLike);
				// The count is taken from the label text: "5" becomes "4", "1" becomes 0 and shows
				// the sLike text, and text that is not a number also falls back to sLike.
				String  like = showLikeNumberText.getText().toString();  
				try{
					int num = Integer.parseInt(like);
					num-= 1;
					if( num>0)
						showLikeNumberText.setText(num+"");
					else
						showLikeNumberText.setText(mContext.getString(com.login.R.string.sLike)); 
					}catch (Exception e) {
						showLikeNumberText.setText(mContext.getString(com.login.R.string.sLike)); 
					}
			}else {
				Tools.showToast(com.login.R.string.sSendFail);
			}	
		} catch (JSONException e) {
			Tools.showToast(com.login.R.string.sSendFail);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Mirrors dislikeOnLineNumber but adds the local record and shows the selected icon.
	 */
	public void fillOnLineLikeNumber(String result) {
		likeProgress.setVisibility(View.GONE);
		showLikeNumberText.setVisibility(View.VISIBLE);
		isSendingLike = false;
		if(result == null){
			Tools.showToast(com.login.R.string.sSendFail);
			return;
		}
					
		try {
			JSONObject json = new JSONObject(result);
			int code = json.getInt("code");
			if(code == 1)
			{
				LikeOperDb.getInstance().addLikeRecord(likeRecordBean);
				TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
				likeImg.setImageResource(com.login.R.drawable.icon_like_selected_night);
				typedArray.recycle();
				isLike = true;                  
				if(!isReceiver){
					Intent intent = new Intent("commentsAndConcerns2");
					intent.putExtra("isLike", isLike+"");
					mContext.sendBroadcast(intent);
				}
				if( showLikeNumberText ==null)
					showLikeNumberText=(TextView) ViewHolder.get(profileView, R.id.tvLike);
				// Worked example: "4" becomes "5". When the label still shows the word rather than
				// a number, parseInt throws and the count is set to "1".
				String  like = showLikeNumberText.getText().toString();  
				try{
					int num = Integer.parseInt(like);
					num+= 1;
					showLikeNumberText.setText(num+""); 
					}catch (Exception e) {
						showLikeNumberText.setText("1"); 
					}
			}else {				
				Tools.showToast(com.login.R.string.sSendFail);
			}	
		} catch (JSONException e) {
			Tools.showToast(com.login.R.string.sSendFail);
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Runs once, from the first fillShareBar; isInitSharebar stops repeats. It is what assigns
	 * likeView, likeImg, likeProgress and showLikeNumberText, which the like handlers use.
	 */
	public void initShareBar(){
		isInitSharebar = true;
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
		// On the user's own profile only the edit entry is shown. Other profiles get the follow
		// and navigation entries.
		if(mInfoItem.m_lBoobuzUserId == SettingUtil.getInstance().getUserId())
		{
			View modifyInfoLayout = ViewHolder.get(profileView, R.id.modifyInfoLayout);
			modifyInfoLayout.setOnClickListener(this);
			modifyInfoLayout.setVisibility(VISIBLE);
			
		}else
		{
			View followsLayout = ViewHolder.get(profileView, R.id.layoutFollow);
			followsLayout.setVisibility(VISIBLE);
			followsLayout.setOnClickListener(this);
			View rlNav = ViewHolder.get(profileView, R.id.nav_layout);
			rlNav.setVisibility(VISIBLE);
			rlNav.setOnClickListener(this);
			
			followImg = (ImageView) ViewHolder.get(profileView, R.id.ivFollow);
			
			// The follow state is fetched only when loginSuccess is not -1. Otherwise
			// isGetFollowersFinish stays false.
			if(SettingUtil.getInstance().loginSuccess() != -1L){
				BoobuzLogic.getInstance().isHasFollow(SettingUtil.getInstance().getUserId(), mInfoItem.m_lBoobuzUserId,
						new BoobuzLogic.FollowCallBack() {
					@Override
					public void onCallback(Object object) {	
						isFollowed = (Boolean)object;
						if(isFollowed){
							if(followImg!=null)
								followImg.setImageResource(com.login.R.drawable.icon_followed_night);
						}else{
							if(followImg!=null)
								followImg.setImageResource(com.login.R.drawable.icon_follow);
						}
						isGetFollowersFinish = true;
					}
				});
			}
		}
		
		View shareLayout = ViewHolder.get(profileView, R.id.layoutShare);
		if(null != shareLayout){
			shareLayout.setVisibility(VISIBLE);
			shareLayout.setOnClickListener(this);
		}
				
		

		// Rebuilds the like record with the user id current at this moment, then reloads isLike
		// from it.
		likeRecordBean = new LikeRecordBean();//set like record bean data
		likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
		likeRecordBean.setPoiId(mInfoItem.m_lBoobuzUserId);
		likeRecordBean.setPoiResourceType(mInfoItem.m_OrigPoitype);
		
		isLike = LikeOperDb.getInstance().hasLikeRecord(likeRecordBean);//get like`s state
		likeView = ViewHolder.get(profileView, R.id.photo_like_layout);
		likeImg = (ImageView) ViewHolder.get(profileView, R.id.photo_ivLike);
		likeProgress = (ProgressBar) ViewHolder.get(profileView, R.id.like_progress);
		showLikeNumberText=(TextView) ViewHolder.get(profileView, R.id.photo_tvLike);
		likeView.setVisibility(View.VISIBLE);
		likeView.setOnClickListener(this);
		likeView.setVisibility(View.VISIBLE);
		if(isLike)
			likeImg.setImageResource(com.login.R.drawable.icon_like_selected_night);

		typedArray.recycle();
	}
	
	
	public void setPoiOnlineInfoBean(PoiOnlineInfoBean itemBean)
	{
		onlinePoiInfoBean = itemBean;
		fillShareBar(itemBean);
	}
	
	/**
	 * Runs on the main thread for String[] events. A first element of "1" triggers a share-count
	 * request, and any other value unregisters this view, so later share events are not delivered
	 * to it.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void messageEventShareNumber(String[] data)
	{
		if(data[0].equals("1"))
		{
			addShareNumber();
		}else
		{
			EventBus.getDefault().unregister(this);
		}
		
	}
	
	
	private void addShareNumber() {
		// The share request result is posted whether or not bSuccess is set, and
		// fillOnLineShareNumber checks the code. A failure is ignored and the count stays as it
		// is.
		HttpServicesImp.getInstance().addShareNum(0x02, 0, 0, mInfoItem.m_lBoobuzUserId, new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(String response, boolean bSuccess) {
				mHanler.sendMessage(mHanler.obtainMessage(ADD_SHARE_NUMBER, response));	
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
		
	}
	
	
	/**
	 * A like count of 0 leaves the label text unchanged. A share count of 0 hides the share
	 * number.
	 */
	public void fillShareBar(PoiOnlineInfoBean itemBean){
		if(!isInitSharebar)
			initShareBar();
		
		
		if(itemBean.getLikeNum() != 0){
			showLikeNumberText.setText(itemBean.getLikeNum()+"");
		}
		showShareNumberText = (TextView) ViewHolder.get(profileView, R.id.tvShare);
		if(itemBean.getShareNum()>0)
		{
			showShareNumberText.setVisibility(View.VISIBLE);
			showShareNumberText.setText(itemBean.getShareNum()+"");

		}else
			showShareNumberText.setVisibility(View.GONE);

		
	}
	

	
	
	
	/**
	 * Adds one to the stored bean's share count, not to the label, so nothing changes while
	 * onlinePoiInfoBean is still null. Example: a stored 3 becomes 4 and is shown.
	 */
	public void fillOnLineShareNumber(String result) {
		if(result == null)
			return;
		try {
			JSONObject json = new JSONObject(result);
			int code = json.getInt("code");
			if(code == 1)
			{
				if(onlinePoiInfoBean!=null)
				{
					int num = onlinePoiInfoBean.getShareNum()+1;
					onlinePoiInfoBean.setShareNum(num);
					showShareNumberText.setText(onlinePoiInfoBean.getShareNum()+"");
					showShareNumberText.setVisibility(VISIBLE);
				}
			}
			
		}catch (Exception e) {
				e.printStackTrace();
			}

		
	}
	
	
	/**
	 * Works on the passed view for the gps and hidden sections, but fillMile always writes into
	 * profileView. A null poiDetailInfoBean does nothing, and a user id of 0 hides the last-visit,
	 * gps and like/miles sections.
	 */
	public void fillProfile(View view){
		if(	poiDetailInfoBean != null)
		if(poiDetailInfoBean.m_lBoobuzUserId!=0)
		{
			View gpsLayout = ViewHolder.get(view, R.id.gps_layout);
			if(showPosition)
				gpsLayout.setVisibility(View.VISIBLE);
			else
				gpsLayout.setVisibility(View.GONE);
			
			
			
			TextView value = (TextView) ViewHolder.get(view, R.id.gps_value);
			value.setText(poiDetailInfoBean.m_strAddress);
			
			
			fillMile(poiDetailInfoBean,null);
		}else
		{
			View infoView = view.findViewById(R.id.layout_last_visit);
			infoView.setVisibility(View.GONE);
			View gpsLayout = view.findViewById(R.id.gps_layout);
			gpsLayout.setVisibility(View.GONE);
			
			View likeView = view.findViewById(R.id.like_miles);
			likeView.setVisibility(View.GONE);
			
		}
	}
	

	/**
	 * Either bean may be null, and each part is filled only from the bean that is present. The
	 * city and last visit are set only when they are non-empty or non-zero, and updateTime is
	 * divided by 1000 before formatting.
	 */
	public void fillMile(POIDetailInfoBean poiDetailInfoBean,BoobuzInfoBean mBoobuzInfoBean)
	{
		TextView milesView =(TextView) ViewHolder.get(profileView, R.id.boobuz_miles_value);
		
		if(mBoobuzInfoBean!=null)
			fillFansNum(mBoobuzInfoBean.getFollowerCounts());
		
		TextView city = (TextView) profileView.findViewById(R.id.textview_city_value);
		TextView lastVisit = (TextView) profileView.findViewById(R.id.textview_last_visit);
		
		
		if(mBoobuzInfoBean != null){
			if(!TextUtils.isEmpty(mBoobuzInfoBean.getCity())){
				city.setText(mBoobuzInfoBean.getCity());
			}
			if(mBoobuzInfoBean.getUpdateTime() != 0){
				lastVisit.setText(Tools.getChatShowTimeStr(mContext, mBoobuzInfoBean.getUpdateTime()/1000));
			}
		}

		if(poiDetailInfoBean != null)
		{
		
			// Hat type 0 shows the miles number. Any other type hides it and shows a drawable
			// looked up by name; if that lookup throws, the image is simply left as it was.
			if(poiDetailInfoBean.m_nBoobuzHatType == 0){
				milesView.setText(poiDetailInfoBean.m_nBoobuzMilesValue+"");
			}else{
				milesView.setVisibility(View.GONE);
				ImageView hatView = (ImageView) ViewHolder.get(profileView, R.id.boobuz_miles_img);
				hatView.setVisibility(View.VISIBLE);
				String mString = Tools.getBoobuzHatPic(poiDetailInfoBean.m_bBoobuzMale, poiDetailInfoBean.m_nBoobuzHatType);
				try {
					hatView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(mString, "drawable", mContext.getPackageName())));
				} catch (Exception e) {
				}

				
			}
		
		
			// This local variable hides the field of the same name, so the lookup goes through
			// this.profileView.
			TextView profileView = (TextView) ViewHolder.get(this.profileView, R.id.profile_value);
			profileView.setText(Tools.getBoobuzProfileTextId(getResources(), poiDetailInfoBean.m_nBoobuzProfileType, mContext.getPackageName()));
		}
	}

	private ImageView followImg;
	/**
	 * Takes ownership of the typed array and recycles it in both the success and failure
	 * callbacks. It acts on poiDetailInfoBean's user id, not mInfoItem's.
	 */
	private void cancelFolloewr(final TypedArray typedArray){
			
			final long userId = poiDetailInfoBean.m_lBoobuzUserId;
			HttpServicesImp.getInstance().cancelFollow(SettingUtil.getInstance().getUserId(), poiDetailInfoBean.m_lBoobuzUserId, new HttpServicesImp.HttpRequestCallBack() {
		
				@Override
				public void onSuccess(String response, boolean bSuccess) {
					if(bSuccess){
						// The local follower entry is removed only when the server reports
						// success, and the fan count then drops by one but never below zero.
						FollowerOperDb.getInstance().removeFollower(userId);
						isFollowed = false;
						if(!isReceiver){							
							Intent intent = new Intent("commentsAndConcerns2");
							intent.putExtra("isFollowed", isFollowed+"");
							mContext.sendBroadcast(intent);
						}
						Tools.showToast(com.login.R.string.sUnfollowSuccess);
						if(followImg!=null)
							followImg.setImageResource(com.login.R.drawable.icon_follow);
						if(nFanNum>0)
							nFanNum--;
						fansNumTv.setText(UnitConvert.showSocialNumber(nFanNum));
					}
					
					typedArray.recycle();
				}
				
				@Override
				public void onFailure(HttpException exception, String msg) {
					typedArray.recycle();			
				}
			});
		
	}
	/**
	 * Also recycles the typed array on every path. On success it notifies the app with
	 * "follower.action.change" and then reloads the whole follower list into FollowerOperDb.
	 */
	private void addMyFollower(final TypedArray typedArray){
		
		HttpServicesImp.getInstance().addAsMyFollower(SettingUtil.getInstance().getUserId(), poiDetailInfoBean.m_lBoobuzUserId, new HttpServicesImp.HttpRequestCallBack() {
		
			@Override
			public void onSuccess(String response, boolean bSuccess) {
				if(bSuccess){
					Tools.showToast(com.login.R.string.sFollowSuccess);
					Intent folllowerAction = new Intent();
					folllowerAction.setAction("follower.action.change");
					SynoriaApplication.getInstance().sendBroadcast(folllowerAction);
					isFollowed = true;
					if(!isReceiver){							
						Intent intent = new Intent("commentsAndConcerns2");
						intent.putExtra("isFollowed", isFollowed+"");
						mContext.sendBroadcast(intent);
					}
					if(followImg!=null)
						followImg.setImageResource(com.login.R.drawable.icon_followed_night);
					nFanNum++;
					fansNumTv.setText(UnitConvert.showSocialNumber(nFanNum));
					// Runs only after a successful follow, and a null follower list is ignored.
					BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
						@Override
						public void onCallback(Object object) {	
							if(object == null)
								return;
							List followers = (List)object;
							FollowerOperDb.getInstance().saveOrUpdateAll(followers);
						}
					});
				}
				
				typedArray.recycle();
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				typedArray.recycle();			
			}
		});
	
	}
	
	
	@Override
	public void onClick(View v) {
		// Shows the spinner in place of the count while a request is out. Current isLike decides
		// between dislike and like.
		if(v.getId()==R.id.photo_like_layout)
		{
			isReceiver = false;
			if(!Utils.isNetworkConnected()){
				Tools.showToast(com.login.R.string.sAlertNetError);
				return;
			}
			if(isSendingLike || isSendingDislike){
				Tools.showToast(com.login.R.string.sProcessing);
				return;
			}
			likeProgress.setVisibility(View.VISIBLE); 
			showLikeNumberText.setVisibility(View.GONE); 
			if(isLike)
				dislikeOnLinePoi();
			else
				likeOnlinePoi();
		}else if(v.getId()==R.id.layoutFollow)
		{
			isReceiver = false;
			if(!Utils.isNetworkConnected()){
				Tools.showToast(com.login.R.string.sAlertNetError);
				return;
			} 
			long userid = SettingUtil.getInstance().loginSuccess();
			// Profile type 0 means no personal page, which is checked before login. A user id
			// above 0 counts as logged in.
			if(poiDetailInfoBean.m_nBoobuzProfileType == 0)
			{
				com.synoria.utils.Tools.showToast(com.login.R.string.sNoPersoanlPage);
				return;
			}else if(userid > 0)
			{
				if(!isGetFollowersFinish)
				{
					Tools.showToast(com.login.R.string.sProcessing);
					return;
				}
				
				final TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
					if(isFollowed){
						cancelFolloewr(typedArray);
					}else{
						addMyFollower(typedArray);
					}
			}else
			{
				Tools.showToast(com.login.R.string.sFriendLogin);
				return;
			}
		}else if(v.getId() == R.id.nav_layout)
		{
			if (detailCallBack != null)
				detailCallBack.onClick(R.id.nav_layout,mInfoItem);
		}
		
		// A separate if chain, checked after the like/follow/nav chain for every click. Sharing
		// needs a logged-in user whose contacts have loaded.
		if(v.getId() == R.id.layoutShare){//分享
			if(mInfoItem == null)
				return;
			if(SettingUtil.getInstance().getUserId() <= 0){
				Tools.showToast(com.login.R.string.sFriendLogin);
				return;
			}else if(!SettingUtil.getInstance().isGetContactSuccess()){
				Tools.showToast(com.login.R.string.sTipGetContact);
				return;
			}					
			if(onlinePoiInfoBean!=null&&onlinePoiInfoBean.getProfile()!=null)
			{
				String str = onlinePoiInfoBean.getProfile().getContent();
				mInfoItem.poiAddress = str;
			}
			// The share content is built right after this call, so the nickname and avatar appear
			// in it only if this callback has already run.
			Tools.fillUserInfo(mContext, mInfoItem.m_lBoobuzUserId, null, null,new SetUserInfoCallBack() {
				public void setUserInfo(String nickName, String userAvatar,long m_lUserId) 
				{
					mInfoItem.nickName = nickName;
					mInfoItem.userAvatar = userAvatar;
				};		
			});
			 
			String content = ToJsonUtils.getShareMsgJson(mInfoItem);
			Intent intent = new Intent(mContext, ImCreateGroupActivity.class);
			intent.putExtra("bPoi", true);
			intent.putExtra("content", content);
			mContext.startActivity(intent);
		}else if(v.getId() == R.id.modifyInfoLayout)//修改自己信息 
		{
			Tools.jumpToPersonalPage(mContext);
		}
	}
	
	/**
	 * Applies a requested state rather than toggling: isLike "true" sends like, and any other
	 * non-empty value sends dislike. isFollowed works the same way. A dislike returns at once,
	 * while a like goes on to handle isFollowed too.
	 */
	class CommentsAndConcernsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String isLike = intent.getStringExtra("isLike");
			String isFollowed = intent.getStringExtra("isFollowed");
			
			if(!TextUtils.isEmpty(isLike))
			{
				if(!Utils.isNetworkConnected()){
					Tools.showToast(com.login.R.string.sAlertNetError);
					return;
				}
				if(isSendingLike || isSendingDislike){
					Tools.showToast(com.login.R.string.sProcessing);
					return;
				}
				// Set before the request so its success handler skips the "commentsAndConcerns2"
				// broadcast.
				isReceiver = true;
				likeProgress.setVisibility(View.VISIBLE); 
				showLikeNumberText.setVisibility(View.GONE); 
				if(!Boolean.parseBoolean(isLike))
				{
					dislikeOnLinePoi();
					return;
				}
				likeOnlinePoi();
			}
			if(!TextUtils.isEmpty(isFollowed))
			{
				if(!Utils.isNetworkConnected()){
					Tools.showToast(com.login.R.string.sAlertNetError);
					return;
				} 
				long userid = SettingUtil.getInstance().loginSuccess();
				if(poiDetailInfoBean.m_nBoobuzProfileType == 0)
				{
					Tools.showToast(com.login.R.string.sNoPersoanlPage);
					return;
				}else if(userid > 0)
				{
					if(!isGetFollowersFinish)
					{
						Tools.showToast(com.login.R.string.sProcessing);
						return;
					}
					final TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
					if(Boolean.parseBoolean(isFollowed)){
						addMyFollower(typedArray);
					}else{
						cancelFolloewr(typedArray);
					}
				}else
				{
					Tools.showToast(com.login.R.string.sFriendLogin);
					return;
				}
				
			}
		}
   }

	/**
	 * Unregisters only the broadcast receiver. The EventBus subscription is dropped only by a
	 * share event whose first element is not "1".
	 */
	public void recyclerView(){
		if(commentsAndConcernsReceiver != null){
			mContext.unregisterReceiver(commentsAndConcernsReceiver);
			commentsAndConcernsReceiver = null;
		}
	}
	
	/**
	 * Receives navigation clicks with the nav_layout id and mInfoItem. While it is null, those
	 * clicks do nothing.
	 */
	private DetailViewCallBack detailCallBack;
	public void setDetailViewCallBack(DetailViewCallBack detailCallBack){	
		this.detailCallBack = detailCallBack;
	}

}
