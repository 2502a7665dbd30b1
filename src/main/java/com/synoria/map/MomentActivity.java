/*
 * Shows three moment feeds in a ViewPager bound to a TabLayout, with a row of three title views
 * whose highlight follows the current page. The first page holds friend moments and needs a
 * successful login. Without a login, selecting that page sends the pager back to the second page,
 * which is also the page shown at start. A MapCenterLogic listener resets the third feed and saves
 * the map state through MapStateBean on each data change, and onResume reapplies the last saved
 * state. The menu button switches the item layout of all three feeds at once.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.bean.MapStateBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.waterfalldynamic.WaterFallFriendMomentFragment;
import com.synoria.map.fragments.waterfalldynamic.WaterFallWorldMomentFragment;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MomentActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TabLayout tablayout;
    private ViewPager viewPager;
    private PagerSlidingTabAdapter slidTabAdapter;
    private WaterFallFriendMomentFragment fristFragment;
    private WaterFallWorldMomentFragment secondFragment;
    private WaterFallWorldMomentFragment thirdFragment;
    private List<Fragment> listFragments;
    private ImageView img_switch_menu;
    /**
     * Page shown first, the recent public moments. Title numbers are page index plus one, so
     * setTitleSelect(2) in initFragment matches it.
     */
    private int showPos = 1;
    /**
     * Map state saved at creation and on each MapCenterLogic change, and reapplied on every
     * resume.
     */
    private MapStateBean mapStateBean;
    private TextView tv_sMenuFriend,tv_more,tv_new;
    private LinearLayout linearlayout;
    private ImageView imageview_sead_moment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_moment);

        initView();
        initFragment();

        // The listener is removed again in onDestroy.
        MapCenterLogic.getInstance().addListener(mDataChangeListener);
        mapStateBean=MapStateBean.saveMapState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the saved map state each time the screen returns to the foreground.
        MapStateBean.setMapState(mapStateBean);
    }

    private DataChangeListener mDataChangeListener=new DataChangeListener() {
        @Override
        public void onChange(Object object) {
            // Only the third, filtered feed is reset on a data change; the other two keep their
            // content.
            if (thirdFragment!=null){
                thirdFragment.resetData();
            }
            mapStateBean=MapStateBean.saveMapState();
        }
    };

    private void initFragment() {
        listFragments = new LinkedList<>();
        fristFragment = new WaterFallFriendMomentFragment();

        // First page: friend moments as a non-personal feed, with user id 0 and an empty type
        // list.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPersonal", false);
        bundle.putLong("userId", 0);
        bundle.putSerializable("momentType", new LinkedList<Integer>());
        fristFragment.setArguments(bundle);
        listFragments.add(fristFragment);

        secondFragment = new WaterFallWorldMomentFragment();
        bundle = new Bundle();
        // The second and third pages are the same fragment type and differ only in these three
        // flags: the second is the unfiltered recent feed, the third the filtered one.
        bundle.putBoolean("isRecentFragment", true);
        bundle.putBoolean("isPublicRecentMoment",true);
        bundle.putBoolean("isFilter", false);
        secondFragment.setArguments(bundle);
        listFragments.add(secondFragment);


        thirdFragment = new WaterFallWorldMomentFragment();
        bundle = new Bundle();
        bundle.putBoolean("isRecentFragment", false);
        bundle.putBoolean("isPublicRecentMoment",false);
        bundle.putBoolean("isFilter", true);
        thirdFragment.setArguments(bundle);
        listFragments.add(thirdFragment);


        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(com.login.R.string.sFriendFollowMoment));
        titles.add(getString(com.login.R.string.sNewTravelMoments));
        titles.add(getString(com.login.R.string.sMoreTravelMoments));
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments, titles);
        viewPager.setAdapter(slidTabAdapter);
        // A limit of 3 is more than the two neighbours any of three pages can have. No page is
        // destroyed while swiping, and each keeps its state.
        viewPager.setOffscreenPageLimit(3);
        // Starts on the second page; the title row is set to match right after.
        viewPager.setCurrentItem(showPos, true);
        tablayout.setupWithViewPager(viewPager);
        setTitleSelect(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Swiping to the friend page without a login moves the pager back to page 1. That
                // move fires this listener again with position 1, which highlights title 2.
                if (position==0){
                    if (UserLogic.isLoginSuccess(MomentActivity.this, null)){
                        setTitleSelect(1);
                    }else{
                        viewPager.setCurrentItem(1);
                        setTitleSelect(2);
                    }
                }else if (position==1){
                    setTitleSelect(2);
                }else{
                    setTitleSelect(3);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Highlights one title view: 1 is the friend title, 2 is tv_travel and 3 is tv_sPublic. The
     * chosen view gets the selected state and white text, and the others get the historical
     * colour. Any other value changes nothing.
     */
    private void setTitleSelect(int select){
        switch (select){
            case 1:
                tv_sMenuFriend.setSelected(true);
                tv_more.setSelected(false);
                tv_new.setSelected(false);
                tv_sMenuFriend.setTextColor(getResources().getColor(com.login.R.color.white));
                tv_new.setTextColor(getResources().getColor(R.color.color_bg_historical));
                tv_more.setTextColor(getResources().getColor(R.color.color_bg_historical));
                break;
            case 2:
                tv_sMenuFriend.setSelected(false);
                tv_new.setSelected(true);
                tv_more.setSelected(false);
                tv_sMenuFriend.setTextColor(getResources().getColor(R.color.color_bg_historical));
                tv_new.setTextColor(getResources().getColor(com.login.R.color.white));
                tv_more.setTextColor(getResources().getColor(R.color.color_bg_historical));
                break;
            case 3:
                tv_sMenuFriend.setSelected(false);
                tv_new.setSelected(false);
                tv_more.setSelected(true);
                tv_sMenuFriend.setTextColor(getResources().getColor(R.color.color_bg_historical));
                tv_new.setTextColor(getResources().getColor(R.color.color_bg_historical));
                tv_more.setTextColor(getResources().getColor(com.login.R.color.white));
                break;
        }
    }

    private void initView() {
        tv_sMenuFriend = ((TextView) findViewById(R.id.tv_sMenuFriend));
        tv_more = ((TextView) findViewById(R.id.tv_sPublic));
        tv_new = ((TextView) findViewById(R.id.tv_travel));
        this.tablayout = (TabLayout) findViewById(R.id.tablayout);
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        img_switch_menu = (ImageView) findViewById(R.id.img_switch_menu);
        imageview_sead_moment = (ImageView) findViewById(R.id.imageview_sead_moment);

        tv_sMenuFriend.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        tv_new.setOnClickListener(this);
        img_switch_menu.setOnClickListener(this);
        imageview_sead_moment.setOnClickListener(this);

        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.login.R.id.btnBack:
                finish();
                break;
            // Opening the editor needs a successful login; without one, this method does nothing
            // more.
            case R.id.imageview_sead_moment:
                if (UserLogic.isLoginSuccess(this, null)) {
                    Intent intent = new Intent(MomentActivity.this, EditMomentActivity.class);
                    intent.putExtra("style", 9);
                    startActivity(intent);
                }
                break;
            // All three feeds switch their item layout together. The icon then follows the first
            // feed's item type after the switch: type 1 shows one drawable, and any other type
            // shows the other.
            case R.id.img_switch_menu:
                if (fristFragment != null)
                    fristFragment.setSwitchItem();
                if (secondFragment != null)
                    secondFragment.setSwitchItem();
                if (thirdFragment != null)
                    thirdFragment.setSwitchItem();
                if (fristFragment.getItemType() == 1) {
                    img_switch_menu.setImageDrawable(getDrawable(com.login.R.drawable.iconset0194));
                } else {
                    img_switch_menu.setImageDrawable(getDrawable(com.login.R.drawable.caidan));
                }
                break;
            // The friend title switches pages only after a successful login, the same rule the
            // page listener applies to swipes.
            case R.id.tv_sMenuFriend:
                if (UserLogic.isLoginSuccess(this, null)){
                    setTitleSelect(1);
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_sPublic:
                setTitleSelect(3);
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv_travel:
                setTitleSelect(2);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with addListener in onCreate, so MapCenterLogic stops calling back into this
        // activity once it is destroyed.
        MapCenterLogic.getInstance().removeListener(mDataChangeListener);
    }
}
