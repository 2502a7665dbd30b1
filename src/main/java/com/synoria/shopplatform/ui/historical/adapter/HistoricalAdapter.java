/*
 * Binds each String[] row to an item_historical view: index 0 fills the description text, index 1
 * the price text, and index 2 is loaded by Glide as an image URL. A row shorter than three
 * elements makes convert throw ArrayIndexOutOfBoundsException.
 */
package com.synoria.shopplatform.ui.historical.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.synoria.worldlist.R;

import java.util.List;

public class HistoricalAdapter extends BaseQuickAdapter<String[],BaseViewHolder> {

    public HistoricalAdapter(@Nullable List<String[]> data) {
        super(R.layout.item_historical,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String[] item) {
        helper.setText(R.id.tv_commodity_introduction,item[0])
                .setText(R.id.tv_price,item[1]);
        Glide.with(mContext).load(item[2]).into((ImageView) helper.getView(R.id.img_head_portrait));


    }
}
