/*
 * Binds reply comments to list rows through BaseQuickAdapter, which calls convert for each item
 * with a reused holder. Each row shows the author's name, text clipped to two lines with links, a
 * fixed rating, an optional voice length and the author's avatar. Only replies written by the
 * signed-in user get a long-press action, which passes the row position and item to the
 * LongPressDeleteMonitor the caller has set.
 */
package com.synoria.chat.adapters;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.synoria.bean.OnLineRecBean;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CustomUrlTextView;
import com.synoria.worldlist.R;

import java.util.List;

public class RespondCommentsAdapter extends BaseQuickAdapter<OnLineRecBean.ReplyBean, BaseViewHolder> {
    public LongPressDeleteMonitor longPressDeleteMonitor;

    public RespondCommentsAdapter(@Nullable List<OnLineRecBean.ReplyBean> data) {
        super(R.layout.item_respond_comments, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final OnLineRecBean.ReplyBean item) {
        helper.setText(R.id.rec_name, item.getNickName());
        CustomUrlTextView textView = helper.getView(R.id.rec_info);
        // Limits the text to two lines ending in an ellipsis. valueOf("END") yields
        // TruncateAt.END.
        textView.setMaxLines(2);
        textView.setMovementMethod();
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // Null or empty content hides the text view. The else branch makes it visible again,
        // because the holder may come from a row where it was hidden.
        if (TextUtils.isEmpty(item.getContent())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(item.getContent());
            TextAutoLinkUtils.addLinks(textView);
            textView.setTextLongClick(item.getContent());
        }
        RatingBar ratingBar = helper.getView(R.id.rec_score);
        // Every reply shows five stars, whatever the item holds.
        ratingBar.setRating(5);

        RelativeLayout rlVoice = helper.getView(R.id.rl_chat_voice);
        if (TextUtils.isEmpty(item.voiceUrl)) {
            rlVoice.setVisibility(View.GONE);
        } else {
            rlVoice.setVisibility(View.VISIBLE);
            // Shows the duration followed by two apostrophes, so a voiceTime of 12 gives 12''.
            helper.setText(R.id.soundView, item.voiceTime + "''");
        }
        // Compares the author with the signed-in user's id. For other authors the listener is
        // cleared, so a reused row does not keep the delete action from an own reply.
        if (item.getUserId() != SettingUtil.getInstance().getUserId()) {
            helper.getView(R.id.re_long_del).setOnLongClickListener(null);
            if (VersionDef.RELEASE_VERSION) {
            }
        } else {
            helper.getView(R.id.re_long_del).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // setLongPressDeleteMonitor must be called beforehand. Returning true consumes
                    // the long press.
                    longPressDeleteMonitor.longPressDeletion(helper.getPosition(), item);
                    return true;
                }
            });
        }
        // Loads the author's avatar into rec_image by user id.
        Tools.fillUserInfo(SynoriaApplication.getInstance().getApplicationContext(), item.getUserId(), null, helper.<ImageView>getView(R.id.rec_image), null);
    }

    public void setLongPressDeleteMonitor(LongPressDeleteMonitor longPressDeleteMonitor) {
        this.longPressDeleteMonitor = longPressDeleteMonitor;
    }

    public interface LongPressDeleteMonitor {
        void longPressDeletion(int position, OnLineRecBean.ReplyBean item);
    }
}
