/*
 * Adapter for the detail side of the category screen, where each row shows a category title above
 * a nested three-column grid of its children. Every bind builds a fresh GridLayoutManager and a
 * ClassifyDefiniteTypeInnerAdapter over data.get(position).getChild(). It wires the inner click so
 * the outer listener receives both the parent category and the tapped child.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.shopplatform.bean.CategoryRsp;
import com.synoria.worldlist.R;

import java.util.List;

public class ClassifyDefiniteTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<CategoryRsp> data;
    private onClickListener listener;
    private int select = 0;

    public ClassifyDefiniteTypeAdapter(Context context) {
        mContext = context;
    }

    public ClassifyDefiniteTypeAdapter(Context context, List<CategoryRsp> data) {
        mContext = context;
        this.data = data;
    }

    /**
     * Clears any different previous list in place, then keeps the caller's list without copying.
     */
    public void setData(List<CategoryRsp> data) {
        if (this.data != null && this.data != data) {
            this.data.clear();
        }
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_definite_type_view, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHold hold = (ViewHold) holder;
        hold.title.setText(data.get(position).getName());
        // A new layout manager and inner adapter replace the previous ones on each bind, so a
        // recycled row shows only the children of the category it is now bound to.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        hold.rc.setLayoutManager(gridLayoutManager);
        ClassifyDefiniteTypeInnerAdapter adapter = new ClassifyDefiniteTypeInnerAdapter(mContext, data.get(position).getChild());
        adapter.setOnClickListener(new ClassifyDefiniteTypeInnerAdapter.onClickListener() {
            @Override
            public void onClickListener(CategoryRsp rsp) {
                if (listener != null) {
                    // The parent is looked up by the position captured at bind time; for example,
                    // a tap on a child in row 2 reports data.get(2) together with that child.
                    listener.onClickListener(data.get(position), rsp);
                }
            }
        });
        hold.rc.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built with the one-argument
        // constructor before setData runs.
        return data == null ? 0 : data.size();
    }

    class ViewHold extends RecyclerView.ViewHolder {

        private RecyclerView rc;
        private TextView title;

        public ViewHold(View itemView) {
            super(itemView);
            rc = itemView.findViewById(R.id.rc_product);
            title = itemView.findViewById(R.id.tv_definite_type_name);
        }
    }

    public interface onClickListener{
        void onClickListener(CategoryRsp category, CategoryRsp rsp);
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

}
