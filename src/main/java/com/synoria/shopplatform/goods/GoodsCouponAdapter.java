/*
 * Shows a list of coupons in a RecyclerView. Each row shows the name, remark, validity range and
 * preview text, plus a button whose look and action follow the coupon's state. setData swaps in a
 * new list and redraws, and each holder fills its views from one CouponBean. Tapping a receivable
 * coupon sends a receive request, and the reply moves the bean to usable or sold out. Tapping a
 * usable coupon logs in to the shop and opens a web page of goods for that coupon.
 */
package com.synoria.shopplatform.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.httptool.OdooHtppImp;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.ShopWebActivity;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Stays null until setData is called, so the adapter shows no rows until then.
     */
    private List<GoodsRsp.CouponBean> mList;

    public GoodsCouponAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list reference and redraws every row; passing null empties the list
     * because getItemCount then returns 0.
     */
    public void setData(List<GoodsRsp.CouponBean> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = mInflater.inflate(R.layout.item_goods_coupon, parent, false);
        return new GoodsHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoodsHolderView) {
            ((GoodsHolderView) holder).fillView(mList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class GoodsHolderView extends RecyclerView.ViewHolder {
        private TextView title_des_tv;
        private TextView title_tv;
        private View right_layout;
        private TextView name_tv;
        private TextView validity_period_tv;

        private TextView remark_tv;
        private TextView receive_btn;

        public GoodsHolderView(@NonNull View itemView) {
            super(itemView);
            // This id comes from the com.login R class, while the other views here use this
            // module's R.
            title_tv = itemView.findViewById(com.login.R.id.title_tv);
            title_des_tv = itemView.findViewById(R.id.title_des_tv);
            right_layout = itemView.findViewById(R.id.right_layout);
            name_tv = itemView.findViewById(R.id.name_tv);
            validity_period_tv = itemView.findViewById(R.id.validity_period_tv);
            receive_btn = itemView.findViewById(R.id.receive_btn);

            remark_tv = itemView.findViewById(R.id.remark_tv);

            // The background is built once per holder, so recycled rows keep it. The radii array
            // goes clockwise from the top-left corner as x,y pairs, so {0,0, r,r, r,r, 0,0} rounds
            // only the top-right and bottom-right corners by 5dp. It also gets a 1px gray border
            // and a white fill.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            float cornerRadius = Tools.dp2Px(mContext, 5);
            gradientDrawable.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
            gradientDrawable.setStroke(1, mContext.getResources().getColor(com.login.R.color.gray));
            gradientDrawable.setColor(Color.WHITE);
            right_layout.setBackground(gradientDrawable);
        }

        public void fillView(GoodsRsp.CouponBean couponBean, int position) {
            name_tv.setText(couponBean.getName());
            remark_tv.setText(couponBean.getRemark());
            // Start and end times arrive as strings of epoch values and are parsed to long. A
            // missing or non-numeric value throws NumberFormatException here. The "yyyy.M.d"
            // pattern writes month and day without leading zeros.
            String start = com.synoria.shopplatform.utils.Tools.longTotimeStr(Long.parseLong(couponBean.getStartTime()), "yyyy.M.d");
            String end = com.synoria.shopplatform.utils.Tools.longTotimeStr(Long.parseLong(couponBean.getEndTime()), "yyyy.M.d");
            validity_period_tv.setText(start + "-" + end);
            title_tv.setText(couponBean.getPreviewInfo().getTit());
            title_des_tv.setText(couponBean.getPreviewInfo().getDetail());
            // 0 receivable, 1 usable, 2 sold out
            if (couponBean.getCouponState() == 0){
                // mutate() gives this button its own copy of the drawable, so recolouring does not
                // spread to other views that share the layout's background resource.
                GradientDrawable drawable = (GradientDrawable) receive_btn.getBackground().mutate();
                drawable.setColor(mContext.getResources().getColor(com.login.R.color.day_blue_mid_bg));
                receive_btn.setTextColor(Color.WHITE);
                receive_btn.setText("立即领取");
            }else if (couponBean.getCouponState() == 1){
                receive_btn.setText("可用商品");
                GradientDrawable drawable = (GradientDrawable) receive_btn.getBackground().mutate();
                drawable.setColor(Color.WHITE);
                drawable.setStroke(2,mContext.getResources().getColor(com.login.R.color.day_blue_mid_bg));
                receive_btn.setTextColor(mContext.getResources().getColor(com.login.R.color.day_blue_mid_bg));
            }else if (couponBean.getCouponState() == 2){
                GradientDrawable drawable = (GradientDrawable) receive_btn.getBackground().mutate();
                drawable.setColor(mContext.getResources().getColor(com.login.R.color.gray1));
                receive_btn.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
                receive_btn.setText("已抢光");
            }

            // The tag records which bean this button currently shows. The async receive callback
            // compares it to tell whether the row has since been rebound to another coupon.
            receive_btn.setTag(couponBean);
            receive_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read at click time, so after a successful receive the same
                    // button opens the goods page on its next tap.
                    if (couponBean.getCouponState() == 0){
                        // The coupon type is what gets sent as the coupon to receive.
                        OdooHtppImp.receiveCoupon(couponBean.getCouponType(), new OdooHtppImp.OdooCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean tokenOverdue) {
                                BaseResultEntity baseResultEntity = (BaseResultEntity) obj;

                                // This is an identity check; it is false once the holder has been
                                // bound to a different bean during the request.
                                boolean stillBound = receive_btn.getTag() == couponBean;
                                // Codes 20 and 21 both move the coupon to usable, and 23 moves it
                                // to sold out. Any other code changes neither the bean nor the
                                // button.
                                if (baseResultEntity.getCode() == 20 || baseResultEntity.getCode() == 21) {
                                    if (stillBound) {
                                        receive_btn.setText("可用商品");
                                        GradientDrawable drawable = (GradientDrawable) receive_btn.getBackground().mutate();
                                        drawable.setColor(Color.WHITE);
                                        drawable.setStroke(2, mContext.getResources().getColor(com.login.R.color.day_blue_mid_bg));
                                        receive_btn.setTextColor(mContext.getResources().getColor(com.login.R.color.day_blue_mid_bg));
                                    }
                                    // The bean is updated even when the row is no longer bound, so
                                    // the next bind of this coupon shows the new state.
                                    couponBean.setCouponState(1);
                                }else if (baseResultEntity.getCode() == 23) {
                                    if (stillBound) {
                                        GradientDrawable drawable = (GradientDrawable) receive_btn.getBackground().mutate();
                                        drawable.setColor(mContext.getResources().getColor(com.login.R.color.gray1));
                                        receive_btn.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
                                        receive_btn.setText("已抢光");
                                    }
                                    couponBean.setCouponState(2);
                                }
                            }

                            @Override
                            public void onFailure(Exception exception, String http_code) {
                                // A failure is only logged, and the bean stays at state 0, so the
                                // user can tap again.
                                Debuglog.i("error","thr="+exception.getMessage());
                            }
                        });
                    }else if (couponBean.getCouponState() == 1){
                        // The user must be logged in to the shop first. Only a successful login
                        // opens the page, and the other two callbacks do nothing.
                        ShoppingJumpUtils.loginShop(mContext, new ShoppingJumpUtils.SmartLoginCallback() {
                            @Override
                            public void onSuccess(String accessToken) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("isShowBack",true);
                                    // The page receives a JSON string that asks for a back button
                                    // and carries the coupon type as couponId.
                                    jsonObject.put("couponId",couponBean.getCouponType());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(mContext, ShopWebActivity.class);
                                intent.putExtra("url", "https://shop.example/#/couponsGoodsPage");
                                intent.putExtra("obj", jsonObject.toString());
                                intent.putExtra("title",mContext.getString(com.login.R.string.sMerchandising));
                                mContext.startActivity(intent);
                            }
                            @Override
                            public void onAccountLogging() {
                            }

                            @Override
                            public void onFailed(String s) {

                            }
                        });
                    }
                }
            });
        }
    }
}
