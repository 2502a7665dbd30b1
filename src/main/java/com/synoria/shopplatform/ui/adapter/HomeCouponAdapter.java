/*
 * Shows home-page coupons in a RecyclerView where each cell switches between a receive panel
 * (rl_coupon) and a used panel (rl_used). setDatas or addDatas supply the list, setConfig
 * optionally supplies an aspect ratio, and onBindViewHolder hands each coupon and its position to
 * SeckillHolder.fillView. Tapping rl_coupon calls ShoppingJumpUtils.loginShop, and its onSuccess
 * token drives a receiveCoupon request. On success the coupon's status becomes 1 and the cell
 * flips to rl_used. Tapping rl_used also goes through loginShop and then opens
 * OrderWebviewActivity for that coupon.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.synoria.shopplatform.bean.Config;
import com.synoria.shopplatform.bean.ShoppingHomeBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.OrderWebviewActivity;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.shopplatform.utils.Tools;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemclickListener;
    private List<ShoppingHomeBean.Coupon> mList;
    /**
     * This is an optional sizing source: when it is null or its coupon width is 0, cells keep the
     * default 60dp height.
     */
    private Config config;

    public interface OnItemClickListener {
        void onItemClick(Long time, int id);
    }

    public void setOnItemClickListener(OnItemClickListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }


    public HomeCouponAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the caller's list by reference, so later addDatas calls and status changes write into
     * that same list instance.
     */
    public void setDatas(List<ShoppingHomeBean.Coupon> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating one first if none was set; a null argument makes
     * addAll throw.
     */
    public void addDatas(List<ShoppingHomeBean.Coupon> list) {
        if (mList != null) {
            mList.addAll(list);
        } else {
            mList = new ArrayList<>();
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_home_coupon, parent, false);
        return new SeckillHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SeckillHolder seckillHolder = (SeckillHolder) holder;
        seckillHolder.fillView(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public class SeckillHolder extends RecyclerView.ViewHolder {
        private View view;
        private RelativeLayout rl_used;
        private ImageView iv_url;
        private ImageView iv_url_user;
        private RelativeLayout rl_coupon;

        public SeckillHolder(View itemView) {
            super(itemView);
            rl_used = itemView.findViewById(R.id.rl_used);
            iv_url = itemView.findViewById(R.id.iv_url);
            iv_url_user = itemView.findViewById(R.id.iv_url_user);
            rl_coupon = itemView.findViewById(R.id.rl_coupon);
            this.view = itemView;
        }

        public void fillView(ShoppingHomeBean.Coupon coupon, int position) {
            view.setVisibility(View.VISIBLE);
            // User ids below 1 get the receive panel regardless of the coupon's status.
            if (SettingUtil.getInstance().getUserId() < 1) {
                rl_coupon.setVisibility(View.VISIBLE);
                rl_used.setVisibility(View.GONE);
            } else {
                if (coupon.getStatus() == 1) {
                    rl_used.setVisibility(View.VISIBLE);
                    rl_coupon.setVisibility(View.GONE);
                } else {
                    rl_coupon.setVisibility(View.VISIBLE);
                    rl_used.setVisibility(View.GONE);
                }
            }

            // Listeners are replaced on every bind, so a reused holder always acts on the coupon
            // it was last bound to.
            rl_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShoppingJumpUtils.loginShop(mContext, new ShoppingJumpUtils.SmartLoginCallback() {
                        @Override
                        public void onAccountLogging() {

                        }

                        @Override
                        public void onSuccess(String token) {
                            // The token from onSuccess and the coupon id are sent; enqueue runs
                            // the call in the background and delivers the result to the callback
                            // later.
                            RetrofitManager.getInstance().getAccountService().receiveCoupon(token, coupon.getId()).enqueue(new Callback<BaseResultEntity<JSONObject>>() {
                                @Override
                                public void onResponse(Call<BaseResultEntity<JSONObject>> call, Response<BaseResultEntity<JSONObject>> response) {
                                    if (response.code() == 200) {
                                        BaseResultEntity<JSONObject> baseResultEntity = response.body();
                                        // Body codes 20 and 21 both count as received; any other
                                        // body code or HTTP status leaves the coupon unchanged.
                                        if (baseResultEntity.getCode() == 20 || baseResultEntity.getCode() == 21) {
                                            coupon.setStatus(1);
                                            // By the time the reply arrives the holder may be
                                            // bound to another row, so the panels flip only if it
                                            // still shows this same coupon instance. The status
                                            // written to the bean applies either way and shows on
                                            // the next bind.
                                            int pos = SeckillHolder.this.getAdapterPosition();
                                            if (pos != RecyclerView.NO_POSITION && mList.get(pos) == coupon) {
                                                rl_used.setVisibility(View.VISIBLE);
                                                rl_coupon.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<BaseResultEntity<JSONObject>> call, Throwable t) {
                                    // Failures are only logged, and the cell stays on the receive
                                    // panel.
                                    Debuglog.i("error", "thr=" + t.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onFailed(String failCode) {
                        }
                    });

                }
            });

            rl_used.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShoppingJumpUtils.loginShop(mContext, new ShoppingJumpUtils.SmartLoginCallback() {
                        @Override
                        public void onAccountLogging() {

                        }

                        @Override
                        public void onSuccess(String token) {
                            // The opened activity receives the coupon id inside its url extra,
                            // plus the token and a title string.
                            Intent intent = new Intent(mContext, OrderWebviewActivity.class);
                            intent.putExtra("url", "https://shop.example/#/couponsGoodsPage/" + coupon.getId());
                            intent.putExtra("token", token);
                            intent.putExtra("title", "商品");
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void onFailed(String failCode) {
                        }
                    });

                }
            });


            int width=Tools.getScreenWidth(mContext);

            // Each cell is a third of the screen width after 20dp is removed, e.g. 1080px wide at
            // 3x density gives (1080 - 60) / 3 = 340px.
            int w = (width - Tools.dp2Px(mContext, 20))/3;
            int height = Tools.dp2Px(mContext, 60);
            if (config != null) {
                if(config.getHomeCouponWidth() != 0) {
                    // Height keeps the configured ratio using integer division, e.g. w 340 with a
                    // configured 200 high by 300 wide gives 340 * 200 / 300 = 226px.
                    height = (w * config.getHomeCouponHeight()) / config.getHomeCouponWidth();
                }
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, height);
            // Only the first cell gets a 5dp left margin, while every cell gets 5dp on the right,
            // so the gaps between cells stay 5dp.
            if (position == 0) {
                layoutParams.leftMargin = Tools.dp2Px(mContext, 5);
                layoutParams.rightMargin = Tools.dp2Px(mContext, 5);
            } else {
                layoutParams.rightMargin = Tools.dp2Px(mContext, 5);
            }
            view.setLayoutParams(layoutParams);

            /**
             * 优惠券图片
             */
            Glide.with(mContext).load(coupon.getImage()).into(iv_url);
            // The image goes to iv_url and the check image to iv_url_user, and both are loaded on
            // every bind whichever panel is visible.
            Glide.with(mContext).load(coupon.getCheckImage()).into(iv_url_user);


        }
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
