/*
 * Lays out a horizontal strip of step tabs that share the screen width, each with a label, edge
 * dividers and a status icon. The selected index, set from outside, gets a circle icon. For
 * positions 0 to 2, a completed check read from SettingUtil replaces that icon with a done icon,
 * and each unfinished step writes its index into last. When position 3 binds, last holds the
 * latest unfinished step bound so far; if it equals the selection, the activity's next button is
 * relabelled. Taps go to an optional listener as adapter positions.
 */
package com.synoria.taxi.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class TipTabAdapter extends RecyclerView.Adapter<TipTabAdapter.ViewHolder> {
    private Context mContext;
    private List<String> datas;
    /**
     * Index drawn with the selection circle. setSelectPosition does not redraw, so callers must
     * notify the adapter after changing it.
     */
    private int selectPosition = 0;
    private OnRvItemClickListener itemClickListener;
    /**
     * Shared across binds and starting at 0, so its value at position 3 depends on which rows have
     * bound before it.
     */
    private int last;

    public TipTabAdapter(Context mContext, List<String> datas){
        this.mContext = mContext;
        this.datas = datas;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String data = datas.get(position);
        View itemView = holder.itemView;
        int screenWidth = Tools.getScreenWidth(mContext);
        int itemWidth;

         if (Tools.isLandscape(mContext)){//横屏

             // At most 8 tabs share the width in landscape and 5 in portrait; with more tabs, each
             // stays an eighth or a fifth of the width. Example: a 1080-pixel portrait width gives
             // 270 each for 4 tabs and 216 each for 6 tabs.
             itemWidth = getItemCount() < 8 ? screenWidth/getItemCount() :screenWidth/8;
         }else {//竖屏

             itemWidth = getItemCount() < 5 ? screenWidth/getItemCount() :screenWidth/5;
         }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(layoutParams);

        // The first tab hides its left divider and the last tab hides its right one, so dividers
        // show only between tabs.
        if (position == 0){
            holder.divider_left.setVisibility(View.INVISIBLE);
        }else {
            holder.divider_left.setVisibility(View.VISIBLE);
        }
        if (position == datas.size()-1){
            holder.divider_right.setVisibility(View.INVISIBLE);
        }else {
            holder.divider_right.setVisibility(View.VISIBLE);
        }

        holder.txt_tip.setText(datas.get(position));
        if (selectPosition == position){
            holder.img_tip.setImageResource(R.drawable.blue_double_layer_circle_bg);
        }else {
            holder.img_tip.setImageDrawable(null);
        }

        switch (position) {
            case 0:

                // A done icon here replaces the selection circle set above; otherwise the step is
                // recorded in last.
                if (SettingUtil.getInstance().getUserId() != -1) {
                    holder.img_tip.setImageResource(R.drawable.icon_precess_done);
                }else {
                    last = 0;
                }

                break;
            case 1:
                if (!TextUtils.isEmpty(SettingUtil.getInstance().getUserImgUrl())) {
                    holder.img_tip.setImageResource(R.drawable.icon_precess_done);
                }else {
                    last = 1;
                }
                break;
            case 2:
                String avatar = SettingUtil.getInstance().getAvatar();

                if (!avatar.equals("") && !avatar.equals("19")){//头像为空或为"19"时视为未设置
                    holder.img_tip.setImageResource(R.drawable.icon_precess_done);
                }else {
                    last = 2;
                }
                break;
            case 3:
                // Position 3 always shows the done icon.
                holder.img_tip.setImageResource(R.drawable.icon_precess_done);
                break;
        }

        // mContext is cast to Activity, so the adapter must be built with an activity whose layout
        // holds the next view. Example: with steps 0 and 2 unfinished and 1 done, bound in order,
        // last ends at 2, so a selection of 2 relabels the button.
        if (position == 3 && selectPosition == last){
            TextView next = (TextView) ((Activity) mContext).findViewById(com.synoria.worldlist.R.id.next);
            next.setText(R.string.sDone);
        }

    }

    public void setOnItemClickListener(OnRvItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.tip_tab_item, null);
        // getItemViewType is not overridden, so the tag is always 0.
        itemView.setTag(viewType);

        ViewHolder holder = new ViewHolder(itemView);

        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements Serializable {

        public ImageView img_tip;
        public TextView txt_tip;
        public View divider_left,divider_right;

        public ViewHolder(View view) {
            super(view);
            img_tip = (ImageView) view.findViewById(com.synoria.worldlist.R.id.img_tip);
            txt_tip = (TextView) view.findViewById(com.synoria.worldlist.R.id.txt_tip);
            divider_left = view.findViewById(com.synoria.worldlist.R.id.divider_left);
            divider_right = view.findViewById(com.synoria.worldlist.R.id.divider_right);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null){
                        // getPosition gives the holder's position at tap time, not the one it was
                        // bound at.
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }
    }

    public interface OnRvItemClickListener{
        void onItemClick(int position);
    }
}
