/*
 * Hosts a search screen made of a title bar, a tab strip over a ViewPager, a single-fragment
 * container and an optional draggable floating button. Subclasses call one of the setFragmentTabs
 * overloads to inflate one tab view per fragment into tabLayout, size each tab from the screen
 * width, and link a PagerSlidingTabAdapter to viewPager and the strip. addFragment shows the
 * container path instead. The root layout's size callback stores the screen size and the largest
 * margins the button may use; the touch handler and onConfigurationChanged read these to keep the
 * button on screen. onPause reports time on the page when a page name has been set.
 */
package com.synoria.map.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.views.MarqueeTextView;
import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.map.SwitchCityActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.RecordTools;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.worldlist.R;

import java.util.List;

public class SearchBaseSlideFragmentActivity extends BaseFragmentActivity implements OnClickListener{
	public ViewPager viewPager;
	private PagerSlidingTabView pagerTabStrip;
	public LinearLayout tabLayout;
	private LayoutInflater mInflater;
	/**
	 * Tab-count thresholds for each orientation. With at least this many tabs, each tab gets a
	 * fixed width of screen width / N, so the strip grows wider than the screen. Below the
	 * threshold, tabs split the width equally. For example, in portrait on a 1080px screen, 6 tabs
	 * are 216px each and 3 tabs are 360px each.
	 */
	public int landspaceNumber = 8;
	public int portraitNumber = 5;
	public View filterLayout;
	private String pageName = "";
	public PagerSlidingTabAdapter slidTabAdapter;
	public MarqueeTextView searchTitle;
	public ImageView searchIcon;
	private ImageView nearLeftImg;
	private TextView cityValue;
	private LinearLayout fragmentContainer;
	/**
	 * Set in onCreate and subtracted in onPause, so the recorded duration runs from creation, not
	 * from the last resume.
	 */
	private long createTime;
	public View halfTransparentView;

	/**
	 * Snapshot of CTopWnd.GetPosition() taken on every pause; mPoint is the position read by
	 * setMapCenter.
	 */
	public MPoint mapCenterPoint;
	public MPoint mPoint;
	public String centerName;
	public View llNearbyTitle;
	public TextView nearbyTitleTv;
	private final int SET_NEARBY_TITLE = 1;

