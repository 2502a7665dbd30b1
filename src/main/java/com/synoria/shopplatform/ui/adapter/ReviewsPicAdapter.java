/*
 * Fills item_reviews_pic cells from ApraiseBean items through BaseQuickAdapter. Each cell loads
 * the review image and shows a play icon only when the review has a video.
 */
package com.synoria.shopplatform.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.synoria.shopplatform.bean.ApraiseBean;
import com.synoria.worldlist.R;

import java.util.List;

public class ReviewsPicAdapter extends BaseQuickAdapter<ApraiseBean, BaseViewHolder> {

    public ReviewsPicAdapter(List<ApraiseBean> data) {
        super(R.layout.item_reviews_pic, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ApraiseBean bean) {
        //有视频时显示视频
        if (!TextUtils.isEmpty(bean.getVideo())) {
            helper.getView(R.id.imageview_play_video).setVisibility(View.VISIBLE);
        } else {
            // Hidden in this branch because a recycled cell may still show the icon from a video
            // row.
            helper.getView(R.id.imageview_play_video).setVisibility(View.GONE);
        }
        // Only the image is loaded; the video value only decides whether the icon shows.
        Glide.with(mContext).load(bean.getImage()).into((ImageView) helper.getView(R.id.imageview_picture));
    }
}
