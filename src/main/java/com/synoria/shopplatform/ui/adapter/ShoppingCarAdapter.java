/*
 * Lists cart entries grouped by shop; each shop row has a shop checkbox and a nested vertical
 * RecyclerView driven by its own ShoppingcarOneShopAdapter over that shop's orders. The outer
 * adapter registers itself as check and quantity listener of every inner adapter, so item changes
 * flow upward. Quantity changes are forwarded straight to the setNumListener listener. Item check
 * changes first recompute each shop's flag and redraw, then reach the setCheckListener listener. A
 * shop checkbox works the other way, copying its state into all of that shop's items, and item
 * clicks from any shop are passed up to the setOnItemclickListener listener.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class ShoppingCarAdapter extends RecyclerView.Adapter implements ShoppingcarOneShopAdapter.CheckboxChangedListener, ShoppingcarOneShopAdapter.NumChangedListener {
    /**
     * The shop list passed in is kept as given; getItemCount treats null as an empty cart.
     */
    private List<ShoppingDingdan> datas;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean subCheckChanged = false;
    private int subCheckChangedPosition = 0;
    private OnItemClickListener onItemclickListener;
    private CheckboxChangedListener checkboxChangedListener;

    public ShoppingCarAdapter(Context mContext,List<ShoppingDingdan> datas){
        this.mContext=mContext;
        this.datas=datas;
        this.mInflater= LayoutInflater.from(this.mContext);
    }
    public void setOnItemclickListener(OnItemClickListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.item_shopping_car,parent,false);
        return new ShoppingCarAdapter.DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataViewHolder dataViewHolder= (DataViewHolder) holder;
        dataViewHolder.fillView(position);
    }

    @Override
    public int getItemCount() {
        return datas==null?0:datas.size();
    }

    public interface OnItemClickListener{
        void onItemClick(int position, Object obj);
    }


    @Override
    public void numChanged() {
        if(numChangedListener!=null){
            numChangedListener.numChanged();
        }
    }

    @Override
    public void checkBoxChanged() {
        for (ShoppingDingdan shoppingDingdan :datas) {
            int num = 0;
            for (int i = 0; i < shoppingDingdan.getDingdanList().size(); i++) {
                if (shoppingDingdan.getDingdanList().get(i).isChecked()) {
                    num++;
                }
            }
            if (num == shoppingDingdan.getDingdanList().size()) {
                if (!shoppingDingdan.checked)
                shoppingDingdan.checked=true;
            } else {
                if (shoppingDingdan.checked)
                shoppingDingdan.checked=false;
            }

        }
        // Redraws every shop row so the shop checkboxes show the new flags; the outer listener is
        // told afterwards, so it sees the flags already updated.
        notifyDataSetChanged();
        if(checkboxChangedListener!=null){
            checkboxChangedListener.checkBoxChanged();
        }
    }


    /**
     * Model for one shop: its name, the shop-level checked flag and the orders shown by the inner
     * adapter. checked starts false, and the outer adapter reads and writes the field directly.
     */
    public static class ShoppingDingdan{
        private String shopName;
        private boolean checked;
        private List<ShoppingcarOneShopAdapter.Dingdan> dingdanList;

        public ShoppingDingdan(String shopName,List<ShoppingcarOneShopAdapter.Dingdan> dingdanList){
            this.shopName=shopName;
            this.dingdanList=dingdanList;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public List<ShoppingcarOneShopAdapter.Dingdan> getDingdanList() {
            return dingdanList;
        }

        public void setDingdanList(List<ShoppingcarOneShopAdapter.Dingdan> dingdanList) {
            this.dingdanList = dingdanList;
        }
    }


    private class DataViewHolder extends RecyclerView.ViewHolder implements Serializable{
        private View itemView;
        private TextView  shopName;
        private CheckBox shopCheckBox;
        private ImageView imageView;
        private RecyclerView recyclerView;

        public DataViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            shopCheckBox= itemView.findViewById(R.id.checkBox);
            shopName=itemView.findViewById(R.id.shopName);
            imageView=itemView.findViewById(R.id.imageView);
            recyclerView=itemView.findViewById(R.id.recyclerView);

        }
        public void fillView(final int position){
            final ShoppingDingdan shoppingDingdan=datas.get(position);
            shopName.setText(shoppingDingdan.shopName);
            // Cleared before setChecked so the listener left from this holder's previous shop does
            // not fire and push the state into that shop's items.
            shopCheckBox.setOnCheckedChangeListener(null);
            shopCheckBox.setChecked(shoppingDingdan.checked);

            // A new inner adapter and layout manager are made on every bind, so the nested list
            // always shows this shop's orders and reports back to this outer adapter.
            final ShoppingcarOneShopAdapter shoppingcarOneShopAdapter =new ShoppingcarOneShopAdapter(mContext,shoppingDingdan.getDingdanList());
            LinearLayoutManager layoutManager= new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            shoppingcarOneShopAdapter.setCheckListener(ShoppingCarAdapter.this);
            shoppingcarOneShopAdapter.setNumListener(ShoppingCarAdapter.this);
            // Inner item clicks are passed on unchanged, so the outer listener does not learn
            // which shop the click came from.
            shoppingcarOneShopAdapter.setOnItemclickListener(new ShoppingcarOneShopAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object obj) {
                    if(onItemclickListener!=null){
                        onItemclickListener.onItemClick(position,obj);
                    }
                }
            });
            recyclerView.setAdapter(shoppingcarOneShopAdapter);
            shopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Sets the shop flag and every item to match, then tells the outer listener.
                    // Only this shop's inner list is redrawn, not the outer adapter, so that its
                    // item checkboxes show the new state.
                    shoppingDingdan.checked=isChecked;
                    for(ShoppingcarOneShopAdapter.Dingdan dingdan:shoppingDingdan.getDingdanList()){
                        dingdan.setChecked(isChecked);
                    }
                    if(checkboxChangedListener!=null){
                        checkboxChangedListener.checkBoxChanged();
                    }
                    shoppingcarOneShopAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Receives quantity changes from any shop; while null, they are dropped.
     */
    private ShoppingCarAdapter.NumChangedListener numChangedListener;

    public void setNumListener(ShoppingCarAdapter.NumChangedListener numListener) {
        this.numChangedListener = numListener;
    }
    public interface NumChangedListener {
        void numChanged();
    }

    public void setCheckListener(ShoppingCarAdapter.CheckboxChangedListener checkListener) {
        this.checkboxChangedListener = checkListener;
    }

    public interface CheckboxChangedListener {
        void checkBoxChanged();
    }
}
