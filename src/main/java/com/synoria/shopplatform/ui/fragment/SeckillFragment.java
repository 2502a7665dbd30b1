/*
 * Builds a flash-sale screen: a title and back button above a tab strip and a pager, with one page
 * per two-hour sale slot of the current day. getSeckillTimes computes the slot start times in
 * epoch milliseconds. initViewPger creates one SeckillListFragment per slot, passing the time as a
 * string, binds them through a FragmentPagerAdapter and gives each tab a custom view with the time
 * and a status. Tab selection and page swipes follow each other, and the first slot starts
 * selected.
 */
package com.synoria.shopplatform.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.worldlist.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SeckillFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SeckillFragment extends BaseFragment {
	/**
	 * Bundle key for the title text given to newInstance.
	 */
	public static final String ARGUMENT = "argument";

	private String mArgument;


	/**
	 * Host activity captured in onCreate; the back button casts it to Activity to finish it, and
	 * tab colours are resolved against it.
	 */
	private Context mActivity;
	/**
	 * One list page per slot, index-aligned with the times from getSeckillTimes; the adapter hands
	 * these out instead of building new pages.
	 */
	private Fragment[] mFragments;

	public SeckillFragment() {

	}

	/**
	 * Stores the title in the arguments bundle so it survives fragment recreation; onCreate reads
	 * it back into mArgument.
	 */
	public static SeckillFragment newInstance(String argument) {
		Bundle args = new Bundle();
		args.putString(ARGUMENT, argument);
		SeckillFragment f = new SeckillFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		Bundle args = getArguments();
		if (args != null) {
			mArgument = args.getString(ARGUMENT);
		}
	}


    TabLayout mTabLayout;
    ViewPager mViewPager;
    FragmentPagerAdapter mAdapter;


	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_seckill, container, false);
        mTabLayout = (TabLayout) view.findViewById(R.id.seckill_time_tab);
        mViewPager = (ViewPager)view.findViewById(R.id.seckill_view_pager);
        // Shows the string passed to newInstance; it is null when the fragment was created without
        // arguments.
        TextView titleTv = (TextView) view.findViewById(com.login.R.id.title_tv);
        titleTv.setText(mArgument);

        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)mActivity).finish();
            }
        });

        // Must come after the findViewById calls, because it uses mTabLayout and mViewPager.
        initViewPger();
        return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	
	}

	/**
	 * Returns slot start times two hours apart, beginning with the slot that holds the current
	 * time. The clock is cut to the hour and moved back one hour on odd hours, so slots start on
	 * even hours. Up to four later slots follow while they are not past 22:00. At 9:10 this gives
	 * 08:00, 10:00, 12:00, 14:00 and 16:00. At 21:40 it starts at 20:00 and drops later slots past
	 * the bound. The first entry is added unconditionally, so the list is never empty.
	 */
	private List<Long> getSeckillTimes() {
		List<Long> list = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
		Date date = calendar.getTime();
        long time = calendar.getTimeInMillis();

		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		// The hour is read by formatting the date; only its parity matters here.
		int hour = Integer.parseInt(hourFormat.format(date));
		if (hour % 2 == 1) {
			time -= 60 *60 * 1000;
		}

		list.add(time);

		//22:00之后不显示秒杀
		Calendar latestCalendar = Calendar.getInstance();
		// Same calendar day as now, at 22:00:00; later slots are checked against this bound.
		latestCalendar.set(latestCalendar.get(Calendar.YEAR), latestCalendar.get(Calendar.MONTH), latestCalendar.get(Calendar.DATE), 22, 0, 0);
		long latestTime = latestCalendar.getTimeInMillis();

		for (int i = 0; i < 4; i++) {
			time += 60 * 1000 * 2* 60;
			if (time <= latestTime) {
                list.add(time);
                Debuglog.i("time", "time=" + new SimpleDateFormat("HH:mm").format(date));
            }
		}

		return list;
	}

	private void initViewPger() {
        final List<Long> seckillTimes = getSeckillTimes();
        // The list of times is final so the adapter's getCount can read it.
        mFragments = new Fragment[seckillTimes.size()];

		for (int i = 0; i < seckillTimes.size(); i++) {
		    // The slot start is passed as a decimal string of milliseconds; SeckillListFragment
		    // parses it back with Long.parseLong.
		    mFragments[i] = SeckillListFragment.newInstance(seckillTimes.get(i) + "");
        }

        // Uses the child fragment manager, so the pages are owned by this fragment rather than by
        // the activity.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return seckillTimes.size();
			}

			@Override
			public Fragment getItem(int position) {
				return SeckillFragment.this.mFragments[position];
			}
		};

        mViewPager.setAdapter(mAdapter);

		// The tabs are built from the adapter here, so the custom views below can only be attached
		// after this call.
		mTabLayout.setupWithViewPager(mViewPager);

		for (int i = 0 ; i < seckillTimes.size(); i++) {
		    TabLayout.Tab tab = mTabLayout.getTabAt(i);

			View view = getLayoutInflater().inflate(R.layout.item_seckill_tab, mTabLayout, false);
			TextView timeTv = (TextView) view.findViewById(R.id.tab_tv);
            timeTv.setText(new SimpleDateFormat("HH:mm").format(seckillTimes.get(i)));

            TextView stateTv = (TextView) view.findViewById(R.id.state_tv);
            // Only the first slot, which holds the current time, is labelled as in progress; later
            // slots read as starting soon.
            stateTv.setText(i == 0 ? "抢购中" : "即将开始");

            tab.setCustomView(view);
        }

		// Selected tabs get 16dip white text and unselected tabs get 13dip text_no_selector text;
		// selecting a tab also moves the pager to it.
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				View view = tab.getCustomView();
				TextView timeTv = (TextView) view.findViewById(R.id.tab_tv);
				timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				timeTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));

                TextView stateTv = (TextView) view.findViewById(R.id.state_tv);
                stateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                mViewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				View view = tab.getCustomView();
				TextView timeTv = (TextView) view.findViewById(R.id.tab_tv);
				timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				timeTv.setTextColor(ContextCompat.getColor(mActivity, R.color.text_no_selector));

                TextView stateTv = (TextView) view.findViewById(R.id.state_tv);
                stateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.text_no_selector));
            }

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab indicator in step when the user swipes between pages.
				mTabLayout.setScrollPosition(position, 0, true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The listener was attached after the tabs were created, so the first tab, already
		// selected, is styled here by hand to match onTabSelected.
		TabLayout.Tab tab0 = mTabLayout.getTabAt(0);
		View view = tab0.getCustomView();
		TextView timeTv = (TextView) view.findViewById(R.id.tab_tv);
		timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		timeTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));

		TextView stateTv = (TextView) view.findViewById(R.id.state_tv);
		stateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
		mViewPager.setCurrentItem(0);
		mTabLayout.setScrollPosition(0, 0, true);
	}
}
