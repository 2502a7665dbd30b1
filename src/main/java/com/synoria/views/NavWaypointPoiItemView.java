/*
 * One card in the waypoint pager, showing a POI name, a set-destination or add-stop button, a
 * cancel button and previous/next controls. The set and cancel taps go to ClickCallback together
 * with the stored item. The previous and next taps go to NavWaypointItemClickListener with only
 * the view id, so the listener decides how to move. Only the four-argument constructor stores
 * mContext and the listener and styles the arrows.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.DateUtils;
import com.synoria.worldlist.R;

/**
 * 单个Poi卡片详情
 */


public class NavWaypointPoiItemView extends LinearLayout implements View.OnClickListener{

    /**
     * Set by setInfoBarItem. It is passed back through the callback, so taps made before it is set
     * send null.
     */
    private InfoBarItem mInfoBarItem;
    private ImageView previous_waypoint_iv,next_waypoint_iv;
    private TextView nextWaypointTv,previousWaypointTv,waypointPoiNameTv,setPoiCancelTv,setPoiTv;
    private ClickCallback clickcallback;
    LinearLayout llSetPoi,llPreviousWaypoint,llNextWaypoint;
    Context mContext;
    NavWaypointItemClickListener mNavWaypointItemClickListener;


    /**
     * initView must run before setNavWaypointPoiState, which styles the views that initView looks
     * up.
     */
    public NavWaypointPoiItemView(Context mContext, int nPosition,int nSize,NavWaypointItemClickListener mNavWaypointItemClickListener) {
        super(mContext);
        this.mContext=mContext;
        this.mNavWaypointItemClickListener=mNavWaypointItemClickListener;
        initView(mContext);
        setNavWaypointPoiState(nSize,nPosition);
    }

    /**
     * The XML constructors leave mContext and the step listener unset, so prev/next taps are
     * dropped and setNavWaypointPoiState cannot read colors.
     */
    public NavWaypointPoiItemView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public NavWaypointPoiItemView(Context context, AttributeSet set, int i) {
        super(context, set, i);
        initView(context);
    }

    private void initView(Context context) {
        View view= LayoutInflater.from(context).inflate(R.layout.nav_waypoint_poi_item_view,this,false);
        waypointPoiNameTv=view.findViewById(R.id.waypoint_poi_name_tv);
        setPoiTv=view.findViewById(R.id.set_waypoint_btn);
        llSetPoi=view.findViewById(R.id.ll_set_waypoint);
        llSetPoi.setOnClickListener(this);

        setPoiCancelTv=view.findViewById(R.id.set_waypoint_cancel_btn);
        setPoiCancelTv.setOnClickListener(this);

        previousWaypointTv=view.findViewById(R.id.previous_waypoint_btn);
        llPreviousWaypoint=view.findViewById(R.id.ll_previous_waypoint);
        llPreviousWaypoint.setOnClickListener(this);
        previous_waypoint_iv=view.findViewById(R.id.previous_waypoint_iv);

        nextWaypointTv=view.findViewById(R.id.next_waypoint_btn);
        llNextWaypoint=view.findViewById(R.id.ll_next_waypoint);
        llNextWaypoint.setOnClickListener(this);
        next_waypoint_iv=view.findViewById(R.id.next_waypoint_iv);
        addView(view);
    }


    /**
     * Shows the item's short name. The main button reads as add stop when a route exists and as
     * set destination otherwise.
     */
    public void setInfoBarItem(InfoBarItem info,boolean isHasRoutePath){
        mInfoBarItem=info;
        waypointPoiNameTv.setText(mInfoBarItem.m_strSimpleName);
        if (isHasRoutePath){
            setPoiTv.setText(com.login.R.string.sAddStop);
        }else {
            setPoiTv.setText(com.login.R.string.sSetAsDestination);
        }

    }

    /**
     * With allSize 3, position 0 greys the previous arrow and position 2 greys the next one. With
     * allSize 1 both are hidden. Greyed arrows still send taps; the container ignores steps past
     * either end.
     */
    public void setNavWaypointPoiState(int allSize,int curPosition){
        if (allSize==1) {
            llPreviousWaypoint.setVisibility(GONE);
            llNextWaypoint.setVisibility(GONE);
        }

        if (curPosition==0){
            previous_waypoint_iv.setImageResource(com.login.R.drawable.icon_arrow_previous_disenable);
            // The text color is item_click_bg when DateUtils.isDayNight() is true and the night
            // variant otherwise.
            previousWaypointTv.setTextColor(DateUtils.isDayNight()? mContext.getResources().getColor(com.login.R.color.item_click_bg) :mContext.getResources().getColor(com.login.R.color.item_click_bg_night));
        }
        if (curPosition==allSize-1){
            next_waypoint_iv.setImageResource(com.login.R.drawable.icon_arrow_next_disenable);
            nextWaypointTv.setTextColor(DateUtils.isDayNight()? mContext.getResources().getColor(com.login.R.color.item_click_bg) :mContext.getResources().getColor(com.login.R.color.item_click_bg_night));
        }
    }


    @Override
    public void onClick(View view) {

        if(view.getId()==R.id.ll_set_waypoint){
            if(clickcallback != null)
                clickcallback.onClickcallback(R.id.ll_set_waypoint,mInfoBarItem);
        }else if (view.getId()==R.id.set_waypoint_cancel_btn){
            if(clickcallback != null)
                clickcallback.onClickcallback(R.id.set_waypoint_cancel_btn,mInfoBarItem);
        }else if (view.getId()==R.id.ll_previous_waypoint){
            if (mNavWaypointItemClickListener!=null)
                mNavWaypointItemClickListener.onClick(view.getId());
        }else if (view.getId()==R.id.ll_next_waypoint){
            if (mNavWaypointItemClickListener!=null)
                mNavWaypointItemClickListener.onClick(view.getId());
        }
    }

    public void setOnClickcallback(ClickCallback clickcallback) {
        this.clickcallback = clickcallback;
    }

    /**
     * onPageSelected is never called by this card. The pager container calls it when the visible
     * page changes.
     */
    public interface ClickCallback{
        void onClickcallback(int viewId,InfoBarItem info);
        void onPageSelected(InfoBarItem info,int position);
    }

    public interface NavWaypointItemClickListener {
        void onClick(int viewId);
    }
}
