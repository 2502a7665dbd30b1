/*
 * Shows the user's orders in five tabs, each an OrderRecordFragment that fetches its own list.
 * onCreate builds the titles and fragments in the same order and gives both to OrderPagerAdapter.
 * It then binds the TabLayout to the ViewPager and opens the tab named by the "position" intent
 * extra. The back image closes the screen.
 */
package com.synoria.shopplatform.ui.order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.synoria.shopplatform.ui.order.adapter.OrderPagerAdapter;
import com.synoria.shopplatform.ui.order.fragment.OrderRecordFragment;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends AppCompatActivity implements View.OnClickListener {

	ImageView back;
	TabLayout tabLayout;
	ViewPager viewpager;

	private List<Fragment> fragmentList;

	private List<String> titles;

	/**
	 * Index of the tab shown first, read from the "position" extra. An absent extra gives 0, the
	 * first tab, and the meaningful values are 0 to 4.
	 */
	private int position;

	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		back = (ImageView) findViewById(R.id.img_back);
		back.setOnClickListener(this);
		// Must run before setCurrentItem below, which reads position.
		getIntentData();
		fragmentList = new ArrayList<>();
		titles = new ArrayList<>();

		titles.add("全部");
		titles.add("待付款");
		titles.add("待收货");
		titles.add("已完成");
		titles.add("已取消");

		// The int is stored as the fragment's mParam2, the status the fragment's request sends:
		// the tab's index, which the request sent as the pager's current item before.
		fragmentList.add(OrderRecordFragment.newInstance("all", 0));
		fragmentList.add(OrderRecordFragment.newInstance("noPaid", 1));
		fragmentList.add(OrderRecordFragment.newInstance("noReceived", 2));
		fragmentList.add(OrderRecordFragment.newInstance("completed", 3));
		fragmentList.add(OrderRecordFragment.newInstance("cancelled", 4));

		OrderPagerAdapter adapter = new OrderPagerAdapter(getSupportFragmentManager(), fragmentList, titles);

		viewpager.setAdapter(adapter);
		// Called after setAdapter so the tabs are built from the pager's pages and their titles.
		tabLayout.setupWithViewPager(viewpager);
		// Selecting after setupWithViewPager keeps the tab strip and the page in step. For
		// example, an extra of 2 opens the third tab, whose fragment was created with 2.
		viewpager.setCurrentItem(position);
		initTab();
	}

	private void getIntentData() {
		position = getIntent().getIntExtra("position", 0);
	}

	private void initTab() {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.img_back) {
			finish();
		}
	}
}
