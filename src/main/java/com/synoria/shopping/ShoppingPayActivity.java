/*
 * Shows the amount to pay and starts a payment for it. getTotalPrice takes the total from the
 * "totalPrice" intent extra when present, otherwise it sums the cart, and it fills orderInfoBean
 * with that amount. A tap on either payment view hands the bean to PayUtils.pay, and a result of 3
 * closes this screen and opens PaySuccessActivity. onRestart also closes it when the application's
 * WeChat callback value equals 4.
 */
package com.synoria.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.PayUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import java.util.Collections;
import java.util.List;

public class ShoppingPayActivity extends BaseActivity  implements View.OnClickListener {
    private String currency;
    private TextView totalPriceTv;
    /**
     * Cleared when a payment starts and set again in payResult, so a second tap is ignored while a
     * payment is pending.
     */
    public boolean isOnclic = true;
    /**
     * Filled once by getTotalPrice during onCreate and reused by every payment attempt.
     */
    private NewOrderInfoBean orderInfoBean = new NewOrderInfoBean();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(SynoriaApplication.getWxCallBack() == 4)
        {
            finish();
        }
    }

    private void initView() {
        findViewById(R.id.textview_ali).setOnClickListener(this);
        findViewById(R.id.textview_wechat).setOnClickListener(this);
        ((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sPayment);
        totalPriceTv = (TextView) findViewById(R.id.textview_price_des);
        getTotalPrice();
    }

    @Override
    public void onClick(View v) {
        if (isOnclic){
            switch (v.getId()){
                case R.id.textview_wechat:
                case R.id.textview_ali:
                    // the app's payment path (as PayActivity): only a paid result opens the success page
                    isOnclic = false;
                    // The ali view passes 3 and the wechat view passes 4 as the pay type.
                    PayUtils.pay(this, v.getId() == R.id.textview_ali ? 3 : 4, orderInfoBean, new PayUtils.PayCallBack() {
                        @Override
                        public void payResult(int payType, int result) {
                            isOnclic = true;
                            if (result == 3) {
                                finish();
                                startActivity(new Intent(ShoppingPayActivity.this, PaySuccessActivity.class));
                            }
                        }
                    });
                break;
                default:

                    break;
            }
        }
    }

    private void getTotalPrice() {
        // the mall's order hands its total (OrderActivity; the C2C cart may not exist); else the C2C cart's sum
        float totalPrice = getIntent().getFloatExtra("totalPrice", 0);
        List<ShoppingBean> list = getIntent().hasExtra("totalPrice") ? Collections.<ShoppingBean>emptyList() : CartUtils.getShoppingList();
        for (ShoppingBean bean : list){
            totalPrice += bean.getTotalNum()*bean.getPrice();
        }
        // The float is concatenated as text, so 7 is shown and sent as "7.0". The same string is
        // used for both the total amount and the receipt amount.
        totalPriceTv.setText(""+totalPrice);
        orderInfoBean.setCurrency("CNY");
        orderInfoBean.setUserId(SettingUtil.getInstance().getUserId());
        orderInfoBean.setTotalAmount(""+totalPrice);
        orderInfoBean.setReceiptAmount(""+totalPrice);
    }
}
