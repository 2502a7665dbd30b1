/*
 * Lists nearby orders for a driver. Each row shows when the order is wanted, pickup and
 * destination addresses, passenger count and the distance from the car's current position to the
 * pickup point. A button on the row reports the order id and position to a
 * DriverOrderListClickListener. The backing list can be appended to with loadData, prepended to
 * with flushData or replaced with setData, each followed by a refresh.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.map.logics.SearchLogic;
import com.synoria.taxi.bean.AroundOrderBean;
import com.synoria.taxi.interfaces.DriverOrderListClickListener;
import com.synoria.utils.DateUtils;
import com.synoria.utils.MathLib;
import com.synoria.worldlist.R;

import java.util.List;

public class DriverOrderListViewAdapter extends BaseAdapter {
    private Context context = null;
    private List<AroundOrderBean> mList;
    private LayoutInflater inflater;
    private DriverOrderListClickListener listener;

    public DriverOrderListViewAdapter(List<AroundOrderBean> list, Context context, DriverOrderListClickListener listener) {
        this.context = context;
        this.mList = list;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void loadData(List<AroundOrderBean> mList) {
        // Adds into the current list object, the caller's list from the constructor or setData, so
        // that list must be modifiable.
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    /**
     * 刷新数据集合
     *
     * @param list
     */
    public void flushData(List<AroundOrderBean> list) {
        // New orders go in front in their own order: existing [A, B] flushed with [C, D] becomes
        // [C, D, A, B].
        mList.addAll(0, list);
        notifyDataSetChanged();
    }

    public void setData(List<AroundOrderBean> list) {
        // Replaces the reference; later loadData and flushData calls modify this new list.
        this.mList = list;
        notifyDataSetChanged();


    }

    @Override
    public int getCount() {
        // Needs a non-null list; unlike the income adapter there is no null guard.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId give null and 0 for every position, so the order is reached only
        // through the button callback, which passes the order id directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_dirver_order, null);
            holder.showState = (TextView) convertView.findViewById(R.id.show_state_text);
            holder.showStartPos = (TextView) convertView.findViewById(R.id.show_start_pos_text);
            holder.showDesPos = (TextView) convertView.findViewById(R.id.show_end_pos_text);
            holder.showJuLi = (TextView) convertView.findViewById(R.id.show_juli_pos);
            holder.showPassengers = (TextView) convertView.findViewById(R.id.show_passengers_text);
            holder.wantBtn = (TextView) convertView.findViewById(R.id.wantBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new click listener is set on every bind, replacing the one left by the row this view
        // showed before; it reads mList when clicked, so a list change without a rebind can point
        // the position at a different order.
        holder.wantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.driverOrderListClick(mList.get(position).getOrderId(),position);
                }

            }
        });
        holder.fillView(mList.get(position));
        return convertView;
    }

    class ViewHolder {
        public TextView showState, showStartPos, showDesPos, showJuLi, showPassengers,wantBtn;

        public void fillView(AroundOrderBean bean) {
            int orderType =bean.getOrderType();
            String orderState="";
            // Type 0 shows the "now" label and type 1 the order time formatted by DateUtils; any
            // other type leaves the text from the recycled row.
            if(orderType == 0){
                orderState=  context.getString(com.login.R.string.sNow);
                showState.setText(orderState);
            }else if(orderType == 1){
                long time = bean.getTime();
                orderState = DateUtils.longToStr(time, DateUtils.ZH_TIME_FORMAT_ONE, DateUtils.TIME_FORMAT_ONE);
                showState.setText(orderState);
            }

            //dirver location
            MPoint carPosition = CTopWnd.GetCarPosition();
            // The car point's x and y go into variables named the other way round, and are passed
            // in that order, so getDis receives the pickup x and y followed by the car's x and y.
            float mLocationY = carPosition.x;
            float mLocationX = carPosition.y;

            //my extract
            MPoint myExtract = MathLib.LatLon2Mercat(bean.getDepY(), bean.getDepX());

            String dis = SearchLogic.getInstance().getDis(myExtract.x, myExtract.y, mLocationY, mLocationX);

            showJuLi.setText(dis);

            showDesPos.setText(CTopWnd.GetAddressFromDBstr(bean.getDesAdd()));

            showStartPos.setText(CTopWnd.GetAddressFromDBstr(bean.getDepAdd()));

            int passengerNum  =bean.getPassengeNum();
            // "Passengers" is used for more than one, "Passenger" for one or fewer, including 0.
            if(passengerNum>1){
                showPassengers.setText(bean.getPassengeNum() + " " + context.getString(com.login.R.string.sPassengers));
            }else{
                showPassengers.setText(bean.getPassengeNum() + " " + context.getString(com.login.R.string.sPassenger));
            }

        }



    }
}
