/*
 * Builds one scrollable footprint card: a photo pager with timed auto-play, a header with title,
 * time and address, one row per snapshot, and nearby places followed by nearby partners loaded on
 * demand. The constructor stores the item's photo lists and snapshots, then initView inflates and
 * wires the layout and initData fills it. Address lookups are posted to
 * CommonApplication.zorroHandler and their results come back as messages on mHandler, which alone
 * writes them into views. Turning a page maps the photo to its snapshot, moves the map position
 * and moves the row highlight. Scroll offset and setTopInfoAlpha switch the header between a
 * transparent style and an opaque themed one, and recycleView stops the timer and drops all
 * children.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.LoadViewCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.SnapshotFootprintBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.NearbyPartnerView;
import com.synoria.views.PoiDetailViews.NearbyPlaceView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own buttons; onClick routes each view id to the pager,
 * detailViewCallBack, clickListener or the user page.
 */
public class FootprintItemView extends LinearLayout implements View.OnClickListener {

	private RoundedImageView poiImg;
	private ImageView nextImg;
	private Context mContext;
	private ViewPager viewPager;
	private LayoutInflater mInflater;
	private LinearLayout placeContainer;
	private LinearLayout partnerContainer;
	private RelativeLayout scrollLayout;
	private DetailViewCallBack detailViewCallBack;
	private InnerScrollView innerScrollView;
	private View view;
	private TextView detailNameTv;
	private TextView timeTv;
	private TextView addrTv;
	private InfoBarItem mInfoBarItem;
	/**
	 * Count of linePictures, 0 when that list is null; it is the modulus for pager stepping and
	 * auto-play, and auto-play never starts unless it is above 1.
	 */
	private int numPicture;
	private ImageView preImg;

	/**
	 * Flat photo list shown by the pager; getCurSnapshot searches pitcureMap for these same
	 * entries to find the snapshot that owns a page.
	 */
	private List<PhotoInfo> linePictures;
	BitmapUtils bitmapUtils;
	private CircleImageView userImg;
	private TextView userNameTv;
	private ImageView detailIconBtn;
	private ImageView leftBtn;
	private ImageView rightBtn;
	/**
	 * Both flags are kept so setTopInfoAlpha(255) can bring the slide buttons back after other
	 * paths hide them.
	 */
	private boolean isShowLeftBtn;
	private boolean isShowRightBtn;
	/**
	 * initData starts auto-play only when currPos equals position, so only the card whose position
	 * matches currPos plays on creation.
	 */
	private int currPos;
	private PoiViewPagerAdapter adapter;
	private int position;// 当前位置
	private View topInfoView;
	private View topDivider;
	private View poiImgBg;
	private ImageView poiBackBtn;
	private View topFl;
	private ImageView hideImg;
	private TextView boldPoiTitle;
	/**
	 * onScrollChanged restyles the header only while innerScrollView's height equals this value;
	 * initViewP, scrollToTop and setViewPagerMargTop update it.
	 */
	private int showMaxHeight;
	/**
	 * Map position captured in initData, used as the origin for the distance text in each snapshot
	 * row.
	 */
	private float centerx;
	private float centery;
	
