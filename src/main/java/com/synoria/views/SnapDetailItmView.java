/*
 * Builds and drives the detail panel for one user-shared snapshot point. The constructor inflates
 * the layout and fills the top bar from the InfoBarItem, then loadData fetches the full
 * POIDetailInfoBean on a worker thread and hands it back through mHanler. When that message
 * arrives, fillView writes the title, address and author, and merges locally stored photo-text
 * entries with the server recommendations before getPicture fills the photo pager. Scrolling the
 * inner scroll view, or a call to setTopInfoAlpha, flips the top bar between a transparent mode
 * and a solid mode. A Timer can page through photos every four seconds by posting to the same
 * handler, and onClick routes taps to activities, favorites, likes and the owner's callbacks.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.LikeDisLikeBean;
import com.common.jnibean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.db.SPhotoTextOperaDb;
import com.synoria.db.UserOperDb;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.NavigationActivity;
import com.synoria.map.RecommendationsActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.ImgViewpagerAdapter;
import com.synoria.map.adapters.SnapViewPagerAdapter;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.SPhotoTextBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.map.logics.TrafficTypeChangeLogic;
import com.synoria.taxi.activitys.DriverMapMainActivity;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener: each tappable child registered in initView and fillTopBar is
 * dispatched through the switch in onClick by view id.
 */
public class SnapDetailItmView extends LinearLayout implements View.OnClickListener  {
	private Context mContext;
	private InfoBarItem mInfoItem;
	private LayoutInflater mInflater;
	private boolean isShowLeftBtn;
	private boolean isShowRightBtn;
	private int currPos;
	private DetailViewCallBack detailCallBack;
	private DetailInfoItemView.DetailItemClickListener clickListener;
	private View view;
	private ImageView correctImg;
	private ImageView favImg;
	private TextView favTv;
	private long nPoiId;
	/**
	 * Null until the loadData worker thread returns a result; fillView, showRecommendation,
	 * getPicture and several onClick cases read it, so they depend on loading having finished.
	 */
	private POIDetailInfoBean snapDetailInfoBean;
	
	private CircleImageView userImg;
	private TextView userName;
	private TextView time;
	private TextView cityName;
	private TextView descText;
	private LinearLayout recomdContainer;
	/**
	 * When true, the hide handle in the top bar is shown (see fillTopBar).
	 */
	private boolean isSlide=true;
	private ViewPager mViewPager;
	private ImgViewpagerAdapter imgPagerAdapter;
	/**
	 * Count of photo URLs set by getPicture, zero when there are none; it is the modulus for
	 * manual paging and auto-play.
	 */
	private int numPicture;
	/**
	 * Replaced by startAutoPlayThread, because a java.util.Timer that has been cancelled cannot
	 * schedule new tasks.
	 */
	private Timer timer=new Timer();
	private AutoPlayTask autoTask;
	/**
	 * Auto-play step counter, reset to zero on each start and advanced once per timer tick.
	 */
	private int picturePos;
	private final int REFRESH_PICTURE=7;
	/**
	 * Guards startAutoPlayThread against a second start; only stopAutoPlayThread sets it back to
	 * false.
	 */
	private boolean isPlaying=false;
	private ImageView hideImg;
	private View llTakePicture;
	private View topInfoView,topDivider;
	private TextView loadingText;
	private View loadingView;
	private View contentView;
	private float centerx,centery;
	private ImageView preImg;
	private ImageView nextImg;
	private int density;
	private InnerScrollView innerScrollView;
	private ImageView detailIconBtn;
	private TextView showUserAddress;
	private ImageView poiImg;
	private ImageView poiBackBtn;
	private ImageView leftBtn;
	private ImageView rightBtn;
	private View pleaseSharePhotoTv;
	/**
	 * Travel mode used to choose the route icon; see showDetailIconImage for the values it
	 * recognizes.
	 */
	private int transToolType;
	private View topFl;
	private TextView detailNameTv;
	private TextView boldPoiTitle;
	private Bitmap bitmap;
	/**
	 * Registered through addTrafficToolChangeListener; when the travel mode changes elsewhere it
	 * redraws the route icon.
	 */
	TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {
	    @Override
	    public void tranficTypeChanged(int transToolType) {
	        showDetailIconImage(transToolType);
	    }
	};
	public SnapDetailItmView(Context context) {
		super(context);
	};

