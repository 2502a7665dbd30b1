package com.synoria.shopplatform.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.goods.GoodsCouponAdapter;

import java.util.List;

/**
 * The coupons offered with a goods item, listed in a dialog at the bottom of the screen, where
 * each can be received (GoodsCouponAdapter).
 */
public class CouponDialog extends Dialog {
    private final List<GoodsRsp.CouponBean> coupons;

    public CouponDialog(Context context, List<GoodsRsp.CouponBean> coupons) {
        super(context);
        this.coupons = coupons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        GoodsCouponAdapter adapter = new GoodsCouponAdapter(getContext());
        adapter.setData(coupons);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.6f);
            window.setAttributes(lp);
        }
    }
}
