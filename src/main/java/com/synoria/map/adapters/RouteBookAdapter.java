/*
 * Lists route guidance steps: each row shows the distance, a turn icon resolved from a drawable
 * name, the traffic length and the road name, and the row at index is highlighted. Rows are cached
 * per position in mViewLists instead of being reused through convertView; setData clears that
 * cache. themeChangeNoti only re-notifies, because getView reapplies the theme's text color on
 * every call.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.RoadbookInfoBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteBookAdapter extends BaseAdapter {
    private Context context;
    private List<RoadbookInfoBean> mList;
    /**
     * Highlighted row position; -1 means no row is highlighted.
     */
    private int index;

    public RouteBookAdapter(Context context, List<RoadbookInfoBean> list, int clickPosition) {
        this.context = context;
        this.index = clickPosition;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
        mViewLists = new HashMap<Integer, View>();
    }

    public void setData(List<RoadbookInfoBean> list, int clickPosition) {
        this.mList = list;
        this.index = clickPosition;
        mViewLists.clear();
        notifyDataSetChanged();
    }


    private LayoutInflater mInflater;
    /**
     * Holds one inflated row per position shown since the last setData, so it grows to the number
     * of distinct positions displayed.
     */
    private Map<Integer, View> mViewLists;

    public void themeChangeNoti() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // rows are cached per position instead of reusing convertView
        convertView = mViewLists.get(position);
        viewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_route_book, null);
            vh = new viewHolder();
            vh.textleft = (TextView) convertView.findViewById(R.id.headtext);
            vh.imageView = (ImageView) convertView.findViewById(R.id.imagemindle);
            vh.textright = (TextView) convertView.findViewById(R.id.imageright);
            vh.imageViewdel = (ImageView) convertView.findViewById(R.id.imagedel);
            vh.rellayout = (RelativeLayout) convertView.findViewById(R.id.titlerel);
            convertView.setTag(vh);
            mViewLists.put(position, convertView);
        } else {
            vh = (viewHolder) convertView.getTag();
        }
        // Colors come from the current theme on each bind, and the TypedArray is recycled once
        // both colors are read.
        TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity) context);
        vh.textleft.setTextColor(viewTyped.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
        vh.textright.setTextColor(viewTyped.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
        viewTyped.recycle();
        vh.imageViewdel.setVisibility(View.GONE);
        vh.imageView.setImageBitmap(null);
        vh.textleft.setVisibility(View.VISIBLE);
        vh.textleft.setText("");
        vh.textright.setText("");
        RoadbookInfoBean drivinfo = mList.get(position);
        // A distance of -1 means none, and the left text stays blank.
        if (drivinfo.nDistance != -1) {
            vh.textleft.setText(UnitConvert.ChangeUnit(drivinfo.nDistance));
        }
        String picName = Tools.cutPicName(drivinfo.sTurnPic);
        // getIdentifier returns 0 when no drawable has that name.
        int resId = context.getResources().getIdentifier(picName, "drawable", context.getPackageName());
        vh.imageView.setImageResource(resId);
        if (drivinfo.nTrafficFlowLength != -1) {
            // The traffic length is followed by a space, and the road name is appended after it,
            // or alone when the length is -1.
            vh.textright.setText(UnitConvert.ChangeUnit(drivinfo.nTrafficFlowLength) + " ");
        }
        vh.textright.append(drivinfo.getDisplayRoadName());
        // The highlight color depends on DateUtils.isDayNight(); every other row gets the default
        // list item background.
        if (position == index && index != -1) {
            vh.rellayout.setBackgroundColor(DateUtils.isDayNight() ? context.getResources().getColor(com.login.R.color.item_click_bg) : context.getResources().getColor(com.login.R.color.item_click_bg_night));
        } else
            vh.rellayout.setBackgroundResource(com.login.R.drawable.list_item_bg);
        return convertView;
    }

    class viewHolder {
        TextView textleft, textright;
        ImageView imageView;
        RelativeLayout rellayout;
        ImageView imageViewdel;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Removes the first element equal to the given bean, then redraws.
     */
    public void remove(RoadbookInfoBean drivinfo) {
        mList.remove(drivinfo);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
