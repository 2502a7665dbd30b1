/*
 * Adapter for group members in which a type flag decides how many action cells follow the members:
 * type 0 adds two, type 1 adds one, and any other value adds none. getView draws the cell at index
 * size as an action button tagged 0L, the next cell as one tagged 1L, and every earlier cell as a
 * member filled from its user id. The Long tag on the avatar view is what tells the two buttons
 * apart.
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

import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.List;

public class ManageGroupAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private  List<ChatGroupMemberBean> datas;
    private Context mContext;
    private int type;
    private BitmapUtils bitmapUtils;

    public ManageGroupAdapter(Context context, List<ChatGroupMemberBean> datas, int type) {
        mInflater = LayoutInflater.from(context);
        this.datas = datas;
        this.mContext = context;
        this.type=type;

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
        // Example with 3 members: type 0 gives 5 cells (members 0-2, buttons 3 and 4), type 1
        // gives 4 cells, and other types give 3.
        if (type == 0) {
            return (datas == null ? 0 : datas.size()) + 2;
        } else if(type==1){
            return (datas == null ? 0 : datas.size()) + 1;
        }
        else{
            return (datas == null ? 0 : datas.size());
        }
    }

    @Override
    public Object getItem(int position) {
        // Only positions below datas.size() map to list entries. The button cells that follow have
        // no backing entry.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_group_manage, null);
            holder.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.image_avatar);
            holder.nameTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.textview_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 成员之后依次是"添加"和"移除"两个按钮
        int indexAdd = datas == null ? 0 : datas.size();
        // The first button cell sits at index datas.size(). A null list makes this 0, so under
        // type 0 the two buttons are positions 0 and 1.
        if (position == indexAdd) {
            holder.avatarImg.setTag( (long)0);
            // mContext is cast to Activity to read the themed attribute array, so the adapter
            // needs an Activity context. The array is recycled right after the drawable is read.
            TypedArray itemStyl = ThemeChangeLogic.getViewTyped((Activity) mContext);
            holder.avatarImg.setImageDrawable(itemStyl.getDrawable(98));
            itemStyl.recycle();
            // INVISIBLE hides the name but keeps its layout space.
            holder.nameTv.setVisibility(View.INVISIBLE);
        } else {
            // indexAdd becomes size+1, the second button cell.
            ++indexAdd;
            if (position == indexAdd) {
                holder.avatarImg.setTag( (long)1);
                TypedArray itemStyl = ThemeChangeLogic.getViewTyped((Activity) mContext);
                holder.avatarImg.setImageDrawable(itemStyl.getDrawable(147));
                itemStyl.recycle();
                holder.nameTv.setVisibility(View.INVISIBLE);
            } else {
                ChatGroupMemberBean bean = datas.get(position);
                Tools.fillUserInfo(mContext, bean.getUserId(), holder.nameTv, holder.avatarImg, null);
                // Visibility is restored here because a recycled button cell may have left the
                // name invisible.
                holder.nameTv.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    public class ViewHolder {
        TextView nameTv;
        CircleImageView avatarImg;
    }
}
