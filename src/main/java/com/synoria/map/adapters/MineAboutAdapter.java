/*
 * Shows a fixed menu built from two parallel arrays of string and image resource ids, where row i
 * uses nameResIds[i] and imageIds[i]. The row count follows nameResIds, so imageIds must be at
 * least as long. Clicks reach OnItemClickTabListener along with the row's string resource id.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class MineAboutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickTabListener onItemclickListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private int[] nameResIds;
    private int[] imageIds;

    public void setOnItemclickListener(OnItemClickTabListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }

    /**
     * Replaces both arrays without notifying the RecyclerView, so visible rows change only after a
     * later refresh.
     */
    public void setDatas(int[] nameResIds, int[] imageIds) {
        this.nameResIds=nameResIds;
        this.imageIds=imageIds;
    }


    public MineAboutAdapter(Context mContext, OnItemClickTabListener onItemclickListener, int[] nameResIds, int[] imageIds) {
        this.onItemclickListener=onItemclickListener;
        this.mContext = mContext;
        this.nameResIds=nameResIds;
        this.imageIds=imageIds;
        mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.my_about_item, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TabViewHolder tabViewHolder = (TabViewHolder) holder;
        tabViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemclickListener) {
                    // The third argument is the string resource id that fillView stored as tv's
                    // tag. Listeners can therefore identify the entry without relying on its
                    // position.
                    onItemclickListener.onItemClick(tabViewHolder.itemView,position,tabViewHolder.tv.getTag());
                }
            }
        });
        tabViewHolder.fillView(nameResIds[position],imageIds[position]);
    }

    @Override
    public int getItemCount() {
        // The count follows nameResIds alone; null means no rows.
        return null == nameResIds ? 0 : nameResIds.length;
    }
    public static class TabViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private ImageView iv;
        private View itemView;
        public TabViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            tv= (TextView) itemView.findViewById(R.id.tv_about);
            iv= (ImageView) itemView.findViewById(R.id.iv_about);
        }

        /**
         * resId serves as both the text and the tag read back on click. The image is set as the
         * background, not the image source.
         */
        public void fillView(int resId,int imageRescourse){
            tv.setTag(resId);
            tv.setText(resId);
            iv.setBackgroundResource(imageRescourse);
        }


    }
    public  interface OnItemClickTabListener {
        void onItemClick(View view, int position, Object obj);
    }

}
