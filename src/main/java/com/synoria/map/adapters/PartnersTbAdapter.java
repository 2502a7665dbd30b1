/*
 * Renders NewTravelBookBean entries as ListView rows showing title, city, formatted date, summary
 * and a picture read from a zip path. Rows are reused through a ViewHolder held in the view tag.
 * setData swaps the list and triggers a redraw, and getView binds the entry at each position via
 * fillView.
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

public class PartnersTbAdapter extends BaseAdapter {

	public class ViewHolder{
		ImageView imgView;
		TextView titleNameView;
		TextView userNameView;
		TextView cityNameView;
		TextView contentDescView;
		TextView timeView;
		TextView distanceView;
		
		public void fillView(final NewTravelBookBean bean){
			titleNameView.setText(bean.m_strTitle);
			// The row layout has user name and distance views, but this adapter always hides them.
			userNameView.setVisibility(View.GONE);
			cityNameView.setText(bean.m_strCity);
			// The stored timestamp is turned by DateUtils.second2Str into a day.month.year string.
			String timeStr = DateUtils.second2Str(bean.m_lDateTime, "dd.MM.yyyy");
			timeView.setText(timeStr);
			contentDescView.setText(bean.m_strSummary);
			distanceView.setVisibility(View.GONE);
			// Density is truncated to an int before loading, e.g. 1.5 becomes 1.
			int densityDpi = (int)context.getResources().getDisplayMetrics().density;
			Bitmap bitmap = Tools.getZipPicByZipPath(bean.m_nPicId, bean.m_sZipFullPath, densityDpi);
			// On a null bitmap the image view is cleared so the recycled row's picture is not shown.
			if(bitmap != null)
			{
				imgView.setImageBitmap(bitmap);
			}
			else
			{
				imgView.setImageDrawable(null);
			}
		}
	}

	private List<NewTravelBookBean> mList;
	private  LayoutInflater mInflater;
	private Context context;
	public PartnersTbAdapter(Context c, List<NewTravelBookBean> list){
		mList = list;
		context = c;
		mInflater = LayoutInflater.from(context);
		
	}
	
	public void setData(List<NewTravelBookBean> list)
	{
		mList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A new row inflates the layout and caches its views; a recycled row reads the holder back
		// from its tag.
		if(convertView == null)
		{
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.friends_list_item, null);
			holder.imgView = (ImageView)view.findViewById(R.id.img);
			holder.titleNameView = (TextView)view.findViewById(R.id.title_name);
			holder.userNameView = (TextView)view.findViewById(R.id.user_name);
			holder.cityNameView = (TextView)view.findViewById(com.login.R.id.city_name);
			holder.timeView = (TextView)view.findViewById(com.login.R.id.time);
			holder.contentDescView = (TextView)view.findViewById(com.login.R.id.content);
			holder.distanceView = (TextView)view.findViewById(com.login.R.id.distance);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		NewTravelBookBean bean = mList.get(position);
		holder.fillView(bean);
		return view;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever setData changes the list.
		return position;
	}

}
