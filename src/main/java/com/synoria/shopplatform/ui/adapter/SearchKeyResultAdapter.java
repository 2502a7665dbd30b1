/*
 * Shows search suggestions as a text list in which row 0 is the shop-search entry. That row wraps
 * its string in a fixed prompt and shows the iv_shop icon, while later rows show the plain string
 * with the icon hidden. Clicks report the row position to the onClickListener set through
 * setOnClickListener. setData replaces the list as a whole.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.worldlist.R;

import java.util.List;

public class SearchKeyResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<String> data;
    private onClickListener listener;
    private static final int TYPE_SHOP = 1;
    private static final int TYPE_PRODUCT = 2;
    //不带数据
    public SearchKeyResultAdapter(Context mContext) {
        this.mContext = mContext;
    }
    //带数据
    public SearchKeyResultAdapter(Context mContext,List<String> data){
        this.mContext = mContext;
        this.data = data;
    }
    /**
     * Keeps the caller's list by reference; null gives zero rows.
     */
    public void setData(List<String> data){
        this.data =data;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_shop_text_view,parent,false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHold viewHold =  (ViewHold)holder;
        // position is the value captured at bind time, and it is what the listener receives.
        viewHold.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onClickListener(position);
                }
            }
        });
        // For data ["tea", "tea cup"], row 0 shows "tea" inside the shop prompt with the icon, and
        // row 1 shows "tea cup" alone.
        if(position==0){
            viewHold.content.setText("搜索\""+data.get(position)+"\"店铺");
            viewHold.type.setVisibility(View.VISIBLE);
        }else{
            viewHold.content.setText(data.get(position));
            // Hidden in this branch because a holder last bound as row 0 may come back for another
            // row.
            viewHold.type.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return data ==null? 0: data.size();
    }

    class ViewHold extends RecyclerView.ViewHolder{
        private ImageView type;
        private TextView content;

        public ViewHold(View itemView) {
            super(itemView);
            type = (ImageView) itemView.findViewById(R.id.iv_shop);
            content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    public void setOnClickListener(onClickListener listener){
        this.listener = listener;
    }

    public interface  onClickListener{
        public void onClickListener(int position);
    }
}
