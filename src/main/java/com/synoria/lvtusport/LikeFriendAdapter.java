package com.synoria.lvtusport;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.util.List;

/**
 * Feeds a grid of friend avatars from a list of UserSportInfoActivity.LikeFriend entries. setData
 * replaces the list and refreshes the grid. getView loads each entry's image path, or a
 * placeholder drawable when the path is missing.
 */
public class LikeFriendAdapter extends BaseAdapter {

	List<UserSportInfoActivity.LikeFriend> mList;
	private Context context;
	public LikeFriendAdapter(Context context) {
		this.context=context;
	}
	
	/**
	 * Notifies right away, so the grid redraws with the new list. A null list gives a count of 0.
	 */
	public void setData(List<UserSportInfoActivity.LikeFriend> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Inflates like_friend_avatar_gv_item on every call. The avatar view id comes from
		// com.login.R, not this module's R.
		convertView = LayoutInflater.from(context).inflate(R.layout.like_friend_avatar_gv_item,null);
		holder.avatar = (SimpleDraweeView) convertView.findViewById(com.login.R.id.user_avatar_img);
		convertView.setTag(holder);
		String headPath = mList.get(position).image;
		// TextUtils.isEmpty treats both null and "" as missing. Such entries show
		// com.login.R.drawable.login_nophoto instead of a loaded image.
		if(!TextUtils.isEmpty(headPath)){
			ImageLoader.loadImage(holder.avatar, headPath);
		}else{
			ImageLoader.loadDrawable(holder.avatar,com.login.R.drawable.login_nophoto);
		}
		return convertView;
	}
	
	class ViewHolder{
		SimpleDraweeView avatar;
	}

}
