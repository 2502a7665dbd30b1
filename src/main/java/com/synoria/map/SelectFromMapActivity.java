/*
 * Lets the user choose a map point by moving the map under a fixed flag, then acts on the chosen
 * point according to SynoriaApplication.currState. Point lookups and map calls run as Runnables on
 * CommonApplication.zorroHandler. Each lookup fills mInfoBarList and infoBarItem and sends
 * SHOW_DETAIL_VIEW to mHandle, which rebuilds the ViewPager of candidates on the UI thread. Drag
 * release, double click, recenter and callResult each start a new lookup. Paging the ViewPager
 * moves infoBarItem to the shown candidate, and the set button reads the current page. The GPS
 * receiver is registered in onCreate and removed in onDestroy; the direction sensor is created in
 * onResume and released in onPause.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.db.MyCarOperDb;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.ViewPagerAdapter;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.runnable.RotateMapRunnable;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DireSensorUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.views.SeekView;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lets the user pick a point by moving the map under a fixed flag. The points found there are
 * paged below, and the set button passes the chosen one on according to
 * SynoriaApplication.currState.
 */
public class SelectFromMapActivity extends BaseMapActivity implements View.OnClickListener{
	/**
	 * Request code that onActivityResult checks; a RESULT_OK reply for it clears the map flags and
	 * finishes this screen with RESULT_OK.
	 */
	private final int ADDR_SET=113;
	/**
	 * Built on ACTION_UP of a hover-button drag, so it stays null until the button has been
	 * dragged once; the rotation handlers skip clamping while it is null.
	 */
	private RelativeLayout.LayoutParams hoverImgBtnParams;
	private InfoBarItem infoBarItem;
	private TextView tv_2d3dSwitch;
	private ImageView compassImg;
	private View topView;
	private View bottomView;
	private View titleView;
	private View searchView;
	private View rlDetailView;
	private SeekView seekView;
	private ImageView hoverButton;
    private View ll_2d3dSwitch;
    private View ll_zoom_out;
    private View ll_zoom_in;
    private ImageView localImg;
	private View localswitchll;
	private FrameLayout mapContainer;
	private View rectnterView;
	private View llCompass;
	private View ll_zoom_control;
	private View flagView;
	private View leftBtn;
	private View rightBtn;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Candidates under the flag, in the same order as the ViewPager pages, so a page index is also
	 * an index into this list.
	 */
	private List<InfoBarItem> mInfoBarList;
	private ViewPager viewPager;
	private boolean beanType;
	/**
	 * True when the last hover touch moved at most 5 px on both axes; the taxi hover click opens
	 * the agreement page only in that case.
	 */
	private boolean clickormove;
	private int screenHeight;
	private int screenWidth;
	private boolean isCanSearch;
	private int hoverLastX;
	private int hoverLastY;
	private int hoverDownX;
	private int hoverDownY;
	/**
	 * Screen width minus 60 dp, the hover button's size, so a left margin up to this value keeps
	 * the button fully on screen.
	 */
	private int maxLeftMargin;
	private int maxTopMargin;
	private float mapAngle;
	private DireSensorUtil sensorUtil;
	/**
	 * In compass mode with a map angle above 0, a rotation is posted only when the heading differs
	 * from lastDegree by more than 1. For example, with lastDegree 90, a reading of 91 is skipped
	 * and 92 is posted. With an angle of 0 or less, every reading is posted and lastDegree is left
	 * as it was. Outside compass mode lastDegree tracks the heading, so compass mode starts from
	 * the current heading.
	 */
	private DireSensorUtil.DirectionListener direListener = new DireSensorUtil.DirectionListener() {
		
		@Override
		public void onDirection(int direction,float value) {
			if (isCompassMode)
			{
				int angle = direction - lastDegree;
				
				CTopWnd.SetCompassMode(1);
				float curAngle = CTopWnd.GetAngle();
				if (curAngle > 0)
				{
					if (Math.abs(angle) > 1)
					{
						// Drops any rotation still queued, so only the newest heading waits on
						// zorroHandler.
						RotateMapRunnable.removeFromHandle();
						RotateMapRunnable rotateRun = new RotateMapRunnable(direction,compassImg,0);
						CommonApplication.zorroHandler.post(rotateRun);
						lastDegree = direction;
					}
				}else {
					RotateMapRunnable.removeFromHandle();
					RotateMapRunnable rotateRun = new RotateMapRunnable(direction,compassImg,0);
					CommonApplication.zorroHandler.post(rotateRun);
				}
			}
			else {
				lastDegree = direction;
			}
		}
	};
	private int lastDegree;
	private boolean isCompassMode = false;
	private GpsStatusChangeReceiver gpsStatusChangeReceiver;
	/**
	 * Starts at 4, so the first reported state that differs from 4 updates the compass icon;
	 * repeated states are ignored.
	 */
	private int lastGpsStatue = 4;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_from_map);
		SetTitleText(com.login.R.string.sSelectOnMap);
		// Runs before fillView because isCanSearch, read here, decides whether the search bar or
		// the title bar is shown.
		getIntentData();
		gpsStatusChangeReceiver = new GpsStatusChangeReceiver(GpsListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.synoria.buz.action.gps.status.change");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(gpsStatusChangeReceiver, filter);
		
		screenHeight=Tools.getScreenHeight(this);
		screenWidth=Tools.getScreenWidth(this);
		CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(R.id.set_view);

		customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				screenWidth=w;
				screenHeight=h;
				// Example: with a width of 1080 px at density 3, 60 dp is 180 px, so maxLeftMargin
				// is 900.
				maxLeftMargin=screenWidth-Tools.dip2px(SelectFromMapActivity.this, 60);
				maxTopMargin=screenHeight-Tools.dip2px(SelectFromMapActivity.this, 60);
			}
		});

		// fillView assigns leftBtn, rightBtn and rectnterView, so it must run before initListener
		// uses them.
		fillView();
		initListener();
		CTopWnd.SetFlagValid(8, false);
		setLocalSwitchVisible();
		// Builds the first candidate list on zorroHandler. An item passed in the intent becomes
		// the only candidate. Otherwise the street lookup's results are used and the first one
		// becomes current. getCenterPoiInfo then gets a non-null item, so it reuses this list and
		// centres the map on that item.
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mInfoBarList = new ArrayList<InfoBarItem>();
				if (null != infoBarItem) {
					mInfoBarList.add(infoBarItem);
				} else {
					SearchResultItem[] searchResultItems = CTopWnd.SelectMapStreetPoint(0, 0, true);
					List<SearchResultItem> searchResultItemList = Arrays.asList(searchResultItems);
					for (SearchResultItem searchResultItem : searchResultItemList) {
						InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, 0, "");
						mInfoBarList.add(infoBarItem);
					}
					infoBarItem = mInfoBarList.get(0);
				}
				getCenterPoiInfo(false, infoBarItem, mInfoBarList);
			}
		});
		// Set to 0 while this screen is open; onDestroy sets the same preference back to 1.
		CTopWnd.setPrefValue(13, 0, false);
	
	}
	/**
	 * Reads the three extras. When they are absent, the defaults are false, null and false.
	 */
	public void getIntentData()
	{
		Intent intent = getIntent();
		isCanSearch = intent.getBooleanExtra("isCanSearch", false);
		infoBarItem = (InfoBarItem) intent.getSerializableExtra("infoBarItem");
		beanType = intent.getBooleanExtra("beanType", false);
	}
	private void initListener() {
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		rectnterView.setOnClickListener(this);
	}
	/**
	 * Recomputes the screen bounds, then after 100 ms clamps the hover button's margins to the new
	 * bounds. For example, with a new width of 1080 px at density 3 the limit is 900, so a left
	 * margin of 1500 becomes 900 and a margin of 400 stays.
	 */
	@Override
	public void landscape() {
		super.landscape();
		screenHeight=Tools.getScreenHeight(this);
		screenWidth=Tools.getScreenWidth(this);
		maxLeftMargin=screenWidth-Tools.dip2px(this, 60);
		maxTopMargin=screenHeight-Tools.dip2px(this, 60);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Only the upper bounds are enforced here; the drag clamp in hoverTouchListener
				// already keeps the margins at 0 or more.
				if(hoverImgBtnParams != null){
					int leftMargin=hoverImgBtnParams.leftMargin;
					int topMargin=hoverImgBtnParams.topMargin;
					Debuglog.i("buttonmargin","leftMargin="+leftMargin+",topMargin="+topMargin);
					if (maxTopMargin<=topMargin) {
						hoverImgBtnParams.topMargin=maxTopMargin;
					} else {
						hoverImgBtnParams.topMargin = topMargin;
					}
					if (maxLeftMargin<=leftMargin) {
						hoverImgBtnParams.leftMargin=maxLeftMargin;
					} else {
						hoverImgBtnParams.leftMargin = leftMargin;
					}
					Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin +",maxTop="+maxTopMargin+",leftMargin="+hoverImgBtnParams.leftMargin+",topMargin="+hoverImgBtnParams.topMargin);
					hoverImgBtnParams.setMargins(hoverImgBtnParams.leftMargin, hoverImgBtnParams.topMargin, 0, 0);
					hoverButton.setLayoutParams(hoverImgBtnParams);
				}
			}
		}, 100);
	}
	@Override
	public void portrait() {
		super.portrait();
		screenHeight=Tools.getScreenHeight(this);
		screenWidth=Tools.getScreenWidth(this);
		maxLeftMargin=screenWidth-Tools.dip2px(this, 60);
		maxTopMargin=screenHeight-Tools.dip2px(this, 60);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if(hoverImgBtnParams != null){
					int leftMargin=hoverImgBtnParams.leftMargin;
					int topMargin=hoverImgBtnParams.topMargin;
					Debuglog.i("buttonmargin","leftMargin="+leftMargin+",topMargin="+topMargin);
					if (maxTopMargin<=topMargin) {
						hoverImgBtnParams.topMargin=maxTopMargin;
					} else {
						hoverImgBtnParams.topMargin = topMargin;
					}
					if (maxLeftMargin<=leftMargin) {
						hoverImgBtnParams.leftMargin=maxLeftMargin;
					} else {
						hoverImgBtnParams.leftMargin = leftMargin;
					}
					Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin +",maxTop="+maxTopMargin+",leftMargin="+hoverImgBtnParams.leftMargin+",topMargin="+hoverImgBtnParams.topMargin);
					hoverImgBtnParams.setMargins(hoverImgBtnParams.leftMargin, hoverImgBtnParams.topMargin, 0, 0);
					hoverButton.setLayoutParams(hoverImgBtnParams);
				}
			}
		}, 100);
	}
	/**
	 * Binds the views and registers their click listeners. It also installs a size listener that
	 * updates the bounds and refreshes the map 100 ms after every size change.
	 */
	private void fillView()
	{
		topView=findViewById(R.id.top_view);
		CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(R.id.set_view);
		customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(final int w, final int h, int oldw, int oldh) {
				Debuglog.i("flagView", "parent w="+w+",h="+h);
				screenWidth=w;
				screenHeight=h;
				maxLeftMargin=screenWidth-Tools.dip2px(SelectFromMapActivity.this, 60);
				maxTopMargin=screenHeight-Tools.dip2px(SelectFromMapActivity.this, 60);
				mHandle.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MapLogic.refreshMap();
					}
				}, 100);
			}
		});
		titleView=findViewById(com.login.R.id.title_view);
		flagView=findViewById(R.id.flag_view);
		searchView=findViewById(com.login.R.id.search_view);
		
		// With search enabled the search bar replaces the title bar; otherwise the title bar is
		// shown and the search bar is hidden.
		if(isCanSearch)
		{
			searchView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
		}
		else{
			searchView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);	
		}
		searchView.setOnClickListener(this);
		bottomView=findViewById(R.id.ll_map_bottom_view);
		rlDetailView=findViewById(R.id.rl_detail_layout);
		seekView=(SeekView)findViewById(R.id.seekView);
		rectnterView=findViewById(com.login.R.id.recenter);
		viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
		viewPager.setOnPageChangeListener(detailPageListener);
		leftBtn = findViewById(R.id.detail_slide_left_button);
		rightBtn = findViewById(R.id.detail_slide_right_button);
		findViewById(R.id.detail_set_tv).setOnClickListener(this);
		mapContainer=(FrameLayout) findViewById(R.id.fl_map_container);
		llCompass=findViewById(R.id.ll_compass);
		compassImg=(ImageView)findViewById(com.login.R.id.compass);
		compassImg.setOnClickListener(this);
		localswitchll=findViewById(R.id.local_switch_ll);
		localImg=(ImageView)findViewById(com.login.R.id.local_img);
		localImg.setOnClickListener(this);
		findViewById(R.id.search_back_btn).setOnClickListener(this);
		hoverButton=(ImageView) findViewById(R.id.hover_button);
		// Needs hoverButton, which is assigned on the line above.
		isShowTaxiHover();
		ll_2d3dSwitch=findViewById(R.id.ll_2d3dSwitch);
		ll_2d3dSwitch.setOnClickListener(this);
		tv_2d3dSwitch=(TextView)findViewById(R.id.tv_2d3dSwitch);
		ll_zoom_in=findViewById(R.id.ll_zoom_in);
		ll_zoom_in.setOnClickListener(this);
		ll_zoom_out=findViewById(R.id.ll_zoom_out);
		ll_zoom_out.setOnClickListener(this);
	}
	/**
	 * Only the taxi mode wires up the hover button. The map-centre package id is read on
	 * zorroHandler and sent to mHandle as IS_SHOW_TAXI_HOVER, so the icon and visibility are set
	 * on the UI thread. When an icon exists, the handler replaces the click listener set here.
	 */
	public void isShowTaxiHover(){
		int speciesID =SettingUtil.getInstance().getTransSpecies();
		// species 9 is the taxi transport mode
		if (speciesID == 9) {
			hoverButton.setOnTouchListener(hoverTouchListener);
			hoverButton.setOnClickListener(this);
			CommonApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					int packageId=CTopWnd.GetMapCenterPackageId();
					mHandle.sendMessage(mHandle.obtainMessage(IS_SHOW_TAXI_HOVER, packageId));
				}
			});
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// A new sensor helper is made on every resume because onPause unregisters it and sets it
		// to null.
		sensorUtil = new DireSensorUtil(this);
		sensorUtil.registerSensorListener(direListener);
		localImg.setSelected(SettingUtil.getInstance().getShowLocalNameState());
		MapLogic.enterSelectPointStyle(true);
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CTopWnd.OnMapViewStyleChanged(2);	
			}
		});
		// The angle is read on this thread right away, not after the queued style change has run;
		// the compass icon is rotated to it 100 ms later.
		mapAngle = CTopWnd.GetAngle();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImg);
			}
		}, 100);

	}
	/**
	 * When infoBarItemTemp is null, this queries the map under the flag's tip and builds a new
	 * list. Otherwise it reuses the given list and moves the map to the item. In both cases the
	 * first entry becomes infoBarItem and SHOW_DETAIL_VIEW is sent. When bPriority is true the
	 * work goes to the front of zorroHandler's queue, ahead of other pending map work.
	 */
	private void getCenterPoiInfo(final boolean bPriority, final InfoBarItem infoBarItemTemp,final List<InfoBarItem> infoBarItemList)
	{		
		Runnable runnable = new Runnable() {				
			@Override
			public void run() {
				if (null == infoBarItemTemp)
				{
					int x=(int) flagView.getX();
					int y=(int) flagView.getY();
					// The tip is half a 40 dp width right of the flag's left edge and 40 dp below
					// its top. For example, at density 2 a flag at (500, 300) is queried at (540,
					// 380).
					x=x+Tools.dip2px(SelectFromMapActivity.this, 40)/2;
					y=y+Tools.dip2px(SelectFromMapActivity.this, 40);
					List<SearchResultItem> searchResultItemList = null;
					SearchResultItem[] searchResultItems = CTopWnd.SelectMapPoint(x, y);
					// Falls back to a street-point lookup when the map-point query returns null.
					if (searchResultItems == null)
						searchResultItems = CTopWnd.SelectMapStreetPoint(x, y, false);
					searchResultItemList = Arrays.asList(searchResultItems);
					mInfoBarList = new ArrayList<InfoBarItem>();
					for (SearchResultItem searchResultItem : searchResultItemList) {
						InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, 0, "");
						mInfoBarList.add(infoBarItem);
					}
				} else {
					// Shares the caller's list by reference instead of copying it.
					mInfoBarList = infoBarItemList;
				}

				infoBarItem = mInfoBarList.get(0);
				if (null != infoBarItemTemp)
				{
					CTopWnd.SetPosition((float)infoBarItemTemp.m_fx, (float)infoBarItemTemp.m_fy);
					MapLogic.refreshMap();
				}			
				// The pager is rebuilt through mHandle because views can only be touched on the UI
				// thread.
				mHandle.sendEmptyMessage(SHOW_DETAIL_VIEW);
			}
		};
		if (bPriority)
			CommonApplication.zorroHandler.postAtFrontOfQueue(runnable);
		else
			CommonApplication.zorroHandler.post(runnable);
	}
	/**
	 * Rebuilds every page, inflating one detail_tv per candidate with its name and icon. currItem
	 * becomes the last index whose m_strResultText equals the given item's. For example, texts [A,
	 * B, A] compared against A give currItem 2. SHOW_DETAIL_VIEW passes the list's own first
	 * entry, so at least index 0 matches.
	 */
	private void showDetailView(final List<InfoBarItem> mInfobarItemList, final InfoBarItem mInfoBarItem) {
		if (rlDetailView.getVisibility() == View.GONE) {
			rlDetailView.setVisibility(View.VISIBLE);
		}
        List<View> viewList = new ArrayList<View>();
        if (mInfobarItemList.size() > 0) {
            int size = mInfobarItemList.size();
            for (int i = 0; i < size; i++) {
            	final InfoBarItem infoBarItemTemp = mInfobarItemList.get(i);
            	View view = getLayoutInflater().inflate(R.layout.detail_tv, null);
                view.findViewById(R.id.detatil_tv);
                RoundedImageView poiImg = (RoundedImageView) view.findViewById(R.id.poi_img);
                TextView poiName = (TextView) view.findViewById(R.id.poi_name);
                
                poiName.setText(mInfobarItemList.get(i).m_strSimpleName);
                PoiLogic.getInstance().setDetailPagePoiIcon2(SelectFromMapActivity.this, null, poiImg, infoBarItemTemp, isDayNight, false);
                viewList.add(view);
                if (TextUtils.equals(mInfobarItemList.get(i).m_strResultText, mInfoBarItem.m_strResultText)) {
                	currItem = i;
                }
            }
            pagerAdapter = new ViewPagerAdapter(viewList);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currItem);
            // setPostion is called on zorroHandler, the thread used for map calls in this class.
            CommonApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
                    setPostion((float) mInfoBarItem.m_fx, (float) mInfoBarItem.m_fy);
				}
			});
        }
		// Runs for an empty list too; a size of 0 hides both slide buttons.
		judgeIsShowSildeBtn(viewList.size(), currItem);
	}
	int currItem = 0;
	/**
	 * With three pages, page 0 shows only the right button, page 2 only the left, and page 1 both.
	 * With one page or none, both buttons are hidden.
	 */
	private void judgeIsShowSildeBtn(int size, int currItem2) {
		if (size > 1) {
			if (currItem2 == 0) {
				leftBtn.setVisibility(View.GONE);
				rightBtn.setVisibility(View.VISIBLE);
			} else if (currItem2 == (size -1)) {
				leftBtn.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.GONE);
			} else {
				leftBtn.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.VISIBLE);
			}
		} else {
			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
		}
	}
	private GpsStatusChangeReceiver.GpsStatueChangeListener GpsListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {
		
		@Override
		public void gpsStatueChange(int state) {
			if (lastGpsStatue != state)
			{
				lastGpsStatue = state;
				// A state of 1 selects the GPS-ok compass icon; any other state selects the error
				// icon.
				mHandle.sendMessage(mHandle.obtainMessage(CHANGE_COMPASS_ICON, state == 1));
			}
		}
	};
	/**
	 * detail viewpager滑动listener
	 */
	private ViewPager.OnPageChangeListener detailPageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// Keeps the slide buttons and infoBarItem in step with the page the user is viewing, and
		// moves to that candidate's position on zorroHandler.
		@Override
		public void onPageSelected(int arg0) {
			judgeIsShowSildeBtn(pagerAdapter.getCount(), arg0);
			infoBarItem = mInfoBarList.get(arg0);
			CommonApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
                    setPostion((float) infoBarItem.m_fx, (float) infoBarItem.m_fy);
				}
			});
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADDR_SET) {
			if (resultCode == RESULT_OK) {
				MapLogic.removeAllFlags();
				Intent intent = new Intent();
				setResult(RESULT_OK,	intent);
				finish();
			}
		}
	}
	@Override
	public void onClickBack(View v) {
		if (v.getId() == com.login.R.id.btnBack) {
			CTopWnd.SetFlagValid(8, false);
			finish();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Set to null here; onResume creates a new instance.
		sensorUtil.unregisterSensorListener();
		sensorUtil = null;
		CTopWnd.SetFlagValid(8, false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CTopWnd.SetFlagValid(8, false);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Message codes for mHandle; each one matches a case in handleMessage.
	 */
	private final int HIDE_SEEKVIEW=1;
	private final int CHANGE_COMPASS_ICON=2;
	private final int IS_SHOW_LOCAL_ADRESS_BTN =3;
	private final int SHOW_DETAIL_VIEW =4;
	private final int IS_SHOW_TAXI_HOVER =5;
	@SuppressLint("HandlerLeak")
	private Handler mHandle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_SEEKVIEW:
				if (seekView.getVisibility() == View.VISIBLE)
				{
					seekView.setVisibility(View.GONE);
				}
				break;
			case CHANGE_COMPASS_ICON:
				TypedArray typed = ThemeChangeLogic.getViewTyped(SelectFromMapActivity.this);
				if ((Boolean) msg.obj)
				{
					compassImg.setImageDrawable(typed.getDrawable(R.styleable.myView_compass_gps_ok));
				}
				else {
					compassImg.setImageDrawable(typed.getDrawable(R.styleable.myView_compass_gps_error));
				}
				break;
			case IS_SHOW_LOCAL_ADRESS_BTN:
				boolean isShowLocalBtn = (Boolean) msg.obj;
				localswitchll.setVisibility(isShowLocalBtn ? View.VISIBLE : View.GONE);
				LinearLayout.LayoutParams compassParam = (LinearLayout.LayoutParams) compassImg.getLayoutParams();
				if (isShowLocalBtn) {
					// Adds a 7 dp gap above the compass while the local-name switch is visible.
					compassParam.topMargin = Tools.dp2Px(SynoriaApplication.getInstance(), 7);
				} else {
					compassParam.topMargin = 0;
				}
				compassImg.setLayoutParams(compassParam);
                break;
            case SHOW_DETAIL_VIEW:
				try{
					// The size check guards get(0) against an empty candidate list.
					if (null != mInfoBarList) {
                        if (mInfoBarList.size() > 0) {
                            showDetailView(mInfoBarList, mInfoBarList.get(0));
                        }
					}
				} catch(Exception e) {
					
				}
				break;
			case IS_SHOW_TAXI_HOVER:
				final int showId=(Integer) msg.obj;
				int taxiIcon = MapLogic.getTaxiIconByMapId(showId);
				if (taxiIcon > 0) {
					hoverButton.setVisibility(View.VISIBLE);
					hoverButton.setImageResource(taxiIcon);
					hoverButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (clickormove) {
								Intent intent=new Intent(SelectFromMapActivity.this,UserAgreementActivity.class);
								// Resource names are built from the package id; for example, id 12
								// gives "taxi_12_title". getIdentifier returns 0 when no such
								// string exists.
								int titleId=getResources().getIdentifier("taxi_" + showId + "_title", "string", getPackageName());
								int contentId=getResources().getIdentifier("taxi_" + showId + "_content", "string", getPackageName());
								intent.putExtra("titleResId", titleId);
								intent.putExtra("contentResId", contentId);
								startActivity(intent);
							}
						}
					});
				}
				break;
			default:
				break;
			}
		};
	};
	private GestureCallBack gesture=new GestureCallBack() {
		private Timer seekTimer;
		@Override
		public void callResult(Object obj, boolean timeout) {
			boolean result = (obj != null) ? true : false;
			if (result) {
				SearchResultItem[] searchResultItems = (SearchResultItem[]) obj;
				List<SearchResultItem> searchResultItemList = Arrays.asList(searchResultItems);
				mInfoBarList = new ArrayList<InfoBarItem>();
				for (SearchResultItem searchResultItem : searchResultItemList) {
					InfoBarItem infoBarItemTemp = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, 0, "");
					mInfoBarList.add(infoBarItemTemp);
				}
				infoBarItem = mInfoBarList.get(0);
				getCenterPoiInfo(false, infoBarItem, mInfoBarList);
			}
		}

		@Override
		public void callBack(final int action, int ex, MotionEvent e) {
			switch (action) {
			case 0:
			case 5:
				// The press point is the baseline that the move case measures against to decide
				// whether the map was dragged.
				lastX = e.getX();
				lastY = e.getY();
				if (seekTimer != null) {
					seekTimer.cancel();
					seekTimer = null;
					seekView.setLastOperTime();
				}
				if (seekView.getVisibility() == View.VISIBLE) {
					seekView.setVisibility(View.GONE);
				}
				break;
			case 1:
			case 6:
				// After 100 ms, a drag that passed the 3 dp threshold shows the recenter button
				// and starts a priority lookup under the flag; the local-name switch is checked in
				// either case.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (isMove) {
							rectnterView.setVisibility(View.VISIBLE);
							isMove = false;
							getCenterPoiInfo(true,null, null);
						}
						setLocalSwitchVisible();
					}
				}, 100);
				break;
			case 2:
				if (ex == 3 || ex == 5 || ex == 4 || ex == 2)
				{
					float curX = e.getX();
					float curY = e.getY();
					
					float deltaX = curX - lastX;
					float deltaY = curY - lastY;
					// Example: at density 3, 3 dp is 9 px, so a movement of (6, 8) px has length
					// 10 and counts as a drag.
					float length = (float)Math.sqrt(deltaX*deltaX + deltaY*deltaY);
					if (length > Tools.dp2Px(SelectFromMapActivity.this, 3))
					{
						isMove = true;
						CTopWnd.SetPosStyle(2);
					}				
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void doubleClick() {
			// A double click starts a priority lookup at the flag without any drag.
			getCenterPoiInfo(true,null, null);
		}
		@Override
		public void onRotating() {
			// Keeps the compass icon in line with the map angle while it is being rotated.
			Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()),compassImg);
		}
		@Override
		public void onGestureEnd(int ex) {
		}
		@Override
		public void onScrollEnd() {
		}

		@Override
		public void singleClickBlankMap() {
			
		}

		// ex 5 leaves compass mode and resets the icon to the map angle. ex 3 shows the zoom bar
		// with progress 27 minus the level, so level 15 gives 12. A timer then checks every 50 ms
		// and hides the bar once 5000 ms pass with no operation.
		@Override
		public void upCallBack(int ex) {
			if(ex == 5)
			{
				isCompassMode = false;
				Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()),compassImg);
			}
			else if (ex == 3) {
				int progress = 26 + 1 - (int)SynoriaApplication.m_topWnd.GetLevel();
				seekView.setBarStyle(3, progress,SynoriaApplication.m_topWnd,true,null);
				seekView.setVisibility(View.VISIBLE);
			}
			seekView.setLastOperTime();
			// Cancels any earlier timer so only one timer checks the idle time.
			if (seekTimer != null) {
				seekTimer.cancel();
			}
			seekTimer = new Timer();
			seekTimer.schedule(new TimerTask() {

				@Override
				public void run() {						
					if (DateUtils.getCurrTime() - seekView.getLastOperTime() > 5000)
					{
						// TimerTask runs off the UI thread, so the bar is hidden through mHandle.
						mHandle.sendEmptyMessage(HIDE_SEEKVIEW);
						if (seekTimer != null) {
							seekTimer.cancel();
						}
					}
				}
			}, 0, 50);
		}
		@Override
		public void clickSubway() {
			
		}
	};
	/**
	 * Set by a drag in the move case and cleared once the release handling has used it.
	 */
	private boolean isMove = false;
	float lastX;
	float lastY;
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_back_btn) {
			CTopWnd.SetFlagValid(8, false);
			finish();
		} else if (v.getId() == com.login.R.id.search_view) {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("isShowMapSelectedBtn", true);
			intent.putExtra("isCannotSetCommonAddress", true);
			startActivity(intent);
		} else if (v.getId() == R.id.detail_slide_left_button) {
			viewPager.setCurrentItem((viewPager.getCurrentItem() - 1));
			
		} else if (v.getId() == R.id.detail_slide_right_button) {
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1));
		} else if (v.getId()== R.id.detail_set_tv) {
			// The flag is cleared before the branch is chosen, even when a branch below returns
			// early after a toast.
			CTopWnd.SetFlagValid(8, false);
			if (mInfoBarList != null) {
				// This local currItem hides the field of the same name and holds the pager's
				// current page. Some states below read this page item, others read infoBarItem,
				// which onPageSelected and each lookup set.
				int currItem = viewPager.getCurrentItem();
				InfoBarItem infoBarItemTemp = mInfoBarList.get(currItem);
				if (SynoriaApplication.currState == 1) {
					RouteBean routeBean = new RouteBean();
					routeBean.setX((float) infoBarItem.m_fx);
					routeBean.setY((float) infoBarItem.m_fy);
					routeBean.setName(infoBarItem.m_strResultText);
					routeBean.setPoiId(infoBarItem.m_nPoiId);
					routeBean.setStaticLat((int)infoBarItem.m_nStaticLat);
					routeBean.setStaticLng((int)infoBarItem.m_nStaticLng);
					routeBean.setStaticName(infoBarItem.m_sStaticName);
					RouteLogic.getInstance().add(routeBean);
					finish();
					ActivityUtils.closeSpecial();
				} else if (SynoriaApplication.currState == 2) {
					// A rejected point shows a toast and returns, leaving this screen open.
					if (!Constant.isAllowAddToTrip(infoBarItemTemp.m_nPoiId,infoBarItemTemp.m_OrigPoitype))
					{
						Tools.showToast(com.login.R.string.sCanNotAddTrip);
						return;
					}
					TripDetailBean tripDetailBean = PoiLogic.getInstance().info2TripDetail(infoBarItemTemp);
					TripLogic.getInstance().addTravel(tripDetailBean);
					closeSpecial();
				} else if (SynoriaApplication.currState == 3) {
					if (!Constant.isAllowSetCommAddr(infoBarItemTemp.m_nPoiId,infoBarItemTemp.m_poiSponsorType))
					{
						Tools.showToast(com.login.R.string.sCanNotSetCommAddr);
						return;
					}
					// States 3 and 11 reset currState to 0 before saving; the other states leave
					// it unchanged.
					SynoriaApplication.currState=0;
					CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
					commUseAddrBean.setPointx(infoBarItemTemp.m_fx);
					commUseAddrBean.setPointy(infoBarItemTemp.m_fy);
					commUseAddrBean.setM_PoiId(infoBarItemTemp.m_nPoiId);
					commUseAddrBean.setM_OrigPoitype(infoBarItemTemp.m_OrigPoitype);
					commUseAddrBean.setM_poiSponsorType(infoBarItemTemp.m_poiSponsorType);
					commUseAddrBean.setM_poiRecommendedType(infoBarItemTemp.m_poiRecommendedType);
					commUseAddrBean.setM_nPackageId(infoBarItem.m_nPackageId);
					commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
					commUseAddrBean.setsPlaceName(infoBarItemTemp.poiAddress);
					commUseAddrBean.setSimpleName(infoBarItem.m_strSimpleName);
					commUseAddrBean.setM_nSmallPicId(infoBarItem.m_nSmallPicId);
					commUseAddrBean.setM_sZipFullPath(infoBarItem.m_sZipFullPath);
					commUseAddrBean.setM_nStaticLat((int)infoBarItem.m_nStaticLat);
					commUseAddrBean.setM_nStaticLng((int)infoBarItem.m_nStaticLng);
					commUseAddrBean.setM_sStaticName(infoBarItem.m_sStaticName);
					commUseAddrBean.setOnlinePhotoPath(infoBarItem.m_sOnlineRelativePath);
					CommonUseAddrLogic.getInstance().add(commUseAddrBean);
					finish();
					closeSpecial();
					
				} else if (SynoriaApplication.currState == 5) {
					SelectPosBean selectPosBean = new SelectPosBean();
					selectPosBean.setX((float)infoBarItemTemp.m_fx);
					selectPosBean.setY((float)infoBarItemTemp.m_fy);
					selectPosBean.setName(infoBarItemTemp.m_strResultText);
					selectPosBean.setPoiId(infoBarItemTemp.m_nPoiId);
					selectPosBean.setPoiType(infoBarItem.m_OrigPoitype);
					selectPosBean.setType(beanType);
					EventBus.getDefault().post(selectPosBean);
					finish();
					ActivityUtils.closeSpecial();
				} else if (SynoriaApplication.currState == 6) {
                    MPoint mPoint = new MPoint();
                    mPoint.x = (float) infoBarItemTemp.m_fx;
                    mPoint.y = (float) infoBarItemTemp.m_fy;
                    CenterMapBean centerMapBean = new CenterMapBean();
                    centerMapBean.centerMapName = infoBarItemTemp.m_strResultText;
                    centerMapBean.mPoint = mPoint;
                    MapCenterLogic.getInstance().notifyChange(centerMapBean);
                    Tools.sendChangeMapCenterEvent(mPoint.x, mPoint.y, true);
					finish();
                    // finish() does not end this method, so the map is still moved to the chosen
                    // point.
                    CTopWnd.SetPosition(mPoint.x, mPoint.y);
				} else if (SynoriaApplication.currState == 7) {
                    ChatUtils.getSendLocationJson(infoBarItemTemp);
                    finish();
                    ActivityUtils.closeSpecial();
                } else if (SynoriaApplication.currState == 10) {
					EventBus.getDefault().post(new MPoint((float) infoBarItem.m_fx, (float) infoBarItem.m_fy));
					finish();
					ActivityUtils.closeSpecial();
				} else if (SynoriaApplication.currState == 11){
                    SynoriaApplication.currState = 0;
                    MyCarOperDb.getInstance().saveOrUpdateMyCar(PoiLogic.getInstance().inforbar2MyCar(infoBarItem));
                    finish();
                    ActivityUtils.closeSpecial();
                }
			}
		} else if (v.getId() == com.login.R.id.recenter) {
			// Recentering does nothing until the location has a fix.
			if (!Tools.isLocationFixed(this))
			{
				return;
			}
			if (isCompassMode)
			{
				isCompassMode = false;
			}
			rectnterView.setVisibility(View.GONE);
			// Resets the rotation to zero, restores the default style and refreshes the map, then
			// starts a lookup at the new centre.
			MapLogic.setMapRoate2Zero((int)Tools.radia2Degree(CTopWnd.GetAngle()),compassImg);
			MapLogic.backToDefaultStyle();
			MapLogic.refreshMap();
			setLocalSwitchVisible();
			getCenterPoiInfo(false,null, null);
		} else if (v.getId() == com.login.R.id.compass) {
			// On a rotated map a tap resets it to north and leaves compass mode. On a north-up map
			// a tap toggles compass mode, and turning it off also resets the rotation.
			float angle = CTopWnd.GetAngle();
			if (Math.abs(angle) > 0)
			{
				MapLogic.setMapRoate2Zero((int)Tools.radia2Degree(CTopWnd.GetAngle()),compassImg);
				isCompassMode = false;
			}
			else {
				if (isCompassMode) {
					isCompassMode = false;
					MapLogic.setMapRoate2Zero((int)Tools.radia2Degree(CTopWnd.GetAngle()),compassImg);
				} else {
					isCompassMode = true;
				}
			}
			
		}else if (v.getId()==com.login.R.id.local_img) {
			// The setting is saved first and the icon reads it back. The matching map preference,
			// 0 or 1, is then applied on zorroHandler before a refresh.
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setSelected(SettingUtil.getInstance().getShowLocalNameState());
				CommonApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						MapLogic.refreshMap();
					}
				});
			}else {
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setSelected(SettingUtil.getInstance().getShowLocalNameState());
				CommonApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
						MapLogic.refreshMap();
					}
				});
			}
		}else if(v.getId() == R.id.ll_2d3dSwitch){
			MapLogic.getInstance().onClick2d3dSwitchBtn();
			set2d3dSwitchDisplay();
		}else if(v.getId() == R.id.ll_zoom_in){
			MapLogic.getInstance().onClickZoomBtn(true);
		}else if(v.getId() == R.id.ll_zoom_out){
			MapLogic.getInstance().onClickZoomBtn(false);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		direListener = null;
		// GpsListener is set to null after the receiver is removed, so unregisterReceiver runs at
		// most once.
		if (GpsListener != null) {
			unregisterReceiver(gpsStatusChangeReceiver);
			GpsListener = null;
		}
		CTopWnd.setPrefValue(13, 1, false);
	}
	@Override
	public boolean isScale() {
		return false;
	}

    public void setPostion(float x, float y) {

    }
	@Override
	public FrameLayout getMapContainer() {
		return mapContainer;
	}
	@Override
	public GestureCallBack getMapGestureCallback() {
		return gesture;
	}
	
	/**
	 * Asks on zorroHandler whether the local-address button applies, then passes the answer to
	 * mHandle to set its visibility.
	 */
	private void setLocalSwitchVisible() {
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				boolean flag=CTopWnd.IsShowLocalAddressBtn();
				mHandle.sendMessage(mHandle.obtainMessage(IS_SHOW_LOCAL_ADRESS_BTN, flag));
			}
		});
	}
	/**
	 * Drags the button by laying it out again, clamped to the screen. Example: width 1080, button
	 * 180 wide, left 950, dx 20 gives l 970 and r 1150, which clamps to r 1080 and l 900.
	 * Returning false lets click listeners still receive the events.
	 */
	private View.OnTouchListener hoverTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				hoverLastX = (int) event.getRawX();
				hoverLastY = (int) event.getRawY();
				hoverDownX = hoverLastX;
				hoverDownY = hoverLastY;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - hoverLastX;
				int dy = (int) event.getRawY() - hoverLastY;
				int l = v.getLeft() + dx;
				int t = v.getTop() + dy;
				int r = v.getRight() + dx;
				int b = v.getBottom() + dy;
				
				if (l< 0) {
					l = 0;
					r = 0 + v.getWidth();
				}
				if (r > screenWidth) {
					r = screenWidth;
					l = r - v.getWidth();
				}
				if (t< 0) {
					t = 0;
					b = 0 + v.getHeight();
				}
				if (b > screenHeight) {
					b = screenHeight;
					t = b - v.getHeight();
				}	
				v.layout(l, t, r, b);
				hoverLastX = (int) event.getRawX();
				hoverLastY = (int) event.getRawY();
				Debuglog.i("**", "onMove Bottom" + b);
				break;
			case MotionEvent.ACTION_UP:
				float moveDistanceX = event.getRawX() - hoverDownX;
				float moveDistanceY = event.getRawY() - hoverDownY;
				// A movement of more than 5 px on either axis counts as a drag, not a click.
				if (Math.abs((int)moveDistanceX) > 5 || Math.abs((int)moveDistanceY) > 5 ) {
					clickormove=false;
				} else {
					clickormove=true;
				}
				// Saves the dragged position as margins so the button keeps its place when the
				// layout is redone.
				hoverImgBtnParams=new RelativeLayout.LayoutParams(Tools.dip2px(SelectFromMapActivity.this, 60), Tools.dip2px(SelectFromMapActivity.this, 60));
				hoverImgBtnParams.leftMargin = v.getLeft();
				hoverImgBtnParams.topMargin = v.getTop();
				Debuglog.i("**", "Select Map Page TopMargin-->" + v.getTop());
				hoverImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
				v.setLayoutParams(hoverImgBtnParams);
				set2d3dSwitchDisplay();
				break;
			}
			return false;
		}
	};

	/**
	 * Goes through zorroHandler first, so the mode is read after the map work already queued
	 * there. It then hops to mHandle to set the label: mode 1 shows "2D", any other mode "3D".
	 */
	private void set2d3dSwitchDisplay(){
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandle.post(new Runnable() {
					@Override
					public void run() {
						int nMode = CTopWnd.GetMode();
						tv_2d3dSwitch.setText(nMode == 1 ? "2D" : "3D");
					}
				});
			}
		});
	}

}
