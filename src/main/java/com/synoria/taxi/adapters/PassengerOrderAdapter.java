/*
 * Lists a passenger's orders as dated rows with a start and end address and a status label, with
 * separator rows mixed in. A bean whose order id is -1 becomes a divider. Other beans are bound by
 * ViewHolder.fillView, which formats the time, decodes the stored address strings through CTopWnd
 * and leaves the status text to OrderLogic. setData swaps in a new list, while addDatas appends to
 * the current one.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.util.List;

public class PassengerOrderAdapter extends BaseAdapter {
    private List<OrderBean> mList;
    private Context context;
    private LayoutInflater mInflater;
    private boolean isDriver;
    public PassengerOrderAdapter(List<OrderBean> mList, Context context) {
        this.mList = mList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Read once at construction, so this instance does not see later changes to the setting.
        isDriver = SettingUtil.getInstance().isDriverUI();
    }

    /**
     * 置换数据源，并更新视图显示
     *
     * @param mList
     */
    public void setData(List<OrderBean> mList) {
        // Keeps the caller's list reference, and later addDatas calls append into that same list,
        // which must then be mutable.
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void addDatas(List<OrderBean> newBeans) {
        mList.addAll(newBeans);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        // Divider rows are inflated fresh with no tag. When such a view comes back as a recycled
        // view, the null-tag check below builds a normal row instead of attempting a cast.
        if(mList.get(position).getOrderId() == -1){
            return  mInflater.inflate(R.layout.orderlist_fragment_divider_layout, null);
        }
        ViewHolder viewHolder;
        if (view == null || view.getTag() == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.passenger_order_item, null);
            viewHolder.showDate = (TextView) view.findViewById(R.id.show_order_date);
            viewHolder.showStartPos = (TextView) view.findViewById(R.id.show_start_pos);
            viewHolder.showDesPos = (TextView) view.findViewById(R.id.show_des_pos);
            viewHolder.showOrderState = (TextView) view.findViewById(R.id.show_order_money);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.fillView(mList.get(position));
        return view;

    }

    public class ViewHolder {
        public TextView showDate;
        public TextView showStartPos;
        public TextView showDesPos;
        public TextView showOrderState;

        public void fillView(OrderBean orderBean) {
            String time;
            // A zero time is replaced by the current time and written back into the bean, so later
            // rebinds of that order show the same stamp rather than a new one. Both branches then
            // format with the same pair of patterns.
            if (orderBean.getTime() == 0) {
                orderBean.setTime(System.currentTimeMillis());
                time = DateUtils.longToStr(orderBean.getTime(), DateUtils.ZH_TIME_FORMAT_ONE, DateUtils.TIME_FORMAT_ONE);
            } else {
                time = DateUtils.longToStr(orderBean.getTime(), DateUtils.ZH_TIME_FORMAT_ONE, DateUtils.TIME_FORMAT_ONE);
            }
            showDate.setText(time);
            showDesPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
            showStartPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()));
            int state= orderBean.getState();
            // The integer state is turned into text by OrderLogic, not by a switch in this
            // adapter.
            OrderLogic.showOrderState(context, showOrderState, state);

        }
    }
}
