/*
 * Lists search results with the matching part of each nickname highlighted, and lets the owner cap
 * the row count and learn when the list nears its end. The constructor reads the highlight colour
 * from a themed TypedArray. setHighKey, setMaxCount, setListView and setCallback change state that
 * the next getCount and getView read. getView reuses rows through a ViewHolder tag and fills the
 * name and avatar. When both a ListView and a callback are set, it calls onScrollToLast once the
 * last visible position is within five rows of the end.
 */
package com.synoria.im.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.List;

public class ImSearchFriendAdapter extends BaseAdapter {

	public void setListView(ListView listView) {
		mListView = listView;
	}

	private ListView mListView;

	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}

	private ScrollToLastCallback callback;


	public class ViewHolder {
		public CircleImageView contactImg;
		public CircularImageView groupImg;
		public TextView userNameTv;
	}

	private List<SearchUserResultBean> datas;
	/**
	 * Any value other than -1 caps getCount through Math.min.
	 */
	private int maxCount = -1; // -1 没有限制,默认没有限制
	private Context mContext;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	/**
	 * The colour passed to Tools.highLightStr together with highKey; highKey stays null until
	 * setHighKey is called.
	 */
	private int highColor;
	private String highKey;

	public ImSearchFriendAdapter(Context context, List<SearchUserResultBean> datas, TypedArray recommendTypeArray) {
		// The highlight colour comes from search_highlight_color, with the given fallback. The array is
		// only read here; recycling is left to the caller.
		highColor = recommendTypeArray.getColor(com.synoria.worldlist.R.styleable.myView_search_highlight_color, Color.BLUE);
		this.datas = datas;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(mContext));
		if (DateUtils.isDayNight()) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		} else {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
	}


	public void setHighKey(String highKey) {
		this.highKey = highKey;
	}

	public void setMaxCount(int count) {
		this.maxCount = count;
	}

	@Override
	public int getCount() {
		// Example: with maxCount 3, ten results show 3 rows and two results show 2; with -1, ten
		// results show all 10.
		if (maxCount == -1)
			return datas != null ? datas.size() : 0;
		else
			return Math.min(datas != null ? datas.size() : 0, maxCount);
	}

	@Override
	public Object getItem(int position) {

		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact_search_result, null);
			holder = new ViewHolder();
			holder.contactImg = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.imageview_avart);
			holder.groupImg = (CircularImageView) convertView.findViewById(com.synoria.worldlist.R.id.imageview_group);
			holder.userNameTv = (TextView) convertView.findViewById(R.id.textview_title);
			// The content line is hidden once, at inflation, and is never shown again, so recycled
			// rows keep it hidden.
			convertView.findViewById(R.id.textview_content).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null list or a position past its end returns the row without filling it.
		if (datas == null || position >= datas.size()) {
			return convertView;
		}
		SearchUserResultBean resultBean = datas.get(position);

		// Type 2 and other types fill the same views with the same values; they differ only in the
		// fallback image used when the avatar URL is empty: em_groups_icon for type 2,
		// login_nophoto otherwise.
		if (resultBean.getType() == 2) {
			holder.groupImg.setVisibility(View.GONE);
			holder.contactImg.setVisibility(View.VISIBLE);
			if (resultBean.getNickName() != null) {
				holder.userNameTv.setText(Tools.highLightStr(resultBean.getNickName(), highKey, highColor)); // 设置名字
			} else {
				holder.userNameTv.setText("");
			}
			if (!TextUtils.isEmpty(resultBean.getAvatarUrl())) {
				bitmapUtils.display(holder.contactImg, resultBean.getAvatarUrl());
			} else {
				holder.contactImg.setImageDrawable(mContext.getDrawable(com.synoria.worldlist.R.drawable.em_groups_icon));
			}
		} else {
			if (resultBean.getNickName() != null) {
				holder.userNameTv.setText(Tools.highLightStr(resultBean.getNickName(), highKey, highColor)); // 设置名字
			} else {
				holder.userNameTv.setText("");
			}
			holder.groupImg.setVisibility(View.GONE);
			holder.contactImg.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(resultBean.getAvatarUrl())) {
				bitmapUtils.display(holder.contactImg, resultBean.getAvatarUrl());
			} else {
				holder.contactImg.setImageDrawable(mContext.getDrawable(R.drawable.login_nophoto));
			}
		}

		// lastItem is compared with the capped count. With a count of 20, the callback fires for
		// any lastItem from 15 to 20. It can therefore run on several getView calls in a row, so
		// the receiver must cope with repeats. It receives the position being drawn, not lastItem.
		if (mListView != null && callback != null) {
			int lastItem = mListView.getLastVisiblePosition();
			int count = getCount();

			if((count-5 <=lastItem) && (lastItem <= count)){
				callback.onScrollToLast(position);
			}

		}

		return convertView;
	}

}