	public SnapDetailItmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * Main constructor: stores the owner's callbacks and navigation flags, then builds the whole
	 * view at once, so every child view exists before any other method runs. Detail data is not
	 * fetched here; the owner calls loadData for that.
	 */
	public SnapDetailItmView(Context context, InfoBarItem itemBar,
			DetailViewCallBack callBack, DetailInfoItemView.DetailItemClickListener listener,
			boolean showPre, boolean showNext, int currentPos, boolean isSlide, int transToolType) {
		super(context);
		this.mContext=context;
		mInfoItem = itemBar;
		detailCallBack = callBack;
		clickListener = listener;
		isShowLeftBtn = showPre;
		isShowRightBtn = showNext;
		currPos = currentPos;
		this.isSlide=isSlide;
		mInflater = LayoutInflater.from(mContext);
		MPoint mPoint = CTopWnd.GetPosition();
        centerx = mPoint.x;
        centery = mPoint.y;
        nPoiId = itemBar.m_nPoiId;
        this.transToolType = transToolType;
        // Density is truncated to int, so a density of 2.75 is stored as 2.
        density = (int)mContext.getResources().getDisplayMetrics().density;
		initView();
	}
	/**
	 * Inflates the layout, wires click and scroll listeners, and sizes the pager and loading
	 * overlay. The order matters: fillTopBar assigns detailIconBtn before showDetailIconImage uses
	 * it at the end.
	 */
	private void initView(){
		view = mInflater.inflate(R.layout.my_poi_snap_item, null);
		addView(view);
		topInfoView=ViewHolder.get(view, R.id.poi_top_view);
		topFl = ViewHolder.get(view, R.id.top_fl);
		topDivider = ViewHolder.get(view, R.id.top_divider);
		poiBackBtn=(ImageView) view.findViewById(R.id.poi_back_btn);
		poiBackBtn.setOnClickListener(this);
		innerScrollView = (InnerScrollView)ViewHolder.get(view, R.id.poi_scroll);
		innerScrollView.setScrollViewListener(innerScrollListener);
		ViewHolder.get(view, R.id.layoutPlace).setOnClickListener(this);
		ViewHolder.get(view, R.id.layoutFav).setOnClickListener(this);
		ViewHolder.get(view, R.id.layout_add_to_trip).setOnClickListener(this);//to trip
		ViewHolder.get(view, R.id.layoutShare).setOnClickListener(this);
		
		ViewHolder.get(view,  R.id.rank_layout).setOnClickListener(this);
		ViewHolder.get(view,  R.id.photo_layout).setOnClickListener(this);
		ViewHolder.get(view,  R.id.text_layout).setOnClickListener(this);
		hideImg = (ImageView)ViewHolder.get(view, R.id.hide_img);
		llTakePicture=ViewHolder.get(view, R.id.ll_take_pitcure);
		
		pleaseSharePhotoTv = ViewHolder.get(view, R.id.please_share_photo_tv);
		
		mViewPager=(ViewPager) ViewHolder.get(view, R.id.photo_pager);
		
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		preImg=(ImageView) ViewHolder.get(view, R.id.preImg);
		preImg.setOnClickListener(this);
		nextImg=(ImageView) ViewHolder.get(view, R.id.nextImg);
		nextImg.setOnClickListener(this);
		// Pager height is 0.5625 (9/16) of the screen width, giving a 16:9 frame; a 1080 px wide
		// screen yields 607.5, cast to 607 px.
		FrameLayout.LayoutParams  p = (FrameLayout.LayoutParams)mViewPager.getLayoutParams();
    	WindowManager wm1 = (WindowManager) this.getContext()
    	            .getSystemService(Context.WINDOW_SERVICE);
    	   int w = wm1.getDefaultDisplay().getWidth();  
    	p.height =(int) (w * 0.5625);
	   	mViewPager.setLayoutParams(p);
		mViewPager.setOnTouchListener(viewPageTouchListener);
		mViewPager.setOnPageChangeListener(viewPageChangeListener);
		
		ViewHolder.get(view, R.id.take_photo_btn).setOnClickListener(this);
		ViewHolder.get(view, R.id.fl_photo).setOnClickListener(this);
		
		ViewHolder.get(view, R.id.ll_recommend_top_view).setOnClickListener(this);
		

        favImg = (ImageView)ViewHolder.get(view, R.id.ivFav);
        favTv = (TextView)ViewHolder.get(view, R.id.tvFav);
		ViewHolder.get(view, R.id.layoutPlace).setOnClickListener(this);
		ViewHolder.get(view, R.id.layoutFav).setOnClickListener(this);
		ViewHolder.get(view, R.id.layout_add_to_trip).setOnClickListener(this);//to trip
		ViewHolder.get(view, R.id.layoutShare).setOnClickListener(this);
		loadingView = ViewHolder.get(view, R.id.loading_view);
		// Clickable so that taps on the overlay are consumed instead of reaching the content
		// beneath it; getDataError later attaches the retry listener.
		loadingView.setClickable(true);
		contentView = ViewHolder.get(view, R.id.content_layout);
		loadingText = (TextView) ViewHolder.get(view, R.id.loading_text);
		// The loading overlay is stretched to full screen height so it covers the panel until
		// fillView hides it.
		int screenHeigh = Tools.getScreenHeight(mContext);
		ViewGroup.LayoutParams lp = loadingView.getLayoutParams();
		lp.height = screenHeigh;
		loadingView.setLayoutParams(lp);
		fillTopBar();
		recomdContainer=(LinearLayout)ViewHolder.get(view, R.id.recommend_container);
		showDetailIconImage(transToolType);
        
		
	}
	
	/**
	 * Builds the recommendation list from two sources: photo-text entries saved locally by the
	 * current user for this POI, then the server array from the loaded detail. Does nothing before
	 * detail data is loaded. showRecommendation sorts by time afterwards, and since
	 * Collections.sort is stable the order built here only decides ties between equal timestamps.
	 */
	private void loadRecommendation() {
		if(snapDetailInfoBean!=null){
			
			long userId = SettingUtil.getInstance().getUserId();
	        List<SPhotoTextBean> photoTextBeans = SPhotoTextOperaDb.getInstance().getPhotoTextById(mInfoItem.m_nPoiId,userId);
	        List<RecommendationBean> recommendationBeans1 = new LinkedList<RecommendationBean>();
	        if (photoTextBeans != null) {
	            recommendationBeans1.addAll(photo2Recommendation(photoTextBeans));
	        }
	        //reverse the list
	        List<RecommendationBean> recommendationBeans = new LinkedList<RecommendationBean>();
	        if (recommendationBeans1 != null && recommendationBeans1.size() > 0) {
	            Collections.reverse(recommendationBeans1);
	            recommendationBeans.addAll(recommendationBeans1);
	        }
			
			if (snapDetailInfoBean.m_recommendationBeans != null && snapDetailInfoBean.m_recommendationBeans.length > 0) {
	            for(int i = 0 ; i < snapDetailInfoBean.m_recommendationBeans.length; i++){
	            	recommendationBeans.add(snapDetailInfoBean.m_recommendationBeans[i]);
	            }
	            showRecommendation(recommendationBeans);
	        }
			else
				showRecommendation(recommendationBeans);
		}
	}
	
	/**
	 * Copies each stored photo-text record into a RecommendationBean with the same content, title,
	 * time, author, rank and photo string; the POI id is narrowed to int. Entries come out in
	 * input order.
	 */
	public List<RecommendationBean> photo2Recommendation(List<SPhotoTextBean> sPhotoTextBeans) {
       List<RecommendationBean> recommendationBeans = new LinkedList<RecommendationBean>();
       for (int i = 0; i < sPhotoTextBeans.size(); i++) {
          RecommendationBean recommendationBean = new RecommendationBean();
          SPhotoTextBean photoTextBean = sPhotoTextBeans.get(i);
          recommendationBean.m_strContent = photoTextBean.sContent;
          recommendationBean.m_strTitle = photoTextBean.sTitle;
          recommendationBean.m_lDateTime = photoTextBean.lDateTime;
          recommendationBean.m_nUserId = photoTextBean.m_nUserId;
          recommendationBean.mPoiId = (int) photoTextBean.nPoiId;
          recommendationBean.m_fRank = photoTextBean.nRank;
          recommendationBeans.add(recommendationBean);
          recommendationBean.sPhotosString = photoTextBean.sPhotosString;
       }
		return recommendationBeans;
	}

