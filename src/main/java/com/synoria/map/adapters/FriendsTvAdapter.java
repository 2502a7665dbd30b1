/*
 * Binds travel-book entries (NewTravelBookBean) to the same row layout used by FriendsAdapter, but
 * shows only the title, user, city, date, summary and picture. Distance is hidden, and no click
 * handlers are set. getView inflates a row once, caches its child views in a ViewHolder tag, and
 * calls fillView on every bind so recycled rows are fully overwritten.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.NewTravelBookBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class FriendsTvAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context context;
	private List<NewTravelBookBean> mList;

	public FriendsTvAdapter(Context context,List<NewTravelBookBean> list) {
		this.mList = list;
		this.context=context;
		mInflater = LayoutInflater.from(context);
		
	}
	
	public void setData(List<NewTravelBookBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null) {
			viewHolder = new ViewHolder();
			// The shared friends_list_item layout is reused. Its price and review views are
			// neither looked up nor changed here, so they keep whatever the layout defines.
			convertView = mInflater.inflate(R.layout.friends_list_item, null);
			viewHolder.imgView=(ImageView)convertView
					.findViewById(R.id.img);
			viewHolder.titleNameView=(TextView)convertView
					.findViewById(R.id.title_name);
			viewHolder.userNameView=(TextView)convertView
					.findViewById(R.id.user_name);
			viewHolder.cityNameView=(TextView)convertView
					.findViewById(com.login.R.id.city_name);
			viewHolder.timeView=(TextView)convertView
					.findViewById(com.login.R.id.time);
			viewHolder.contentDescView=(TextView)convertView
					.findViewById(com.login.R.id.content);
			viewHolder.distanceView=(TextView)convertView
					.findViewById(com.login.R.id.distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The position is not passed on, because these rows have no click handling that needs it.
		viewHolder.fillView(mList.get(position));
		
		return convertView;
	}
	
	public class ViewHolder {
		ImageView imgView;
		TextView titleNameView;
		TextView userNameView;
		TextView cityNameView;
		TextView timeView;
		TextView contentDescView;
		TextView distanceView;
		
		
		/**
		 * Unlike FriendsAdapter, the summary's line count is left as the layout sets it, whether
		 * or not the user name is empty.
		 */
		public void fillView(final NewTravelBookBean bean) {
			titleNameView.setText(bean.m_strTitle);
			userNameView.setText(bean.m_strUser);
			
			cityNameView.setText(bean.m_strCity);
			timeView.setText(DateUtils.second2Str(bean.m_lDateTime, "dd.MM.yyyy"));
			contentDescView.setText(bean.m_strSummary);
			// GONE rather than INVISIBLE, so the distance view takes no space in the row.
			distanceView.setVisibility(View.GONE);
			// The picture id comes from m_nPicId. The density is truncated to an int, so for
			// example 2.75 becomes 2.
			Bitmap bm = Tools.getZipPicByZipPath(bean.m_nPicId,bean.m_sZipFullPath, (int)context.getResources().getDisplayMetrics().density);
			if(bm != null)
				imgView.setImageBitmap(bm);
			else
				imgView.setImageDrawable(null);
			
		}
	}
	@Override
	public int getCount() {
		return null==mList ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	
}
