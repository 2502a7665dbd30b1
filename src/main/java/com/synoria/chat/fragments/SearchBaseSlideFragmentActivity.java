/*
 * Base activity for a search screen that shows either a single fragment container or a ViewPager
 * of fragments with a row of header views, under a top bar that switches between a search keyword
 * and a plain title. onCreate binds the views and then calls setMapCenter, which reads the current
 * position from CTopWnd, has MapCenterLogic fill the nearby title and city label, and fetches the
 * search-center name on CommonApplication.zorroHandler. The setFragmentTabs family inflates one
 * header per fragment into tabLayout and sizes it from screen width and orientation. It then binds
 * a new PagerSlidingTabAdapter to viewPager and links pagerTabStrip to it, and changeWidth
 * reapplies the same width rule after a configuration change. An optional draggable floating
 * button keeps its last position in alertImgBtnParams, clamped to the size the root layout
 * reports.
 */
package com.synoria.chat.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchCenterAndCity;
import com.synoria.views.MarqueeTextView;
import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.map.EditMomentActivity;
import com.synoria.map.SwitchCityActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnReadUtils;
import com.synoria.utils.VersionDef;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.views.PopView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement initFilterCondtion, which setMapCenter(boolean) calls on the UI thread
 * once the city id for the current position is known. The activity is its own click listener and
 * also receives tab-click and tab-colour callbacks from the sliding strip.
 */
public abstract class SearchBaseSlideFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,PagerSlidingTabView.OnClickTabListener,PagerSlidingTabView.OnSlideViewChangeTabColourListener{
    public LinearLayout topLayout;
    private LinearLayout fragmentContainer;
    /**
     * Tab count at or above which each header gets a fixed width in landscape, namely screen width
     * divided by this value; below it the screen is split equally. For example 8 tabs on a 1600 px
     * wide display give 200 px per header.
     */
    public int landspaceNumber = 8;
    /**
     * Same threshold for portrait: 5 or more tabs on a 1080 px display give 216 px each, so with 6
     * tabs the headers add up to 1296 px, wider than the display.
     */
    public int portraitNumber = 5;
    /**
     * Overlay bound to R.id.viewId; a click on it hides it (see onClick).
     */
    public PopView halfTransparentView;
    public LinearLayout tabLayout;
    private PagerSlidingTabView pagerTabStrip;
    private ViewPager.OnPageChangeListener listener;
    public View btnback;
    private LayoutInflater mInflater;
    /**
     * Every header inflated by a tab builder is appended here, and no method in this class removes
     * entries, so calling a builder twice keeps the earlier headers in the list.
     */
    List<View> views = new ArrayList<View>();
    public PagerSlidingTabAdapter slidTabAdapter;
    /**
     * Last position read from CTopWnd.GetPosition by either setMapCenter overload; the boolean
     * overload assigns it on the zorroHandler thread rather than the UI thread.
     */
    public MPoint mPoint;
    /**
     * Snapshot of CTopWnd.GetPosition taken each time the activity pauses; this class only writes
     * it.
     */
    public MPoint mapCenterPoint;
    private RelativeLayout relativeLayout,relativeLayout1;
    public MarqueeTextView searchTitle;
    private ImageView nearLeftImg;
    public View llNearbyTitle;
    public MarqueeTextView nearbyTitleTv;
    public  View sortBtn,sendrelease,sendMomentBtn,filterBtn,filterLayout,searchTitleLayout;
    private View commonTopTitleView;
    private TextView commonTopTitle;
    public ImageView searchIcon;
    /**
     * Assigned from a runnable posted to zorroHandler by both setMapCenter overloads, so it is
     * null or stale until that runnable has run.
     */
    public String centerName;
    private MarqueeTextView cityValue;

    public ViewPager viewPager;

