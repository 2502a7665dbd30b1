/*
 * Lists contacts in a ListView, one row per BaseContactBean. CallToMainThreadUtil.fillUserInfo
 * fills each row's name and avatar from the bean's rid. The adapter itself only sets the tip text
 * from the bean's relation value. The selection checkbox and the divider line of the shared
 * item_contact layout are hidden on every row.
 */
package com.synoria.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.CallToMainThreadUtil;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.List;

public class ImFriendsAdapter extends BaseAdapter {
    private List<BaseContactBean> mList;

    private LayoutInflater mInflater;

    private Context mContext;

    private BitmapUtils bitmapUtils;

    public ImFriendsAdapter(Context context, List<BaseContactBean> list){
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The loading and failure images follow the day/night mode at construction: login_nophoto
        // when isDayNight() is true, the night variant otherwise.
        bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    /**
     * Replaces the list reference without copying it and redraws all rows.
     */
    public void setDatas(List<BaseContactBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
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
        ViewHolder viewHolder;
        if (convertView == null){
            convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarImg = convertView.findViewById(com.synoria.worldlist.R.id.imageview_avart);
            viewHolder.checkBox = convertView.findViewById(com.synoria.worldlist.R.id.checkbox_select);
            viewHolder.userNameTv = convertView.findViewById(com.synoria.worldlist.R.id.textview_username);
            viewHolder.view = convertView.findViewById(com.synoria.worldlist.R.id.view);
            viewHolder.tipTv = convertView.findViewById(com.synoria.worldlist.R.id.textview_tip2);
            viewHolder.lineView = convertView.findViewById(com.synoria.worldlist.R.id.view_line);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The shared layout's checkbox and divider are hidden on every bind, including for
        // recycled rows.
        viewHolder.lineView.setVisibility(View.GONE);
        viewHolder.checkBox.setVisibility(View.GONE);
        BaseContactBean bean = mList.get(position);
        // The name and avatar are looked up by rid, not read from the bean.
        CallToMainThreadUtil.fillUserInfo(mContext, bean.rid, viewHolder.userNameTv, viewHolder.avatarImg, null);

        // relation is unboxed with intValue, so it must not be null. A relation of -1 shows the
        // waiting-for-verification tip, and 0 shows an empty but visible tip.
        if (bean.relation.intValue() == -1) {
            viewHolder.tipTv.setText(R.string.sWaitingForVerify);
            viewHolder.tipTv.setVisibility(View.VISIBLE);
        } else if (bean.relation.intValue() == 0) {
            viewHolder.tipTv.setText("");
            viewHolder.tipTv.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder{
        public CircleImageView avatarImg;

        public StarCheckBox checkBox;

        public TextView userNameTv;

        public TextView tipTv;

        public View lineView;

        public View view;
    }
}
