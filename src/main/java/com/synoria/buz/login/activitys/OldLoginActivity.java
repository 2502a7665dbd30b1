/*
 * Hosts a single upload fragment inside a ViewPager and builds its own row of icon-and-label tabs
 * in a LinearLayout instead of using the sliding tab strip, which it hides. onCreate reads the
 * start page from the intent, then initView builds the fragment list and calls setFragmentList,
 * which picks icons and labels and hands them to setFragmentNoTabs. That method sizes each tab to
 * a share of the screen width, attaches the pager adapter and jumps to the start page. When the
 * configuration changes, changeWidth recomputes tab widths with the same rule, and the back button
 * or back key finishes the activity.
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

public class OldLoginActivity extends BaseFragmentActivity implements View.OnClickListener{

    public ViewPager viewPager;

    //定义数组来存放Fragment界面
    private List<Fragment> mFragmentList;

    //定义一个布局
    public LinearLayout tabLayout;

    //定义一个布局加载器对象
    private LayoutInflater mInflater;

    /**
     * Uses the activity itself as the context for inflating views and for the screen-size and
     * orientation checks in Tools.
     */
    private Context context = this;

    private TextView submit;
    private UploadBoobuzFragment uploadBoobuzFragment;
    private Intent intent;
    /**
     * Page to open first, read from the "showPos" extra with a default of 0; it also decides
     * whether the submit button is shown.
     */
    private int showPos;
    private PagerSlidingTabView pagerTabStrip;
    private TextView titleTv;
    /**
     * Tab-count thresholds for width: once a portrait row has at least 5 tabs, or a landscape row
     * at least 8, each tab gets a fixed fraction of the screen width rather than an equal share.
     */
    public int landspaceNumber = 8;
    public int portraitNumber = 5;
    public PagerSlidingTabAdapter slidTabAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so anything that reads the mode during
        // those calls sees day mode. When the extra is absent or false, the existing mode is left
        // as it is.
        if (getIntent().getBooleanExtra("isDayNightMode", false))
        {
            DateUtils.dayNightMode = DateUtils.DAY_MODE;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_login);
        // Must run before initView, because setFragmentList passes showPos on to
        // setFragmentNoTabs.
        getData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getData() {
        intent = getIntent();
        showPos = intent.getIntExtra("showPos",0);
    }

    /**
     * 初始化
     */
    private void initView(){
        submit = (TextView) findViewById(com.login.R.id.text_submit);
        titleTv = (TextView) findViewById(com.login.R.id.title);
        titleTv.setText(com.login.R.string.sMyPage);

        findViewById(com.login.R.id.top_search_icon).setVisibility(View.GONE);

        pagerTabStrip = (PagerSlidingTabView) findViewById(com.login.R.id.slidingTabStrip);
        //实例化ViewPager
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mInflater = LayoutInflater.from(context);
        tabLayout = (LinearLayout) findViewById(com.login.R.id.tab_layout);

        uploadBoobuzFragment = new UploadBoobuzFragment();
        mFragmentList = new ArrayList<Fragment>();

        mFragmentList.add(uploadBoobuzFragment);

        setFragmentList();
        clickListener();
    }

    private void setFragmentList() {

        int imgIds[];
        int nameId[];
        // Both arrays have two entries, but setFragmentNoTabs reads only as many as there are
        // fragments, which is one here, so only index 0 is used.
        if (DateUtils.isDayNight()) {
            imgIds = new int[] {R.drawable.selector_personal_page, R.drawable.selector_personal_view};
        }else{
            imgIds = new int[] {R.drawable.selector_personal_page_night, R.drawable.selector_personal_view_night};
        }
        // A positive user id selects the first label set. Otherwise the first tab gets a different
        // label, and the second label is the same in both sets.
        if(SettingUtil.getInstance().getUserId()>0){
            nameId = new int[] {com.login.R.string.sUpdate, com.login.R.string.sPersonalView};
        }else{
            nameId = new int[] {com.login.R.string.sPersonalPage,com.login.R.string.sPersonalView};
        }


        setFragmentNoTabs(mFragmentList, imgIds, nameId, null, showPos);
    }

    /**
     * 绑定监听器
     */
    private void clickListener() {
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        uploadBoobuzFragment.setUploadBoobuzSuccessCallBack(new UploadBoobuzFragment.UploadBoobuzSuccessCallBack() {

            @Override
            public void uploadBoobuzSuccess() {
                // nothing to do here
            }
        });
    }

    /**
     * 用来灵活显示tab
     * @param listFragments
     * @param imgIds
     * @param strIds
     * @param brandNames
     * @param showPos
     */
    public void setFragmentNoTabs(List<Fragment> listFragments,
                                  int[] imgIds, int[] strIds, String[] brandNames, int showPos){
        tabLayout.removeAllViews();
        // imgIds and strIds must hold at least size entries, or indexing them below throws. With
        // an empty list the loop never runs, so the division by size is never reached.
        int size = listFragments.size();
        for(int i=0; i<size; i++){
            View view = mInflater.inflate(com.login.R.layout.nearby_tab_title_item, null);
            int width=0;

            // Example on a 1080-pixel-wide portrait screen: 6 tabs meet the threshold of 5, so
            // each tab is 1080/5 = 216 pixels wide. A single tab falls to the else branch and gets
            // the full 1080.
            if(size>=portraitNumber&&!Tools.isLandscape(context)){
                width = Tools.getScreenWidth(context)/portraitNumber;
            }else if(size>=landspaceNumber&&Tools.isLandscape(context)){
                width = Tools.getScreenWidth(context)/landspaceNumber;
            }else{
                width = Tools.getScreenWidth(context)/size;
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));

            TextView tvName = (TextView) view.findViewById(com.login.R.id.tab_name);
            ImageView ivImg = (ImageView) view.findViewById(com.login.R.id.tab_img);

            // Label precedence is a brand name when one exists for this index, then a non-zero
            // string resource. If neither applies, the label keeps whatever text the inflated
            // layout has.
            if(brandNames != null && i<brandNames.length){
                tvName.setText(brandNames[i]);
            }else if(strIds[i] != 0){
                tvName.setText(strIds[i]);
            }
            ivImg.setImageResource(imgIds[i]);

            tabLayout.addView(view);
        }
        // The custom tabLayout row stands in for the strip, so the strip is hidden but is still
        // attached to the pager below.
        pagerTabStrip.setVisibility(View.GONE);
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        // The submit button is visible only when the start position is 3; every other position
        // hides it.
        if(showPos==3){
            submit.setVisibility(View.VISIBLE);
        }else{
            submit.setVisibility(View.GONE);
        }
        viewPager.setCurrentItem(showPos, true);
    }

    /**
     * Same as setFragmentNoTabs, except that it leaves the sliding tab strip's visibility
     * unchanged.
     */
    public void setFragmentTabs(List<Fragment> listFragments,
                                int[] imgIds, int[] strIds, String[] brandNames, int showPos){
        tabLayout.removeAllViews();
        int size = listFragments.size();
        for(int i=0; i<size; i++){
            View view = mInflater.inflate(com.login.R.layout.nearby_tab_title_item, null);
            int width=0;

            if(size>=portraitNumber&&!Tools.isLandscape(context)){
                width = Tools.getScreenWidth(context)/portraitNumber;
            }else if(size>=landspaceNumber&&Tools.isLandscape(context)){
                width = Tools.getScreenWidth(context)/landspaceNumber;
            }else{
                width = Tools.getScreenWidth(context)/size;
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));

            TextView tvName = (TextView) view.findViewById(com.login.R.id.tab_name);
            ImageView ivImg = (ImageView) view.findViewById(com.login.R.id.tab_img);

            if(brandNames != null && i<brandNames.length){
                tvName.setText(brandNames[i]);
            }else if(strIds[i] != 0){
                tvName.setText(strIds[i]);
            }
            ivImg.setImageResource(imgIds[i]);

            tabLayout.addView(view);
        }
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        if(showPos==3){
            submit.setVisibility(View.VISIBLE);
        }else{
            submit.setVisibility(View.GONE);
        }
        viewPager.setCurrentItem(showPos, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Tab widths are recomputed before the change is passed to the superclass. This method is
        // called only when the system delivers configuration changes to the activity instead of
        // recreating it.
        changeWidth();
        super.onConfigurationChanged(newConfig);
    }

    private void changeWidth() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the window to the display's current width, so a rotated window is not left at
        // its old width.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);

        int count = tabLayout.getChildCount();
        // Applies the same width rule as setFragmentNoTabs, using the current child count, so the
        // tabs fit the new orientation.
        for(int i=0; i<count; i++){
            if(count>=portraitNumber&&!Tools.isLandscape(context)){
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context)/portraitNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }else if(count>=landspaceNumber&&Tools.isLandscape(context)){
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context)/landspaceNumber,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }else{
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context)/count,
                        LinearLayout.LayoutParams.MATCH_PARENT));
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
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Finishes the activity and still passes the key to the superclass, returning whatever
            // the superclass returns.
            finish();
        }
        return super.onKeyDown( keyCode,  event);
    }
}
