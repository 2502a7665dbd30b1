/*
 * Renders each PriceDataBean in a plain list as a purchase label followed by a yuan price. Each
 * row's holder is kept in the view's tag so recycled rows skip the view lookups.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.map.bean.PriceDataBean;
import com.synoria.worldlist.R;

public class MapPriceAdapter extends BaseListAdapter<PriceDataBean> {

    private Context mContext;
    private LayoutInflater mInflater;

    public MapPriceAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // A recycled view without a holder in its tag is inflated again instead of reused.
        if (convertView == null || convertView.getTag() == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.map_price_list_item, null);
            holder.priceTitleTv = (TextView) convertView.findViewById(R.id.price_title_tv);
            holder.priceValueTv = (TextView) convertView.findViewById(R.id.price_value_tv);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        PriceDataBean priceDataBean = getItem(position);
        // Uses the second dash-separated part of extendParam; for "a-b-c" that is "b".
        String phone_t = priceDataBean.getExtendParam().split("-")[1];
        holder.priceTitleTv.setText(mContext.getString(com.login.R.string.sBuy) + phone_t + ":");
        // Printed as getPrice returns it, after the yuan sign.
        holder.priceValueTv.setText("￥" + priceDataBean.getPrice());
        return convertView;
    }

    class HolderView {
        TextView priceTitleTv;
        TextView priceValueTv;
    }


}
