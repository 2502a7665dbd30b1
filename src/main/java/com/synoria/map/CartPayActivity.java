/*
 * Shows the cart total and lets the user pick a delivery address and a payment mode before
 * starting an Alipay payment. onCreate builds the views, sums the cart held in
 * CartUtils.cartBeanList into the price label, then caches the user id and wallet balance.
 * onResume fills the payment label from the stored default payment unless flag says a picker just
 * returned. The address and payment pickers are started for a result, and onActivityResult writes
 * their answers back into the labels and payBean.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.synoria.billing.AlipayUtils;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.db.PaymentOperDb;
import com.synoria.map.bean.CartBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.PaymentModeSelectActivity;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class CartPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Wallet balance read once in initData; later checks use this cached value, while
     * getShowString reads the database again.
     */
    private float balance;
    private long userId;
    private float price;
    private TextView priceTv, payTv, addrTv;

    private DefaultPaymentModeBean payBean;
    /**
     * Set to 1 when a picker is launched or answers, so the next onResume keeps the user's choice
     * instead of reloading the stored default; onResume resets it to 0.
     */
    private int flag = 0;

    /**
     * Request codes that onActivityResult uses to tell the address picker from the payment picker.
     */
    private final int ADDCODE = 201;
    private final int PAYCODE = 202;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartpay);
        // Must run before getIntentData, which writes into priceTv.
        initView();
        getIntentData();
        // Sets userId and balance, which the onResume that follows depends on.
        initData();
    }

    private void initView() {
        priceTv = (TextView) findViewById(R.id.textview_price);
        payTv = (TextView) findViewById(R.id.pay_by);
        addrTv = (TextView) findViewById(R.id.textview_addr);
        ((TextView) findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sPayment);
        findViewById(R.id.addr_select_layout).setOnClickListener(this);
        findViewById(R.id.pay_select_layout).setOnClickListener(this);
        findViewById(R.id.pay_btn).setOnClickListener(this);
    }

    private void getIntentData() {
        getIntent();
        List<CartBean> cartList = CartUtils.cartBeanList;
        // Total cost
        float cost = 0.0f;
        if (cartList != null && cartList.size() > 0) {
            for (int i = 0; i < cartList.size(); i++) {
                CartBean cartBean = cartList.get(i);
                cost += Tools.getPriceByUnit(cartBean.getPrice() * cartBean.getCount(), cartBean.getUnit());
            }
        }
        String price = Tools.operFloat(cost + "", "0", 1) + " " + Tools.getShowUnit();
        priceTv.setText(price);
    }

    private void initData() {
        userId = SettingUtil.getInstance().getUserId();
        balance = PaymentOperDb.getInstance().getBalance(userId);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (flag == 0) {
            payBean = PaymentOperDb.getInstance().getDefaultPayment(userId, true);
            if (payBean == null) {
                // No stored default: with money in the wallet the balance is shown and payBean
                // stays null.
                if (balance != 0.0f) {
                    payTv.setText(getResources().getString(com.login.R.string.sBalance) + "  " + balance + " " + Tools.getPriceUnitByLanguage());
                } else {
                    // With no default and no balance, a style 3 placeholder is built so the picker
                    // and getShowString have a bean to work with; style 3 shows only its style
                    // text.
                    payBean = new DefaultPaymentModeBean();
                    payBean.setAccountNumber("");
                    payBean.setUserId(userId);
                    payBean.setAccuontId(0L);
                    payBean.setStyle(3);
                    payBean.setId(0);
                    payTv.setText(getShowString(payBean));
                }
            } else if (payBean.getStyle() == 1) {
                // A balance default with a zero balance shows the not-enough message instead of
                // the mode.
                if (balance == 0.0f) {
                    payTv.setText(getResources().getString(com.login.R.string.sBalance)+"  "+balance+"("+getString(com.login.R.string.sBalanceNotEnough)+")");
                    flag = 0;
                    return;
                }
                payTv.setText(getShowString(payBean));
            } else {
                payTv.setText(getShowString(payBean));
            }
        }
        flag = 0;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int viewId = v.getId();
        if (viewId == R.id.addr_select_layout) {
            flag = 1;
            intent.setClass(this, ChangeSingleInfoActivity.class);
            intent.putExtra("hint", getString(com.login.R.string.sAddress));
            intent.putExtra("title", getString(com.login.R.string.sAddress));
            if (!TextUtils.isEmpty(addrTv.getText()))
                intent.putExtra("content", addrTv.getText().toString());
            startActivityForResult(intent, ADDCODE);
        } else if (viewId == R.id.pay_select_layout) {
            // Tells the payment picker whether the balance entry may be chosen; payBean may still
            // be null here.
            if(balance == 0.0f){
                intent.putExtra("isBalanceClickabel",false);
            }else{
                intent.putExtra("isBalanceClickabel",true);
            }
            intent.putExtra("isShowBalance", true);
            intent.setClass(this, PaymentModeSelectActivity.class);
            intent.putExtra("data", payBean);
            startActivityForResult(intent, PAYCODE);
        } else if (viewId == R.id.pay_btn) {
            // The loading dialog is closed in the callback whatever the result, and the result
            // itself is ignored.
            DialogShowLogic.showDialog(CartPayActivity.this, getString(com.login.R.string.sLoading), false);
            AlipayUtils.alipayNoService(this, getString(com.login.R.string.sBoobuz), price, new AlipayUtils.PayCallBack() {
                @Override
                public void callback(String result, boolean isSuccess) {
                    DialogShowLogic.dimissDialog();
                }
            });
        }


    }

    public String getShowString(DefaultPaymentModeBean currentPayBean) {
        String showString = "";
        // Style 1 is the wallet, shown with a freshly read balance; styles 3 and 4 show only the
        // mode name; every other style also appends the account number display.
        if (currentPayBean.getStyle() != 1) {
            if (currentPayBean.getStyle() == 3 || currentPayBean.getStyle() == 4) {
                showString = getString(currentPayBean.getStyleString());
            } else {
                showString = getString(currentPayBean.getStyleString()) + "   " + currentPayBean.getNumberDisplay();
            }
        } else {
            showString = getResources().getString(com.login.R.string.sBalance) + "   " + PaymentOperDb.getInstance().getBalance(SettingUtil.getInstance().getUserId());
        }
        return showString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADDCODE && resultCode == RESULT_OK) {
            String addr = data.getStringExtra("content");
            if (!TextUtils.isEmpty(addr)) {
                addrTv.setText(addr);
            }
        } else if (requestCode == PAYCODE) {
            // Set for any result code, so returning without a choice still skips the reload in
            // onResume.
            flag = 1;
            if (resultCode == 300) {
                if (data != null) {
                    // Only result code 300 carries a choice; a missing extra leaves payBean null
                    // and the label unchanged.
                    payBean = (DefaultPaymentModeBean) data.getSerializableExtra("payment");
                    if (payBean == null) {
                        return;
                    }
                    payTv.setText(getShowString(payBean));
                }
            }
        }
    }


}
