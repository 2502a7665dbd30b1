package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.synoria.map.NavigationActivity;
import com.synoria.receivers.ClickPushNotiReceiver;
import com.synoria.receivers.PushReceiver;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

/**
 * Navigation screen for a taxi order of the app's own drivers ("orderBean" extra; the route
 * extras "key", "transport" and "isTaxi" are the navigation screen's own). The driver of the order
 * gets the pay button, which reports the arrival once the passenger is on board (state 20). Order
 * pushes about this order move on to the screen of the new state; pushes about another order open
 * that order's screen.
 */
public class TaxiNavigationActivity extends NavigationActivity {
    private OrderBean mOrderBean;
    private PushReceiver pushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
        View payView = findViewById(R.id.taxi_pay_btn);
        if (payView != null) {
            // Only the driver who took the order (its toUserId) reports the arrival.
            if (mOrderBean != null && mOrderBean.getToUserId() == SettingUtil.getInstance().getUserId()) {
                payView.setVisibility(View.VISIBLE);
                payView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOrderBean.getState() == 20) {
                            OrderLogic.arrivedDes(TaxiNavigationActivity.this, mOrderBean);
                        }
                    }
                });
            } else {
                payView.setVisibility(View.GONE);
            }
        }

        pushReceiver = new PushReceiver(pushListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("push.action.picked_up_passenger");
        filter.addAction("push.action.driver.input.trip.price");
        filter.addAction("push.action.order.canceled");
        filter.addAction("push.action.driver.has.cash.receipts");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, filter);
        }
    }

    private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            OrderBean orderBean = (OrderBean) intent.getSerializableExtra("orderBean");
            if (orderBean == null || action == null) {
                return;
            }
            if (mOrderBean == null || orderBean.getOrderId() != mOrderBean.getOrderId()) {
                // A push about another order opens that order's screen; this navigation goes on.
                if (!action.equals("push.action.picked_up_passenger")) {
                    Intent realIntent = intent.getParcelableExtra("realIntent");
                    if (ClickPushNotiReceiver.isOwnActivityIntent(TaxiNavigationActivity.this, realIntent)) {
                        startActivity(realIntent);
                    }
                }
                return;
            }
            mOrderBean = orderBean;
            if (action.equals("push.action.driver.input.trip.price")) {
                Intent payIntent = new Intent(TaxiNavigationActivity.this, ReadyPayActivity.class);
                payIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                payIntent.putExtra("orderBean", mOrderBean);
                startActivity(payIntent);
                finish();
            } else if (action.equals("push.action.order.canceled")) {
                OrderLogic.notifyCancelOrderChange(mOrderBean.getOrderId());
                Intent cancelIntent = new Intent(TaxiNavigationActivity.this, OrderDetailActivity.class);
                cancelIntent.putExtra("pageCode", 3);
                cancelIntent.putExtra("orderBean", mOrderBean);
                startActivity(cancelIntent);
                finish();
            } else if (action.equals("push.action.driver.has.cash.receipts")) {
                Intent paidIntent = new Intent(TaxiNavigationActivity.this, OrderDetailActivity.class);
                paidIntent.putExtra("pageCode", 2);
                paidIntent.putExtra("orderBean", mOrderBean);
                startActivity(paidIntent);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }
    }
}
