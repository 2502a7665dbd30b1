/*
 * Lists travel books as rows showing title, city, date, summary and a thumbnail taken from a zip.
 * The layout's user name and distance views are hidden. setData swaps the list and redraws it.
 * getView keeps a ViewHolder in each row's tag and refills it for the item at that position.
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

public class RecommendTbAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<NewTravelBookBean> mList;


	public RecommendTbAdapter(Context c, List<NewTravelBookBean> list ) {
		this.mList = list;
		this.context = c;
		mInflater = LayoutInflater.from(c);
	}

	public void setData(List<NewTravelBookBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}


	public int getCount() {
		// A null list gives zero rows, but getItem and getView expect a non-null list whenever the
		// count is above zero.
		return mList==null?0:mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views are found once for each new row and cached in its tag, so recycled rows skip the
	 * lookups.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.friends_list_item, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			holder.titleNameView = (TextView) convertView.findViewById(R.id.title_name);
			holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.cityNameView = (TextView) convertView.findViewById(com.login.R.id.city_name);
			holder.timeView = (TextView) convertView.findViewById(com.login.R.id.time);
			holder.contentDescView = (TextView) convertView.findViewById(com.login.R.id.content);
			holder.distanceView = (TextView) convertView.findViewById(com.login.R.id.distance);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fillView(mList.get(position));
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

		public void fillView(final NewTravelBookBean ntb) {
			titleNameView.setText(ntb.m_strTitle);
			userNameView.setVisibility(View.GONE);
			cityNameView.setText(ntb.m_strCity);
			// m_lDateTime is treated as seconds and shown as two-digit day, two-digit month and
			// four-digit year, separated by dots.
			timeView.setText(DateUtils.second2Str(ntb.m_lDateTime, "dd.MM.yyyy"));
			contentDescView.setText(ntb.m_strSummary);

			distanceView.setVisibility(View.GONE);
			// Screen density is cast to int before the picture lookup, so a density of 1.5 becomes
			// 1.
			Bitmap ico = Tools.getZipPicByZipPath(ntb.m_nPicId, ntb.m_sZipFullPath,
					(int) context.getResources().getDisplayMetrics().density);
			// Without a decoded picture the image view is cleared.
			if (null != ico) {
				imgView.setImageBitmap(ico);
			} else {
				imgView.setImageDrawable(null);
			}
		}
	}
}
