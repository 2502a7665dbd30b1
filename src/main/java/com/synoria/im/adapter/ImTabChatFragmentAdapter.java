/*
 * Supplies one chat page per ConversationBean to a FragmentPagerAdapter, with the page count read
 * from the list's current size.
 */
package com.synoria.im.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.LinearLayout;

import com.synoria.im.fragment.ImChatFragment;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.utils.Debuglog;

import java.util.List;

public class ImTabChatFragmentAdapter extends FragmentPagerAdapter {
	private List<ConversationBean> mList;
	private Context mContext;
	private LinearLayout tabLayout;

	public ImTabChatFragmentAdapter(Context context, FragmentManager fm, List<ConversationBean> list) {
		super(fm);
		mContext = context;
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		Debuglog.i("pageslite", "getItem");
		ConversationBean bean = mList.get(position);

		// Types 1 to 3 share ImChatFragment and pass ctype on; any other type gets an empty
		// page.
		switch (bean.ctype) {
			case 1:
			case 2:
			case 3:
				fragment = ImChatFragment.newInstance(bean.rid, bean.ctype, false);
				break;
			default:
				fragment = new Fragment();
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// mList must not be null; after the list changes, notifyDataSetChanged is needed for the
		// pager to pick up the new size.
		return mList.size();
	}

}
