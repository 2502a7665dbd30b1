/*
 * Shows a list of name strings as RecyclerView rows, with one row marked selected at a time.
 * currSelectPos holds the marked index. onBindViewHolder installs a click handler that moves that
 * index, calls the optional OnItemClickListener, then rebinds every row so HolderView.fillView
 * sets each row's selected state from the new index. setDatas does not reset the index, so after a
 * data swap the same index stays marked.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductHeadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<String> mList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Index of the marked row, compared with the bound position in fillView; 0 means the first row
     * is marked before any click.
     */
    private int currSelectPos = 0;
    private OnItemClickListener onItemclickListener;
    public ProductHeadAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(this.mContext);
    }
    public void setDatas(List<String> datas) {
        this.mList = datas;
        notifyDataSetChanged();
    }
    public void setOnItemclickListener(OnItemClickListener clickListener) {
        this.onItemclickListener = clickListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_type_head, parent,  false);
        return new ProductHeadAdapter.HolderView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HolderView contentHolder = (HolderView) holder;
        contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. The full rebind below binds every row
                // again, so each handler receives its current position.
                currSelectPos = position;
                if (onItemclickListener!=null) {
                    onItemclickListener.onItemClick(position);
                }
                // Only fillView sets the selected state, so without this rebind neither the old
                // row nor the clicked row would change its marking.
                ProductHeadAdapter.this.notifyDataSetChanged();
            }
        });
        contentHolder.fillView(mList.get(position), position);
    }


    @Override
    public int getItemCount() {
        // A null list, whether passed to the constructor or to setDatas, counts as empty.
        return mList==null?0:mList.size();
    }
    public List<String> getDatas() {
        return mList;
    }
    class HolderView extends RecyclerView.ViewHolder implements Serializable {
        public HolderView(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvName = itemView.findViewById(R.id.tvName);
        }
        View itemView;
        TextView tvName;

        public void fillView(String name, final int position) {
            tvName.setText(name);
            if (currSelectPos!=position) {
                itemView.setSelected(false);
            } else {
                itemView.setSelected(true);
            }
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
