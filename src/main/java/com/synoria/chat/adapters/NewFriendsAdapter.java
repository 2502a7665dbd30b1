/*
 * ListView adapter for ContactBean rows that reuses the item_contact layout with its checkbox and
 * divider hidden, filling each contact's name and avatar through Tools.fillUserInfo. The
 * constructor gives a BitmapUtils day or night avatar placeholders, chosen by
 * DateUtils.isDayNight. setDatas replaces the list and refreshes the view. getView inflates and
 * caches the subviews the first time a row view is created and reuses the tagged ViewHolder after
 * that.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.chat.tablebean.ContactBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.List;

public class NewFriendsAdapter extends BaseAdapter{
    private List<ContactBean> datas;
    private LayoutInflater mInflater;
    private Context mContext;
    private BitmapUtils bitmapUtils;

    /**
     * Stores the given list reference without copying it. Passing null shows zero rows.
     * notifyDataSetChanged makes the attached list call getCount and getView again.
     */
    public void setDatas(List<ContactBean> datas){
        this.datas=datas;
        notifyDataSetChanged();
    }

    public NewFriendsAdapter(Context context, List<ContactBean> datas) {
        mContext = context;
        this.datas = datas;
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
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and findViewById happen only for a new row view. Recycled views bring their
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact, null);
            holder = new ViewHolder();
            holder.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.imageview_avart);
            holder.checkBox = (StarCheckBox) convertView.findViewById(com.synoria.worldlist.R.id.checkbox_select);
            holder.userNameTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.textview_username);
            holder.view = convertView.findViewById(com.synoria.worldlist.R.id.view);
            holder.tipTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.textview_tip);
            holder.lineView = convertView.findViewById(com.synoria.worldlist.R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both views are hidden on every bind, so no recycled row shows them.
        holder.checkBox.setVisibility(View.GONE);
        holder.lineView.setVisibility(View.GONE);
        // Any exception from the lookup or fill is logged, and the row is cleared to an empty name
        // and the placeholder avatar so a recycled view does not keep the previous contact.
        try {
            ContactBean bean = datas.get(position);
            Tools.fillUserInfo(mContext, bean.getUserId(), holder.userNameTv, holder.avatarImg, null);
        } catch (Exception e) {
            e.printStackTrace();
            holder.userNameTv.setText("");
            holder.avatarImg.setImageResource(DateUtils.isDayNight() ? R.drawable.login_nophoto : R.drawable.login_nophoto_night);
        }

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
