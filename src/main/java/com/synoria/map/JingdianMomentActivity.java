/*
 * Hosts three swipeable moment feeds (followed friends, newest, more) in a ViewPager paired with a
 * TabLayout and three custom text headers, and keeps the header highlight in step with the current
 * page. The screen opens on the third page. The first page stays selected only while UserLogic
 * reports a successful login; otherwise selection is pushed to the second page. A map-state
 * snapshot taken at creation is re-applied on every resume. A MapCenterLogic listener, registered
 * in onCreate and removed in onDestroy, reloads the third feed and retakes that snapshot whenever
 * the map data changes.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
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
import com.synoria.map.fragments.waterfalldynamic.WaterFallJingdianWorldMomentFragment;
import com.synoria.map.fragments.waterfalldynamic.WaterFallWorldMomentFragment;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class JingdianMomentActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Page 0; the layout-toggle branch of onClick also reads its item type to choose the toggle
     * icon.
     */
    private WaterFallFriendMomentFragment fristFragment;
    private WaterFallJingdianWorldMomentFragment secondFragment;
    private WaterFallWorldMomentFragment thirdFragment;
    private List<Fragment> listFragments;

    private ViewPager viewPager;
    private PagerSlidingTabAdapter slidTabAdapter;
    private TextView tv_sMenuFriend,tv_more,tv_new;
    private ImageView img_switch_menu,imageview_sead_moment;
    private TabLayout tablayout;
    private LinearLayout linearlayout;
    /**
     * Page index shown first; setTitleSelect takes page index plus one, so 2 here pairs with
     * header 3.
     */
    private int showPos=2;
    /**
     * Captured in onCreate, refreshed by mDataChangeListener and put back by onResume.
     */
    private MapStateBean mapStateBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_moment);
        initView();
        initFragment();
        // Paired with the removeListener call in onDestroy, so MapCenterLogic stops calling into
        // this activity once it is destroyed.
        MapCenterLogic.getInstance().addListener(mDataChangeListener);//监听地图切换回来刷新
        mapStateBean = MapStateBean.saveMapState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground and restores the map to the state last captured,
        // whatever was shown in between.
        MapStateBean.setMapState(mapStateBean);//切换到原地图
    }

    /**
     * Builds the pages in tab order 0, 1, 2 with their arguments, then wires the adapter, tabs and
     * headers; initView must have run first because the pager and tab views are used here.
     */
    private void initFragment() {
        listFragments = new LinkedList<Fragment>();
        fristFragment = new WaterFallFriendMomentFragment();
        // Friend feed arguments: not personal, user id 0 and an empty moment-type list.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPersonal", false);
        bundle.putLong("userId", 0);
        List<Integer> list = new LinkedList<>();
        bundle.putSerializable("momentType",(Serializable)list);
        fristFragment.setArguments(bundle);
        listFragments.add(fristFragment);
        secondFragment = new WaterFallJingdianWorldMomentFragment();
        // The second and third pages get opposite flag sets: the second is marked recent and
        // public-recent with filtering off, the third the reverse.
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("isRecentFragment", true);
        bundle1.putBoolean("isPublicRecentMoment", true);
        bundle1.putBoolean("isFilter", false);
        secondFragment.setArguments(bundle1);
        listFragments.add(secondFragment);

        thirdFragment = new WaterFallWorldMomentFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("isRecentFragment", false);
        bundle2.putBoolean("isPublicRecentMoment", false);
        bundle2.putBoolean("isFilter", true);
        thirdFragment.setArguments(bundle2);
        listFragments.add(thirdFragment);
        // Tab titles, listed in the same order as the pages in listFragments.
        List<String> listTabs = new ArrayList<>();
        listTabs.add(getString(com.login.R.string.sFriendFollowMoment));
        listTabs.add(getString(com.login.R.string.sNewTravelMoments));
        listTabs.add(getString(com.login.R.string.sMoreTravelMoments));
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments, listTabs);
        viewPager.setAdapter(slidTabAdapter);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild a feed.
        viewPager.setOffscreenPageLimit(3);
        // This is set before the page-change listener is attached, so no callback fires for it;
        // setTitleSelect(3) below sets the matching header by hand.
        viewPager.setCurrentItem(showPos, true);
        tablayout.setupWithViewPager(viewPager);
        setTitleSelect(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(position==0){
                    if(UserLogic.isLoginSuccess(JingdianMomentActivity.this,null)){
                        setTitleSelect(1);
                    }else{
                        viewPager.setCurrentItem(1);
                        setTitleSelect(2);
                    }
                }else if(position==1){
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
     * Highlights one header (1 friend, 2 new, 3 more) by marking it selected with white text, and
     * marks the other two unselected with blue_day text; any other index changes nothing.
     */
    private void setTitleSelect(int index){
        switch (index){
            case 1:
                tv_sMenuFriend.setSelected(true);
                tv_more.setSelected(false);
                tv_new.setSelected(false);
                tv_sMenuFriend.setTextColor(getResources().getColor(com.login.R.color.white));
                tv_new.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                tv_more.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                break;
            case 2:
                tv_sMenuFriend.setSelected(false);
                tv_new.setSelected(true);
                tv_more.setSelected(false);
                tv_sMenuFriend.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                tv_new.setTextColor(getResources().getColor(com.login.R.color.white));
                tv_more.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                break;
            case 3:
                tv_sMenuFriend.setSelected(false);
                tv_new.setSelected(false);
                tv_more.setSelected(true);
                tv_sMenuFriend.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                tv_new.setTextColor(getResources().getColor(com.login.R.color.blue_day));
                tv_more.setTextColor(getResources().getColor(com.login.R.color.white));
                break;
            default:
                break;
        }
    }
    /**
     * Looks up the views and routes the three headers, the layout toggle and the compose button to
     * onClick; it must run before initFragment.
     */
    private void initView() {
        tv_sMenuFriend = (TextView) findViewById(R.id.tv_sMenuFriend);//正在关注
        tv_more = (TextView) findViewById(R.id.tv_sPublic);     //更多游记
        tv_new= (TextView) findViewById(R.id.tv_travel);              //最新游记
        tablayout = (TabLayout) findViewById(R.id.tablayout);       //指示器
        viewPager = (ViewPager) findViewById(R.id.viewPager);       //vp
        img_switch_menu = (ImageView) findViewById(R.id.img_switch_menu);
        imageview_sead_moment = (ImageView) findViewById(R.id.imageview_sead_moment);
        tv_sMenuFriend.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        tv_new.setOnClickListener(this);
        img_switch_menu.setOnClickListener(this);
        imageview_sead_moment.setOnClickListener(this);
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        // Header taps update the highlight and move the pager; the friend header and the compose
        // button act only when UserLogic reports a login, and otherwise do nothing here.
        int id = v.getId();
        switch (id){
            case R.id.tv_sPublic://更多游记
                setTitleSelect(3);
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv_travel://新版游记
                setTitleSelect(2);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_sMenuFriend://正在关注
                if(UserLogic.isLoginSuccess(this,null)){
                    setTitleSelect(1);
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.imageview_sead_moment://编辑游记
                if(UserLogic.isLoginSuccess(this,null)){
                    // Opens the moment editor with extra style 9.
                    Intent intent = new Intent(this,EditMomentActivity.class);
                    intent.putExtra("style", 9);
                    startActivity(intent);
                }
                break;
            case R.id.img_switch_menu:
                // Asks each feed to switch its item layout, then picks the toggle icon from the
                // first feed's item type: 1 shows iconset0194, anything else shows caidan.
                if(fristFragment!=null){
                    fristFragment.setSwitchItem();
                }
                if(secondFragment!=null){
                    secondFragment.setSwitchItem();
                }
                if(thirdFragment!=null){
                    thirdFragment.setSwitchItem();
                }
                if(fristFragment.getItemType()==1){
                    img_switch_menu.setImageDrawable(getDrawable(com.login.R.drawable.iconset0194));
                }else{
                    img_switch_menu.setImageDrawable(getDrawable(com.login.R.drawable.caidan));
                }

                break;
            case com.login.R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called by MapCenterLogic on a map change. It reloads the third feed and retakes the
     * snapshot, so the next onResume restores the new state rather than the one from onCreate.
     */
    private DataChangeListener mDataChangeListener = new DataChangeListener() {
        @Override
        public void onChange(Object data) {//地图回到原州国家地图
            if(thirdFragment!=null)
                thirdFragment.resetData();
            mapStateBean = MapStateBean.saveMapState();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MapCenterLogic.getInstance().removeListener(mDataChangeListener);
    }
}
