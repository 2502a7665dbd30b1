/*
 * Collects one or more orders from the "list" extra, sums their totals and offers two payment
 * buttons. Both buttons hand the same NewOrderInfoBean to PayUtils.pay. getIntentData must run
 * before initView because the price label shows the summed totalAmount. A payment callback with
 * type 3 opens PublishOrderDetailActivity and closes this screen; onRestart also closes it when
 * the application reports WeChat callback value 4.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.tripsharing.PublishOrderDetailActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PayUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Ids of every order from the intent, in list order, filled in getIntentData.
     */
    private List<Long> idList = new ArrayList<>();
    private String currency;
    String orderType;
    /**
     * Decimal string total of all orders, summed with BigDecimal so that "0.1" plus "0.2" gives
     * exactly "0.3".
     */
    String totalAmount;
    private NewOrderInfoBean orderInfoBean;
    /**
     * Click guard: cleared when a payment starts and set again only inside the payment callback,
     * so repeated taps during a payment are ignored.
     */
    public boolean isOnclic = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getIntentData();
        initView();
    }

    /**
     * The "list" extra must be present. Every order id is collected and the totals are added up:
     * totals "10" then "20" give "30". Currency and order type are overwritten on each pass, so
     * the last order's values survive.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        List<NewOrderBean> list = (List<NewOrderBean>)intent.getSerializableExtra("list");
        for (int i=0;i<list.size();i++) {
            NewOrderBean orderBean = list.get(i);
            currency = orderBean.getCurrency();
            orderType = orderBean.getOrderType();
            idList.add(orderBean.getId());
            totalAmount = i == 0 ? orderBean.getTotalAmount() : new BigDecimal(totalAmount).add(new BigDecimal(orderBean.getTotalAmount())).toPlainString();
        }
        orderInfoBean = new NewOrderInfoBean();
        orderInfoBean.setCurrency(currency);
        orderInfoBean.setList(list);
        orderInfoBean.setOrderType(orderType);
        // The user id comes from SettingUtil when the bean is built, not from the orders.
        orderInfoBean.setUserId(SettingUtil.getInstance().getUserId());
        // In release builds the bean carries the summed total as both total and receipt amount;
        // otherwise both are fixed at "0.01", while the screen still displays the summed total.
        if (VersionDef.RELEASE_VERSION){
            orderInfoBean.setTotalAmount(totalAmount);
            orderInfoBean.setReceiptAmount(totalAmount);
        }else {
            orderInfoBean.setTotalAmount("0.01");
            orderInfoBean.setReceiptAmount("0.01");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Read from the application each time the activity comes back to the foreground; the value
        // 4 ends this screen.
        int wxCallBack = SynoriaApplication.getWxCallBack();
        if (wxCallBack == 4){
            finish();
        }
    }

    private void initView() {
        findViewById(R.id.textview_ali).setOnClickListener(this);
        findViewById(R.id.textview_wechat).setOnClickListener(this);
        TextView title = (TextView)findViewById(com.login.R.id.top_bar_title);
        title.setText(com.login.R.string.sPayment);
        TextView textview = (TextView)findViewById(R.id.textview_price_des);
        // Shows the plain decimal string built in getIntentData, without the currency.
        textview.setText(totalAmount);
    }

    @Override
    public void onClick(View view) {
        if (isOnclic) {
            isOnclic = false;
            int id = view.getId();
            // Channel 3 is passed for the Ali button and 4 for the WeChat button; both use the
            // same bean.
            if (id == R.id.textview_ali) {
                    PayUtils.pay(this, 3, orderInfoBean, new PayUtils.PayCallBack() {
                        @Override
                        public void payResult(int resultCode, int type) {
                            isOnclic = true;
                            // Only type 3 continues and resultCode is not examined; any other type
                            // leaves the screen open with clicks enabled again.
                            if (type == 3) {
                                Intent intent = new Intent(PayActivity.this, PublishOrderDetailActivity.class);
                                final Bundle bundle = new Bundle();
                                bundle.putString("type", "pay");
                                intent.putExtra("pushType","nopush");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
            } else if (id == R.id.textview_wechat) {
                    // Only the WeChat path shows a dialog before paying, and its callback
                    // dismisses that dialog.
                    DialogShowLogic.showDialog(this, "", false);
                    PayUtils.pay(this, 4, orderInfoBean, new PayUtils.PayCallBack() {
                        @Override
                        public void payResult(int resultCode, int type) {
                            Debuglog.i("sddsd",resultCode+","+type);
                            isOnclic = true;
                            DialogShowLogic.dimissDialog();
                            if (type == 3) {
                                Intent intent = new Intent(PayActivity.this, PublishOrderDetailActivity.class);
                                final Bundle bundle = new Bundle();
                                bundle.putString("type", "pay");
                                intent.putExtras(bundle);
                                intent.putExtra("pushType","nopush");
                                startActivity(intent);
                                finish();
                            }

                        }
                    });
            }
        }
    }
}
