/*
 * Lists waypoints in a RecyclerView, one row per WayPointInfo, and passes taps on each row's
 * delete button to a caller-supplied ClickCallback. The caller supplies data with setDatas, which
 * swaps the list and refreshes every row. onCreateViewHolder inflates a row and wraps it in a
 * WayPointHolder, and onBindViewHolder has that holder fill the row for its position.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.jnibean.WayPointInfo;
import com.synoria.worldlist.R;

import java.util.List;

public class NavWaypointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WayPointInfo> mWaypointList;
    private Context mContext;
    private LayoutInflater mInflater;
    private ClickCallback clickCallback;

    /**
     * Stores the given list as is and redraws every row; a null list is allowed and makes
     * getItemCount report zero rows.
     */
    public void setDatas(List<WayPointInfo> waypointList) {
        this.mWaypointList = waypointList;
        notifyDataSetChanged();
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public NavWaypointAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = mInflater.inflate(R.layout.item_waypoint_view, parent, false);
        WayPointHolder holder = new WayPointHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a WayPointHolder.
        WayPointHolder wayPointHolder = (WayPointHolder) holder;
        wayPointHolder.fillView(mWaypointList.get(position), position);
    }


    @Override
    public int getItemCount() {
        return mWaypointList == null ? 0 : mWaypointList.size();
    }



    public class WayPointHolder extends RecyclerView.ViewHolder {
        private View delView;
        private TextView waypointNameTv;

        public WayPointHolder(View view) {
            super(view);
            delView = view.findViewById(R.id.del_btn);
            waypointNameTv = (TextView) view.findViewById(R.id.waypoint_name_tv);
        }

        public void fillView(final WayPointInfo wayPointInfo, final int position) {
            // The label is the abbreviation string, the waypoint's nPtIndex plus one, a colon and
            // its name, so nPtIndex 2 named Home shows the abbreviation followed by 3: Home.
            waypointNameTv.setText(mContext.
                    getString(com.login.R.string.sWayAbbre) + (wayPointInfo.nPtIndex + 1) +
                    ": " + wayPointInfo.m_strName);
            // A new listener is set on every bind, so a recycled row reports the waypoint it now
            // shows; the callback field is read at tap time, and a null callback makes the tap do
            // nothing.
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickCallback != null)
                        clickCallback.onClick(R.id.del_btn, wayPointInfo);
                }
            });
        }
    }

    /**
     * Receives the id of the tapped view, here always R.id.del_btn, together with that row's
     * waypoint.
     */
    public interface ClickCallback{
        void onClick(int id, WayPointInfo wayPointInfo);
    }


}
