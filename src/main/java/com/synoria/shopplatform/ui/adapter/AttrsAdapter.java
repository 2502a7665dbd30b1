/*
 * Lists product attributes as rows of selectable chips and remembers one chosen attribute id per
 * row. Each row is a map from attribute name to its set of options, and currSelecAttr holds the
 * chosen id at the row's index, preselected by the constructor. Binding rebuilds a row's chips
 * from scratch and marks the one whose id matches the stored choice; a tap stores the new id and
 * redraws every row. Callers read the choices through getCurrSelecAttr or restore them with
 * setCurrSelectPos.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.shopplatform.bean.GoodsAttrbean;
import com.synoria.shopplatform.widget.FlowLayout;
import com.synoria.worldlist.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttrsAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Map<String,Set<GoodsAttrbean>>> mList;
    private LayoutInflater mInflater;
    /**
     * Chosen option id per row, indexed like mList; a slot stays null for a row whose map was
     * empty at construction.
     */
    private Integer[] currSelecAttr;

    public AttrsAdapter(Context mContext, List<Map<String,Set<GoodsAttrbean>>> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mContext);
        // mList must be non-null here even though getItemCount tolerates null.
        currSelecAttr = new Integer[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            Map<String, Set<GoodsAttrbean>> map = mList.get(i);
            // If a map holds several entries, each overwrites the same slot, so the last entry in
            // iteration order decides the default.
            for (Map.Entry<String, Set<GoodsAttrbean>> entry : map.entrySet()) {
                Set<GoodsAttrbean> goodsAttrbeans = entry.getValue();
                // Takes whichever option the set yields first in its own iteration order; an empty
                // set throws ArrayIndexOutOfBoundsException.
                currSelecAttr[i] = ((GoodsAttrbean)goodsAttrbeans.toArray()[0]).getId();
            }
        }
    }

    public Integer[] getCurrSelecAttr() {
        // Returns the live array rather than a copy, so later taps show up in it and writes by the
        // caller change the adapter's selection.
        return currSelecAttr;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_attrs, parent, false);
        return new AttrHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AttrHolderView attrHolderView = (AttrHolderView) holder;
        attrHolderView.fillView(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public class AttrHolderView extends RecyclerView.ViewHolder{
        private FlowLayout flowLayout;
        private TextView attrTv;

        public AttrHolderView(@NonNull View itemView) {
            super(itemView);
            flowLayout = itemView.findViewById(R.id.flowlayout);
            attrTv = (TextView)itemView.findViewById(R.id.attr);
        }
        public void fillView(Map<String,Set<GoodsAttrbean>> map, final int position){
            // Clears the recycled holder's chips first; otherwise a rebind would append to the old
            // ones.
            flowLayout.removeAllViews();
            if (map == null || map.size() == 0)
                return;
            for (Map.Entry<String, Set<GoodsAttrbean>> entry : map.entrySet()) {
                // With several entries the label ends up showing the last key, while chips from
                // all entries are added.
                attrTv.setText(entry.getKey());
                Set<GoodsAttrbean> goodsAttrbeans = entry.getValue();
                // Unboxed per entry; empty maps returned above, so the null slots left by the
                // constructor are never read here.
                int firstAttr = currSelecAttr[position];
                for (final GoodsAttrbean goodsAttrbean : goodsAttrbeans){
                    final View item = mInflater.inflate(R.layout.item_flowlayout_view, flowLayout, false);
                    final TextView contentTv = item.findViewById(R.id.tv_content);
                    contentTv.setText(goodsAttrbean.getName());
                    contentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                    contentTv.setTag(goodsAttrbean.getId());
                    flowLayout.addView(item);
                    // Only the chip whose id equals the row's stored choice is marked selected.
                    if (firstAttr != goodsAttrbean.getId()) {
                        contentTv.setSelected(false);
                    }else {
                        contentTv.setSelected(true);
                    }

                    contentTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contentTv.setSelected(true);
                            contentTv.getTag();
                            // Writes at the position captured at bind time, then rebinds all rows
                            // so the previously selected chip is cleared.
                            currSelecAttr[position] = goodsAttrbean.getId();
                            notifyDataSetChanged();
                        }
                    });


                }
            }
        }
    }

    /**
     * Installs the given array by reference, ignoring null; it needs one non-null slot per
     * non-empty row, or binding throws.
     */
    public void setCurrSelectPos(Integer[] currSelectPos) {
        if (currSelectPos != null) {
            this.currSelecAttr = currSelectPos;
            notifyDataSetChanged();
        }
    }
}
