/*
 * Shows a two-page screen, tourist guide then social, in a ViewPager with two text tabs above it.
 * onCreate runs initView (view lookup, first fragment instances), then init (adds a guide fragment
 * to R.id.linearlayout), then initFragment, which builds new fragment instances for the pager
 * adapter, so the fragment added in init and the pager's first page are separate objects. Swiping
 * and tapping a tab both go through setTitleSelect, which keeps the highlighted tab matching the
 * current page.
 */
package com.synoria.shopplatform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.SocialFragment;
import com.synoria.map.fragments.TouristGuideFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

//交友
public class MakeFriendsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private SocialFragment mSocialFragment;
    private TouristGuideFragment mTouristGuideFragment;
    private List<Fragment> listFragments;
    private ImageView backImg;
    private PagerSlidingTabAdapter slidTabAdapter;
    /**
     * Page shown first; 0 is the tourist guide page.
     */
    private int showPos = 0;
    private Context mContext;
    private TextView touristGuideTv, socialTv;
    FragmentManager manager;
    FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_friends);
        mContext = this;
        initView();
        init();
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initFragment() {
        // List order sets the page indices used by onPageSelected and onClick: 0 for the guide, 1
        // for social.
        listFragments = new ArrayList();
        mTouristGuideFragment = new TouristGuideFragment();
        listFragments.add(mTouristGuideFragment);
        mSocialFragment = new SocialFragment();
        listFragments.add(mSocialFragment);
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        viewPager.setCurrentItem(showPos, true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights the guide tab; any other page highlights the social tab.
                if (position == 0) {
                    setTitleSelect(true);
                } else {
                    setTitleSelect(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void init() {
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        transaction.add(R.id.linearlayout, mTouristGuideFragment);
        // Allowing state loss keeps the commit from throwing if the activity state has already
        // been saved.
        transaction.commitAllowingStateLoss();

    }

    private void initView() {
        backImg = (ImageView) findViewById(com.login.R.id.btnBack);
        backImg.setOnClickListener(this);
        touristGuideTv = (TextView) findViewById(R.id.tv_tourist_guide);
        touristGuideTv.setOnClickListener(this);
        socialTv = (TextView) findViewById(R.id.tv_social);
        socialTv.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Needs both text views already looked up, so it must follow the two findViewById calls
        // above.
        setTitleSelect(true);
        mTouristGuideFragment = new TouristGuideFragment();
        mSocialFragment = new SocialFragment();
    }

    /**
     * The selected tab gets white text and the other blue_day, for example true gives a white
     * guide tab and a blue social tab; the TypedArray is recycled before returning.
     */
    private void setTitleSelect(boolean isChecked) {
        TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity) mContext);
        touristGuideTv.setSelected(isChecked);
        socialTv.setSelected(!isChecked);
        if (isChecked) {
            socialTv.setTextColor(mContext.getResources().getColor(com.login.R.color.blue_day));
            touristGuideTv.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
        } else {
            touristGuideTv.setTextColor(mContext.getResources().getColor(com.login.R.color.blue_day));
            socialTv.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
        }
        viewTyped.recycle();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.tv_social) {
            setTitleSelect(false);
            // setCurrentItem also fires onPageSelected, which sets the same highlight again.
            viewPager.setCurrentItem(1);
        } else if (id == R.id.tv_tourist_guide) {
            setTitleSelect(true);
            viewPager.setCurrentItem(0);
            // Hides the soft keyboard whenever the user returns to the guide page.
            Tools.hideKeyBoard(mContext);
        }


    }


}
