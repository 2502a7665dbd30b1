/*
 * Joins two adapters into one list, with the notification adapter's items first and the moment
 * adapter's items after them. Positions below the notification count go to the notification
 * adapter unchanged, and later positions are shifted down by that count, so with 3 notifications,
 * position 5 binds moment item 2. View types pass straight through from the inner adapters.
 * onCreateViewHolder sends codes 0 and 1 to the notification adapter and codes 2 and 3 to the
 * moment adapter, so each inner adapter must use those codes.
 */
package com.synoria.map.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class MomentAndNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int BUZ_MAIN_NOTIFICATION_TYPE_TITLE = 0;
    public static final int BUZ_MAIN_TYPE_NOTICE = 1;
    public static final int BUZ_MAIN_MOMENT_TYPE_TITLE = 2;
    public static final int BUZ_MAIN_TYPE_MOMENT = 3;

    /**
     * Either adapter may be null; the count methods then treat it as empty.
     */
    private RecyclerView.Adapter notificationAdapter, momentAdapter;

    public MomentAndNotificationAdapter(RecyclerView.Adapter notificationAdapter, RecyclerView.Adapter momentAdapter) {
        this.notificationAdapter = notificationAdapter;
        this.momentAdapter = momentAdapter;
    }

    private boolean isNotificationViewPos(int position) {
        return position < getNotificationCount();
    }

    private boolean isMomentViewPos(int position) {
        return position >= getNotificationCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case BUZ_MAIN_NOTIFICATION_TYPE_TITLE:
            case BUZ_MAIN_TYPE_NOTICE:
                holder = notificationAdapter.onCreateViewHolder(parent, viewType);
                break;
            case BUZ_MAIN_MOMENT_TYPE_TITLE:
            case BUZ_MAIN_TYPE_MOMENT:
                holder = momentAdapter.onCreateViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (isNotificationViewPos(position)) {
            return notificationAdapter.getItemViewType(position);
        } else if (isMomentViewPos(position)) {
            // The same offset is subtracted here and in onBindViewHolder, so the type and the
            // bound data come from the same moment item.
            return momentAdapter.getItemViewType(position - getNotificationCount());
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isNotificationViewPos(position)) {
            notificationAdapter.onBindViewHolder(holder, position);
        } else if (isMomentViewPos(position)) {
            momentAdapter.onBindViewHolder(holder, position - getNotificationCount());
        }
    }

    public int getNotificationCount() {
        return notificationAdapter == null ? 0 : notificationAdapter.getItemCount();
    }

    public int getMomentCount() {
        return momentAdapter == null ? 0 : momentAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        // With n notifications and m moments, notifications fill positions 0 to n-1 and moments
        // fill n to n+m-1.
        return getNotificationCount() + getMomentCount();
    }

}
