/*
 * Shows a horizontal set of tabs in a RecyclerView with one selected tab tracked by currSelectPos.
 * Clicking a tab records its position, marks it selected, passes the row view, position and
 * TabItem to the listener, and then rebinds all rows so the previously selected tab turns off.
 * Each label comes from a string resource when the item has one and from its brand name otherwise.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.map.fragments.BaseStickyMapNearbyFragment;
import com.synoria.worldlist.R;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private LayoutInflater  mInflater;
    private OnItemClickTabListener onItemclickListener;
    private List<BaseStickyMapNearbyFragment.TabItem> mList;
    /**
     * Defaults to 0, so the first tab shows as selected until another is chosen.
     */
    private int currSelectPos;

    public TabAdapter(Context  context , OnItemClickTabListener listener, List<BaseStickyMapNearbyFragment.TabItem> list)
    {
        this.onItemclickListener = listener;
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemclickListener(OnItemClickTabListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }


    public void setCurrSelectPos(int currSelectPos) {
        this.currSelectPos = currSelectPos;
        notifyDataSetChanged();
    }

    public void setDatas(List<BaseStickyMapNearbyFragment.TabItem> datas)
    {
        // Only swaps the list; no refresh is issued here, so callers must notify the adapter for
        // the tabs to redraw.
        this.mList=datas;
    }
    public interface OnItemClickTabListener
    {
        void onItemClick(View view,int pos,Object o);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.map_tab_layout,parent,false);
        RecyclerView.ViewHolder viewHolder = new TabViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final TabViewHolder tabViewHolder=(TabViewHolder)holder;
        tabViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; the full refresh below rebinds every
                // row, which clears the old tab's selected state and attaches fresh listeners.
                currSelectPos=position;
                tabViewHolder.tabTv.setSelected(true);
                if(onItemclickListener!=null){
                    onItemclickListener.onItemClick(tabViewHolder.itemView,position,mList.get(position));
                }
                notifyDataSetChanged();
            }
        });
        // Both states are set because a recycled holder may still be marked selected.
        if(currSelectPos!=position)
            tabViewHolder.tabTv.setSelected(false);
        else
            tabViewHolder.tabTv.setSelected(true);
        tabViewHolder.fillView(mList.get(position));
    }
    @Override
    public int getItemCount()
    {
        return mList==null?0:mList.size();
    }

    public   static class TabViewHolder extends RecyclerView.ViewHolder{
        private TextView tabTv;
        private View itemView;
        public TabViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            tabTv=(TextView)itemView.findViewById(R.id.tab_tv);
        }
        public void fillView(BaseStickyMapNearbyFragment.TabItem item){
            // Resource ids are positive, so 0 or less falls back to the brand name.
            if(item.nameResId>0){
                tabTv.setText(item.nameResId);
            }else{
                tabTv.setText(item.brandName);
            }

        }
    }
}
