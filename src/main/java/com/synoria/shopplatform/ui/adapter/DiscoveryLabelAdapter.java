/*
 * RecyclerView adapter for discovery label items, built on BaseMultiItemQuickAdapter with two
 * layouts: type 1 uses item_commodity_video and type 2 uses item_commodity_distribution. convert
 * binds the description, name, price and two images the same way whichever layout the item uses.
 */
package com.synoria.shopplatform.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.synoria.shopplatform.bean.DiscoveryLabelBean;
import com.synoria.worldlist.R;

import java.util.List;

public class DiscoveryLabelAdapter extends BaseMultiItemQuickAdapter<DiscoveryLabelBean, BaseViewHolder> {

    public DiscoveryLabelAdapter(List<DiscoveryLabelBean> data) {
        super(data);
        addItemType(1, R.layout.item_commodity_video);
        addItemType(2, R.layout.item_commodity_distribution);
    }

    @Override
    protected void convert(BaseViewHolder helper, DiscoveryLabelBean item) {
        String commodityName = item.getCommodityName();
        double commodityPrice = item.getCommodityPrice();
        String imgUrl = item.getImgUrl();
        String descrip = item.getTitle();
        String videoUrl = item.getVideoUrl();
        String merchandiseUrl = item.getProductDetailsPicture();
        // The price is turned into text by string concatenation, so 12.5 shows as 12.5 and 12
        // shows as 12.0.
        helper.setText(R.id.tv_introduction_to_commodities, descrip)
                .setText(R.id.tv_name_of_commodity, commodityName)
                .setText(R.id.tv_commodity_price, commodityPrice + "");
        // The first picture comes from getImgUrl and the second from getProductDetailsPicture.
        Glide.with(mContext).load(imgUrl).into((ImageView) helper.getView(R.id.img_merchandise_pictures));
        Glide.with(mContext).load(merchandiseUrl).into((ImageView) helper.getView(R.id.img_merchandise_adapter_pictures));
    }
}
