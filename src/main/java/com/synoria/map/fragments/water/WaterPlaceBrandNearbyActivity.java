/*
 * Hosts the nearby place, nearby brand or trip pages as pager fragments, chosen by the showType
 * intent extra. onCreate reads the extras, sets up the column switch button and sets the title for
 * the type. It then builds the fragment list, hands it to the base class's tab setup, and
 * refreshes a fragment's adapter whenever its page is selected. For type 3, four fragments share
 * one arguments bundle carrying showColumn, and the switch button pushes the chosen column mode to
 * three of them.
 */
package com.synoria.map.fragments.water;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.synoria.map.fragments.MyTripFragment;
import com.synoria.map.fragments.NearbyBrandFragment;
import com.synoria.map.fragments.NearbyPlaceFragment;
import com.synoria.map.fragments.temporary.BaseSlideTabFragmentsActivity;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

public class WaterPlaceBrandNearbyActivity extends BaseSlideTabFragmentsActivity {


    /**
     * Fragments are listed in tab order. The trip fragments are also kept in their own fields so
     * the page listener and the switch button can call them directly.
     */
    List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * 1 is place, 2 brand, 3 the four trip pages and 4 only a title. Any other value sets no title
     * and adds no fragment.
     */
    private int showType;
    private boolean isPlaceNearby;
    private int idAdre;
    private int showColumn;
    private ImageView tv_switch;
    private WaterTravelBookRecommendFragment waterTravelBookRecommendFragment;
    private WaterTouristRouteFragment waterTouristRouteFragment;
    private WaterFallToDoListFragment waterFallToDoListFragment;
    private MyTripFragment myTripFragment;
    private int imgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData must run first, because initView reads showColumn and both the title
        // switch and fillTab read showType.
        getIntentData();
        initView();
        switch (showType) {
            case 1:
                setTitleText(R.string.sSearchPlace);
                break;
            case 2:
                setTitleText(R.string.sSearchBrand);
                break;
            case 3:
                setPageName("MyTrip");
                setTitleText(R.string.sEnterMenuPageTip);
                View searchImage = findViewById(R.id.top_search_icon);
                if(searchImage != null)
                    searchImage.setVisibility(View.GONE);
                break;
            case 4:
                setTitleText(R.string.sViatorDIY);
                break;

        }
        searchIcon.setVisibility(View.VISIBLE);
        setRightBtnGone();
        fillTab();
        hideSearchIcon();

        //隐藏下面tab
        setTabLayoutGone();

