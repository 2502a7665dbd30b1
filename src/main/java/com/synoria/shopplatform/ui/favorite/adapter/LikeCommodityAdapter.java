package com.synoria.shopplatform.ui.favorite.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * The list of goods the user likes, one row of text per item.
 */
public class LikeCommodityAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public LikeCommodityAdapter(List<String> data) {
        super(R.layout.item_like_commodity, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_like_commodity, item);
    }
}
