package com.synoria.buz.login.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.worldlist.R;

/**
 * The avatar grid: one picture per drawable of avatarArrs, the chosen one (setChecked) drawn on
 * the selected background.
 */
public class AvatarAtapter extends BaseAdapter {
    private final Context context;
    private final int[] avatarArrs;
    private int checked = -1;

    public AvatarAtapter(Context context, int[] avatarArrs) {
        this.context = context;
        this.avatarArrs = avatarArrs;
    }

    /** Marks the avatar at this grid position as the chosen one. */
    public void setChecked(int position) {
        checked = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return avatarArrs == null ? 0 : avatarArrs.length;
    }

    @Override
    public Object getItem(int position) {
        return avatarArrs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.avatar_gv_item, parent, false);
            image = (ImageView) convertView.findViewById(R.id.gv_item);
            convertView.setTag(image);
        } else {
            image = (ImageView) convertView.getTag();
        }
        if (image != null) {
            image.setImageResource(avatarArrs[position]);
            image.setBackgroundResource(position == checked ? R.drawable.boobuz_selected_bg : R.drawable.boobuz_bg);
        }
        return convertView;
    }
}