        setOffscreenPageLimit(4);
        //设置碎片刷新
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 2 follow the order the trip fragments were added in fillTab. The
                // fourth page is not refreshed here.
                switch (position) {
                    case 0:
                        waterTravelBookRecommendFragment.notifyAdapter();
                        break;
                    case 1:
                        waterTouristRouteFragment.notifyAdapter();
                        break;
                    case 2:
                        waterFallToDoListFragment.notifyAdapter();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView() {

        findViewById(R.id.btnBack).setOnClickListener(this);
        tv_switch = (ImageView) findViewById(R.id.tv_switch);
        tv_switch.setVisibility(View.VISIBLE);
        // The tag stores the drawable id now shown so the click handler can tell the mode:
        // iconset0194 while one column is in use, caidan while two are.
        if(showColumn==1){
            tv_switch.setImageDrawable(getDrawable(R.drawable.iconset0194));
            tv_switch.setTag(R.drawable.iconset0194);

        }else if(showColumn==2){
            tv_switch.setImageDrawable(getDrawable(R.drawable.caidan));
            tv_switch.setTag(R.drawable.caidan);
        }
        tv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int switchItem;
                // For example, starting from showColumn 1 the tag is iconset0194, so the first tap
                // shows caidan and sends 2, switching the fragments to the two-column grid. The
                // next tap sends 1.
                if ((int) tv_switch.getTag() == R.drawable.iconset0194) {
                    tv_switch.setImageDrawable(getDrawable(R.drawable.caidan));
                    tv_switch.setTag(R.drawable.caidan);
                    switchItem = 2;
                } else {
                    tv_switch.setImageDrawable(getDrawable(R.drawable.iconset0194));
                    tv_switch.setTag(R.drawable.iconset0194);
                    switchItem = 1;
                }
                // The null checks cover types 1, 2 and 4, where these fragments are never created.
                if(waterTravelBookRecommendFragment!=null)
                    waterTravelBookRecommendFragment.setSwitchItem(switchItem);
                if(waterTouristRouteFragment!=null)
                    waterTouristRouteFragment.setSwitchItem(switchItem);
                if(waterFallToDoListFragment!=null)
                    waterFallToDoListFragment.setSwitchItem(switchItem);
            }
        });
    }

    /**
     * When an extra is missing, the defaults are showType 0, showColumn 1, imgType 1, idAdre 0 and
     * isPlaceNearby false. Without an intent, every field keeps its Java default, so showColumn
     * stays 0.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            showType = intent.getIntExtra("showType", 0);
            isPlaceNearby = intent.getBooleanExtra("isPlaceNearby", false);
            idAdre = intent.getIntExtra("idAdre", 0);
            showColumn=intent.getIntExtra("showColumn", 1);
            imgType = intent.getIntExtra("imgType", 1);
        }
    }

    /**
     * Fragments are added in the order their tabs appear, and all four trip fragments get the same
     * bundle instance.
     */
    public void fillTab() {
        switch (showType) {
            case 1:
                NearbyPlaceFragment nearbyPlaceFragment = new NearbyPlaceFragment();
                mFragmentList.add(nearbyPlaceFragment);
                break;
            case 2:
                NearbyBrandFragment nearbyBrandFragment = new NearbyBrandFragment();
                mFragmentList.add(nearbyBrandFragment);
                break;
            case 3:

                Bundle bundle=new Bundle();
                bundle.putInt("showColumn",showColumn);
                waterTravelBookRecommendFragment = new WaterTravelBookRecommendFragment();
                waterTravelBookRecommendFragment.setArguments(bundle);
                waterTouristRouteFragment = new WaterTouristRouteFragment();
                waterTouristRouteFragment.setArguments(bundle);
                waterFallToDoListFragment = new WaterFallToDoListFragment();
                waterFallToDoListFragment.setArguments(bundle);
                myTripFragment = new MyTripFragment();
                myTripFragment.setArguments(bundle);
                mFragmentList.add(waterTravelBookRecommendFragment);
                mFragmentList.add(waterTouristRouteFragment);
                mFragmentList.add(waterFallToDoListFragment);
                mFragmentList.add(myTripFragment);

                break;
        }
        // imgType 1 uses the selected variant of the first icon, and any other value the selected
        // variant of the second. Both icon arrays and the title array have four entries, matching
        // the trip fragment order.
        int[] tabImgId;
        if(imgType == 1) {
            tabImgId = new int[]{
                    com.synoria.worldlist.R.drawable.icon_viator_all_selected,
                    R.drawable.z_950,
                    com.synoria.worldlist.R.drawable.icon_viator_todo,
                    R.drawable.icon_mytrip,
                    };
        }else{
            tabImgId = new int[]{
                    com.synoria.worldlist.R.drawable.icon_viator_all,
                    R.drawable.z_950_selected,
                    com.synoria.worldlist.R.drawable.icon_viator_todo,
                    R.drawable.icon_mytrip,
                    };
        }
        setFragmentTabs(mFragmentList,
                tabImgId,
                new int[]{
                        R.string.sTravelBook,
                        R.string.sMore507,
                        R.string.sViatorTodo,
                        R.string.sViatorMyTrip
                },
                null, idAdre);
    }

    @Override
    public void onClick(View v) {
        // The activity registered itself for btnBack in initView, and only that id finishes the
        // screen.
        if (v.getId() == R.id.btnBack) {
            this.finish();
        }
    }
}
