/*
 * Shows the user's reviews as four swipeable tabs. Three are DynamicReviewsTwoFragment pages
 * created with different argument pairs, and one is a ReviewFragment given reviceType 2. onCreate
 * sets the page name, sets up the top bar with a back button and title, installs an empty
 * page-change listener, fills the tabs and sets the off-screen page limit.
 */
package com.synoria.map;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.chat.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.DynamicReviewsTwoFragment;
import com.synoria.map.fragments.ReviewFragment;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewActivity extends SearchBaseSlideFragmentActivity{
	private ImageView btnBack,mapImg;
	private TextView textviewTitle;
	private LinearLayout topLayout;
	private RelativeLayout topLayoutTwo;
	private View view;
	private int type;
	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("MyReviewList");
		initView();
		initFilterLayout();
		fillTab();
		// With four tabs, keeping three pages on each side keeps every page alive alongside the
		// visible one.
		setOffscreenPageLimit(3);//设置viewpager的缓存个数
	}

    @RequiresApi(api = Build.VERSION_CODES.M)
	private void fillTab() {
		searchIcon.setVisibility(View.VISIBLE);
		searchIcon.setOnClickListener(this);
		searchTitle.setOnClickListener(this);
		List<Fragment> fragments = new ArrayList<Fragment>();


		fragments.add(DynamicReviewsTwoFragment.newInstance("2","1"));
		fragments.add(DynamicReviewsTwoFragment.newInstance("3","1"));
        fragments.add(DynamicReviewsTwoFragment.newInstance("1","101"));

		ReviewFragment fragment = new ReviewFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("reviceType", 2);
		fragment.setArguments(bundle);
		fragments.add(fragment);

		// Four title resources for the four fragments, in the same order as the fragments list.
		int[] mTabResArr = new int[] { R.string.sMomentReview, R.string.sBoobuzReview, R.string.sPlaceReview
				, R.string.sPlaceShareInfo};
		setFragmentReviewTabs(fragments, mTabResArr, null);
	}


	
	private void initFilterLayout() {
		setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) { }
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageScrollStateChanged(int arg0) {  }
		});

	}
	/**
	 * Does nothing for this screen.
	 */
	@Override
	public void initFilterCondtion(int position, boolean isChange) {
		
	}
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		// 返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view = findViewById(com.synoria.worldlist.R.id.view);
		view.setVisibility(View.VISIBLE);
		topLayout = (LinearLayout)findViewById(com.synoria.worldlist.R.id.common_top);
		topLayoutTwo =(RelativeLayout) findViewById(com.synoria.worldlist.R.id.common_top_two);
		// Hides the first top bar layout and shows the second one in its place.
		topLayout.setVisibility(View.GONE);
		topLayoutTwo.setVisibility(View.VISIBLE);
		textviewTitle = (TextView)findViewById(R.id.textview_title);
		textviewTitle.setText(R.string.sMyReview);


	}

}
