/*
 * List adapter for child discovery entries that binds the title, brand name and view-count text.
 * It also shows one image URL, reused for both the product picture and the author image.
 */
package com.synoria.shopplatform.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.synoria.shopplatform.bean.DiscoverDetailBean;
import com.synoria.worldlist.R;

import java.util.List;

public class FindChildAdapter extends BaseQuickAdapter<DiscoverDetailBean, BaseViewHolder> {

    public FindChildAdapter(@Nullable List<DiscoverDetailBean> data) {
        super(R.layout.item_child_find, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DiscoverDetailBean item) {
        helper.setText(com.login.R.id.title_tv, item.getTitle());
        helper.setText(R.id.author_name_tv, item.getBrandName());
        helper.setText(R.id.read_count_tv, item.getPageViewStr());
        // getUrl holds comma-separated URLs and only the first is shown; for a.jpg,b.jpg both
        // views load a.jpg, and a string without commas is used whole.
        String[] urls = item.getUrl().split(",");
        String url = urls[0];
        Glide.with(mContext).load(url).into((ImageView) helper.getView(R.id.product_img_view));
        Glide.with(mContext).load(url).into((ImageView) helper.getView(R.id.author_img));
    }
}
