/*
 * Shows a single AddShopFragment inside a ViewPager, with a row of tab header views built by hand
 * above it and the sliding tab strip hidden. onCreate reads a day/night flag and a start page
 * index from the launching intent, then inflates the layout. initView looks up the views, builds a
 * one-item fragment list and hands it to setFragmentList, which picks icon and title resources and
 * calls setFragmentNoTabs. Tab header widths come from the screen width and are worked out again
 * in onConfigurationChanged; the back button and the back key both finish the activity.
 */
package com.synoria.shopping;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class AddShopActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Refers to the activity itself and is passed to the layout inflater and to the Tools
     * screen-size and orientation helpers.
     */
    private Context context = AddShopActivity.this;
    private Intent intent;
    private int showPos;
    private List<Fragment > mFragmentList;
    private LayoutInflater mInflater;
    public LinearLayout tabLayout;
    private AddShopFragment addShopFragment;
    private TextView titleTv, submit;
    /**
     * Once the number of tabs reaches landspaceNumber in landscape or portraitNumber in portrait,
     * each tab gets the screen width divided by that threshold instead of by the tab count, so
     * tabs stop shrinking. For example, 6 tabs on a 1080px portrait screen get 1080 / 5 = 216px
     * each.
     */
    public int landspaceNumber = 8;
    public int portraitNumber = 5;
    public PagerSlidingTabAdapter slidTabAdapter;
    public ViewPager viewPager;
    private PagerSlidingTabView pagerTabStrip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static DateUtils.dayNightMode is set before super.onCreate and setContentView run; a
        // false or missing extra leaves the current mode as it is.
        boolean isDayNight = this.getIntent().getBooleanExtra("isDayNightMode",false);
        if(isDayNight){
            DateUtils.dayNightMode = DateUtils.DAY_MODE;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_login);
        // getData must run before initView because setFragmentList passes showPos on as the start
        // page.
        getData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getData() {
        intent = getIntent();
        // Defaults to 0. It becomes the ViewPager's start page and also decides the submit
        // button's visibility, which is shown only for 3.
        showPos = intent.getIntExtra("showPos", 0);
    }

    private void initView() {
        submit = (TextView)findViewById(com.login.R.id.text_submit);
        titleTv = (TextView)findViewById(com.login.R.id.title);
        titleTv.setText("添加店铺");
        findViewById(com.login.R.id.top_search_icon).setVisibility(View.GONE);
        pagerTabStrip = (PagerSlidingTabView) findViewById(com.login.R.id.slidingTabStrip);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mInflater = LayoutInflater.from(context);
        tabLayout = (LinearLayout)findViewById(com.login.R.id.tab_layout);
        addShopFragment = new AddShopFragment();
        // The list holds one fragment, so the header loop builds one tab view, and that view gets
        // the full screen width (width / 1).
        mFragmentList = new ArrayList<>();
        mFragmentList.add(addShopFragment);
        setFragmentList();
        clickListener();
    }

    private void setFragmentList() {
        int[] mImageViewArrayId;
        // Chooses day or night selector drawables. There are two entries, but only the first is
        // read while the list has one fragment.
        if(DateUtils.isDayNight()){
            mImageViewArrayId = new int[] {
                    R.drawable.selector_personal_page,
                    R.drawable.selector_personal_view
            };
        }else {
            mImageViewArrayId = new int[] {
                    R.drawable.selector_personal_page_night,
                    R.drawable.selector_personal_view_night
            };
        }
        int array[];
        // A logged-in user (id greater than 0) sees sUpdate as the first tab title; anyone else
        // sees sPersonalPage.
        if(SettingUtil.getInstance().getUserId() > 0){
            array = new int[]{com.login.R.string.sUpdate, com.login.R.string.sPersonalView};
        }else{
            array = new int[]{com.login.R.string.sPersonalPage, com.login.R.string.sPersonalView};
        }
        // titlesNames is null here, so every header label comes from the string resource IDs in
        // array.
        setFragmentNoTabs(mFragmentList, mImageViewArrayId, array, null, showPos);
    }

    private void clickListener() {
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
    }

    /**
     * Rebuilds tabLayout with one inflated header per fragment, then attaches a new adapter and
     * moves to page type. imageArrays and titleArrays are indexed by the fragment position, so
     * each must have at least fragmentList.size() entries.
     */
    public void setFragmentNoTabs(List<Fragment> fragmentList, int[] imageArrays, int[] titleArrays, String[] titlesNames, int type) {
        tabLayout.removeAllViews();
        final int tabSize = fragmentList.size();
        for(int i=0; i<tabSize; ++i) {
            View view = mInflater.inflate(com.login.R.layout.nearby_tab_title_item, null);
            LinearLayout.LayoutParams lParams;

            // With 2 tabs on a 720px portrait screen, neither threshold is reached, so the last
            // branch gives each tab 720 / 2 = 360px.
            if(tabSize >= portraitNumber && !Tools.isLandscape(context)){
                lParams = new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / portraitNumber, ViewGroup.LayoutParams.MATCH_PARENT);
            }else if(tabSize >= landspaceNumber && Tools.isLandscape(context)){
                lParams = new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / landspaceNumber, ViewGroup.LayoutParams.MATCH_PARENT);
            }else{
                lParams = new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / tabSize, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            view.setLayoutParams(lParams);
            TextView mTextViewName = (TextView) view.findViewById(com.login.R.id.tab_name);
            ImageView mImageView = (ImageView) view.findViewById(com.login.R.id.tab_img);
            // A plain string name wins when one exists for this index. Otherwise the resource ID
            // is used, and an ID of 0 leaves the label empty.
            if(titlesNames != null && i<titlesNames.length) {
                mTextViewName.setText(titlesNames[i]);
            } else {
                if(titleArrays[i] != 0) {
                    mTextViewName.setText(titleArrays[i]);
                }
            }
            mImageView.setImageResource(imageArrays[i]);
            tabLayout.addView(view);
        }pagerTabStrip.setVisibility(View.GONE);

        // The strip was hidden just above, but it is still bound to the ViewPager below. A new
        // adapter is made on each call, so an earlier one is replaced.
        slidTabAdapter = new PagerSlidingTabAdapter(
                getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(slidTabAdapter);

		pagerTabStrip.setViewPager(viewPager);
        // type is both the page to show and the switch for the submit button: 3 shows it, and any
        // other value hides it.
        if(type == 3 ){
            submit.setVisibility(View.VISIBLE);
        }else{
            submit.setVisibility(View.GONE);
        }
        viewPager.setCurrentItem(type, true);

    }

    /**
     * Works the same way as setFragmentNoTabs, except that it leaves the visibility of
     * pagerTabStrip unchanged, so the strip shows whatever state the layout or earlier code set.
     */
    public void setFragmentTabs(List<Fragment> fragmentList, int[] imageArrays, int[] titleArrays, String[] titlesNames, int type) {
        tabLayout.removeAllViews();
        final int tabSize = fragmentList.size();
        for(int i=0; i<tabSize; ++i) {
            View view = mInflater.inflate(com.login.R.layout.nearby_tab_title_item, null);
            LinearLayout.LayoutParams lParams;

            if(tabSize >= portraitNumber && !Tools.isLandscape(context)){
                lParams = new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / portraitNumber, ViewGroup.LayoutParams.MATCH_PARENT);
            }else if(tabSize >= landspaceNumber && Tools.isLandscape(context)){
                lParams = new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / landspaceNumber, ViewGroup.LayoutParams.MATCH_PARENT);
            }else{
                lParams = new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / tabSize, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            view.setLayoutParams(lParams);
            TextView mTextViewName = (TextView) view.findViewById(com.login.R.id.tab_name);
            ImageView mImageView = (ImageView) view.findViewById(com.login.R.id.tab_img);
            if(titlesNames != null && i<titlesNames.length) {
                mTextViewName.setText(titlesNames[i]);
            } else {
                if(titleArrays[i] != 0) {
                    mTextViewName.setText(titleArrays[i]);
                }
            }
            mImageView.setImageResource(imageArrays[i]);
            tabLayout.addView(view);
        }
        slidTabAdapter = new PagerSlidingTabAdapter(
                getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(slidTabAdapter);

        pagerTabStrip.setViewPager(viewPager);
        if(type == 3 ){
            submit.setVisibility(View.VISIBLE);
        }else{
            submit.setVisibility(View.GONE);
        }
        viewPager.setCurrentItem(type, true);

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Tab widths are recalculated before the base class handles the new configuration.
        changeWidth();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stretches the window to the display width, then reapplies the same three-way width rule to
     * the header views already in tabLayout. It counts children instead of fragments, so it works
     * on whatever the last setFragment call built.
     */
    private void changeWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        getWindow().setAttributes(lp);
        int numViews = tabLayout.getChildCount();
        for(int i=0; i<numViews; ++i){
            if(numViews >= portraitNumber && !Tools.isLandscape(context)){
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / portraitNumber, ViewGroup.LayoutParams.MATCH_PARENT));
            }else if(numViews >= landspaceNumber && Tools.isLandscape(context)){
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / landspaceNumber, ViewGroup.LayoutParams.MATCH_PARENT));
            }else{
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / numViews, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other view id is ignored.
        if (v.getId() == com.login.R.id.btnBack) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and is still passed on to the base class, whose
        // return value is returned.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


}
