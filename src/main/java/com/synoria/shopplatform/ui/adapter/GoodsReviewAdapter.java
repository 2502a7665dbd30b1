/*
 * Renders ApraiseBean entries as rows with an avatar, name, time, text, and reply and like counts,
 * and gives each row a nested horizontal list for its pictures. convert fills the row fields and
 * then passes the row's inner RecyclerView to fillReviewPicture. That method installs a new layout
 * manager and a new ReviewsPicAdapter on every bind, so no picture state carries over when a row
 * view is reused.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.synoria.shopplatform.bean.ApraiseBean;
import com.synoria.shopplatform.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class GoodsReviewAdapter extends BaseQuickAdapter<ApraiseBean, BaseViewHolder> {

    public GoodsReviewAdapter(List<ApraiseBean> data) {
        super(R.layout.item_recommendations, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ApraiseBean item) {

        // An empty or null avatar URL falls back to a bundled placeholder drawable instead of a
        // Glide load.
        if (TextUtils.isEmpty(item.getMemberImage())) {
            helper.setImageResource(R.id.rec_image, com.login.R.drawable.login_nophoto);
        } else {
            Glide.with(mContext).load(item.getMemberImage()).into((ImageView) helper.getView(R.id.rec_image));
        }
        helper.setRating(R.id.rec_score,4.5f);
        helper.setText(R.id.rec_name, item.getMemberName());
        // The creation time is divided by 1000 before it is passed to the time-text helper.
        helper.setText(R.id.rec_time, Tools.getChatShowTimeStr(mContext, item.getCtime() / 1000));
        // Visibility is set on both branches because a recycled row may still carry the previous
        // review's visibility state.
        if (TextUtils.isEmpty(item.getContent())) {
            helper.setVisible(R.id.rec_info, false);
        } else {
            helper.setVisible(R.id.rec_info, true);
            helper.setText(R.id.rec_info, item.getContent());
        }
        helper.setText(R.id.comment_text_view,Integer.toString(item.getReplyNum()));
        helper.setText(R.id.correct_text_view,Integer.toString(item.getZanNum()));
        //图片
        RecyclerView recyclerView = helper.getView(R.id.rec_recycler);
        fillReviewPicture(mContext,recyclerView,item);
    }

    public void fillReviewPicture(Context context, RecyclerView recyclerView, ApraiseBean apraiseBean){
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Without images, the nested list still gets a layout manager and an empty adapter, then
        // is set to GONE so it takes no space.
        if(TextUtils.isEmpty(apraiseBean.getImage())){
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new ReviewsPicAdapter(null));
            recyclerView.setHasFixedSize(true);
            recyclerView.setVisibility(View.GONE);

        }else {
            ReviewsPicAdapter reviewsPicAdapter = new ReviewsPicAdapter(null);//初始化图片的而adapter
            recyclerView.setLayoutManager(layoutManager);
            reviewsPicAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                }
            });
            recyclerView.setAdapter(reviewsPicAdapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setVisibility(View.VISIBLE);
            // The whole review bean is added as the single data item of the picture adapter.
            reviewsPicAdapter.addData(apraiseBean);

        }
    }

}
