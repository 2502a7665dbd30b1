package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * The goods lines of one shop in an order being placed: picture, name, chosen type, price and
 * count.
 */
public class OrderOneShopAdapter extends RecyclerView.Adapter<OrderOneShopAdapter.DingdanViewHolder> {
    private final Context context;
    private final List<Dingdan> data;

    public OrderOneShopAdapter(Context context, List<Dingdan> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public DingdanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DingdanViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order_one_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(DingdanViewHolder holder, int position) {
        Dingdan dingdan = data.get(position);
        holder.name.setText(dingdan.name);
        holder.type.setText(dingdan.type);
        holder.price.setText("¥" + dingdan.price);
        holder.number.setText("x" + dingdan.number);
        Glide.with(context).load(dingdan.imgUrl).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class DingdanViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView type;
        final TextView price;
        final TextView number;

        DingdanViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_dingdan_img);
            name = (TextView) itemView.findViewById(R.id.tv_dingdan_name);
            type = (TextView) itemView.findViewById(R.id.tv_dingdan_type);
            price = (TextView) itemView.findViewById(R.id.tv_dingdan_price);
            number = (TextView) itemView.findViewById(R.id.tv_dingdan_number);
        }
    }

    /** A goods line of an order: name, chosen type, unit price, count and picture. */
    public static class Dingdan {
        private final String name;
        private final String type;
        private final float price;
        private final int number;
        private final String imgUrl;

        public Dingdan(String name, String type, float price, int number, String imgUrl) {
            this.name = name;
            this.type = type;
            this.price = price;
            this.number = number;
            this.imgUrl = imgUrl;
        }

        public float getPrice() {
            return price;
        }

        public int getNumber() {
            return number;
        }
    }
}
