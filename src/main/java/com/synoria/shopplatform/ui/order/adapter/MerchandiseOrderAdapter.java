/*
 * Binds each order line item to an item_merchandise_layout row. The goods name, price and
 * attribute text go to three text views, and Glide loads the goods image into the photo view,
 * showing a bundled drawable when loading fails. mContext is the adapter's context, supplied by
 * BaseQuickAdapter.
 */
package com.synoria.shopplatform.ui.order.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.synoria.shopplatform.bean.AllOrderBean;
import com.synoria.worldlist.R;

import java.util.ArrayList;

public class MerchandiseOrderAdapter extends BaseQuickAdapter<AllOrderBean.OrderDescBean,BaseViewHolder> {

    public MerchandiseOrderAdapter(@Nullable ArrayList<AllOrderBean.OrderDescBean> data) {
        super(R.layout.item_merchandise_layout,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AllOrderBean.OrderDescBean histories) {
        // The view with the shop-name id receives the item's attribute string.
        helper.setText(R.id.tv_commodity_details,histories.getGoodsName())
                .setText(R.id.tv_commodity_price,histories.getGoodsPrice())
                .setText(R.id.tv_shop_name,histories.getAttr());

        Glide.with(mContext)
                .load(histories.getGoodsImage())
                .apply(new RequestOptions().error(R.drawable.iphone))
                .into((ImageView) helper.getView(R.id.img_commodity_photos));

    }
}