	public View filterBtn, sortBtn;
	private ViewPager.OnPageChangeListener listener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Baseline for the page-duration record sent in onPause.
		createTime = System.currentTimeMillis();
		setContentView(com.synoria.worldlist.R.layout.activity_map_base_search_slide);
		halfTransparentView = findViewById(com.login.R.id.viewId);
		fragmentContainer = (LinearLayout)findViewById(com.login.R.id.fragment_container);
		CustomRelativeLayout fragmentRelativeLayout = (CustomRelativeLayout)findViewById(com.login.R.id.fragment_layout);
		// Runs whenever the root layout is resized, including after rotation. The max margins are
		// the size minus 60dp, the button's own size. For example, if 60dp converts to 180px on a
		// 1080px-wide layout, maxLeftMargin is 900.
		fragmentRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener(){
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				screenWidth = w;
				screenHeight = h;
				maxLeftMargin = screenWidth - Tools.dip2px(SearchBaseSlideFragmentActivity.this, 60);
				maxTopMargin = screenHeight - Tools.dip2px(SearchBaseSlideFragmentActivity.this, 60);
			}
		});
		mInflater  = LayoutInflater.from(this);
		tabLayout = (LinearLayout)findViewById(com.login.R.id.tab_layout);
		pagerTabStrip = (PagerSlidingTabView)findViewById(com.login.R.id.slidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		findViewById(com.login.R.id.btnMenuView).setVisibility(View.GONE);
		findViewById(com.login.R.id.map_img).setVisibility(View.GONE);
        View imgLeftView = findViewById(com.login.R.id.btn_back);
        imgLeftView.setVisibility(View.VISIBLE);
        imgLeftView.setOnClickListener(this);

		// nearLeftImg and searchIcon both look up left_image, so setNearTitleGone and
		// hideSearchIcon act on the same image.
		nearLeftImg = (ImageView)findViewById(com.login.R.id.left_image);
		llNearbyTitle = findViewById(com.login.R.id.ll_nearby_title);
		nearbyTitleTv = (TextView)findViewById(com.login.R.id.nearby_title);
		cityValue = (TextView)findViewById(com.login.R.id.tv_city_value);
		findViewById(com.login.R.id.ll_select_city).setOnClickListener(this);

		searchIcon = (ImageView)findViewById(com.login.R.id.left_image);
		searchTitle = (MarqueeTextView)findViewById(com.login.R.id.search_textview);
		searchTitle.setOnClickListener(this);
		filterLayout = findViewById(com.login.R.id.filterLayout);
		filterBtn = findViewById(com.login.R.id.layout_filter);
		sortBtn = findViewById(com.login.R.id.layout_sort);

		// Called last because it passes nearbyTitleTv and cityValue, which must already be found.
		setMapCenter();

	}
	public void showSearchTitle(String titleText)
	{	
		if( searchTitle != null )
			searchTitle.setText(titleText);		
	}
	public void setMapCenter()
	{
		// The name and city views are filled through MapCenterLogic. centerName is read later,
		// when zorroHandler runs the posted task, so code reading it straight after this call may
		// still see the previous value or null.
		mPoint = CTopWnd.GetPosition();
		MapCenterLogic.getInstance().SetMapCenterName(this,mPoint, nearbyTitleTv, cityValue);
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				centerName = CTopWnd.GetSearchCenterName();
			}
		});
	}
	
	/**
	 * Each call adds another fragment to the container; none are replaced. commit only schedules
	 * the transaction, so the fragment is attached later.
	 */
	public void addFragment(Fragment fragment)
	{
		fragmentContainer.setVisibility(View.VISIBLE);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(com.login.R.id.fragment_container,fragment);
        fragmentTransaction.commit();
	}
	
	public void hideSearchIcon() {
		if( searchIcon != null )
			searchIcon.setVisibility(View.INVISIBLE);		
	}
	protected void onResume() {
		super.onResume();

	}
	public void setTabLayoutGone()
	{
		View tabView = findViewById(com.login.R.id.slidingTabStrip);
		if(tabView != null)
			tabView.setVisibility(View.GONE);
	}
	public void setTabLayoutVisible()
	{
		View tabView = findViewById(com.login.R.id.slidingTabStrip);
		if(tabView != null)
			tabView.setVisibility(View.VISIBLE);
	}
	/**
	 * A non-empty name turns on the page-time record in the next onPause.
	 */
	protected void setPageName(String s)
	{
		pageName = s;
	}

	protected void onPause() {
		super.onPause();
		// Records only in release builds. The name is cleared afterwards, so later pauses record
		// nothing until setPageName is called again.
		if(VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName))
		{
			RecordTools.insertPageRecord(pageName, System.currentTimeMillis() - createTime);
			pageName = "";
		}
		mapCenterPoint = CTopWnd.GetPosition();
	}

	/**
	 * The listener is kept and handed to the tab strip, not set on viewPager directly.
	 */
	public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		this.listener = listener;
		pagerTabStrip.setOnPageChangeListener(listener);
	}
	public void setNearTitleText(int titleStrRes)
	{
		if(nearbyTitleTv != null)
			nearbyTitleTv.setText(titleStrRes);
	}
	public void setNearTitleText(String s)
	{
		if(nearbyTitleTv != null)
			nearbyTitleTv.setText(s);
	}
	
	/**
	 * Unlike setNearTitleText, this has no null check, so it needs onCreate to have found both
	 * views.
	 */
	public void setNearTitleGone()
	{
		nearbyTitleTv.setVisibility(View.GONE);
		nearLeftImg.setVisibility(View.GONE);
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. A
	 * message with what SET_NEARBY_TITLE and a String obj sets the nearby title on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				setNearTitleText((String)msg.obj);
				break;
			}
		}
		
	};
	
	/**
	 * A limit of 1 also hides both the pager and the strip; other values only set the limit.
	 */
	public void setOffscreenPageLimit(int i)
	{
		viewPager.setOffscreenPageLimit(i);
		if(i == 1)
		{
			viewPager.setVisibility(View.GONE);
			pagerTabStrip.setVisibility(View.GONE);
		}
	}

	/**
	 * fragments must not be null, and tabStrArray needs an entry for each fragment. An empty or
	 * blank title leaves the layout's default text and size. Tab views are appended to tabLayout
	 * without clearing it, so child i matches page i only when it starts empty.
	 */
	public void setFragmentTabs(List<Fragment> fragments, String[] tabStrArray)
	{
		int size = fragments.size();
		int lineSize = size;
		LinearLayout.LayoutParams params;
		for (int i = 0; i < lineSize; i++)
		{
			View view = mInflater.inflate(R.layout.driver_tab_title_item, null);
			// Example: in landscape with 4 fragments, 4 < 8 fails the fixed-width test, so the
			// else branch gives each tab screen width / 4.
			if(size>= portraitNumber && !isLandspace())
			{
				params = new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LayoutParams.MATCH_PARENT);
				params.width = getScreenWidth()/portraitNumber;
				view.setLayoutParams(new LinearLayout.LayoutParams( getScreenWidth()/portraitNumber, LayoutParams.MATCH_PARENT));
			}
			else if(size>= landspaceNumber && isLandspace()) {
				params = new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LayoutParams.MATCH_PARENT);
				params.width = getScreenWidth()/landspaceNumber;
				view.setLayoutParams(new LinearLayout.LayoutParams( getScreenWidth()/landspaceNumber, LayoutParams.MATCH_PARENT));
			} else {
				int pagerWidth = getScreenWidth()/size;
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.width = pagerWidth;
				view.setLayoutParams(params);
			}
			TextView tv = (TextView) view.findViewById(com.login.R.id.tab_name);
			if(!TextUtils.isEmpty(tabStrArray[i])){
				tv.setText(tabStrArray[i]);
				tv.setTextSize(13);
			}

			
			// addView applies params, which has the same width as the params set on the view just
			// above.
			tabLayout.addView(view, params);
		}
		// The adapter is set on the pager before the strip is linked to it.
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
	}
	
	/**
	 * Empty or null lists change nothing. Otherwise the fragment container is hidden and the pager
	 * and strip are shown. The title comes from tabStrArray when it has an entry for i, otherwise
	 * from textid[i] if it is nonzero, otherwise it stays the layout default. imgsid needs an
	 * entry per fragment, and textid does too whenever tabStrArray is short or null.
	 */
	public void setFragmentTabs(List<Fragment> fragments, int[] imgsid, int[] textid, String[] tabStrArray, int currItem)
	{
		if(fragments != null && fragments.size() > 0) {
			fragmentContainer.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			pagerTabStrip.setVisibility(View.VISIBLE);
			
			int size = fragments.size();
			int lineSize = size;
			LinearLayout.LayoutParams params;
			for (int i = 0; i < lineSize; i++)
			{
				View view = mInflater.inflate(com.login.R.layout.nearby_tab_title_item, null);
				if(size >= portraitNumber && !isLandspace())
				{
					// The WRAP_CONTENT width is overwritten on the next line, so the tab is a
					// fixed screen width / 5.
					params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					params.width = getScreenWidth()/portraitNumber;
					view.setLayoutParams(new LinearLayout.LayoutParams( getScreenWidth()/portraitNumber, LayoutParams.MATCH_PARENT));
				}
				else if(size >= landspaceNumber && isLandspace()) {
					params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					params.width = getScreenWidth()/landspaceNumber;
					view.setLayoutParams(new LinearLayout.LayoutParams( getScreenWidth()/landspaceNumber, LayoutParams.MATCH_PARENT));
				} else {
					int pagerWidth = getScreenWidth()/lineSize;
					params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					params.width = pagerWidth;
					view.setLayoutParams(params);
				}
				TextView tv = (TextView) view.findViewById(com.login.R.id.tab_name);
				ImageView imgv = (ImageView) view.findViewById(com.login.R.id.tab_img);
				if(tabStrArray != null && tabStrArray.length > i) {
					tv.setText(tabStrArray[i]);
				}else if(textid[i] != 0) {
					tv.setText(textid[i]);
				}
				
				imgv.setImageResource(imgsid[i]);
				tabLayout.addView(view, params);
			}
			slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
			viewPager.setAdapter(slidTabAdapter);
			pagerTabStrip.setViewPager(viewPager);
			// The second argument makes the jump to currItem a smooth scroll.
			viewPager.setCurrentItem(currItem,true);
		}
	}
	/**
	 * 
	 * @param index the tab which need to set unread number on
	 * @param n the number
	 */
	public void setUnreadCount(int index, long n)
	{
		// index is a child position in tabLayout, so tabs must come from a layout holding
		// unread_msg_number. Example: n = 3 shows "3"; n = 0 or any negative value clears and
		// hides the badge.
		View view = tabLayout.getChildAt(index);
		TextView unreadCount = (TextView)view.findViewById(com.login.R.id.unread_msg_number);
		if(n>0)
		{
			unreadCount.setText(n+"");
			unreadCount.setVisibility(View.VISIBLE);
		}
		else
		{
			unreadCount.setText("");
			unreadCount.setVisibility(View.GONE);
		}

	}
	/**
	 * This overload changes no visibility and sets a width only past a threshold. Below it, each
	 * tab keeps the params it was inflated with. tabStrArray and imgsid need an entry for each
	 * fragment.
	 */
	public void setFragmentTabs(List<Fragment> fragments, int[] imgsid, String[] tabStrArray, int currItem)
	{
		if(fragments != null && fragments.size() > 0) {
			int size = fragments.size();
			for (int i = 0; i < size; i++)
			{
				View view = mInflater.inflate(com.login.R.layout.nearby_tab_title_item, null);
				// The two checks exclude each other through isLandspace, so at most one sets the
				// params.
				if(size >= portraitNumber && !isLandspace())
					view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LayoutParams.MATCH_PARENT));
				if(size >= landspaceNumber && isLandspace())
					view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LayoutParams.MATCH_PARENT));
				TextView tv = (TextView) view.findViewById(com.login.R.id.tab_name);
				ImageView imgv = (ImageView) view.findViewById(com.login.R.id.tab_img);
				
				tv.setText(tabStrArray[i]);
				imgv.setImageResource(imgsid[i]);
					
				tabLayout.addView(view);
			}
			slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
			viewPager.setAdapter(slidTabAdapter);
			pagerTabStrip.setViewPager(viewPager);
			viewPager.setCurrentItem(currItem,true);
		}
	}
	
	public int getCurrItem(){
		return viewPager.getCurrentItem();
	}
	/**
	 * -1 is treated as no selection and leaves the current page unchanged.
	 */
	public void setCurrItem(int index){
		if(index != -1){
			viewPager.setCurrentItem(index);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// searchTitle also sends its clicks here but matches neither id, so those clicks do
		// nothing in this method.
		if (id == com.login.R.id.btn_back) {
			finish();
		} else if (id == com.login.R.id.ll_select_city) {
			SwitchCityActivity.actionStart(this);
		}
	}
	


	/**
	 * Only the two given children are updated, each from its own imgsid entry. The caller passes
	 * an imgsid that already reflects the new selection. Both children must be LinearLayout roots
	 * holding tab_img.
	 */
	public void changeTabIcon(int[] imgsid, int preIndex, int currIndex)
	{
		LinearLayout preView = (LinearLayout)tabLayout.getChildAt(preIndex);
		ImageView preIconView = (ImageView)preView.findViewById(com.login.R.id.tab_img);
		preIconView.setImageResource(imgsid[preIndex]);
		
		LinearLayout view = (LinearLayout)tabLayout.getChildAt(currIndex);
		ImageView iconView = (ImageView)view.findViewById(com.login.R.id.tab_img);
		iconView.setImageResource(imgsid[currIndex]);
	}

	public PagerSlidingTabView getTabStrip()
	{
		return pagerTabStrip;
	}
	public LinearLayout getTabLayout(){
		return tabLayout;
	}
	/**
	 * Display.getWidth returns the width for the current orientation, so the tab sizes follow
	 * rotation.
	 */
	public int getScreenWidth() {  
	      Display display = getWindowManager().getDefaultDisplay();  
	      return display.getWidth();  
	  } 
	
	
	public boolean isLandspace(){
		int orientation = getResources().getConfiguration().orientation ;
		// 2 is Configuration.ORIENTATION_LANDSCAPE.
		if(orientation ==2) return true;
		return false;
	}
	/**
	 * Tabs are resized at once. The button is clamped 100 ms later, after the new layout's size
	 * callback has had time to update the max margins. Example: a left margin of 1500 from
	 * landscape becomes 900 when the portrait maxLeftMargin is 900. Nothing happens until the
	 * button has been released once, because alertImgBtnParams is null before that.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		changeWidth();
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(alertImgBtnParams == null)
					return;
				int leftOld = alertImgBtnParams.leftMargin;
				int topOld = alertImgBtnParams.topMargin;
				Debuglog.i("buttonmargin", "leftMargin="+leftOld+",topMargin="+topOld);
				// Each margin is capped at its maximum; smaller values are kept as they are.
				if(maxTopMargin <= topOld)
					alertImgBtnParams.topMargin = maxTopMargin;		
				else
					alertImgBtnParams.topMargin = topOld;
				if(maxLeftMargin <= leftOld)
					alertImgBtnParams.leftMargin = maxLeftMargin;
				else
					alertImgBtnParams.leftMargin = leftOld;
				Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+alertImgBtnParams.leftMargin+",topMargin="+alertImgBtnParams.topMargin);
				alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
				alertWinImg.setLayoutParams(alertImgBtnParams);
			}
		}, 100);
	}
	/**
	 * The window is stretched to the display width, then the existing tabs are resized with the
	 * same three-way rule used by setFragmentTabs. With no children the loop is skipped, so there
	 * is no division by zero.
	 */
	private void changeWidth(){
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);

		int childCount = tabLayout.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			if( childCount >= portraitNumber && !isLandspace())
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams( getScreenWidth()/portraitNumber, LayoutParams.MATCH_PARENT));
			else if( childCount >= landspaceNumber && isLandspace())
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams( getScreenWidth()/landspaceNumber, LayoutParams.MATCH_PARENT));
			else{
				LinearLayout.LayoutParams params;
				params = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.width = getScreenWidth()/childCount;
				tabLayout.getChildAt(i).setLayoutParams(params);
			}
				
		}
	}
	/**
	 * Default used until the window first gets focus; after that it holds the top of the window's
	 * visible display frame.
	 */
	private int titleHeight = 60;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			Rect frame = new Rect();
			this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			titleHeight = frame.top;
		}
	};
    public int getTitleHeight(){
    	return titleHeight;
    }
   
    /**
     * lastX/lastY hold the raw pointer position from the previous event and downX/downY the press
     * point. clickormove is true when the last release counted as a tap.
     */
    private int lastX, lastY;
    private int downX,downY, maxLeftMargin, maxTopMargin;
    private boolean clickormove;
    private RelativeLayout.LayoutParams alertImgBtnParams;
    public ImageButton alertWinImg;

	private int screenWidth, screenHeight;
    /**
     * Shows the button, with a background picked by the flag and the release setting. A touch
     * listener drags it, and a click listener acts only when the gesture was a tap.
     */
    public void showFloatButton(final boolean bExpedia){
		alertWinImg = (ImageButton)findViewById(R.id.alert_window_imagebtn);
		alertWinImg.setVisibility(View.VISIBLE);
		
		if(VersionDef.RELEASE_VERSION){
			alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia : R.drawable.partner_viator);
		}else{
			alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia_debug : R.drawable.partner_viator);
		}
    	alertWinImg.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false lets the button's normal touch handling run after this listener,
				// so onClick still fires, and clickormove is already set when it does.
				switch (event.getAction()) {  
					case MotionEvent.ACTION_DOWN:   
						lastX = (int) event.getRawX();  
						lastY = (int) event.getRawY();  
						downX = lastX;
						downY = lastY;
						break;  
					case MotionEvent.ACTION_MOVE:  
						int dx = (int) event.getRawX() - lastX;  
						int dy = (int) event.getRawY() - lastY;    
					
						// The box is shifted by the pointer delta since the last event. b holds
						// the new top edge and t the new bottom edge.
						int l = view.getLeft() + dx;  
						int b = view.getTop() + dy;  
						int r = view.getRight() + dx;  
						int t = view.getBottom() + dy;  
							// 下面判断移动是否超出屏幕  
						if (l < 0) {  
							l = 0; 
							r = l + view.getWidth();
						}  
						// Example: a 180px-wide button pushed to r = 1100 on a 1080px layout gets
						// r = 1080 and l = 900, keeping its width.
						if (r > screenWidth) {    
							r = screenWidth; 
							l = r - view.getWidth();
						}  
						if (b < 0) {   
							b = 0; 
							t = b + view.getHeight();
						}  
						if (t > screenHeight) {   
							t = screenHeight; 
							b = t - view.getHeight();
						}  
						// layout moves the view without touching its layout params, so a later
						// layout pass would snap it back; ACTION_UP saves the position as margins.
						view.layout(l, b, r, t);    
						lastX = (int) event.getRawX();  
						lastY = (int) event.getRawY();  
						break;
					case MotionEvent.ACTION_UP:
						// A move of 5px or less on both axes counts as a tap. Example: down at
						// (100,200) and up at (103,198) gives true.
						if( Math.abs((int) (event.getRawX() - downX)) <= 5 && Math.abs((int) (event.getRawY() - downY)) <= 5)
						{
							clickormove = true;
						}else{
							clickormove = false;
						}
						// The final position is stored as 60dp-square params with left and top
						// margins; onConfigurationChanged later clamps these same params.
						alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(SearchBaseSlideFragmentActivity.this, 60), Tools.dip2px(SearchBaseSlideFragmentActivity.this, 60));
						alertImgBtnParams.leftMargin = view.getLeft();
						alertImgBtnParams.topMargin = view.getTop();
						Debuglog.i("buttonmargin", "onTounch leftMargin="+view.getLeft()+",topMargin="+view.getTop());
						alertImgBtnParams.setMargins(view.getLeft(), view.getTop(), 0, 0);
						view.setLayoutParams(alertImgBtnParams);
						break;
				}
				return false;
			}
		});
    	alertWinImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(clickormove){
					Intent intent = new Intent(SearchBaseSlideFragmentActivity.this, UserAgreementActivity.class);
					// The "type" extra is 5 when bExpedia is true and 6 otherwise.
					int type = bExpedia ? 5 : 6;
					intent.putExtra("type", type);
					startActivity(intent);
				}
			}
		});
    }
}
