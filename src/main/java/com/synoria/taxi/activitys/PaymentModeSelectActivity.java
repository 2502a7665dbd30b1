/*
 * Lets the user pick one payment method and returns it to the caller with result code 300. The
 * list is rebuilt in onResume from the balance entry, the user's stored cards and accounts in
 * PaymentOperDb, and three fixed entries with styles 4, 3 and 5. Three intent flags decide whether
 * the balance and the fixed entries appear. The "add" row opens PaymentModeSettingActivity in
 * select mode, and a method bound there is passed straight back to this screen's caller.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.taxi.adapters.PaymentModeSelectAdapter;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentModeSelectActivity extends BaseActivity implements View.OnClickListener {
    private ListView modelList;
    private List<DefaultPaymentModeBean> datas;
    private List<OrangePayBean> paymentList;
    private List<CreditCardBean> payment2List;
    /**
     * Index the adapter highlights; it is set from the incoming bean on each rebuild.
     */
    private int selectPos = 0;
    /**
     * Method currently in use, passed in as the "data" extra; it may be null.
     */
    private DefaultPaymentModeBean dpmBean;
    private boolean isBalanceClickabel;
    private boolean isShowBalance;
    private boolean isShowAli = true;
    /**
     * Request code for the add-method flow started from the "add" row.
     */
    private final int CREATPAYMENT = 201;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentmode_select);
        dpmBean = (DefaultPaymentModeBean) getIntent().getSerializableExtra("data");
        initView();
        // These flags are read after initView but still before the first onResume, where
        // initBindPaymentStyle uses them.
        isBalanceClickabel = getIntent().getBooleanExtra("isBalanceClickabel", true);
        isShowBalance = getIntent().getBooleanExtra("isShowBalance", true);
        isShowAli = getIntent().getBooleanExtra("isShowAli", true);
    }

    private void initView() {
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        TextView title = (TextView) findViewById(com.login.R.id.top_bar_title);
        title.setText(com.login.R.string.sPaymentMode);
        modelList = (ListView) findViewById(R.id.pay_model_list);
        findViewById(R.id.layout_add).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.layout_add) {
            Intent intent = new Intent();
            intent.setClass(this, PaymentModeSettingActivity.class);
            // Puts the settings screen into select mode so it returns the newly bound method
            // instead of listing existing ones.
            intent.putExtra("isSelect", true);
            startActivityForResult(intent, CREATPAYMENT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume makes methods added or removed elsewhere show up when the
        // user comes back.
        initBindPaymentStyle();
    }

    private void initBindPaymentStyle() {
        long userId = SettingUtil.getInstance().getUserId();
        datas = new ArrayList<>();
        // When shown, the balance is always index 0, which the preselect rule below relies on.
        if (isShowBalance) {
            DefaultPaymentModeBean balanceb = new DefaultPaymentModeBean();
            balanceb.setUserId(userId);
            balanceb.setStyle(1);

            datas.add(balanceb);
        }
        DefaultPaymentModeBean itemb = null;

        // Cards from getAllPayment2 are listed before accounts from getAllPayment; a null list is
        // skipped.
        payment2List = PaymentOperDb.getInstance().getAllPayment2(userId);
        paymentList = PaymentOperDb.getInstance().getAllPayment(userId);

        if (null != payment2List) {
            for (int i = 0; i < payment2List.size(); i++) {
                CreditCardBean ccb = payment2List.get(i);
                itemb = new DefaultPaymentModeBean();
                itemb.setAccountNumber(ccb.getCardNum());
                itemb.setStyle(ccb.getStyle());
                itemb.setUserId(userId);
                itemb.setAccuontId(ccb.getId());
                datas.add(itemb);
            }
        }
        if (null != paymentList) {
            for (int i = 0; i < paymentList.size(); i++) {
                OrangePayBean opb = paymentList.get(i);
                itemb = new DefaultPaymentModeBean();
                itemb.setAccountNumber(opb.getAccountNumber());
                itemb.setStyle(opb.getStyle());
                itemb.setUserId(userId);
                itemb.setAccuontId(opb.getId());
                datas.add(itemb);
            }

        }

        // The fixed entries carry account id 0 and an empty number, since they are not stored
        // accounts.
        if (isShowAli) {
            DefaultPaymentModeBean alib = new DefaultPaymentModeBean();
            alib.setStyle(4);
            alib.setUserId(userId);
            alib.setId(0);
            alib.setAccuontId(0L);
            alib.setAccountNumber("");
            datas.add(alib);
            DefaultPaymentModeBean wehatb = new DefaultPaymentModeBean();
            wehatb.setStyle(3);
            wehatb.setUserId(userId);
            wehatb.setId(0);
            wehatb.setAccuontId(0L);
            wehatb.setAccountNumber("");
            datas.add(wehatb);


            DefaultPaymentModeBean standarb = new DefaultPaymentModeBean();
            standarb.setStyle(5);
            standarb.setUserId(userId);
            standarb.setId(0);
            standarb.setAccuontId(0L);
            standarb.setAccountNumber("");
            datas.add(standarb);
        }

        if (null != dpmBean) {
            // Matching uses the bean's equals, and if no entry matches, indexOf yields -1. Without
            // an incoming bean, the previous selectPos is kept.
            selectPos = datas.indexOf(dpmBean);
        }
        // Balance cannot be chosen: preselect the next entry instead
        if (selectPos == 0 && !isBalanceClickabel && isShowBalance) {
            selectPos = 1;
        }
        PaymentModeSelectAdapter messAdapter = new PaymentModeSelectAdapter(PaymentModeSelectActivity.this, datas, selectPos, new ClickCallBack() {
            @Override
            public void onCallBack(int position) {

                Intent intent = new Intent();
                // The chosen bean is returned under "payment" with result code 300, and the screen
                // closes on the first tap.
                intent.putExtra("payment", datas.get(position));
                setResult(300, intent);

                finish();

            }
        }, isBalanceClickabel);


        modelList.setAdapter(messAdapter);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CREATPAYMENT && resultCode == RESULT_OK) {
            // The bound method's data is forwarded unchanged but re-sent with code 300, so the
            // caller handles it like a tap on the list.
            setResult(300, data);
            finish();
        }
    }

}
