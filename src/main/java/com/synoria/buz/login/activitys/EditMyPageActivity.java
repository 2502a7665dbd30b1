/*
 * Hosts a pager with a hand-built row of tab views above it for the personal page screen. onCreate
 * may force day mode from the "isDayNightMode" extra and reads the start page from "showPos".
 * initView then finds the views, creates one UploadBoobuzFragment and calls setFragmentList. That
 * method chooses day or night icons, and titles based on whether a user id is stored, and passes
 * them to setFragmentNoTabs. setFragmentNoTabs inflates one tab per fragment into tabLayout, sizes
 * each tab from the screen width, binds a PagerSlidingTabAdapter to the ViewPager and selects the
 * requested page. changeWidth reapplies the same width rule to the existing tabs after a
 * configuration change.
 */
package com.synoria.buz.login.activitys;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.login.fragments.UploadBoobuzFragment;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class EditMyPageActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LayoutInflater mInflater;
    public LinearLayout tabLayout;
    public ViewPager viewPager;
    private PagerSlidingTabView pagerTabStrip;
    private TextView titleTv;
    private Intent intent;
    private List<Fragment> mFragmentList;
    private int showPos;
    /**
     * Field initializer runs when the activity is constructed, so this always holds the activity
     * itself; it is used for inflating and for the screen-size helpers.
     */
    private Context context = this;
    private TextView submit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Sets the shared static mode before super.onCreate and setContentView run, so anything
    	// they read from DateUtils already sees day mode; the value is global, not tied to this
    	// activity.
    	if(getIntent().getBooleanExtra("isDayNightMode", false))
            DateUtils.dayNightMode = DateUtils.DAY_MODE;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_login);
        getData();
        initView();
    }

    public PagerSlidingTabAdapter slidTabAdapter;
    /**
     * 横屏下标签数量，大于等于这个数改变标签宽度
     */
    public int landspaceNumber = 8;
    /**
     * 竖屏下标签数量，大于等于这个数改变标签宽度
     */
    public int portraitNumber = 5;

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

	/**
	 * Method Description: 获取数据
	 * void
	 */
	private void getData() {
		intent = getIntent();
		// Defaults to 0 when the extra is absent; it is both the page selected at start and the
		// index compared with 3 to decide whether the submit button shows.
		showPos = intent.getIntExtra("showPos", 0);
	}
	private UploadBoobuzFragment uploadBoobuzFragment;
	/**
	 * Method Description: 初始化布局
	 * void
	 */
	private void initView() {
        submit = (TextView) findViewById(com.login.R.id.text_submit);
        titleTv = (TextView) findViewById(com.login.R.id.title);
        titleTv.setText(com.login.R.string.sMyPage);
        findViewById(com.login.R.id.top_search_icon).setVisibility(View.GONE);
        pagerTabStrip = (PagerSlidingTabView) findViewById(com.login.R.id.slidingTabStrip);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mInflater=LayoutInflater.from(context);
        tabLayout=(LinearLayout) findViewById(com.login.R.id.tab_layout);
        
        // Kept in a field as well as in the list because clickListener registers its success
        // callback on this same instance afterwards.
        uploadBoobuzFragment=new UploadBoobuzFragment();
        mFragmentList=new ArrayList<Fragment>();
    	mFragmentList.add(uploadBoobuzFragment);
        setFragmentList();
        clickListener();
	}
	private void setFragmentList() {
		int ids[];
		// Icon set follows the current day or night mode; index 0 is the page tab and index 1 the
		// view tab.
		if (DateUtils.isDayNight()) {
			ids= new int[] {R.drawable.selector_personal_page,R.drawable.selector_personal_view};
		} else {
			ids= new int[] {R.drawable.selector_personal_page_night,R.drawable.selector_personal_view_night};
		}
        
		int strRes[];
		// A stored user id above 0 changes only the first tab's title; the second title is the
		// same in both cases.
		if(SettingUtil.getInstance().getUserId()>0){
			strRes = new int[] {com.login.R.string.sUpdate,com.login.R.string.sPersonalView};
		}else {
			strRes = new int[] {com.login.R.string.sPersonalPage,com.login.R.string.sPersonalView};
		}
        // strings is null so every title comes from strRes; the arrays hold two entries while the
        // list holds one fragment, so the loop reads only index 0 of each.
        setFragmentNoTabs(mFragmentList, ids,strRes,null,showPos);
	}

	private void clickListener() {
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
		uploadBoobuzFragment.setUploadBoobuzSuccessCallBack(new UploadBoobuzFragment.UploadBoobuzSuccessCallBack() {
			@Override
			public void uploadBoobuzSuccess() {

			}
		});
	}
    /**
     * Replaces every tab view with one per fragment; tabRes and strRes need at least as many
     * entries as mFragmentList, or the indexed reads throw. It differs from setFragmentTabs only
     * in hiding pagerTabStrip.
     */
    public void setFragmentNoTabs(List<Fragment> mFragmentList, int[] tabRes, int[] strRes, String[] strings, int num) {
        tabLayout.removeAllViews();
        int count = mFragmentList.size();
        for (int i = 0; i < count; i++) {
            View tabView = mInflater.inflate(com.login.R.layout.nearby_tab_title_item, null);
            int width = 0;
            // Example: in portrait with 5 or more tabs each tab is a fifth of the screen, so 6
            // tabs on a 1080-pixel-wide screen get 216 px each; with fewer tabs they share the
            // width equally, so one tab gets 1080. An empty list never reaches this division.
            if (count >= portraitNumber && !Tools.isLandscape(context)) {
                width = Tools.getScreenWidth(context) / portraitNumber;
            } else if (count >= landspaceNumber && Tools.isLandscape(context)) {
                width = Tools.getScreenWidth(context) / landspaceNumber;
            } else {
                width = Tools.getScreenWidth(context) / count;
            }
            tabView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            TextView titleNameTv = (TextView) tabView.findViewById(com.login.R.id.tab_name);
            ImageView titleNameImg = (ImageView) tabView.findViewById(com.login.R.id.tab_img);
            // A string from strings takes priority over the resource id; a zero resource id leaves
            // whatever text the inflated layout holds.
            if (strings != null && i < strings.length) {
                titleNameTv.setText(strings[i]);
            } else if (strRes[i] != 0) {
                titleNameTv.setText(strRes[i]);
            }
            titleNameImg.setImageResource(tabRes[i]);
            tabLayout.addView(tabView);
        }
		// The strip is hidden but is still bound to the pager a few lines below.
		pagerTabStrip.setVisibility(View.GONE);
		slidTabAdapter = new PagerSlidingTabAdapter(
				getSupportFragmentManager(), mFragmentList);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
		// The submit button is shown only when page 3 is requested, and hidden otherwise.
		if(num==3){
			submit.setVisibility(View.VISIBLE);
		}else {
			submit.setVisibility(View.GONE);
		}
        // Requests a smooth scroll to the selected page after the adapter is attached.
        viewPager.setCurrentItem(num, true);
    }

    
    /**
     * Same tab building and pager setup as setFragmentNoTabs, but it leaves pagerTabStrip's
     * visibility unchanged.
     */
    public void setFragmentTabs(List<Fragment> mFragmentList, int[] tabRes, int[] strRes, String[] strings, int num) {
        tabLayout.removeAllViews();
        int count = mFragmentList.size();
        for (int i = 0; i < count; i++) {
            View tabView = mInflater.inflate(com.login.R.layout.nearby_tab_title_item, null);
            int width = 0;
            if (count >= portraitNumber && !Tools.isLandscape(context)) {
                width = Tools.getScreenWidth(context) / portraitNumber;
            } else if (count >= landspaceNumber && Tools.isLandscape(context)) {
                width = Tools.getScreenWidth(context) / landspaceNumber;
            } else {
                width = Tools.getScreenWidth(context) / count;
            }
            tabView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            TextView titleNameTv = (TextView) tabView.findViewById(com.login.R.id.tab_name);
            ImageView titleNameImg = (ImageView) tabView.findViewById(com.login.R.id.tab_img);
            if (strings != null && i < strings.length) {
                titleNameTv.setText(strings[i]);
            } else if (strRes[i] != 0) {
                titleNameTv.setText(strRes[i]);
            }
            titleNameImg.setImageResource(tabRes[i]);
            tabLayout.addView(tabView);
        }
		slidTabAdapter = new PagerSlidingTabAdapter(
				getSupportFragmentManager(), mFragmentList);
		viewPager.setAdapter(slidTabAdapter);

		pagerTabStrip.setViewPager(viewPager);
		if(num==3){
			submit.setVisibility(View.VISIBLE);
		}else {
			submit.setVisibility(View.GONE);
		}
        viewPager.setCurrentItem(num, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Tab widths are recomputed before the super call, using whatever Tools.isLandscape and
    	// getScreenWidth report at this point.
    	changeWidth();
    	super.onConfigurationChanged(newConfig);
    }

	/**
	 * Method Description: 更改tab标签宽度
	 * void
	 */
	private void changeWidth() {
		// Sets the window width to the display width, then resizes each existing tab with the same
		// thresholds as the builders; with no tabs the loop is skipped, so the division by count
		// never sees zero.
		Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (count >= portraitNumber && !Tools.isLandscape(context)) {
                tabLayout.getChildAt(i).setLayoutParams(
                        new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else if (count >= landspaceNumber && Tools.isLandscape(context)) {
                tabLayout.getChildAt(i).setLayoutParams(
                        new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                tabLayout.getChildAt(i).setLayoutParams(
                        new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / count, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.login.R.id.btnBack) {
			finish();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity here and is then still passed to the superclass
		// handler, whose result is returned.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
