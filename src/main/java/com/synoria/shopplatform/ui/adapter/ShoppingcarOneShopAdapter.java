package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * The goods lines of one shop in the cart: each can be checked for the order and its count changed
 * (at least 1); both are reported to the listeners. A tap on a line reports its Dingdan.
 */
public class ShoppingcarOneShopAdapter extends RecyclerView.Adapter<ShoppingcarOneShopAdapter.DingdanViewHolder> {

    /** A line was checked or unchecked. */
    public interface CheckboxChangedListener {
        void checkBoxChanged();
    }

    /** The count of a line changed. */
    public interface NumChangedListener {
        void numChanged();
    }

    /** A line was tapped: its position and its Dingdan. */
    public interface OnItemClickListener {
        void onItemClick(int position, Object obj);
    }

    private final Context context;
    private final List<Dingdan> data;
    private CheckboxChangedListener checkListener;
    private NumChangedListener numListener;
    private OnItemClickListener onItemClickListener;

    public ShoppingcarOneShopAdapter(Context context, List<Dingdan> data) {
        this.context = context;
        this.data = data;
    }

    public void setCheckListener(CheckboxChangedListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setNumListener(NumChangedListener numListener) {
        this.numListener = numListener;
    }

    public void setOnItemclickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public DingdanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DingdanViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shoppingcar_one_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(final DingdanViewHolder holder, int position) {
        final Dingdan dingdan = data.get(position);
        holder.name.setText(dingdan.name);
        holder.type.setText(dingdan.type);
        holder.price.setText("¥" + dingdan.price);
        holder.number.setText(String.valueOf(dingdan.number));
        Glide.with(context).load(dingdan.imgUrl).into(holder.image);

        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(dingdan.checked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dingdan.checked = isChecked;
                if (checkListener != null) {
                    checkListener.checkBoxChanged();
                }
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dingdan.number > 1) {
                    dingdan.number--;
                    holder.number.setText(String.valueOf(dingdan.number));
                    if (numListener != null) {
                        numListener.numChanged();
                    }
                }
            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dingdan.number++;
                holder.number.setText(String.valueOf(dingdan.number));
                if (numListener != null) {
                    numListener.numChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), dingdan);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class DingdanViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final ImageView image;
        final TextView name;
        final TextView type;
        final TextView price;
        final TextView minus;
        final TextView number;
        final TextView plus;

        DingdanViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_dingdan);
            image = (ImageView) itemView.findViewById(R.id.iv_dingdan_img);
            name = (TextView) itemView.findViewById(R.id.tv_dingdan_name);
            type = (TextView) itemView.findViewById(R.id.tv_dingdan_type);
            price = (TextView) itemView.findViewById(R.id.tv_dingdan_price);
            minus = (TextView) itemView.findViewById(R.id.tv_dingdan_minus);
            number = (TextView) itemView.findViewById(R.id.tv_dingdan_number);
            plus = (TextView) itemView.findViewById(R.id.tv_dingdan_plus);
        }
    }

    /** A cart line: the goods, its chosen type, unit price, count, picture, goods id and SKU id. */
    public static class Dingdan {
        private final String name;
        private final String type;
        private final float price;
        private int number;
        private final String imgUrl;
        private final int id;
        private final String goodsSkuId;
        private boolean checked;

        public Dingdan(String name, String type, float price, int number, String imgUrl, int id, String goodsSkuId) {
            this.name = name;
            this.type = type;
            this.price = price;
            this.number = number;
            this.imgUrl = imgUrl;
            this.id = id;
            this.goodsSkuId = goodsSkuId;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public float getPrice() {
            return price;
        }

        public int getNumber() {
            return number;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getId() {
            return id;
        }

        public String getGoodsSkuId() {
            return goodsSkuId;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
