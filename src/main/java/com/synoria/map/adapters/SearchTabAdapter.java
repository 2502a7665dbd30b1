/*
 * Shows a row of tabs in a RecyclerView, each labelled by a string resource id from an int array,
 * and keeps one selected position. A tap stores the tapped position, passes it and its resource id
 * to the listener, then rebinds every row so only that tab's text view is marked selected.
 * setCurrSelectPos moves the selection from code without calling the listener. setSameWidth gives
 * a fixed pixel width to the text views of holders created after it.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class SearchTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickTabListener onItemclickListener;
    private int[] mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts at 0, so the first tab is drawn selected before any tap.
     */
    private int currSelectPos;
    private boolean hasSameWidth = false;
    private int sameWidth = 0;

    public SearchTabAdapter(Context context,
                            OnItemClickTabListener listener,
                            int[] list) {
        currSelectPos = 0;
        onItemclickListener = listener;
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }


    public void setOnItemclickListener(OnItemClickTabListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }

    /**
     * Rebinds everything only when the index really changes.
     */
    public void setCurrSelectPos(int currSelectPos) {
        if( this.currSelectPos!=currSelectPos)
        {
            this.currSelectPos = currSelectPos;
            notifyDataSetChanged();
        }
    }

    public int getCurrSelectPos() {
        return currSelectPos;
    }

    /**
     * The selection index is not reset here; a null array gives zero items.
     */
    public void setDatas(int[] list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.search_tab_item, parent, false);

        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TabViewHolder tabViewHolder = (TabViewHolder) holder;

        tabViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time; the full rebind below then clears
                // the selected flag on every other tab.
                currSelectPos = position;
                tabViewHolder.tabTv.setSelected(true);
                if (onItemclickListener != null) {
                    // The data argument is the string resource id at that position, boxed as an
                    // Object.
                    onItemclickListener.onItemClick(tabViewHolder.itemView, position,mList[position]);
                }
                notifyDataSetChanged();
            }
        });

        //设置颜色
        if( currSelectPos != position){
            tabViewHolder.tabTv.setSelected(false);
        }else{
            tabViewHolder.tabTv.setSelected(true);
        }

        tabViewHolder.fillView(mList[position]);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.length;
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView tabTv;

        public TabViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tabTv = (TextView) itemView.findViewById(R.id.tab_tv);

            // Runs only when a holder is built, so holders that already exist keep their earlier
            // width even after the rebind in setSameWidth.
            if (hasSameWidth) {
                ViewGroup.LayoutParams layoutParams = tabTv.getLayoutParams();
                layoutParams.width = sameWidth;
                tabTv.setLayoutParams(layoutParams);
            }

        }

        public void fillView(Integer  value) {
            // Each array entry must be a string resource id, since it is resolved through
            // getString.
            tabTv.setText(mContext.getString(value));
        }
    }

    public void setSameWidth(boolean hasSameWidth , int sameWidth){
        this.hasSameWidth = hasSameWidth;
        this.sameWidth = sameWidth;
        notifyDataSetChanged();
    }

    public interface OnItemClickTabListener {
        public void onItemClick(View view, int position, Object data);
    }
}