	/**
	 * Position read at construction and handed to the nearby place and partner views.
	 */
	private MPoint mPoint;
	/**
	 * Stays 0 until an ADDR_CODE message or a configuration change sets it; while it is 0,
	 * setLoadMode never chains to the next section.
	 */
	private int screenHeight;
	private LinearLayout snapLayout;
	private DetailInfoItemView.DetailItemClickListener clickListener;
	private Timer playTimer;
	private boolean isSlide=true;
	/**
	 * Snapshot index to that snapshot's photos; getCurSnapshot reads keys 0 through size-1.
	 */
	private Map<Integer, List<PhotoInfo>> pitcureMap;
	private List<SnapshotFootprintBean> snapshots;
	private int transToolType;
	/**
	 * Tick counter for PlayTask, reset to 0 on each start; with 3 pictures the pages shown are 0,
	 * 1, 2, 0, and so on.
	 */
	private int picturePos;
	/**
	 * Index of the highlighted snapshot row; it starts at 0 to match the row initData highlights.
	 */
	private int preSnap;
	/**
	 * Every field is stored before initView and initData run, because both read them; initView
	 * reads m_snapshots.get(0), so the item needs at least one snapshot.
	 */
	public FootprintItemView(Context context, InfoBarItem infoBarItem,
			boolean isShowLeftBrn, boolean isShowRightBtn, int currPos,boolean isSlide,DetailViewCallBack detailViewCallBack,DetailInfoItemView.DetailItemClickListener clickListener,int transToolType,int position) {
		super(context);
		mContext = context;
		mInfoBarItem = infoBarItem;
		this.isShowLeftBtn = isShowLeftBrn;
		this.isShowRightBtn = isShowRightBtn;
		this.currPos = currPos;
		this.isSlide=isSlide;
		this.position=position;
		this.detailViewCallBack=detailViewCallBack;
		mPoint = CTopWnd.GetPosition();
		this.clickListener=clickListener;
		mInflater = LayoutInflater.from(mContext);
		// The returned BitmapUtils is kept, configured with the snapshot path under the app's
		// external files directory.
		bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true,Tools.getSnapShotPath(mContext.getExternalFilesDir(null).getAbsolutePath()));
		pitcureMap=infoBarItem.m_mapPic;
		linePictures = mInfoBarItem.m_picts;
		snapshots=infoBarItem.m_snapshots;
		// initView must run first, because initData writes into the views it binds.
		initView();
		initData();
	}

	private void initView() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.item_detail_footprint, null);
		// The inflated layout is this view's single child; recycleView removes it again.
		this.addView(view);
		scrollLayout = (RelativeLayout) view.findViewById(R.id.foot_print_layout);
		placeContainer = (LinearLayout) view.findViewById(R.id.layout_place_nearby_container);
		partnerContainer = (LinearLayout) view.findViewById(R.id.layout_partner_nearby_container);
		userNameTv = (TextView)view.findViewById(R.id.textview_username);
		snapLayout = (LinearLayout)view.findViewById(R.id.layout_snapshot);
		
		innerScrollView = (InnerScrollView) view.findViewById(R.id.view_scroll);
		innerScrollView.setScrollViewListener(innerScrollListener);
		
		viewPager = (ViewPager) view.findViewById(R.id.viewpager_footprint);
		viewPager.setOnPageChangeListener(changeListener);
		viewPager.setOnTouchListener(viewPageTouchListener);
		
		nextImg = (ImageView) view.findViewById(R.id.imageview_next);
		preImg = (ImageView) view.findViewById(R.id.imageview_pre);
		
		topInfoView = view.findViewById(R.id.poi_top_view);
		topDivider = view.findViewById(R.id.top_divider);
		detailIconBtn = (ImageView)view.findViewById(R.id.detail_iconbutton);
		detailIconBtn.setOnClickListener(this);
		detailIconBtn.setVisibility(View.GONE);
		topFl = view.findViewById(R.id.top_fl);
		topFl.setOnClickListener(this);
		
		
		nextImg.setOnClickListener(this);
		preImg.setOnClickListener(this);

		leftBtn = (ImageView)view.findViewById(R.id.detail_slide_left_button);
		rightBtn = (ImageView)view.findViewById(R.id.detail_slide_right_button);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		// Initial visibility comes from the constructor flags; later header restyling may hide
		// these buttons again.
		leftBtn.setVisibility(isShowLeftBtn ? View.VISIBLE : View.GONE);
		rightBtn.setVisibility(isShowRightBtn ? View.VISIBLE : View.GONE);
		poiImgBg = view.findViewById(R.id.poi_img_bg);
		poiImgBg.setVisibility(View.VISIBLE);
		poiBackBtn = (ImageView)view.findViewById(R.id.poi_back_btn);
		poiBackBtn.setOnClickListener(this);
		detailNameTv = (TextView) view.findViewById(R.id.detail_TextView);
		detailNameTv.setOnClickListener(this);
		
		boldPoiTitle = (TextView) view.findViewById(R.id.poi_title);
		boldPoiTitle.setOnClickListener(this);
		timeTv = (TextView)view.findViewById(R.id.textview_time);
		addrTv = (TextView)view.findViewById(R.id.textview_address);
		
		hideImg = (ImageView)view.findViewById(R.id.hide_img);
		hideImg.setOnClickListener(this);
		userImg = (CircleImageView)view.findViewById(R.id.imageview_user);
		userImg.setOnClickListener(this);
		
		// Header time comes from the first snapshot, with createTime divided by 1000 before
		// formatting.
		timeTv.setText(Tools.getShowTimeString(mContext, mInfoBarItem.m_snapshots.get(0).createTime/1000));
		
		poiImg = (RoundedImageView) view.findViewById(R.id.poi_img);
	}

	private void initData() {
		if(!TextUtils.isEmpty(mInfoBarItem.remark)){
			userNameTv.setText(mInfoBarItem.remark);
		}
		// centerx and centery must be set before the snapshot loop below, because fillSnapItemView
		// measures distances from them.
		MPoint point = CTopWnd.GetPosition();
		centerx = point.x;
		centery = point.y;
		// The adapter shares m_picts with linePictures and starts in no-picture mode with a
		// drawable found by name; getIdentifier returns 0 when no such drawable exists.
		adapter = new PoiViewPagerAdapter(mContext, null, 0,mInfoBarItem.m_picts);
		int pointId = mContext.getResources().getIdentifier("poiphoto_1", "drawable", mContext.getPackageName());
		adapter.setNoPic(true, pointId);
		adapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
			
			@Override
			public void imageClick(boolean bDoubleClick, int position,
					List<PhotoInfo> onlinePictures) {
				// With no pictures the placeholder page ignores taps.
				if (linePictures == null || linePictures.size() == 0)
					return;
				// A double tap opens a preview at the tapped index; a single tap opens the grid of
				// all pictures.
				if(bDoubleClick){
					Intent intent = new Intent(mContext, ImgPreviewActivity.class);
					intent.putExtra("clickPos", position);
					intent.putExtra("title",  mInfoBarItem.m_strSimpleName);
					// The cast is needed because putExtra takes a Serializable for this list.
					intent.putExtra("linePictures", (Serializable)onlinePictures);
					mContext.startActivity(intent);
					
				}
				else{
					Intent flIntent = new Intent(mContext, ShowImageGridViewActivity.class);
					flIntent.putExtra("title",  mInfoBarItem.m_strSimpleName);
					flIntent.putExtra("linePictures", (Serializable)onlinePictures);
					mContext.startActivity(flIntent);
				}
			}
		});
		viewPager.setAdapter(adapter);
		
		if(isSlide){
			hideImg.setVisibility(View.VISIBLE);
		}else{
			hideImg.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(mInfoBarItem.m_strSimpleName)){
			detailNameTv.setText(mInfoBarItem.m_strSimpleName);
			boldPoiTitle.setText(mInfoBarItem.m_strSimpleName);
		}else{
			detailNameTv.setText(R.string.sSnapShot);
			boldPoiTitle.setText(R.string.sSnapShot);
		}
		
		if(!TextUtils.isEmpty(mInfoBarItem.m_iconName)){
			bitmapUtils.display(userImg, mInfoBarItem.m_iconName);
		}
		// Gives onTouch and stopAutoPlayThread a timer to cancel; startAutoPlayThread replaces it
		// with a fresh one anyway.
		if(linePictures != null && linePictures.size() > 1){
			playTimer = new Timer();
		}
		
		numPicture = linePictures == null ? 0 : linePictures.size();
		// With pictures, no-picture mode is turned off, the first thumbnail goes into poiImg, and
		// the adapter is refreshed so the pager shows real pages.
		if(numPicture != 0){
			adapter.setNoPic(false, 0);
			PhotoInfo photoInfo = linePictures.get(0);
			if(photoInfo.getThumUrl() != null){
				Tools.setImageViewBitmap(mContext, poiImg, photoInfo.getThumUrl());
			}
			adapter.notifyDataSetChanged();
		}
		
		// The next arrow shows at once; the previous arrow changes only when onPageSelected runs.
		if(numPicture > 1){
			nextImg.setVisibility(View.VISIBLE);
			if(currPos == position){
				startAutoPlayThread();
			}
		}
		// One row per snapshot, with only the first highlighted, matching the initial preSnap of
		// 0.
		for (int i = 0; i < snapshots.size(); i++) {
			SnapshotFootprintBean bean=snapshots.get(i);
			View view=fillSnapItemView(bean,i==0);
			snapLayout.addView(view);
		}
		
		//get address of the item's position
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// The item's coordinates are cast to float for the lookup; a null result leaves
				// addrTv unchanged in handleMessage.
				String address=CTopWnd.GetAddressByPosition((float) mInfoBarItem.m_fx, (float) mInfoBarItem.m_fy);
				mHandler.sendMessage(mHandler.obtainMessage(ADDR_CODE, address));
			}
		});
	}

	/**
	 * Sets the pager height to width times 0.5625, so a width of 1080 gives 607 after truncation;
	 * the pager's layout params must be FrameLayout params for the cast to succeed.
	 */
	public void initViewP(int windowWidth,int showMaxHeight) {
		this.showMaxHeight = showMaxHeight;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
		params.height = (int) (windowWidth * 0.5625);
		viewPager.setLayoutParams(params);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		screenHeight = Tools.getScreenHeight(mContext);
		if(isLazyData){
			setLoadMode(currentLoadingType);
		}
	}
	/**
	 * Set once by lazyLoadRunn, so repeated lazyData calls add the place list only once.
	 */
	boolean isLazyData = false;
	/**
	 * Delays the first nearby section by posting to mHandler after delayTime milliseconds.
	 */
	public void lazyData(long delayTime){
		mHandler.postDelayed(lazyLoadRunn, delayTime);
	}
	private Runnable lazyLoadRunn = new Runnable() {
		@Override
		public void run() {
			if(!isLazyData){
				isLazyData = true;
				fillPlaceNearby();
			}
		}
	};
	
	/**
	 * Marks a load as running and records the stage; callBack clears the flag when the view
	 * reports completion, and setLoadMode may then chain to partners.
	 */
	public void fillPlaceNearby() {
		currentLoadingType = "placeNearby";
		isHasLoading = true;
		NearbyPlaceView nearbyPlaceView = new NearbyPlaceView(mContext, mInfoBarItem, mPoint, callBack);
		placeContainer.addView(nearbyPlaceView);
	}

	/**
	 * Final stage: neither loadModeByType nor loadBottom does anything for "partnerNearby", so
	 * loading stops here.
	 */
	public void fillPartnerNearby() {
		currentLoadingType = "partnerNearby";
		isHasLoading = true;
		NearbyPartnerView nearbyPartnerView = new NearbyPartnerView(mContext, mInfoBarItem, mPoint, callBack);
		partnerContainer.addView(nearbyPartnerView);
	}
	
	private void setLoadMode(String type){
		// Loads the next section right away only when the content is shorter than the screen;
		// otherwise scrollBottom triggers it. With screenHeight 1920 and a layout height of 1200,
		// partners load at once.
		if(scrollLayout.getHeight() < screenHeight){
			loadModeByType(type);
		}
	}
	
	private void loadModeByType(String modeType){
		if("placeNearby".equals(modeType)){
			fillPartnerNearby();
		}
	}
	
	/**
	 * Goes from "" to "placeNearby" to "partnerNearby" as sections are added.
	 */
	String currentLoadingType = "";
	/**
	 * Keeps scrollBottom from starting another section while one is still loading.
	 */
	boolean isHasLoading = false;
	LoadViewCallBack callBack = new LoadViewCallBack() {
		
		@Override
		public void loadViewComplete(Object obj) {
			isHasLoading = false;
			setLoadMode((String)obj);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case PIC_CHANGE:
				// arg1 carries the page index computed by PlayTask.
				viewPager.setCurrentItem(msg.arg1); 
				break;
			case ADDR_CODE:
				// Also the usual first point where screenHeight becomes nonzero, enabling
				// setLoadMode's height check.
				screenHeight = Tools.getScreenHeight(mContext);
				if(msg.obj!=null){
					addrTv.setText(msg.obj.toString());
				}
				break;
			case SNAP_ADDR:
				// obj is the row's description TextView and the Bundle carries the text; nothing
				// is written unless both are non-null.
				TextView cityTv=(TextView)msg.obj;
				String addr=null;
				Bundle data = msg.getData();
				if(data != null)
					addr = data.getString("addr");
				if(addr!=null&&cityTv!=null){
					cityTv.setText(addr);
				}
				break;
			default:
				break;
			}
		}
	
	};

	private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {

		@Override
		public void scrollBottom() {
			// Scrolling to the bottom advances the stage only when no load is running.
			if(! isHasLoading){
				loadBottom(currentLoadingType);
			}
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Acts only at full expanded height; offsets above defH switch to the opaque themed
			// header, offsets below it switch to the transparent night-styled one, and exactly
			// defH keeps the current style.
			if(viewPager != null && innerScrollView.getHeight() == showMaxHeight){
				int defH = Tools.dp2Px(mContext, 20);
				if(t > defH){
					// mContext must be an Activity for this cast; the TypedArray is recycled at
					// the end of this branch.
					TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
					rightBtn.setVisibility(View.GONE);
					poiBackBtn.setVisibility(View.VISIBLE);
					poiBackBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_snap_back));
					leftBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_footprint_previous));
					rightBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_footprint_next));
					hideImg.setImageDrawable(typedArray.getDrawable(98));
					poiImgBg.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_footprint_picture_bg));
					if(boldPoiTitle.getVisibility() == View.VISIBLE){
						boldPoiTitle.setVisibility(View.GONE);
					}
					if(detailNameTv.getVisibility() == View.GONE){
						detailNameTv.setVisibility(View.VISIBLE);
					}
					topInfoView.getBackground().setAlpha(255);
					topFl.setBackgroundColor(Color.TRANSPARENT);
					topDivider.getBackground().setAlpha(255);
					typedArray.recycle();
				}
				else if(t < defH){
					// Both slide buttons are hidden and the back button is shown with night
					// drawables over the photo.
					leftBtn.setVisibility(View.GONE);
					rightBtn.setVisibility(View.GONE);
					poiBackBtn.setVisibility(View.VISIBLE);
					poiBackBtn.setImageResource(R.drawable.z_back_night);
					poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
					hideImg.setImageResource(R.drawable.poi_hide_night);
					if(boldPoiTitle.getVisibility() == View.GONE){
						boldPoiTitle.setVisibility(View.VISIBLE);
					}
					if(detailNameTv.getVisibility() == View.VISIBLE){
						detailNameTv.setVisibility(View.GONE);
					}
					topInfoView.getBackground().setAlpha(0);
					topFl.setBackgroundResource(R.drawable.poi_top_transparent_bg);
					topDivider.getBackground().setAlpha(0);
				}
			}
		}
	};

	private ViewPager.OnPageChangeListener changeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Maps the photo index to the snapshot that owns it.
			int cur=getCurSnapshot(position);
			Debuglog.i("info", FootprintItemView.this.position+"---> page change");
			// Runs only when the page crosses into another snapshot: it moves the map position,
			// renames the item, requests its address, moves the row highlight and updates the
			// time.
			if (cur!=preSnap) {
				final SnapshotFootprintBean bean=snapshots.get(cur);
				CTopWnd.SetPosition(bean.posx, bean.posy);
				MapLogic.setFlagPosition(true,7,bean.posx, bean.posy);
				Debuglog.i("position","x-->"+bean.posx+",y-->"+bean.posy);
				// The name is written into the shared mInfoBarItem, so later callbacks that
				// receive the item see the new name.
				if (!TextUtils.isEmpty(bean.summary)) {
					mInfoBarItem.m_strSimpleName=bean.summary;
				}else{
					mInfoBarItem.m_strSimpleName=mContext.getString(R.string.sSnapShot);
				}
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						String addr=CTopWnd.GetAddressByPosition(bean.posx, bean.posy);
						// ADDR_CODE lands the result in addrTv. addrTv is cleared below
						// until it arrives.
						mHandler.sendMessage(mHandler.obtainMessage(ADDR_CODE, addr));
					}
				});
				detailNameTv.setText(mInfoBarItem.m_strSimpleName);
				boldPoiTitle.setText(mInfoBarItem.m_strSimpleName);
				// The old row gets its plain background back for the current day or night mode
				// before the new row is lit.
				View currLightItem=snapLayout.getChildAt(preSnap);
				if (currLightItem!=null) {
					if (DateUtils.isDayNight()) 
						currLightItem.findViewById(R.id.titlerel).setBackgroundResource(R.drawable.list_item_bg);
					else 
						currLightItem.findViewById(R.id.titlerel).setBackgroundResource(R.drawable.list_item_bg_night);
				}
				View nextLightItem=snapLayout.getChildAt(cur);
				if (nextLightItem!=null) {
					if (DateUtils.isDayNight()) 
						nextLightItem.findViewById(R.id.titlerel).setBackgroundColor(getResources().getColor(R.color.item_click_bg));
					else 
						nextLightItem.findViewById(R.id.titlerel).setBackgroundColor(getResources().getColor(R.color.item_click_bg_night));
				}
				// Updated only after both rows are restyled, because the old index is needed
				// above.
				preSnap=cur;
				timeTv.setText(Tools.getShowTimeString(mContext, bean.createTime/1000));
				addrTv.setText("");
			}
			
			// The last-page test comes first, so with one picture (position 0) next is hidden and
			// previous is shown.
			if (position==numPicture-1) {
				nextImg.setVisibility(View.GONE);
				preImg.setVisibility(View.VISIBLE);
			}else if (position==0) {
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
	 * Keeps startAutoPlayThread from restarting a running play; touch and stopAutoPlayThread clear
	 * it.
	 */
	private boolean isPlaying=false;
	/**
	 * Message what codes; handleMessage switches on PIC_CHANGE, ADDR_CODE and SNAP_ADDR.
	 */
	private final int PIC_CHANGE=3;
	private final int INIT_ONLINE_DATA=1;
	private final int NO_ONLINE_DATA=2;
	private final int ADDR_CODE=5;
	private final int SNAP_ADDR=6;
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_next:
			// Manual navigation stops auto-play first so the timer does not move the page back;
			// with 3 pictures, next from page 2 wraps to 0.
			stopAutoPlayThread();
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)% numPicture);
			break;

		case R.id.imageview_pre:
			stopAutoPlayThread();
			// Steps back one page, for example from page 2 to page 1.
			viewPager.setCurrentItem((viewPager.getCurrentItem() - 1) % numPicture);
			break;
		case R.id.detail_iconbutton:
		case R.id.poi_back_btn:
			// Back and detail taps go to detailViewCallBack together with the item.
			if(detailViewCallBack!=null)
				detailViewCallBack.onClick(v.getId(), mInfoBarItem);
			break;
		case R.id.detail_slide_left_button:
		case R.id.detail_slide_right_button:
		case R.id.hide_img:
		case R.id.top_fl:
		case R.id.detail_TextView:
		case R.id.poi_title:
			// Slide, hide and title taps are forwarded by view id only.
			if(clickListener != null)
				clickListener.onClick(v.getId());
			break;
		case R.id.imageview_user:
			// The avatar opens the page of the user in m_lBoobuzUserId.
			Tools.jump2BoobuzPage(mContext, mInfoBarItem.m_lBoobuzUserId);
			break;
		default:
			break;
		}
	}

	public void setInnerScrollParent(UpAndDownRelativeLayout view){
		// Hands the scroll view its parent layout through its parentView field.
		innerScrollView.parentView = view;
	}
	
	private View.OnTouchListener viewPageTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Any touch on the pager stops auto-play; a cancelled Timer cannot schedule again, so
			// startAutoPlayThread builds a new one.
			isPlaying=false;
			if(playTimer != null){
				playTimer.cancel();
				playTimer.purge();
			}
			// Returning false leaves the touch to the pager so swiping still works.
			return false;
		}
	};
	
	public void setTopInfoAlpha(int alpha){
		if(topInfoView != null){
			Drawable drawable = topInfoView.getBackground();
			drawable.setAlpha(alpha);
			topDivider.getBackground().setAlpha(alpha);
		}
		// Alpha 0 selects the transparent header style; alpha 255 restores the themed icons and
		// the slide buttons; any other value only changes the background alpha and swaps which
		// title shows.
		if(alpha == 0){
			topFl.setBackgroundResource(R.drawable.poi_top_transparent_bg);
			leftBtn.setImageResource(R.drawable.z_slide_to_left_night);
			rightBtn.setImageResource(R.drawable.z_slide_to_right_night);
			poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
			poiBackBtn.setImageResource(R.drawable.z_back_night);
			poiBackBtn.setVisibility(View.VISIBLE);
			hideImg.setImageResource(R.drawable.poi_hide_night);
			detailNameTv.setVisibility(View.GONE);
			boldPoiTitle.setVisibility(View.VISIBLE);
		}else{
			if(alpha == 255){
				TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
				leftBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_footprint_previous));
				rightBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_footprint_next));
				hideImg.setImageDrawable(typedArray.getDrawable(98));
				poiImgBg.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_footprint_picture_bg));
				if(isShowLeftBtn){
					leftBtn.setVisibility(View.VISIBLE);
				}
				if(isShowRightBtn){
					rightBtn.setVisibility(View.VISIBLE);
				}
				poiBackBtn.setVisibility(View.GONE);
				typedArray.recycle();
				topFl.setBackgroundColor(Color.TRANSPARENT);
				boldPoiTitle.setVisibility(View.GONE);
				detailNameTv.setVisibility(View.VISIBLE);
			}
			
			boldPoiTitle.setVisibility(View.GONE);
			detailNameTv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Showing the back button hides both slide buttons, but hiding it does not bring them back.
	 */
	public void setBackShow(boolean isShow){
		if(poiBackBtn != null){
			poiBackBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
			if(isShow){
				leftBtn.setVisibility(View.GONE);
				rightBtn.setVisibility(View.GONE);
			}
		}
	}
	private void loadBottom(String mode){
		// Only the "placeNearby" stage advances, to partners; mode must be non-null, and
		// currentLoadingType starts as "" for that reason.
		if(!"partnerNearby".equals(mode) && mode.equals("placeNearby")){
			fillPartnerNearby();
		}
	}
	
	/**
	 * Also refreshes showMaxHeight, which onScrollChanged compares against.
	 */
	public void scrollToTop(int showMaxHeight){
		this.showMaxHeight = showMaxHeight;
		innerScrollView.smoothScrollTo(0, 0);
	}
	
	/**
	 * The top margin and showMaxHeight are left alone when the pager is not bound.
	 */
	public void setViewPagerMargTop(int top,int showMaxHeight){
		if(viewPager != null){
			this.showMaxHeight = showMaxHeight;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
			params.topMargin = top;
			viewPager.setLayoutParams(params);
		}
	}
	
	public void setDetailIconIsShow(boolean isShow){
	}
	
	public void setHideImg(int resId){
		hideImg.setImageResource(resId);
	}
	public void setHideImg(Drawable drawable){
		hideImg.setImageDrawable(drawable);
	}
	public void startAutoPlayThread() {
		// Plays only when the item is open (see setViewStatus) and there are at least two
		// pictures.
		if(!mInfoBarItem.m_bOpen||numPicture<=1)return;
		if (!isPlaying) {
			isPlaying=true;
			picturePos = 0;
			if(playTimer!=null) playTimer.cancel();
			// Starts from page 0 on a new timer that ticks immediately and then every 4000 ms.
			playTimer=new Timer();
			PlayTask playTask = new PlayTask();
			playTimer.schedule(playTask, 0, 4000);
		}
	}

	public void stopAutoPlayThread() {
		// The timer is cancelled but kept, so a later start replaces it.
		isPlaying=false;
		if(playTimer!=null){
			playTimer.cancel();
			playTimer.purge();
		}
	}

	public class PlayTask extends TimerTask {

		/**
		 * Runs on the Timer thread, so it only posts the page index to mHandler and never touches
		 * views.
		 */
		@Override
		public void run() {
			mHandler.sendMessage(mHandler.obtainMessage(PIC_CHANGE,picturePos % numPicture,0));
			picturePos++;
		}
	}
	
	public int getInnerScrollY(){
		return innerScrollView.getScrollY();
	}
	

	/**
	 * 得到当前的快照id
	 * @return
	 */
	private int getCurSnapshot(int position) {
		// Returns the first snapshot index whose list contains the photo at position, checked by
		// equals, and 0 when none does; with {0:[a,b], 1:[c]}, position 2 (c) gives 1.
		int snapPos = 0;
		for (int i = 0; i < pitcureMap.size(); i++) {
			List<PhotoInfo> datas = pitcureMap.get(i);
			if (datas!=null&&datas.size()!=0&&datas.contains(linePictures.get(position))) {
				snapPos=i;
				break;
			}
		}
		
		return snapPos;
	}
	
	/**
	 * 初始化添加快照的view
	 */
	private View fillSnapItemView(final SnapshotFootprintBean bean,boolean isHighLight) {
		// A null bean gives a null row.
		if (null == bean) {
			return null;
		}
		// Stores into the bean the local poi id matching its online id.
		bean.localPoiId=CTopWnd.GetPoiIdByOnLineId(bean.poiId);
		View convertView = mInflater.inflate(R.layout.photo_nearby_list_item, null);
		ImageView photoImg = (ImageView)convertView.findViewById(R.id.photo_img);
		View photoInfoView = (View)convertView.findViewById(R.id.ll_photo_nearby_info);
		TextView titleView = (TextView)convertView.findViewById(R.id.title_tv);
		RatingBar photoRating =(RatingBar)convertView.findViewById(R.id.rating_bar);
		TextView avisTextView = (TextView)convertView.findViewById(R.id.avis_tv);
		TextView timeView = (TextView)convertView.findViewById(R.id.time_tv);
		final TextView descInfoView = (TextView)convertView.findViewById(R.id.desc_info_tv);
		TextView distanceView = (TextView)convertView.findViewById(R.id.distance_tv);
	    TextView watchNumTv = (TextView)convertView.findViewById(R.id.watch_num_tv);
		ImageView playImg = (ImageView)convertView.findViewById(R.id.imageview_play_video);
		TextView likeTv=(TextView)convertView.findViewById(R.id.like_tv);
		
		avisTextView.setText(bean.talkNum + mContext.getString(R.string.sAvis));
		if (!TextUtils.isEmpty(bean.summary)) {
			titleView.setText(bean.summary);
		}else {
			titleView.setText(R.string.sSnapShot);
		}
		timeView.setText(Tools.getShowTimeString(mContext, bean.createTime/1000));
		// Distance from the snapshot to the position captured in initData.
		String disStr = SearchLogic.getInstance().getDis(bean.posx, bean.posy, centerx, centery);
		distanceView.setText(disStr);
		// With no content, the description is filled later with the looked-up address through
		// SNAP_ADDR, and the address is also saved on the bean.
		if (TextUtils.isEmpty(bean.content)) {
			CommonApplication.zorroHandler.post(new Runnable() {
				 
				@Override
				public void run() {
					String address=CTopWnd.GetAddressByPosition(bean.posx, bean.posy);
					bean.address=address;
					Message message=mHandler.obtainMessage();
					message.what=SNAP_ADDR;
					// The row's own TextView travels in the message so the handler writes into
					// this row only.
					message.obj=descInfoView;
					Bundle data = new Bundle();
					data.putString("addr", address);
					message.setData(data);
					mHandler.sendMessage(message);
					
				}
			});
		}else {
			descInfoView.setText(bean.content);
		}
		watchNumTv.setText(bean.readNum+"");
		likeTv.setText(bean.likeNum+"");
		convertView.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);
		if (isHighLight) {
			if (DateUtils.isDayNight()) 
				convertView.findViewById(R.id.titlerel).setBackgroundColor(getResources().getColor(R.color.item_click_bg));
			else 			
				convertView.findViewById(R.id.titlerel).setBackgroundColor(getResources().getColor(R.color.item_click_bg_night));
		}
		// Rating is rank divided by talkNum, for example rank 20 and talkNum 5 give 4; it is 5
		// when either is 0.
		if(bean.talkNum == 0 || bean.rank == 0)
			photoRating.setRating(5);
		else
			photoRating.setRating(bean.rank/bean.talkNum);
		if (DateUtils.isDayNight()) {
			photoImg.setImageResource(R.drawable.poiphoto_loading_s);
		}else {
			photoImg.setImageResource(R.drawable.poiphoto_loading_s_night);
		}
		
		// The play icon shows only when the first photo has a thumbnail and a video URL.
		if (bean.poiPhotos==null||bean.poiPhotos.size()==0) {
			playImg.setVisibility(View.GONE);
		}else {
			PhotoInfo photoInfo=bean.poiPhotos.get(0);
			
			if (photoInfo!=null&&!TextUtils.isEmpty(photoInfo.getThumUrl())) {
				bitmapUtils.display(photoImg, photoInfo.getThumUrl());
				if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
					playImg.setVisibility(View.VISIBLE);
				}else{
					playImg.setVisibility(View.GONE);
				}
			}else{
				playImg.setVisibility(View.GONE);
			}
		}
		// Tapping the photo passes all snapshots, converted, and this one to clickItemIntentLogic;
		// tapping the info area calls clickItemShowFullPoiInfo with the same arguments.
		photoImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext
				, PoiLogic.getInstance().onlinePhoto3InfoBarList(snapshots), PoiLogic.getInstance().onlinePhoto3InfoBar(bean), 1, -1) ;
			}
		});
		
		
		photoInfoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext
				, PoiLogic.getInstance().onlinePhoto3InfoBarList(snapshots), PoiLogic.getInstance().onlinePhoto3InfoBar(bean), 1, -1) ;
			}
		});
		return convertView;
	}

	/**
	 * Releases the adapter, cancels and drops the timer, and removes the inflated layout.
	 */
	public void recycleView(){
		if(adapter != null){
			adapter.recycleView();
		}
		if(playTimer != null){
			playTimer.cancel();
			playTimer = null;
		}
		this.removeAllViews();
		System.gc();
	}
	
	/**
	 * m_bOpen is the gate startAutoPlayThread checks before playing.
	 */
	public void setViewStatus(boolean open){
		if(null != mInfoBarItem){
			mInfoBarItem.m_bOpen = open;
		}
	}
}
