/*
 * Shows the user's bound payment methods and rows for adding a new one of each kind. It runs in
 * one of two modes, set by the "isSelect" extra. In list mode it fills the list from PaymentOperDb
 * on every resume and opens details for card-type entries. In select mode the list is left alone,
 * each add row is started for a result, and that result is handed back to the caller on RESULT_OK.
 * Each add row launches a bind screen with a numeric "style" code that identifies the kind of
 * method.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.db.PaymentOperDb;
import com.synoria.taxi.adapters.PaymentModeAdapter;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.utils.SettingUtil;
import com.synoria.views.CustomListView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentModeSettingActivity extends SwipeBackActivity implements View.OnClickListener {
    private CustomListView mListView;
    private LinearLayout mLinearLayout;
    private List<DefaultPaymentModeBean> datas;
    private PaymentModeAdapter adapter;
    private Context mContext;
    /**
     * True when launched from a picker; it decides both which views are set up and whether bind
     * screens are started for a result.
     */
    private boolean isSelect = false;
    private List<OrangePayBean> paymentList;
    private List<CreditCardBean> payment2List;
    /**
     * Request code for the bind screens started in select mode.
     */
    private final int PAYMENT_CODE = 201;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentmode_setting);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        initView();
    }


    private void initView() {
        this.mContext = this;
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        TextView title = (TextView) findViewById(com.login.R.id.top_bar_title);
        title.setText(com.login.R.string.sPaymentMode);
        mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayoutId);
        // mListView is only looked up in list mode, so initBindPaymentStyle must not run in select
        // mode; onResume keeps to that.
        if (!isSelect) {
            mListView = (CustomListView) findViewById(R.id.mListView);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DefaultPaymentModeBean paybean = datas.get(position);
                    int styleb = paybean.getStyle();
                    // Styles 3, 4 and 5 are the fixed entries with no stored account, so tapping
                    // them does nothing.
                    if (styleb == 3 || styleb == 4 || styleb == 5) {
                        return;
                    }
                    Intent intent = new Intent(PaymentModeSettingActivity.this, CreditCardInfoActivity.class);
                    // Any other entry opens its details with the account number and style.
                    intent.putExtra("number", paybean.getAccountNumber());
                    intent.putExtra("style", styleb);
                    startActivity(intent);
                }
            });
            // Only list mode forces the list container visible; select mode leaves it as the
            // layout defines it.
            mLinearLayout.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.layout_orange_pay).setOnClickListener(this);
        findViewById(R.id.layout_paypal).setVisibility(View.GONE);
        findViewById(R.id.layout_visacard).setOnClickListener(this);
        findViewById(R.id.layout_mastercard).setOnClickListener(this);
        findViewById(R.id.layout_amex).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The branches differ only in the target screen and the style code; the isSelect handling
        // is the same in each.
        int id = v.getId();
        if (id == R.id.layout_orange_pay) {
            Intent orangeIntent = new Intent(mContext, OrangePayBindActivity.class);
            // The Orange Pay row uses OrangePayBindActivity with style 8; the card rows below use
            // CreditCardBindActivity with styles 6, 9 and 10.
            orangeIntent.putExtra("style", 8);
            // In select mode the flag is passed on and the result is awaited so it can be
            // forwarded; otherwise the bind screen simply opens.
            if (isSelect) {
                orangeIntent.putExtra("isSelect", isSelect);
                startActivityForResult(orangeIntent, PAYMENT_CODE);
            } else {
                startActivity(orangeIntent);
            }
        } else if (id == R.id.layout_paypal) {
            Intent paypalIntent = new Intent(mContext, OrangePayBindActivity.class);
            paypalIntent.putExtra("style", 5);
            if (isSelect) {
                paypalIntent.putExtra("isSelect", isSelect);
                startActivityForResult(paypalIntent, PAYMENT_CODE);
            } else {
                startActivity(paypalIntent);
            }

        } else if (id == R.id.layout_visacard) {
            Intent visaIntent = new Intent(mContext, CreditCardBindActivity.class);
            visaIntent.putExtra("style", 6);
            if (isSelect) {
                visaIntent.putExtra("isSelect", isSelect);
                startActivityForResult(visaIntent, PAYMENT_CODE);
            } else {
                startActivity(visaIntent);
            }
        } else if (id == R.id.layout_mastercard) {
            Intent mastercardIntent = new Intent(mContext, CreditCardBindActivity.class);
            mastercardIntent.putExtra("style", 9);
            if (isSelect) {
                mastercardIntent.putExtra("isSelect", isSelect);
                startActivityForResult(mastercardIntent, PAYMENT_CODE);
            } else {
                startActivity(mastercardIntent);
            }
        } else if (id == R.id.layout_amex) {
            Intent amexIntent = new Intent(mContext, CreditCardBindActivity.class);
            amexIntent.putExtra("style", 10);
            if (isSelect) {
                amexIntent.putExtra("isSelect", isSelect);
                startActivityForResult(amexIntent, PAYMENT_CODE);
            } else {
                startActivity(amexIntent);
            }
        } else if (id == com.login.R.id.btnBack) {
            finish();
        }
    }


    private void initBindPaymentStyle() {
        long userId = SettingUtil.getInstance().getUserId();
        // A new list is built each time, so repeated resumes replace the entries rather than
        // append to them.
        datas = new ArrayList<DefaultPaymentModeBean>();

        // Cards from getAllPayment2 are added before accounts from getAllPayment even though they
        // are fetched in the other order; a null result adds nothing.
        paymentList = PaymentOperDb.getInstance().getAllPayment(userId);
        payment2List = PaymentOperDb.getInstance().getAllPayment2(userId);
        DefaultPaymentModeBean itemb = null;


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

        // The three fixed entries follow in the order 4, 3, 5, with account id 0 and an empty
        // number, matching the order PaymentModeSelectActivity uses.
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
        // A new adapter is set on each rebuild rather than refreshing the old one.
        adapter = new PaymentModeAdapter(PaymentModeSettingActivity.this, datas);
        mListView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Select mode skips the list entirely, since mListView is null there.
        if (!isSelect) {
            initBindPaymentStyle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bind screen's data is passed up with RESULT_OK and this screen closes, so the picker
        // that opened it receives the new method.
        if (requestCode == PAYMENT_CODE && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }


}
