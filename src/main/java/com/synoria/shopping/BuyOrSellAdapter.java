/*
 * Binds a list of ShoppingBean orders to list rows, each showing a name, a price, an image and a
 * state label with at most one action button. getView reuses rows through the ProductHolder tag
 * and passes each row's bean to fillView. fillView rewires the button listeners and picks the
 * label and buttons from the bean's integer state. The pay, send and cancel buttons change that
 * state on the bean itself and ask the list to redraw, so the new state appears on the next bind.
 * Tapping a row opens OrderDetailActivity with its bean.
 */
package com.synoria.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.taxi.activitys.CancelOrderActivity;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.List;

public class BuyOrSellAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor stores this reference without copying it, so this list and the caller's list
     * are the same object, and both setData and outside edits change it.
     */
    private List<ShoppingBean> mList;
    /**
     * Image loader that caches under the path from Tools.getPhotoPath; its default loading and
     * failure images are set once in the constructor.
     */
    private BitmapUtils bitmapUtils;
    private ScrollToLastCallback callback;
    private ListView mListView;

    public BuyOrSellAdapter(Context context, List<ShoppingBean> data) {
        this.mContext = context;
        this.mList = data;
        bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        // When isDayNight() is true, the plain placeholder is used for both loading and failure,
        // otherwise the night variant; fillView makes the same choice for beans with no image URL.
        if (DateUtils.isDayNight()) {
            //默认图片
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            //加载失败的图片
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    /**
     * Empties the shared list and copies data into it, which also changes the list first passed to
     * the constructor; notifyDataSetChanged then makes the ListView rebind its rows.
     */
    public void setData(List<ShoppingBean> data) {
        mList.clear();
        mList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();

    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductHolder holder = null;
        // A new row is inflated only when the ListView has none to recycle; a recycled row already
        // carries its ProductHolder in its tag, so its views are not looked up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.item_buyer_seller, null);
            holder = new ProductHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductHolder) convertView.getTag();
        }
        final ShoppingBean bean = mList.get(position);

        // The listener is replaced on every bind because a recycled row may now show a different
        // bean; the final bean captured here is the one that is opened.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", bean);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        holder.fillView(bean);
        return convertView;
    }

    /**
     * Holds one row's views, found once per inflated row; as an inner class, its listeners can
     * reach the adapter's context, image loader and notifyDataSetChanged.
     */
    public class ProductHolder {
        public ImageView iv;
        public TextView tvName;
        public TextView tvPrice;
        public TextView tvState;
        public TextView tvPay;
        public TextView tvCancel;
        public TextView tvSend;
        public TextView tvGetProduct;

        public ProductHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.tvName);
            tvPrice = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.tvPrice);
            tvState = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.tvState);
            tvPay = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.tvPay);
            tvCancel = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.tvCancel);
            tvSend = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.tvSend);
            tvGetProduct = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.tvGetProduct);
            iv = (ImageView) convertView.findViewById(com.synoria.worldlist.R.id.iv);

        }

        /**
         * Every listener is set again here because the holder is reused for other beans; otherwise
         * a tap would change the bean this row showed before.
         */
        public void fillView(final ShoppingBean shoppingBean) {
            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged only schedules a new layout pass, so the state set on
                    // the next line is already in place when the rows are rebound; a state-0 row
                    // tapped here is redrawn as state 1 with only the send button.
                    BuyOrSellAdapter.this.notifyDataSetChanged();
                    shoppingBean.setState(1);
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyOrSellAdapter.this.notifyDataSetChanged();
                    // Opens CancelOrderActivity without extras, then marks the bean as state 4 so
                    // the row loses all its buttons.
                    Intent mIntent = new Intent(mContext, CancelOrderActivity.class);
                    mContext.startActivity(mIntent);
                    shoppingBean.setState(4);
                }


            });

            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyOrSellAdapter.this.notifyDataSetChanged();
                    shoppingBean.setState(2);
                }
            });
            tvName.setText(shoppingBean.getName());
            // Puts the yen sign and a space before the price, e.g. a price of 25 shows as "¥ 25".
            tvPrice.setText("\u00A5 " + shoppingBean.getPrice());
            // A null or empty URL shows the placeholder directly instead of starting a load.
            if (!TextUtils.isEmpty(shoppingBean.getImgUrl())) {
                bitmapUtils.display(iv, shoppingBean.getImgUrl());
            } else {
                iv.setImageResource(DateUtils.isDayNight() ? R.drawable.login_nophoto : R.drawable.login_nophoto_night);
            }
            // State codes: 0 shows only pay, 1 only send, 2 only cancel, 3 only the get-product
            // button, and 4, 5 and 6 show no button. Each case sets all four buttons because a
            // recycled row may still show the previous bean's button.
            switch (shoppingBean.getState()) {
                case 0:
                    tvState.setText("等待买家付款");
                    tvPay.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.GONE);
                    tvSend.setVisibility(View.GONE);
                    tvGetProduct.setVisibility(View.GONE);
                    break;
                case 1:
                    tvState.setText("等待卖家发货");
                    tvPay.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    tvSend.setVisibility(View.VISIBLE);
                    tvGetProduct.setVisibility(View.GONE);
                    break;
                case 2:
                    tvState.setText("卖家已经发货");
                    tvPay.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.VISIBLE);
                    tvSend.setVisibility(View.GONE);
                    tvGetProduct.setVisibility(View.GONE);
                    break;
                case 3:
                    tvState.setText("买家已经收货");
                    tvPay.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    tvSend.setVisibility(View.GONE);
                    tvGetProduct.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    tvState.setText("买家取消订单");
                    tvPay.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    tvSend.setVisibility(View.GONE);
                    tvGetProduct.setVisibility(View.GONE);
                    break;
                case 5:
                    tvState.setText("卖家取消订单");
                    tvPay.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    tvSend.setVisibility(View.GONE);
                    tvGetProduct.setVisibility(View.GONE);
                    break;
                case 6:
                    tvState.setText("交易成功");
                    tvPay.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    tvSend.setVisibility(View.GONE);
                    tvGetProduct.setVisibility(View.GONE);
                    break;
                // A state outside 0 to 6 changes neither the label nor any button, so the row
                // keeps whatever it last showed.
                default:
                    break;
            }
        }
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

}
