package com.synoria.map;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.synoria.chat.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.BoobuzFragment;
import com.synoria.map.fragments.MyMatchFragment;
import com.synoria.map.fragments.NotificationFragment;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The boobuz (community) screen, opened from the menus, the discover page, a boobuz POI and the
 * "boobuz nearby" jump: three tabs, the notifications (0), the boobuz around the map position (1)
 * and the user's matches (2). The "showPos" extra picks the first tab shown: starters pass 0 when
 * an unread boobuz notification is waiting; without it the nearby list shows. Without a signed-in
 * user the notifications tab is not opened first.
 */
public class BoobuzFragmentActivity extends SearchBaseSlideFragmentActivity {
	private static final int PAGE_NOTIFICATION = 0;
	private static final int PAGE_NEARBY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showCommonTitle(getString(com.login.R.string.sBoobuz));
		int showPos = getIntent().getIntExtra("showPos", PAGE_NEARBY);
		if (showPos == PAGE_NOTIFICATION && SettingUtil.getInstance().getUserId() <= 0) {
			showPos = PAGE_NEARBY;
		}
		fillTab(showPos);
		setOffscreenPageLimit(3);
	}

	@TargetApi(23)
	private void fillTab(int showPos) {
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(NotificationFragment.newInstance("notifi_boobuz"));
		// No category: the boobuz of every category around the map position.
		fragmentList.add(new BoobuzFragment());
		fragmentList.add(new MyMatchFragment());
		int[] tabTitles = {com.login.R.string.sBoobuzNotification, com.login.R.string.sNearby, com.login.R.string.sMatch};
		int[] tabImgs = {R.drawable.selector_personal_view, R.drawable.search_selector_placenearby, R.drawable.selector_friends};
		if (!DateUtils.isDayNight()) {
			tabImgs = new int[]{R.drawable.selector_personal_view_night, R.drawable.search_selector_placenearby_night, R.drawable.selector_friends_night};
		}
		if (showPos < 0 || showPos >= fragmentList.size()) {
			showPos = PAGE_NEARBY;
		}
		setFragmentTabs(fragmentList, tabImgs, tabTitles, null, showPos);
	}

	/**
	 * The tabs filter nothing by city: the boobuz list follows the user's position.
	 */
	@Override
	public void initFilterCondtion(int cityId, boolean isChangeMapCenter) {
	}
}
