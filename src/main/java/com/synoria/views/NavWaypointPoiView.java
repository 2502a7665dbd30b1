/*
 * Shows a point of interest's name and one action button whose label depends on whether a route
 * already exists. initView inflates the layout and wires the button, setInfoBarItem stores the
 * item and fills both texts, and a button click passes that stored item, with the button's id, to
 * the registered ClickCallback. Call setInfoBarItem before any click, or the callback receives a
 * null item.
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

/**
 * 设置途经点poi 视图
 */
public class NavWaypointPoiView extends LinearLayout implements View.OnClickListener{
    private TextView waypointPoiNameTv;
    private TextView setPoiTv;
    private InfoBarItem mInfoBarItem;

    public NavWaypointPoiView(Context context) {
        super(context);
        initView(context);
    }

    public NavWaypointPoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NavWaypointPoiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // Inflated with attachToRoot false so the root is added explicitly below; every
        // constructor routes here.
        View root = LayoutInflater.from(context).inflate(R.layout.nav_waypoint_poi_view, this, false);
        waypointPoiNameTv = root.findViewById(R.id.waypoint_poi_name_tv);
        setPoiTv = root.findViewById(R.id.set_waypoint_btn);
        setPoiTv.setOnClickListener(this);
        addView(root);
    }

    /**
     * infoBarItem must be non-null because its name is read directly; true picks the waypoint
     * label, false the destination label.
     */
    public void setInfoBarItem(InfoBarItem infoBarItem, boolean isHasRoutePath){
        this.mInfoBarItem = infoBarItem;
        waypointPoiNameTv.setText(mInfoBarItem.m_strSimpleName);
        if (isHasRoutePath){
            setPoiTv.setText(com.login.R.string.sSetAsWayPoint);
        }else {
            setPoiTv.setText(com.login.R.string.sSetAsDestination);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.set_waypoint_btn){
            // With no callback registered, the click is ignored.
            if (clickcallback != null){
                clickcallback.onClickcallback(R.id.set_waypoint_btn, mInfoBarItem);
            }
        }
    }

    private ClickCallback clickcallback;
    public void setOnClickcallback(ClickCallback callback){
        this.clickcallback = callback;
    }
    public static interface ClickCallback{
        void onClickcallback(int id, InfoBarItem info);
    }
}
