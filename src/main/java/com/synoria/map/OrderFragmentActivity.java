/*
 * Shows the user's orders as swipeable tabs. On create it reads the starting tab from the intent,
 * hides parts of the shared top bar and sets the title, then builds three pages and hands them to
 * the base class's tab setup. currentPosition follows the shown tab through a page listener, so
 * onResume can refresh the hotel page only while it is shown. A half-transparent mask can be shown
 * or hidden through showMask and downMask, and a tap on the mask hides it again.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoria.map.fragments.AllOrderFragment;
import com.synoria.map.fragments.AttractionOrderFragment;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.CartFragment;
import com.synoria.map.fragments.GeneralOrderFragment;
import com.synoria.map.fragments.HotelOrderFragment;
import com.synoria.tripsharing.fragment.PublicMyOrderFragment;
import com.synoria.tripsharing.fragment.PublicMyshringsFragment;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */
public class OrderFragmentActivity extends BaseSlideTabFragmentActivity implements View.OnClickListener {
	/**
	 * Tab index from the "selectPage" extra, 0 when absent; it is passed unchecked to
	 * setFragmentTabs as the starting page.
	 */
	private int selectedPage = 0;

	private List<Fragment> fragmentList;//fragment集合

	private HotelOrderFragment hotelFragment1;
	private AttractionOrderFragment attractionFragment;
	private GeneralOrderFragment restaurantFragment;
	private GeneralOrderFragment foodDeliveryFragment;
	private GeneralOrderFragment shoppingFragment;
	private HotelOrderFragment hotelFragment2;
	private AllOrderFragment allFragment;
	private CartFragment cartFragment;
    private HotelOrderFragment hotelFragment;
	/**
	 * Starts equal to selectedPage and changes only in onPageSelected; onResume reads it to decide
	 * on the hotel refresh.
	 */
	private int currentPosition = 0;
	private PublicMyshringsFragment mPublicMyshringsFragment;
	private PublicMyOrderFragment myOrderFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setPageName("MyOrders");
		// getIntentData must run before initData, because initData passes selectedPage to the tab
		// setup.
		getIntentData();
		initView();
		initData();

        // This is always the sharings page that initData adds first, not the page at selectedPage,
        // so the else branch runs and only looks up alertWinImg.
        Fragment firstFragment = fragmentList.get(0);
        if(firstFragment instanceof HotelOrderFragment)
            showFloatButton(true);
        else if(firstFragment instanceof AttractionOrderFragment)
            showFloatButton(false);
        else
            alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Index 2 is hotelFragment because of the order initData adds pages in. Reordering
        // fragmentList must update this check. Before the pager first lays out its pages the
        // fragment is not added yet; it then loads by itself.
        if (currentPosition == 2 && hotelFragment.isAdded()) {
            hotelFragment.resetData();
        }
	}

	/** 获取意图传递过来的数据 **/
	private void getIntentData() {
		Intent intent = getIntent();
		selectedPage = intent.getIntExtra("selectPage", 0);
		// Copied here so the hotel refresh in onResume works even when the activity opens on that
		// tab and no page-selected event fires.
		currentPosition = selectedPage;
	}

	private void initView() {
		halfTransparentView=findViewById(com.login.R.id.viewId);
		halfTransparentView.setOnClickListener(this);

		findViewById(com.login.R.id.common_top_title_layout);
		findViewById(com.login.R.id.common_top_title_layout).setVisibility(View.GONE);
		findViewById(com.login.R.id.common_top_title).setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(com.login.R.id.top_bar_title);
		tv.setText(com.login.R.string.sOrder);
		llNearbyTitle.setVisibility(View.GONE);
		findViewById(com.login.R.id.search_icon).setVisibility(View.INVISIBLE);
		// Back clicks come to this class's onClick, which passes them to the base class first.
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);

		setOffscreenPageLimit(1);
	}

	private void initData() {
		fragmentList = new ArrayList<>();
        hotelFragment = new HotelOrderFragment();

        mPublicMyshringsFragment = new PublicMyshringsFragment();
        myOrderFragment = new PublicMyOrderFragment();
        // The add order fixes the indices: 0 sharings, 1 my orders, 2 hotel. onResume depends on
        // index 2.
        fragmentList.add(mPublicMyshringsFragment);
        fragmentList.add(myOrderFragment);
		fragmentList.add(hotelFragment);

        // The icon and title arrays are parallel to fragmentList, so any reordering must be made
        // in all three together.
        setFragmentTabs(fragmentList, new int[] {com.login.R.drawable.selector_order_my_sharing, com.login.R.drawable.selector_order_my_orders, R.drawable.selector_hotel}
                ,new int[] {com.login.R.string.sMySharings,com.login.R.string.sSharingMyOrder, com.login.R.string.sMyBooking}
                ,null, selectedPage);

		setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
                // Stored before the type check, so onResume sees the new tab whichever branch
                // runs.
                currentPosition = position;
				Fragment fragment = fragmentList.get(position);

                if (fragment instanceof HotelOrderFragment) {
                    showFloatButton(true);
                }else if (fragment instanceof AttractionOrderFragment) {
                    showFloatButton(false);
                }else {
                    // Reached for the two sharing pages, which are not hotel or attraction pages,
                    // so the alert button is hidden there.
                    alertWinImg.setVisibility(View.GONE);
                }
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void showMask() {
        // showMask and downMask both go through Tools. The only hide inside this class is the
        // mask's own click in onClick.
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
	}

    public void downMask() {
        Tools.setHalfTransparentIsShow(halfTransparentView, false);
    }

	@Override
	public void onClick(View v) {
		// The base class handles its views first, then the mask click is checked here.
		super.onClick(v);
		if (v.getId() == com.login.R.id.viewId) {
            Tools.setHalfTransparentIsShow(halfTransparentView, false);
		}
	}

}
