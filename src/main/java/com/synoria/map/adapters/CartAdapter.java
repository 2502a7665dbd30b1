/*
 * Shows cart items as rows with title, booking text, photo, discounted and original price, an
 * optional coupon badge and a count picker. getView reuses rows through a ViewHolder kept in the
 * tag and calls fillData for each position. When the picker reports a change, fillData writes the
 * new count into the bean, moves the shared static total CartUtils.cartPrice by one discounted
 * unit price, and passes the change on to the listener given to setOnCountChangedListener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.map.Utils;
import com.synoria.map.bean.CartBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Tools;
import com.synoria.views.AddCountView;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CartAdapter extends BaseAdapter {
    private Context mContext;
    private List<CartBean> datas;
    private OnCountChangedListener onChangedListener;
    private BitmapUtils bitmapUtils;
    public CartAdapter(Context context, List<CartBean> datas){

        this.datas=datas;
        this.mContext = context;
        bitmapUtils = Utils.configBitmapUtil(context,bitmapUtils,true, Tools.getPhotoPath(context));
    }
    @Override
    public int getCount() {
        return datas == null?0:datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_cart, null);
            holder.titleTv = (TextView) view.findViewById(com.login.R.id.textview_title);
            holder.priceTv = (TextView) view.findViewById(R.id.tv_product_price);
            holder.desciptionTv = (TextView) view.findViewById(com.login.R.id.textview_content);
            holder.countView = (AddCountView) view.findViewById(R.id.add_cart_view);
            holder.photoImg = (SimpleDraweeView) view.findViewById(R.id.iv_product_img);
            // The placeholder is set once when the row is built; fillData later loads the item's
            // room URL with the same placeholder.
            ImageLoader.loadDrawable(holder.photoImg,com.login.R.drawable.poiphoto_loading_s);
            holder.basePriceTv=view.findViewById(com.login.R.id.textview_original_price);
            // Done once per created view, since recycled views keep the flag. Strike-through is
            // added to the paint's other flags.
            holder.basePriceTv.getPaint().setFlags(holder.basePriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.couponTv=view.findViewById(com.login.R.id.coupon_text);
            holder.couponView=view.findViewById(R.id.layout_coupon);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();

        }
        holder.fillData(datas.get(i),i);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return view;
    }

    /**
     * May stay unset; countSelect checks for null before calling it.
     */
    public void setOnCountChangedListener(OnCountChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }


    /**
     * Receives the bean, its new count and the picker's flag, which is true when cartPrice was
     * just increased and false when it was decreased.
     */
    public interface OnCountChangedListener{
         public void countChange(CartBean cartBean,int userCount,boolean flag);
    }


     public class ViewHolder{
          TextView titleTv;
          TextView desciptionTv;
          TextView priceTv;
          AddCountView countView;
          SimpleDraweeView photoImg;
          TextView basePriceTv;
          TextView couponTv;
          View couponView;
         public  void fillData(final CartBean cartBean, final int position){
             // In release builds the price and coupon area become INVISIBLE, which keeps their
             // space so the row layout does not shift.
             if(CommonVersionDef.RELEASE_VERSION){
                 priceTv.setVisibility(View.INVISIBLE);
                 couponView.setVisibility(View.INVISIBLE);
             }

             // The badge shows only when coupon is above 1: coupon 20 shows -20%, while 0 or 1
             // hides it with GONE.
             if(cartBean.getCoupon()>1){
                 couponTv.setVisibility(View.VISIBLE);
                 couponTv.setText("-"+cartBean.getCoupon()+"%");
             }else{
                 couponTv.setVisibility(View.GONE);
             }
             // Discounted unit price, computed in float: price 200 with coupon 15 gives 200 * 85 /
             // 100.0F = 170.0.
             final float priceAfterCoupon=cartBean.getPrice()*(100-cartBean.getCoupon())/100.0F;
              titleTv.setText(cartBean.getName());
              desciptionTv.setText(cartBean.getBookInfoStr());
              ImageLoader.loadImage(photoImg,cartBean.getRoomUrl(),com.login.R.drawable.poiphoto_loading_s);
              Tools.setPrice(mContext, priceTv, priceAfterCoupon, cartBean.getUnit(), false, true, true);
             // The original price is written only when it is above zero.
             if(cartBean.getPrice()> 0)
                Tools.setPrice(mContext, basePriceTv, cartBean.getPrice(), cartBean.getUnit(), false, true, true);
              // Each bind replaces the listener, so a recycled picker reports against the current
              // position. Every callback adds or subtracts exactly one priceAfterCoupon from
              // CartUtils.cartPrice, for example 170.0 per call, whatever the new count is.
              countView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
                  @Override
                  public void countSelect(int count,boolean flag) {
                      CartBean cart = datas.get(position);
                      cartBean.setCount(count);
                      Tools.setPrice(mContext, priceTv, priceAfterCoupon, cart.getUnit(), false, true, true);
                      if (flag){
                          CartUtils.cartPrice += priceAfterCoupon;
                      }else{
                          CartUtils.cartPrice -= priceAfterCoupon;
                      }
                      if (onChangedListener != null) {
                          onChangedListener.countChange(cartBean,count,flag);
                      }
                  }
              });
              countView.setCount(cartBean.getCount());
          }
    }
}
