/*
 * Shows a tabbed screen whose title and fragments depend on the "showType" intent extra. onCreate
 * reads the extras, registers the back button, sets the title for the type, then fillTab builds
 * the fragment list and hands it to the base class. Type 3 gets three fragments, types 1 and 2 get
 * one each, and type 4 sets only a title and adds no fragments.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.synoria.map.fragments.MyTripFragment;
import com.synoria.map.fragments.NearbyBrandFragment;
import com.synoria.map.fragments.NearbyPlaceFragment;
import com.synoria.map.fragments.TouristRouteFragment;
import com.synoria.map.fragments.TravelBookRecommendFragment;
import com.synoria.map.fragments.temporary.BaseSlideTabFragmentsActivity;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

/** 搜索地点、品牌要用到的碎片 */
public class PlaceBrandNearbyActivity extends BaseSlideTabFragmentsActivity {

	/**
	 * Filled only by fillTab, which onCreate calls once.
	 */
	List<Fragment> mFragmentList = new ArrayList<Fragment>();
	/** 类型  1：找地点  2：找品牌   3：我的万能行*/
	private int showType;
	/** 是否是搜索附近 */
	private boolean isPlaceNearby;
	/**
	 * Defaults to 0 and is passed unchanged to setFragmentTabs.
	 */
	private int idAdre;
	private int showPosition = 0;
	/**
	 * The three icons match the three type-3 fragments and the three title ids in fillTab.
	 */
	int[] img = new int[]{ R.drawable.icon_viator_all,com.login.R.drawable.z_950,com.login.R.drawable.z_add_to_trip};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the switch; otherwise showType stays 0, which matches no case, so no
		// title and no fragments.
		getIntentData();
		initView();
		switch (showType) {
			case 1: //找地点
				setTitleText(com.login.R.string.sSearchPlace);
				break;
			case 2:
				setTitleText(com.login.R.string.sSearchBrand);
				break;
			case 3:
				setPageName("MyTrip");
				setTitleText(com.login.R.string.sEnterMenuPageTip);
				View searchImageView = findViewById(com.login.R.id.top_search_icon);
				// The lookup is null-checked, so a layout without the search icon does not crash.
				if (searchImageView != null)
					searchImageView.setVisibility(View.GONE);
				break;
			case 4:
				setTitleText(com.login.R.string.sViatorDIY);
				break;
		}
		searchIcon.setVisibility(View.VISIBLE);
		setRightBtnGone();
		fillTab();
		hideSearchIcon();
		setTabLayoutGone();
	}

	private void initView() {
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
	}
	
	public void getIntentData() {
		Intent intent = getIntent();
		if(intent != null){
			showType = intent.getIntExtra("showType", 0);
			isPlaceNearby = intent.getBooleanExtra("isPlaceNearby", false);
			idAdre = intent.getIntExtra("idAdre", 0);
		}
	}

	public void fillTab(){
		// Type 4 and unknown types add nothing, so an empty list reaches setFragmentTabs.
		switch (showType){
			case 1:
				NearbyPlaceFragment nearbyPlaceFragment = new NearbyPlaceFragment();
				mFragmentList.add(nearbyPlaceFragment);
				break;
			case 2:
				NearbyBrandFragment nearbyBrandFragment = new NearbyBrandFragment();
				mFragmentList.add(nearbyBrandFragment);
				break;
			case 3:
				mFragmentList.add(new TravelBookRecommendFragment());//我的万能行
				mFragmentList.add(new TouristRouteFragment());
				mFragmentList.add(new MyTripFragment());
				break;
		}
		// The same three title ids are passed whatever the type.
		setFragmentTabs(mFragmentList, img, new int[]{com.login.R.string.sTravelBook,com.login.R.string.sMore507,com.login.R.string.sViatorMyTrip},null,idAdre);
	}

	@Override
	public void onClick(View v) {
		// initView registers this activity as the back button's listener, and only that button is
		// handled.
		if (v.getId() == com.login.R.id.btnBack) {
			PlaceBrandNearbyActivity.this.finish();
		}
	}
}
