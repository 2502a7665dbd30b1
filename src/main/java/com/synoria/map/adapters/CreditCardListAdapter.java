/*
 * RecyclerView adapter that shows each credit card bean as an icon and a name. Taps on a row
 * report its bound position to an optional OnItemClickListener set with setOnItemClickListener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.CreditCardBean;
import com.synoria.worldlist.R;

import java.util.List;

public class CreditCardListAdapter extends RecyclerView.Adapter<CreditCardListAdapter.ViewHolder> {
    private List<CreditCardBean> creditCardBeanList;
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * The list is held by reference. getItemCount treats null as empty, but binding needs a
     * non-null list.
     */
    public CreditCardListAdapter(List<CreditCardBean>creditCardBeanList,Context mContext){
        this.creditCardBeanList=creditCardBeanList;
        this.mContext=mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it; RecyclerView attaches it itself.
        View view=inflater.inflate(R.layout.item_creditcard,parent,false);
        ViewHolder holder=new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.fillView(creditCardBeanList.get(position),position);
    }

    @Override
    public int getItemCount() {
        return creditCardBeanList==null?0:creditCardBeanList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView creditImage;
        private TextView creditText;
        private View rootView;
        public ViewHolder(View itemView) {
            super(itemView);
            creditImage=(ImageView) itemView.findViewById(R.id.creditcard_img);
            creditText=(TextView) itemView.findViewById(R.id.creditcard_name);
            rootView=itemView.findViewById(R.id.root_view);
        }
        /**
         * pos is captured at bind time, so after inserts or removals without rebinding, a tap
         * reports the index the row had when it was bound.
         */
        public void fillView(CreditCardBean bean,final int pos){
            creditImage.setImageResource(bean.getResourceId());
            creditText.setText(bean.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so setting it after binding still takes
                    // effect; while it is null, taps do nothing.
                    if (onItemClickListener!=null){
                        onItemClickListener.onItemClick(pos);
                    }
                }
            });
        }
    }



    /**
     * Read by every row's click handler; null means taps are ignored.
     */
    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener{
        void onItemClick(int pos);
    }

}
