/*
 * Binds GoodsBean search results into list rows using the item_search_product_list_view layout.
 * Each row shows name, image, review count, positive-rating percentage and price, and a tap passes
 * the GoodsBean to the onClickListener. setData installs a fresh copy, and addData appends for
 * further pages. Both skip null input and end in notifyDataSetChanged. getData returns the live
 * list.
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
import com.synoria.shopplatform.bean.GoodsBean;
import com.synoria.shopplatform.widget.FlowLayout;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class SearchProductResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * With the data-taking constructor this is the caller's own list, so addData grows that list;
     * after setData it is a private copy.
     */
    private List<GoodsBean> data;
    private onClickListener listener;

    //不带数据
    public SearchProductResultAdapter(Context mContext) {
        this.mContext = mContext;
    }

    //带数据
    public SearchProductResultAdapter(Context mContext,List<GoodsBean> data){
        this.mContext = mContext;
        this.data = data;
    }
    public void setData(List<GoodsBean> data){
        if(data==null)
            return;
        // The fresh list keeps the adapter's rows apart from later edits to the caller's list.
        this.data =new ArrayList<>();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds a page after the current rows, so 15 rows plus 15 more gives 30. If no list exists yet,
     * one is created first.
     */
    public void addData(List<GoodsBean> data){
        if(data==null)
            return;
        if(this.data!=null){
            this.data.addAll(data);
        }else{
            this.data =new ArrayList<>();
            this.data.addAll(data);
        }
        // Notifying the whole set rebinds every row, including rows that were already shown.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_product_list_view,parent,false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ViewHold viewHold =  (ViewHold)holder;
        viewHold.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // Looks up the bean when the tap happens, at the index captured during bind.
                    listener.onClickListener(data.get(position));
                }
            }
        });
        GoodsBean goodsBean = data.get(position);
        viewHold.description.setText(goodsBean.getName());
        Glide.with(mContext).load(goodsBean.getImage()).into(viewHold.pic);

        // appraiseNum 3, appraiseRatio 100 and price 45 render as "3条评论", "100%好评" and "￥45".
        viewHold.tv_review.setText(goodsBean.getAppraiseNum()+"条评论");
        viewHold.tv_feedback.setText(goodsBean.getAppraiseRatio()+"%好评");
        viewHold.price.setText("￥"+goodsBean.getPrice());
    }

    @Override
    public int getItemCount() {
        // No list means zero rows.
        return data ==null? 0: data.size();
    }

    class ViewHold extends RecyclerView.ViewHolder{
        private ImageView pic;
        private TextView description;
        private TextView tv_review;
        private TextView tv_feedback;
        private TextView price;
        //商品类型
        private LinearLayout ll_type;
        //商品名
        private TextView tv_name;
        //商品类别
        private FlowLayout type_flow;
        public ViewHold(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.iv_product);
            description =(TextView) itemView.findViewById(R.id.tv_description);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_review = (TextView) itemView.findViewById(R.id.tv_review);
            tv_feedback = (TextView) itemView.findViewById(R.id.tv_feedback);
            tv_name =(TextView) itemView.findViewById(R.id.tv_name);
            ll_type =(LinearLayout) itemView.findViewById(R.id.ll_type);
            type_flow =(FlowLayout)itemView.findViewById(R.id.type_flow);
        }

    }

    public void setOnClickListener(onClickListener listener){
        this.listener = listener;
    }

    public interface  onClickListener{
        public void onClickListener(GoodsBean goodsBean);
    }

    /**
     * Returns the live list, not a copy, so changes made through it show after the next notify.
     */
    public  List<GoodsBean> getData(){
        return data;
    }
}
