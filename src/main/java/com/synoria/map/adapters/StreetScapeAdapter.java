/*
 * Shows street scene items in a RecyclerView, each with a name and a thumbnail loaded by Glide.
 * Each bind sizes the item from the screen width: half of it when there are two or fewer items,
 * about a third otherwise, with a right margin on every item but the last. A tap reports the item
 * and its position to the listener only when it differs from the last reported position, which
 * starts at 0. setDatas replaces the list and addDatas appends to it.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.shopplatform.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class StreetScapeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener onItemclickListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<StreetScapeBean> mList;
    /**
     * Starts at 0, so tapping the first item before any other tap reports nothing.
     */
    private int select = 0;

    public StreetScapeAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemclickListener = listener;
    }

    public void setDatas(List<StreetScapeBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void addDatas(List<StreetScapeBean> list) {
        if (mList != null) {
            // Appends into the same list object given to setDatas, so the caller's list grows too.
            mList.addAll(list);
        } else {
            mList = new ArrayList<>();
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_street_scape, parent, false);
        return new SeckillHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((SeckillHolder) holder).fillView(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public class SeckillHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private TextView name;
        private View view;

        public SeckillHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            iv_img = view.findViewById(R.id.iv_img);
            this.view = view;
        }

        public void fillView(final StreetScapeBean item, final int position) {

            // Screen width less 6dp; at a density where 1dp is 3px, a 1080px screen leaves 1062px.
            int screenWidth = Tools.getScreenWidth(mContext) - Tools.dp2Px(mContext, 6);
            // With that 1062px and three or more items each item is 1062/3 = 354 minus 30px, so
            // 324px; with two items each gets 531px.
            int width = (mList.size() <= 2) ? screenWidth / 2 : screenWidth / 3 - Tools.dp2Px(mContext, 10);
            int height = Tools.dp2Px(mContext, 60);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            // Every item but the last gets a 5dp gap on its right.
            if (position != mList.size() - 1) {
                layoutParams.rightMargin = Tools.dp2Px(mContext, 5);
            }

            view.setLayoutParams(layoutParams);

            name.setText(item.getName());
            Glide.with(mContext).load(item.getThumb()).into(iv_img);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection only moves when a listener is set, and tapping the current
                    // item again does nothing.
                    if (onItemclickListener != null&& select!=position) {
                        select = position;
                        onItemclickListener.onItemClick(item, position);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(StreetScapeBean data, int position);
    }
}
