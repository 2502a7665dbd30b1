/*
 * Binds each GoodsRsp.Coupon into an item_goods_coupon row showing the amount with a currency
 * sign, the minimum-spend line, the description and the validity window.
 */
package com.synoria.shopplatform.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class GoodsCouponAdapter extends BaseQuickAdapter<GoodsRsp.Coupon, BaseViewHolder> {

    public GoodsCouponAdapter(List<GoodsRsp.Coupon> data) {
        super(R.layout.item_goods_coupon, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsRsp.Coupon item) {
        helper.setText(R.id.tv_amount, "￥" + item.getAmount());
        helper.setText(R.id.tv_mamount, "满" + item.getMamount() + "元可用");
        helper.setText(R.id.tv_desc, item.getDesc());
        // The validity window is the start time and the end time, each formatted with the
        // yyyy.MM.dd pattern and joined by a hyphen.
        helper.setText(R.id.tv_validity_period, Tools.longTotimeStr(item.getStime(), "yyyy.MM.dd") + "-" + Tools.longTotimeStr(item.getEtime(), "yyyy.MM.dd"));
    }
}
