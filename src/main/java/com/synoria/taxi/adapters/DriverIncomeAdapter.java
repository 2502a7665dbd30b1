/*
 * Shows a driver's income and expenditure records in reverse list order: position 0 maps to the
 * last bean. Each row shows the record's creation time, a payment-received or expended label and a
 * signed amount with the price unit. The amount is colored from the current theme's typed
 * attributes.
 */
package com.synoria.taxi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DriverIncomeAdapter extends BaseAdapter {

    private List<DriverIncomeBean> driverIncomeBeans;
    private Context context;
    private LayoutInflater inflater;

    public DriverIncomeAdapter(List<DriverIncomeBean>  driverIncomeBeans, Context mContext) {
         this.driverIncomeBeans =driverIncomeBeans;
         this.context = mContext;
         inflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        return driverIncomeBeans == null ? 0 : driverIncomeBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Reverse index: with 5 beans, position 0 reads index 4 and position 4 reads index 0;
        // getItemId and getView use the same mapping.
        return driverIncomeBeans.get(driverIncomeBeans.size() - position - 1);
    }

    @Override
    public long getItemId(int position) {
        return driverIncomeBeans.size() - position - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a tag is treated as unusable and a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_driver_income_layout, null, false);
            holder.showDate = (TextView) convertView.findViewById(R.id.driver_income_date);
            holder.showTrades = (TextView) convertView.findViewById(R.id.txtStyle);
            holder.showMoney = (TextView) convertView.findViewById(R.id.driver_income_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fillView(driverIncomeBeans.get(driverIncomeBeans.size() - position - 1));
        return convertView;
    }

    class ViewHolder {

        public TextView  showDate, showTrades, showMoney;

        public void fillView(DriverIncomeBean bean) {
            long mlongTime = bean.getCreateTime();
            // createTime is read as epoch milliseconds and printed day.month.year with a 24-hour
            // clock in the default time zone.
            String strTime = new SimpleDateFormat(
                    "dd.MM.yyyy HH:mm:ss").format(new Date(mlongTime));
            showDate.setText(strTime);
            String strTradesType = null;
            String strMoney     = null;
            int     styleIncome = bean.getType();
            // The theme array is read from the context cast to Activity, so the adapter needs an
            // Activity context; the array is recycled at the end of this method.
            TypedArray a = ThemeChangeLogic.getViewTyped((Activity)context);
            // Only the two known types set text; any other type sets both TextViews to null text
            // and keeps the money color from whatever row last used this view.
            if (styleIncome == DriverIncomeBean.STYLE_INCOME)
            {
                strTradesType = context.getResources().getString(com.login.R.string.sPaymentReceived);
                strMoney      = " + " +bean.getValue()+" "+ UnitConvert.getPriceUnit(2);
                // Income uses the theme's highlight color and expenditure its primary text color,
                // each falling back to black if the attribute is missing.
                showMoney.setTextColor(a.getColor(R.styleable.myView_highlight_color, Color.BLACK));
            }else if (styleIncome == DriverIncomeBean.STYLE_EXPENDITURE){
                strTradesType = context.getResources().getString(com.login.R.string.sExpended);
                strMoney      = " - " +bean.getValue()+" "+UnitConvert.getPriceUnit(2);
                showMoney.setTextColor(a.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
            }
            showMoney.setText(strMoney);
            showTrades.setText(strTradesType);
            a.recycle();
        }
    }
}
