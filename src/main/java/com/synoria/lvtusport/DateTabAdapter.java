/*
 * Shows a horizontal row of date tabs from a list of long values and tracks which tab is selected.
 * Each row's text comes from DateUtils.longToStr with two pattern strings. A tap on an unselected
 * tab records its position, tells the listener, and rebinds every row so that only that position
 * shows as selected. currSelectPos starts at 0, so the first tab is selected until something
 * changes it.
 */
package com.synoria.lvtusport;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.utils.DateUtils;
import com.synoria.worldlist.R;

import java.util.List;

public class DateTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Long> mList;
    private int currSelectPos;
    private LayoutInflater mInflater;
    private OnItemClickTabListener onItemclickListener;
    private Context mContext;

    public DateTabAdapter(Context mContext, OnItemClickTabListener onItemclickListener, List<Long> mList) {
        this.onItemclickListener = onItemclickListener;
        this.mContext = mContext;
        this.mList = mList;
        mInflater = LayoutInflater.from(this.mContext);
    }


    public void setOnItemclickListener(OnItemClickTabListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }

    /**
     * Selects a tab from code and refreshes every row. Unlike a tap, it does not call the
     * listener.
     */
    public void setCurrSelectPos(int position) {
        currSelectPos=position;
        this.notifyDataSetChanged();
    }

    /**
     * Only swaps the list reference. Call setCurrSelectPos or notifyDataSetChanged afterwards so
     * the rows show the new data.
     */
    public void setDatas(List<Long> list){
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = mInflater.inflate(R.layout.date_tab_layout, viewGroup, false);
        return new TabViewHolder(view);
    }


    public static class TabViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView tabTv;

        public TabViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tabTv= (TextView) this.itemView.findViewById(R.id.tab_tv);
        }

        public void fillView(Long str) {
            tabTv.setText(DateUtils.longToStr(str,"M/d","d/M"));
        }
    }

    /**
     * Sets the click listener first, then the selected state, then the text. The position is
     * captured as final at bind time, so a click reports the position the row had when it was last
     * bound.
     */
    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, final int position) {
        final TabViewHolder tabViewHolder= (TabViewHolder) holder;

        tabViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the tab that is already selected do nothing. This avoids repeat listener
                // calls for the same date.
                if(!tabViewHolder.tabTv.isSelected()) {
                    currSelectPos=position;
                    tabViewHolder.tabTv.setSelected(true);
                    if (onItemclickListener!=null){
                        onItemclickListener.onItemClick(tabViewHolder.itemView, position, mList.get(position));
                    }
                    // The full refresh clears the old selection. For example, with 0 selected, a
                    // tap on 2 sets currSelectPos to 2, and rebinding marks row 0 unselected and
                    // row 2 selected.
                    notifyDataSetChanged();
                }
            }
        });
        if(currSelectPos!=position){
            tabViewHolder.tabTv.setSelected(false);
        }else{
            tabViewHolder.tabTv.setSelected(true);
        }

        tabViewHolder.fillView(mList.get(position));
    }


    public interface OnItemClickTabListener {
        public void onItemClick(View view, int position, Object item);
    }


    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Returns the date value at the selected position. It reads the list directly, so the list
     * must be non-null and hold at least currSelectPos+1 entries.
     */
    public long getCurrDate(){
        return mList.get(currSelectPos);
    }
}
