/*
 * Shows a row of tabs, each with a label from a string resource and a count, taken from two
 * parallel int arrays by position. The item count comes from nameResIds alone, so countValues
 * needs at least as many entries. A click on a tab passes the row view, its position and the
 * label's resource id, stored as the view tag, to the listener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

public class MineTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Parallel arrays: entry i of each array describes tab i.
     */
    private int[] nameResIds;
    private int[] countValues;
    private int currSelectPos;
    private Context mContext;
    private LayoutInflater mInflater;

    private OnItemClickTabListener onItemclickListener;

    public MineTabAdapter(Context mContext, OnItemClickTabListener onItemclickListener, int[] nameResIds, int[] countValues) {
        this.onItemclickListener = onItemclickListener;
        this.mContext = mContext;
        this.nameResIds = nameResIds;
        this.countValues = countValues;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemclickListener(OnItemClickTabListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }

    /**
     * Replaces both arrays without notifying the RecyclerView, so the caller must call a notify
     * method afterwards for the change to show.
     */
    public void setDatas(int[] nameResIds, int[] countValues) {
        this.nameResIds = nameResIds;
        this.countValues = countValues;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.mine_tab_view, parent, false);
        //创建ViewHolder
        TabViewHolder viewHolder = new TabViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TabViewHolder tabViewHolder = (TabViewHolder) holder;
        // The listener is set again on every bind because holders are recycled. The tag it sends
        // is the Integer resource id that fillView stored.
        tabViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemclickListener != null) {
                    onItemclickListener.onItemClick(tabViewHolder.itemView, position, tabViewHolder.tabNameTv.getTag());

                }
            }
        });
        tabViewHolder.fillView(nameResIds[position], countValues[position]);
    }

    @Override
    public int getItemCount() {
        // Returns zero when no name array is set, so an empty adapter never reads either array.
        return nameResIds == null ? 0 : nameResIds.length;
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder{

        private TextView tabNameTv;
        private TextView countValueTv;
        private View itemView;

        public TabViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            countValueTv = itemView.findViewById(R.id.count_value_tv);
            tabNameTv = itemView.findViewById(R.id.tab_name_tv);
        }


        /**
         * The id is stored as the tag and then passed to setText(int), which resolves it as a
         * string resource. UnitConvert.showSocialNumber turns the raw count into its display text.
         */
        public void fillView(int tabNameResId, int countValue) {
            tabNameTv.setTag(tabNameResId);
            tabNameTv.setText(tabNameResId);
            countValueTv.setText(UnitConvert.showSocialNumber(countValue));
        }
    }


    public interface  OnItemClickTabListener {
        void onItemClick(View view, int position, Object tag);
    }


}
