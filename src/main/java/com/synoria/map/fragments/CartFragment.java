/*
 * Shows the shared cart held in CartUtils, keeps its item count in step as rows change, and hands
 * off to checkout. The adapter works directly on CartUtils.cartBeanList and reports each quantity
 * change. The listener then moves CartUtils.cartCount by one, drops a row whose count reaches
 * zero, and redraws the total from CartUtils.cartPrice. When the fragment is destroyed, the list
 * is written to CartOperDb on a new thread.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.db.CartOperDb;
import com.synoria.map.CheckOutActivity;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.math.BigDecimal;

public class CartFragment extends Fragment implements View.OnClickListener{
    private ListView mListView;
    private TextView noOrder;
    private TextView totalPriceTv;
    private View noOrderView;
    private CartAdapter cartAdapter;
    private Activity mActivity;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_general_order,null);
        mListView = (ListView)view.findViewById(R.id.listview_order);
        noOrder = (TextView) view.findViewById(R.id.no_order);
        noOrder.setText(com.login.R.string.sCartIsEmpty);
        totalPriceTv = (TextView)view.findViewById(R.id.textview_total_price);
        view.findViewById(R.id.button_buy).setOnClickListener(this);
        noOrderView = view.findViewById(R.id.no_re);
        return  view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter shares the global list, so rows removed in the listener below vanish from
        // both the screen and CartUtils.
        cartAdapter = new CartAdapter(mActivity, CartUtils.cartBeanList);
        mListView.setAdapter(cartAdapter);
        cartAdapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
            @Override
            public void countChange(CartBean cartBean, int count, boolean cartFlag) {
                float price = 0.0f;
                if(cartBean.getType() == 1){
                    price = cartBean.getPrice();
                }else if(cartBean.getType() == 2){
                    price = cartBean.getViatorDisplayPrice();
                }
                BigDecimal data1 = new BigDecimal(Float.toString(price));
                BigDecimal data2 = new BigDecimal(Float.toString(CartUtils.cartPrice));
                // cartFlag true means one more unit and false one fewer, so the global count moves
                // by exactly one per callback, e.g. 3 becomes 4 or 2.
                if(cartFlag)
                {
                    CartUtils.cartCount++;
                }
                else
                {
                    CartUtils.cartCount--;
                }
                // A row whose count drops to zero is removed from the shared list, and the adapter
                // is told to redraw.
                if(count == 0)
                {
                    CartUtils.cartBeanList.remove(cartBean);
                    cartAdapter.notifyDataSetChanged();
                }
                // The total is redrawn from CartUtils.cartPrice in the current currency after
                // every change.
                Tools.setPrice(mActivity, totalPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
            }
        });
        // The empty-cart view is chosen once, from the global count at this point.
        if(CartUtils.cartCount == 0)
            noOrderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_buy:
                Intent intent = new Intent(mActivity, CheckOutActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread so the save does not hold up destruction; it saves the
                // shared list as it stands when the thread runs.
                CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);
            }
        }).start();
    }
}
