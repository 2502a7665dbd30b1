/*
 * Shows the replies to a comment, one row per reply, with the author's avatar and name looked up
 * by user id, the text, and a relative time. A reply with photos gets a horizontal nested
 * RecyclerView backed by RespondToCommentsPicturesAdapter. Each row also gets a touch listener
 * that tints the row on press.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.bean.NewCommentBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.image.CircleImage;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class ReplyCommentAdapter extends RecyclerView.Adapter<ReplyCommentAdapter.ViewHolder> {
    private List<NewCommentBean.ReplyCommentBean> list;
    private Context context;

    public ReplyCommentAdapter(Context context, List<NewCommentBean.ReplyCommentBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ReplyCommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root takes default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_reply_comment, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReplyCommentAdapter.ViewHolder holder, int position) {
        //填充评论者的头像，姓名，评论时间，评论内容
        Tools.fillUserInfo(context, list.get(position).getUserId(), holder.responseCommentName, holder.commentAvatar, null);
        holder.comment.setText(list.get(position).getContent());
        long diffCommentTime = list.get(position).getCreateTime();
        // createTime is divided by 1000 before formatting, e.g. 1,700,000 becomes 1,700.
        String chatTime = Tools.getChatShowTimeStr(context, diffCommentTime / 1000);
        holder.time.setText(chatTime);

        //评论的图片的逻辑
        fillRespondToCommentsPictures(holder, position);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void fillRespondToCommentsPictures(ViewHolder holder, final int position) {
        RecyclerView recyclerView = holder.reclclerRespondToCommentsPictures;
        List<NewCommentBean.ReplyCommentBean.Photos> imgList = list.get(position).getPhotos();
        final List<PhotoInfo> linePictures = new ArrayList<>();
        // A reply with no photos hides the picture strip; its previous adapter stays attached but
        // invisible.
        if (imgList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // A fresh layout manager and adapter are built on every bind, so a recycled row never
            // keeps another reply's pictures.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            // linePictures mirrors imgList index for index; the pictures adapter relies on this
            // when it opens the preview at a tapped position.
            for (int i = 0; i < imgList.size(); i++) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setThumUrl(imgList.get(i).getThumUrl());
                photoInfo.setUrl(imgList.get(i).getUrl());
                linePictures.add(photoInfo);
            }
            final RespondToCommentsPicturesAdapter picturesAdapter = new RespondToCommentsPicturesAdapter(context, imgList, linePictures);
            recyclerView.setAdapter(picturesAdapter);
        }
        // Pressing or dragging shows the highlight colour; release, cancel or an outside touch
        // restores white.
        holder.replyComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.replyComment.setBackground(context.getResources().getDrawable(R.color.bg_dynamic_reviews_on));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        holder.replyComment.setBackground(context.getResources().getDrawable(R.color.bg_dynamic_reviews_on));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        holder.replyComment.setBackground(context.getResources().getDrawable(com.login.R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        holder.replyComment.setBackground(context.getResources().getDrawable(com.login.R.color.white));
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        holder.replyComment.setBackground(context.getResources().getDrawable(com.login.R.color.white));
                        break;
                    default:
                        break;
                }
                // Returning true consumes every touch event on the row, so no click or long-press
                // listener on it receives them.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final CircleImage commentAvatar;//评论者的头像
        private final TextView responseCommentName;//评论者的名字
        private final TextView comment;//评论的内容
        private final TextView time;//评论时间
        private final RecyclerView reclclerRespondToCommentsPictures;//评论的图片
        private final RelativeLayout replyComment;

        public ViewHolder(View itemView) {
            super(itemView);

            commentAvatar = (CircleImage) itemView.findViewById(R.id.img_respond_to_comment_avatar);
            responseCommentName = (TextView) itemView.findViewById(R.id.tv_name_of_response_comment);
            comment = (TextView) itemView.findViewById(R.id.tv_comment);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            reclclerRespondToCommentsPictures = (RecyclerView) itemView.findViewById(R.id.reclcler_respond_to_comments_pictures);
            replyComment = (RelativeLayout) itemView.findViewById(R.id.re_reply_comment);
        }
    }
}
