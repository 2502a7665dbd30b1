/*
 * Shows a list of payment-mode beans, one row each, and reuses rows through a ViewHolder kept in
 * the row's tag. Each row shows the bean's style text. For styles 3, 4 and 5 the second line is a
 * support string and the arrow is hidden; for every other style it shows the bean's number display
 * and the arrow is visible.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.worldlist.R;

import java.util.List;

public class PaymentModeAdapter extends BaseAdapter{
    private Context context;
    private List<DefaultPaymentModeBean> datas;

    public PaymentModeAdapter(Context context,List<DefaultPaymentModeBean> datas) {
        this.context = context;
        this.datas = datas;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_paymentmodesetting,null);
            holder = new ViewHolder();
            holder.styleTv = (TextView) convertView.findViewById(R.id.styleTv);
            holder.accountTv = (TextView) convertView.findViewById(R.id.accountNumberTv);
            holder.nextImg = (ImageView) convertView.findViewById(R.id.img_next);
            // Stores the holder in the tag so that a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        DefaultPaymentModeBean bean = datas.get(position);
        holder.styleTv.setText(bean.getStyleString());
        int style = bean.getStyle();
        // Styles 3, 4 and 5 show a support string instead of an account number. INVISIBLE hides
        // the arrow but keeps its space, so the row layout does not shift.
        if(style == 3 || style == 4||style==5){
            holder.accountTv.setText(context.getString(com.login.R.string.sSupport));
            holder.nextImg.setVisibility(View.INVISIBLE);
        }else{
            holder.accountTv.setText(bean.getNumberDisplay());
            // Both branches set the arrow's visibility because a reused row may still carry the
            // state of another style.
            holder.nextImg.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views between binds.
     */
    public class ViewHolder{
        private TextView styleTv;
        private TextView accountTv;
        private ImageView nextImg;
    }
}
