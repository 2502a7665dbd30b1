package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.activitys.BuzSearchActivity;
import com.synoria.chat.activitys.NewDiscoveryActivity;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.activity.ImActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.utils.UnReadUtils;
import com.login.R;

/**
 * Header row of the social main page, added above its list: entries for chat (with the unread
 * count of messages, friend invitations and notifications), moments and search.
 */
public class BuzMainGridHeardView extends LinearLayout {

    private final Context mContext;
    private final TextView unreadTv;

    public BuzMainGridHeardView(Context context, RecyclerView recyclerView) {
        super(context);
        mContext = context;
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        unreadTv = addEntry(R.string.sChat, ImActivity.class, true);
        addEntry(R.string.sMoments, NewDiscoveryActivity.class, false);
        addEntry(R.string.sSearch, BuzSearchActivity.class, false);
        getUnreadMsg();
    }

    private int dp(float value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Adds an entry opening the given screen; returns its badge if it has one. */
    private TextView addEntry(int textId, final Class<?> target, boolean withBadge) {
        FrameLayout cell = new FrameLayout(mContext);
        TextView label = new TextView(mContext);
        label.setText(textId);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        TextView badge = null;
        if (withBadge) {
            badge = new TextView(mContext);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setPadding(dp(4), 0, dp(4), 0);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.RED);
            bg.setCornerRadius(dp(8));
            badge.setBackgroundDrawable(bg);
            badge.setVisibility(GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16));
            lp.gravity = Gravity.TOP | Gravity.END;
            lp.topMargin = dp(6);
            lp.rightMargin = dp(12);
            cell.addView(badge, lp);
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, target));
            }
        });
        addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return badge;
    }

    /** Reads the unread counts again and updates the chat entry's badge. */
    public void getUnreadMsg() {
        long count = ImDb.getAllUnreadMsgCount() + ImDb.getNewInvitedCount()
                + NotificationOperDb.getInstance().getAllUnreadNotificationCount();
        if (count > 0) {
            unreadTv.setText(UnReadUtils.adjustUnReadCount(count));
            unreadTv.setVisibility(VISIBLE);
        } else {
            unreadTv.setVisibility(GONE);
        }
    }
}
