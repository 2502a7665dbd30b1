/*
 * Lists map price options, one row per MapPriceBean, each with a title, a price and a check box.
 * Google Play beans show the store's price string, others format the numeric price, and the check
 * box is checked when the bean cannot be bought.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.map.bean.MapPriceBean;
import com.synoria.worldlist.R;

import java.text.DecimalFormat;
import java.util.List;

public class NewMapPriceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MapPriceBean> datas;
    private Context mContext;

    public NewMapPriceAdapter(Context context, List<MapPriceBean> datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.datas = datas;
    }


    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HolderView holder = null;
        // A convert view without a holder tag is treated as new and inflated again, so only rows
        // built here are reused.
        if (convertView == null || convertView.getTag() == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.map_price_list_item, null);
            holder.priceTitleTv = (TextView) convertView.findViewById(R.id.price_title_tv);
            holder.priceValueTv = (TextView) convertView.findViewById(R.id.price_value_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        MapPriceBean data = datas.get(position);
        // Null titles and Google prices are replaced by empty text so a recycled row never shows
        // the previous bean's values.
        if (data.getOrderName()!=null) {
            holder.priceTitleTv.setText(data.getOrderName());
        }else {
            holder.priceTitleTv.setText("");
        }
        if (data.isGooglePlay()) {
            if (data.getGooglePrice() != null) {
                holder.priceValueTv.setText(data.getGooglePrice());
            }else {
                holder.priceValueTv.setText("");
            }

        }else {
            // The pattern .00 forces two decimals and no integer digits: 12.5 becomes 12.50￥ and
            // 0.5 becomes .50￥.
            DecimalFormat df = new DecimalFormat(".00");
            holder.priceValueTv.setText(df.format(data.getPrice()) + "￥");
        }
        // Checked is the inverse of isbCanBuy: the box is ticked when the option cannot be bought.
        holder.checkBox.setChecked(!data.isbCanBuy());

        return convertView;
    }


    class HolderView {
        TextView priceTitleTv;
        TextView priceValueTv;
        CheckBox checkBox;
    }
}
