/*
 * Hosts a row of tab headers over a ViewPager of fragments, together with a title bar, a
 * nearby-title line, a search bar and an optional draggable floating button. onCreate binds the
 * views and calls setMapCenter, which reads the current position on CommonApplication.zorroHandler
 * and posts the resulting nearby title back through mHandler. Callers then use one of the
 * setFragmentTabs overloads. Each one inflates a header per fragment into tabLayout, sizes it from
 * the screen width and orientation, and binds the adapter to viewPager and the tab strip. The
 * floating button is dragged by its touch listener inside the bounds kept by onSizeChanged, pinned
 * by layout params on release, and clamped again by onConfigurationChanged after the size changes.
 */
package com.synoria.map.fragments.temporary;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.RecordTools;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * Acts as the click listener for its own bar views and as the tab strip's tab-click listener.
 * onClickTab swaps header icons for a four-tab layout.
 */
public class BaseSlideTabFragmentsActivity extends BaseFragmentActivity implements View.OnClickListener, PagerSlidingTabView.OnClickTabListener {
	public LinearLayout tabLayout;
	private LayoutInflater mInflater;
	/**
	 * Tab count at which landscape headers stop sharing the full width and each get screenWidth/8
	 * instead. This field and portraitNumber are both thresholds and divisors in every width rule
	 * below.
	 */
	public int landspaceNumber = 8;
	/**
	 * Portrait counterpart of landspaceNumber. For example, six tabs on a 1080 px portrait screen
	 * give 6 >= 5, so each header is 1080/5 = 216 px wide and the row is wider than the screen.
	 */
	public int portraitNumber = 5;
	private PagerSlidingsTabStrip pagerTabStrip;
	public ViewPager viewPager;
	private LinearLayout fragmentContainer;
	public PagerSlidingTabAdapter slidTabAdapter;
	
	private ImageView rightBtn;
	public TextView titleTv;
	public View llNearbyTitle;
	private TextView nearbyTitleTv;
	private ImageView nearLeftImg;
	private ImageView tabImg;
	public ImageView searchIcon;
	public View filterLayout;
	public View halfTransparentView, filterBtn, sortBtn;
	private ViewPager.OnPageChangeListener listener;
	public TextView	 searchTitle;
	private LinearLayout linearlayoutSearch;
	private View commonTopLayout;
	private View commonSearchLayout;
	/**
	 * Name used for the page-time record in onPause. It is cleared after one record, so a later
	 * pause records nothing until setPageName is called again.
	 */
	private String pageName = "";
	/**
	 * Set in onCreate and never reset, so every recorded duration counts from creation, not from
	 * the latest resume.
	 */
	private long createTime;

    //alert img

