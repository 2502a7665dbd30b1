/*
 * Lists ShoppingDingdan blocks, one row per shop name with a total item count and total price.
 * Each row hosts a nested vertical list of that block's Dingdan entries. The totals are computed
 * from the same Dingdan list that is handed to a new OrderOneShopAdapter on every bind.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ShoppingDingdan> datas;
    private boolean subCheckChanged=false;
    private int subCheckChangedPosition=0;
    private NumChangedListener numChangedListener;
    private CheckboxChangedListener checkboxChangedListener;
    public interface NumChangedListener{
        void numChanged();
    }

    public interface CheckboxChangedListener{
        void checkBoxChanged();
    }

    public void setNumListener(NumChangedListener numListener){
        this.numChangedListener = numListener;
    }

    public void setCheckListener(CheckboxChangedListener checkListener){
        this.checkboxChangedListener = checkListener;
    }

    /**
     * The list is kept by reference, so outside changes show up after the next notify call.
     */
    public OrderAdapter(Context context, List<ShoppingDingdan> list) {
        this.mContext = context;
        this.datas = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_order, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataViewHolder holder1 = (DataViewHolder) holder;
        holder1.fillView(position);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    private class DataViewHolder extends RecyclerView.ViewHolder  implements Serializable {
        /**
         * This field shadows the base ViewHolder itemView and holds the same view passed to the
         * constructor.
         */
        private View itemView;
        private TextView shopName;
        private TextView tvTotalNum;
        private TextView tvTotalPrice;
        private ImageView imageView;
        /**
         * This nested list receives a new adapter and layout manager on each bind.
         */
        private RecyclerView recyclerView;

        public DataViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.shopName = (TextView) itemView.findViewById(R.id.shopName);
            this.tvTotalNum = (TextView) itemView.findViewById(R.id.tvTotalNum);
            this.tvTotalPrice = (TextView) itemView.findViewById(R.id.tvTotalPrice);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }

        public void fillView(int position) {
            ShoppingDingdan dan = datas.get(position);

            shopName.setText(dan.shopName);
            // The totals sum the quantity and the quantity times the price over every entry, e.g.
            // entries 2 x 3.5 and 1 x 10 give 3 items and 17.0.
            int totalNum = 0;
            float totalPrice = 0f;
            for (OrderOneShopAdapter.Dingdan d : dan.getDingdanList()) {
                totalNum += d.getNumber();
                totalPrice+=d.getNumber()*d.getPrice();
            }
            tvTotalNum.setText("共"+totalNum+"件");
            // The float total is concatenated as is, so 17.0 prints as ¥17.0 with no fixed decimal
            // count.
            tvTotalPrice.setText("¥"+totalPrice);

            // A new child adapter on each bind means the nested list never keeps entries from a
            // row this holder showed before.
            OrderOneShopAdapter adapter = new OrderOneShopAdapter(mContext,dan.getDingdanList());
            LinearLayoutManager lm = new LinearLayoutManager(mContext);
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Pairs a shop name with its Dingdan entries; fillView reads both for one row, the name
     * directly through the shopName field.
     */
    public static class ShoppingDingdan{
        private String shopName;
        private List<OrderOneShopAdapter.Dingdan> dingdanList;

        public ShoppingDingdan(String shopName, List<OrderOneShopAdapter.Dingdan> dingdanList) {
            this.shopName = shopName;
            this.dingdanList = dingdanList;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public List<OrderOneShopAdapter.Dingdan> getDingdanList() {
            return dingdanList;
        }

        public void setDingdanList(List<OrderOneShopAdapter.Dingdan> dingdanList) {
            this.dingdanList = dingdanList;
        }
    }
}