	/**
	 * Shows a newly posted recommendation straight away when it belongs to this POI, placing it
	 * with the recommendations already held in snapDetailInfoBean; beans for other POIs are
	 * ignored. The container is cleared first because showRecommendation only appends rows.
	 */
	public void addNewRecommendation(RecommendationBean recommendationBean) {
		if(recommendationBean.mPoiId == mInfoItem.m_nPoiId){
			recomdContainer.removeAllViews();
			List<RecommendationBean> recommendationBeans = new LinkedList<RecommendationBean>();
			recommendationBeans.add(recommendationBean);
			if (snapDetailInfoBean.m_recommendationBeans != null && snapDetailInfoBean.m_recommendationBeans.length > 0) {
	            for(int i = 0 ; i < snapDetailInfoBean.m_recommendationBeans.length; i++){
	            	recommendationBeans.add(snapDetailInfoBean.m_recommendationBeans[i]);
	            }
	            showRecommendation(recommendationBeans);
	        }
			else
				showRecommendation(recommendationBeans);
		}
	}
	
	/**
	 * Sorts the list newest first, writes the whole sorted list back into snapDetailInfoBean so
	 * later merges and the RecommendationsActivity see it, then appends up to five rows to the
	 * container. Rows are added without clearing, so a caller that rebuilds must empty
	 * recomdContainer first.
	 */
	public void showRecommendation(List<RecommendationBean> recommendationBeans){
        Collections.sort(recommendationBeans, new Comparator<RecommendationBean>() {

            @Override
            public int compare(RecommendationBean lhs, RecommendationBean rhs) {
                // Arguments are swapped to get descending order: times 200 and 100 sort as 200
                // before 100.
                return Long.compare(rhs.m_lDateTime, lhs.m_lDateTime);
            }
        });
        RecommendationBean[] recommendationBeans2 = new RecommendationBean[recommendationBeans.size()];
        
        for(int j = 0; j < recommendationBeans.size(); j++){
        	recommendationBeans2[j] = recommendationBeans.get(j);
        }
        snapDetailInfoBean.m_recommendationBeans = recommendationBeans2;
        
        if(recommendationBeans!=null&&recommendationBeans.size()>0){
        	recomdContainer.setVisibility(View.VISIBLE);
			
			// Caps the visible rows at five; with eight recommendations only the five newest are
			// inflated, while the full list stays in the bean.
			int len = recommendationBeans.size() > 5?5:recommendationBeans.size();
			for (int i = 0; i < len; i++) {
			    final RecommendationBean bean = recommendationBeans.get(i);
				View recommView = mInflater.inflate(R.layout.recommendations_item_layout, null);
				TextView titleView = (TextView) ViewHolder.get(recommView, R.id.rec_title);
                TextView nameView = (TextView) ViewHolder.get(recommView, R.id.rec_name);
                TextView timeView = (TextView) ViewHolder.get(recommView, R.id.rec_time);
                TextView tecInfoView = (TextView) ViewHolder.get(recommView, R.id.rec_info);
                
                CircleImageView recommendationImage = (CircleImageView)ViewHolder.get(recommView, R.id.rec_image);
                RatingBar ratingBar = (RatingBar)ViewHolder.get(recommView, R.id.rec_score);
                
                ratingBar.setRating(bean.m_fRank);
                titleView.setText(bean.m_strTitle);
                timeView.setText(Tools.getShowTimeString(mContext,bean.m_lDateTime));
                tecInfoView.setText(bean.m_strContent);
                
                View sendErrorView = ViewHolder.get(recommView, R.id.send_error_layout);
                // An m_recState of 1 shows the send-error marker on this row.
                if (bean.m_recState == 1) {
                    sendErrorView.setVisibility(View.VISIBLE);
                } else {
                    sendErrorView.setVisibility(View.GONE);
                }
                UserInfoBean userInfoBean = UserOperDb.getInstance().getUserInfo(bean.m_nUserId);
                // For the signed-in user the avatar is read from the local file path given by
                // UserLogic; it is set only when the cached user record exists and the file
                // decodes to a bitmap.
                if (bean.m_nUserId == SettingUtil.getInstance().getUserId()) {
                    if (userInfoBean != null) {
                        nameView.setText(userInfoBean.getNickName());
                        String path = UserLogic.getPath(bean.m_nUserId, mContext);
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                Bitmap bmp = BitmapFactory.decodeFile(path);
                                if (bmp != null)
                                    recommendationImage.setImageBitmap(bmp);
                            }
                        }
                    }
                } else {
                    if (userInfoBean != null) {
                        nameView.setText(userInfoBean.getNickName());
                        UserLogic.setUserPhoto(mContext, userInfoBean, recommendationImage);
                    } else {
                        // Unknown authors are looked up over the network; on a successful reply
                        // the callback fills this row's name and photo views, and a failure leaves
                        // the row as inflated.
                        HttpServicesImp.getInstance().getUserPhotoAndNameById(bean.m_nUserId,
                                new HttpServicesImp.HttpRequestCallBack() {

                                    @Override
                                    public void onSuccess(String result, boolean isSuccess) {
                                        if (isSuccess) {
                                            Gson gson = new Gson();
                                            UserInfoBean userBean = gson.fromJson(result, UserInfoBean.class);
                                            nameView.setText(userBean.getNickName());
                                            userBean.setUserId(bean.m_nUserId);
                                            if (userBean.getImage() != null) {
                                                UserLogic.setUserPhoto(mContext, userBean, recommendationImage);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException exception, String result) {

                                    }
                                });
                    }
                }

                // Tapping any row opens the full recommendations list for this POI, passing the
                // snapshot title or, when that is empty, the item's simple name.
                recommView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent recomdIntent = new Intent(mContext, RecommendationsActivity.class);
                        recomdIntent.putExtra("poiId", mInfoItem.m_nPoiId);
                        recomdIntent.putExtra("poiType", mInfoItem.m_OrigPoitype);
                        recomdIntent.putExtra("isSnapshot", true);
                        if (!TextUtils.isEmpty(snapDetailInfoBean.m_snapTitle)) {
                            recomdIntent.putExtra("title", snapDetailInfoBean.m_snapTitle);
                        } else {
                            recomdIntent.putExtra("title", mInfoItem.m_strSimpleName);
                        }
                        recomdIntent.putExtra("poiDetailBean", snapDetailInfoBean);
                        mContext.startActivity(recomdIntent);
                    }
                });
				recomdContainer.addView(recommView);
				
			}
		
	}else{
			recomdContainer.setVisibility(View.GONE);
		}
	}

	public void addListener(){
	}
	
	public void removeListener(){
	}
	
	/**
	 * Resizes the pager to 16:9 of the given width, the same rule initView applies to the screen
	 * width.
	 */
	public void initViewP(int w){
		FrameLayout.LayoutParams  p = (FrameLayout.LayoutParams)mViewPager.getLayoutParams();
		p.height =(int) (w * 0.5625);
	   	mViewPager.setLayoutParams(p);
	}

	/**
	 * Runs on the handler thread after loadData succeeds. Returns early while no detail is loaded;
	 * otherwise fills title, description, address, city, time and author, builds recommendations,
	 * swaps the loading overlay for content and loads photos.
	 */
	private void fillView(){
		if (snapDetailInfoBean == null) {
			return;
		}
		// A non-empty snapshot title overrides the name set from the InfoBarItem in fillTopBar.
		if(!TextUtils.isEmpty(snapDetailInfoBean.m_snapTitle)){
			detailNameTv.setText(snapDetailInfoBean.m_snapTitle);
			boldPoiTitle.setText(snapDetailInfoBean.m_snapTitle);
		}
		if(!TextUtils.isEmpty(snapDetailInfoBean.m_strDescription)){
			descText = (TextView) ViewHolder.get(view, R.id.user_desc);
			descText.setVisibility(View.VISIBLE);
			descText.setText(snapDetailInfoBean.m_strDescription);
			
		}
		showUserAddress = (TextView) ViewHolder.get(view,R.id.show_user_address);
        cityName = (TextView) ViewHolder.get(view, R.id.city_tv);
        time = (TextView) ViewHolder.get(view, R.id.time_tv);
        showUserAddress.setText(" "+snapDetailInfoBean.m_strAddress);
        cityName.setText(snapDetailInfoBean.m_strCity);
        // The separator view is shown when a city exists or the time is nonzero.
        if(TextUtils.isEmpty(snapDetailInfoBean.m_strCity)==false||snapDetailInfoBean.m_lDateTime!=0){
		    ViewHolder.get(view,R.id.view).setVisibility(View.VISIBLE);
		}
        time.setText(Tools.getShowTimeString(mContext,snapDetailInfoBean.m_lDateTime));
        
        long nUserId = snapDetailInfoBean.m_nUserId;
        // A user id of 0 means no author: the avatar and name views keep their layout state.
        if(nUserId != 0){
        	UserInfoBean userBean= UserOperDb.getInstance().getUserInfo(nUserId);
            userImg = (CircleImageView)ViewHolder.get(view, R.id.user_img);
            userName = (TextView)ViewHolder.get(view, R.id.user_name_tv);
            userImg.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
        	if(userBean != null){
        		userName.setText(userBean.getNickName());
        		 UserLogic.setUserPhoto(mContext, userBean,userImg);
        	}else{
        		// Cache miss: the user is fetched from the server, the local record replaced by a
        		// delete then a save, and the name and photo updated on success.
        		HttpServicesImp.getInstance().getUserPhotoAndNameById(snapDetailInfoBean.m_nUserId, new HttpServicesImp.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if(isSuccess){
			                Gson gson = new Gson();
			                UserInfoBean userBean = gson.fromJson(result, UserInfoBean.class);
			                userBean.setUserId(snapDetailInfoBean.m_nUserId);
			                UserOperDb.getInstance().delUser(userBean.getUserId());
			                UserOperDb.getInstance().saveUser(userBean);
		                	userName.setText(userBean.getNickName());
		                	if(userBean.getImage() != null){
		                	   UserLogic.setUserPhoto(mContext, userBean,userImg);
		                	}
			                
			                
						}
					}
					
					@Override
					public void onFailure(HttpException exception, String result) {
						
					}
				});
        	}
        }
        // Recommendations are built before the content becomes visible.
        loadRecommendation();
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		getPicture(snapDetailInfoBean);
	}
	
	/**
	 * Fills the top bar from the InfoBarItem alone, so it can run before detail data arrives. It
	 * also reads the like count and the current user's like state from CTopWnd.
	 */
	private void fillTopBar(){
		hideImg = (ImageView)ViewHolder.get(view, R.id.hide_img);
		if(isSlide){
			hideImg.setVisibility(View.VISIBLE);
		}else{
			hideImg.setVisibility(View.GONE);
		}
		poiImg = (ImageView)ViewHolder.get(view, R.id.poi_img);
		poiImg.setOnClickListener(this);
		detailNameTv = (TextView)ViewHolder.get(view, R.id.detail_TextView);
		boldPoiTitle = (TextView)ViewHolder.get(view, R.id.poi_title);
	    detailNameTv.setOnClickListener(this);
	    boldPoiTitle.setOnClickListener(this);
		detailIconBtn=(ImageView) ViewHolder.get(view, R.id.detail_iconbutton);	
		detailIconBtn.setOnClickListener(this);
		leftBtn=(ImageView) ViewHolder.get(view, R.id.detail_slide_left_button);
		rightBtn=(ImageView) ViewHolder.get(view, R.id.detail_slide_right_button);
		leftBtn.setVisibility(isShowLeftBtn?View.VISIBLE:View.GONE);
		rightBtn.setVisibility(isShowRightBtn?View.VISIBLE:View.GONE);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		
		llCorrectView = ViewHolder.get(view,R.id.ll_correct_view);
		showCorrectView = (TextView)ViewHolder.get(view, R.id.correct_text_view);
		correctImg = (ImageView)ViewHolder.get(view, R.id.correct_img);
		llCorrectView.setVisibility(View.VISIBLE);
		likeDisLikeBean = CTopWnd.GetLikeDisLikeNum(mInfoItem.m_nPoiId);
		showCorrectView.setText(new StringBuilder(String.valueOf(likeDisLikeBean.nLikeNum)).toString());
		// A POI already liked by this user starts with the like image selected, which makes later
		// like taps do nothing (see the ll_correct_view case).
		if(likeDisLikeBean.bLikeByMe)
		{
		    correctImg.setSelected(true);
		}

		llCorrectView.setOnClickListener(this);
		
		// Title precedence: remark, then simple name, then result text, then a fixed string
		// resource.
		if(!TextUtils.isEmpty(mInfoItem.remark)){
			detailNameTv.setText(mInfoItem.remark);
			boldPoiTitle.setText(mInfoItem.remark);
		}else if(!TextUtils.isEmpty(mInfoItem.m_strSimpleName)){
			detailNameTv.setText(mInfoItem.m_strSimpleName);
			boldPoiTitle.setText(mInfoItem.m_strSimpleName);
		}else if(!TextUtils.isEmpty(mInfoItem.m_strResultText)){
			detailNameTv.setText(mInfoItem.m_strResultText);
			boldPoiTitle.setText(mInfoItem.m_strResultText);
		}else{
			detailNameTv.setText(mContext.getString(R.string.s201));
			boldPoiTitle.setText(mContext.getString(R.string.s201));
		}
		// With no small picture id, the icon is a drawable chosen by POI type; when
		// DateUtils.isDayNight is false, sponsor types use their own icon and others use the
		// variant with the "_w" suffix. Otherwise a bitmap is read from the POI package and set
		// only when non-null.
		if(mInfoItem.m_nSmallPicId==0){
            if(DateUtils.isDayNight()){
                poiImg.setImageResource(Tools.getPoiTypeWithSubImgId(getResources(),mInfoItem.m_OrigPoitype, mInfoItem.m_iconName, mContext.getPackageName(), ""));
            }else{
                if (Constant.isSponsorType(mInfoItem.m_poiSponsorType)) {
                    poiImg.setImageResource(Tools.getPoiTypeWithSubImgId(getResources(),mInfoItem.m_poiSponsorType, mInfoItem.m_iconName, mContext.getPackageName(), ""));
                } else {
                    int id = Tools.getPoiTypeWithSubImgId(getResources(),mInfoItem.m_OrigPoitype, mInfoItem.m_iconName, mContext.getPackageName(), "_w");
                    poiImg.setImageResource(id);
                }
            }
		}else{
			bitmap = Tools.getZipPicByPackageId(mInfoItem.m_nSmallPicId, mInfoItem.m_nPackageId,(int)mContext.getResources().getDisplayMetrics().density);
			if(bitmap != null){
				poiImg.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Fetches the detail for this POI off the calling thread and reports back through mHanler:
	 * FILL_VIEW on a result, ERROR on null. It runs again from the retry tap on the loading
	 * overlay.
	 */
	public void loadData(){

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				snapDetailInfoBean = CTopWnd.GetLivePoiDetailByIdWithUrl(mInfoItem.m_nPoiId);
				if (snapDetailInfoBean != null) {
					mHanler.sendEmptyMessage(FILL_VIEW);
				} else {
					mHanler.sendEmptyMessage(ERROR);
				}
			}
		}).start();

	};
	
	/**
	 * Message codes for mHanler; code 6 is also handled, posted by AutoPlayTask to change the
	 * pager page.
	 */
	private final int ERROR = 1;
	private final int COMPLETE = 2;
	private final int CANCLE = 3;
	private final int FILL_VIEW = 4;
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs this view; messages from the worker thread and the Timer thread are handled
	 * there, which is where fillView, getDataError and auto-play page changes run.
	 */
	Handler mHanler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				getDataError();
				break;
			case COMPLETE:
				// COMPLETE and CANCLE only show a short fixed toast.
				Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
				break;
			case CANCLE:
				Toast.makeText(mContext, "取消", Toast.LENGTH_SHORT).show();
				break;
			case FILL_VIEW:
                fillView();
			    break;
			// Auto-play step: arg1 holds the page index already reduced modulo numPicture.
			case 6:
				mViewPager.setCurrentItem(msg.arg1);
				break;
			}
		}
	};
	/**
	 * Switches the top bar by scroll offset against a 20 dp threshold converted by Tools.dp2Px:
	 * above it the bar is solid with icon, name and like control; below it the bar turns
	 * transparent and shows only the bold title. An offset equal to the threshold changes nothing,
	 * so with a 60 px threshold the bar flips at 61 and 59 but not at 60.
	 */
	private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {
	    @Override
	    public void scrollBottom() {
	        
	    }
	    
	    @Override
	    public void onScrollChanged(int index, int top, int oldl, int oldt) {
	        if(mViewPager!=null){
        	    int defH = Tools.dp2Px(mContext, 20.0F);
        	    if(top > defH){
        	        // The typed array is recycled right after its drawables are read.
        	        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
        	        // Side arrows are hidden in both scroll modes; after that, setTopInfoAlpha
        	        // with 255 is what shows them again.
        	        leftBtn.setVisibility(View.GONE);
        	        rightBtn.setVisibility(View.GONE);
        	        poiBackBtn.setVisibility(View.VISIBLE);
        	        poiBackBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_snap_back));
        	        hideImg.setImageDrawable(typedArray.getDrawable(96));
        	        typedArray.recycle();
        	        if(boldPoiTitle.getVisibility() == View.VISIBLE)
        	        boldPoiTitle.setVisibility(View.GONE);
        	        if(detailNameTv.getVisibility() == View.GONE)
        	        detailNameTv.setVisibility(View.VISIBLE);
        	        if(poiImg.getVisibility() == View.GONE)
        	        poiImg.setVisibility(View.VISIBLE);
                    topFl.setBackgroundColor(Color.TRANSPARENT);
        	        topInfoView.getBackground().setAlpha(255);
        	        topDivider.getBackground().setAlpha(255);
        	        poiImg.setAlpha(255);
        	        detailIconBtn.setAlpha(255);
        	        detailIconBtn.setClickable(true);
        	        if(llCorrectView != null)
        	        {
        	            llCorrectView.setClickable(true);
        	            llCorrectView.setVisibility(View.VISIBLE);
        	        }
        	        detailNameTv.setClickable(true);
        	        boldPoiTitle.setClickable(true);
        	    }else if(top < defH){
        	        leftBtn.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                    poiBackBtn.setVisibility(View.VISIBLE);
                    poiBackBtn.setImageResource(R.drawable.z_back_night);
                    hideImg.setImageResource(R.drawable.poi_hide_night);
                    boldPoiTitle.setVisibility(View.VISIBLE);
                    detailNameTv.setVisibility(View.GONE);
                    poiImg.setVisibility(View.GONE);
                    detailIconBtn.setClickable(false);
                    if(llCorrectView != null)
                    {
                        llCorrectView.setClickable(false);
                        llCorrectView.setVisibility(View.GONE);
                    }
                    detailNameTv.setClickable(false);
                    boldPoiTitle.setClickable(false);
                    topFl.setBackgroundResource(R.drawable.poi_top_transparent_bg);
                    topInfoView.getBackground().setAlpha(0);
                    topDivider.getBackground().setAlpha(0);
                    poiImg.setAlpha(0);
                    detailIconBtn.setAlpha(0);
        	    }
	        }
	    }
	};
    private View llCorrectView;
    private LikeDisLikeBean likeDisLikeBean;
    private TextView showCorrectView;

	/**
	 * Turns the loading overlay into a retry button: its text becomes the reload string and a tap
	 * reaches the loading_view case of onClick, which calls loadData again.
	 */
	private void getDataError() {
		loadingText.setText(mContext.getString(R.string.sReload));
		loadingView.setOnClickListener(this);
	}
	
	/**
	 * Dispatches each registered tap by view id; navigation taps start activities, while the left,
	 * right, title, icon, back and take-photo taps are forwarded to the owner's listener or
	 * callback.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_layout:{
		    Intent intentGo = new Intent();
            intentGo.setClass(mContext, ImageTextActivity.class);
            intentGo.putExtra("isClickText", true);
            intentGo.putExtra("isPoi", true);
            intentGo.putExtra("poiType", mInfoItem.m_OrigPoitype);
            intentGo.putExtra("poiId" ,mInfoItem.m_nPoiId);
            // The text screen is opened for result code 206 only from these three activity types;
            // from any other context the tap does nothing.
            if(mContext instanceof MapActivity){
                ((MapActivity)mContext).startActivityForResult(intentGo, 206);
            }else if(mContext instanceof DriverMapMainActivity){
                ((DriverMapMainActivity)mContext).startActivityForResult(intentGo, 206);
            }else if(mContext instanceof NavigationActivity){
                ((NavigationActivity)mContext).startActivityForResult(intentGo, 206);
            }
            
		}	
			break;
        case R.id.detail_slide_left_button:
            if(clickListener!=null)
                clickListener.onClick(R.id.detail_slide_left_button);
            break;
		case R.id.detail_iconbutton:{
			if(detailCallBack != null)
		    detailCallBack.onClick(R.id.detail_iconbutton, mInfoItem);
		}break;
        case R.id.detail_slide_right_button:
            if(clickListener!=null)
                clickListener.onClick(R.id.detail_slide_right_button);
            break;
		// Manual paging cancels the auto-play timer first. isPlaying stays true, so
		// startAutoPlayThread does nothing until stopAutoPlayThread runs.
		case R.id.preImg:
			if(timer!=null){
				timer.cancel();
				timer.purge();
			}
			mViewPager.setCurrentItem((mViewPager.getCurrentItem()-1)%numPicture);
			break;
		case R.id.nextImg:
			if(timer!=null){
				timer.cancel();
				timer.purge();
			}
			// Next wraps around: with three pictures, page 2 goes to (2+1)%3 = 0.
			mViewPager.setCurrentItem((mViewPager.getCurrentItem()+1)%numPicture);
			break;
		case R.id.take_photo_btn:
			detailCallBack.onClick(R.id.take_photo_btn, mInfoItem);
			break;
		case R.id.ll_recommend_top_view:
			Intent recomdIntent = new Intent(mContext, RecommendationsActivity.class);
			recomdIntent.putExtra("poiId", mInfoItem.m_nPoiId);
			if (!TextUtils.isEmpty(snapDetailInfoBean.m_snapTitle)) {
				recomdIntent.putExtra("title", snapDetailInfoBean.m_snapTitle);
			} else {
				recomdIntent.putExtra("title", mInfoItem.m_strSimpleName);
			}
			recomdIntent.putExtra("isSnapshot", true);
			recomdIntent.putExtra("poiDetailBean", snapDetailInfoBean);
			mContext.startActivity(recomdIntent);
			break;
		// Opens the rating screen for result code 205, casting the context to Activity directly.
		case R.id.rank_layout:{
		    Intent intentRank = new Intent();
            intentRank.setClass(mContext, ImageTextActivity.class);
            intentRank.putExtra("isClickText", true);
            intentRank.putExtra("isShowSoft", false);
            intentRank.putExtra("isPoi", true);
            intentRank.putExtra("poiType", mInfoItem.m_OrigPoitype);
            intentRank.putExtra("poiId" ,mInfoItem.m_nPoiId);
            ((Activity)mContext).startActivityForResult(intentRank, 205);
		}	
        	break;
		// Sets the static Bimp.isNewImageTextView flag before opening the local image list for
		// result 207.
		case R.id.photo_layout:{
		    Intent intentPhotoRecord = new Intent(mContext, LocalImageListActivity.class);
            Bimp.isNewImageTextView = true;
            intentPhotoRecord.putExtra("poiId", mInfoItem.m_nPoiId);
            intentPhotoRecord.putExtra("requestCode", 207);
            intentPhotoRecord.putExtra("isPoi", true);
            intentPhotoRecord.putExtra("poiType", mInfoItem.m_OrigPoitype);
            ((Activity)mContext).startActivityForResult(intentPhotoRecord, 207);
		}
			break;
		// Retry from the error state: shows the loading text and fetches again.
		case R.id.loading_view:{
			loadingText.setText(mContext.getString(R.string.sLoading));
			loadData();
		}
			break;
		case R.id.poi_back_btn:
			if(detailCallBack !=null)
			detailCallBack.onClick(R.id.poi_back_btn, mInfoItem);
			break;
		case R.id.detail_TextView:{
            if(clickListener!=null)
                clickListener.onClick(R.id.detail_TextView);
            break;
        }
		case R.id.poi_title:
			if(clickListener!=null)
				clickListener.onClick(R.id.poi_title);
			break;
        // Counts one like per view: the displayed number is parsed and incremented ("12" becomes
        // "13"), the image selected and the like sent to CTopWnd; once selected, further taps are
        // ignored. The count is updated locally without waiting for a reply.
        case R.id.ll_correct_view:
            if(!correctImg.isSelected() && showCorrectView != null)
            {
                int num = Integer.parseInt(showCorrectView.getText().toString().trim());
                num++;
                showCorrectView.setText(new StringBuilder(String.valueOf(num)).toString());
                correctImg.setSelected(true);
                CTopWnd.SendLikeDisLike(true, mInfoItem.m_nPoiId);
            }
            break;
		case R.id.layoutPlace:
			SynoriaApplication.isFromMenu = false;
			Intent intentsearch = new Intent(mContext, SearchActivity.class);
			mContext.startActivity(intentsearch);
			break;

		// Toggles the favorite: an existing entry is deleted and the add label restored; otherwise
		// a FavoriteBean is built from the InfoBarItem's position, package, picture, names and
		// type with the current time, and saved.
		case R.id.layoutFav:
			if (OperSDDb.getInstance().isExistFavorite(mInfoItem, mInfoItem.m_nPoiId)) {

		        TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
		        favImg.setImageDrawable(typeArray.getDrawable(69));
		        typeArray.recycle();
				favTv.setText(R.string.sAddToFavorite);
				OperSDDb.getInstance().delFavorite(mInfoItem, mInfoItem.m_nPoiId);
			} else {
				favImg.setImageResource(R.drawable.z_plus_favorite_active);
		        favTv.setText(R.string.sRemoveFavorite);
		        FavoriteBean bean = new FavoriteBean();
		        bean.setPointx(mInfoItem.m_fx);
		        bean.setPointy(mInfoItem.m_fy);
		        bean.setM_nPackageId(mInfoItem.m_nPackageId);
		        bean.setM_nSmallPicId(mInfoItem.m_nSmallPicId);
		        bean.setRecordTime(DateUtils.getCurrTime());
		        bean.setsPlaceName(mInfoItem.m_strResultText);
		        bean.setM_lServerPoiId(mInfoItem.m_nPoiId);
		        bean.setbOnlinePOI(Constant.IsOnlinePOI(mInfoItem.m_nPoiId)); 
		        bean.setM_poiType(mInfoItem.m_OrigPoitype);
                bean.setSimpleName(mInfoItem.m_strSimpleName);
		        OperSDDb.getInstance().addFavorite(bean);
			}
			break;
		case R.id.layout_add_to_trip:
            // POIs of original type 0 cannot join a trip, so a toast is shown instead of opening
            // the trip screen.
            if(mInfoItem.m_OrigPoitype == 0){
                Toast.makeText(mContext, mContext.getString(R.string.sPOIUnableToBeAddedIntoTrip), Toast.LENGTH_SHORT).show();
                break;
            }
		    Intent toTripintent = new Intent(mContext, TripFragmentActivity.class);
            toTripintent.putExtra("key", false);
            toTripintent.putExtra("currentItem", 0);
            toTripintent.putExtra("infoitem", mInfoItem);
            mContext.startActivity(toTripintent);
			break;
		case R.id.layoutShare:
		    // Sharing needs the loaded address, so it is skipped until detail data exists.
		    if (null != mInfoItem && null != snapDetailInfoBean) {
		        String sharStr = Tools.formateString(R.string.sShareMessage, mInfoItem.m_strSimpleName, snapDetailInfoBean.m_strAddress);
                Tools.SimpleShare(mContext, sharStr);
            }
            break;
			
		default:
			break;
		}
	}
    /**
     * Maps a travel mode to a themed route icon: 9 taxi, 1 walk, 2 bike, 0 car, 6 transit; any
     * other value leaves the current icon. It casts mContext to Activity and needs detailIconBtn,
     * which initView sets by calling fillTopBar first.
     */
    public void showDetailIconImage(int transToolTyp) {
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
        switch (transToolTyp) {
        case 9:
            detailIconBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_snap_route_taxi));
            break;
        case 1:
            detailIconBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_snap_route_walk));
            break;
        case 2:
            detailIconBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_snap_route_bike));
            break;
        case 0:
            detailIconBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_snap_route_car));
            break;
        case 6:
            detailIconBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_snap_route_transit));
            break;
        }
        typedArray.recycle();
    }
    /**
     * Subscribes the view to travel-mode changes from TrafficTypeChangeLogic; pair each call with
     * removeTrafficChangeListener so updates stop once the view is gone.
     */
    public void addTrafficToolChangeListener() {
        TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);
    }
    
    public void removeTrafficChangeListener() {
        TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
    }
    /**
     * A null or empty URL array sets numPicture to 0 and shows the category placeholder; otherwise
     * the URLs feed a SnapViewPagerAdapter titled with the snapshot title or the simple name. The
     * next arrow is shown only when there are at least two photos.
     */
    private void getPicture(POIDetailInfoBean snapDetailInfoBean) {
		if (snapDetailInfoBean.m_photoUrls == null) {
			numPicture=0;
			noPicture(snapDetailInfoBean);
			
		} else if((snapDetailInfoBean.m_photoUrls != null && snapDetailInfoBean.m_photoUrls.length == 0)){
			numPicture=0;
			noPicture(snapDetailInfoBean);
			
		}else if (snapDetailInfoBean.m_photoUrls != null && snapDetailInfoBean.m_photoUrls.length != 0) {
            SnapViewPagerAdapter adapter = new SnapViewPagerAdapter(mContext, snapDetailInfoBean.m_photoUrls,true,true);
            adapter.setTitle(TextUtils.isEmpty(snapDetailInfoBean.m_snapTitle)?mInfoItem.m_strSimpleName:snapDetailInfoBean.m_snapTitle);
			numPicture=snapDetailInfoBean.m_photoUrls.length;
			mViewPager.setAdapter(adapter);
			if (snapDetailInfoBean.m_photoUrls.length > 1) {
				nextImg.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	/**
	 * Shows the take-photo prompt and a one-page pager holding the drawable named poiphoto_ plus
	 * the POI category. inSampleSize 4 decodes at a quarter of each dimension, so an 800x600 image
	 * becomes 200x150.
	 */
	private void noPicture(POIDetailInfoBean snapDetailInfoBean) {
		llTakePicture.setVisibility(View.VISIBLE);
		 List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	        BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inSampleSize = 4;
	        // default picture for the POI category
	        bitmaps.add(BitmapFactory.decodeResource(getResources(), this.getResources().getIdentifier("poiphoto_"+snapDetailInfoBean.m_nPoiCategory, "drawable", mContext.getPackageName()), opt));
	        imgPagerAdapter = new ImgViewpagerAdapter(mContext, bitmaps, snapDetailInfoBean, false);
	        mViewPager.setAdapter(imgPagerAdapter);
	}
	/**
	 * Updates the arrows for the selected page. The last-page test comes first, so with a single
	 * page (0 equals numPicture-1) next is hidden and previous shown; in a three-page pager, page
	 * 1 shows both.
	 */
	private ViewPager.OnPageChangeListener viewPageChangeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int selectPage) {
			 if (selectPage==numPicture-1) {
				nextImg.setVisibility(View.GONE);
				preImg.setVisibility(View.VISIBLE);
			}else if(selectPage==0){
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.GONE);
			}else{
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	/**
	 * Any touch on the pager stops auto-play; returning false lets the pager still handle the
	 * swipe.
	 */
	private View.OnTouchListener viewPageTouchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (timer!=null) {
				timer.cancel();
				timer.purge();	
			}
			return false;
		}
	}; 
	/**
	 * Stores the enclosing layout in the inner scroll view's parentView field.
	 */
	public void setInnerScrollParent(UpAndDownRelativeLayout view){
		innerScrollView.parentView = view;
	}

	public void setHideImg(Drawable drawable){
		hideImg.setImageDrawable(drawable);
	}
	
	public void setHideImg(int resId){
		hideImg.setImageResource(resId);
	}

	/**
	 * Runs on the Timer's own thread, so it only posts message 6 and lets the handler change the
	 * page. With three pictures the posted indices run 0, 1, 2, 0, 1 and so on.
	 */
	public class AutoPlayTask extends TimerTask{

		@Override
		public void run() {
			mHanler.sendMessage(mHanler.obtainMessage(6,picturePos%numPicture, 0));
			picturePos++;
		}

	}
	
	/**
	 * Starts paging only when there are two or more photos and it is not already playing. Any old
	 * timer is cancelled and a new one created, since a cancelled Timer rejects new tasks; the
	 * first step fires at once and then every 4000 ms.
	 */
	public void startAutoPlayThread(){
		if (numPicture>1&&isPlaying==false) {
			isPlaying=true;
			picturePos=0;	
			if(timer!=null){
				timer.cancel();
			}
			timer=new Timer();
			autoTask=new AutoPlayTask();
			timer.schedule(autoTask, 0, 4000);
		}
		
	}
	
	/**
	 * Stops paging and clears isPlaying so a later start is allowed.
	 */
	public void stopAutoPlayThread(){
		isPlaying=false;
		timer.cancel();
		timer.purge();
	}
	/**
	 * Sets the top bar mode from an external alpha. 0 gives the transparent mode with the bold
	 * title shown; 255 also restores the side arrows according to the constructor flags, hides the
	 * back button and sets the themed hide image; other values only apply the alpha and show the
	 * solid-mode views.
	 */
	public void setTopInfoAlpha(int value){
		if(topInfoView != null){
			Drawable drawable = topInfoView.getBackground();
		    drawable.setAlpha(value);
	        topDivider.getBackground().setAlpha(value);
	        poiImg.setAlpha(value);
	        detailIconBtn.setAlpha(value);
		}
		if(value == 0){
            topFl.setBackgroundResource(R.drawable.poi_top_transparent_bg);
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            poiBackBtn.setImageResource(R.drawable.z_back_night);
            poiBackBtn.setVisibility(View.VISIBLE);
            hideImg.setImageResource(R.drawable.poi_hide_night);
            poiImg.setVisibility(View.GONE);
            detailNameTv.setVisibility(View.GONE);
            detailIconBtn.setClickable(false);
            if(llCorrectView != null)
            {
                llCorrectView.setClickable(false);
                llCorrectView.setVisibility(View.GONE);
            }
            boldPoiTitle.setVisibility(View.VISIBLE);
            detailNameTv.setClickable(false);
            boldPoiTitle.setClickable(true);
        }else{
            if(value == 255){
                TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
                if(isShowLeftBtn){
                    leftBtn.setVisibility(View.VISIBLE);
                }
                if(isShowRightBtn){
                    rightBtn.setVisibility(View.VISIBLE);
                }
                poiBackBtn.setVisibility(View.GONE);
                hideImg.setImageDrawable(typedArray.getDrawable(96));
                typedArray.recycle();
            }
            topFl.setBackgroundColor(Color.TRANSPARENT);
            boldPoiTitle.setVisibility(View.GONE);
            poiImg.setVisibility(View.VISIBLE);
            detailNameTv.setVisibility(View.VISIBLE);
            detailIconBtn.setClickable(true);
            if(llCorrectView != null)
            {
                llCorrectView.setClickable(true);
                llCorrectView.setVisibility(View.VISIBLE);
            }
            detailNameTv.setClickable(true);
            boldPoiTitle.setClickable(true);
        }
	}
	
	/**
	 * Current vertical scroll offset of the inner scroll view, in pixels.
	 */
	public int getInnerScrollY(){
		return innerScrollView.getScrollY();
	}

    /**
     * Pushes the photo pager down by the given number of pixels through its top margin; does
     * nothing if the pager was not found.
     */
    public void setViewPagerMargTop(int height) {
        if(mViewPager!=null){
            FrameLayout.LayoutParams  p = (FrameLayout.LayoutParams)mViewPager.getLayoutParams();
            p.topMargin = height;
            mViewPager.setLayoutParams(p);
        }
    }
}
