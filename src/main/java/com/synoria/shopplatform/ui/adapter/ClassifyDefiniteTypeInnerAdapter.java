/*
 * Inner grid adapter for one category's children, showing each child's name and image and
 * reporting taps. ClassifyDefiniteTypeAdapter creates one for every outer row bind, and this
 * adapter holds the child list it is given without copying. The outer adapter's click handler adds
 * the parent category before passing the event on.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synoria.shopplatform.bean.CategoryRsp;
import com.synoria.worldlist.R;

import java.util.List;

public class ClassifyDefiniteTypeInnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<CategoryRsp> data;
    private onClickListener listener;

    public ClassifyDefiniteTypeInnerAdapter(Context context, List<CategoryRsp> data) {
        mContext = context;
        this.data = data;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_definite_type_inner_view, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHold hold = (ViewHold) holder;
        hold.name.setText(data.get(position).getName());
        // Glide fetches getImage() into iv_type asynchronously; the name above is set at once.
        Glide.with(mContext).load(data.get(position).getImage()).into(hold.iv_type);
        // The whole ll_type cell is the tap target; the handler reads the item at the position
        // captured during this bind and does nothing without a listener.
        hold.llType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickListener(data.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null child list counts as empty, so a category without children renders an empty grid.
        return data == null ? 0 : data.size();
    }

    class ViewHold extends RecyclerView.ViewHolder {

        private LinearLayout llType;
        private ImageView iv_type;
        private TextView name;

        public ViewHold(View itemView) {
            super(itemView);
            llType = itemView.findViewById(R.id.ll_type);
            iv_type = itemView.findViewById(R.id.iv_type);
            name = itemView.findViewById(R.id.tv_type_name);
        }
    }

    public interface onClickListener{
        void onClickListener( CategoryRsp rsp);
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }
}