    public ImageButton alertWinImg;
    /**
     * Raw screen coordinates of the previous touch event. ACTION_MOVE uses them to compute the
     * step since the last event.
     */
    private int lastX, lastY;
    /**
     * Size of the fragment_layout container from its size callback, not of the display. Dragging
     * clamps the button to these bounds.
     */
    private int screenWidth, screenHeight;
    /**
     * mPoint is set by setMapCenter on the zorroHandler thread. mapCenterPoint is a snapshot taken
     * in each onPause.
     */
    public MPoint mapCenterPoint, mPoint;
    public String centerName;
    /**
     * Message code that mHandler maps to setNearTitleText, with the title string in msg.obj.
     */
    private final int SET_NEARBY_TITLE = 1;
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main looper and its messages update views on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if(msg.what == SET_NEARBY_TITLE){
                String titlestring = (String) msg.obj;
                setNearTitleText(titlestring);
            }
        };
    };
    /**
     * Largest margins that keep the 60 dp floating button inside the container. They are refreshed
     * only by onSizeChanged.
     */
    private int maxTopMargin, maxLeftMargin;
    /**
     * Set on each ACTION_UP before the click callback runs. It is true only when the finger moved
     * at most 5 px on each axis, so a drag does not also count as a tap.
     */
    private boolean clickormove;
    /**
     * Null until the first release of the floating button. onConfigurationChanged does nothing to
     * the button while it is null.
     */
    private RelativeLayout.LayoutParams alertImgBtnParams;
    /**
     * Raw position of ACTION_DOWN, kept apart from lastX/lastY so the total travel can be measured
     * on release.
     */
    private int downX,downY;
    /**
     * Fallback until onWindowFocusChanged replaces it with the top of the visible display frame in
     * pixels.
     */
    private int titleHeight = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createTime = System.currentTimeMillis();
		setContentView(R.layout.activity_new_nearby_fragments_view);
		halfTransparentView = findViewById(R.id.viewId);
		fragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);
		CustomRelativeLayout container = (CustomRelativeLayout) findViewById(R.id.fragment_layout);
		// Each resize stores the new container size and the margins that keep a 60 dp square
		// inside it. For example, w = 1080 px at 3x density gives 60 dp = 180 px and maxLeftMargin
		// = 900.
		container.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				screenWidth = w;
				screenHeight = h;
				maxLeftMargin = w - Tools.dip2px(BaseSlideTabFragmentsActivity.this,60);
				maxTopMargin =  h - Tools.dip2px(BaseSlideTabFragmentsActivity.this,60);
			}
		});
		linearlayoutSearch = (LinearLayout) findViewById(R.id.linearlayout_search);
		linearlayoutSearch.setOnClickListener(this);

		mInflater = LayoutInflater.from(this);
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		pagerTabStrip = (PagerSlidingsTabStrip) findViewById(R.id.slidingTabStrip);
		pagerTabStrip.setOnClickTabListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		findViewById(R.id.btnBack).setOnClickListener(this);
		rightBtn = (ImageView) findViewById(R.id.map_btn);
		rightBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title);
		nearLeftImg = (ImageView) findViewById(R.id.near_left_img);
		llNearbyTitle = findViewById(R.id.ll_nearby_title);
		nearbyTitleTv = (TextView) findViewById(R.id.nearby_title);
		filterLayout = findViewById(R.id.filterLayout);
		searchIcon = (ImageView) findViewById(R.id.search_icon);
		filterBtn = findViewById(R.id.layout_filter);
		sortBtn = findViewById(R.id.layout_sort);
		commonTopLayout = findViewById(R.id.common_top_title_layout);
		commonSearchLayout = findViewById(R.id.common_search_view);
		// The search bar image is forced visible here, whatever the layout file sets.
		findViewById(R.id.search_img_bar).setVisibility(View.VISIBLE);
		searchTitle = (TextView) findViewById(R.id.searchtextview);
		searchTitle.setOnClickListener(this);
		findViewById(R.id.menu_list).setOnClickListener(this);
		// Starts the nearby-title lookup last, after nearbyTitleTv is bound, because the posted
		// message writes to that view.
		setMapCenter();
	}
	
	public void setMapCenter(){
		// The position calls run on zorroHandler's thread. Only the finished string crosses back
		// to the UI thread through mHandler, so no view is touched from this runnable.
		CommonApplication.zorroHandler.post(new Runnable() {	
			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
				// The search center and the current admin area are both set from the same position
				// before the center's name is read, so the name matches that position.
				CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
				CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
				centerName = CTopWnd.GetSearchCenterName();
				String nearbyTitle = Tools.formateString(R.string.sSearchAroundxxx, new Object[]{centerName});
				// obtainMessage carries the formatted title as msg.obj. handleMessage casts it
				// back to String.
				mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, nearbyTitle));
			}
		});
	}
	
	/**
	 * Each call adds the fragment without removing earlier ones, so repeated calls stack fragments
	 * in fragment_container. The container is made visible here because the two-array
	 * setFragmentTabs hides it.
	 */
	public void addFragment(Fragment f){
		fragmentContainer.setVisibility(View.VISIBLE);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.add(R.id.fragment_container, f);
		trans.commit();
	}
	
	/**
	 * Hides the normal top title bar and shows the search bar in its place with the given text.
	 * Nothing here restores the title bar.
	 */
	public void showSearchTitle(String title){
		commonTopLayout.setVisibility(View.GONE);
		commonSearchLayout.setVisibility(View.VISIBLE);
		searchTitle.setText(title);
	}
	
	public void hideSearchIcon(){
		if (searchIcon != null) {
			searchIcon.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void setTabLayoutGone(){
		// Looks the strip up by an id from the com.login R class rather than through
		// pagerTabStrip. The view is shown only if that lookup finds one.
		View stripTabView= findViewById(com.login.R.id.slidingTabStrip);
		if(stripTabView!=null){
			stripTabView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		// A page-time record is written only in release builds and only when a page name has been
		// set. The duration is the time since onCreate, for example 30000 ms for a pause 30 s
		// after creation.
		if (com.synoria.utils.VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName)) {
			RecordTools.insertPageRecord(pageName, System.currentTimeMillis() - createTime);
			pageName = "";
		}
		super.onPause();
        // Taken after super.onPause, so it reflects the position at the moment the page left the
        // foreground.
        mapCenterPoint = CTopWnd.GetPosition();
	}
	
	public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener){
		this.listener = listener;
		// The listener goes to the strip rather than straight to viewPager, and the field keeps a
		// reference to it.
		pagerTabStrip.setOnPageChangeListener(listener);
	}
	
	public void setTitleText(int resId){
		titleTv.setText(resId);
	}
	
	public void setTitleText(String title){
		titleTv.setText(title);
	}
	
	public void setNearTitleText(int resId){
		nearbyTitleTv.setText(resId);
	}
	
	public void setNearTitleText(String title){
		nearbyTitleTv.setText(title);
	}
	
	public void setNearTitleGone(){
		nearbyTitleTv.setVisibility(View.GONE);
		nearLeftImg.setVisibility(View.GONE);
	}
	
	public void setRightBtnShow(){
		rightBtn.setVisibility(View.VISIBLE);
	}
	
	public void setRightBtnGone(){
		rightBtn.setVisibility(View.GONE);
	}
	
	public void setRightBtnImg(int resId){
		rightBtn.setImageResource(resId);
	}

	/**
	 * A limit of exactly 1 hides both the pager and the tab strip. Any other value only sets the
	 * pager's offscreen limit.
	 */
	public void setOffscreenPageLimit(int limit){
		viewPager.setOffscreenPageLimit(limit);
		if (limit == 1) {
			viewPager.setVisibility(View.GONE);
			pagerTabStrip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Names-only variant. arrayNameTabs needs at least fragments.size() entries, and an empty
	 * entry leaves the layout's default text and size. With an empty list, no header is added and
	 * the division by count never runs.
	 */
	public void setFragmentTabs(List<Fragment> fragments, String[] arrayNameTabs) {
		int count = fragments.size();
		for(int i = 0; i < count; i++) {
			View view = mInflater.inflate(com.synoria.worldlist.R.layout.driver_tab_title_item, null);
			LinearLayout.LayoutParams layoutparams = null;
			// Width rule shared by every variant. Narrow rows split the screen evenly, for example
			// 3 tabs on 1080 px gives 360 px each. At or above the orientation's threshold, the
			// width is fixed at screen width / threshold.
			if (count >= portraitNumber && !isLandspace()) {
				layoutparams = new LinearLayout.LayoutParams(getScreenWidth()/ portraitNumber, LinearLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/ portraitNumber, LinearLayout.LayoutParams.FILL_PARENT));
			} else if (count >= landspaceNumber && isLandspace()) {
				layoutparams = new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/ landspaceNumber, LinearLayout.LayoutParams.FILL_PARENT));
			} else {
				// Evenly split case. The view's own FILL_PARENT params are replaced by the ones
				// passed to addView, so each header still gets getScreenWidth()/count.
				layoutparams = new LinearLayout.LayoutParams(getScreenWidth()/ count, LinearLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			}
			TextView textView = (TextView) view.findViewById(R.id.tab_name);
			if (!TextUtils.isEmpty(arrayNameTabs[i])) {
				textView.setText(arrayNameTabs[i]);
				textView.setTextSize(13);
			}
			tabLayout.addView(view, layoutparams);
		}
		// A new adapter is built on each call. Headers added by an earlier call remain in
		// tabLayout, because nothing is removed from it.
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
	}

	/**
	 * set fragment tab
	 * @param list fragment list
	 * @param resId image resources
	 * @param titleId title resource ids
	 * @param arrayNameTabs titles
	 * @param initialPosition initial pager item position
	 */
	public void setFragmentTabs(List<Fragment> list, int[] resId, int[] titleId, String[] arrayNameTabs, int initialPosition) {
		// A null or empty list leaves every view untouched. Otherwise the tab pager replaces
		// fragment_container on screen.
		if (list != null && list.size() > 0) {
			fragmentContainer.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			pagerTabStrip.setVisibility(View.VISIBLE);
			int count = list.size();
			for(int i = 0; i < count; i++) {
				View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);
				LinearLayout.LayoutParams layoutparams = null;
				if (count >= portraitNumber && !isLandspace()) {
					layoutparams = new LinearLayout.LayoutParams(getScreenWidth()/ portraitNumber, LinearLayout.LayoutParams.FILL_PARENT);
					view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/ portraitNumber, LinearLayout.LayoutParams.FILL_PARENT));
				} else if (count >= landspaceNumber && isLandspace()) {
					layoutparams = new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.FILL_PARENT);
					view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/ landspaceNumber, LinearLayout.LayoutParams.FILL_PARENT));
				} else {
					layoutparams = new LinearLayout.LayoutParams(getScreenWidth()/ count, LinearLayout.LayoutParams.FILL_PARENT);
					view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				}
				TextView textView = (TextView) view.findViewById(R.id.tab_name);
				// tabImg is overwritten for each header, so after the loop it refers to the last
				// tab's icon.
				tabImg = (ImageView) view.findViewById(R.id.tab_img);
				// Label precedence: a name at this index wins. Otherwise a non-zero titleId is
				// used, and otherwise the layout's default text stays. titleId is read only when
				// arrayNameTabs is null or shorter than the list.
				if (arrayNameTabs != null && i < arrayNameTabs.length) {
					textView.setText(arrayNameTabs[i]);
				} else if (!(titleId[i] == 0)) {
					textView.setText(titleId[i]);
				}
				// resId must have an entry for every fragment.
				tabImg.setImageResource(resId[i]);
				tabLayout.addView(view, layoutparams);
			}
			slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), list);
			viewPager.setAdapter(slidTabAdapter);
			pagerTabStrip.setViewPager(viewPager);
			// Selection is set after the strip is bound to the pager, so the strip can follow the
			// move to initialPosition.
			viewPager.setCurrentItem(initialPosition, true);
		}
	}

	//set Tab by brandName
	public void setFragmentTabs2(List<Fragment> list,String[] brandNames, int[] mTitleRid, String[] arrayNameTabs, int initialPosition) {
		// Unlike the other variants, this one has no null or empty check. brandNames needs an
		// entry per fragment, and mTitleRid is read only where arrayNameTabs has no entry.
		int count = list.size();
		for(int i = 0; i < count; i++) {
			View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);
			LinearLayout.LayoutParams layoutparams = null;
			if (count >= portraitNumber && !isLandspace()) {
				layoutparams = new LinearLayout.LayoutParams(getScreenWidth()/ portraitNumber, LinearLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/ portraitNumber, LinearLayout.LayoutParams.FILL_PARENT));
			} else if (count >= landspaceNumber && isLandspace()) {
				layoutparams = new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/ landspaceNumber, LinearLayout.LayoutParams.FILL_PARENT));
			} else {
				layoutparams = new LinearLayout.LayoutParams(getScreenWidth()/ count, LinearLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			}
			TextView textView = (TextView) view.findViewById(R.id.tab_name);
			tabImg = (ImageView) view.findViewById(R.id.tab_img);
			if (arrayNameTabs != null && i < arrayNameTabs.length) {
				textView.setText(arrayNameTabs[i]);
			} else if (!(mTitleRid[i] == 0)) {
				textView.setText(mTitleRid[i]);
			}
			// The icon comes from PoiLogic's brand picture for this brand name instead of a
			// drawable id.
			PoiLogic.getInstance().displayPoiBrandPic(this, brandNames[i], null, tabImg, true);
			tabLayout.addView(view, layoutparams);
		}
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(initialPosition, true);
	}
	/**
	 * Shows a badge count on the header at index, which must be an existing child of tabLayout. A
	 * count of 3 shows "3", and zero or a negative count clears and hides the badge.
	 */
	public void setUnreadCount(int index,long msgcount)
	{
		View tabLayout = this.tabLayout.getChildAt(index);
		TextView textView = (TextView) tabLayout.findViewById(R.id.unread_msg_number);
		if(msgcount > 0)
		{
			textView.setText(""+msgcount);
			textView.setVisibility(View.VISIBLE);
		}
		else {
			textView.setText("");
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * In this variant, the width is set only when the tab count reaches the orientation's
	 * threshold. Below it, no params are set, so the header is added with LinearLayout's default
	 * params instead of an even share. Both arrays need an entry per fragment.
	 */
	public void setFragmentTabs(List<Fragment> list, int[] resId, String[] arrayNameTabs, int initialPosition) {
		if (list != null && list.size() > 0) {
			int count = list.size();
			for(int i = 0; i < count; i++) {
				View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);
				if (count >= portraitNumber && !isLandspace()) {
					view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/ portraitNumber, LinearLayout.LayoutParams.FILL_PARENT));
				}
				if (count >= landspaceNumber && isLandspace()) {
					view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/ landspaceNumber, LinearLayout.LayoutParams.FILL_PARENT));
				}
				TextView textView = (TextView) view.findViewById(R.id.tab_name);
				tabImg = (ImageView) view.findViewById(R.id.tab_img);
				textView.setText(arrayNameTabs[i]);
				tabImg.setImageResource(resId[i]);
				tabLayout.addView(view);
			}
			slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), list);
			viewPager.setAdapter(slidTabAdapter);
			pagerTabStrip.setViewPager(viewPager);
			viewPager.setCurrentItem(initialPosition, true);
		}
	}
	
	public int getCurrItem() {
		return viewPager.getCurrentItem();
	}
	
	public void setCurrItem(int item) {
		// -1 is treated as no selection and leaves the current page unchanged.
		if (item != -1) {
			viewPager.setCurrentItem(item);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the search bar id is matched. Clicks on the other views that onCreate registers
		// fall through with no effect in this method.
		switch (v.getId()) {
			case R.id.linearlayout_search:
				Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
				break;
				
		}
	}
	
	/**
	 * res is indexed by tab position. Only the two given tabs are redrawn, such as the tabs being
	 * left and entered, and the others keep their icons.
	 */
	public void changeTabIcon(int res[], int index1, int index2) {
		LinearLayout tabLayout = (LinearLayout) this.tabLayout.getChildAt(index1);
		ImageView tabImg = (ImageView) tabLayout.findViewById(R.id.tab_img);
		tabImg.setImageResource(res[index1]);
		tabLayout = (LinearLayout) this.tabLayout.getChildAt(index2);
		tabImg = (ImageView) tabLayout.findViewById(R.id.tab_img);
		tabImg.setImageResource(res[index2]);
	}

	/**
	 * Same two-tab refresh as changeTabIcon, with brand pictures looked up by name through
	 * PoiLogic.
	 */
	public void changeTabIcon2(String[] brandNames, int index1, int index2) {
		LinearLayout tabLayout = (LinearLayout) this.tabLayout.getChildAt(index1);
		ImageView tabImg = (ImageView) tabLayout.findViewById(R.id.tab_img);
		PoiLogic.getInstance().displayPoiBrandPic(this, brandNames[index1], null, tabImg, true);

		tabLayout = (LinearLayout) this.tabLayout.getChildAt(index2);
		tabImg = (ImageView) tabLayout.findViewById(R.id.tab_img);
		PoiLogic.getInstance().displayPoiBrandPic(this, brandNames[index2], null, tabImg, true);
	}

	public PagerSlidingsTabStrip getTabStrip() {
		return pagerTabStrip;
	}
	
	public LinearLayout getTabLayout() {
		return tabLayout;
	}
	
	/**
	 * Returns the full display width, not the container width, so tab widths follow the screen
	 * even inside a smaller window.
	 */
	public int getScreenWidth() {
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        return display.getWidth();
    }
	
	 /**
	  * Reads the current resources configuration, so after onConfigurationChanged it reflects the
	  * new orientation.
	  */
	 public boolean isLandspace() {
        int ori = getResources().getConfiguration().orientation;   //get direction
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        // Tab headers are resized at once. The floating button is clamped later, in the runnable
        // below.
        changeWidth();

        // keep the floating button inside the resized layout
        Handler handler = new Handler();
        // The clamp uses maxLeftMargin and maxTopMargin, which onSizeChanged refreshes only after
        // the container is laid out at its new size. The 100 ms delay runs the clamp after that
        // layout instead of against the old bounds.
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                if(alertImgBtnParams!=null) {
                    int leftMargin = alertImgBtnParams.leftMargin;
                    int topMargin = alertImgBtnParams.topMargin;
                    Debuglog.i("buttonmargin", "leftMargin=" + leftMargin + ",topMargin=" + topMargin);
                    // Each margin is capped at its maximum. For example, a saved leftMargin of
                    // 1500 after a switch to a 1080 px wide container with maxLeftMargin 900
                    // becomes 900, and smaller margins stay as they are.
                    if (maxTopMargin <= topMargin) {
                        alertImgBtnParams.topMargin = maxTopMargin;
                    } else {
                        alertImgBtnParams.topMargin = topMargin;
                    }

                    if (maxLeftMargin <= leftMargin) {
                        alertImgBtnParams.leftMargin = maxLeftMargin;
                    } else {
                        alertImgBtnParams.leftMargin = leftMargin;
                    }
                    Debuglog.i("buttonmargin", "maxLeft=" + maxLeftMargin + ",maxTop=" + maxTopMargin + ",leftMargin=" + alertImgBtnParams.leftMargin + ",topMargin=" + alertImgBtnParams.topMargin);
                    alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
                    alertWinImg.setLayoutParams(alertImgBtnParams);
                }
            }
        }, 100);


    }

    /**
     * The window width is matched to the display first. Then every existing header is re-sized
     * with the same three-way rule that setFragmentTabs uses, so rotation moves rows between even
     * split and fixed width.
     */
    private void changeWidth() {
        Display display = getWindowManager(). getDefaultDisplay();
        WindowManager. LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();
        getWindow().setAttributes(params);
        //  then resize your views
        int count = tabLayout.getChildCount();
        for(int i = 0; i < count; i++) {
            if (count >= portraitNumber && !isLandspace()) {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LinearLayout.LayoutParams.FILL_PARENT));
            } else if (count >= landspaceNumber && isLandspace()) {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LinearLayout.LayoutParams.FILL_PARENT));
            } else {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/count, LinearLayout.LayoutParams.FILL_PARENT));
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The frame is read only when focus is gained, because the decor view has been laid out by
        // then. rectangle.top is the height taken above the visible area.
        if (hasFocus) {
            Rect rectangle= new Rect();
            Window window= getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            titleHeight= rectangle.top;
        }
    }

    public int getTitleHeight(){
        return titleHeight;
    }
    /**
     * The button background depends on the flag and the build type. isExpedia also selects the
     * type extra (5 or 6) sent with the agreement screen.
     */
    public void showFloatButton(final boolean isExpedia){
        alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        if(VersionDef.RELEASE_VERSION)
            alertWinImg.setBackgroundResource(isExpedia?R.drawable.partner_expedia:R.drawable.partner_viator);
        else
            alertWinImg.setBackgroundResource(isExpedia?R.drawable.partner_expedia_debug:R.drawable.partner_viator);

        // Returns false for every event, so the view's own click handling still runs after
        // ACTION_UP and reads the clickormove value set here.
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX= lastX;
                    downY= lastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //移动中动态设置位置
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;

                    // Each edge is clamped to the container while the width and height stay the
                    // same. For example, left = -20 with a 180 px wide view becomes left 0 and
                    // right 180.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }
                    // layout() moves the view only until the next layout pass. ACTION_UP converts
                    // the position into margins so that it lasts.
                    v.layout(left, top, right, bottom);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release within 5 px of the press on both axes counts as a tap. Down at
                    // (100,200) and up at (103,204) is a tap, while up at (150,200) is a drag.
                    if (Math.abs((int)(event.getRawX()-downX))<=5 && Math.abs((int) (event.getRawY()-downY))<=5 )
                        clickormove= true;
                    else
                        clickormove= false;

                    // The params are rebuilt at the fixed 60 dp size with margins equal to the
                    // current position. The same object is kept for the clamp in
                    // onConfigurationChanged.
                    alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(BaseSlideTabFragmentsActivity.this, 60), Tools.dip2px(BaseSlideTabFragmentsActivity.this, 60));
                    alertImgBtnParams.leftMargin = v.getLeft();
                    alertImgBtnParams.topMargin = v.getTop();
                    Debuglog.i("buttonmargin", "onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
                    alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                    v.setLayoutParams(alertImgBtnParams);
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        alertWinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement screen only for a tap. After a drag, clickormove is false,
                // so the click that follows the release does nothing.
                if(clickormove){
                    Intent intent = new Intent(BaseSlideTabFragmentsActivity.this, UserAgreementActivity.class);
                    intent.putExtra("type", isExpedia?5:6);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClickTab(View tabView,int nPageIndex, List<View> listTabHeader, int resreved) {
        // Requires at least four headers: get(3) runs before any other check. Only the first three
        // image views are checked for null.
        if(listTabHeader ==null)
            return;
        ImageView imageView1 = (ImageView) listTabHeader.get(0).findViewById(R.id.tab_img);
        ImageView imageView2 = (ImageView) listTabHeader.get(1).findViewById(R.id.tab_img);
        ImageView imageView3 = (ImageView) listTabHeader.get(2).findViewById(R.id.tab_img);
        ImageView imageView4 = (ImageView) listTabHeader.get(3).findViewById(R.id.tab_img);
        if (imageView1 == null || imageView2 == null || imageView3 == null) {
            return;
        }
        // The selected page's icon gets its selected drawable and the other three are reset to
        // their normal ones. Indexes above 3 leave all icons unchanged.
        switch (nPageIndex) {
            case 0:
                imageView1.setImageResource(R.drawable.icon_viator_all_selected);
                imageView2.setImageResource(R.drawable.z_950);
                imageView3.setImageResource(R.drawable.icon_viator_todo);
                imageView4.setImageResource(R.drawable.icon_mytrip);
                break;
            case 1:
                imageView1.setImageResource(R.drawable.icon_viator_all);
                imageView2.setImageResource(R.drawable.z_950_selected);
                imageView3.setImageResource(R.drawable.icon_viator_todo);
                imageView4.setImageResource(R.drawable.icon_mytrip);
                break;
            case 2:
                imageView1.setImageResource(R.drawable.icon_viator_all);
                imageView2.setImageResource(R.drawable.z_950);
                imageView3.setImageResource(R.drawable.icon_viator_todo_selected);
                imageView4.setImageResource(R.drawable.icon_mytrip);
                break;
            case 3:
                imageView1.setImageResource(R.drawable.icon_viator_all);
                imageView2.setImageResource(R.drawable.z_950);
                imageView3.setImageResource(R.drawable.icon_viator_todo);
                imageView4.setImageResource(R.drawable.icon_mytrip_b);
                break;
            default:
                break;
        }
    }
}
