/*
 * A header view for a user or place page, built as a LinearLayout that inflates its own layout. It
 * holds a photo carousel, a row of tabs, and a share bar with like, follow, share and view counts.
 * The InfoBarItem constructor runs initView, which wires the listeners, sizes the pager and builds
 * both bars. Callers then pass data in through setPoiDetailInfoBean for the pictures and
 * setPoiOnlineInfoBean for the counts. Like, dislike and share results are posted to mHanler
 * before they touch views. A receiver for "commentsAndConcerns2" lets another screen start the
 * same like and follow actions, and recyclerView tears everything down.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.db.FollowerOperDb;
import com.synoria.db.LikeOperDb;
import com.synoria.db.UserInfoOperDb;
import com.synoria.im.activity.ImCreateGroupActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.ViewHolder;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BoobuzTopView extends LinearLayout implements View.OnClickListener{
	/**
	 * view is the inflated layout root that every ViewHolder.get lookup searches; it is null until
	 * initView has run.
	 */
	private View view,iconLayout;
	private ViewPager mViewPager;
	private TextView cityTv;
	private View  likeView,dividing_line;
	private ImageView likeImg,nextImg,preImg,imagePage,imagePlace,imageMoment,imageReview,imageSetting,followImg,taxiImage;
	private View actionPage,actionPlace,actionMoment,actionReview,actionSetting;
	private View  taxi_icon_btn_container;
	private CircleImageView userPhoto;
	private TextView fansNumTv,showShareNumberText, showLikeNumberText,likeValueTv;
	private ProgressBar likeProgress;
	
	private boolean showPosition = true;
	private String title;
	private LikeRecordBean likeRecordBean;
	/**
	 * Guards initView so the layout is inflated and added only once, however many times the method
	 * is called.
	 */
	boolean isInit = false;
	private BaseContactBean contactBean;
	private PoiOnlineInfoBean onlinePoiInfoBean;
	private POIDetailInfoBean poiDetailInfoBean;
	private DetailViewCallBack detailCallBack;
	private CommentsAndConcernsReceiver commentsAndConcernsReceiver;
	/**
	 * True while the current like or follow action came from the broadcast receiver, so the result
	 * handlers do not echo a "commentsAndConcerns" broadcast back; each click path resets it to
	 * false.
	 */
	private boolean isReceiver=false;
	/**
	 * Local like state, read from LikeOperDb in initShareBar and flipped only after the server
	 * answers with code 1.
	 */
	private boolean isLike;
	private List<PhotoInfo> onlinePictures = new ArrayList<PhotoInfo>();

	/**
	 * Shows or hides the icon row and its divider together; iconLayout and dividing_line are only
	 * set by initView, so that must run first.
	 */
	public void setActionbarLayoutIsVisible(boolean visibility){
        iconLayout.setVisibility(visibility ? VISIBLE : GONE);
        dividing_line.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * EventBus registration sits outside the isInit guard, so a later call registers the view
     * again after messageEventShareNumber has unregistered it; the isRegistered check prevents a
     * double registration.
     */
    public void initView(){
		if(!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this); 
        if(!isInit){
			isInit = true;
            // Inflated with no parent and then added as this view's only child, so findViewById on
            // this view also finds the inflated ids.
            view = LayoutInflater.from(mContext).inflate(R.layout.boobuz_top_layout, null);
            iconLayout = view.findViewById(R.id.actionView_layout);
            dividing_line = view.findViewById(R.id.dividing_line);
            addView(view);
            initReceiver();
			mViewPager = (ViewPager)ViewHolder.get(view,R.id.poi_pager);
			// This listener is replaced a few lines below by viewPageTouchListener, because a view
			// keeps only one touch listener.
			mViewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			// The cast needs the pager's parent in the layout to be a FrameLayout; any other
			// parent throws ClassCastException.
			FrameLayout.LayoutParams LP=(FrameLayout.LayoutParams) mViewPager.getLayoutParams();
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			// 0.5625 is 9/16, giving a 16:9 band: a 1080 px wide display gives 1080 * 0.5625 =
			// 607.5, which the int cast truncates to 607.
			LP.height = (int) (display.getWidth()*0.5625);
			mViewPager.setLayoutParams(LP);
			mViewPager.setOnTouchListener(viewPageTouchListener);
			mViewPager.setOnPageChangeListener(viewPageChangeListener);
			// poiAdapter is still null here, so the pager has no adapter until getPicture builds
			// one.
			mViewPager.setAdapter(poiAdapter);
			preImg= (ImageView)ViewHolder.get(view,R.id.preImg);
			preImg.setOnClickListener(this);
			nextImg= (ImageView)ViewHolder.get(view,R.id.nextImg);
			nextImg.setOnClickListener(this);
			// The title falls back in order: remark, simple name, result text, then the sBoobuz
			// string. TextUtils.isEmpty skips both null and "" at each step.
			if(!TextUtils.isEmpty(mInfoItem.remark))
				title = mInfoItem.remark;
			else if(!TextUtils.isEmpty(mInfoItem.m_strSimpleName))
				title=mInfoItem.m_strSimpleName;
			else if(!TextUtils.isEmpty(mInfoItem.m_strResultText))
				title=mInfoItem.m_strResultText;
			else
				title = mContext.getString(com.login.R.string.sBoobuz);

			taxiImage = (ImageView)ViewHolder.get(view, R.id.taxi_icon_btn);
			taxi_icon_btn_container=ViewHolder.get(view, R.id.taxi_icon_btn_container);
			taxiImage.setOnClickListener(this);

			userPhoto = (CircleImageView)ViewHolder.get(view, R.id.user_photo_btn);

			// The taxi button is hidden when a Boobuz item has both coordinates exactly 0, or when
			// the item's user is the signed-in user. Float.compare treats -0.0f as less than 0, so
			// a -0.0 coordinate does not count as zero.
			boolean hideTaxiButton = false;
			if (mInfoItem.isBoobuz && Float.compare((float) mInfoItem.m_fx, 0) == 0 && Float.compare((float) mInfoItem.m_fy, 0) == 0)
				hideTaxiButton = true;
			if (mInfoItem.m_lBoobuzUserId == SettingUtil.getInstance().getUserId())
				hideTaxiButton = true;

			if (taxiImage!=null)
			{
				// INVISIBLE keeps the button's space in the layout, so nearby views do not shift
				// when it is hidden.
				taxi_icon_btn_container.setVisibility(hideTaxiButton? INVISIBLE:VISIBLE);
				taxiImage.setOnClickListener(this);
			}
            initActionBar();
			initShareBar();
			poiDetailInfoBean = new POIDetailInfoBean();
			// These profile views are looked up on this view, which works because the inflated
			// layout was added as a child above.
			selfHeadImg = (SimpleDraweeView)findViewById(R.id.boobuz_user_img);
			genderImg = (ImageView)findViewById(R.id.img_gender);
			nationImg = (ImageView)findViewById(R.id.img_country);
			selfName = (TextView)findViewById(R.id.tv_user_name);
        }
    }

	/**
	 * The null check stops a second registration of the same receiver; recyclerView unregisters it
	 * and clears the field, so a later call registers a fresh one.
	 */
	private void initReceiver() {
		if(commentsAndConcernsReceiver == null){
			commentsAndConcernsReceiver = new CommentsAndConcernsReceiver();
			IntentFilter filter = new IntentFilter();
            filter.addAction("commentsAndConcerns2");
			mContext.registerReceiver(commentsAndConcernsReceiver,filter);
		}
	}
	/**
	 * Needs initView first, since userPhoto is only found there; the user data itself is filled by
	 * Tools.fillUserInfo.
	 */
	public void setBoobuzUserInfo(long userId){
		userPhoto.setVisibility(VISIBLE);
		Tools.fillUserInfo(mContext,userId,null,userPhoto,null);
	}
	/**
	 * Handles "isLike" and "isFollowed" string extras sent by another screen. The requested state
	 * comes from the extra, not from this view's isLike or isFollowed fields.
	 */
	class CommentsAndConcernsReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String isLikeValue = intent.getStringExtra("isLike");
			String isFollowedValue = intent.getStringExtra("isFollowed");
			isReceiver = true;
			// Like requests are refused while offline, while a like or dislike is already in
			// flight, or when informationCode equals 51. Each case shows a toast and does not go
			// on to the follow extra.
			if (!TextUtils.isEmpty(isLikeValue)) {
				if(!Utils.isNetworkConnected()) {
					Tools.showToast(com.login.R.string.sAlertNetError);
					return;
				}
				if(isSendingLike||isSendingDislike){
					Tools.showToast(com.login.R.string.sProcessing);
					return;
				}
				if(informationCode==51){
					Tools.showToast(com.login.R.string.sNoPersoanlPage);
					return;
				}						
				likeProgress.setVisibility(View.VISIBLE);
				showLikeNumberText.setVisibility(View.GONE);
				// Boolean.parseBoolean gives true only for "true", in any letter case, so any
				// other non-empty value starts a dislike.
				boolean isLike = Boolean.parseBoolean(isLikeValue);
				if (!isLike) {
					// The dislike branch returns at once, so a broadcast that carries both extras
					// with isLike false never reaches the follow handling; a like falls through to
					// it.
					dislikeOnLinePoi();
					return;
				} else {
					likeOnlinePoi();
				}
			}
			if (!TextUtils.isEmpty(isFollowedValue)) {
				if(!Utils.isNetworkConnected()) {
					Tools.showToast(com.login.R.string.sAlertNetError);
					return;
				}
				// A positive id from loginSuccess is needed to follow. A profile type of 0 blocks
				// the action, and so does a follow lookup that has not finished yet.
				final long userId = SettingUtil.getInstance().loginSuccess();
				if (poiDetailInfoBean.m_nBoobuzProfileType == 0) {
					Tools.showToast(com.login.R.string.sNoPersoanlPage);
				} else {
					if (userId > 0) {
						if (!isGetFollowersFinish) {
							Tools.showToast(com.login.R.string.sProcessing);
						} else {
							// The TypedArray is handed to the follow helpers, whose HTTP callbacks
							// recycle it on both success and failure.
							TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
							boolean isFollowed = Boolean.parseBoolean(isFollowedValue);
							if (isFollowed) {
								addMyFollower(typedArray);
							} else {
								cancelFolloewr(typedArray);
							}
						}
					} else {
						Tools.showToast(com.login.R.string.sFriendLogin);
					}
				}
			}
		}
	}
	/**
	 * Shows the signed-in user's own avatar, nickname and gender from UserInfoOperDb. Only the
	 * country flag comes from boobuzInfo.
	 */
	public void showTopInfoView(BoobuzInfoBean boobuzInfo){
		findViewById(R.id.ll_top_info).setVisibility(View.VISIBLE);
		long userId = UserInfoOperDb.getInstance().getUserId();
		UserInfo userInfo = null;
		if (userId > 0) {
			userInfo = UserInfoOperDb.getInstance().findUserInfo(userId);
		}
		if (userInfo != null) {
			if (TextUtils.isEmpty(userInfo.getImage())) {
				ImageLoader.loadDrawable(selfHeadImg, com.login.R.drawable.login_nophoto);
			} else {
				ImageLoader.loadImage(selfHeadImg, userInfo.getImage());
			}
			if (TextUtils.isEmpty(userInfo.getNickName())) {
				selfName.setText(com.login.R.string.sNickname);
			} else {
				selfName.setText(userInfo.getNickName());
			}
			// Gender 1 gets the male icon and 2 the female icon; any other value also gets the
			// male icon.
			if (userInfo.getGender() == 1) {
				genderImg.setImageResource(com.login.R.drawable.icon_male);
			} else if (userInfo.getGender() == 2) {
				genderImg.setImageResource(com.login.R.drawable.icon_female);
			} else {
				genderImg.setImageResource(com.login.R.drawable.icon_male);
			}
		} else {
			selfName.setText(com.login.R.string.sNickname);
			ImageLoader.loadDrawable(selfHeadImg, com.login.R.drawable.login_nophoto);
			genderImg.setImageResource(com.login.R.drawable.icon_male);
		}

		//country
		try {
			int countryId = Integer.parseInt(boobuzInfo.getCountry());
			int flagId = mContext.getResources().getIdentifier("country_" + countryId, "drawable", mContext.getPackageName());
			nationImg.setImageResource(flagId);
			nationImg.setVisibility(VISIBLE);
		} catch (Exception e) {
		}
	}
	/**
	 * ImageView.setAlpha(int) takes a value from 0, fully transparent, to 255, fully opaque;
	 * before initView the call does nothing.
	 */
	public void showTaxiIcon(int alpha)
	{
		if (taxiImage!=null)
		taxiImage.setAlpha(alpha);
	}

	/**
	 * The XML constructors only store the context. They neither inflate nor set mInfoItem, which
	 * initView reads and which only the InfoBarItem constructor assigns.
	 */
	public BoobuzTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	public BoobuzTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

    public BoobuzTopView(Context context, InfoBarItem infoBarData, ClickCallBack clickCallBack) {
		super(context);
		this.mContext = context;
        this.mInfoItem = infoBarData;
        // bAlwaysShowPosition overrides the item's own showPosition flag and forces it to true.
        if(mInfoItem.bAlwaysShowPosition)
            this.showPosition = true;
        else
            this.showPosition = mInfoItem.showPosition;
        this.callBack = clickCallBack;
        initView();
	}
    	
    /**
     * Replaces the empty detail bean that initView created and rebuilds the carousel from the
     * current onlinePictures list.
     */
    public void setPoiDetailInfoBean(POIDetailInfoBean data){
        this.poiDetailInfoBean = data;
		getPicture(poiDetailInfoBean,onlinePictures);
    }
	private int currpos;
	
	private TextView selfName;
	private ImageView genderImg,nationImg;
	private SimpleDraweeView selfHeadImg;
	
	private boolean isFollowed,isInitSharebar=false;

	/**是否在发送中*/
	private boolean isSendingLike=false,isSendingDislike=false;

	private InfoBarItem mInfoItem;
	/**
	 * Counts share events received with code "1"; it only ever goes up.
	 */
	int size=0;
	private int numPicture;
	/**
	 * The what codes for mHanler messages. PIC_CHANGE carries the page index in arg1, and the
	 * other three carry the server's JSON string, or null, in obj.
	 */
	private final int PIC_CHANGE = 10;
	private final int ONLINE_LIKENUMBER=11;
	private final int ONLINE_DISLIKENUMBER=17;
	private final int ADD_SHARE_NUMBER=18;
	private PoiViewPagerAdapter poiAdapter;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * this view. This lets timer and HTTP callbacks update views safely. For PIC_CHANGE, obj is
	 * null and infoStr goes unused.
	 */
	Handler mHanler = new Handler(){
		public void handleMessage(Message msg) {
			String infoStr = (String)msg.obj;
			switch (msg.what) {
			case PIC_CHANGE:
				mViewPager.setCurrentItem(msg.arg1);
				break;
			case ONLINE_LIKENUMBER:
				fillOnLineLikeNumber(infoStr);
				break;
			case ADD_SHARE_NUMBER:
				fillOnLineShareNumber(infoStr);
				break;
			case ONLINE_DISLIKENUMBER:
				dislikeOnLineNumber(infoStr);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Stops startAutoPlayThread from starting a second timer while one is already running.
	 */
	private  boolean isPlaying=false;

	/**
	 * The bean is kept so fillOnLineShareNumber can raise its share count later.
	 */
	public void setPoiOnlineInfoBean(PoiOnlineInfoBean onlinePoiInfo){
		this.onlinePoiInfoBean = onlinePoiInfo;
		fillShareBar(onlinePoiInfo);
	}
	/**
	 * Builds a new adapter on every call. For example, 2 local photo ids and 3 online photos give
	 * numPicture 5, which shows the next arrow and starts autoplay. A total of 1 shows a single
	 * page with no autoplay, and 0 goes to the placeholder instead.
	 */
	public  void getPicture(POIDetailInfoBean infoBarData,List<PhotoInfo> onlinePhotoList) {
		onlinePictures = onlinePhotoList;
		poiAdapter = new PoiViewPagerAdapter(mContext,infoBarData.m_lLocalPhotoIds,infoBarData.m_nPackageId,onlinePhotoList);
		int localNum = infoBarData.m_lLocalPhotoIds==null?0:infoBarData.m_lLocalPhotoIds.length;
		int onlineNum = onlinePhotoList==null?0:onlinePhotoList.size();
		numPicture = localNum+onlineNum;
		if (numPicture==0) {
			noPicture(infoBarData);
			return;
		}
		// A non-empty nickname replaces the title worked out in initView; it is passed to the
		// preview and grid screens.
		if (!TextUtils.isEmpty(infoBarData.getNickname())) {
			title = infoBarData.getNickname();
		}
		mViewPager.setAdapter(poiAdapter);
		// Starting a video stops autoplay, so the slide does not change during playback.
		poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
			@Override
			public void play() {
				stopAutoPlayThread();
			}
		});
		poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
			@Override
			public void imageClick(boolean isGridView, int position,List<PhotoInfo> onlinePhotoList) {
				if (!isGridView) {
					Intent intent=new Intent(mContext,ImgPreviewActivity.class);
					intent.putExtra("clickPos", position);//点击序号
					intent.putExtra("title", title);
					if(infoBarData!=null){
						intent.putExtra("packageId", infoBarData.m_nPackageId);
						intent.putExtra("localPictures",  infoBarData.m_lLocalPhotoIds);
					}
					intent.putExtra("linePictures",  (Serializable)onlinePhotoList);
					mContext.startActivity(intent);
				}else{
					Intent intent=new Intent(mContext,ShowImageGridViewActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("packageId", infoBarData.m_nPackageId);
					intent.putExtra("localPictures",  infoBarData.m_lLocalPhotoIds);
					intent.putExtra("linePictures",  (Serializable)onlinePhotoList);
					mContext.startActivity(intent);
				}
			}
		});
		// Only the next arrow is shown here; the page change listener decides which arrows show
		// after each swipe.
		if(numPicture>1){
			nextImg.setVisibility(View.VISIBLE);
			startAutoPlayThread();
		}
	}
	/**
	 * A negative placeholder type is clamped to 0 on the passed bean itself, so type -1 looks up
	 * poiphoto_0. The adapter is then switched into its no-picture mode with that drawable.
	 */
	private void noPicture(POIDetailInfoBean infoBarData2) {
		//没有图片
		if(infoBarData2.m_nTopFuzzyPhotoType<0)
			infoBarData2.m_nTopFuzzyPhotoType=0;
		int resId=getResources().getIdentifier("poiphoto_"+infoBarData2.m_nTopFuzzyPhotoType, "drawable", mContext.getPackageName());
		poiAdapter.setNoPic(true,resId);
		mViewPager.setAdapter(poiAdapter);
	}

	/**
	 * Two layouts are possible. The signed-in user's own page shows an edit entry. Any other page
	 * shows follow and navigation entries and asks BoobuzLogic, in the background, whether it is
	 * already followed.
	 */
	public void initShareBar(){
		isInitSharebar = true;
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
		if (mInfoItem.m_lBoobuzUserId==SettingUtil.getInstance().getUserId()) {
			ViewHolder.get(view, R.id.weight1).setVisibility(View.VISIBLE);
			View editView = ViewHolder.get(view, R.id.modifyInfoLayout);
			editView.setOnClickListener(this);
			editView.setVisibility(View.VISIBLE);
		} else {
			View followLayoutView = ViewHolder.get(view, R.id.layoutFollow);
			followLayoutView.setVisibility(View.VISIBLE);
			followLayoutView.setOnClickListener(this);

			View nav_layout = ViewHolder.get(view, R.id.nav_layout);
			nav_layout.setVisibility(View.VISIBLE);
			nav_layout.setOnClickListener(this);

			followImg = (ImageView)ViewHolder.get(view, R.id.ivFollow);
			fansNumTv = (TextView)ViewHolder.get(view, R.id.tvFollow);
			
			ViewHolder.get(view, R.id.weight1).setVisibility(View.VISIBLE);
			// The follow lookup is skipped when loginSuccess returns -1. isGetFollowersFinish is
			// then never set, and follow clicks stop earlier at the login check instead.
			if(SettingUtil.getInstance().loginSuccess()!=-1)
				BoobuzLogic.getInstance().isHasFollow(SettingUtil.getInstance().getUserId(), mInfoItem.m_lBoobuzUserId, new BoobuzLogic.FollowCallBack() {
					
					@Override
					public void onCallback(Object obj) {
						isFollowed = (Boolean)obj;
						if (isFollowed) {
							if (followImg != null) {
								followImg.setImageResource(com.login.R.drawable.icon_followed_night);
							}
						} else {
							if (followImg != null)
								followImg.setImageResource(com.login.R.drawable.icon_follow);
						}
						// Follow and unfollow clicks are refused with a processing toast until
						// this callback has set the flag.
						isGetFollowersFinish = true;
					}
				});
		}
		
		View shareLayoutView = ViewHolder.get(view, R.id.layoutShare);
		if (shareLayoutView!=null) {
			shareLayoutView.setVisibility(View.VISIBLE);
			shareLayoutView.setOnClickListener(this);
		}
		// The like record is keyed by the current user id, the item's user id used as the POI id,
		// and the original POI type; its presence in LikeOperDb decides the starting like state.
		likeRecordBean = new LikeRecordBean();
		likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
		likeRecordBean.setPoiId(mInfoItem.m_lBoobuzUserId);
		likeRecordBean.setPoiResourceType(mInfoItem.m_OrigPoitype);
		isLike = LikeOperDb.getInstance().hasLikeRecord(likeRecordBean);

		likeView= ViewHolder.get(view, R.id.photo_like_layout);
		likeImg= (ImageView)ViewHolder.get(view, R.id.photo_ivLike);
		likeProgress= (ProgressBar)ViewHolder.get(view, R.id.like_progress);
		showLikeNumberText=(TextView)ViewHolder.get(view, R.id.photo_tvLike);
		cityTv= (TextView)ViewHolder.get(view, R.id.city_tv);
		likeView.setVisibility(View.VISIBLE);
		likeView.setOnClickListener(this);
		likeView.setVisibility(View.VISIBLE);
		if (isLike) {
			likeImg.setImageResource(com.login.R.drawable.icon_like_selected_night);
		}
		typedArray.recycle();
	}

	public void fillShareBar(final PoiOnlineInfoBean onlineInforBean){
		// Runs initShareBar first if needed, because showLikeNumberText and the other bar views
		// are only looked up there.
		if (!isInitSharebar) {
			initShareBar();
		}	
		ViewHolder.get(view, R.id.view_number_layout).setVisibility(View.VISIBLE);
		ViewHolder.get(view, R.id.weight1).setVisibility(View.GONE);
		((TextView)ViewHolder.get(view, R.id.view_number_text)).setText(""+onlineInforBean.getReadNum());
		// A like count of 0 leaves the layout's default text in place; the like and dislike
		// handlers fall back to that text when it is not a number.
		if(onlineInforBean.getLikeNum()!=0){
			showLikeNumberText.setText(""+onlineInforBean.getLikeNum());
		}
		ViewHolder.get(view, R.id.view_number_layout).setVisibility(View.VISIBLE);
		ViewHolder.get(view, R.id.weight1).setVisibility(View.GONE);

		showShareNumberText = (TextView)ViewHolder.get(view, R.id.tvShare);
		// The share count is hidden when it is zero or below.
		if (onlineInforBean.getShareNum()>0) {
			showShareNumberText.setVisibility(View.VISIBLE);
			showShareNumberText.setText(""+onlineInforBean.getShareNum());
		} else {
			showShareNumberText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Caches the fan count so follow and unfollow can adjust the shown number without fetching it
	 * again.
	 */
	private int nFanNum = 0;
	
	/**
	 * The count is stored even when fansNumTv is null, which happens on the user's own page. Zero
	 * is shown as "0", and other values are formatted by UnitConvert.showSocialNumber.
	 */
	public void fillFansNum(int nFansNum) {
		this.nFanNum = nFansNum;
		if (fansNumTv != null) {
			fansNumTv.setVisibility(View.VISIBLE);
			if (nFansNum == 0) {
				fansNumTv.setText( "0");
			} else {
				fansNumTv.setText(UnitConvert.showSocialNumber(nFansNum));
			}
		}
	}
	
	/**
	 * Runs on mHanler after a dislike request. The spinner and the in-flight flag are reset first,
	 * so every outcome allows another tap. A null result means the request failed or reported no
	 * success.
	 */
	public void dislikeOnLineNumber(String strResult){
		likeProgress.setVisibility(View.GONE);
		showLikeNumberText.setVisibility(View.VISIBLE);
		isSendingDislike = false;
		if(strResult==null){
			Tools.showToast(com.login.R.string.sSendFail);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			int code = jsonObject.getInt("code");
			// Only code 1 counts as success: the local like record is deleted, the icon is reset,
			// and a "commentsAndConcerns" broadcast is sent unless the action came from the
			// receiver.
			if (code==1) {
				LikeOperDb.getInstance().deleteLikeRecord(likeRecordBean);
				TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
				likeImg.setImageResource(com.login.R.drawable.icon_like);
				typedArray.recycle();
				isLike = false;
				if (!isReceiver) {
					Intent ivFollow = new Intent("commentsAndConcerns");
					ivFollow.putExtra("isLike", isLike+"");
					mContext.sendBroadcast(ivFollow);
				}
				if(showLikeNumberText == null){
					showLikeNumberText=(TextView)ViewHolder.get(view, R.id.tvLike);
				}
				// The count is derived from the displayed text. "5" becomes "4", "1" drops to 0
				// and shows the sLike label, and non-numeric text such as that label also shows
				// sLike.
				String likeNumStr = showLikeNumberText.getText().toString();
				try {
					int likeNum = Integer.parseInt(likeNumStr);
					likeNum--;
					if (likeNum>0) {
						showLikeNumberText.setText(""+likeNum);
					} else {
						showLikeNumberText.setText(mContext.getString(com.login.R.string.sLike));
					}
				} catch (Exception e) {
					showLikeNumberText.setText(mContext.getString(com.login.R.string.sLike));
				}
			} else {
				Tools.showToast(com.login.R.string.sSendFail);
			}
		} catch (JSONException e) {
			Tools.showToast(com.login.R.string.sSendFail);
			e.printStackTrace();
		}
	}
	/**
	 * The mirror of dislikeOnLineNumber for a like: on code 1 it adds the local record and sets
	 * the liked icon.
	 */
	public void fillOnLineLikeNumber(String strResult){
		likeProgress.setVisibility(View.GONE);
		showLikeNumberText.setVisibility(View.VISIBLE);
		isSendingLike = false;
		if(strResult==null){
			Tools.showToast(com.login.R.string.sSendFail);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			int code = jsonObject.getInt("code");
			if (code==1) {
				LikeOperDb.getInstance().addLikeRecord(likeRecordBean);
				TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
				likeImg.setImageResource(com.login.R.drawable.icon_like_selected_night);
				typedArray.recycle();
				isLike= true;
				if(!isReceiver){
					Intent ivFollow = new Intent("commentsAndConcerns");
					ivFollow.putExtra("isLike", isLike+"");
					mContext.sendBroadcast(ivFollow);
				}
				if(showLikeNumberText == null){
					showLikeNumberText=(TextView)ViewHolder.get(view, R.id.tvLike);
				}
				// "4" becomes "5", while a non-numeric label such as sLike fails to parse and
				// becomes "1".
				String likeNumStr = showLikeNumberText.getText().toString();
				try {
					int likeNum = Integer.parseInt(likeNumStr);
					likeNum++;
					showLikeNumberText.setText(""+likeNum);
				} catch (Exception e) {
					showLikeNumberText.setText("1");
				}
			} else {
				Tools.showToast(com.login.R.string.sSendFail);
			}
		} catch (JSONException e) {
			Tools.showToast(com.login.R.string.sSendFail);
			e.printStackTrace();
		}
	}
	/**
	 * Unlike the like counts, the share count comes from the stored online bean and not from the
	 * text. A null result, a code other than 1, or a missing bean leaves it unchanged.
	 */
	public void fillOnLineShareNumber(String strResult){
		if (strResult==null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			int code = jsonObject.getInt("code");
			if (code==1) {
				if(onlinePoiInfoBean!=null){
					int shareNum = onlinePoiInfoBean.getShareNum();
					shareNum++;
					onlinePoiInfoBean.setShareNum(shareNum);
					showShareNumberText.setText(""+onlinePoiInfoBean.getShareNum());
					showShareNumberText.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Delivered on the main thread for any String[] posted to the default bus. A first element of
	 * "1" reports a share, and any other first value unregisters this view, so later share events
	 * are ignored until initView registers it again.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void messageEventShareNumber(String[] shareCodes) {
		if (shareCodes[0].equals("1")) {
			size++;
			addShareNumber();
		}else {
			EventBus.getDefault().unregister(this);
		}
	}
	/**
	 * Stops autoplay, then wraps forward: with 5 pictures, position 4 becomes 5 % 5 = 0.
	 */
	public void clickNextImg(){
		stopAutoPlayThread();
		int current = mViewPager.getCurrentItem();
		current++;
		current = current%numPicture;
		mViewPager.setCurrentItem(current);
	}
	/**
	 * Stops autoplay and steps back one page, so position 3 becomes 2.
	 */
	public void clickPreImg(){
		stopAutoPlayThread();
		int current = mViewPager.getCurrentItem();
		current--;
		current = current%numPicture;
		mViewPager.setCurrentItem(current);
	}
	
	
	
	/**上次显示的最大高度*/
	private int showMaxHeight;

    private int viewPagerHeight;
	private int screenHeight;

    /**
     * Resizes the pager to 16:9 for the given width: 1080 gives 607 px. At a density of 3, the 60
     * dp top bar is 180 px, so viewPagerHeight becomes 427.
     */
    public void initViewP(int screenWidth,int showMaxHeight) {
		this.showMaxHeight = showMaxHeight;
		screenHeight  = Tools.getScreenHeight(mContext);
		FrameLayout.LayoutParams LP=(FrameLayout.LayoutParams) mViewPager.getLayoutParams();
		LP.height  = (int) (screenWidth * 0.5625);

		int top_bar_height = Tools.dp2Px(mContext, 60);
		viewPagerHeight= LP.height-top_bar_height;
		if (mViewPager!=null) {
			mViewPager.setLayoutParams(LP);
		}
	}

	/**
	 * Moves the pager down by marginTop pixels inside its FrameLayout parent and records the new
	 * maximum height.
	 */
	public void setViewPagerMargTop(int marginTop,int showMaxHeight) {
		if (mViewPager!=null) {
			this.showMaxHeight = showMaxHeight;
			FrameLayout.LayoutParams LP=(FrameLayout.LayoutParams) mViewPager.getLayoutParams();
			LP.topMargin = marginTop;
			mViewPager.setLayoutParams(LP);
		}
	}

	/**
	 * A non-zero user id shows the tab row with the page tab selected and looks up the user's IM
	 * contact with type 1. Without a contact the settings tab is hidden until showActionSetting is
	 * called. A zero id makes the row and its background invisible, and the tab fields stay null.
	 */
	private void initActionBar() {
		View actionbar_second = view.findViewById(R.id.actionbar_second);
		if (mInfoItem.m_lBoobuzUserId!=0) {
			contactBean = ImDb.getContact(mInfoItem.m_lBoobuzUserId, 1);
			actionbar_second.setVisibility(VISIBLE);
			actionPage = actionbar_second.findViewById(R.id.action_page);
			actionMoment = actionbar_second.findViewById(R.id.action_moment);
			actionPlace = actionbar_second.findViewById(R.id.action_place);
			actionReview = actionbar_second.findViewById(R.id.action_review);
			actionSetting = actionbar_second.findViewById(R.id.action_setting);
			
			imagePage = (ImageView)actionbar_second.findViewById(R.id.image_page);
			imagePage.setSelected(true);
			imageMoment = (ImageView)actionbar_second.findViewById(R.id.image_moment);
			imagePlace = (ImageView)actionbar_second.findViewById(R.id.image_place);
			imageReview = (ImageView)actionbar_second.findViewById(R.id.image_review);
			imageSetting = (ImageView)actionbar_second.findViewById(R.id.image_setting);
			if (contactBean==null) {
				actionSetting.setVisibility(GONE);
			}
			actionPage.setOnClickListener(this);
			actionMoment.setOnClickListener(this);
			actionPlace.setOnClickListener(this);
			actionReview.setOnClickListener(this);
			actionSetting.setOnClickListener(this);
		} else {
			actionbar_second.setVisibility(View.INVISIBLE);
			View view=this.view.findViewById(R.id.actionbar_bg_view);
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Teardown, to be called when the view is discarded. Unregistering the receiver twice would
	 * throw IllegalArgumentException, so the field is cleared after the call.
	 */
	public void recyclerView(){
		if(EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		if(commentsAndConcernsReceiver != null){
			mContext.unregisterReceiver(commentsAndConcernsReceiver);
			commentsAndConcernsReceiver = null;
		}
		// Cancelling the timer stops AutoPlayTask from posting more page changes.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(autoTask != null)
			autoTask = null;
		if(mViewPager != null)
			mViewPager = null;
		if(poiAdapter != null){
			poiAdapter.recycleView();
			poiAdapter = null;
		}
		if(onlinePoiInfoBean != null)
			onlinePoiInfoBean = null;
		if(onlinePictures != null){
			onlinePictures = null;
		}
		if(poiDetailInfoBean != null)
			poiDetailInfoBean = null;
		// Pending PIC_CHANGE messages are removed because mViewPager was just cleared, and
		// handling one would dereference it.
		if(mHanler !=null)
			mHanler.removeMessages(PIC_CHANGE);
	}
	/**
	 * Gives exactly one tab the selected background and the selected icon state, and resets the
	 * other four; an id that matches no tab changes nothing. It needs the tab fields that
	 * initActionBar sets only for a non-zero user id.
	 */
	public void changeSelectBar(int viewId) {
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
		if(viewId == R.id.action_place){
			actionPage.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionMoment.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionPlace.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_selected_bg));
			actionReview.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionSetting.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			//上面是单独的背景，下面是单独的文字
			imagePlace.setSelected(true);
			imagePage.setSelected(false);
			imageMoment.setSelected(false);
			imageReview.setSelected(false);
			imageSetting.setSelected(false);
		}else if(viewId == R.id.action_review){
			actionMoment.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionPage.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionPlace.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionReview.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_selected_bg));
			actionSetting.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			//上面是单独的背景，下面是单独的文字
			imagePlace.setSelected(false);
			imagePage.setSelected(false);
			imageMoment.setSelected(false);
			imageReview.setSelected(true);
			imageSetting.setSelected(false);
		}else if(viewId == R.id.action_setting){
			actionMoment.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionPage.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionPlace.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionReview.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionSetting.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_selected_bg));
			//上面是单独的背景，下面是单独的文字
			imagePlace.setSelected(false);
			imagePage.setSelected(false);
			imageMoment.setSelected(false);
			imageReview.setSelected(false);
			imageSetting.setSelected(true);
		}else if(viewId == R.id.action_moment){
			actionMoment.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_selected_bg));
			actionPage.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionPlace.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionReview.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionSetting.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			//上面是单独的背景，下面是单独的文字
			imagePlace.setSelected(false);
			imagePage.setSelected(false);
			imageMoment.setSelected(true);
			imageReview.setSelected(false);
			imageSetting.setSelected(false);
		}else if(viewId == R.id.action_page){
			actionMoment.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionPage.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_selected_bg));
			actionPlace.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionReview.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			actionSetting.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_tab_normal_bg));
			//上面是单独的背景，下面是单独的文字
			imagePlace.setSelected(false);
			imagePage.setSelected(true);
			imageMoment.setSelected(false);
			imageReview.setSelected(false);
			imageSetting.setSelected(false);
		}
		typedArray.recycle();
	}
	
	
	/**
	 * Shows the settings tab again after initActionBar hid it for lack of an IM contact.
	 */
	public void showActionSetting() {
		if (actionSetting != null)
			actionSetting.setVisibility(VISIBLE);
		
	}
	public void setDetailViewCallBack(DetailViewCallBack detailCallBack) {
		this.detailCallBack = detailCallBack;
	}

	public void showDetailIconImage(int flag) {
	}
    /**
     * Set only by the follow lookup callback in initShareBar; until then follow actions are
     * refused.
     */
    private boolean isGetFollowersFinish = false;
	@Override
	public void onClick(View v) {
		// Tab, taxi and photo ids are passed unchanged to the ClickCallBack given to the
		// constructor; the remaining ids are handled here.
		switch (v.getId()) {
		case R.id.action_page:
		case R.id.action_review:
		case R.id.action_place:
		case R.id.action_moment:
		case R.id.action_setting:
		case R.id.taxi_icon_btn:
		case R.id.user_photo_btn:
			if(callBack != null)
				callBack.onCallBack(v.getId());
			break;
        case R.id.photo_like_layout:
			// A click resets isReceiver, so a successful result is broadcast to the other screen;
			// the action is decided by the current isLike.
			isReceiver = false;
			if(!Utils.isNetworkConnected()) {
				Tools.showToast(com.login.R.string.sAlertNetError);
				return;
			}
			if(isSendingLike||isSendingDislike){
				Tools.showToast(com.login.R.string.sProcessing);
				return;
			}
			if(informationCode==51){
				Tools.showToast(com.login.R.string.sNoPersoanlPage);
				return;
			}						
			likeProgress.setVisibility(View.VISIBLE);
			showLikeNumberText.setVisibility(View.GONE);
			if (isLike) {
				dislikeOnLinePoi();
			} else {
				likeOnlinePoi();
			}
			break;
		case R.id.nextImg:
			clickNextImg();
			break;
		case R.id.preImg:
			clickPreImg();
			break;
		case R.id.modifyInfoLayout:
			Tools.jumpToPersonalPage(mContext);
			break;
		case R.id.layoutFollow:
			// Uses the same checks as the receiver's follow path, but chooses follow or unfollow
			// from the current isFollowed.
			isReceiver = false;
			if(!Utils.isNetworkConnected()) {
				Tools.showToast(com.login.R.string.sAlertNetError);
				return;
			}
			final long userId = SettingUtil.getInstance().loginSuccess();
			if (poiDetailInfoBean.m_nBoobuzProfileType == 0) {
				Tools.showToast(com.login.R.string.sNoPersoanlPage);
			} else {
				if (userId>0) {
					if (!isGetFollowersFinish) {
						Tools.showToast(com.login.R.string.sProcessing);
					} else {
						TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
						if (!isFollowed) {
							addMyFollower(typedArray);
						} else {
							cancelFolloewr(typedArray);
						}
					}
				} else {
					Tools.showToast(com.login.R.string.sFriendLogin);
				}
			}
			break;
		case R.id.nav_layout:
			if(detailCallBack!=null)
				detailCallBack.onClick(R.id.nav_layout,mInfoItem);
			break;
		case R.id.layoutShare:
			if (mInfoItem==null) {
				return;
			}
			// Sharing needs a signed-in user and contacts that have loaded. The profile content is
			// copied into the item as its address before the item is turned into JSON.
			if(SettingUtil.getInstance().getUserId()<=0){
				Tools.showToast(com.login.R.string.sFriendLogin);
			} else {
				if (!SettingUtil.getInstance().isGetContactSuccess()) {
					Tools.showToast(com.login.R.string.sTipGetContact);
					return;
				}

				if(onlinePoiInfoBean!=null&&onlinePoiInfoBean.getProfile()!=null){
					String address = onlinePoiInfoBean.getProfile().getContent();
					mInfoItem.poiAddress = address;
				}

				Tools.fillUserInfo(mContext, mInfoItem.m_lBoobuzUserId, null,null, new SetUserInfoCallBack() {

					@Override
					public void setUserInfo(String nickName, String avatar, long useriId) {
						mInfoItem.nickName = nickName;
						mInfoItem.userAvatar =avatar;
					}
				});
				// The item is turned into JSON by ToJsonUtils and passed as "content", with bPoi
				// set to true, to the group creation screen.
				String msg = ToJsonUtils.getShareMsgJson(mInfoItem);
				Intent intent = new Intent(mContext,ImCreateGroupActivity.class);
				intent.putExtra("bPoi", true);
				intent.putExtra("content", msg);
				mContext.startActivity(intent);
				
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The in-flight flag is set before the request so repeat taps are refused until
	 * fillOnLineLikeNumber clears it. A false bResult becomes null, so the handler shows the
	 * failure toast.
	 */
	private void likeOnlinePoi() {
		isSendingLike = true;
		HttpServicesImp.getInstance().likeOnlinePoi(mInfoItem.m_lBoobuzUserId, 3, new HttpServicesImp.HttpRequestCallBack2() {
			
			@Override
			public void onSuccess(String jsonStr, boolean bResult) {
				if (!bResult) {
					jsonStr = null;
				}
				mHanler.sendMessage(mHanler.obtainMessage(ONLINE_LIKENUMBER,jsonStr));
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				mHanler.sendMessage(mHanler.obtainMessage(ONLINE_LIKENUMBER,null));
			}
		});
	}
	/**
	 * The mirror of likeOnlinePoi; ONLINE_DISLIKENUMBER messages reach dislikeOnLineNumber, which
	 * clears isSendingDislike.
	 */
	private void dislikeOnLinePoi() {
		isSendingDislike = true;
		HttpServicesImp.getInstance().dislikeOnLinePoi(mInfoItem.m_lBoobuzUserId, 3, new HttpServicesImp.HttpRequestCallBack2() {
			
			@Override
			public void onSuccess(String jsonStr, boolean bResult) {
				if (!bResult) {
					jsonStr = null;
				}
				mHanler.sendMessage(mHanler.obtainMessage(ONLINE_DISLIKENUMBER,jsonStr));
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				mHanler.sendMessage(mHanler.obtainMessage(ONLINE_DISLIKENUMBER,null));
			}
		});
	}
	/**
	 * A failed request posts nothing, so the shown share count stays as it was.
	 */
	private void addShareNumber() {
		HttpServicesImp.getInstance().addShareNum(2, 0, 0, mInfoItem.m_lBoobuzUserId, new HttpServicesImp.HttpRequestCallBack2() {
			
			@Override
			public void onSuccess(String jsonStr, boolean bResult) {
				mHanler.sendMessage(mHanler.obtainMessage(ADD_SHARE_NUMBER,jsonStr));
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				
			}
		});
	}
	/**
	 * Lets other code set the follow icon from outside; both setters do nothing before
	 * initShareBar has found followImg.
	 */
	public void followSuccess(){
		if (null!=followImg) {
			followImg.setImageResource(com.login.R.drawable.icon_followed_night);
		}
	}
	public void cancelFollow(){
		if (null!=followImg) {
			followImg.setImageResource(com.login.R.drawable.icon_follow_night);
		}
	}
	/**
	 * On success the followee is removed from FollowerOperDb and the state is broadcast unless it
	 * came from the receiver. The fan count drops by one but never below zero, so 1 becomes 0 and
	 * 0 stays 0. Both callbacks recycle the TypedArray the caller handed over.
	 */
	private void cancelFolloewr(final TypedArray typedArray){
		final long userId = poiDetailInfoBean.m_lBoobuzUserId;
		HttpServicesImp.getInstance().cancelFollow(SettingUtil.getInstance().getUserId(), poiDetailInfoBean.m_lBoobuzUserId, new HttpServicesImp.HttpRequestCallBack() {
		
			@Override
			public void onSuccess(String requestResult, boolean bSuccess) {
				if (bSuccess) {
					FollowerOperDb.getInstance().removeFollower(userId);
					isFollowed = false;
					if(!isReceiver){
						Intent ivFollow = new Intent("commentsAndConcerns");
						ivFollow.putExtra("isFollowed", isFollowed+"");
						mContext.sendBroadcast(ivFollow);
					}
					Tools.showToast(com.login.R.string.sUnfollowSuccess);
					if (followImg != null)
						followImg.setImageResource(com.login.R.drawable.icon_follow);
					if (nFanNum > 0)
						nFanNum--;
					fansNumTv.setText(UnitConvert.showSocialNumber(nFanNum));
				}
				typedArray.recycle();
			}
			@Override
			public void onFailure(HttpException exception, String strMsg) {
				typedArray.recycle();
			}
		});
	}
	/**
	 * On success it broadcasts "follower.action.change" across the app and raises the fan count by
	 * one. It then fetches the follower list again and saves the whole list to FollowerOperDb,
	 * skipping a null result.
	 */
	private void addMyFollower(final TypedArray typedArray) {
		HttpServicesImp.getInstance().addAsMyFollower(SettingUtil.getInstance().getUserId(), poiDetailInfoBean.m_lBoobuzUserId, new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String requestResult, boolean bSuccess) {
				if (bSuccess) {
					Tools.showToast(com.login.R.string.sFollowSuccess);
					Intent oit = new Intent();
					oit.setAction("follower.action.change");
					SynoriaApplication.getInstance().sendBroadcast(oit);
					isFollowed = true;
					if(!isReceiver){
						Intent ivFollow = new Intent("commentsAndConcerns");
						ivFollow.putExtra("isFollowed", isFollowed+"");
						mContext.sendBroadcast(ivFollow);
					}
					if(followImg!=null){
						followImg.setImageResource(com.login.R.drawable.icon_followed_night);
					}
					nFanNum++;
					fansNumTv.setText(UnitConvert.showSocialNumber(nFanNum));
					BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
						
						@Override
						public void onCallback(Object obj) {
							if (null==obj) {
								return;
							}
							List followers = (List)obj;
							FollowerOperDb.getInstance().saveOrUpdateAll(followers);
						}
					});
				}
				typedArray.recycle();
			}
			@Override
			public void onFailure(HttpException exception, String strMsg) {
				typedArray.recycle();
			}
		});
	}
	/**
	 * The autoplay step counter, reset to 0 on every start and taken modulo numPicture when
	 * posted.
	 */
	private int picturePos;
	private Timer timer = new Timer();
	private AutoPlayTask autoTask;
	private ClickCallBack callBack;
	private Context mContext;
	/**
	 * The first page change fires at once and then every 1500 ms. With 3 pictures the pages go 0,
	 * 1, 2, 0 and so on. Fewer than two pictures, or a timer already running, makes the call
	 * return.
	 */
	public void startAutoPlayThread(){
		if(numPicture<=1)
			return;
		if(isPlaying)
			return;
		isPlaying = true;
		picturePos = 0;
		// A cancelled java.util.Timer cannot schedule again, so each start cancels the old timer
		// and creates a new one.
		if (timer!=null) {
			timer.cancel();
		}
		timer = new Timer();
		autoTask = new AutoPlayTask();
		timer.schedule(autoTask, 0, 1500);
	}
	/**
	 * Cancels and purges the timer but keeps the field set; startAutoPlayThread replaces it on the
	 * next start.
	 */
	public void stopAutoPlayThread(){
		isPlaying = false;
		if (timer!=null) {
			timer.cancel();
			timer.purge();
		}
	}
	/**
	 * Runs on the Timer's background thread, so it posts PIC_CHANGE to mHanler instead of touching
	 * the pager directly.
	 */
	public  class AutoPlayTask  extends TimerTask{
			@Override
			public void run() {
				mHanler.sendMessage(mHanler.obtainMessage(PIC_CHANGE,picturePos%numPicture,0));
				picturePos++;
			}
	}
	private int informationCode;
	private ViewPager.OnPageChangeListener viewPageChangeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The last page hides the next arrow and the first page hides the previous one. With 3
			// pictures, position 2 shows only the previous arrow. With a single picture, position
			// 0 is also the last page, so only the previous arrow shows.
			if (position==numPicture-1) {
				nextImg.setVisibility(View.GONE);
				preImg.setVisibility(View.VISIBLE);
			}else if(position==0){
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.GONE);
			} else {
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.VISIBLE);
			}

			if (poiAdapter!=null){
				poiAdapter.setCurrentPosition(position);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	/**
	 * Any touch stops autoplay, and only another startAutoPlayThread call starts it again.
	 * Returning false lets the pager still handle the swipe.
	 */
	private View.OnTouchListener viewPageTouchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			isPlaying=false;
			stopAutoPlayThread();
			if (timer!=null) {
				timer.cancel();
				timer.purge();
			}
			return false;
		}
	};
}
