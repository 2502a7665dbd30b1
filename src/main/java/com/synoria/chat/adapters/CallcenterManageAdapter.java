/*
 * Fills a grid with call-center members, optionally followed by trailing icon cells. The type
 * given to the constructor decides how many extra cells getCount adds. getView draws the cell at
 * the list size with theme drawable 98 and the next one with drawable 147, and fills the rest
 * through Tools.fillUserInfo. The context must be an Activity, because the icon cells cast it to
 * read theme attributes.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.chat.tablebean.CallcenterMemberBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.List;

public class CallcenterManageAdapter extends BaseAdapter{
	
	private List<CallcenterMemberBean> datas;
	private LayoutInflater mInflater;
	private Context mContext;
	private BitmapUtils bitmapUtils;
	private int type;// 0: two extra icon cells after the members; 1: one extra cell; otherwise none
	public CallcenterManageAdapter(Context context,List<CallcenterMemberBean> datas, int type) {
		mInflater = LayoutInflater.from(context);
		this.datas = datas;
		this.mContext = context;
		this.type = type;
		bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(context));
		if (DateUtils.isDayNight()) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		} else {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
	}

	@Override
	public int getCount() {
		if(this.type == 0){
			// For example, 3 members with type 0 give 5 cells: positions 0–2 are members, while 3
			// and 4 are icons. A null list still yields the two icon cells.
			return (datas == null?0:datas.size()) + 2;
		}else if(this.type == 1){
			return (datas == null?0:datas.size()) + 1;
		}else{
			return (datas == null?0:datas.size());
		}
	}

	@Override
	public Object getItem(int position) {
		// Only member positions map to list entries.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_group_manage, null);
			holder.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.image_avatar);
			holder.nameTv = (TextView) convertView
					.findViewById(com.synoria.worldlist.R.id.textview_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Type 1 reaches only this first icon branch. Type 0 also reaches the next one, and any
		// other type reaches neither, because all of its positions are below the list size.
		if(position == (datas == null?0:datas.size())){
			// Both icon cells tag the avatar with -1 and hide the name, leaving only the theme
			// icon visible.
			holder.avatarImg.setTag(-1);
			TypedArray mThemeTyped = ThemeChangeLogic
					.getViewTyped((Activity) mContext);
			holder.avatarImg.setImageDrawable(mThemeTyped
					.getDrawable(98));
			// Each TypedArray is recycled right after its drawable is read.
			mThemeTyped.recycle();
			holder.nameTv.setVisibility(View.INVISIBLE);
		}else if(position == (datas == null?0:datas.size()) + 1){
			holder.avatarImg.setTag(-1);
			TypedArray mThemeTyped = ThemeChangeLogic
					.getViewTyped((Activity) mContext);
			holder.avatarImg.setImageDrawable(mThemeTyped
					.getDrawable(147));
			mThemeTyped.recycle();
			holder.nameTv.setVisibility(View.INVISIBLE);
		}else{
			CallcenterMemberBean bean = datas.get(position);
			// User name and avatar are resolved from the member's user id. The name is made
			// visible again because a recycled view may come from an icon cell where it was
			// hidden.
			Tools.fillUserInfo(mContext, bean.getUserId(), holder.nameTv, holder.avatarImg, null);
			holder.nameTv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	

	public class ViewHolder{
		CircleImageView avatarImg;
		TextView nameTv;
	}

}
