/*
 * Shows taxi orders as rows with a creation time, a pickup and drop-off address and a status
 * label. Each row wraps an inner order bean taken from getECab. ViewHolder.fillView builds the
 * address strings and passes the outer pay status and the inner order state to showOrderState,
 * which turns them into a label. As in the comment list, an attached ListView and callback let
 * getView request the next page near the end of the list. setData refills the shared list in place
 * instead of swapping the reference.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class ECabOrderListAdapter extends BaseAdapter {
    private List<MyOrderBean> mList;
    private Context context;
    private ScrollToLastCallback callback;
    private ListView mListView;
    private LayoutInflater mInflater;

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public ECabOrderListAdapter(List<MyOrderBean> mList, Context context) {
        this.mList = mList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills the list passed to the constructor, so the caller's list object is the
     * one that changes, and it must be mutable.
     */
    public void setData(List<MyOrderBean> newBeans) {

        mList.clear();
        mList.addAll(newBeans);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // There is no null guard here, so the constructor's list must be non-null.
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
        MyOrderBean orderBean = mList.get(position);
        ViewHolder viewHolder;
        // A recycled view without a tag gets a fresh layout instead of a failed cast.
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
        //页面滑动到第mList.size() - 20条时加载下一页数据
        if (mListView != null && callback != null) {
            int visibleLastIndex = mListView.getLastVisiblePosition();
            // This uses the same window as the comment adapter. With 40 orders, any last visible
            // position from 20 to 40 calls onScrollToLast with the row being bound, and the call
            // happens before that row is filled.
            if ((getCount() - 20) <= visibleLastIndex && visibleLastIndex <= getCount()) {
                callback.onScrollToLast(position);
            }
        }
        viewHolder.fillView(orderBean);
        return view;

    }

    public class ViewHolder {
        public TextView showDate;
        public TextView showStartPos;
        public TextView showDesPos;
        public TextView showOrderState;

        public void fillView(MyOrderBean eCabOrder) {
            // getECab must return non-null for every row that is shown.
            ECabOrderBean orderBean = eCabOrder.getECab();
            // A non-zero createTime takes priority and is divided by 1000 before formatting, so
            // 1700000 becomes 1700. createDate text is used only when the time is 0. If both are
            // missing, showDate keeps whatever text the recycled view already had.
            if(orderBean.getCreateTime() != 0) {
                String time = Tools.getChatShowTimeStr(context, orderBean.getCreateTime() / 1000);
                showDate.setText(time);
            }else if(orderBean.getCreateDate()!=null){
                showDate.setText(orderBean.getCreateDate());
            }
            // Builds "number name-city (partner)", for example "12 Rue A-Lyon (P)". String
            // concatenation turns any null part into the text "null".
            String startPos = orderBean.getDepStreetNum() + " " + orderBean.getDepStreetName() + "-" + orderBean.getDepCity() + " (" + orderBean.getRideReferencePartner() + ")";
            String desPos = orderBean.getDesStreetNum() + " " + orderBean.getDesStreetName() + "-" + orderBean.getDesCity();
            showStartPos.setText(startPos);
            showDesPos.setText(desPos);
            // The pay status comes from the outer order bean and the state from the inner one.
            showOrderState(context, showOrderState, eCabOrder.getPayStatus(), orderBean.geteCabOrderState());
        }

        /**
         * Maps a state code to a localized label. A missing view or an empty state leaves the text
         * as it was, and unknown codes are shown raw through the default branch.
         */
        public void showOrderState(Context context, TextView showView, String payStatus, String state) {
            if (showView == null) {
                return;
            }
            if (TextUtils.isEmpty(state)) {
                return;
            }
            switch (state) {
                case "NOT_CREATE":
                    // payStatus is read only in this case, so it must be non-null for NOT_CREATE
                    // orders. NOT_PAY gives sPending, and any other pay status gives
                    // sNotSubmitted.
                    if (payStatus.equals("NOT_PAY")) {
                        showView.setText(context.getString(com.login.R.string.sPending));
                    } else
                        showView.setText(context.getString(com.login.R.string.sNotSubmitted));
                    break;
                case "REGISTERED":
                case "VALIDATED":
                case "PENDING":
                case "SEARCHING":
                    showView.setText(context.getString(com.login.R.string.sWaitingForResponse));
                    break;
                case "ASSIGNED":
                case "APPROACHING":
                case "IMMINENT":
                case "ARRIVED":
                    showView.setText(context.getString(com.login.R.string.sWaitingForPickup));
                    break;
                case "ONBOARD":
                    showView.setText(context.getString(com.login.R.string.sOnGoing));
                    break;
                // FINISHED and PAYED both give sNoComment; only COMMENTED gives sCompleted.
                case "FINISHED":
                    showView.setText(context.getString(com.login.R.string.sNoComment));
                    break;
                case "CUSTOMERCANCELLED":
                case "NOSHOW":
                case "ABORTED":
                case "NOTSERVED":
                    showView.setText(context.getString(com.login.R.string.sCanceled));
                    break;
                case "PAYED":
                    showView.setText(context.getString(com.login.R.string.sNoComment));
                    break;
                case "COMMENTED":
                    showView.setText(context.getString(com.login.R.string.sCompleted));
                    break;
                // A NOT_PAY state gives the same sPending label as NOT_CREATE with a NOT_PAY pay
                // status.
                case "NOT_PAY":
                    showView.setText(context.getString(com.login.R.string.sPending));
                    break;
                default:
                    showView.setText(state);
            }
        }


    }
}
