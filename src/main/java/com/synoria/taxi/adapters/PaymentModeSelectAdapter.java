/*
 * Shows a single-choice list of payment modes, each row with a checkbox. currCheckedPos marks the
 * checked row. Tapping a row stores that position, redraws the whole list so only one box is
 * ticked, and passes the position to the ClickCallBack. When isBalanceClickable is false, row 0 is
 * made unclickable. Style 1 rows show the current user's stored balance from PaymentOperDb. Other
 * rows show the bean's number display, unless the style is 3 or 4 or the account number is null,
 * in which case the account line is removed.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.util.List;

public class PaymentModeSelectAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflate;
    private List<DefaultPaymentModeBean> datas;
    private ViewHolder holder;
    /**
     * Holds the index of the checked row. It is compared only by equality, so a value outside
     * 0..count-1 leaves every box unchecked.
     */
    private int currCheckedPos; // 目前选中的Position

    /**
     * When false, position 0 gets no click handling. It is set only in the constructor.
     */
    private boolean isBalanceClickable = false;
    private ClickCallBack mCallBack;
    public PaymentModeSelectAdapter(Context context,
                                    List<DefaultPaymentModeBean> datas,int pos,
                                    ClickCallBack clickCallBack,boolean isBalanceClickable) {
        mContext = context;
        this.datas = datas;
        this.mCallBack = clickCallBack;
        this.currCheckedPos = pos;
        mInflate = LayoutInflater.from(mContext);
        this.isBalanceClickable = isBalanceClickable;
    }

    /**
     * Replaces the list and the checked index together before redrawing, so the index always
     * refers to the new list.
     */
    public void setData(List<DefaultPaymentModeBean> datas, int pos) {
        this.datas = datas;
        this.currCheckedPos = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_paymentmodeselect, null);
            holder = new ViewHolder();
            holder.styleTv = (TextView) convertView.findViewById(R.id.styleTv);
            holder.accountTv = (TextView) convertView
                    .findViewById(R.id.accountNumberTv);
            holder.itemLayout = convertView
                    .findViewById(R.id.item_layout);
            holder.mCheckBox = (CheckBox) convertView
                    .findViewById(R.id.check_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The checked state is set on every bind because a recycled row keeps the checkbox state
        // of whatever row it showed before.
        if (currCheckedPos == position) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }

        // Only position 0 is treated specially, and only when balance selection is disabled.
        if (!isBalanceClickable && position == 0) {
            holder.itemLayout.setClickable(false);
        } else {
            holder.itemLayout.setClickable(true);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!isBalanceClickable && position == 0) {
                        holder.mCheckBox.setChecked(true);
                    }
                    // Records the tapped row first so the redraw ticks it and unticks the previous
                    // one, then notifies the caller with the same position.
                    currCheckedPos = position;
                    notifyDataSetChanged();
                    if (mCallBack != null) {
                        mCallBack.onCallBack(position);
                    }
                }
            });
        }

        DefaultPaymentModeBean bean = datas.get(position);

        // getStyleString is used here as a string resource id and resolved through the context.
        String styleText = mContext.getString(bean.getStyleString());
        holder.styleTv.setText(styleText);

        String account = bean.getAccountNumber();
        int style = bean.getStyle();
        // Style 1 shows the balance that PaymentOperDb stores for the user id from SettingUtil.
        // Appending "" turns the value into text.
        if (style == 1) {
            holder.accountTv.setVisibility(View.VISIBLE);
            holder.accountTv.setText(PaymentOperDb.getInstance().getBalance(SettingUtil.getInstance().getUserId()) + "");
        } else if (style != 3 && style != 4 && account != null) {
            holder.accountTv.setVisibility(View.VISIBLE);
            holder.accountTv.setText(bean.getNumberDisplay());
        } else {
            holder.accountTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views, including the clickable item layout.
     */
    public class ViewHolder {
        private TextView styleTv;
        private TextView accountTv;
        private CheckBox mCheckBox;
        private View itemLayout;
    }
}
