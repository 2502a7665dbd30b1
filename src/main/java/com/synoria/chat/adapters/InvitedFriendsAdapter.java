/*
 * ListView adapter that shows InvitedFriendsBean entries as contact rows, filling each row's name
 * and avatar through Tools.fillUserInfo from the bean's user id. The constructor builds a
 * BitmapUtils whose loading and failure placeholders are a day or a night avatar, chosen by
 * DateUtils.isDayNight. getView inflates item_contact only when no recycled view is given, caches
 * the subviews in a ViewHolder stored as the view's tag, and on every bind hides the checkbox and
 * divider and shows the tip text.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.db.InvitedFriendsBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.List;

/**
 * 可以发送邀请的好友适配器
 */
public class InvitedFriendsAdapter extends BaseAdapter{
    private List<InvitedFriendsBean> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private BitmapUtils bitmapUtils;


    public InvitedFriendsAdapter(Context context, List<InvitedFriendsBean> list) {
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        if (DateUtils.isDayNight()){//白天
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        }else {//夜间
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so getItem and getView are not called for it.
        return mList == null?0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its lookups are cached. Otherwise the holder saved in the tag is reused, which avoids
        // repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact, null);
            holder = new ViewHolder();
            holder.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.imageview_avart);
            holder.checkBox = (StarCheckBox) convertView.findViewById(com.synoria.worldlist.R.id.checkbox_select);
            holder.userNameTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.textview_username);
            holder.view = convertView.findViewById(com.synoria.worldlist.R.id.view);
            holder.tipTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.textview_tip2);
            holder.lineView = convertView.findViewById(com.synoria.worldlist.R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind, not only on inflate, so a row looks the same whether it
        // was just created or recycled.
        holder.lineView.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        InvitedFriendsBean bean = mList.get(position);
        // The bean's user id selects the user whose name and avatar fill the two views. The last
        // argument is passed as null.
        Tools.fillUserInfo(mContext, bean.getUserId(), holder.userNameTv, holder.avatarImg, null);
        holder.tipTv.setVisibility(View.VISIBLE);
        return convertView;
    }

    public class ViewHolder {
        public View view;
        public CircleImageView avatarImg;
        public TextView userNameTv;
        public StarCheckBox checkBox;
        public View lineView;
        public TextView tipTv;
    }

}
