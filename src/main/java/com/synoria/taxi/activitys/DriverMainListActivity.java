/*
 * Driver screen with two swipeable tabs, a customer list and an order list, built on the tab and
 * pager support of DriverOrderListActivity. fillTab creates both fragments, selects the day or
 * night icon set through DateUtils.isDayNight, and starts on the customer tab. Each time a page is
 * selected, the matching fragment reloads its data. On a configuration change the window and each
 * tab are resized so the tabs split the display width evenly.
 */
package com.synoria.taxi.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.synoria.taxi.fragments.DriverCustomerListFragment;
import com.synoria.taxi.fragments.OldOrderListFragment;
import com.synoria.utils.DateUtils;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

public class DriverMainListActivity extends DriverOrderListActivity {
    private LinearLayout tabLayout;
    private DriverCustomerListFragment driverCustomerListFragment;
    private OldOrderListFragment orderListFragment;
    private List<Fragment> mFragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.sCustomerAndOrder);
        fillTab();
        // Read after fillTab has set up the tabs; onConfigurationChanged uses it without a null
        // check, so it must be assigned here first.
        tabLayout = getTabLayout();
    }

    private void fillTab() {
        driverCustomerListFragment = new DriverCustomerListFragment();
        orderListFragment = new OldOrderListFragment();
        mFragmentList = new ArrayList<>();
        mFragmentList.add(driverCustomerListFragment);
        mFragmentList.add(orderListFragment);
        // The icon arrays follow the order of mFragmentList, so index 0 is the customer tab and
        // index 1 is the order tab, in both the day and night sets.
        if(DateUtils.isDayNight()){
            setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.selector_hotel,com.synoria.worldlist.R.drawable.selector_hotel_fly}, new int[]{R.string.sCustomer, R.string.sOrder}, 0);
        }else {
            setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.selector_hotel_night,com.synoria.worldlist.R.drawable.selector_hotel_fly_night}, new int[]{R.string.sCustomer, R.string.sOrder}, 0);
        }
        View backView = findViewById(R.id.btnBack);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is the customer fragment and any other index is the order fragment,
                // matching the order in which they were added to mFragmentList.
                if(i == 0){
                    driverCustomerListFragment.flushData();
                }else {
                    orderListFragment.flushData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.getWindow();
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        int windowWidth = display.getWidth();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
        // Each tab gets an equal share of the display width; for example a width of 1080 with two
        // tabs gives 540 per tab, and any remainder from the integer division is dropped.
        for(int i = 0;i < tabLayout.getChildCount();i++){
            tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(windowWidth / tabLayout.getChildCount(),ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

}
