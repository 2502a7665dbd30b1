/*
 * Shows and edits a list of weekly opening hours, one row per entry, with a localized day name, an
 * opening time and a closing time. Each row's delete button removes that entry from the list the
 * caller passed in and refreshes the view. getWeekValue maps day numbers 0 to 6 onto Monday to
 * Sunday, and for two language codes it shortens the name to three letters and a dot.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.db.HorairesBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.util.List;

public class HorairesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself; deletions made in this adapter change it directly.
	 */
	private List<HorairesBean> datas;
	private Context mContext;
	
	public HorairesAdapter(Context context,List<HorairesBean> datas) {
		mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return datas==null ? 0 : datas.size();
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
		ViewHolder viewHolder;
		if(convertView==null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_horaires, null);
			viewHolder.weekTv = (TextView)convertView.findViewById(R.id.textview_week);
			viewHolder.openTv = (TextView)convertView.findViewById(com.login.R.id.textview_open);
			viewHolder.closeTv = (TextView)convertView.findViewById(com.login.R.id.textview_close);
			viewHolder.delete = (ImageView)convertView.findViewById(R.id.textview_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HorairesBean bean = datas.get(position);
		viewHolder.weekTv.setText(getWeekValue(bean.getWeek()));
		viewHolder.openTv.setText(DateUtils.getHourStr(bean.getOpenTime()));
		// A closing value of 1440 is written literally as "24:00" instead of going through
		// getHourStr.
		if(bean.getCloseTime()==1440) {
			viewHolder.closeTv.setText("24:00");
		} else {
			viewHolder.closeTv.setText(DateUtils.getHourStr(bean.getCloseTime()));
		}
		
		// The listener is replaced on every bind, so a recycled row deletes the position it shows
		// now. After a removal, later entries shift down by one and are rebound by
		// notifyDataSetChanged.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datas.remove(position);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
	
	private String getWeekValue(int week) {
		//0~6 mon~sun
		String weekStr = null;
		switch (week) {
		case 0:
			weekStr = mContext.getString(com.login.R.string.sMonday);
			break;
		case 1:
			weekStr = mContext.getString(com.login.R.string.sTuesday);
			break;
		case 2:
			weekStr = mContext.getString(com.login.R.string.sWednesday);
			break;
		case 3:
			weekStr = mContext.getString(com.login.R.string.sThursday);
			break;
		case 4:
			weekStr = mContext.getString(com.login.R.string.sFriday);
			break;
		case 5:
			weekStr = mContext.getString(com.login.R.string.sSaturday);
			break;
		case 6:
			weekStr = mContext.getString(com.login.R.string.sSunday);
			break;
		}
		// The saved language index selects a code from Constant.LANGUAGE_LIST. Codes 10 and 8 get
		// the first three characters plus a dot, so "Monday" would become "Mon.".
		int index = SettingUtil.getInstance().getLanguage();
		if(Constant.LANGUAGE_LIST[index]==10 || Constant.LANGUAGE_LIST[index]==8)
			weekStr = weekStr.substring(0, 3) + ".";
		return weekStr;
	}
	
	class ViewHolder {
		public TextView weekTv;
		public TextView openTv;
		public TextView closeTv;
		public ImageView delete;
	}
}
