/*
 * Shows a place name with two actions, "add as waypoint" and "set as destination". Each
 * constructor inflates the same layout and wires both actions to this view's click handler. A tap
 * is forwarded to one callback with the tapped layout's id and the item last given to
 * setInfoBarItem, which is also what fills the name text.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.bean.InfoBarItem;
import com.synoria.worldlist.R;

public class WaypointPoiView extends LinearLayout implements View.OnClickListener {
    private TextView  waypointPoiNameTv;
    View  addToWaypointLayout, setToDestinationLayout;
    private ClickCallback clickcallback;

    private InfoBarItem mInfoBarItem;

    public WaypointPoiView(Context context) {
        super(context);
        initView(context);
    }

    public WaypointPoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WaypointPoiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated against this view without attaching, then added explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.waypoint_poi_view, this, false);

        waypointPoiNameTv = (TextView) view.findViewById(R.id.waypoint_poi_name_tv);
        addToWaypointLayout = view.findViewById(R.id.add_to_waypoint_layout);
        addToWaypointLayout.setOnClickListener(this);
        setToDestinationLayout = view.findViewById(R.id.set_to_destination_layout);
        setToDestinationLayout.setOnClickListener(this);

        this.addView(view);
    }

    /**
     * The item must be non-null, because its simple name is read at once.
     */
    public void setInfoBarItem(InfoBarItem infoBarItem) {
        mInfoBarItem = infoBarItem;
        waypointPoiNameTv.setText(mInfoBarItem.m_strSimpleName);
    }

    public void setIsShowWaypoint(boolean isShow) {
        // Hides only the waypoint action; the destination action stays visible.
        addToWaypointLayout.setVisibility(isShow?VISIBLE:GONE);
    }

    @Override
    public void onClick(View v) {
         // Without a callback the tap is ignored. If setInfoBarItem was never called, the callback
         // receives a null item.
         int id = v.getId();
         if (id == R.id.add_to_waypoint_layout) {
             if (clickcallback != null) {
                 clickcallback.onClickcallback(R.id.add_to_waypoint_layout, mInfoBarItem);
             }
         } else if (id == R.id.set_to_destination_layout) {
             if (clickcallback != null) {
                 clickcallback.onClickcallback(R.id.set_to_destination_layout, mInfoBarItem);
             }
         }
    }

    public void setOnClickcallback(ClickCallback clickcallback) {
        this.clickcallback = clickcallback;
    }

    public interface ClickCallback {
        /**
         * The first argument is the tapped layout's id: add_to_waypoint_layout or
         * set_to_destination_layout.
         */
        void onClickcallback(int i, InfoBarItem mInfoBarItem);
    }
}
