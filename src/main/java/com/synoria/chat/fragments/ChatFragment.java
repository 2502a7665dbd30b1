package com.synoria.chat.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.worldlist.R;

/**
 * The messages page of the chat: two tabs, the conversations (NewsSessionFragment) and the
 * contacts (ContactFragment). The "showPos" argument picks the tab shown first (0 the
 * conversations, 1 the contacts); "isFromNavi" is handed on to both.
 */
public class ChatFragment extends Fragment implements View.OnClickListener {

	private ViewPager viewPager;
	private TextView sessionTab;
	private TextView contactTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, container, false);
		sessionTab = (TextView) view.findViewById(R.id.chat_tab_session);
		contactTab = (TextView) view.findViewById(R.id.chat_tab_contact);
		viewPager = (ViewPager) view.findViewById(R.id.chat_viewpager);
		sessionTab.setOnClickListener(this);
		contactTab.setOnClickListener(this);

		Bundle arguments = getArguments();
		int showPos = arguments == null ? 0 : arguments.getInt("showPos", 0);
		final Bundle childArguments = new Bundle();
		childArguments.putBoolean("isFromNavi", arguments != null && arguments.getBoolean("isFromNavi", false));

		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Fragment fragment = position == 0 ? new NewsSessionFragment() : new ContactFragment();
				fragment.setArguments(new Bundle(childArguments));
				return fragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		int first = showPos == 1 ? 1 : 0;
		viewPager.setCurrentItem(first, false);
		selectTab(first);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == sessionTab) {
			viewPager.setCurrentItem(0);
		} else if (v == contactTab) {
			viewPager.setCurrentItem(1);
		}
	}

	private void selectTab(int position) {
		sessionTab.setTypeface(null, position == 0 ? Typeface.BOLD : Typeface.NORMAL);
		contactTab.setTypeface(null, position == 1 ? Typeface.BOLD : Typeface.NORMAL);
		sessionTab.setSelected(position == 0);
		contactTab.setSelected(position == 1);
	}
}
