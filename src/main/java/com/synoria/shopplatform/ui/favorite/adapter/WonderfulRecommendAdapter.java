/*
 * Binds each recommended item, given as a string array, to one recommended-content row. Entries 0
 * to 2 fill the introduction, price and membership price text views, and entry 3 is loaded with
 * Glide into the picture view.
 */
package com.synoria.shopplatform.ui.favorite.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.synoria.worldlist.R;

import java.util.List;

public class WonderfulRecommendAdapter extends BaseQuickAdapter<String[],BaseViewHolder> {
    public WonderfulRecommendAdapter(@Nullable List<String[]> data) {
        super(R.layout.item_recommended_content, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String[] item) {
        // Each array needs at least four entries; a shorter one throws
        // ArrayIndexOutOfBoundsException when its row is bound.
        helper.setText(R.id.tv_commodity_introduction,item[0])
                .setText(R.id.tv_commodity_price,item[1])
                .setText(R.id.tv_membership_price,item[2]);
        Glide.with(mContext).load(item[3]).into((ImageView) helper.getView(R.id.img_commodity_pictures));

    }
}
