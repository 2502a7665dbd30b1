/*
 * Builds a screen where a ViewPager of fragments sits under a row of tab title views in tabLayout,
 * with a sliding tab strip linked to the pager. Each setFragmentTabs variant inflates one title
 * view per fragment, sizes it from the screen width and the portrait or landscape thresholds, then
 * wraps the fragments in a PagerSlidingTabAdapter and hands the pager to the strip; changeWidth
 * repeats the sizing after a configuration change. onCreate looks up the views and then calls
 * setMapCenter, which posts work to CommonApplication.zorroHandler and returns the formatted
 * nearby title through mHandler. An optional draggable floating button keeps its position in
 * alertImgBtnParams, which is clamped after rotation. In release builds onPause records the time
 * since creation under the current page name.
 */
package com.synoria.map.fragments;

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
 * Base activity that shows fragments in a ViewPager with a sliding tab strip.
 */
public class BaseSlideTabFragmentActivity extends BaseFragmentActivity implements
        View.OnClickListener, PagerSlidingTabView.OnClickTabListener {

    /**
     * Replaced by every tab-building call, so it always wraps the most recently supplied fragment
     * list.
     */
    public PagerSlidingTabAdapter slidTabAdapter;
    /**
     * Holds one inflated title view per tab in pager order, so setUnreadCount, changeTabIcon and
     * changeWidth can find a tab by its child index.
     */
    public LinearLayout tabLayout;
    private PagerSlidingTabView pagerTabStrip;
    private LinearLayout linearlayoutSearch;
    public TextView searchTitle;
    public ImageView searchIcon;
    private LayoutInflater mInflater;
    private LinearLayout fragmentContainer;
    public View halfTransparentView;
    /**
     * Tab-count thresholds: once the count reaches the value for the current orientation, each tab
     * is screenWidth / value wide. For example, 7 tabs in portrait on a 1080 px screen get 1080 /
     * 5 = 216 px each.
     */
    public int landspaceNumber = 8;
    public int portraitNumber = 5;
    private View commonTopLayout;
    private View commonSearchLayout;
    public View filterBtn;
    public View sortBtn;
    public View filterLayout;
    public View llNearbyTitle;
    public ViewPager viewPager;
    /**
     * Refreshed from CTopWnd.GetPosition in onPause.
     */
    public MPoint mapCenterPoint;
    public String centerName;
    /**
     * Set inside the runnable posted by setMapCenter, so it is null until that runnable has run.
     */
    public MPoint mPoint;
    public TextView titleTv;
    private TextView nearbyTitleTv;
    private ImageView nearLeftImg;
    private ImageView rightBtn;
    /**
     * An empty name means onPause records nothing; it is cleared after recording, so a page is
     * recorded once per setPageName call.
     */
    private String pageName = "";
    /**
     * Set in onCreate, so the recorded time runs from creation rather than from the last resume.
     */
    private long createTime;

    private final int SET_NEARBY_TITLE = 1;
    private ViewPager.OnPageChangeListener listener;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity. It
     * applies title text sent from setMapCenter; msg.obj must be a String.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SET_NEARBY_TITLE)
                setNearTitleText((String) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
        setContentView(R.layout.activity_new_nearby_fragment_view);
        halfTransparentView = findViewById(com.login.R.id.viewId);
        fragmentContainer = (LinearLayout) findViewById(com.login.R.id.fragment_container);
        CustomRelativeLayout custiomRelativeLayout = (CustomRelativeLayout) findViewById(com.login.R.id.fragment_layout);
        custiomRelativeLayout
                .setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {

                    // Supplies the bounds used by the drag clamp in showFloatButton. It also sets
                    // the margin limits used after rotation, each being the size minus 60dp, which
                    // matches the button's 60dp layout params. For example, w = 1080 with 60dp =
                    // 180 px gives maxLeftMargin = 900.
                    @Override
                    public void onSizeChanged(int w, int h, int oldw, int oldh) {
                        screenWidth = w;
                        screenHeight = h;

                        maxLeftMargin = w - Tools.dip2px(BaseSlideTabFragmentActivity.this, 60);
                        maxTopMargin = h - Tools.dip2px(BaseSlideTabFragmentActivity.this, 60);
                    }
                });

        linearlayoutSearch = (LinearLayout) findViewById(com.login.R.id.linearlayout_search);
        linearlayoutSearch.setOnClickListener(this);
        mInflater = LayoutInflater.from(this);
        tabLayout = (LinearLayout) findViewById(com.login.R.id.tab_layout);

        pagerTabStrip = (PagerSlidingTabView) findViewById(com.login.R.id.slidingTabStrip);
        pagerTabStrip.setOnClickTabListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        rightBtn = (ImageView) findViewById(com.login.R.id.map_btn);
        rightBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(com.login.R.id.title);
        nearLeftImg = (ImageView) findViewById(com.login.R.id.near_left_img);
        llNearbyTitle = findViewById(com.login.R.id.ll_nearby_title);
        nearbyTitleTv = (TextView) findViewById(com.login.R.id.nearby_title);
        filterLayout = findViewById(com.login.R.id.filterLayout);
        searchIcon = (ImageView) findViewById(com.login.R.id.search_icon);
        filterBtn = findViewById(com.login.R.id.layout_filter);
        sortBtn = findViewById(com.login.R.id.layout_sort);
        commonTopLayout = findViewById(com.login.R.id.common_top_title_layout);
        commonSearchLayout = findViewById(R.id.common_search_view);
        findViewById(com.login.R.id.search_img_bar).setVisibility(View.VISIBLE);
        searchTitle = (TextView) findViewById(com.login.R.id.searchtextview);
        searchTitle.setOnClickListener(this);
        findViewById(R.id.menu_list).setOnClickListener(this);
        // Runs after every lookup, so nearbyTitleTv is assigned before mHandler handles the title
        // message.
        setMapCenter();
    }

    /**
     * Reads the current position through CTopWnd and uses it as both the search centre and the
     * current admin point. It then formats the centre's name into the nearby title. The work runs
     * as a runnable on zorroHandler, and the text reaches the view only through mHandler.
     */
    public void setMapCenter() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                centerName = CTopWnd.GetSearchCenterName();
                String text = Tools.formateString(com.login.R.string.sSearchAroundxxx,
                        centerName);
                // Passing the text as a message lets mHandler's thread set the TextView, not
                // whichever thread runs zorroHandler.
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE,
                        text));
            }
        });
    }

    /**
     * Shows the plain fragment container; the icon tab variants hide it again when they build
     * tabs.
     */
    public void addFragment(Fragment fragment) {
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(com.login.R.id.fragment_container, fragment);
        ft.commit();
    }

    /**
     * Swaps the normal title bar for the search bar and puts the given text in it.
     */
    public void showSearchTitle(String title) {
        commonTopLayout.setVisibility(View.GONE);
        commonSearchLayout.setVisibility(View.VISIBLE);
        searchTitle.setText(title);
    }

    public void hideSearchIcon() {
        if (searchIcon != null)
            searchIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setPageName(String name) {
        pageName = name;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the sliding tab strip by id and hides it; tabLayout's own visibility is untouched.
     */
    public void setTabLayoutGone() {
        View tab = findViewById(com.login.R.id.slidingTabStrip);
        if (tab != null) {

            tab.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Only release builds with a non-empty page name record the elapsed milliseconds since
        // onCreate.
        if (VersionDef.RELEASE_VERSION) {
            if (!TextUtils.isEmpty(pageName)) {
                long time = System.currentTimeMillis() - createTime;
                RecordTools.insertPageRecord(pageName, time);
                pageName = "";
            }
        }
        super.onPause();
        // Snapshots the map position when leaving the screen.
        mapCenterPoint = CTopWnd.GetPosition();
    }

    /**
     * The listener is kept in a field and also given to the strip, which reports page changes to
     * it.
     */
    public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
        pagerTabStrip.setOnPageChangeListener(listener);
    }

    public void setTitleText(int resId) {
        titleTv.setText(resId);
    }

    public void setTitleText(String title) {
        titleTv.setText(title);
    }

    public void setNearTitleText(int resId) {
        nearbyTitleTv.setText(resId);
    }

    public void setNearTitleText(String title) {
        nearbyTitleTv.setText(title);
    }

    public void setNearTitleGone() {
        nearbyTitleTv.setVisibility(View.GONE);
        nearLeftImg.setVisibility(View.GONE);
    }

    public void setRightBtnShow() {
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void setRightBtnGone() {
        rightBtn.setVisibility(View.GONE);
    }

    public void setRightBtnImg(int resId) {
        rightBtn.setImageResource(resId);
    }

    /**
     * A limit of exactly 1 also hides both the pager and the strip.
     */
    public void setOffscreenPageLimit(int pages) {
        viewPager.setOffscreenPageLimit(pages);
        if (pages == 1) {
            viewPager.setVisibility(View.GONE);
            pagerTabStrip.setVisibility(View.GONE);
        }
    }

    /**
     * Text-only tabs. The names array needs at least as many entries as fragments; an empty or
     * null name keeps the layout's default text. tabLayout is not cleared first, so calling again
     * appends more title views. There is no null check on fragments.
     */
    public void setFragmentTabs(List<Fragment> fragments, String[] names) {
        int tabCount = fragments.size();
        for (int i = 0; i < tabCount; i++) {
            View v = mInflater.inflate(R.layout.driver_tab_title_item, null);
            int tabWidth;
            // Portrait rule is checked first, then landscape, otherwise tabs share the width
            // equally. For example, 3 tabs on a 1080 px screen get 360 px each.
            if (tabCount >= portraitNumber && !isLandspace()) {
                tabWidth = getScreenWidth() / portraitNumber;
                v.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else if (tabCount >= landspaceNumber && isLandspace()) {
                tabWidth = getScreenWidth() / landspaceNumber;
                v.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                tabWidth = getScreenWidth() / tabCount;
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView tv = (TextView) v.findViewById(com.login.R.id.tab_name);

            if (!TextUtils.isEmpty(names[i])) {
                tv.setText(names[i]);
                tv.setTextSize(13f);
            }
            // The params passed to addView are the ones the child keeps, so this tabWidth sets the
            // tab's size.
            tabLayout.addView(v, new LinearLayout.LayoutParams(tabWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT));

        }
        // The adapter is set on the pager before the pager is handed to the strip.
        slidTabAdapter = new PagerSlidingTabAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);

    }

    /**
     * Icon-and-text tabs. It does nothing for a null or empty list. strNames wins for each index
     * it covers; otherwise a non-zero id from names is used. For example, with 4 tabs and 2
     * strNames, tabs 0–1 use strNames and tabs 2–3 use names. iconIds must have an entry for every
     * tab.
     */
    public void setFragmentTabs(List<Fragment> fragments, int[] iconIds,
                                int[] names, String[] strNames, int currItem) {
        if (fragments != null && fragments.size() > 0) {
            fragmentContainer.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            pagerTabStrip.setVisibility(View.VISIBLE);
            int tabCount = fragments.size();
            for (int i = 0; i < tabCount; i++) {
                View v = mInflater.inflate(com.login.R.layout.nearby_tab_title_item,
                        null);
                int tabWidth;
                if (tabCount >= portraitNumber && !isLandspace()) {
                    tabWidth = getScreenWidth() / portraitNumber;
                    v.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
                } else if (tabCount >= landspaceNumber && isLandspace()) {
                    tabWidth = getScreenWidth() / landspaceNumber;
                    v.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
                } else {
                    tabWidth = getScreenWidth() / tabCount;
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                TextView tv = (TextView) v.findViewById(com.login.R.id.tab_name);
                // The shared tabImg field is overwritten on each pass and ends up pointing at the
                // last tab's image.
                tabImg = (ImageView) v.findViewById(com.login.R.id.tab_img);
                if (strNames != null && i < strNames.length) {
                    tv.setText(strNames[i]);
                } else {
                    if (names[i] != 0) {
                        tv.setText(names[i]);
                    }
                }

                tabImg.setImageResource(iconIds[i]);
                tabLayout.addView(v, new LinearLayout.LayoutParams(tabWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            slidTabAdapter = new PagerSlidingTabAdapter(
                    getSupportFragmentManager(), fragments);
            viewPager.setAdapter(slidTabAdapter);
            pagerTabStrip.setViewPager(viewPager);
            // Selects the starting page with a smooth scroll once the adapter is in place.
            viewPager.setCurrentItem(currItem, true);
        }
    }

    /**
     * Same as the icon variant, but each tab's image is set and then hidden, so only the text
     * shows.
     */
    public void setFragmentTabsInvisiable(List<Fragment> fragments, int[] iconIds,
                                          int[] names, String[] strNames, int currItem) {
        if (fragments != null && fragments.size() > 0) {
            fragmentContainer.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            pagerTabStrip.setVisibility(View.VISIBLE);
            int tabCount = fragments.size();
            for (int i = 0; i < tabCount; i++) {
                View v = mInflater.inflate(com.login.R.layout.nearby_tab_title_item,
                        null);
                int tabWidth;
                if (tabCount >= portraitNumber && !isLandspace()) {
                    tabWidth = getScreenWidth() / portraitNumber;
                    v.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
                } else if (tabCount >= landspaceNumber && isLandspace()) {
                    tabWidth = getScreenWidth() / landspaceNumber;
                    v.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
                } else {
                    tabWidth = getScreenWidth() / tabCount;
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                TextView tv = (TextView) v.findViewById(com.login.R.id.tab_name);
                tabImg = (ImageView) v.findViewById(com.login.R.id.tab_img);
                if (strNames != null && i < strNames.length) {
                    tv.setText(strNames[i]);
                } else {
                    if (names[i] != 0) {
                        tv.setText(names[i]);
                    }
                }

                tabImg.setImageResource(iconIds[i]);
                tabImg.setVisibility(View.GONE);
                tabLayout.addView(v, new LinearLayout.LayoutParams(tabWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            slidTabAdapter = new PagerSlidingTabAdapter(
                    getSupportFragmentManager(), fragments);
            viewPager.setAdapter(slidTabAdapter);
            pagerTabStrip.setViewPager(viewPager);
            viewPager.setCurrentItem(currItem, true);
        }
    }

    /**
     * Tab images come from PoiLogic.displayPoiBrandPic using the strings in names; text follows
     * the strNames-then-resNames rule. This variant has no null or empty check and does not change
     * container or pager visibility.
     */
    public void setFragmentTabs2(List<Fragment> fragments, String[] names, int[] resNames, String[] strNames, int currItem) {
        int tabCount = fragments.size();
        for (int i = 0; i < tabCount; i++) {
            View v = mInflater.inflate(com.login.R.layout.nearby_tab_title_item,
                    null);
            int tabWidth;
            if (tabCount >= portraitNumber && !isLandspace()) {
                tabWidth = getScreenWidth() / portraitNumber;
                v.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else if (tabCount >= landspaceNumber && isLandspace()) {
                tabWidth = getScreenWidth() / landspaceNumber;
                v.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                tabWidth = getScreenWidth() / tabCount;
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView tv = (TextView) v.findViewById(com.login.R.id.tab_name);
            tabImg = (ImageView) v.findViewById(com.login.R.id.tab_img);
            if (strNames != null && i < strNames.length) {
                tv.setText(strNames[i]);
            } else {
                if (resNames[i] != 0) {
                    tv.setText(resNames[i]);
                }
            }
            PoiLogic.getInstance().displayPoiBrandPic(this, names[i], null, tabImg, true);
            tabLayout.addView(v, new LinearLayout.LayoutParams(tabWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currItem, true);
    }

    /**
     * Position indexes tabLayout's children, so it must be a tab already built from a layout
     * containing unread_msg_number. A positive count is shown as decimal text; zero or negative
     * clears and hides the badge.
     */
    public void setUnreadCount(int position, long unreadMsgCount) {
        View view = tabLayout.getChildAt(position);
        TextView tvUnreadMsgCount = (TextView) view.findViewById(com.login.R.id.unread_msg_number);
        if (unreadMsgCount > 0) {
            tvUnreadMsgCount.setText(unreadMsgCount + "");
            tvUnreadMsgCount.setVisibility(View.VISIBLE);
        } else {
            tvUnreadMsgCount.setText("");
            tvUnreadMsgCount.setVisibility(View.GONE);
        }

    }

    /**
     * Fixed widths apply only when a threshold is reached; otherwise the inflated view keeps
     * whatever params addView assigns. Because addView gets no params here, the setLayoutParams
     * values are the ones used. The two ifs cannot both match, since they need opposite
     * orientations. Container and pager visibility are left as they are.
     */
    public void setFragmentTabs(List<Fragment> fragments, int[] iconIds,
                                String[] names, int currItem) {
        if (fragments != null && fragments.size() > 0) {
            int tabCount = fragments.size();

            for (int i = 0; i < tabCount; i++) {
                View v = mInflater.inflate(com.login.R.layout.nearby_tab_title_item,
                        null);
                if (tabCount >= portraitNumber && !isLandspace()) {

                    v.setLayoutParams(new LinearLayout.LayoutParams(
                            getScreenWidth() / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                if (tabCount >= landspaceNumber && isLandspace()) {

                    v.setLayoutParams(new LinearLayout.LayoutParams(
                            getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
                }

                TextView tv = (TextView) v.findViewById(com.login.R.id.tab_name);

                tabImg = (ImageView) v.findViewById(com.login.R.id.tab_img);
                tv.setText(names[i]);

                tabImg.setImageResource(iconIds[i]);

                tabLayout.addView(v);
            }
            slidTabAdapter = new PagerSlidingTabAdapter(
                    getSupportFragmentManager(), fragments);
            viewPager.setAdapter(slidTabAdapter);
            pagerTabStrip.setViewPager(viewPager);
            viewPager.setCurrentItem(currItem, true);
        }
    }

    public int getCurrItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * -1 is treated as "no selection" and ignored.
     */
    public void setCurrItem(int item) {
        if (item != -1)
            viewPager.setCurrentItem(item);
    }

    /**
     * Only the search bar starts SearchActivity; clicks from the other views registered in
     * onCreate reach this method and do nothing here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.login.R.id.linearlayout_search) {
            startActivity(new Intent(this, SearchActivity.class));
        }
    }

    private ImageView tabImg;

    /**
     * Resets the old tab's icon and sets the new one, each taken from tabRes at that tab's index,
     * so callers pass the icon array matching the wanted state. Both children must be
     * LinearLayouts with a tab_img view.
     */
    public void changeTabIcon(int[] tabRes, int oldIndex, int newIndex) {

        LinearLayout l = (LinearLayout) tabLayout.getChildAt(oldIndex);
        ImageView imageView = (ImageView) l.findViewById(com.login.R.id.tab_img);
        imageView.setImageResource(tabRes[oldIndex]);

        l = (LinearLayout) tabLayout.getChildAt(newIndex);
        imageView = (ImageView) l.findViewById(com.login.R.id.tab_img);
        imageView.setImageResource(tabRes[newIndex]);

    }

    /**
     * Same as changeTabIcon, but each icon is loaded through displayPoiBrandPic from names at the
     * tab's index.
     */
    public void changeTabIcon2(String[] names, int oldIndex, int newIndex) {

        LinearLayout l = (LinearLayout) tabLayout.getChildAt(oldIndex);
        ImageView imageView = (ImageView) l.findViewById(com.login.R.id.tab_img);
        PoiLogic.getInstance().displayPoiBrandPic(this, names[oldIndex], null, imageView, true);

        l = (LinearLayout) tabLayout.getChildAt(newIndex);
        imageView = (ImageView) l.findViewById(com.login.R.id.tab_img);
        PoiLogic.getInstance().displayPoiBrandPic(this, names[newIndex], null, imageView, true);

    }

    public PagerSlidingTabView getTabStrip() {
        return pagerTabStrip;
    }

    public LinearLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Display.getWidth gives the current width in pixels, which changes with orientation. The
     * getWindow results here are discarded and do not affect it.
     */
    public int getScreenWidth() {
        getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        getWindow().getAttributes();
        return display.getWidth();
    }

    public boolean isLandspace() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Resizes the window and tabs at once, then clamps the floating button's saved margins. The
     * clamp stays unused until the button's first ACTION_UP creates alertImgBtnParams.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeWidth();
        // Keep the floating button inside the new screen bounds once the layout has settled
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (alertImgBtnParams != null) {
                    int leftMargin = alertImgBtnParams.leftMargin;
                    int topMargin = alertImgBtnParams.topMargin;
                    Debuglog.i("buttonmargin", "leftMargin=" + leftMargin + ",topMargin=" + topMargin);
                    // Each margin keeps its value unless it reaches the limit. For example,
                    // leftMargin 1500 after rotating to a width with maxLeftMargin 900 becomes
                    // 900.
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
     * Widens the window to the display width, then reapplies the same tab width rule to every
     * existing title view. An empty tabLayout skips the loop, so the division by tabCount never
     * runs with zero.
     */
    private void changeWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        lay.width = display.getWidth();

        getWindow().setAttributes(lay);

        int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            if (tabCount >= portraitNumber && !isLandspace()) {
                tabLayout.getChildAt(i).setLayoutParams(
                        new LinearLayout.LayoutParams(getScreenWidth()
                                / portraitNumber,
                                LinearLayout.LayoutParams.MATCH_PARENT));
            } else if (tabCount >= landspaceNumber && isLandspace()) {
                tabLayout.getChildAt(i)
                        .setLayoutParams(
                                new LinearLayout.LayoutParams(getScreenWidth()
                                        / landspaceNumber,
                                        LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                tabLayout.getChildAt(i).setLayoutParams(
                        new LinearLayout.LayoutParams(getScreenWidth()
                                / tabCount, LinearLayout.LayoutParams.MATCH_PARENT));
            }

        }
    }

    /**
     * Starts at 60 and becomes the top of the window's visible frame, i.e. the status bar height,
     * on the first focus gain.
     */
    private int titleHeight = 60;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            titleHeight = statusBarHeight;
        }
    }

    public int getTitleHeight() {
        return titleHeight;
    }

    /**
     * Set by the size listener in onCreate; until then both are 0.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw coordinates of the previous touch event, used to turn each ACTION_MOVE into a delta.
     */
    private int lastX;
    private int lastY;
    public ImageButton alertWinImg;
    private RelativeLayout.LayoutParams alertImgBtnParams;
    /**
     * True when the last release was within 5 px of the press; onClick only acts when it is true.
     */
    private boolean clickormove;
    private int maxLeftMargin;
    private int maxTopMargin;
    /**
     * Raw coordinates of the press, compared against the release point.
     */
    private int downX;
    private int downY;

    /**
     * bExpedia chooses the background drawable and the "type" extra sent to UserAgreementActivity.
     */
    public void showFloatButton(final boolean bExpedia) {
        alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        if (VersionDef.RELEASE_VERSION) {
            alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia : R.drawable.partner_viator);

        } else {
            alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia_debug : R.drawable.partner_viator);
        }

        // The button can be dragged inside the screen; a release near the press point counts as a click
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the view's own touch handling run after this, so the click
                // fires after ACTION_UP has set clickormove.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Deltas are measured from the previous event, not the press, because each
                        // move shifts the view from its current position.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        // Each edge is pulled back inside the screen and the opposite edge moved
                        // to keep the size. For example, width 180 with right 1100 on a 1080 px
                        // screen gives right 1080 and left 900.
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
                        // layout() moves the view without touching its params, so a later layout
                        // pass would put it back. ACTION_UP therefore stores the position in
                        // params.
                        v.layout(left, top, right, bottom);

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        // Press at (100,200) and release at (104,203) counts as a click; release
                        // at (110,200) counts as a drag.
                        if (Math.abs((int) (event.getRawX() - downX)) <= 5
                                && Math.abs((int) (event.getRawY() - downY)) <= 5) {
                            clickormove = true;
                        } else {
                            clickormove = false;
                        }

                        // Saves the final position as a 60dp square with left and top margins;
                        // onConfigurationChanged clamps these same params.
                        alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(BaseSlideTabFragmentActivity.this, 60),
                                Tools.dip2px(BaseSlideTabFragmentActivity.this, 60));
                        alertImgBtnParams.leftMargin = v.getLeft();
                        alertImgBtnParams.topMargin = v.getTop();
                        Debuglog.i("buttonmargin", "onTounch leftMargin=" + v.getLeft() + ",topMargin=" + v.getTop());

                        alertImgBtnParams.setMargins(v.getLeft(), v.getTop(),
                                0, 0);
                        v.setLayoutParams(alertImgBtnParams);

                        break;
                }
                return false;
            }
        });

        alertWinImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickormove) {
                    Intent intent = new Intent(BaseSlideTabFragmentActivity.this,
                            UserAgreementActivity.class);
                    // 5 marks the bExpedia button and 6 the other.
                    intent.putExtra("type", bExpedia ? 5 : 6);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Tab clicks are accepted here with no action.
     */
    @Override
    public void onClickTab(View v, int position, List<View> tabViewList, int initPos) {
    }

}