    private final int SET_NEARBY_TITLE = 1;
    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity; a
     * SET_NEARBY_TITLE message must carry a String in obj, and any other what value is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SET_NEARBY_TITLE) {
                setNearTitleText((String) msg.obj);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the shared back handling, and the event then still goes to
        // super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK) {

            JumpUtils.dealBackLogic(this);
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search_slide);
        topLayout=(LinearLayout) findViewById(R.id.common_top_title_layout);
        Tools.setStatusBarStyle(this,0,true);
        halfTransparentView=(PopView)findViewById(R.id.viewId);
        halfTransparentView.setOnClickListener(this);
        fragmentContainer=(LinearLayout)findViewById(R.id.fragment_container);
        // The root layout reports its size here. The width and height bound the floating button
        // while it is dragged, and subtracting Tools.dip2px(60), the button size set on ACTION_UP,
        // gives the largest margins that keep it inside. If dip2px(60) returns 180 on a 1080 x
        // 1920 layout, maxLeftMargin is 900 and maxTopMargin 1740.
        CustomRelativeLayout customRelativeLayout=(CustomRelativeLayout) findViewById(R.id.fragment_layout);
        customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw,
                                      int oldh) {
                screenWidth = w;
                screenHeight = h;
                maxLeftMargin= screenWidth- Tools.dip2px(SearchBaseSlideFragmentActivity.this,60);
                maxTopMargin = screenHeight- Tools.dip2px(SearchBaseSlideFragmentActivity.this,60);
            }
        });



        mInflater = LayoutInflater.from(this);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        pagerTabStrip = (PagerSlidingTabView) findViewById(R.id.slidingTabStrip);
        pagerTabStrip.setOnClickTabListener(this);
        pagerTabStrip.setOnSlideViewChangeTabColourListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The shared layout's menu and map buttons are hidden; this screen shows only the back
        // button on that side.
        findViewById(R.id.btnMenuView).setVisibility(View.GONE);
        findViewById(R.id.map_img).setVisibility(View.GONE);
        btnback=findViewById(R.id.btn_back);
        btnback.setVisibility(View.VISIBLE);
        btnback.setOnClickListener(this);

        nearLeftImg = (ImageView) findViewById(R.id.left_image);
        llNearbyTitle = findViewById(R.id.ll_nearby_title);
        nearbyTitleTv = (MarqueeTextView) findViewById(R.id.nearby_title);
        cityValue = (MarqueeTextView) findViewById(R.id.tv_city_value);
        findViewById(R.id.ll_select_city).setOnClickListener(this);
        // Bound to the same view id as nearLeftImg, so both fields refer to one ImageView.
        searchIcon=(ImageView)findViewById(R.id.left_image);
        searchTitle= (MarqueeTextView) findViewById(R.id.search_textview);
        searchTitle.setOnClickListener(this);
        filterLayout=findViewById(R.id.filterLayout);
        filterBtn=findViewById(R.id.layout_filter);
        sendrelease=findViewById(R.id.layout_release);
        sendMomentBtn=findViewById(R.id.ll_send_moment);

        sortBtn=findViewById(R.id.layout_sort);
        searchTitleLayout=findViewById(R.id.search_title_layout);

        commonTopTitle=(TextView)findViewById(R.id.tv_top_title);
        commonTopTitleView=findViewById(R.id.fl_top_title);

        // Must come after nearbyTitleTv and cityValue are bound, because setMapCenter hands both
        // views to MapCenterLogic.
        setMapCenter();
    }
    /**
     * Switches the top bar to a plain title and hides the search layout. The icon is made
     * INVISIBLE rather than GONE, so it keeps its space. showSearchTopTitle undoes this.
     */
    public void showCommonTitle(String title)
    {
        commonTopTitle.setText(title);
        commonTopTitleView.setVisibility(View.VISIBLE);
        searchTitleLayout.setVisibility(View.GONE);
        if(searchIcon!=null)
            searchIcon.setVisibility(View.INVISIBLE);
    }
    /**
     * Reverse of showCommonTitle: shows the icon and the search layout with the keyword and hides
     * the plain title.
     */
    public void showSearchTopTitle(String keyword)
    {
        if(searchIcon!=null)
            searchIcon.setVisibility(View.VISIBLE);
        commonTopTitleView.setVisibility(View.GONE);
        searchTitleLayout.setVisibility(View.VISIBLE);
        searchTitle.setText(keyword);
    }

    /**
     * 设置地图中心
     */
    public void setMapCenter() {
        // The position is read at once on the calling thread, but the center name is fetched later
        // on zorroHandler, so centerName read right after this call may still hold the previous
        // value.
        mPoint = CTopWnd.GetPosition();
        MapCenterLogic.getInstance().SetMapCenterName(this, mPoint, nearbyTitleTv,cityValue);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                centerName = CTopWnd.GetSearchCenterName();
            }
        });
    }
    /**
     * Unlike the no-argument overload, this moves the search center and current admin area to the
     * current position. All the CTopWnd calls run on zorroHandler; the code then returns to the UI
     * thread to update the city label and nearby title and to pass the city id to
     * initFilterCondtion. The method returns before any of this has happened.
     */
    public void setMapCenter(final boolean isChangeMapCenter) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                centerName = CTopWnd.GetSearchCenterName();
                final SearchCenterAndCity searchCenterAndCity = CTopWnd.GetSearchCenterAndCity(mPoint.x, mPoint.y);
                // The nearby title comes from the sSearchAroundxxx format string with the
                // search-center name filled in.
                final String searchAroundxxx = Tools.formateString(R.string.sSearchAroundxxx, searchCenterAndCity.searchcentername);
                final int cityId = CTopWnd.GetPackageIdByPt(mPoint.x, mPoint.y);
                // View updates and the subclass hook have to run on the UI thread, hence the hop
                // back from the zorroHandler thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(cityValue!=null){
                            cityValue.setText(searchCenterAndCity.cityname);
                        }
                        setNearTitleText(searchAroundxxx);
                        initFilterCondtion(cityId,isChangeMapCenter);
                    }
                });

            }
        });
    }

    /**
     * Called on the UI thread by setMapCenter(boolean) with the package id for the current point
     * and the caller's flag unchanged.
     */
    public abstract void initFilterCondtion(int cityId,boolean isChangeMapCenter);

    /**
     * Shows the container and adds the fragment on top of any already in it; nothing is replaced.
     * The transaction is not added to the back stack, and the FragmentManager applies commit
     * asynchronously.
     */
    public void addFragment(Fragment fragment)
    {
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }
    /**
     * INVISIBLE keeps the icon's space in the title bar.
     */
    public void hideSearchIcon()
    {
        if(searchIcon!=null){
            searchIcon.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onResume() {

        super.onResume();
    }
    /**
     * Looks the strip up again by id, so it hides the same view as pagerTabStrip and does nothing
     * if the layout lacks it.
     */
    public void setTabLayoutGone() {
        View view = findViewById(R.id.slidingTabStrip);
        if (view != null) view.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Stores the position each time the activity pauses.
        mapCenterPoint=CTopWnd.GetPosition();
    }

    /**
     * The listener is registered on pagerTabStrip, not on viewPager directly; the copy kept in the
     * listener field is not read again by this class.
     */
    public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener){
        this.listener  = listener;
        pagerTabStrip.setOnPageChangeListener(listener);
    }

    /**
     * Both overloads do nothing when the layout has no nearby_title view and nearbyTitleTv is
     * therefore null.
     */
    public void setNearTitleText(int resid)
    {
        if (nearbyTitleTv != null) nearbyTitleTv.setText(resid);
    }

    public void setNearTitleText(String text)
    {
        if (nearbyTitleTv != null) nearbyTitleTv.setText(text);
    }


    /**
     * Passing exactly 1 also hides the pager and the strip; other values only set how many
     * neighbouring pages ViewPager keeps, and they do not make hidden views visible again.
     */
    public void setOffscreenPageLimit(int limit)
    {
        viewPager.setOffscreenPageLimit(limit);
        if (limit==1)
        {
            viewPager.setVisibility(View.GONE);
            pagerTabStrip.setVisibility(View.GONE);
        }

    }

    /**
     * Builds text-only headers from driver_tab_title_item. Unlike the other builders it changes no
     * visibility and sets no current page. titles must have at least as many entries as fragments,
     * and an empty title leaves the layout's default text. An empty list adds no headers and binds
     * an adapter with no pages.
     */
    public void setFragmentTabs(List<Fragment> fragments, String[]titles) {
        int size=fragments.size();
        for (int i = 0; i <size; i++) {
            View view = mInflater.inflate(R.layout.driver_tab_title_item, null);
            views.add(view);
            // Width rule shared by the builders: in portrait with 5 or more tabs, or in landscape
            // with 8 or more, each header takes a fixed fraction of the display; otherwise the
            // display is split equally. For example 3 tabs on a 1080 px display get 360 px each,
            // and 6 portrait tabs get 216 px each.
            int tabWidth;
            if(size >= portraitNumber && !isLandspace()) {

                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth()/portraitNumber;
            }
            else if(size >= landspaceNumber && isLandspace()) {
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth()/landspaceNumber;
            }
            else{
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth() / size;
            }
            TextView titleText = (TextView) view.findViewById(R.id.tab_name);
            if(!TextUtils.isEmpty(titles[i])){
                titleText.setText(titles[i]);
                titleText.setTextSize(13);
            }
            // The params passed to addView take the place of those set on the view above, so
            // tabWidth decides the header's width.
            tabLayout.addView(view, new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A new adapter is created on every call, and setViewPager comes after setAdapter, so the
        // strip is linked to the pager with its new adapter in place.
        slidTabAdapter=new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
    }
    /**
     * Swaps the single-fragment container for the pager and strip, with nearby_tab_title_item
     * headers whose badge area and icon are hidden and whose text is 15 sp. A null or empty list
     * returns before any view changes. The pager always opens on the first page.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setFragmentReviewTabs(List<Fragment> fragments, int[] textIds, String[]titles) {
        if(fragments==null||fragments.size()<=0)
            return;
        fragmentContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        pagerTabStrip.setVisibility(View.VISIBLE);
        int size=fragments.size();
        for (int i = 0; i <size; i++) {
            View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);
            // The shared relativeLayout field is overwritten for each header, so after the loop it
            // refers to the last header's badge area.
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            relativeLayout.setVisibility(View.GONE) ;
            views.add(view);
            int tabWidth;
            if(size >= portraitNumber && !isLandspace()) {

                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth()/portraitNumber;
            }
            else if(size >= landspaceNumber && isLandspace()) {
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth()/landspaceNumber;
            }
            else{
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth() / size;
            }
            TextView titleText = (TextView) view.findViewById(R.id.tab_name);
            ImageView tabImg = (ImageView)view.findViewById(R.id.tab_img);
            relativeLayout.setVisibility(View.GONE) ;
            titleText.setTextSize(15);
            tabImg.setVisibility(View.GONE) ;
            // A title comes from titles where it has an entry for this index, otherwise from
            // textIds, where 0 leaves the default text. With 3 fragments and two titles, the third
            // header uses textIds[2]; if titles is null, textIds must cover every fragment.
            if(titles!=null&&i<titles.length){
                titleText.setText(titles[i]);
            }else{
                if(textIds[i] != 0) {
                    titleText.setText(textIds[i]);
                }
            }
            tabLayout.addView(view, new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        slidTabAdapter=new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0,true);
    }

    /**
     * Works like setFragmentReviewTabs, but it gives the strip a fixed 40 dp height, leaves the
     * header icons as the layout has them, hides the whole strip when SignupClickedAt is 0 and
     * chooses the opening page from SignupClickedAt.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setFragmentFollollowTabs(List<Fragment> fragments, int[] textIds, String[]titles, int SignupClickedAt) {
        if(fragments==null||fragments.size()<=0)
            return;
        fragmentContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        pagerTabStrip.setVisibility(View.VISIBLE);
        int size=fragments.size();
        for (int i = 0; i <size; i++) {
            View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            relativeLayout.setVisibility(View.GONE) ;
            // The strip's params are set on every pass with the same values: full width and
            // Tools.dp2Px(this,40) high.
            LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dp2Px(this,40));
            pagerTabStrip.setLayoutParams(params);
            views.add(view);
            int tabWidth;
            if(size >= portraitNumber && !isLandspace()) {

                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth()/portraitNumber;
            }
            else if(size >= landspaceNumber && isLandspace()) {
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth()/landspaceNumber;
            }
            else{
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth() / size;
            }
            // Overrides the VISIBLE set above: a value of 0 leaves the strip hidden.
            if (SignupClickedAt == 0)
                pagerTabStrip.setVisibility(View.GONE);
            TextView titleText = (TextView) view.findViewById(R.id.tab_name);
            ImageView tabImg = (ImageView)view.findViewById(R.id.tab_img);
            relativeLayout.setVisibility(View.GONE) ;
            titleText.setTextSize(15);
            if(titles!=null&&i<titles.length){
                titleText.setText(titles[i]);
            }else{
                if(textIds[i] != 0) {
                    titleText.setText(textIds[i]);
                }
            }

            tabLayout.addView(view, new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        slidTabAdapter=new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        // Opening page by SignupClickedAt: 1 and 2 open pages 0 and 1, 3 and 6 open page 0, 4
        // opens page 2 and 5 opens page 3. Any other value, including 0, leaves the page as the
        // adapter set it. ViewPager clamps a page beyond the last to the last page.
        if (SignupClickedAt == 1 || SignupClickedAt == 2) {
            viewPager.setCurrentItem(SignupClickedAt - 1, true);
        }

        if (SignupClickedAt == 3) {
            viewPager.setCurrentItem(0, true);
        }
        if (SignupClickedAt == 4) {
            viewPager.setCurrentItem(2, true);
        }
        if (SignupClickedAt == 5) {
            viewPager.setCurrentItem(3, true);
        }
        if (SignupClickedAt == 6) {
            viewPager.setCurrentItem(0, true);
        }
    }
    /**
     * Same headers and title rule as the image-id setFragmentTabs, but the strip is hidden.
     * imageIds must have an entry for every fragment, and ViewPager clamps currentItem into the
     * page range.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setNewMomentTabs(List<Fragment> fragments, int[] imageIds, int[] textIds, String[]titles,int currentItem) {
        if(fragments==null||fragments.size()<=0)
            return;
        fragmentContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        pagerTabStrip.setVisibility(View.GONE);
        int size=fragments.size();
        for (int i = 0; i <size; i++) {
            View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);

            views.add(view);
            int tabWidth;
            if(size >= portraitNumber && !isLandspace()) {

                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth()/portraitNumber;
            }
            else if(size >= landspaceNumber && isLandspace()) {
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth()/landspaceNumber;
            }
            else{
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth() / size;
            }
            TextView titleText = (TextView) view.findViewById(R.id.tab_name);
            ImageView tabImg = (ImageView)view.findViewById(R.id.tab_img);
            if(titles!=null&&i<titles.length){
                titleText.setText(titles[i]);
            }else{
                if(textIds[i] != 0) {
                    titleText.setText(textIds[i]);
                }
            }
            tabImg.setImageResource(imageIds[i]);
            tabLayout.addView(view, new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        slidTabAdapter=new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currentItem, true);
    }

    /**
     * Icon-and-text headers. Each icon comes from imageIds[i], so imageIds must be at least as
     * long as the fragment list; titles fall back to textIds as in setFragmentReviewTabs, with 0
     * leaving the default text.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setFragmentTabs(List<Fragment> fragments, int[] imageIds, int[] textIds, String[]titles,int currentItem) {
        if(fragments==null||fragments.size()<=0)
            return;
        fragmentContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        pagerTabStrip.setVisibility(View.VISIBLE);
        int size=fragments.size();
        for (int i = 0; i <size; i++) {
            View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);

            views.add(view);
            int tabWidth;
            if(size >= portraitNumber && !isLandspace()) {

                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth()/portraitNumber;
            }
            else if(size >= landspaceNumber && isLandspace()) {
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth()/landspaceNumber;
            }
            else{
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tabWidth = getScreenWidth() / size;
            }
            TextView titleText = (TextView) view.findViewById(R.id.tab_name);
            ImageView tabImg = (ImageView)view.findViewById(R.id.tab_img);
            if(titles!=null&&i<titles.length){
                titleText.setText(titles[i]);
            }else{
                if(textIds[i] != 0) {
                    titleText.setText(textIds[i]);
                }
            }
            tabImg.setImageResource(imageIds[i]);
            tabLayout.addView(view, new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        slidTabAdapter=new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currentItem, true);
    }
    /**
     * position indexes the children of tabLayout, and that child must contain unread_msg_number;
     * getChildAt returns null for an index out of range, which makes the lookup throw. A count of
     * 0 or less hides the badge; the text comes from UnReadUtils.adjustUnReadCount.
     */
    public void setUnreadCount(int position, long count) {
        TextView tvCount = (TextView) tabLayout.getChildAt(position).findViewById(R.id.unread_msg_number);
        tvCount.setText(UnReadUtils.adjustUnReadCount(count));
        tvCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * titles and imageIds must each cover every fragment; there is no fallback to text ids. This
     * builder leaves the visibility of the pager, strip and container as it is.
     */
    public void setFragmentTabs(
            List<Fragment> fragments,
            int[] imageIds,
            String[]titles, int currentItem) {
        if(fragments==null||fragments.size()<=0)
            return;
        int size=fragments.size();
        for (int i = 0; i <size; i++) {
            View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);
            views.add(view);
            // The two width checks are separate ifs, but one needs portrait and the other
            // landscape, so at most one applies. When neither threshold is met, the header,
            // inflated with a null parent and so without params, gets the LinearLayout's default
            // params from addView.
            if(size >= portraitNumber && !isLandspace()) {
                view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }if(size >= landspaceNumber && isLandspace()) {
            view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }

            TextView titleText = (TextView) view.findViewById(R.id.tab_name);
            ImageView tabImg = (ImageView)view.findViewById(R.id.tab_img);
            titleText.setText(titles[i]);
            tabImg.setImageResource(imageIds[i]);
            tabLayout.addView(view);
        }
        slidTabAdapter=new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currentItem, true);
    }
    /**
     * Index of the page the pager currently shows; it matches the header index in tabLayout
     * because both are built in the same order.
     */
    public int getCurrItem() {
        return viewPager.getCurrentItem();
    }
    /**
     * An index of -1 leaves the current page unchanged; any other value goes to ViewPager, which
     * clamps it into range.
     */
    public void setCurrItem(int index) {
        if (index != -1)
            viewPager.setCurrentItem(index);
    }
    @Override
    public void onClick(View v) {
        // The switch handles the moment button: it opens the editor with style 9 only when
        // UserLogic.isLoginSuccess passes. onCreate does not register that button, so the click
        // arrives here only if a subclass or the layout wires it to this listener. The if-chain
        // after it handles back, city selection and the overlay, and each id matches at most one
        // branch.
        switch (v.getId()) {
            case R.id.imageview_sead_moment:
                if (UserLogic.isLoginSuccess(SearchBaseSlideFragmentActivity.this, null)) {
                    Intent intent = new Intent(SearchBaseSlideFragmentActivity.this, EditMomentActivity.class);
                    intent.putExtra("style", 9);
                    startActivity(intent);
                }
                break;
        }
        if (v.getId() == R.id.btn_back) {
            JumpUtils.dealBackLogic(this);
        } else if (v.getId() == R.id.ll_select_city) {
            SwitchCityActivity.actionStart(SearchBaseSlideFragmentActivity.this);
        }
        else if (v.getId() == R.id.viewId) {
            halfTransparentView.setVisibility(View.GONE);
        }
    }
    /**
     * Resets the icons of the two headers at index1 and index2 from imageIds at the same indexes;
     * passing the same index twice just sets one icon. Each of those children must be a
     * LinearLayout holding tab_img, or the cast or lookup fails.
     */
    public void changeTabIcon(int[] imageIds,int index1, int index2){
        LinearLayout linearLayout=(LinearLayout) tabLayout.getChildAt(index1);
        ImageView imageView= (ImageView) linearLayout.findViewById(R.id.tab_img);
        imageView.setImageResource(imageIds[index1]);

        linearLayout=(LinearLayout) tabLayout.getChildAt(index2);
        imageView= (ImageView) linearLayout.findViewById(R.id.tab_img);
        imageView.setImageResource(imageIds[index2]);

    }
    public PagerSlidingTabView getTabStrip() {
        return pagerTabStrip;
    }

    public LinearLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Width in pixels of the default display as Display.getWidth reports it, which follows the
     * current rotation and so changes after a turn.
     */
    public int getScreenWidth() {
        Window window = getWindow();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();

        return display.getWidth();
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts; portrait and undefined both return false and fall under
     * the portrait threshold.
     */
    public boolean isLandspace() {
        boolean isLandspace = false;
        Configuration mConfiguration = getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE)
            isLandspace = true;

        return isLandspace;
    }
    /**
     * Runs only for configuration changes the activity handles itself. The headers are resized at
     * once. After 100 ms the stored margins of the floating button are clamped to maxLeftMargin
     * and maxTopMargin, which onSizeChanged updates when the root layout gets its new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeWidth();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // alertImgBtnParams is created only on ACTION_UP, so a button that has never been
                // dragged is left alone.
                if(alertImgBtnParams!=null){
                    int leftMargin= alertImgBtnParams.leftMargin;
                    int topMargin=alertImgBtnParams.topMargin;
                    Debuglog.i("buttonmargin","leftMargin="+leftMargin+",topMargin="+topMargin);
                    // Clamping example: after turning to a 1920 x 1080 layout with a 180 px
                    // button, maxTopMargin is 900, so a stored topMargin of 1500 becomes 900 while
                    // a leftMargin of 700 stays, being below the max of 1740.
                    if(maxTopMargin<=topMargin)
                        alertImgBtnParams.topMargin=maxTopMargin;
                    else
                        alertImgBtnParams.topMargin=topMargin;
                    if(maxLeftMargin<=leftMargin)
                        alertImgBtnParams.leftMargin=maxLeftMargin;
                    else
                        alertImgBtnParams.leftMargin=leftMargin;
                    Debuglog.i("buttonmargin","maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+ alertImgBtnParams.leftMargin+",topMargin="+ alertImgBtnParams.topMargin);
                    alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
                    alertWinImg.setLayoutParams(alertImgBtnParams);
                }
            }
        },100);


    }
    /**
     * Sets the window width to the display width, then reapplies the header width rule to every
     * child of tabLayout based on the child count. Here the equal split is set directly on each
     * header. An empty tabLayout skips the loop, so the division by count never sees 0.
     */
    private void changeWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();

        getWindow().setAttributes(lp);
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (count >= portraitNumber && !isLandspace()) {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / portraitNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            } else if (count >= landspaceNumber && isLandspace()) {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / count,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }
    /**
     * Size reported by the root layout's onSizeChanged; both stay 0 until the first report.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Largest margins that keep a Tools.dip2px(60) square button inside the root layout.
     */
    private int maxLeftMargin, maxTopMargin;
    /**
     * The floating button's position after its last drag, stored as margins; null until the first
     * ACTION_UP.
     */
    private RelativeLayout.LayoutParams  alertImgBtnParams;

    /**
     * Each time the window gains focus, the top of its visible display frame, the space taken
     * above it by system decoration, is stored as titleHeight.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            titleHeight = rect.top;
        }
    }

    /**
     * 60 until the first focus gain replaces it.
     */
    private int titleHeight = 60;
    public int getTitleHeight()
    {
        return titleHeight;
    }

    /**
     * Shows and wires up the draggable button. The touch listener moves it with the finger and
     * records where it ends, and it returns false so that the click listener still receives the
     * gesture. The click listener acts only when the touch listener judged the gesture a click.
     * The flag picks the background and the type extra, 5 or 6, sent to UserAgreementActivity.
     */
    public void showFloatButton(final boolean bExpedia)
    {
        alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        // Release and non-release builds differ only in the drawable used when the flag is true.
        if(VersionDef.RELEASE_VERSION){
            alertWinImg.setBackgroundResource(bExpedia? R.drawable.partner_expedia: R.drawable.partner_viator);
        }
        else{
            alertWinImg.setBackgroundResource(bExpedia? R.drawable.partner_expedia_debug: R.drawable.partner_viator);
        }
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used so the deltas do not shift while the
                        // view moves under the finger.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves by the finger's travel since the last event and clamps to the root
                        // layout's size. With screenWidth 1080 and a 180 px button, a left of 950
                        // gives right 1130, which is pulled back to right 1080 and left 900.
                        int dx =(int) event.getRawX() - lastX;
                        int dy =(int) event.getRawY() - lastY;
                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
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
                        // layout() moves the view without changing its layout params, so the next
                        // layout pass would put it back; ACTION_UP therefore writes the position
                        // into params.
                        v.layout(left, top, right, bottom);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        int offsetX = Math.abs((int) (event.getRawX() - downX));
                        int offsetY = Math.abs((int) (event.getRawY() - downY));
                        // A release within 5px of the press counts as a click, not a drag
                        if (offsetX <=5 && offsetY <=5) {
                            clickormove = true;
                        } else {
                            clickormove = false;
                        }
                        // New 60 dip square params with margins from the dragged position, also
                        // kept for the clamp in onConfigurationChanged; they are RelativeLayout
                        // params, so the button's parent must be a RelativeLayout.
                        alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(SearchBaseSlideFragmentActivity.this,60), Tools.dip2px(SearchBaseSlideFragmentActivity.this,60));
                        alertImgBtnParams.leftMargin = v.getLeft();
                        alertImgBtnParams.topMargin = v.getTop();
                        Debuglog.i("buttonmargin","onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
                        alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                        v.setLayoutParams(alertImgBtnParams);
                        break;

                    default:
                        break;
                }
                // Returning false lets the view's own touch handling run after this listener, so
                // clickormove is already set when the click listener fires on release.
                return false;
            }
        });

        alertWinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A release more than 5 px from the press on either axis leaves clickormove false,
                // so moving the button does not open the agreement screen.
                if (clickormove) {
                    Intent intent = new Intent(SearchBaseSlideFragmentActivity.this, UserAgreementActivity.class);
                    intent.putExtra("type",bExpedia? 5: 6);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * lastX and lastY hold the raw coordinates of the previous touch event; downX and downY hold
     * those of the initial press.
     */
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    /**
     * True when the last release was within 5 px of its press on both axes; false until a gesture
     * ends.
     */
    private boolean clickormove;
    public ImageButton alertWinImg;

    /**
     * Empty here, so tab clicks from the strip do nothing unless a subclass overrides this.
     */
    @Override
    public void onClickTab(View view, int position, List<View> viewList, int preposition) {

    }

    /**
     * Also empty, so slides between tabs trigger no colour change unless a subclass overrides it.
     */
    @Override
    public void OnSlideViewChangeTabColour(int position, int preposition,
                                           List<View> viewList) {}



}
